package com.privinex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences. Under "Transaction" it keeps a comma-separated list of
 * transaction ids that were already reported as completed.
 */
public class AppPrefClass {

    private static final String PREF_NAME = "adscend_sdk_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the text stored under key, or "" when there is none, never null.
     */
    public static String loadCompletedTransactionOfferFromStorage(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * Removes everything stored here.
     */
    public static void clearTransactionAppPrefData(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
