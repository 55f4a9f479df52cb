package com.valdedex.geofence_sdk.log;

/**
 * Receives the geofence SDK's events.
 */
public interface R1EventLogListener {

    void onLogEventReceived(R1LogEvent event);
}
