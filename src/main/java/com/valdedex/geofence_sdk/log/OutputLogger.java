package com.valdedex.geofence_sdk.log;

import android.util.Log;

/**
 * Logcat output of the geofence SDK under one tag.
 */
public class OutputLogger {

    private final String tag;

    public OutputLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
