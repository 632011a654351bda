/*
 * Stand-in for the unserved library com.nekolaboratory:EmulatorDetector: only isEmulator(Context),
 * which IntroActivity calls. It decides from the device's Build values the way an emulator shows in
 * them (generic builds, SDK products, emulator hardware names).
 */
package com.nekolaboratory;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
