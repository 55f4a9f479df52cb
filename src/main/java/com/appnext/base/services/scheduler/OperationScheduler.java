/*
 * Decides when an OperationConfig runs and hands the times to a subclass. A "time" sample gives a
 * daily run near a clock time, an "interval" cycle gives a repeating run, and a "once" cycle gives
 * an immediate single run. Configs that are null, have an empty status or have status "off" are
 * skipped. Cancelling tells OperationManager first and then has the subclass remove its alarm or
 * job.
 */
package com.appnext.base.services.scheduler;

import android.os.Bundle;
import android.text.TextUtils;

import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.utils.IntervalParser;
import com.appnext.base.utils.PreferenceStore;
import com.appnext.base.operations.OperationManager;
import com.appnext.core.ExceptionLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * OperationScheduler class responsible to schedule/cancel event and to set alarm and daily execution
 */
public abstract class OperationScheduler {
    public static final String MORE_DATA_KEY = "more_data";

    private static final long ONE_SECOND = 1000L;
    private static final long MINUTE = 60 * ONE_SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public final void schedule(final OperationConfig config, boolean is_from_boot, final Bundle more_data) {
        try {
            if (config == null ||
                    TextUtils.isEmpty(config.getStatus()) ||
                    config.getStatus().equals("off")) {
                return;
            }
            // The sample type is tested before the cycle type, so a "time" sample takes precedence
            // over any cycle type.
            if (config.getSample() != null && config.getSampleType().equals("time")) {
                long first_execution;
                if (is_from_boot) {
                    // From boot the base is 0, so the jittered start lies in the past and both
                    // schedulers treat the run as already due.
                    first_execution = 0;
                } else {
                    // parseTimeToMillis returns -1 for unusable input, and then nothing is
                    // scheduled.
                    first_execution = parseTimeToMillis(config.getSample());
                }
                if (first_execution != -1L) {
                    first_execution += randomJitter(-30 * MINUTE, 30 * MINUTE);
                    scheduleDaily(config, first_execution, DAY);
                }
            } else if (config.getCycleType() != null && config.getCycleType().equals("interval")) {
                final long interval_time = IntervalParser.toMillis(config.getSample(), config.getSampleType());
                // A result of -1 from IntervalParser aborts scheduling.
                if (interval_time == -1) return;

                long first_execution;
                // Example: with a 1-hour interval and a last run stored at T, the first execution
                // is T + 3,600,000 ms. With no stored value, or from boot, it is now.
                long last_execution = PreferenceStore.getInstance().getLong(config.getKey() + "_lastupdate", 0);
                if (last_execution == 0 || is_from_boot) {
                    first_execution = System.currentTimeMillis();
                } else {
                    first_execution = last_execution + interval_time;
                }

                scheduleRepeating(config, first_execution, interval_time);
            } else if (config.getCycleType() != null && config.getCycleType().equals("once")) {
                scheduleOnce(config, System.currentTimeMillis(), null);
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Parses "HHMM" into epoch millis for today at that time with seconds zeroed, moving to
     * tomorrow if that time has passed; "0930" read at 10:00 gives 09:30 tomorrow. Any other
     * length, or non-numeric text, gives -1.
     */
    private static long parseTimeToMillis(String time) {
        try {
            if (time.length() == 4) {
                int hours = Integer.parseInt(time.substring(0, 2));
                int minutes = Integer.parseInt(time.substring(2, 4));

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.set(Calendar.SECOND, 0);

                if (new Date().after(calendar.getTime())) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                return calendar.getTimeInMillis();
            } else {
                return -1L;
            }
        } catch (Throwable t) {
            return -1L;
        }
    }

    /**
     * nextInt(|from| + to) yields 0 to |from| + to - 1, and the method returns to minus that, a
     * value in (from, to]. For ±30 minutes the bound is 3,600,000: a draw of 0 gives +1,800,000,
     * and 3,599,999 gives -1,799,999. If nextInt throws, from is returned.
     */
    private static long randomJitter(long from, long to) {
        int jitter;
        try {
            jitter = new Random().nextInt((int) (Math.abs(from) + to));
        } catch (Throwable t) {
            return from;
        }

        return to - jitter;
    }

    /**
     * cancel a specific event on the timer/alarm
     *
     * @param config the operation to be cancelled
     */
    public final void cancel(final OperationConfig config) {
        if (config == null) return;

        try {

            final OperationManager operationManager = OperationManager.getInstance();
            // OperationManager cancels the running operation before the scheduler entry is
            // removed.
            operationManager.cancel(config.getKey(), config, null, null);

            cancelOne(config);
        } catch (Throwable throwable) {
            ExceptionLogger.log(throwable);
        }
    }

    public final void cancelAll(final List<OperationConfig> configs) {
        if (configs == null) return;

        try {
            for (final OperationConfig config : configs) {
                // An exception partway through this loop skips the rest of the loop and also the
                // cancelList call.
                OperationManager.getInstance().cancel(config.getKey(), config, null, null);
            }

            cancelList(configs);
        } catch (Throwable throwable) {
            ExceptionLogger.log(throwable);
        }
    }

    // scheduling methods, to be implemented by each scheduler type
    protected abstract void scheduleRepeating(OperationConfig config, long first_execution_time, long interval_time);

    protected abstract void scheduleOnce(OperationConfig config, long time, Bundle bundle);

    protected abstract void cancelOne(OperationConfig config);

    /**
     * Both subclasses here ignore interval_time and repeat once per day.
     */
    protected abstract void scheduleDaily(OperationConfig config, long first_execution_time, long interval_time);

    protected abstract void cancelList(List<OperationConfig> configs);
}
