// Stand-in for the intercom CAP call stack behind the natives of cmxCallerService and
// DemoGLSurfaceView (JNI shim stubs/native/cmxCaller.c): the phone's line to the CAP server, which
// reports to the app through cmxCallerService.onEvent. initCAP connects to a server address that
// stubs/data/sites.txt names (a site's CAP server, the local server of a site whose CAP server is
// "localserver", or a country's address) and registers the phone's id (events 14, then 6, or 5
// without an id); any other address gives the server error (13). A peer (door station, wallpad)
// calls ring(), which offers the call (2) to a registered phone that is not in a call; callAccept
// connects it (3), callReject and callClose end it (4); close() is the server closing the line (15). DTMF keys sent in a connected call are recorded. Audio is
// silence at 8000 samples a second while the app has audio started; video draws nothing.
package standin;

import com.landario.cmxExtCaller.cmxCallerService;

import java.io.IOException;
import java.util.Arrays;

public class CapStack {

    private static boolean registered;
    private static int handle;
    // the last call event of the line: 0 before any call, else 2, 3 or 4
    private static int state;
    private static String callerId = "";
    private static String callerName = "";
    private static final StringBuilder dtmf = new StringBuilder();
    private static int ended;
    private static volatile boolean audio;

    // The peer rings the phone: false when it is not registered or already in a call.
    public static synchronized boolean ring(String id, String name) {
        if (!registered || inCall()) {
            return false;
        }
        handle++;
        callerId = id;
        callerName = name;
        state = cmxCallerService.EVENT_OFFERING;
        event(state);
        return true;
    }

    // The server closes the line, as when it goes down: the phone is no longer registered.
    public static synchronized void close() {
        drop();
        registered = false;
        event(cmxCallerService.EVENT_SERVER_CLOSED);
    }

    public static synchronized boolean registered() {
        return registered;
    }

    public static synchronized int state() {
        return state;
    }

    // the keys the phone sent in calls, in order (the door unlock is "D")
    public static synchronized String dtmf() {
        return dtmf.toString();
    }

    public static synchronized int ended() {
        return ended;
    }

    static synchronized int initCAP(String id, String parentId, String url, int wait) throws IOException {
        Sites.load();
        drop();
        callerId = "";
        callerName = "";
        String[] local = Sites.first("site", 3, url);
        if (Sites.first("site", 8, url) == null && Sites.first("country", 2, url) == null
                && (local == null || !local[8].equals("localserver"))) {
            registered = false;
            event(cmxCallerService.EVENT_SERVER_ERROR);
            return -1;
        }
        event(cmxCallerService.EVENT_SERVER_CONNECTED);
        registered = id != null && id.length() > 0;
        event(registered ? cmxCallerService.EVENT_REG_REGISTERED : cmxCallerService.EVENT_REG_FAILED);
        return 0;
    }

    static synchronized int unInitCAP() {
        drop();
        registered = false;
        return 0;
    }

    static synchronized int callAccept(int h) {
        if (h != handle || state != cmxCallerService.EVENT_OFFERING) {
            return -1;
        }
        state = cmxCallerService.EVENT_CONNECTED;
        event(state);
        return 0;
    }

    static synchronized int callReject(int h) {
        return h == handle && state == cmxCallerService.EVENT_OFFERING ? end() : -1;
    }

    static synchronized int callClose(int h) {
        return h == handle && inCall() ? end() : -1;
    }

    static synchronized int sendDtmf(char key) {
        if (state != cmxCallerService.EVENT_CONNECTED) {
            return -1;
        }
        dtmf.append(key);
        return 0;
    }

    static int audioStart(int h) {
        audio = true;
        return 0;
    }

    static int audioStop(int h) {
        audio = false;
        return 0;
    }

    // one 20 ms frame of silence while audio runs, else nothing after 20 ms
    static int read(short[] buffer) {
        pause(20);
        if (!audio) {
            return 0;
        }
        Arrays.fill(buffer, 0, 160, (short) 0);
        return 160;
    }

    // takes the frame at the rate it was recorded
    static int write(short[] buffer, int len) {
        pause(len / 8);
        return 0;
    }

    static int init() { return 0; }

    static int unInit() { return 0; }

    static int extraInfo(String info) { return 0; }

    static int setCmxAudioLevelTrack(int level) { return 0; }

    static int videoDecoderStart(int h) { return 0; }

    static int videoDecoderStop(int h) { return 0; }

    static int vStop(int h) { return 0; }

    static int vReStart(int h) { return 0; }

    static int render() { return 0; }

    static int resize(int w, int h) { return 0; }

    private static boolean inCall() {
        return state == cmxCallerService.EVENT_OFFERING || state == cmxCallerService.EVENT_CONNECTED;
    }

    private static int end() {
        state = cmxCallerService.EVENT_DISCONNECTED;
        ended++;
        audio = false;
        event(state);
        return 0;
    }

    // a call the line loses without the app asking, e.g. when it goes down
    private static void drop() {
        if (inCall()) {
            state = cmxCallerService.EVENT_DISCONNECTED;
            ended++;
            audio = false;
        }
    }

    private static void event(int step) {
        cmxCallerService.onEvent(step, handle, callerId, callerName);
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
