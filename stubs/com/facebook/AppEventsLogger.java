// Stand-in for the Facebook SDK 3.x AppEventsLogger (outside analytics service; not on Maven Central). Events are only logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", "event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d("AppEventsLogger", "event " + eventName + " " + valueToSum);
    }
}
