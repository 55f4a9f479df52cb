package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the device's advertising id off the main thread and keeps the last one read in
 * SharedPreferences. An id is unavailable when Play services give none or the user limited ad
 * tracking; the cached id is then dropped. Callbacks arrive on the main thread.
 */
public class AdvertisingIdClient {

    private static final String TAG = AdvertisingIdClient.class.getSimpleName();
    private static final String PREFS_NAME = "cyratra_sdk";
    private static final String KEY_ADVERTISING_ID = "advertising_id";

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface AdvertisingIdCallback {
        void onIdRetrieved(String advertisingId);

        void onIdUnavailable();
    }

    private AdvertisingIdClient() {
    }

    /**
     * @return the id read last time, or null when none is known
     */
    @Nullable
    public static String getCachedAdvertisingId(Context context) {
        return prefs(context).getString(KEY_ADVERTISING_ID, null);
    }

    /**
     * Reads the id in the background and only updates the cache.
     */
    public static void updateCachedAdvertisingIdAsync(Context context) {
        updateAdvertisingIdAsync(context, null);
    }

    /**
     * Reads the id in the background, updates the cache and then calls the callback (if any) on the
     * main thread.
     */
    public static void updateAdvertisingIdAsync(Context context, @Nullable final AdvertisingIdCallback callback) {
        final Context appContext = context.getApplicationContext();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String id = readAdvertisingId(appContext);
                SharedPreferences.Editor editor = prefs(appContext).edit();
                if (id != null) {
                    editor.putString(KEY_ADVERTISING_ID, id);
                } else {
                    editor.remove(KEY_ADVERTISING_ID);
                }
                editor.apply();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != null) {
                                callback.onIdRetrieved(id);
                            } else {
                                callback.onIdUnavailable();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking; must not run on the main thread.
     */
    @Nullable
    private static String readAdvertisingId(Context context) {
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null || info.isLimitAdTrackingEnabled() || TextUtils.isEmpty(info.getId())) {
                Logger.d(TAG, "advertising id is not available");
                return null;
            }
            return info.getId();
        } catch (Exception e) {
            Logger.d(TAG, "advertising id is not available: " + e.getMessage());
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
