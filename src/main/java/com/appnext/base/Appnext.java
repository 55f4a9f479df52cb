package com.appnext.base;

import android.content.Context;

import com.appnext.base.database.OperationDatabase;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.operations.imp.scdle;
import com.appnext.base.services.manager.OperationSchedulerManager;
import com.appnext.base.utils.SdkInitializer;
import com.appnext.base.utils.TaskExecutor;
import com.appnext.core.ExceptionLogger;

/**
 * entry point of the operations SDK. The host calls init on every resume, so only the first call
 * in a process does the work: it prepares the SDK and, on the worker thread, stores the one-shot
 * schedule config and schedules it; that operation then schedules the stored configs.
 */
public final class Appnext {

    private static boolean initialized = false;

    private Appnext() {
    }

    public static void init(final Context context) {
        synchronized (Appnext.class) {
            if (initialized || context == null) return;
            initialized = true;
        }

        try {
            SdkInitializer.init(context);
            final Context appContext = context.getApplicationContext();

            TaskExecutor.getInstance().execute(new Runnable() {
                public final void run() {
                    try {
                        final String key_oper = scdle.class.getSimpleName();
                        final OperationConfig config = new OperationConfig("on",
                                "",
                                "",
                                "1",
                                "once",
                                key_oper,
                                key_oper + System.currentTimeMillis(),
                                null);

                        OperationDatabase.getInstance().getConfigDao().insert(config);

                        OperationSchedulerManager.getInstance(appContext).schedule(config, false);
                    } catch (Throwable t) {
                        ExceptionLogger.log(t);
                    }
                }
            });
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }
    }
}
