/*
 * Sets up process-wide crash handling and analytics for the app. onCreate starts Crashlytics and
 * then installs a default uncaught-exception handler. On a crash, that handler turns the whole
 * cause chain into text, schedules the lock screen service to start a few seconds later with that
 * text attached, and then ends the process. Analytics trackers are created lazily and cached per
 * TrackerName, and both tracker methods synchronize on the application instance.
 */
package com.torlerio.whafflock.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.torlerio.whafflock.service.LockscreenService;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class torlerio extends MultiDexApplication {

	public static final String GOOGLE_LOG_TAG = "TorlerioLocker";
	private static String PROPERTY_ID = "UA-00000000-0";


	public static int GENERAL_TRACKER = 0;
	public static String Sa;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Cache filled lazily by getTracker, holding at most one tracker per TrackerName; it is
	 * accessed only inside synchronized methods.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		// Installed after Fabric.with, so this handler becomes the default for threads that have
		// no handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
	}

	/**
	 * Prints each throwable in the cause chain in turn, from the outermost to the root, into one
	 * string. Each printStackTrace also writes its own "Caused by" sections, so causes can appear
	 * more than once in the result.
	 */
	private String getStackTrace(Throwable th) {
		 final Writer result = new StringWriter();
		 final PrintWriter printWriter = new PrintWriter(result);
		  Throwable cause = th;
		 while (cause != null) {
		        cause.printStackTrace(printWriter);
		        cause = cause.getCause();
		    }
		 final String stacktraceAsString = result.toString();
		 printWriter.close();
		    return stacktraceAsString;
	}

	class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {

		UncaughtExceptionHandlerApplication() {}

		public void uncaughtException(Thread thread, Throwable ex) {
			String strError = getStackTrace(ex);

			// restart the lock screen service shortly after the process is killed
			Intent intent = new Intent(getBaseContext(),
					com.torlerio.whafflock.service.LockscreenService.class);
			intent.putExtra("error", strError);
			// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
			// returned with its extras replaced by those of this intent.
			PendingIntent pendingIntent = PendingIntent.getService(
					getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

			// A wall-clock trigger that does not wake the device. The trigger time is now plus 4000 ms.
			manager.set(AlarmManager.RTC, System.currentTimeMillis() + 4000, pendingIntent);
			// The alarm is registered with the system before the process ends, so the service
			// start still fires after the kill.
			Process.killProcess(Process.myPid());
			System.exit(0);

		}
	}

	/**
	 * Sends the same hit map to the app tracker and the ecommerce tracker, creating either one
	 * first if it is not yet cached.
	 */
	synchronized public void sendDataToTwoTrackers(Map<String, String> param){
		Tracker appTracker = getTracker(TrackerName.APP_TRACKER);
		Tracker ecommerceTracker = getTracker(TrackerName.ECOMMERCE_TRACKER);
		appTracker.send(param);
		ecommerceTracker.send(param);
	}
	/**
	 * All three branches build a tracker for the same PROPERTY_ID, so each TrackerName gets its
	 * own instance reporting to one property. The settings below are applied once, at creation;
	 * later calls return the cached instance unchanged.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else {
				t = analytics.newTracker(PROPERTY_ID);
			}
			t.enableAdvertisingIdCollection(true);
			t.enableAutoActivityTracking(true);
			t.enableExceptionReporting(false);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
