package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.cmxExtCaller.cmxCallerService;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.CapStack;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    // as IntroActivity stores them after an account and a PIN sign-in (stubs/data/sites.txt)
    static final String ACCOUNT = "user=ruvie01&pin=&password=ruvie1234&device=D0003&home=home3&ls=127.0.0.4&code=TS3&mac=001A2B3C4D03&dong=103&ho=0301&supports=&ssl=N";
    /**
     * The PIN variant leaves user empty and sets pin; one test replaces the exact substring
     * "password=2580", so that field must keep this form.
     */
    static final String PIN = "user=&pin=100301&password=2580&device=D0003&home=home3&ls=127.0.0.4&code=TS3&mac=001A2B3C4D03&dong=103&ho=0302&supports=&ssl=N";

    // the keypad's keys for 1234, the passcode the ringing door station's caller id carries (ring())
    static final int[] CALLER_ID_CODE = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        standin.WebServers.start();
        standin.Wallpad.start();
    }

    @Before
    public void ringer() {
        // Robolectric's MediaPlayer shadow needs media info registered for a data source before it
        // can play it; the ring_door resource URI gets a 1000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ring_door),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // the line goes down, ending a call left open
    @After
    public void closeLine() {
        CapStack.close();
        // Runs the main-looper work the close queues before the next test starts.
        idle();
    }

    @Test
    public void registrationArmsKeepaliveAndHidesCapButton() throws Exception {
        // a site whose manifest names no intercom server, no country chosen: no stack starts
        new Pref(app).setSignInResult(ACCOUNT.replace("TS3", "TS4"));
        // The manifest comes from SignInHelper for TS4, the same site code as the sign-in, so no
        // intercom server is named.
        new Pref(app).setManifest(new SignInHelper().getManifest("TS4"));
        ViewGroup rows = AppRun.startIntent(new Intent(app, MenuV3Activity.class)).findViewById(R.id.rows);
        assertTrue(AppRun.idleUntil(() -> rows.getChildCount() > 0, 10000));
        // Robolectric records started services; none recorded here means the menu did not start
        // the call service.
        assertNull(shadowOf(app).getNextStartedService());

        // a site whose intercom server is its own local server ("localserver"), no country chosen
        Activity menu = menu(ACCOUNT.replace("TS3", "TS6").replace("127.0.0.4", "127.0.0.11"), "TS6");

        // By the time menu() returns, the stack has registered with the site's own local server.
        assertTrue(CapStack.registered());
        // Some alarm must be pending with the AlarmManager after registration.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // The cap status button stays hidden while the line is registered.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageButton1).getVisibility());
    }

    @Test
    public void lostServerShowsCapButtonOpeningStatus() throws Exception {
        Activity menu = menu(ACCOUNT);
        CapStack.close();
        // The looper is drained so the menu's reaction to the lost line runs before the button is
        // checked.
        idle();
        View button = menu.findViewById(R.id.imageButton1);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The status screen started by the click is only recorded by Robolectric, so it is
        // launched here by hand.
        Activity status = AppRun.startIntent(shadowOf(menu).getNextStartedActivity());
        idle();
        // Reads the activity's serverItem field directly and checks its second text line.
        TextView server = ((CapSettingsActivity) status).serverItem.findViewById(R.id.textView2);
        assertEquals(status.getString(R.string.server_disconnected), server.getText().toString());
    }

    @Test
    public void doorCallAcceptedUnlockedAndEnded() throws Exception {
        menu(ACCOUNT);
        PhoneCapActivity phone = ring();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for a single ring.
        assertEquals(1, shadowOf(notifications).size());
        // on a channel the app has made, as Android 8 and later need to show it
        String channel = shadowOf(notifications).getAllNotifications().get(0).getChannelId();
        assertNotNull(channel);
        assertNotNull(notifications.getNotificationChannel(channel));

        // Each action is an included layout; the clickable part is its inner imageButton1.
        click(phone.findViewById(R.id.accept).findViewById(R.id.imageButton1));
        assertEquals(cmxCallerService.EVENT_CONNECTED, CapStack.state());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.connected).getVisibility());
        // Tones sent so far are recorded so only the ones added by the keypad are compared
        // afterwards.
        String dtmf = CapStack.dtmf();
        click(phone.findViewById(R.id.open).findViewById(R.id.imageButton1));
        // an account user's passcode is the code the caller id carries
        for (int id : CALLER_ID_CODE) click(phone.findViewById(id));
        // Exactly one tone, "D", is added; the digits pressed on the keypad are not sent as tones
        // themselves.
        assertEquals(dtmf + "D", CapStack.dtmf());

        int ended = CapStack.ended();
        click(phone.findViewById(R.id.end).findViewById(R.id.imageButton1));
        // Ending may complete off the main thread, so the ended count is polled for up to 5000 ms.
        assertTrue(AppRun.idleUntil(() -> CapStack.ended() > ended, 5000));
        assertEquals(cmxCallerService.EVENT_DISCONNECTED, CapStack.state());
        // 500 ms of looper time is advanced so a delayed finish of the call screen can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void serviceDestroyedInCallEndsItsAudio() throws Exception {
        menu(ACCOUNT);
        PhoneCapActivity phone = ring();
        // Snapshot of live threads before accepting, so threads started by the accept can be told
        // apart.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(phone.findViewById(R.id.accept).findViewById(R.id.imageButton1));
        // the threads the connected call started in the service
        Set<Thread> audio = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Keeps only new threads whose class name begins with the service's class name, which
        // covers its nested and inner thread classes.
        audio.removeIf(t -> before.contains(t) || !t.getClass().getName().startsWith(cmxCallerService.class.getName()));
        assertFalse(audio.isEmpty());

        // onDestroy is called directly, outside any lifecycle, to mimic the service being
        // destroyed mid-call.
        cmxCallerService.getInstance().onDestroy();
        // Checked right after onDestroy returns, so those threads must already have ended by then.
        for (Thread t : audio) assertFalse(t.isAlive());
    }

    @Test
    public void wrongPasscodeThreeTimesLeavesDoorLocked() throws Exception {
        // a password with '&' reaches the service whole
        menu(PIN.replace("password=2580", "password=" + Uri.encode("25&80")));
        // The service reports the decoded password, "&" included.
        assertEquals("25&80", cmxCallerService.getInstance().getPassword());
        PhoneCapActivity phone = ring();
        click(phone.findViewById(R.id.accept).findViewById(R.id.imageButton1));
        String dtmf = CapStack.dtmf();
        click(phone.findViewById(R.id.open).findViewById(R.id.imageButton1));
        for (int i = 0; i < 3; i++) {
            // the caller id's code: a PIN user's own password wins
            for (int id : CALLER_ID_CODE) click(phone.findViewById(id));
            // 200 ms of looper time between attempts lets each wrong entry be handled before the
            // next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        // No tone at all was added, so none of the three wrong entries opened the door.
        assertEquals(dtmf, CapStack.dtmf());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.connected).getVisibility());
        // After the third wrong entry the open keypad is hidden while the call itself stays
        // connected.
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.open).getVisibility());
    }

    @Test
    public void doorCallDeclined() throws Exception {
        menu(PIN);
        PhoneCapActivity phone = ring();
        int ended = CapStack.ended();

        click(phone.findViewById(R.id.decline).findViewById(R.id.imageButton1));
        // Declining ends the call at once: exactly one more ended call right after the click's
        // idle, with no waiting.
        assertEquals(ended + 1, CapStack.ended());
        assertEquals(cmxCallerService.EVENT_DISCONNECTED, CapStack.state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void modumChannelsAndChannelOfferShownInView() throws Exception {
        // The intent of the menu's Modum CCTV row is built into a controller here so the
        // activity's lifecycle can be driven by hand later.
        ActivityController<ModumCctvActivity> modumRun = Robolectric.buildActivity(ModumCctvActivity.class, modumIntent(menu(ACCOUNT))).setup();
        Activity modum = modumRun.get();
        ListView list = modum.findViewById(R.id.listView1);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null, 10000));
        // The adapter is set once the channel list has arrived; this site offers three channels.
        assertEquals(3, list.getAdapter().getCount());

        // Position 1 is the second channel, whose title "Ch 2" is checked on the view screen.
        list.performItemClick(null, 1, 1);
        // Waits until the list screen records its next started activity, for up to 10 seconds.
        Intent next = AppRun.waitForStart(modum, System.currentTimeMillis() + 10000);
        ActivityController<ModumViewActivity> viewRun = Robolectric.buildActivity(ModumViewActivity.class, next).setup();
        Activity view = viewRun.get();
        idle();
        assertEquals(ModumViewActivity.class, view.getClass());
        assertEquals("Ch 2", ((ModumViewActivity) view).getSupportActionBar().getTitle());
        assertEquals(cmxCallerService.EVENT_CONNECTED, CapStack.state());
        assertFalse(view.isFinishing());
        // the view's own progress dialog alone, no error dialog over it
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(view.getString(R.string.connecting), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // the line goes down in the view's first two seconds: it closes, its dialog with it
        CapStack.close();
        // The looper is drained so the view's reaction to the lost line runs.
        idle();
        assertTrue(view.isFinishing());
        viewRun.pause().stop().destroy();
        // Destroying the view must also dismiss its progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // leaving the channel list ends its broker connection
        String client = ": " + modum.getIntent().getStringExtra(ModumCctvActivity.MODUM_CLIENT_ID);
        modumRun.pause().stop().destroy();
        // Up to 5000 ms is allowed for those threads to exit after the list screen is destroyed.
        assertTrue(AppRun.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith(client)), 5000));
    }

    @Test
    public void cctvOfferForAnotherClientRefused() throws Exception {
        menu(ACCOUNT);
        int ended = CapStack.ended();

        // A CCTV offer addressed to a client other than this app's; ring() returning true means
        // the stack delivered it.
        assertTrue(CapStack.ring("wallpad", "cctv_1/CMXMDMOTHER"));
        idle();
        // The offer is ended exactly once and no screen is started for it.
        assertEquals(ended + 1, CapStack.ended());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void modumWithoutChannelsTellsAndCloses() throws Exception {
        Activity modum = modum(menu(PIN));
        // The dialog appears only after the channel count comes back, so it is polled for.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(modum.getString(R.string.cctv_msg_no_count), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button both closes the dialog and finishes the screen.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(modum.isFinishing());
    }

    // A sign-in at TS3 with country KR chosen as SettingCountryActvity stores it.
    private Activity menu(String signIn) throws Exception {
        // Written straight into the package-named preferences in multi-process mode; commit() is
        // synchronous, so the values are in place before the menu starts.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_MULTI_PROCESS).edit()
                .putString(Pref.CAP_SERVER_URL, "127.0.0.1").putBoolean(Pref.CAP_SERVER_IS_CHANGED, true).commit();
        return menu(signIn, "TS3");
    }

    // Stores the sign-in and the site's manifest as IntroActivity does and starts the menu as
    // IntroActivity does. Robolectric creates and binds the service (robolectric.bindRealServices)
    // but only records start commands: the menu's is handed to the service here, as the system would.
    private Activity menu(String signIn, String site) throws Exception {
        Pref pref = new Pref(app);
        pref.setSignInResult(signIn);
        pref.setManifest(new SignInHelper().getManifest(site));

        Activity menu = AppRun.startIntent(new Intent(app, MenuV3Activity.class));
        // The instance must belong to this test's application; a static instance left over from an
        // earlier test's application would fail the identity check.
        assertTrue(AppRun.idleUntil(() -> cmxCallerService.getInstance() != null && cmxCallerService.getInstance().getApplication() == app, 10000));
        // Replays the recorded start command with flags 0 and start id 1; if the menu recorded
        // none, null is handed over.
        cmxCallerService.getInstance().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        return menu;
    }

    private Activity modum(Activity menu) throws Exception {
        return AppRun.startIntent(modumIntent(menu));
    }

    // the menu's Modum CCTV row
    private Intent modumIntent(Activity menu) {
        ViewGroup rows = menu.findViewById(R.id.rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.textView1);
            // contentEquals compares the CharSequence without copying it to a String; every row
            // with that exact label is clicked.
            if (label != null && "Modum CCTV".contentEquals(label.getText())) rows.getChildAt(i).performClick();
        }
        // The row's intent is only recorded by Robolectric; null if no row matched.
        return shadowOf(menu).getNextStartedActivity();
    }

    // a door station rings (its id carries a fallback passcode) and the service opens the call screen
    private PhoneCapActivity ring() throws Exception {
        // The caller id's "1234" part is the fallback passcode that CALLER_ID_CODE keys in.
        assertTrue(CapStack.ring("201|1234", "door"));
        idle();
        // The service's start of the call screen is only recorded, so the screen is launched here
        // from that intent.
        PhoneCapActivity phone = (PhoneCapActivity) AppRun.startIntent(shadowOf(app).getNextStartedActivity());
        idle();
        return phone;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void idle() {
        // Runs every task due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
