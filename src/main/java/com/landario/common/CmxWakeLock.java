package com.landario.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock held from acquire until release, e.g. while a push notification is posted.
 */
public class CmxWakeLock {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context, String tag) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ruvie:" + tag);
        wakeLock.acquire(10 * 1000L);
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
    }
}
