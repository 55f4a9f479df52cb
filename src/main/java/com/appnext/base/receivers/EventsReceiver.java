/*
 * Forwards activity-recognition callback broadcasts to EventsJobIntentService, which runs the
 * matching stored operation. The string extra "config_data_obj" names that operation, and its hash
 * code doubles as the work id.
 */
package com.appnext.base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appnext.base.services.EventsJobIntentService;
import com.appnext.core.ExceptionLogger;

/**
 * EventReceiver to handle events
 * Currently only activity recognation callback
 */
public class EventsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("callbackFromActivityRecognation")) {
                String config_data = intent.getStringExtra("config_data_obj");
                // Broadcasts without a config key are dropped, because the runner would have
                // nothing to look up.
                if (!TextUtils.isEmpty(config_data)) {
                    EventsJobIntentService.enqueueWork(context, config_data.hashCode(), intent);
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }
}
