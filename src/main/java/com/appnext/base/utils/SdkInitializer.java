package com.appnext.base.utils;

import android.content.Context;

import com.appnext.base.database.OperationDatabase;

/**
 * prepares the SDK's singletons (database, preferences) with the application context. Safe to call
 * any number of times; only the first call with a context does the work.
 */
public final class SdkInitializer {

    private static Context appContext;

    private SdkInitializer() {
    }

    public static synchronized void init(Context context) {
        if (appContext != null || context == null) return;

        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OperationDatabase.init(appContext);
        PreferenceStore.getInstance().init(appContext);
    }

    /**
     * the application context given to init, or null before init
     */
    public static synchronized Context getContext() {
        return appContext;
    }
}
