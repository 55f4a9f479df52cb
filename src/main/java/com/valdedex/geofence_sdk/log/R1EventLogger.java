package com.valdedex.geofence_sdk.log;

/**
 * Default event listener of the geofence SDK: writes each event to logcat (tag R1EventLogger).
 */
public class R1EventLogger implements R1EventLogListener {

    private static R1EventLogger sInstance;
    private final OutputLogger logger = new OutputLogger("R1EventLogger");

    private R1EventLogger() {
    }

    public static synchronized R1EventLogger getInstance() {
        if (sInstance == null) {
            sInstance = new R1EventLogger();
        }
        return sInstance;
    }

    @Override
    public void onLogEventReceived(R1LogEvent event) {
        if (event != null) {
            logger.info(event.toString());
        }
    }
}
