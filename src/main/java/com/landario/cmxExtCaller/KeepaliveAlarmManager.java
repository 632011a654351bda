/*
 * Keeps a chain of one-shot keepalive alarms going. start schedules a broadcast back to this
 * receiver 60 seconds later and wakes the device for it. onReceive schedules the next alarm while
 * cmxCallerService reports serverStarted and cancels otherwise. getInstance lazily creates one
 * shared instance, whose alarmManager and pendingIntent fields start sets and cancel reads.
 */
package com.landario.cmxExtCaller;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.landario.common.Log;
import com.landario.common.Utils;

public class KeepaliveAlarmManager extends BroadcastReceiver {
    private static KeepaliveAlarmManager instance = null;
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;
    private Context context = null;

    public static KeepaliveAlarmManager getInstance() {
        if(instance == null) {
            Log.d("Creating new instance of KeepaliveAlarmManager");
            instance = new KeepaliveAlarmManager();
        }
        return instance;
    }

    /**
     * Does nothing until start has set both fields on this same instance, and any failure is only
     * logged by its message.
     */
    public void cancel() {
        Log.d("Cancelling keepalive alarm " + alarmManager + " " + pendingIntent);
        try {
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception ex) {
            Log.d(ex.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Keepalive alarm tiggered " + context);

        if(cmxCallerService.getInstance().serverStarted) {
            start(context);
        } else {
            Log.d("Keepalive not sent since not logged in");
            cancel();
        }
    }

    @TargetApi(19)
    public void start(Context context) {
        try {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // Request code 0 with the same explicit intent gives the same PendingIntent each time,
            // so a new set replaces the pending alarm instead of adding a second one.
            // FLAG_IMMUTABLE is added when Utils.is12Later() is true.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepaliveAlarmManager.class), (Utils.is12Later()?  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (60*1000), pendingIntent);
        } catch (Exception ex) {
            Log.d(ex.getMessage());
        }
    }
}
