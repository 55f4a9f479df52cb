/*
 * Persists SDK state across launches in five private SharedPreferences files, each opened lazily
 * from the Context passed on first use and then reused by the single shared instance. One general
 * file holds the first-launch flag, the last selected token, environment and mediation setting,
 * and ad ids under caller-chosen keys. Custom app tokens, custom environments and completed track
 * ids are stored as sets, each entry a key with the string "true" as value. The pending file maps
 * sids to track ids and also holds per-key boolean completion flags. Every write uses commit, so
 * it reaches disk before the method returns.
 */
package com.valdedex.engage.publisher.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Persistent Storage that maps various keys and ids for processing ad interactions
 */
public class R1EngageCache {

    private static R1EngageCache sInstance = null;

    private static final String SHARED_ENGAGE_PREFS = "SharedPrefs";
    private static final String SHARED_COMPLETED_PREFERENCE_NAME = "CompletedPrefs";
    private static final String SHARED_PENDING_PREFERENCE_NAME = "PendingPrefs";
    private static final String SHARED_TOKENS_PREFS = "TokenPrefs";
    private static final String SHARED_ENV_PREFS = "EnvPrefs";


    private SharedPreferences mEngagePrefs;
    private SharedPreferences mR1CompletedPrefs;
    private SharedPreferences mR1PendingPrefs;
    private SharedPreferences mCustomAppTokensPrefs;
    private SharedPreferences mCustomEnvPrefs;


    /**
     * Synchronized so that concurrent first calls create only one instance; the private
     * constructor keeps other code from making more.
     */
    public static synchronized R1EngageCache getInstance() {
        if (sInstance == null) {
            sInstance = new R1EngageCache();
        }

        return sInstance;
    }

    private R1EngageCache() {

    }

