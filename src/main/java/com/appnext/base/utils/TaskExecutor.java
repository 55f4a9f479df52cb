package com.appnext.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * runs the SDK's background work (database, scheduling, operations) one task at a time on a
 * single worker thread
 */
public final class TaskExecutor {

    private static volatile TaskExecutor instance = null;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private final ExecutorService executor;

    private TaskExecutor() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "appnext-base");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
