// Stand-in for the AppsFlyer SDK's old static AppsFlyerLib (outside attribution service; not on Maven Central). Events are only logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
    }

    public static void setCustomerUserId(String id) {
    }

    public static void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
    }
}
