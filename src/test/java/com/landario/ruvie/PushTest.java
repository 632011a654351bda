/*
 * Checks push delivery under Robolectric along two paths. On the FCM path, messages go straight
 * into FcmService.onMessageReceived and tokens into onNewToken. On the GCM path, a broadcast makes
 * the receiver start GcmIntentService, whose work is then run by hand. Each message is a single
 * data value shaped like cmd=...&message=.... Notifications are read back from the shadow
 * NotificationManager by id and checked for their text and the activity their content intent
 * opens.
 */
package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.landario.common.AESCrypt;
import com.landario.push.FcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the FCM service's token and messages, and the legacy GCM receiver and service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Under Robolectric this manager is shadowed, so posted notifications and created channels can
     * be looked up afterwards.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static RemoteMessage message(String value) {
        // The whole cmd and message string travels as the one data entry named message.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", value).build();
    }

    // the notification's text, and the activity it opens
    private static String text(Notification n) {
        // Assumes EXTRA_TEXT is set; a notification without it would throw here.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String opens(Notification n) {
        // Unwraps the PendingIntent through its shadow to the Intent it was built from, and
        // returns that Intent's target class name.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void fcmMessagePostsNotificationOnPushChannel() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the messaging action within the app's package proves the manifest routes it to
        // FcmService before the service is called directly.
        assertEquals(FcmService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.setupService(FcmService.class).onMessageReceived(message("cmd=notice&message=Lift service on Monday"));

        // The FCM path posts under id 1000. The channel must also exist on the manager, not only
        // be named on the notification.
        Notification n = shadowOf(notifications).getNotification(1000);
        assertEquals("com.landario.ruvie.PUSH", n.getChannelId());
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        assertEquals("Lift service on Monday", text(n));
        assertEquals(IntroActivity.class.getName(), opens(n));
    }

    @Test
    public void fcmMessageWithoutCmdPostsNothing() {
        // Without a cmd key nothing is posted at all, even though message text is present.
        Robolectric.setupService(FcmService.class).onMessageReceived(message("message=Lift service on Monday"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newTokenIsStoredAndReadBackAndLegacyCleared() throws Exception {
        SharedPreferences legacy = app.getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
        // Seeds a legacy registration id, encrypted with AESCrypt, for onNewToken to clear.
        legacy.edit().putString("registration_id", AESCrypt.encrypt("gcm-old")).commit();

        Robolectric.setupService(FcmService.class).onNewToken("token-new");

        assertEquals("token-new", FcmService.getPushToken(app));
        // The raw value under PUSH_TOKEN differs from the token, so it is not stored as plain
        // text, yet getPushToken returns the token itself.
        assertNotEquals("token-new", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(FcmService.PUSH_TOKEN, ""));
        // The legacy entry is overwritten with an empty string rather than removed; a removed key
        // would return the null default here.
        assertEquals("", legacy.getString("registration_id", null));
    }

    // A GCM message broadcast, handed to the service the receiver starts; gives its notification.
    private Notification gcm(String value) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", value));
        // The broadcast is only handled once the main looper idles. The receiver then starts
        // GcmIntentService, which Robolectric records instead of running.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // Calling onHandleIntent directly with the recorded intent runs the service's work
        // synchronously on the test thread.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(started);
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void gcmMessageReachesServiceNotification() {
        Notification n = gcm("cmd=notice&message=Door opened");
        assertEquals("Door opened", text(n));
        assertEquals(IntroActivity.class.getName(), opens(n));
    }

    @Test
    public void messageWithEmptyTextNotifiesEmpty() {
        // An empty message still posts a notification, with empty text, on both the FCM and the
        // GCM path.
        Robolectric.setupService(FcmService.class).onMessageReceived(message("cmd=notice&message="));
        assertEquals("", text(shadowOf(notifications).getNotification(1000)));
        assertEquals("", text(gcm("cmd=notice&message=")));
    }
}
