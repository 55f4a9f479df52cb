/*
 * Formats epoch times given in seconds as locale-aware date strings through Android's DateUtils,
 * and offers helpers for the default zone's offset. getLocalTimeExp picks a fixed set of fields
 * from a date code, while formatTimeStampString picks fields by comparing the time with now. The
 * private helpers shift millisecond values by the zone offset or rebuild the current UTC time by
 * formatting and reparsing a string.
 */
package com.torlerio.whafflock.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UTCDateUtil {

    final static String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * Codes accepted by getLocalTimeExp; any other value leaves its flags at 0.
     */
    public static final int date_code_ym = 1;
    public static final int date_code_ymd = 2;
    public static final int date_code_ymdHM = 3;



    /**
     * date is in seconds. Changing the calendar's zone does not move the instant, so
     * formatDateTime receives date*1000 and renders it in the device zone, with fields chosen by
     * dateCode.
     */
    public static String getLocalTimeExp(Context context, long date, int dateCode){
        String changTime = "";
        Calendar timeZone = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        timeZone.setTimeInMillis(date*1000);
        timeZone.setTimeZone(TimeZone.getDefault());
        int flag = 0;

        switch (dateCode){
            case date_code_ym: { //yyyy년 MM월
                flag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                break;
            }
            case date_code_ymd: { //yyyy년 MM월 dd일
                flag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
                break;
            }
            case date_code_ymdHM: { //yyyy년 MM월 dd일 (hh:mm)
                flag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
                break;
            }
        }
        changTime = DateUtils.formatDateTime(context, timeZone.getTimeInMillis(), flag);
        return changTime;
    }

    /**
     * Subtracts the default zone's offset at that instant, e.g. an offset of 32,400,000 ms moves
     * the value 9 hours earlier; convertUTCToLocalTIme adds the same offset instead.
     */
    private static long convertLocaltoUTCTIme(long date){
        long result = 0;
        TimeZone tz = TimeZone.getDefault();
        int offsetFromUtc = tz.getOffset(date);

        result = date - offsetFromUtc;
        return result;
    }

    private static long convertUTCToLocalTIme(long date){
        long result = 0;
        TimeZone tz = TimeZone.getDefault();
        int offsetFromUtc = tz.getOffset(date);

        result = date + offsetFromUtc;
        return result;
    }




    private static long GetUTCTime() {
        return StringDateToDate(GetUTCdatetimeAsString()).getTime() ;

    }

    /**
     * A new SimpleDateFormat is made per call because instances are not thread-safe; setting UTC
     * makes the string show UTC wall-clock time to the second.
     */
    private static String GetUTCdatetimeAsString()
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());

        return utcTime;
    }

    /**
     * Returns null after printing the stack trace when parsing fails. This formatter uses the
     * default zone, so the UTC string from GetUTCdatetimeAsString is read as local wall-clock
     * time.
     */
    private static Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);

        try
        {
            dateToReturn = dateFormat.parse(StrDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Turns the raw offset, which ignores daylight saving, from milliseconds into hours, e.g.
     * 19,800,000 ms gives 5.5. String.format follows the default locale, so a decimal comma is
     * replaced before parsing; any exception leaves 0.
     */
    public static float getGmttoFloat(){
        float time=0;
        try {
            TimeZone tz = TimeZone.getDefault();
            float offset=tz.getRawOffset();
            offset= ((offset/60)/60)/1000;
            time=Float.parseFloat(String.format("%.2f", offset).replace(" ", "").replace(",", "."));
            return time;
        } catch (Exception ignored) {}
        return  time;
    }


    /**
     * when is in seconds. A different year shows year and date, a different day of the year shows
     * the date, and the same day shows only the time; fullFormat adds both date and time on top of
     * that choice.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        long when1 = when;
        when1 *= 1000;
        then.set(when1);

        int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_ABBREV_ALL;

        Time now = new Time();
        now.setToNow();

        if (then.year != now.year) {
            formatFlags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            formatFlags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            formatFlags |= DateUtils.FORMAT_SHOW_TIME;
        }

        if (fullFormat) {
            formatFlags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

        return (DateUtils.formatDateTime(context, when1, formatFlags));
    }
}
