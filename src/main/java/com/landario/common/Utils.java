/*
 * Small static helpers: a key=value splitter and checks of the running SDK level against Android
 * S, M and Lollipop.
 */
package com.landario.common;

import android.os.Build;
import android.util.Pair;

public class Utils {
    /** "key=value" to (key, value); null when there is no '='. */
    public static Pair<String, String> splitPair(String item) {
        if (item == null) return null;
        int i = item.indexOf('=');
        if (i < 0) return null;
        // The split is at the first '=', so "a=b=c" gives ("a", "b=c") and "a=" gives ("a", "").
        return new Pair<>(item.substring(0, i), item.substring(i + 1));
    }

    public static boolean is12Later() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isMarshMalowLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLolliPopLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
