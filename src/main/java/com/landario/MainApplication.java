/*
 * Sets up the application process. MultiDex is installed when the base context attaches. onCreate
 * then wraps the previous default uncaught-exception handler, registers a push notification
 * channel on Android O and later, and registers lifecycle callbacks that count started activities.
 * That count sets appStatus, which isForground and isReturnedForground read, so their answers only
 * track activity state once onCreate has registered the callbacks.
 */
package com.landario;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

	// Handling application foreground/background status
	private AppStatus appStatus = AppStatus.FOREGROUND;
	/**
	 * Holds the handler that was the default before onCreate replaced it, and
	 * ForwardingExceptionHandler passes every uncaught exception to it.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public enum AppStatus {
		BACKGROUND,				// App is in background (cannot use UI)
		RETURNED_TO_FOREGROUND,	// App WAS in background, but now is in forground
		FOREGROUND				// App is in foreground (can use UI)
	}

	private void registerPushChannel() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel with an id that already exists does not add a duplicate, so this
			// can run on each process start.
			NotificationChannel pushAlertChannel = NotificationChannelFactory.createChannel("com.landario.ruvie.PUSH", "Push service", NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(pushAlertChannel);
		}

	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public MainApplication get(Context context) {
		return (MainApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		// Setup handler for uncaught exceptions.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new ForwardingExceptionHandler());
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerPushChannel();
		}

		registerActivityLifecycleCallbacks(new CustomLifecycleCallbacks());
	}


	private class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			defaultExceptionHandler.uncaughtException(thread, ex);
		}
	}

	public class CustomLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		/**
		 * Counts activities that have started but not yet stopped; only onActivityStarted and
		 * onActivityStopped change it.
		 */
		private int activityCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

			activityCount++;

			// A count going from 0 to 1 marks RETURNED_TO_FOREGROUND, which also happens on the
			// first launch because the count starts at 0. A second started activity sets
			// FOREGROUND.
			if (activityCount == 1) {
				appStatus = AppStatus.RETURNED_TO_FOREGROUND;
			} else if (activityCount > 1) {
				appStatus = AppStatus.FOREGROUND;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			activityCount--;

			// Only a drop to zero marks BACKGROUND, and any other decrement leaves appStatus as it
			// was.
			if (activityCount == 0) {
				appStatus = AppStatus.BACKGROUND;
			}

		}
	}

	/**
	 * Application is foreground (can use UI)
	 */
	public boolean isForground() {
		return (appStatus == AppStatus.FOREGROUND);
	}

	/**
	 * Application was transferred from background into foreground
	 */
	public boolean isReturnedForground() {
		return (appStatus == AppStatus.RETURNED_TO_FOREGROUND);
	}

}
