/*
 * Runs a native call stack from a loaded library as an Android service, turns its state events
 * into ringing, notifications, call screens and PCM audio threads, and offers call controls to
 * bound clients. onStartCommand stores connection settings in secured preferences. On the first
 * start with a server URI it calls nativeInit and startServer, which reads the settings back and
 * hands them to nativeInitCAP. Events reach the static onEvent, which posts a Message to the
 * static handler. The listener installed in onCreate copies the handle and names into fields,
 * dispatches by step to startIncomingCall, handleConnected or teardownCall, and then reports the
 * step through OnCapStateListener.
 */
package com.landario.cmxExtCaller;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.landario.common.Log;
import com.landario.common.Utils;
import com.landario.custom.CmxSharedPreferences;
import com.landario.ruvie.ModumViewActivity;
import com.landario.ruvie.PhoneCapActivity;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one active call at a time: callHandle, callerId and displayName always describe the most
 * recent event, and every call control acts on them.
 */
public class cmxCallerService extends Service {
    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // below can be called.
        System.loadLibrary("cmxCaller");
    }

    /**
     * capState starts at MEDIA_NOACTIVE, which has the same value 0 as EVENT_READY, so a new
     * service reads as ready to getCapState and to the connectivity receiver.
     */
    public static final int MEDIA_NOACTIVE = 0;
    public static final int MEDIA_LAN = 1;
    public static final int MEDIA_WIFI = 2;
    public static final int MEDIA_MOBILE = 3;
    // Created at state change callback from stack
    public static final int EVENT_READY = 0;        // readly state
    /**
     * Compared with the nStep value that onEvent delivers; notifyCapState stores any step,
     * including ones that have no case in the switch.
     */
    public static final int EVENT_OFFERING = 2;        // call offering state
    public static final int EVENT_CONNECTED = 3;    // call connected state
    public static final int EVENT_DISCONNECTED = 4;    // call disconnected state
    public static final int EVENT_REG_FAILED = 5;   // register failed state
    public static final int EVENT_REG_REGISTERED = 6;    // register success state
    public static final int EVENT_REG_REGISTERING = 7;    // registering state
    public static final int EVENT_SERVER_ERROR = 13;   // CAP error state
    public static final int EVENT_SERVER_CONNECTED = 14;   // CAP connected state
    public static final int EVENT_SERVER_CLOSED = 15;   // CAP disconnected state
    public static final int EVENT_USER_MAXED = 16;
    public static final int EVENT_CA_CHANGE = 21;
    public static final int EVENT_NETWORK_CHANGE = 99;     // Network change
    // Created at stack call
    public static final int EVENT_ACT_ACCEPT = 100;    // Accept call
    public static final int EVENT_ACT_CLOSE = 101;    // Close call
    public static final int EVENT_ACT_DTMF = 102;    // Someone press button
    public static final int EVENT_ACT_CREATE = 103;    // Create call
    public static final int EVENT_ACT_VIDEOSTOP = 104;    // stop on video
    public static final int EVENT_ACT_VIDEORESTART = 106;    // restart on video
    public static final int EVENT_SET_LEVELTRACK = 105;    // microphon gain

    /**
     * Used both as Intent extra names and as the keys of the '&'-joined string saved under "cap",
     * so stored settings and start intents share one naming.
     */
    public static final String MY_ID = "cap_my_id";
    public static final String PIN_HO = "cap_pin_ho";
    public static final String SERVER_URI = "cap_server_uri";
    public static final String PARENT_ID = "cap_parent_id";
    public final static String PIN_PASSWORD = "cap_pin_password";

    public static final int NOTIFICATION_ID = 89780132;

    /**
     * Set in onCreate and stays null before it, so static callers and the event listener reach the
     * running service through getInstance.
     */
    private static cmxCallerService instance;
    /**
     * Static so the static onEvent can post to it; handleMessage calls the listener without a
     * check, so onCreate must have set the listener before any message is handled.
     */
    private static EventHandler handler = new EventHandler();
    private Context context;
    /**
     * Overwritten by every event, registration events included, and passed to each per-call native
     * method.
     */
    private int callHandle;
    /**
     * Quotes are stripped on arrival; text after a '|' is a default password, which getCallerId
     * cuts off.
     */
    private String callerId = "";
    private String displayName = "";
    /**
     * True only while this service has muted STREAM_MUSIC for an incoming call, so teardownCall
     * and onDestroy unmute once and only what they muted.
     */
    private boolean musicMuted = false;
    private RecordThread recordThread = null;
    private PlayThread playThread = null;

    private NotificationManager notificationManager;
    private MediaPlayer ringPlayer;
    /**
     * Makes nativeInit and startServer run once per service instance, and lets onDestroy shut the
     * stack down only when it was started.
     */
    boolean serverStarted = false;
    private CallStateReceiver receiver;
    private OnCapStateListener capStateListener;
    /**
     * Holds the last reported step; the start and restart paths set it to 1 so the receiver stops
     * seeing EVENT_READY or EVENT_SERVER_CLOSED until the stack reports one again.
     */
    private int capState = MEDIA_NOACTIVE;
    /**
     * password comes from the stored PIN_PASSWORD in startServer; defaultPassword comes from the
     * '|' suffix of a caller ID, and getPassword prefers the first when it is non-empty.
     */
    private String password = "";
    private String defaultPassword = "";
    /**
     * Set when a call is offered and again when it connects; callEnd measures from it to decide
     * whether to delay the close.
     */
    long callStartTime;
    private final IBinder binder = new ServiceBinder();

    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU awake for
     * the stack and audio threads while the service lives.
     */
    PowerManager.WakeLock wakeLock;

    public static cmxCallerService getInstance() {
        return instance;
    }

    /**
     * Hands bound clients a direct reference to this service so they can call its public methods
     * in-process.
     */
    public class ServiceBinder extends Binder {
        public cmxCallerService getService() {
            return cmxCallerService.this;
        }
    }

    /**
     * Decides from the caller ID prefix and the display name. Example: callerId "7012" with
     * displayName "guard01" returns true; callerId "7112" with displayName "2cctv_a" returns true
     * through the five-character "2cctv" test.
     */
    public boolean isVideoCall() {
        if (callerId.startsWith("201"))
            return true;
        if (callerId.startsWith("202"))
            return true;
        if (callerId.startsWith("70")) {
            if (displayName.startsWith("lobby"))
                return true;
            if (displayName.startsWith("guard"))
                return true;
            if (displayName.startsWith("kiosk"))
                return true;
        } else if (callerId.startsWith("0000")) {
            return true;
        }
        if (displayName.contains("lobby"))
            return true;
        if (displayName != null && displayName.length() > 5 && displayName.substring(0, 5).equals("2cctv")) {
            return true;
        }
        return false;
    }

    /**
     * The result depends only on a "201" or "202" caller prefix or on "lobby" appearing anywhere
     * in displayName.
     */
    public boolean isUnlockEnabled() {
        if (callerId.startsWith("201"))
            return true;
        if (callerId.startsWith("202"))
            return true;
        if (callerId.startsWith("70") && displayName.contains("lobby"))
            return true;
        if (displayName.contains("lobby"))
            return true;

        return false;
    }

    /**
     * Drops the '|' suffix, e.g. "1234|9876" gives "1234"; an ID without '|' is returned whole.
     */
    public String getCallerId() {
        if (callerId.contains("|"))
            return callerId.substring(0, callerId.indexOf("|"));
        return callerId;
    }

    /**
     * Maps the caller to a localized label. A 10-character display name is read as two four-digit
     * parts at positions 2–5 and 6–9, with leading zeros removed but one digit kept: "XX01020003"
     * gives "<gener> (102-3)". Anything unmatched falls to the "emer" and "lobby" checks and then
     * to "".
     */
    public String getCallerName() {
        if (callerId.startsWith("201"))
            return getString(R.string.door);

        if (callerId.startsWith("202"))
            return getString(R.string.door2);

        if (callerId.startsWith("70")) {
            if (displayName.startsWith("guard"))
                return getString(R.string.guard);

            if (displayName.startsWith("lobby"))
                return getString(R.string.lobby);

            if (displayName.length() == 10) {
                String ho = displayName.substring(2, 6);
                String dong = displayName.substring(6, 10);
                while (ho.length() > 1 && ho.startsWith("0")) ho = ho.substring(1);
                while (dong.length() > 1 && dong.startsWith("0")) dong = dong.substring(1);
                return String.format("%1$s (%2$s-%3$s)", getString(R.string.gener), ho, dong);
            }
        } else if (callerId.startsWith("71")) {
            if (displayName.length() == 10) {
                String ho = displayName.substring(2, 6);
                String dong = displayName.substring(6, 10);
                while (ho.length() > 1 && ho.startsWith("0")) ho = ho.substring(1);
                while (dong.length() > 1 && dong.startsWith("0")) dong = dong.substring(1);
                return String.format("%1$s (%2$s-%3$s)", getString(R.string.gener), ho, dong);
            }
        } else if (callerId.startsWith("0000"))
            return getString(R.string.emer);

        if (displayName.contains("emer"))
            return getString(R.string.emer);

        if (displayName.contains("lobby"))
            return getString(R.string.lobby);

        return "";
    }

    public String getPassword() {
        if (password != null && password.length() > 0)
            return password;
        return defaultPassword;
    }

    /**
     * Also cancels the call notification whenever the state is neither connected nor offering, so
     * a caller polling it clears a leftover notification.
     */
    public int getCapState() {
        if (capState != EVENT_CONNECTED && capState != EVENT_OFFERING)
            stopNotify();
        return capState;
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops reporting.
     */
    public void setOnCapStateListener(OnCapStateListener listener) {
        this.capStateListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v();

        // instance is set before the listener below, because the listener reaches the service
        // through getInstance.
        instance = this;
        context = this;

        // Runs on the handler's thread for every posted event and rewrites the call fields from
        // the bundle before acting, so each case sees the event's own handle and names.
        handler.setListener(new MessageListener() {
            @Override
            public void onMessage(Message m) {
                int nStep = m.getData().getInt("nStep");
                int nHandle = m.getData().getInt("nHandle");
                String strID = m.getData().getString("strID");
                String strName = m.getData().getString("strName");

                callHandle = nHandle;
                callerId = strID.replace("\"", "");
                displayName = strName.replace("\"", "");
                // defaultPassword changes only when the ID carries a '|'; otherwise it keeps the
                // value from an earlier event.
                if (callerId.contains("|"))
                    defaultPassword = callerId.substring(callerId.indexOf("|") + 1);

                switch (nStep) {
                    case EVENT_READY:
                        Log.d("EVENT_READY");
                        break;
                    case EVENT_OFFERING:
                        Log.d("EVENT_OFFERING");
                        getInstance().startIncomingCall();
                        break;
                    case EVENT_CONNECTED:
                        Log.d("EVENT_CONNECTED");
                        getInstance().handleConnected();
                        break;
                    case EVENT_DISCONNECTED:
                        Log.d("EVENT_DISCONNECTED");
                        getInstance().teardownCall();
                        break;
                    case EVENT_REG_FAILED:
                        Log.d("EVENT_REG_FAILED");
                        break;
                    case EVENT_REG_REGISTERED:
                        Log.d("EVENT_REG_REGISTERED");
                        // The keepalive alarm is started on registration or server connection and
                        // cancelled when the server errors or closes.
                        KeepaliveAlarmManager.getInstance().start(context);
                        break;
                    case EVENT_REG_REGISTERING:
                        Log.d("EVENT_REG_REGISTERING");
                        break;
                    case EVENT_SERVER_ERROR:
                    case EVENT_SERVER_CLOSED:
                        Log.d("EVENT_SERVER_ERROR, EVENT_SERVER_CLOSED");
                        getInstance().teardownCall();
                        KeepaliveAlarmManager.getInstance().cancel();
                        break;
                    case EVENT_SERVER_CONNECTED:
                        Log.d("EVENT_SERVER_CONNECTED");
                        KeepaliveAlarmManager.getInstance().start(context);
                        break;
                    case EVENT_CA_CHANGE:
                        Log.d("EVENT_CA_CHANGE");
                        getInstance().onCaChanged();
                        break;
                    case EVENT_USER_MAXED:
                        Log.d("EVENT_USER_MAXED");
                        break;
                    default:
                        Log.d("" + nStep);
                        break;
                }
                // Reported after the switch, so the listener hears the new step only after
                // ringing, audio or teardown has been handled; during that work getCapState still
                // returns the previous step.
                getInstance().notifyCapState(nStep);
            }
        });

        // Watches connectivity, to restart the stack when the network returns, and phone state, to
        // give way to a cellular call.
        receiver = new CallStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);

        PowerManager myPower = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = myPower.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CapWakelock");
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("onStartCommand");

        if (intent != null && intent.getExtras() != null) {
            // Stored as key=value pairs joined by '&', each value encoded so it may contain '&'
            // or '='. A missing extra is concatenated as the text "null".
            String extras = SERVER_URI + "=" + Uri.encode(intent.getExtras().getString(SERVER_URI)) + "&" +
                    PIN_HO + "=" + Uri.encode(intent.getExtras().getString(PIN_HO)) + "&" +
                    PARENT_ID + "=" + Uri.encode(intent.getExtras().getString(PARENT_ID)) + "&" +
                    PIN_PASSWORD + "=" + Uri.encode(intent.getExtras().getString(PIN_PASSWORD)) + "&" +
                    MY_ID + "=" + Uri.encode(intent.getExtras().getString(MY_ID));
            // Replaces any earlier settings; a running server does not reread them until
            // startServer is called again, for example on a network restart.
            CmxSharedPreferences preference = new CmxSharedPreferences(context);
            preference.putStringSecured("cap", extras);
        }

        // Only the first start after creation launches the stack, and only when stored settings
        // exist.
        if (!serverStarted) {
            CmxSharedPreferences preference = new CmxSharedPreferences(context);
            String encodedString = preference.getStringSecured("cap", "");
            if (encodedString.length() > 0) {
                Map<String, String> decodedMap = new HashMap<String, String>();
                // Splitting on '&' is unambiguous because each value was Uri-encoded; items for
                // which Utils.splitPair returns null are skipped.
                String decoded[] = encodedString.split("&");
                for (String item : decoded) {
                    Pair<String, String> tmp = Utils.splitPair(item);
                    if (tmp != null)
                        decodedMap.put(tmp.first, Uri.decode(tmp.second));
                }

                if (decodedMap.get(SERVER_URI).length() > 0) {
                    serverStarted = true;
                    nativeInit();
                    // Moves capState off EVENT_READY so the connectivity receiver does not restart
                    // the server while it is first connecting.
                    capState = 1;
                    startServer();
                }
            }
        }
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Order matters: UI and audio are stopped, the call is torn down and its threads are joined,
     * and only then is the native stack shut down and the wake lock released.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v();
        stopNotify();
        stopRing();

        cmxCallerService service = cmxCallerService.getInstance();
        AudioManager audioman = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        if (musicMuted) {
            audioman.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, 0);
            musicMuted = false;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // stop keepalive alarm
        KeepaliveAlarmManager.getInstance().cancel();

        // A call still connected is torn down, and its audio threads have ended, before the
        // stack is shut down below.
        RecordThread record = recordThread;
        // The thread references are taken before teardownCall sets the fields to null, so they can
        // still be joined here.
        PlayThread play = playThread;
        teardownCall();
        try {
            if (record != null) record.join();
            if (play != null) play.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (serverStarted) {
            serverStarted = false;
            stopServer();
            nativeUnInit();
        }

        wakeLock.release();
    }

    /**
     * Starts the video decoder only for video calls and native audio unless the name contains
     * "cctv", then the Java record and play threads. The null checks keep a repeated CONNECTED
     * event from starting a second pair of threads.
     */
    private void handleConnected() {
        callStartTime = System.currentTimeMillis();

        clearCallState();
        if (isVideoCall()) {
            Log.d("[handleMessage]" + "EVENT_CONNECTED Use Video");
            nativeVideoDecoderStart(callHandle);
        } else {
            Log.d("[handleMessage]" + "EVENT_CONNECTED Not Use Video");
        }

        if (!displayName.contains("cctv"))
            nativeAudioStart(callHandle);

        if (recordThread == null) {
            recordThread = new RecordThread();
            recordThread.start();
        }

        if (playThread == null) {
            playThread = new PlayThread();
            playThread.start();
        }
    }

    private void clearCallState() {
    }

    /**
     * Used on disconnect, server error or close, callEnd and onDestroy. requestStop only sets a
     * flag, so the threads end after their current read or write; a repeat call finds no player or
     * threads and only repeats the native stop calls.
     */
    private void teardownCall() {
        stopRing();
        stopNotify();

        clearCallState();

        nativeVideoDecoderStop(callHandle);

        if (recordThread != null) {
            recordThread.requestStop();
            recordThread = null;
        }
        if (playThread != null) {
            playThread.requestStop();
            playThread = null;
        }
        nativeAudioStop(callHandle);

        AudioManager audioman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (musicMuted) {
            audioman.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, 0);
            musicMuted = false;
        }
    }

    private void onCaChanged() {

    }

    /**
     * CCTV offers skip ringing entirely. Otherwise any playing music is muted, the ringtone and
     * notification start, and PhoneCapActivity is launched in a new task, which a service context
     * requires.
     */
    private void startIncomingCall() {
        callStartTime = System.currentTimeMillis();

        if (handleCctvOffer())
            return;

        AudioManager audioman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioman.isMusicActive()) {
            audioman.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_MUTE, 0);
            musicMuted = true;
        } else {
            musicMuted = false;
        }

        startRingtone();
        showCallNotification(getCallerName(), getString(R.string.incoming));

        Intent intent = new Intent(this, PhoneCapActivity.class);
        intent.putExtra("cmxCallerService", "cmxCallerService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Expects a name like "cam_3/ABC": the part before '/' becomes "Ch 3" and the part after must
     * equal the stored modum ID for the call to be accepted. Without '_', indexOf gives -1 and the
     * whole first part is kept. Any name containing "cctv" returns true, so the caller never rings
     * even when the offer is declined here.
     */
    private boolean handleCctvOffer() {
        if (!displayName.contains("cctv"))
            return false;

        boolean accept = false;
        String channel = "";
        String tmp = displayName.replace("\"", "");
        if (tmp.contains("/")) {
            String data[] = tmp.split("/");
            if (data.length >= 2) {
                channel = data[0];

                int iIndex = channel.indexOf("_");
                channel = "Ch " + channel.substring(iIndex + 1);

                String strModumDeviceId = new Pref(context).getModumId();

                if (strModumDeviceId != null && strModumDeviceId.equals(data[1]))
                    accept = true;
            }
        }

        if (!accept) {
            callDecline();
        } else {
            acceptNativeCall();

            Intent intent = new Intent(this, ModumViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", channel);
            startActivity(intent);
        }

        return true;
    }

    private void showCallNotification(String callerName, String message) {
        // All call notifications share the ID NOTIFICATION_ID, so a new one replaces the previous one.
        stopNotify();
        // Posted on the "com.landario.ruvie.PUSH" channel; tapping it opens PhoneCapActivity
        // through a fresh task stack.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.landario.ruvie.PUSH");
        builder.setSmallIcon(R.drawable.ic_stat_call);
        builder.setContentTitle(callerName);
        builder.setContentText(message);

        Intent engine = new Intent(this, PhoneCapActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(engine);

        // When Utils.is12Later() is true the pending intent is also made immutable;
        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent across notifications.
        int flag = 0;
        if (Utils.is12Later())
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, flag);
        builder.setContentIntent(resultPendingIntent);

        // Only assigned here, so stopNotify does nothing until a call notification has been shown
        // once.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void stopNotify() {
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Kept so stopRing can cancel a repeating vibration started by startRingtone.
     */
    private Vibrator vibrate;

    /**
     * Calls stopRing first so loops never stack. Pattern {0, 1000, 1000} with repeat index 0 means
     * no delay, vibrate 1 s, pause 1 s, and repeat; silent mode gives neither sound nor vibration.
     */
    private void startRingtone() {
        stopRing();

        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (manager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                long[] pattern = {0, 1000, 1000};
                vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrate != null)
                    vibrate.vibrate(pattern, 0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringPlayer = MediaPlayer.create(context, R.raw.ring_door);
                ringPlayer.setLooping(true);
                ringPlayer.start();
                break;
        }
    }

    /**
     * Stops and releases the looping player and cancels vibration; both fields return to null so a
     * second call does nothing.
     */
    public void stopRing() {
        if (ringPlayer != null) {
            if (ringPlayer.isPlaying())
                ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        if (vibrate != null) {
            vibrate.cancel();
            vibrate = null;
        }
    }

    private void notifyCapState(int state) {
        capState = state;
        if (capStateListener != null)
            capStateListener.onCapState(capState);
    }

    /**
     * Swaps the incoming notification for a "connected" one before accepting; audio starts only
     * when the stack later reports EVENT_CONNECTED.
     */
    public void callAccept() {
        Log.d();
        stopRing();
        stopNotify();
        showCallNotification(getCallerName(), getString(R.string.connected));
        acceptNativeCall();
    }

    /**
     * A result of -1 counts as failure and is only not logged as "ok"; no state is changed either
     * way.
     */
    private void acceptNativeCall() {
        int ret = nativeCallAccept(callHandle);
        if (ret != -1) {
            Log.d("ok");
        }
    }

    /**
     * Rejects the current handle after silencing ring and notification; the stack's following
     * events drive any further state.
     */
    public void callDecline() {
        Log.d();
        stopRing();
        stopNotify();
        nativeCallReject(callHandle);
    }

    /**
     * Local audio stops at once. If the call began less than 2000 ms ago the native close is
     * delayed 2 s on a Timer thread, e.g. ending 500 ms in closes at about 2500 ms; the timer
     * reads callHandle when it fires, not when scheduled.
     */
    public void callEnd() {
        Log.d();

        teardownCall();

        if (System.currentTimeMillis() - callStartTime < 2000) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    nativeCallClose(callHandle);
                }
            }, 2000);
        } else {
            nativeCallClose(callHandle);
        }
    }

    /**
     * Sends DTMF 'D' through the stack; the native method takes no handle, so it acts on whatever
     * call the stack has current.
     */
    public void unlockDoor() {
        Log.d();
        nativeSendDtmf('D');
    }

    public void restartVideo() {
        Log.d();
        nativeVReStart(callHandle);
    }

    public void stopVideo() {
        Log.d();
        nativeVStop(callHandle);
    }

    /**
     * Returns 0 when nothing is stored; otherwise it refreshes password, passes the stored PIN_HO
     * to nativeExtraInfo first, and returns nativeInitCAP's result for the stored ID, parent ID
     * and server URI.
     */
    public int startServer() {
        Log.d();
        CmxSharedPreferences preference = new CmxSharedPreferences(context);
        String encodedString = preference.getStringSecured("cap", "");
        if (encodedString.length() <= 0)
            return 0;

        Map<String, String> decodedMap = new HashMap<String, String>();
        String decoded[] = encodedString.split("&");
        for (String item : decoded) {
            Pair<String, String> tmp = Utils.splitPair(item);
            if (tmp != null)
                decodedMap.put(tmp.first, Uri.decode(tmp.second));
        }

        String serverUri = decodedMap.get(SERVER_URI);
        String myId = decodedMap.get(MY_ID);
        String parentId = decodedMap.get(PARENT_ID);
        String pinHo = decodedMap.get(PIN_HO);
        password = decodedMap.get(PIN_PASSWORD);
        nativeExtraInfo(pinHo);
        return nativeInitCAP(myId, parentId, serverUri, 0);
    }

    /**
     * Paired with startServer; the receiver calls both in sequence to reconnect.
     */
    public void stopServer() {
        Log.d();
        nativeUnInitCAP();
    }

    /**
     * Runs on the main thread for both registered actions and reads and changes the service's call
     * state directly.
     */
    private class CallStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    Log.d("fire1");
                    if (!serverStarted) {
                        return;
                    }
                    Log.d("fire2 " + capState);
                    // Restarts only when the stack is idle or closed; setting capState to 1 keeps
                    // further connectivity broadcasts from restarting again before the stack
                    // reports a new step.
                    if (capState == EVENT_READY || capState == EVENT_SERVER_CLOSED) {
                        Log.d("fire3");
                        capState = 1;
                        stopServer();
                        startServer();
                    }
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephony.getCallState();
                // A cellular call ringing or off-hook takes priority: an offered call is declined
                // and a connected one is ended.
                if (callState == TelephonyManager.CALL_STATE_RINGING ||
                        callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (capState == EVENT_OFFERING) {
                        callDecline();
                    } else if (capState == EVENT_CONNECTED) {
                        callEnd();
                    }
                }
            }
        }
    }

    /**
     * A static nested class holds no reference to the service itself; all work is done by the
     * listener it is given.
     */
    private static class EventHandler extends Handler {
        MessageListener listener;

        public void setListener(MessageListener listener) {
            this.listener = listener;
        }

        public void handleMessage(Message m) {
            listener.onMessage(m);
        }
    }

    private interface MessageListener {
        public void onMessage(Message m);
    }

    public interface OnCapStateListener {
        public void onCapState(int state);
    }

    /**
     * Packs the step, handle and both strings into a Bundle and posts it to the static handler, so
     * processing runs on the handler's thread rather than the caller's; the step is returned
     * unchanged.
     */
    public static int onEvent(int step, int handle, String id, String name) {
        Log.d("[handleMessage]" + String.format("onEvent START!!!!!!!!!!!!!") + step + ", " + handle + ", " + id + ", " + name);

        Message m = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("nStep", step);
        bundle.putInt("nHandle", handle);
        bundle.putString("strID", id);
        bundle.putString("strName", name);
        m.setData(bundle);
        handler.sendMessage(m);
        return step;
    }

    /**
     * Captures 8 kHz mono 16-bit audio from the microphone and passes each full 160-sample frame
     * (20 ms at 8000 Hz) to nativeWrite.
     */
    private class RecordThread extends Thread {
        private volatile boolean stopRequested = false;

        void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            // The buffer holds 12160 samples, but each frame fills only its first 160.
            short[] samples = new short[1520 * 8];
            // A stop requested before the thread starts running ends it at once.
            if (stopRequested) return;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int m_s32AudioBuffersize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audiorecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, m_s32AudioBuffersize);
            if (audiorecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.i(String.format("AudioRecord.STATE_INITIALIZED failed "));
                return;
            }
            audiorecorder.startRecording();
            while (!stopRequested) {
                int count = 0;
                int frameSize = 160;
                while (count < frameSize) {
                    if (stopRequested) {
                        break;
                    }
                    // Short reads are added up until a frame is full; an error code stops the
                    // inner loop with a partial frame.
                    int buffersread = audiorecorder.read(samples, count, frameSize - count);
                    if (buffersread == AudioRecord.ERROR_INVALID_OPERATION || buffersread == AudioRecord.ERROR_BAD_VALUE) {
                        Log.i(String.format("AudioRecord read failed %d", buffersread));
                        break;
                    }
                    count += buffersread;
                }
                // A partial frame, from a stop request or a read error, ends the outer loop so the
                // recorder is always stopped and released.
                if (count == frameSize) {
                    nativeWrite(samples, count);
                } else {
                    break;
                }
            }
            audiorecorder.stop();
            audiorecorder.release();
            Log.i(String.format("recorder exit"));
        }
    }

    /**
     * Pulls decoded samples from nativeRead and writes them to the voice-call stream at 8 kHz mono
     * 16-bit until asked to stop.
     */
    private class PlayThread extends Thread {
        private volatile boolean stopRequested = false;

        void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            short[] samples = new short[1520 * 8];
            if (stopRequested) return;
            int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            AudioTrack audiotrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            if (audiotrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.i(String.format("AudioTrack.STATE_INITIALIZED failed "));
                return;
            }
            audiotrack.play();

            while (!stopRequested) {
                // When nativeRead returns zero or less, the loop asks again at once.
                int nFramesAvailable = nativeRead(samples);
                if (nFramesAvailable > 0) {
                    int written = 0;
                    while (written < nFramesAvailable) {
                        if (stopRequested) {
                            break;
                        }
                        // Partial writes are retried from the new offset; a write error drops the
                        // rest of that chunk and the outer loop goes on reading.
                        int buffersWritten = audiotrack.write(samples, written, nFramesAvailable - written);
                        if (buffersWritten == AudioTrack.ERROR_INVALID_OPERATION || buffersWritten == AudioTrack.ERROR_BAD_VALUE) {
                            Log.i(String.format("AudioTrack write failed %d", buffersWritten));
                            break;
                        }
                        written += buffersWritten;
                    }
                }
            }
            audiotrack.stop();
            audiotrack.release();
            Log.i(String.format("track exit"));
        }
    }

    /**
     * JNI Interface methods and calls
     */

    private static native int nativeVStop(int handle);

    private static native int nativeVReStart(int handle);

    private static native int nativeAudioStop(int handle);

    private static native int nativeAudioStart(int handle);

    private static native int nativeVideoDecoderStop(int handle);

    private static native int nativeVideoDecoderStart(int handle);

    private static native int nativeCallClose(int handle);

    private static native int nativeCallAccept(int handle);

    private static native int nativeCallReject(int handle);

    private static native int nativeSendDtmf(char rKey);

    /**
     * nativeInit and nativeUnInit bracket the whole stack's life and are called only when
     * serverStarted changes.
     */
    private static native int nativeInit();
    public static native int nativeSetCmxAudioLevelTrack(int level);

    public static native void nativeUnInit();

    /**
     * Connects to the server with the given IDs; nativeUnInitCAP undoes it, and the stack then
     * reports progress through onEvent.
     */
    private static native int nativeInitCAP(String strID, String strParentID, String strURL, int nWaitTimeInitCall);

    private static native int nativeExtraInfo(String strExtrainfo);

    private static native void nativeUnInitCAP();

    /**
     * Fills the buffer with received samples and returns how many are valid; PlayThread writes
     * exactly that many.
     */
    private static native int nativeRead(short[] buffer);

    /**
     * Receives one captured frame of len samples from RecordThread, always 160 in the shown
     * caller.
     */
    private static native void nativeWrite(short[] b, int len);

}
