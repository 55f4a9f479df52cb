package com.valdedex.engage.utils;

/**
 * Default log event listener: writes each event to logcat. The events themselves are kept by
 * R1EngageLogEvent.
 */
public class R1EngageEventLogger implements R1EngageEventLogListener {

    private static final String TAG = "R1EngageEventLogger";
    private static R1EngageEventLogger sInstance;

    private R1EngageEventLogger() {
    }

    public static synchronized R1EngageEventLogger getInstance() {
        if (sInstance == null) {
            sInstance = new R1EngageEventLogger();
        }
        return sInstance;
    }

    @Override
    public void onLogEventReceived(R1EngageLogEvent event) {
        if (event != null) {
            R1EngageLogger.debug(TAG, event.toString());
        }
    }
}
