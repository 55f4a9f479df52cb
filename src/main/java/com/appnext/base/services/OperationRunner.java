/*
 * Runs one stored operation. It initialises preferences and the SDK, stops early if the
 * advertising ID reports limit ad tracking, then loads the OperationConfig by key from the
 * database. It passes that config, the extras and the payload object to OperationManager. Early
 * exits and thrown errors call the listener's onDone; on the normal path, completion is left to
 * OperationManager.
 */
package com.appnext.base.services;

import android.content.Context;
import android.os.Bundle;

import com.appnext.base.database.OperationDatabase;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.utils.PreferenceStore;
import com.appnext.base.utils.SdkInitializer;
import com.appnext.base.operations.OperationCallbacks;
import com.appnext.base.operations.OperationManager;
import com.appnext.core.ExceptionLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * a runner for operation, grabbing the operation by key from DB and running it
 */
public final class OperationRunner {
    public OperationRunner() {
    }

    public final void run(final Context context, final String config_data_obj, final String alternate_key, final Bundle extras, final Object o, final OperationCallbacks.Listener callbacks) {
        try {
            PreferenceStore.getInstance().init(context.getApplicationContext());
            SdkInitializer.init(context.getApplicationContext());

            // getAdvertisingIdInfo is a blocking Play services call that must not run on the main
            // thread, so run belongs on worker threads like those of the services here.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

            boolean isLimitAdTrackingEnabled = adInfo != null && adInfo.isLimitAdTrackingEnabled();
            if (isLimitAdTrackingEnabled) {
                // The "lat" preference records the limit-ad-tracking setting, and no operation
                // runs.
                PreferenceStore.getInstance().putBoolean("lat", true);
                invokeCallback(callbacks);
                return;
            }

            final OperationConfig config = OperationDatabase.getInstance().getConfigDao().getByKey(config_data_obj);

            if (config == null) {
                invokeCallback(callbacks);
                return;
            }

            final String key = config.getKey();

            OperationManager.getInstance().execute(key, config, extras, o, callbacks);

        } catch (Throwable t) {
            invokeCallback(callbacks);
            ExceptionLogger.log(t);
        }
    }

    /**
     * Null listeners are skipped and listener exceptions are swallowed, so reporting completion
     * cannot throw out of run.
     */
    private static void invokeCallback(OperationCallbacks.Listener callbacks) {
        if (callbacks != null) {
            try {
                callbacks.onDone();
            } catch (Throwable e) {
                // ignore
            }
        }
    }
}
