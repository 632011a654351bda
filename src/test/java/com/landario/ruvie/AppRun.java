package com.landario.ruvie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app the way a user starts it: the launcher activity, then each activity the current one
 * starts while it finishes, until one stays (or the time runs out). The main looper is idled in
 * between, so answers from background threads and the servers' stand-ins are delivered. Each start
 * first starts the stand-ins (once per JVM).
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
        return follow(startIntent(intent));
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

    /** Starts one activity, with the servers' stand-ins running. */
    public static Activity startIntent(Intent next) throws Exception {
        standin.WebServers.start();
        retrofitOnMainThread();
        createProviders();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Application providersOf;

    /**
     * The system creates the manifest's content providers when it starts the app, Robolectric does
     * not: Firebase's (it initialises FirebaseApp) is created here, once for each test's application.
     */
    private static void createProviders() {
        if (providersOf == RuntimeEnvironment.getApplication()) return;
        providersOf = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * Retrofit hands its callbacks to the main thread only on Android, which it tells from
     * java.vm.name ("Dalvik") when its Platform class is initialised, once in each sandbox.
     */
    private static void retrofitOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs {@code step} with the JVM's HTTP proxy replaced by a server on 127.0.0.1 that answers every
     * request with {@code status} and {@code body}, as a proxy or gateway in the way does with its own page.
     */
    public static <T> T behindHttpProxy(int status, String body, java.util.concurrent.Callable<T> step) throws Exception {
        standin.WebServers.start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            return step.call();
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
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
}
