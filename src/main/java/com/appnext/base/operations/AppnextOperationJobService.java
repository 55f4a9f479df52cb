package com.appnext.base.operations;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.appnext.base.utils.TaskExecutor;
import com.appnext.core.ExceptionLogger;

/**
 * a JobService that runs onRunJob on the SDK's worker thread (operations block, e.g. on the
 * advertising id) and ends the job when the subclass calls completeJob
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class AppnextOperationJobService extends JobService {

    public abstract int onRunJob(JobParameters params);

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    onRunJob(params);
                }
            });
        } catch (Throwable t) {
            ExceptionLogger.log(t);
            return false;
        }
        // the work goes on in the background and ends with completeJob
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // stopped before completeJob: let JobScheduler run it again
        return true;
    }

    protected void completeJob(JobParameters params) {
        jobFinished(params, false);
    }
}
