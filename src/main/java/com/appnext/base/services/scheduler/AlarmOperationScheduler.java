/*
 * AlarmManager-based scheduler. Each operation becomes a PendingIntent for OperationService,
 * identified by the hash of the config's service key and carrying the config key as
 * "config_data_obj". One-time runs use set, and repeating or daily runs use setInexactRepeating,
 * both on the RTC clock, which does not wake the device. Cancelling rebuilds a matching
 * PendingIntent to remove the alarm and then stops the service.
 */
package com.appnext.base.services.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.services.OperationService;
import com.appnext.core.ExceptionLogger;

import java.util.List;

public final class AlarmOperationScheduler extends OperationScheduler {
    private Context mContext;
    private AlarmManager alarmManager;

    public AlarmOperationScheduler(Context context) {
        try {
            mContext = context.getApplicationContext();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final void cancelOne(OperationConfig config) {
        try {
            Intent intent = new Intent(mContext, OperationService.class);
            // The request code must equal the one scheduleAlarm used, the hash of the service key,
            // for the alarm to match. Extras take no part in PendingIntent matching, so a bare
            // intent is enough.
            PendingIntent p = PendingIntent.getService(mContext, config.getServiceKey().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(p);
            // in case the service is running - stop it
            Intent serviceIntent = new Intent(mContext, OperationService.class);
            // The stop is not tied to this config, so it targets the whole OperationService.
            mContext.stopService(serviceIntent);
        } catch (Throwable throwable) {
            ExceptionLogger.log(throwable);
        }
    }

    @Override
    public final void cancelList(List<OperationConfig> configs) {
        if (configs == null) return;

        try {
            for (OperationConfig config : configs) {
                cancelOne(config);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.log(throwable);
        }
    }

    @Override
    protected final void scheduleRepeating(OperationConfig config, long first_execution_time, long interval_time) {
        scheduleAlarm(config.getServiceKey(), config.getKey(), first_execution_time, interval_time, null);
    }

    @Override
    protected final void scheduleDaily(OperationConfig config, long first_execution_time, long interval_time) {
        // The passed interval is ignored; daily schedules always repeat every 86,400,000 ms, which
        // is one day.
        scheduleAlarm(config.getServiceKey(), config.getKey(), first_execution_time, 86400000L, null);
    }

    @Override
    protected final void scheduleOnce(OperationConfig config, long time, Bundle bundle) {
        // An interval of 0 makes scheduleAlarm set a one-shot alarm.
        scheduleAlarm(config.getServiceKey(), config.getKey(), time, 0L, bundle);
    }

    private void scheduleAlarm(final String key, final String config_data_obj, final long execution, final long interval, final Bundle bundle) {
        try {
            final Intent intent = new Intent(mContext, OperationService.class);
            intent.putExtra("config_data_obj", config_data_obj);
            if (bundle != null) {
                intent.putExtra(MORE_DATA_KEY, bundle);
            }
            // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent, so
            // rescheduling the same service key replaces that alarm's config key and bundle
            // instead of adding a second alarm.
            final PendingIntent pending = PendingIntent.getService(mContext, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Example: scheduleOnce passes 0 and gets a single alarm at execution, while
            // scheduleDaily passes one day and gets an inexact repeating alarm.
            if (interval <= 0) {
                alarmManager.set(AlarmManager.RTC, execution, pending);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC, execution, interval, pending);
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }
}
