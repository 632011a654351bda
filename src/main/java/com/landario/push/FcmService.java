/*
 * Stores the push token and turns data messages into notifications. onNewToken encrypts the token
 * with AESCrypt into the package-named preferences, storing plain text if encryption throws, and
 * blanks any token left in the legacy GcmHelper preferences; getPushToken reads it back with
 * matching fallbacks. onMessageReceived pulls the text out of a cmd=...&message=... string in the
 * data payload and posts it as a notification that opens IntroActivity.
 */
package com.landario.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.landario.common.AESCrypt;
import com.landario.common.CmxWakeLock;
import com.landario.common.Log;
import com.landario.common.Utils;
import com.landario.ruvie.IntroActivity;
import com.landario.ruvie.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    /**
     * Preference key written by onNewToken and read by getPushToken.
     */
    public static final String PUSH_TOKEN = "push_token";
    public static final String IS_NEW_TOKEN = "is_new_token";

    /**
     * The current store wins; the legacy store is consulted only when the current lookup yields an
     * empty token, so a token saved by onNewToken masks any legacy one.
     */
    public static String getPushToken(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        String token = "";
        try { // 암호화 해제 시도
            token = AESCrypt.decrypt(prefs.getString(PUSH_TOKEN, ""));
        } catch (Exception e) { // 해제 실패 시 평문 그대로 사용
            Log.e(e);
            token = prefs.getString(PUSH_TOKEN, "");
        }

        if(TextUtils.isEmpty(token)) {
            // 없으면 레거시(GcmHelper) 저장소의 푸시토큰을 사용
            SharedPreferences legacyPrefs = ctx.getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
            try { // 암호화 해제 시도
                token = AESCrypt.decrypt(legacyPrefs.getString("registration_id", ""));
            } catch (Exception e) { // 해제 실패 시 평문 그대로 사용
                Log.e(e);
                token = legacyPrefs.getString("registration_id", "");
            }
        }
        return token;
    }

    @Override public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // Messages with an empty data map are ignored.
        if (message.getData().size()>0) {
            Map<String,String> content = message.getData();
            Log.i("getData : " + content);
            if (content.containsKey("message")) {
                String params = content.get("message");
                // For "cmd=push&message=Hello", splitting on & gives ["cmd=push", "message=Hello"]
                // and the text becomes "Hello"; values not starting with cmd= are ignored, and
                // only the first message= item is used.
                if (params.startsWith("cmd=")) {
                    String[] parmArray = params.split("&");
                    for (String item : parmArray) {
                        if (item.startsWith("message=")) {
                            // Limit -1 keeps the trailing empty piece, so "message=" gives
                            // ["message", ""] and index 1 exists; with "message=a=b" only "a" is
                            // shown.
                            String[] splitValue = item.split("=", -1);
                            if (splitValue != null && splitValue[1] != null){
                                String msg = splitValue[1];
                                // The wake lock is held only while the notification is posted.
                                CmxWakeLock.acquire(this, FcmService.class.getSimpleName());
                                showNotification(msg);
                                CmxWakeLock.release();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String refreshToken) {
        super.onNewToken(refreshToken);
        Log.i("Refreshed token: " + refreshToken);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();

        try { // 암호화 시도
            String encToken = AESCrypt.encrypt(refreshToken);
            pref.putString(PUSH_TOKEN, encToken);
        } catch (Exception e) { // 에러 시, 평문 그대로 저장
            Log.w(e.getMessage());
            pref.putString(PUSH_TOKEN, refreshToken);
        }

        // apply updates the in-memory preferences at once, so getPushToken sees the new value
        // before the disk write ends.
        pref.apply();

        // 레거시(GcmHelper) 저장소에 토큰이 남아 있으면 비움
        SharedPreferences legacyPrefs = getApplicationContext().getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
        // The legacy entry is blanked only when it decrypts to a non-empty token; if decryption
        // throws, it is left unchanged and only logged.
        try {
            String token = AESCrypt.decrypt(legacyPrefs.getString("registration_id", ""));
            if(token.length() > 0)
            {
                SharedPreferences.Editor edit = legacyPrefs.edit();
                edit.putString("registration_id", "");
                edit.apply();
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onSendError(@NonNull String messageId, @NonNull Exception e) {
        super.onSendError(messageId, e);
    }

    private void showNotification(final String msg) {
        NotificationManager notiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, IntroActivity.class);
        // With the fixed request code 100, every push reuses one PendingIntent; FLAG_IMMUTABLE is
        // added when Utils.is12Later() is true.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Utils.is12Later()) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.landario.ruvie.PUSH")
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(getString(R.string.landario))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed id 1000 makes each new push replace the previous notification instead of
        // stacking.
        notiManager.notify(1000, builder.build());
    }
}
