// Stand-in for the Facebook SDK 4.x app events logger (outside analytics service; not on Maven Central). Events are only logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", "event " + eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d("AppEventsLogger", "purchase " + purchaseAmount + " " + currency);
    }
}
