package com.appnext.base.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.PersistableBundle;

import com.appnext.base.database.model.OperationConfig;

/**
 * writes an OperationConfig into JobScheduler extras, under the keys OperationJobService reads back
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ConfigBundleMapper {

    private ConfigBundleMapper() {
    }

    public static PersistableBundle toPersistableBundle(OperationConfig config) {
        final PersistableBundle bundle = new PersistableBundle();
        bundle.putString("key", config.getKey());
        bundle.putString("cycle", config.getCycle());
        bundle.putString("cycle_type", config.getCycleType());
        bundle.putString("sample", config.getSample());
        bundle.putString("sample_type", config.getSampleType());
        bundle.putString("service_key", config.getServiceKey());
        bundle.putString("status", config.getStatus());
        bundle.putString("data", config.getData());
        return bundle;
    }
}
