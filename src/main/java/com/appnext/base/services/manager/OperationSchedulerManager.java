package com.appnext.base.services.manager;

import android.content.Context;
import android.os.Build;

import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.services.scheduler.AlarmOperationScheduler;
import com.appnext.base.services.scheduler.JobOperationScheduler;
import com.appnext.base.services.scheduler.OperationScheduler;

/**
 * schedules operation configs with JobScheduler (API 21+) or AlarmManager (older)
 */
public final class OperationSchedulerManager {

    private static volatile OperationSchedulerManager instance = null;

    public static OperationSchedulerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OperationSchedulerManager.class) {
                if (instance == null) {
                    instance = new OperationSchedulerManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private final OperationScheduler scheduler;

    private OperationSchedulerManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduler = new JobOperationScheduler(context);
        } else {
            scheduler = new AlarmOperationScheduler(context);
        }
    }

    public final void schedule(OperationConfig config, boolean isFromBoot) {
        scheduler.schedule(config, isFromBoot, null);
    }
}
