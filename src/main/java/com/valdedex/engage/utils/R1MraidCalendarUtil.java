package com.valdedex.engage.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the values of an MRAID createCalendarEvent call: W3C dates and the recurrence
 * (frequency, interval, daysInWeek, daysInMonth, monthsInYear, expires), which becomes an
 * iCalendar RRULE for the calendar app.
 */
public class R1MraidCalendarUtil {

    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
    };
    /** MRAID numbers the week days from Sunday = 0. */
    private static final String[] WEEK_DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * A W3C date ("2024-05-01T10:00+02:00", "...Z", date only) or milliseconds since 1970.
     *
     * @throws IllegalArgumentException when the value is none of these
     */
    public static Date parseDateFromExtras(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("No date");
        }
        if (value.matches("\\d{9,}")) {
            return new Date(Long.parseLong(value));
        }
        // SimpleDateFormat's Z wants +0200, not +02:00 or Z.
        String text = value.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // Fractions of a second do not matter for a calendar event.
        text = text.replaceAll("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = parser.parse(text, position);
                if (date == null || position.getIndex() != text.length()) {
                    throw new ParseException(text, position.getIndex());
                }
                return date;
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("Unknown date " + value);
    }

    /**
     * The RRULE of the event's recurrence, or null when it has no (known) frequency.
     */
    public static String parseCalendarRecurrenceRule(Map<String, String> params) {
        String frequency = params.get("frequency");
        if (TextUtils.isEmpty(frequency)) {
            return null;
        }
        frequency = frequency.toUpperCase(Locale.US);
        if (!frequency.equals("DAILY") && !frequency.equals("WEEKLY") && !frequency.equals("MONTHLY")
                && !frequency.equals("YEARLY")) {
            return null;
        }
        StringBuilder rule = new StringBuilder("FREQ=").append(frequency);
        String interval = params.get("interval");
        if (!TextUtils.isEmpty(interval) && interval.matches("\\d+")) {
            rule.append(";INTERVAL=").append(interval);
        }
        String days = params.get("daysInWeek");
        if (!TextUtils.isEmpty(days)) {
            StringBuilder byDay = new StringBuilder();
            for (String day : days.split(",")) {
                int index = Integer.parseInt(day.trim());
                if (index >= 0 && index < WEEK_DAYS.length) {
                    byDay.append(byDay.length() > 0 ? "," : "").append(WEEK_DAYS[index]);
                }
            }
            if (byDay.length() > 0) {
                rule.append(";BYDAY=").append(byDay);
            }
        }
        appendList(rule, "BYMONTHDAY", params.get("daysInMonth"));
        appendList(rule, "BYMONTH", params.get("monthsInYear"));
        String expires = params.get("expires");
        if (!TextUtils.isEmpty(expires)) {
            SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            until.setTimeZone(TimeZone.getTimeZone("UTC"));
            rule.append(";UNTIL=").append(until.format(parseDateFromExtras(expires)));
        }
        return rule.toString();
    }

    private static void appendList(StringBuilder rule, String name, String values) {
        if (!TextUtils.isEmpty(values) && values.matches("-?\\d+(\\s*,\\s*-?\\d+)*")) {
            rule.append(';').append(name).append('=').append(values.replaceAll("\\s", ""));
        }
    }
}
