package com.landario.common;

import com.landario.hiddenmenu.HiddenMenuActivity;

/**
 * The app's log. Writes to android.util.Log under the "ruvie" tag, each line prefixed with the
 * calling class and method, only while the hidden menu's log switch (USE_LOG_ENABLED) is on.
 */
public class Log {
    private static final String TAG = "ruvie";

    private static String caller() {
        // [0] getStackTrace, [1] caller(), [2] the Log method, [3] its caller
        StackTraceElement e = Thread.currentThread().getStackTrace()[4];
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + "()";
    }

    private static String line(String msg) {
        return caller() + (msg == null ? "" : " " + msg);
    }

    public static void v() { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.v(TAG, line(null)); }
    public static void d() { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.d(TAG, line(null)); }
    public static void i() { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.i(TAG, line(null)); }

    public static void v(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.v(TAG, line(msg)); }
    public static void d(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.d(TAG, line(msg)); }
    public static void i(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.i(TAG, line(msg)); }
    public static void w(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.w(TAG, line(msg)); }
    public static void e(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.e(TAG, line(msg)); }

    /** With a caller's own tag, kept before the message. */
    public static void i(String tag, String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.i(TAG, line(tag + ": " + msg)); }

    public static void e(Throwable t) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.e(TAG, line(null), t); }
    public static void w(Throwable t) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.w(TAG, line(null), t); }

    /** A line kept for crash reports. */
    public static void crashLog(String msg) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.w(TAG, line("crash: " + msg)); }

    /** A server's response body. */
    public static void response(String body) { if (HiddenMenuActivity.USE_LOG_ENABLED) android.util.Log.d(TAG, line("response: " + body)); }
}
