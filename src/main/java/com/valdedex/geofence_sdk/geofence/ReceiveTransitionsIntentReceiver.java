/*
 * Turns location-fix and proximity-alert broadcasts into events for the SDK's event listener,
 * telling the two apart by intent action. Any other action is ignored.
 */
package com.valdedex.geofence_sdk.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.log.R1LogEvent;

/**
 * Receives the location fixes (ACTION_LOCATION) and geofence transitions (ACTION_GEOFENCE, a
 * proximity alert whose intent data names the fence) and reports each to the SDK's event log.
 */
public class ReceiveTransitionsIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        R1GeofenceSDKManager manager = R1GeofenceSDKManager.getInstance();
        if (R1GeofenceSDKManager.ACTION_LOCATION.equals(intent.getAction())) {
            // A broadcast without a location extra is dropped, and the last-update time is left
            // unchanged.
            Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                // Wall-clock time of the last fix received, kept in a static field of the SDK
                // manager.
                R1GeofenceSDKManager.sLast_location_update = System.currentTimeMillis();
                manager.getLogEventListener().onLogEventReceived(new R1LogEvent("Location", "Location update",
                        location.getLatitude() + "," + location.getLongitude() + " within " + location.getAccuracy()
                                + " m from " + location.getProvider()));
            }
        } else if (R1GeofenceSDKManager.ACTION_GEOFENCE.equals(intent.getAction())) {
            // A missing extra defaults to false, so the broadcast is reported as an exit.
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            // The intent's data string becomes the event detail; when there is none, R1LogEvent
            // prints no detail part.
            manager.getLogEventListener().onLogEventReceived(new R1LogEvent("Geofence",
                    entering ? "Geofence entered" : "Geofence exited", intent.getDataString()));
        }
    }
}
