/*
 * JobScheduler-based scheduler. Each operation becomes one persisted job for OperationJobService
 * that needs any network, and its job id is the hash of the config's service key, so rescheduling
 * replaces the job and cancel removes it. The config fields travel in the job extras, with any
 * extra bundle nested under "more_data". A past start yields an immediate or periodic job. A
 * future start yields a delayed one-shot job flagged "schedule", which OperationJobService turns
 * into a reschedule.
 */
package com.appnext.base.services.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.utils.BundleMapper;
import com.appnext.base.utils.ConfigBundleMapper;
import com.appnext.base.services.OperationJobService;
import com.appnext.core.ExceptionLogger;

import java.util.List;

/**
 * a class handling JobScheduler scheduling
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class JobOperationScheduler extends OperationScheduler {

    /**
     * 900,000 ms, or fifteen minutes, is the smallest period this class gives a periodic job.
     */
    private static final int MIN_PERIOD_MS = 15 * 60 * 1000;

    private Context mContext;
    private JobScheduler jobScheduler;

    public JobOperationScheduler(Context context) {
        try {
            mContext = context.getApplicationContext();
            jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final void cancelOne(OperationConfig config) {
        try {
            jobScheduler.cancel(config.getServiceKey().hashCode());
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final void cancelList(List<OperationConfig> configs) {
        if (configs == null) return;

        try {
            for (OperationConfig config : configs) {
                cancelOne(config);
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    protected final void scheduleRepeating(OperationConfig config, long first_execution_time, long interval_time) {
        scheduleJob(config, first_execution_time, interval_time, null);
    }

    @Override
    protected final void scheduleDaily(OperationConfig config, long first_execution_time, long interval_time) {
        // As in the alarm scheduler, the given interval is ignored and one day is used.
        scheduleJob(config, first_execution_time, 86400000L, null);
    }

    @Override
    protected final void scheduleOnce(OperationConfig config, long time, Bundle bundle) {
        scheduleJob(config, time, 0L, bundle);
    }

    private void scheduleJob(OperationConfig config,
                             long first_execution_time,
                             long interval_time,
                             final Bundle bundle) {
        try {
            // setPersisted(true) keeps the job across reboots, which requires the app to hold the
            // boot-completed permission.
            JobInfo.Builder builder = new JobInfo.Builder(config.getServiceKey().hashCode(),
                    new ComponentName(mContext, OperationJobService.class))
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            PersistableBundle persistableBundle = ConfigBundleMapper.toPersistableBundle(config);

            if (bundle != null) {
                PersistableBundle more_data = BundleMapper.toPersistableBundle(bundle);

                if (more_data != null) {
                    persistableBundle.putPersistableBundle("more_data", more_data);
                }
            }

            // using periodic, or setMinimumLatency
            if (interval_time > 0 && interval_time < MIN_PERIOD_MS) interval_time = MIN_PERIOD_MS;

            // The clamp above raises any positive interval under 15 minutes to exactly 900,000 ms;
            // a 5-minute interval becomes 15 minutes. After that, the SDK 24 test passes for every
            // positive interval. With a past start and a zero interval, the job gets no timing
            // constraint at all.
            if (first_execution_time <= System.currentTimeMillis()) {
                if (interval_time > 0 && (Build.VERSION.SDK_INT < 24 || interval_time >= MIN_PERIOD_MS)) {
                    builder.setPeriodic(interval_time);
                }
            } else {
                // Future starts wait at least one minute: a start 20 s away waits 60,000 ms, and
                // one 2 h away waits 7,200,000 ms. A delayed job is never also made periodic.
                builder.setMinimumLatency(Math.max(first_execution_time - System.currentTimeMillis(), 60000L));
                // add a flag to indicate that this is first schedule
                persistableBundle.putString(OperationJobService.SCHEDULE, String.valueOf(true));
            }

            builder.setExtras(persistableBundle);


            jobScheduler.schedule(builder.build());
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }
}
