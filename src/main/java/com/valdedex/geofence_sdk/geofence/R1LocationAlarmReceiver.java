/*
 * Receives the repeating location alarm and asks R1LocationClient for one fix each time it fires.
 * The static helpers set and cancel that same alarm through one shared PendingIntent.
 */
package com.valdedex.geofence_sdk.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

/**
 * The alarm of the periodic location updates: each time it goes off, R1LocationClient asks for a
 * fix. R1GeofenceSDKManager registers it with LOCATION_INTENT_FILTER.
 */
public class R1LocationAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_LOCATION_ALARM = "com.valdedex.geofence_sdk.geofence.ACTION_LOCATION_ALARM";
    public static final IntentFilter LOCATION_INTENT_FILTER = new IntentFilter(ACTION_LOCATION_ALARM);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so a stray broadcast to this receiver has no effect.
        if (ACTION_LOCATION_ALARM.equals(intent.getAction())) {
            R1LocationClient.getInstance().requestLocationUpdate();
        }
    }

    public void cancelLocationAlarm() {
        Context context = R1GeofenceSDKManager.getInstance().getApplicationContext();
        if (context != null) {
            cancelAlarm(context);
        }
    }

    static void setAlarm(Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock changes do
        // not shift it. The first run is one interval from now, e.g. 15 minutes with
        // UPDATE_INTERVAL, and the system may batch later runs.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, alarmIntent(context));
    }

    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        // The package restriction keeps the alarm broadcast inside this app.
        Intent intent = new Intent(ACTION_LOCATION_ALARM).setPackage(context.getPackageName());
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // setAlarm and cancelAlarm build equal PendingIntents (request code 1, same action and
        // package), which is what lets cancel find the alarm set earlier. FLAG_UPDATE_CURRENT
        // reuses an existing one instead of making a second.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable);
    }
}
