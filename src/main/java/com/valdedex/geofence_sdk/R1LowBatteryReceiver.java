package com.valdedex.geofence_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdedex.geofence_sdk.geofence.R1LocationClient;

/**
 * Saves battery: stops the periodic location updates when the battery runs low
 * (ACTION_BATTERY_LOW) and starts them again when it is fine (ACTION_BATTERY_OKAY).
 */
public class R1LowBatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            R1LocationClient.getInstance().stopPeriodicUpdates();
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())
                && R1GeofenceSDKManager.getInstance().isGeofencingSDKInitialized()) {
            R1LocationClient.getInstance().startPeriodicUpdates();
        }
    }
}
