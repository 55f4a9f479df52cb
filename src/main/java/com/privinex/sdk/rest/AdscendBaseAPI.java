/*
 * Builds a User-Agent header for an HTTPS connection from the app's label, an SDK flavor flag and
 * a readable device name. setUserAgent looks up the label through PackageManager, picks the Unity
 * or plain Android format from AdscendAPI.isUnity, and fills it with getDeviceName, which uses
 * capitalize to title-case words. Call it before the connection is opened, since
 * HttpsURLConnection rejects request properties once connected.
 */
package com.privinex.sdk.rest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privinex.sdk.util.Util;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sets a custom User-Agent naming the app, the SDK (Android or Unity) and the device.
 */
public class AdscendBaseAPI {

    private String TAG = Util.tag(getClass().getSimpleName());

    public void setUserAgent(Context context, HttpsURLConnection conn) {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo( context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        // If the package lookup fails, the label falls back to "Unknown", so the header is always
        // built.
        final String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "Unknown");

        if (AdscendAPI.isUnity) {
            conn.setRequestProperty("User-Agent", String.format("%s Adscend-SDK (Android-UNITY/%s)", applicationName, getDeviceName()));
        } else {
            conn.setRequestProperty("User-Agent", String.format("%s Adscend-SDK (Android/%s)", applicationName, getDeviceName() ));
        }

        Log.d(TAG, "User-Agent: " + conn.getRequestProperty("User-Agent") );

    }

    private static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The prefix check is case-sensitive, so MANUFACTURER "motorola" with MODEL "moto g" ends
        // up as "Motorola moto g", with only the maker capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            // make sure "HTC" is fully capitalized.
            return "HTC " + model;
        }

        return capitalize(manufacturer) + " " + model;

    }

    private static String capitalize(String s) {

        if (TextUtils.isEmpty(s)) {
            return s;
        }

        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";

        // Uppercases the first letter at the start and after each whitespace; leading non-letters
        // are kept and leave the flag set, so "lg g6" gives "Lg G6". Null or empty input is
        // returned as given.
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }

            phrase += c;
        }

        return phrase;

    }

}
