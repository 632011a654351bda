package com.landario.ruvie;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
    	// Explicitly specify that GcmIntentService will handle the intent.
        String packageName = context.getPackageName();
		String className = GcmIntentService.class.getName();
		ComponentName comp = new ComponentName(packageName, className);
        // The explicit component routes the broadcast to GcmIntentService, and the partial wake
        // lock is held until the service calls completeWakefulIntent.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports the broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
