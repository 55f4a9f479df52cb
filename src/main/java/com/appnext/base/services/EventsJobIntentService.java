/*
 * Queues work through the support-library JobIntentService. On its worker thread, it hands the
 * intent's config key, its "more_data" bundle and a clone of the intent to OperationRunner, with
 * no completion listener.
 */
package com.appnext.base.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.appnext.core.ExceptionLogger;

public class EventsJobIntentService extends JobIntentService {

    public static void enqueueWork(Context context, int id, Intent intent) {
        try {
            enqueueWork(context, EventsJobIntentService.class, id, intent);
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            final String config_data = intent.getStringExtra("config_data_obj");
            final Bundle data = intent.getBundleExtra("more_data");

            // The cloned intent travels as the runner's untyped object argument.
            final Object obj = intent.clone();
            new OperationRunner().run(this, config_data, null, data, obj, null);
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }
    }
}
