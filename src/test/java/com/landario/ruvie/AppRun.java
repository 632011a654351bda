package com.landario.ruvie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app the way a user starts it: the launcher activity, then each activity the current one
 * starts while it finishes, until one stays (or the time runs out). The main looper is idled in
 * between, so answers from background threads and the servers' stand-ins are delivered.
 */
public final class AppRun {
    private AppRun() {}

    public static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    public static Activity start() throws Exception {
        return start(launcherIntent());
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /**
     * Follows the activities started from {@code activity}, one after the other, and returns the
     * first that starts nothing within {@link #STEP_MILLIS}.
     */
    public static Activity follow(Activity activity) throws Exception {
        while (true) {
            Intent next = waitForStart(activity, System.currentTimeMillis() + STEP_MILLIS);
            if (next == null) return activity;
            activity = startIntent(next);
        }
    }

    /** How long a screen is watched for the next one it starts. */
    public static final long STEP_MILLIS = 3000;

    public static Activity startIntent(Intent next) throws Exception {
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        startProviders();
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Idles the main looper until {@code activity} starts another activity or the time is over. */
    public static Intent waitForStart(Activity activity, long end) throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Idles the main looper while {@code done} is false, up to {@code millis}. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Starts the manifest's content providers (Firebase's init provider), as Android does before the
     * application's onCreate and Robolectric does not.
     */
    static void startProviders() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
    }
}
