package com.appnext.base.utils;

/**
 * turns a config's sample (an amount) and sample type (its unit) into milliseconds
 */
public final class IntervalParser {

    private IntervalParser() {
    }

    /**
     * units: second(s)/sec, minute(s)/min, hour(s), day(s), any case. For example ("30", "minute")
     * gives 1800000. A missing, non-numeric or non-positive amount, or an unknown unit, gives -1.
     */
    public static long toMillis(String value, String unit) {
        if (value == null || unit == null) return -1L;

        final long amount;
        try {
            amount = Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
        if (amount <= 0) return -1L;

        final long unitMillis;
        switch (unit.trim().toLowerCase(java.util.Locale.US)) {
            case "sec":
            case "second":
            case "seconds":
                unitMillis = 1000L;
                break;
            case "min":
            case "minute":
            case "minutes":
                unitMillis = 60 * 1000L;
                break;
            case "hour":
            case "hours":
                unitMillis = 60 * 60 * 1000L;
                break;
            case "day":
            case "days":
                unitMillis = 24 * 60 * 60 * 1000L;
                break;
            default:
                return -1L;
        }
        return amount * unitMillis;
    }
}
