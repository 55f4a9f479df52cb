package com.appnext.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * the SDK's SharedPreferences. Keys: "lat" (limit ad tracking is on) and "&lt;config key&gt;_lastupdate"
 * (epoch ms of an operation's last run). Before init, reads give the default and writes are dropped.
 */
public final class PreferenceStore {
    private static final String PREFS_NAME = "appnext_base";

    private static volatile PreferenceStore instance = null;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs;

    private PreferenceStore() {
    }

    public final synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public final void putBoolean(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public final long getLong(String key, long defaultValue) {
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    public final void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}
