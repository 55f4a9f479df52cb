/*
 * Static helpers that format the current time or a given Date with SimpleDateFormat patterns,
 * parse strings back into Dates, and measure the gap between two Dates as whole hours, whole days
 * or a packed day-hour-minute-second string. Each method builds its own formatter on every call,
 * so no formatter instance is shared between threads. Parse failures are printed and become either
 * the current time or an empty string, depending on the method.
 */
package com.torlerio.whafflock.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
	/**
	 * Subtracts epoch milliseconds and truncates toward zero, so a 90 minute gap gives 1 and date1
	 * earlier than date2 gives a negative count; the long quotient is then narrowed to int.
	 */
	public static int hoursDifference(Date date1, Date date2) {

		final int MILLI_TO_HOUR = 1000 * 60 * 60;
		return (int) ((date1.getTime() - date2.getTime()) / MILLI_TO_HOUR);
	}

	/**
	 * Uses the default time zone, with a four-digit year, two-digit month and two-digit day joined
	 * by dots.
	 */
	public static String getTodayDate(){
		Date today = new Date();
		SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd");
		return date.format(today);
	}
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
	 * which is not caught here.
	 */
	public static String getDateString(String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(new java.util.Date());
		return dateString;
	}

	/**
	 * Because getDate falls back to the current time when parsing fails, unreadable input yields
	 * today's date in dotted form rather than an empty string.
	 */
	public static String getDateLocalString(String strDate) {
		String strRtn = "";

		try {
			String strCountry = Locale.getDefault().getCountry().toString();
			Date date = getDate(strDate, "yyyy-MM-dd");

			if (strCountry.equals("KR")) {
				strRtn = getDateString(date, "yyyy.MM.dd");
			} else {
				strRtn = getDateString(date, "yyyy.MM.dd");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strRtn;
	}

	/**
	 * On ParseException the current time is returned, so a caller cannot tell a failed parse from
	 * a valid one; an invalid pattern still throws.
	 */
	public static Date getDate(String dateString, String format)
	{
		Calendar.getInstance();
		Date date;
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			date = formatter.parse(dateString);
		} catch (ParseException e)
		{
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	/**
	 * Any exception thrown by the pattern or by formatting is caught and leaves the empty string
	 * as the result.
	 */
	public static String getDateString(Date date, String strFormat){
		String strRtn = "";
		SimpleDateFormat dateFormat;

		try {
			dateFormat = new SimpleDateFormat(strFormat);
			strRtn = dateFormat.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strRtn;
	}

	/**
	 * Parsing and re-formatting with one pattern normalises the text, e.g. pattern H:m turns 07:05
	 * into 7:5; only ParseException is caught.
	 */
	public static String getDateString(String date, String format){
		String strRtn = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			strRtn = formatter.format(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strRtn;
	}

	/**
	 * Shifts the first date forward by 9 hours, mutating the caller's object, then subtracts.
	 */
	public static Date getTimeSpan(Date date, Date date2)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));

		long iDifference;
		date.setHours(date.getHours() + 9);

		// 날짜를 밀리초 단위로 구해서 뺀다.
		iDifference = date.getTime() - date2.getTime();

		// The difference is returned as a Date measured from the epoch, so a two hour difference
		// becomes a Date two hours after the epoch.
		return new Date(iDifference);
	}

	/**
	 * 두날짜 사이의 날짜를 구한다. eDate -sDate(일)
	 * 
	 * @param eDate
	 *            지금 시간
	 * @param sDate
	 *            과거 시간
	 * @param format
	 *            날짜의 format
	 * @return 두날짜 사이의 날짜를 구한다.
	 */
	public static long day2Day(Date eDate, Date sDate, String format) throws Exception
	{
		new SimpleDateFormat(format);
		try
		{
			// Integer division truncates toward zero, so a gap of 47 hours counts as 1 day.
			return (eDate.getTime() - sDate.getTime()) / (24L * 3600 * 1000);
		} catch (Exception e)
		{
			throw (new Exception("wrong format string"));
		}
	}

	public static String getTimeSpanString(Date date, Date date2) {
		new SimpleDateFormat("ddHHmmss");

		long lDifference;

		// 날짜를 밀리초 단위로 구해서 뺀다.
		lDifference = date.getTime() - date2.getTime();
		// Each unit is the total at its own scale minus what the larger units already hold; e.g.
		// 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
		long lDay = lDifference / (1000 * 3600 * 24);
		long lHour = (lDifference / (1000 * 3600))
				- (lDay * 24);
		long lMinute = (lDifference / (1000 * 60))
				- (lDay * 24 * 60 + lHour * 60);
		long lSecond = (lDifference / 1000)
				- (lDay * 24 * 60 * 60 + lHour * 60 * 60 + lMinute * 60);

		// day day hour hour minute minute second second 문자열로 설정
		StringBuilder sb = new StringBuilder();
		// %02d pads to two digits but never cuts, so 100 days gives three digits and a negative
		// difference adds minus signs, changing the string length.
		sb.append(String.format("%02d", lDay));
		sb.append(String.format("%02d", lHour));
		sb.append(String.format("%02d", lMinute));
		sb.append(String.format("%02d", lSecond));

		return sb.toString();
	}
}
