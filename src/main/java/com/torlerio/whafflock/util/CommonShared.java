package com.torlerio.whafflock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper around one preferences file. The editor is shared by every instance, so an edit
 * begun on one instance can be filled and committed through others.
 */
public class CommonShared {

    private static final String PREF_NAME = "CommonShared";

    private static SharedPreferences.Editor sEditor;

    private final SharedPreferences mPref;

    private CommonShared(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static CommonShared newInstance(Context context) {
        return new CommonShared(context.getApplicationContext());
    }

    public void beginEdit() {
        synchronized (CommonShared.class) {
            sEditor = mPref.edit();
        }
    }

    /** Without beginEdit first, the value is written at once. */
    public void setStringData(String key, String value) {
        synchronized (CommonShared.class) {
            if (sEditor == null) {
                mPref.edit().putString(key, value).commit();
            } else {
                sEditor.putString(key, value);
            }
        }
    }

    public void commitEdit() {
        synchronized (CommonShared.class) {
            if (sEditor != null) {
                sEditor.commit();
                sEditor = null;
            }
        }
    }

    /** "" when the key is not set. */
    public String getString(String key) {
        return mPref.getString(key, "");
    }
}
