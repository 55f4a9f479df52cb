package com.valdedex.geofence_sdk;

/**
 * Marks the activity (or other context) passed to R1GeofenceSDKManager.onStart as the app's
 * geofence listener; the manager keeps it (getR1GeofenceListener).
 */
public interface R1GeofenceListener {
}
