/*
 * IntentService that AlarmOperationScheduler's pending intents start. On the worker thread, it
 * passes each intent's "config_data_obj" key, optional "more_data" bundle and a clone of the
 * intent to OperationRunner, without a listener.
 */
package com.appnext.base.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.appnext.core.ExceptionLogger;

public class OperationService extends IntentService {

    public OperationService() {
        super(OperationService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            final String config_data = intent.getStringExtra("config_data_obj");
            final Bundle data = intent.getBundleExtra("more_data");

            final Object obj = intent.clone();

            new OperationRunner().run(getApplicationContext(), config_data, null, data, obj, null);
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }
}
