/*
 * Reads display data from a StatusBarNotification posted by another app: a package-and-id key,
 * title and text with null turned into empty strings, the post time as a local time, and the small
 * and large icons; it can also fire the notification's content intent. Icon lookups and the intent
 * send catch exceptions, returning null or logging instead.
 */
package com.torlerio.whafflock.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;

public class NotificationUtil {


	public static String getKey(StatusBarNotification sbn) {
		
		// Notifications from one package that share an id share a key; id 5 gives the package name
		// followed by "|5".
		return sbn.getPackageName()+"|"+sbn.getId();
	}
	
	public static void startActivity(Context context,StatusBarNotification sbn)
	{
		try {
			Intent intent = new Intent();
			// Sends the PendingIntent with an empty fill-in Intent and request code 0; a missing
			// contentIntent throws and is caught below.
			sbn.getNotification().contentIntent.send(context, 0, intent);
		} catch (Exception e) {
			Log.e("minsu", 	"start error"+e.toString());
		}
	}
	
	public static String getTitle(StatusBarNotification sbn)
	{
		String title = NullToEmpty(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
		return title;
	}
	
	public static String getContent(StatusBarNotification sbn)
	{
		String content= NullToEmpty(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		return content;
	}
	
	public static String getFormatTimne(StatusBarNotification sbn)
	{
		String time = getDate(sbn.getPostTime());
		return time;
	}
	
	public static Drawable getNotiIcon(Context context,StatusBarNotification sbn)
	{
		Drawable icon = null;
		// The icon id refers to the posting package's resources, so it is resolved through that
		// package's context rather than ours.
		int iconId = sbn.getNotification().extras.getInt(Notification.EXTRA_SMALL_ICON);
		try {
		    Context remotePackageContext = context.createPackageContext(sbn.getPackageName(),Context.CONTEXT_IGNORE_SECURITY );
		    icon = ResourcesCompat.getDrawable(remotePackageContext.getResources(),iconId, null);
		    return icon;
		} catch (Exception e) {
		    return null;
		}
	}
	
	public static Bitmap getLargeIcon(StatusBarNotification sbn){
		Bitmap largeIcon = null;
		 try {			    
			 Parcelable obj = sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
	         largeIcon = (Bitmap) obj;
	     } catch (Exception e) {
	     }
		
		 return largeIcon;
	}
	
	private static String getDate(long milliSeconds) { 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		// Time only, in the default locale and style; the date part is dropped.
		DateFormat formatter = DateFormat.getTimeInstance();
		return formatter.format(calendar.getTime()); 
	 }
	
	private static String NullToEmpty(CharSequence value)
	{
		String strValue ="";
		if(value != null)
		{
			strValue = value.toString();
		}
		
		return strValue;
	}

	private static String NullToEmpty(String value)
	{
		String strValue = value;
		
		if(strValue ==null||strValue.trim().equals(""))
		{
			strValue ="";
		}
		
		return strValue;
	}
}
