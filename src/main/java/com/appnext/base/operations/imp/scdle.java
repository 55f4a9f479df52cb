package com.appnext.base.operations.imp;

import android.content.Context;
import android.os.Bundle;

import com.appnext.base.database.OperationDatabase;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.operations.OperationManager;
import com.appnext.base.services.manager.OperationSchedulerManager;
import com.appnext.base.utils.SdkInitializer;

/**
 * the one-shot schedule operation (stored at boot and by Appnext.init): schedules every stored
 * config again, except its own
 */
public final class scdle implements OperationManager.Operation {

    private volatile boolean cancelled = false;

    @Override
    public void run(OperationConfig config, Bundle extras, Object payload) throws Exception {
        final Context context = SdkInitializer.getContext();
        final OperationSchedulerManager manager = OperationSchedulerManager.getInstance(context);
        final String ownKey = scdle.class.getSimpleName();

        for (OperationConfig stored : OperationDatabase.getInstance().getConfigDao().getAll()) {
            if (cancelled) return;
            // Scheduling itself again would run this operation in a loop.
            if (ownKey.equals(stored.getKey())) continue;
            manager.schedule(stored, false);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
