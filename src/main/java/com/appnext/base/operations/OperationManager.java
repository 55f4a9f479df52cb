package com.appnext.base.operations;

import android.os.Bundle;

import com.appnext.base.OperationError;
import com.appnext.base.database.model.OperationConfig;
import com.appnext.base.operations.imp.scdle;
import com.appnext.base.utils.PreferenceStore;
import com.appnext.core.ExceptionLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * runs the operation registered under a config key and records when it last ran
 */
public final class OperationManager {

    /**
     * an operation: a class in operations.imp whose simple name is its config key
     */
    public interface Operation {
        void run(OperationConfig config, Bundle extras, Object payload) throws Exception;

        void cancel();
    }

    private static volatile OperationManager instance = null;

    public static OperationManager getInstance() {
        if (instance == null) {
            synchronized (OperationManager.class) {
                if (instance == null) {
                    instance = new OperationManager();
                }
            }
        }
        return instance;
    }

    /**
     * the operations running now, by key
     */
    private final Map<String, Operation> running = new HashMap<>();

    private OperationManager() {
    }

    private static Operation create(String key) {
        if (scdle.class.getSimpleName().equals(key)) {
            return new scdle();
        }
        return null;
    }

    /**
     * Runs the operation on the calling thread. On success "&lt;key&gt;_lastupdate" is set to now
     * (OperationScheduler counts the next interval from it) and the listener hears onDone; an
     * unknown key or a failure gives onError.
     */
    public final void execute(String key, OperationConfig config, Bundle extras, Object payload, OperationCallbacks.Listener listener) {
        final Operation operation = create(key);
        if (operation == null) {
            notifyError(listener, new OperationError("no operation for key " + key));
            return;
        }

        synchronized (running) {
            running.put(key, operation);
        }
        try {
            operation.run(config, extras, payload);
        } catch (Throwable t) {
            ExceptionLogger.log(t);
            notifyError(listener, new OperationError(String.valueOf(t)));
            return;
        } finally {
            synchronized (running) {
                if (running.get(key) == operation) {
                    running.remove(key);
                }
            }
        }

        PreferenceStore.getInstance().putLong(key + "_lastupdate", System.currentTimeMillis());
        if (listener != null) {
            try {
                listener.onDone();
            } catch (Throwable t) {
                ExceptionLogger.log(t);
            }
        }
    }

    /**
     * stops the operation running under key, if any
     */
    public final void cancel(String key, OperationConfig config, Bundle extras, Object payload) {
        final Operation operation;
        synchronized (running) {
            operation = running.remove(key);
        }
        if (operation != null) {
            operation.cancel();
        }
    }

    private static void notifyError(OperationCallbacks.Listener listener, OperationError error) {
        if (listener != null) {
            try {
                listener.onError(error);
            } catch (Throwable t) {
                ExceptionLogger.log(t);
            }
        }
    }
}
