package com.appnext.base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnext.base.database.OperationDatabase;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.utils.SdkInitializer;
import com.appnext.base.utils.TaskExecutor;
import com.appnext.base.operations.imp.scdle;
import com.appnext.base.services.manager.OperationSchedulerManager;
import com.appnext.core.ExceptionLogger;

/**
 * broadcast receiver registered in the manifest
 * once the device has booted, stores a one-time schedule operation and schedules it
 *
 */
public class AppnextBootReciever extends BroadcastReceiver {

    /**
     * SdkInitializer.init runs for every action delivered here, not only for boot.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SdkInitializer.init(context);

            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // The database insert and the scheduling run on the executor rather than on the
                // thread that calls onReceive.
                TaskExecutor.getInstance().execute(new Runnable() {
                    public final void run() {
                        try {
                            final String key_oper = scdle.class.getSimpleName();

                            // The status is "on" and the cycle type is "once". The sample type is
                            // empty rather than "time", so OperationScheduler.schedule takes its
                            // one-shot branch. The service key ends with the current time in
                            // milliseconds, so each boot gets a new service key.
                            final OperationConfig config = new OperationConfig("on",
                                    "",
                                    "",
                                    "1",
                                    "once",
                                    key_oper,
                                    key_oper + System.currentTimeMillis(),
                                    null);

                            // OperationRunner looks the config up in the database by key, so the
                            // row must exist before the job or alarm fires.
                            OperationDatabase.getInstance().getConfigDao().insert(config);

                            OperationSchedulerManager.getInstance(context).schedule(config, true);
                        } catch (Throwable t) {
                            ExceptionLogger.log(t);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // This logs failures from init or from posting the task. Failures inside the task are
            // logged by the task itself.
            ExceptionLogger.log(e);
        }
    }
}
