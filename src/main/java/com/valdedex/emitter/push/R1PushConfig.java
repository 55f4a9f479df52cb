package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push settings of the app: the client key the publisher got with its application id (with
 * R1Emitter's application id it signs the inbox requests), and this device's push identifier,
 * made once and kept in the emitter's preferences.
 */
public class R1PushConfig {

    private static final String PREFS = "r1_emitter_pref";
    private static final String KEY_IDENTIFIER = "push_identifier";
    private static R1PushConfig sInstance;

    private final SharedPreferences prefs;
    private String clientKey;

    private R1PushConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized R1PushConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new R1PushConfig(context);
        }
        return sInstance;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public synchronized String getIdentifier() {
        String identifier = prefs.getString(KEY_IDENTIFIER, null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_IDENTIFIER, identifier).commit();
        }
        return identifier;
    }
}