    /**
     * Only the Context from the first call is used to open the file; later calls return the cached
     * handle whatever Context they pass.
     */
    private SharedPreferences getCompletedPrefs(Context context) {
        if (mR1CompletedPrefs == null) {
            mR1CompletedPrefs = context.getSharedPreferences(SHARED_COMPLETED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        return mR1CompletedPrefs;
    }

    private SharedPreferences getEngagePrefs(Context context) {
        if (mEngagePrefs == null) {
            mEngagePrefs = context.getSharedPreferences(SHARED_ENGAGE_PREFS, Context.MODE_PRIVATE);
        }

        return mEngagePrefs;
    }


    public void storeCustomAppToken(Context context, String appToken) {
        if (mCustomAppTokensPrefs == null) {
            mCustomAppTokensPrefs = context.getSharedPreferences(SHARED_TOKENS_PREFS, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = mCustomAppTokensPrefs.edit();
        editor.putString(appToken, "true");
        editor.commit();
    }

    /**
     * Returns true until setFirstLaunch has been called once, because a missing key falls back to
     * true.
     */
    public boolean isFirstLaunch(Context context) {

        return getEngagePrefs(context).getBoolean("isFirstLaunch", true);

    }

    public void setFirstLaunch(Context context) {
        getEngagePrefs(context).edit().putBoolean("isFirstLaunch", false).commit();
    }

    /**
     * Appends the stored token keys to the caller's list and returns that same list, so tokens
     * already in it are kept and may appear twice. The order follows the map's key set and is not
     * guaranteed.
     */
    public ArrayList<String> getCustomAppTokenList(ArrayList<String> appTokenList, Context context) {
        if (mCustomAppTokensPrefs == null) {
            mCustomAppTokensPrefs = context.getSharedPreferences(SHARED_TOKENS_PREFS, Context.MODE_PRIVATE);
        }

        appTokenList.addAll(mCustomAppTokensPrefs.getAll().keySet());

        return appTokenList;
    }

    public ArrayList<String> getCustomEnvList(ArrayList<String> envList, Context context) {
        if (mCustomEnvPrefs == null) {
            mCustomEnvPrefs = context.getSharedPreferences(SHARED_ENV_PREFS, Context.MODE_PRIVATE);
        }

        envList.addAll(mCustomEnvPrefs.getAll().keySet());

        return envList;
    }

    public void storeLastSelectedToken(Context context, String token) {
        SharedPreferences.Editor editor = getEngagePrefs(context).edit();
        editor.putString("lastSelectedToken", token);
        editor.commit();
    }

    public void storeLastSelectedEnv(Context context, String env) {
        SharedPreferences.Editor editor = getEngagePrefs(context).edit();
        editor.putString("lastSelectedEnv", env);
        editor.commit();
    }

    public void storeLastSelectedMediation(Context context, boolean isMediation) {
        SharedPreferences.Editor editor = getEngagePrefs(context).edit();
        editor.putBoolean("lastSelectedMediation", isMediation);
        editor.commit();
    }

    public String getLastSelectedToken(Context context) {

        // An unset value comes back as an empty string, not null.
        return getEngagePrefs(context).getString("lastSelectedToken", "");
    }

    public String getLastSelectedEnv(Context context) {

        return getEngagePrefs(context).getString("lastSelectedEnv", "");
    }

    public boolean isLastSelectedMediationEnabled(Context context) {

        return getEngagePrefs(context).getBoolean("lastSelectedMediation", false);
    }

    public void storeCustomEnv(Context context, String env) {
        if (mCustomEnvPrefs == null) {
            mCustomEnvPrefs = context.getSharedPreferences(SHARED_ENV_PREFS, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = mCustomEnvPrefs.edit();
        editor.putString(env, "true");
        editor.commit();
    }

    private SharedPreferences getPendingPrefs(Context context) {
        if (mR1PendingPrefs == null) {
            mR1PendingPrefs = context.getSharedPreferences(SHARED_PENDING_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        return mR1PendingPrefs;
    }


    /**
     * Each key is a track id written by storeCompletedTrackId, with "true" as its value.
     */
    public Map<String, ?> getCompletedKeyMap(Context context) {

        return getCompletedPrefs(context).getAll();
    }

    public void clearCompletedPrefs(Context context) {
        SharedPreferences.Editor editor = getCompletedPrefs(context).edit();
        editor.clear();
        editor.commit();
    }

    public void storeCompletedTrackId(Context context, String trackId) {
        SharedPreferences.Editor editor = getCompletedPrefs(context).edit();
        editor.putString(trackId, "true");
        editor.commit();

    }

    /**
     * Flags share the pending file with the sid to track id entries, so a flag key must not also
     * be a sid: reading a key with the other type's getter makes SharedPreferences throw
     * ClassCastException.
     */
    public void setCheckCompletionFlag(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPendingPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Ad ids go into the general file under the caller's key, so a key such as "isFirstLaunch" or
     * "lastSelectedToken" would overwrite that setting.
     */
    public void storeCurrentAdId(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEngagePrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getCurrentAdId(Context context, String key) {

        return getEngagePrefs(context).getString(key, "");
    }

    public boolean getCheckCompletionFlag(Context context, String key) {

        return getPendingPrefs(context).getBoolean(key, false);
    }

    public void storeTrackIdAndSid(Context context, String sid, String trackId) {
        SharedPreferences.Editor editor = getPendingPrefs(context).edit();
        // A null sid or track id skips the put, and the commit then writes nothing new.
        if (sid != null && trackId != null) {
            editor.putString(sid, trackId);
        }

        editor.commit();
    }

    public void removeSidFromList(Context context, String sid) {
        SharedPreferences.Editor editor = getPendingPrefs(context).edit();
        if (sid != null) {
            editor.remove(sid);
        }
        editor.commit();

    }

    /**
     * Returns null when the sid has no stored track id, unlike getCurrentAdId, which returns an
     * empty string.
     */
    public String getTrackIdFromMap(Context context, String sid) {

        return getPendingPrefs(context).getString(sid, null);
    }
}
