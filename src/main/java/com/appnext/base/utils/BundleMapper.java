package com.appnext.base.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.appnext.core.ExceptionLogger;

/**
 * copies a Bundle into a PersistableBundle (for JobScheduler extras)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class BundleMapper {

    private BundleMapper() {
    }

    /**
     * Copies the values a PersistableBundle can hold (String, int, long, double, boolean and their
     * arrays, String[], nested Bundles); other values are left out. Gives null for a null bundle or
     * on failure.
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        if (bundle == null) return null;

        try {
            final PersistableBundle result = new PersistableBundle();
            for (String key : bundle.keySet()) {
                final Object value = bundle.get(key);
                if (value == null || value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    result.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    result.putDouble(key, (Double) value);
                } else if (value instanceof Boolean && Build.VERSION.SDK_INT >= 22) {
                    result.putBoolean(key, (Boolean) value);
                } else if (value instanceof String[]) {
                    result.putStringArray(key, (String[]) value);
                } else if (value instanceof int[]) {
                    result.putIntArray(key, (int[]) value);
                } else if (value instanceof long[]) {
                    result.putLongArray(key, (long[]) value);
                } else if (value instanceof double[]) {
                    result.putDoubleArray(key, (double[]) value);
                } else if (value instanceof boolean[] && Build.VERSION.SDK_INT >= 22) {
                    result.putBooleanArray(key, (boolean[]) value);
                } else if (value instanceof Bundle) {
                    final PersistableBundle nested = toPersistableBundle((Bundle) value);
                    if (nested != null) {
                        result.putPersistableBundle(key, nested);
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            ExceptionLogger.log(t);
            return null;
        }
    }
}
