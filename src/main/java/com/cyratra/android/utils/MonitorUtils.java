/*
 * Gives a yes or no on whether a monitor service can be resolved, using a single package manager
 * query and no other state.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cyratra.android.MonitorManager;

import java.util.List;

/**
 * Finds the SDK monitor app: an installed app whose service answers
 * {@link MonitorManager#ACTION_SDK_MONITOR}.
 */
public class MonitorUtils {

    private MonitorUtils() {
    }

    public static boolean isSdkMonitorInstalled(Context context) {
        try {
            List<ResolveInfo> services = context.getPackageManager()
                    .queryIntentServices(new Intent(MonitorManager.ACTION_SDK_MONITOR), 0);
            // A null or empty result and any exception from the query all give false, so callers
            // never see an error.
            return services != null && !services.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
