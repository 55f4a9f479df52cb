package com.valdedex.geofence_sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of the SDK: local time with milliseconds for log events, UTC for data sent to the
 * engage pages (time of a cached ad list).
 */
public class R1Utils {

    private static final String LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String ENGAGE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss 'UTC'";

    public static String getFormattedLogTime() {
        return new SimpleDateFormat(LOG_TIME_FORMAT, Locale.US).format(new Date());
    }

    public static String getFormattedEngageTime() {
        SimpleDateFormat format = new SimpleDateFormat(ENGAGE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
