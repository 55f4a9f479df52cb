// Stand-in for the GCM client library's GCMRegistrar (outside push service; gcm.jar, not on Maven Central).
// State is kept in local preferences. There is no GCM server to hand out an id, so register
// records the sender ids and sends the app's GCMIntentService a SERVICE_NOT_AVAILABLE error.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_SENDER_IDS = "senderIds";

    private GCMRegistrar() {
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString(KEY_REG_ID, ""));
    }

    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(KEY_SENDER_IDS, TextUtils.join(",", senderIds)).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
    }

    public static void unregister(Context context) {
        String regId = prefs(context).getString(KEY_REG_ID, "");
        prefs(context).edit().remove(KEY_REG_ID).remove(KEY_SENDER_IDS).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, regId));
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static Intent serviceIntent(Context context) {
        // The library's default service is <package>.GCMIntentService.
        return new Intent(ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
