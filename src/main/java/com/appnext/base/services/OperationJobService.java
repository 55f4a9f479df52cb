/*
 * Runs scheduled operations under JobScheduler by rebuilding an OperationConfig from the flattened
 * fields in the job extras. A job flagged with "schedule" is only a delayed first start: it
 * finishes and hands the config back to OperationSchedulerManager. Any other job passes the config
 * key and any "more_data" bundle to OperationRunner, whose listener finishes the job on done or on
 * error. Every return from onRunJob is 0.
 */
package com.appnext.base.services;

import android.app.job.JobParameters;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.appnext.base.OperationError;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.utils.PreferenceStore;
import com.appnext.base.utils.SdkInitializer;
import com.appnext.base.operations.AppnextOperationJobService;
import com.appnext.base.operations.OperationCallbacks;
import com.appnext.base.services.manager.OperationSchedulerManager;
import com.appnext.core.ExceptionLogger;

/**
 * JobService used to run operations in JobScheduler management
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OperationJobService extends AppnextOperationJobService {
    /**
     * JobOperationScheduler writes this extras key when it gives a job a start delay; the string
     * "true" marks that run as a first-schedule trigger.
     */
    public static final String SCHEDULE = "schedule";

    @Override
    public int onRunJob(final JobParameters params) {
        try {
            SdkInitializer.init(getApplicationContext());
            PreferenceStore.getInstance().init(getApplicationContext());

            final PersistableBundle bundle = params.getExtras();


            final OperationConfig config;

            if (bundle == null) {
                config = null;
            } else {
                // Missing extras fall back to empty strings, and "data" falls back to null, so a
                // partial bundle still yields a config.
                final String key = bundle.getString("key", "");
                final String cycle = bundle.getString("cycle", "");
                final String cycle_type = bundle.getString("cycle_type", "");
                final String sample = bundle.getString("sample", "");
                final String sample_type = bundle.getString("sample_type", "");
                final String service_key = bundle.getString("service_key", "");
                final String status = bundle.getString("status", "");
                final String data = bundle.getString("data", null);

                config = new OperationConfig(status,
                        sample,
                        sample_type,
                        cycle,
                        cycle_type,
                        key,
                        service_key,
                        data);
            }

            if (config == null) {
                finishJob(params);
                return 0;
            }

            // A flagged job never runs the operation on this pass. It finishes first and then
            // passes the rebuilt config to the scheduler manager with the boot flag set to true.
            if (hasScheduleFlag(bundle)) {
                finishJob(params);
                OperationSchedulerManager.getInstance(getApplicationContext()).schedule(config, true);
                return 0;
            }

            final Bundle more_data;

            if (bundle != null) {
                // The nested PersistableBundle is copied into a plain Bundle because
                // OperationRunner takes a Bundle.
                final PersistableBundle pbundle = bundle.getPersistableBundle("more_data");
                if (pbundle != null) {
                    more_data = new Bundle();
                    more_data.putAll(pbundle);
                } else {
                    more_data = null;
                }
            } else {
                more_data = null;
            }

            OperationRunner runner = new OperationRunner();
            // config.getKey() is the value the runner uses to fetch the stored config from the
            // database. Both listener outcomes end the job through finishJob.
            runner.run(getApplicationContext(), config.getKey(), null, more_data, null,
                    new OperationCallbacks.Listener() {
                        @Override
                        public void onError(OperationError error) {
                            finishJob(params);
                        }

                        @Override
                        public void onDone() {
                            finishJob(params);
                        }
                    });
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }

        return 0;
    }


    /**
     * Boolean.valueOf accepts only "true" in any letter case. A missing key, null extras or a read
     * failure all give false.
     */
    private static boolean hasScheduleFlag(PersistableBundle extras) {
        if (extras == null) return false;
        try {
            return Boolean.valueOf(extras.getString(OperationJobService.SCHEDULE, "false"));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Wraps completeJob so that a failure while finishing cannot escape into callers, including
     * the runner's listener callbacks.
     */
    private void finishJob(final JobParameters jobParameters) {
        try {
            completeJob(jobParameters);
        } catch (Throwable t) {
            // ignore
        }
    }
}
