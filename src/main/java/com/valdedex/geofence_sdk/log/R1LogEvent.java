package com.valdedex.geofence_sdk.log;

import com.valdedex.geofence_sdk.R1Utils;

/**
 * One event of the geofence SDK (a location, a transition, an error), stamped when it is made.
 */
public class R1LogEvent {

    private final String timeStamp;
    private final String type;
    private final String title;
    private final String detail;

    public R1LogEvent(String type, String title, String detail) {
        this.type = type;
        this.title = title;
        this.detail = detail;
        timeStamp = R1Utils.getFormattedLogTime();
    }

    @Override
    public String toString() {
        return timeStamp + " " + type + ": " + title + (detail != null ? " (" + detail + ")" : "");
    }
}
