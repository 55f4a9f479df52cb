/*
 * Forwards broadcast intents about a widget to one registered listener. onReceive unwraps the
 * widget from the TaboolaSerializable extra and stops if it is null. It then reads the action name
 * and an optional value, and a switch on the name calls the matching listener method. The value is
 * cast to Integer for a resize and to String for a failure. The listener sits in one field that
 * registerNotificationsListener replaces; when it is null, a notification is read and then
 * dropped.
 */
package com.cyratra.android.globalNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TaboolaSerializable;

/**
 * This receiver listens for Taboola action notifications.
 * Usage: create implementation of OnGlobalNotificationsListener and register it with registerNotificationsListener.
 *
 */
public class GlobalNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = GlobalNotificationReceiver.class.getSimpleName();

    /**
     * The extra under this key must equal one of the four action constants below for a listener
     * call to happen.
     */
    public static final String GLOBAL_NOTIFICATIONS_MESSAGES_KEY = "GLOBAL_NOTIFICATIONS_MESSAGES_KEY";
    public static final String GLOBAL_NOTIFICATIONS_WIDGET_KEY = "GLOBAL_NOTIFICATIONS_WIDGET_KEY";
    public static final String GLOBAL_NOTIFICATIONS_VALUE_KEY = "GLOBAL_NOTIFICATIONS_VALUE_KEY";
    public static final String GLOBAL_NOTIFICATIONS_KEY = "com.cyratra.android.GLOBAL_NOTIFICATIONS_KEY";
    public static final String TABOOLA_DID_RECEIVE_AD = "TABOOLA_DID_RECEIVE_AD";
    public static final String TABOOLA_VIEW_RESIZED = "TABOOLA_VIEW_RESIZED";
    public static final String TABOOLA_ITEM_DID_CLICK = "TABOOLA_ITEM_DID_CLICK";
    public static final String TABOOLA_DID_FAIL_AD = "TABOOLA_DID_FAIL_AD";

    /**
     * Holds at most one listener; each registration overwrites the previous one.
     */
    private OnGlobalNotificationsListener onGlobalNotificationsListener;

    public void registerNotificationsListener(OnGlobalNotificationsListener onGlobalNotificationsListener){
        this.onGlobalNotificationsListener = onGlobalNotificationsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG , "receive global notification" + intent.getStringExtra(GLOBAL_NOTIFICATIONS_MESSAGES_KEY));

        /** Use TaboolaWidget to distinguish which TaboolaView sent the notification **/
        TaboolaSerializable taboolaSerializable = ((TaboolaSerializable)intent.getExtras().get(GLOBAL_NOTIFICATIONS_WIDGET_KEY));
        // Requires the intent to have extras holding a TaboolaSerializable under the widget key,
        // since both lookups are used without a check.
        TaboolaWidget taboolaWidget = taboolaSerializable.getTaboolaWidget();

        // A wrapper that holds no widget ends handling before the action name is read, so no
        // listener is called.
        if(null == taboolaWidget){
            return;
        }

        /**Extract sent value from bundle if exists. Must be cast to its corresponding types . Integers.. strings..**/
        Object value = intent.getExtras().get(GLOBAL_NOTIFICATIONS_VALUE_KEY);

        String notificationAction = intent.getStringExtra(GLOBAL_NOTIFICATIONS_MESSAGES_KEY);

        // Switching on a String needs the action extra to be non-null; a name matching none of the
        // four constants does nothing.
        switch (notificationAction){
            case TABOOLA_DID_RECEIVE_AD:
                if(null != getOnGlobalNotificationsListener()){
                    getOnGlobalNotificationsListener().taboolaDidReceiveAd(taboolaWidget);
                }
                break;
            case TABOOLA_VIEW_RESIZED:
                if(null != getOnGlobalNotificationsListener()){
                    // The value extra must hold an Integer here, because it is unboxed into the
                    // int height parameter.
                    getOnGlobalNotificationsListener().taboolaViewResized(taboolaWidget, (Integer)value);
                }
                break;

            case TABOOLA_ITEM_DID_CLICK:
                if(null!= getOnGlobalNotificationsListener())
                    getOnGlobalNotificationsListener().taboolaItemDidClick(taboolaWidget);
                break;

            case TABOOLA_DID_FAIL_AD:
                // A missing value extra reaches the listener as a null reason, since casting null
                // to String succeeds.
                if(null != getOnGlobalNotificationsListener())
                    getOnGlobalNotificationsListener().taboolaDidFailAd(taboolaWidget, (String)value);
                break;
        }
    }

    /**
     * onReceive calls this getter in every case branch rather than reading the field directly.
     */
    public OnGlobalNotificationsListener getOnGlobalNotificationsListener() {
        return onGlobalNotificationsListener;
    }

    /**
     * One callback per action constant; only the resize and failure callbacks carry the value
     * extra.
     */
    public interface OnGlobalNotificationsListener{
        void taboolaDidReceiveAd(TaboolaWidget taboolaWidget);
        void taboolaViewResized(TaboolaWidget taboolaWidget, int height);
        void taboolaItemDidClick(TaboolaWidget taboolaWidget);
        void taboolaDidFailAd(TaboolaWidget taboolaWidget, String reason);
    }
}
