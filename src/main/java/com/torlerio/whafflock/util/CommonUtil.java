package com.torlerio.whafflock.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * General helpers shared by the screens, receivers and views. Everything is static.
 */
public class CommonUtil {

    /** Cached exchange response ("/User/ListTotalExchange") is used for this long. */
    private static final long EXCHANGE_CACHE_TIME = 60 * 1000;

    private static final String KEY_EXCHANGE_DATA = "exchange_data";
    private static final String KEY_EXCHANGE_DATA_TIME = "exchange_data_time";
    private static final String KEY_ARTICLE_CATEGORY = "recently_article_category";
    private static final String KEY_ARTICLE_TITLE = "recently_article_title";
    private static final String KEY_INVITE_COUNT = "invite_count";

    /**
     * Each element of the array under arrayKey becomes one ContentValues (see getDic). A missing
     * key or a value that is not an array gives an empty list.
     */
    public static ArrayList<ContentValues> getListDic(JSONObject obj, String arrayKey) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        if (obj == null) {
            return list;
        }
        JSONArray array = obj.optJSONArray(arrayKey);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(getDic(item));
            }
        }
        return list;
    }

    /**
     * Copies every key of obj: numbers, booleans and strings keep their type, JSON null becomes a
     * null value, nested objects and arrays are kept as their JSON text.
     */
    public static ContentValues getDic(JSONObject obj) {
        ContentValues values = new ContentValues();
        if (obj == null) {
            return values;
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            if (value == null || value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else if (value instanceof Float) {
                values.put(key, (Float) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }

    /** The object under key as ContentValues; null when the key is missing or not an object. */
    public static ContentValues getDic(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JSONObject child = obj.optJSONObject(key);
        if (child == null) {
            return null;
        }
        return getDic(child);
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean checkIfTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void LoadImage(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.loading_small)
                .dontAnimate()
                .into(imageView);
    }

    /** Country code of the app's locale, e.g. "KR" or "US". */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Device id (IMEI); "" when it can't be read (no permission, no phone, newer Android). */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** Settings.Secure.ANDROID_ID; "" when not available. */
    public static String getAndroidSecureKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** True when the active network is a connected Wi-Fi network. */
    @SuppressWarnings("deprecation")
    public static boolean IsWifiAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends an event (category "TorlerioLocker") to the app tracker. */
    public static void sendGoogleLog(Context context, String action, String label) {
        Tracker t = ((torlerio) context.getApplicationContext()).getTracker(torlerio.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.EventBuilder().setCategory(torlerio.GOOGLE_LOG_TAG).setAction(action).setLabel(label).build());
    }

    /**
     * The title reduced to lower-case letters and digits, so titles of one offer from different
     * offer walls compare equal ("Clash of Clans - Install!" gives "clashofclansinstall").
     */
    public static String getOfferSimpleTitle(String title) {
        if (title == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String lower = title.toLowerCase(Locale.US);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** UTF-8 URL encoding; "" for null. */
    public static String urlencode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps the whole ListTotalExchange response with the time it was stored. */
    public static void setExchangeData(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        pref.edit()
                .putString(KEY_EXCHANGE_DATA, json.toString())
                .putLong(KEY_EXCHANGE_DATA_TIME, System.currentTimeMillis())
                .apply();
    }

    /** The response kept by setExchangeData while it is younger than EXCHANGE_CACHE_TIME, else null. */
    public static JSONObject getExcahangeCacheData(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        String data = pref.getString(KEY_EXCHANGE_DATA, null);
        long time = pref.getLong(KEY_EXCHANGE_DATA_TIME, 0);
        long age = System.currentTimeMillis() - time;
        if (data == null || age < 0 || age > EXCHANGE_CACHE_TIME) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Remembers the first item of the lock-screen list just stored (the first row written by
     * ScreenDatabase.insertScreen), so the next refresh can avoid leading with the same article
     * (see compareRecentlyArticle).
     */
    public static void setArticleRequest(Context context) {
        ScreenDatabase database = ScreenDatabase.getIntance(context.getApplicationContext());
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.query("screen", new String[]{"CATEGORY", "TITLE"}, null, null, null, null, "rowid", "1");
        try {
            if (c.moveToFirst()) {
                context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit()
                        .putString(KEY_ARTICLE_CATEGORY, c.getString(0))
                        .putString(KEY_ARTICLE_TITLE, c.getString(1))
                        .apply();
            }
        } finally {
            c.close();
            // Like ScreenDatabase's own methods, the helper is closed after each use.
            database.close();
        }
    }

    /** True when category and title are those of the item that led the previous list. */
    public static boolean compareRecentlyArticle(Context context, String category, String title) {
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        String lastCategory = pref.getString(KEY_ARTICLE_CATEGORY, null);
        String lastTitle = pref.getString(KEY_ARTICLE_TITLE, null);
        if (lastCategory == null || lastTitle == null) {
            return false;
        }
        return lastCategory.equals(category) && lastTitle.equals(title);
    }

    /** Log.d in pieces, since logcat cuts a line at about 4000 characters. */
    public static void longLog(String tag, String msg) {
        if (msg == null) {
            return;
        }
        final int size = 4000;
        for (int i = 0; i < msg.length(); i += size) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + size)));
        }
    }

    public static boolean isInstallTstore(Context context) {
        return isPackageInstalled(context, "com.skt.skaf.A000Z00040");
    }

    public static boolean isInstallOllehStore(Context context) {
        return isPackageInstalled(context, "com.kt.olleh.storefront")
                || isPackageInstalled(context, "com.kt.olleh.istore");
    }

    public static boolean isInstallOZStore(Context context) {
        return isPackageInstalled(context, "android.lgt.appstore");
    }

    /** Number of friends the user has invited, as stored under "invite_count" (0 when unknown). */
    public static int getInviteCount(Context context) {
        return context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getInt(KEY_INVITE_COUNT, 0);
    }

    /**
     * value with the given number of decimal digits. mode "F" rounds down (floor), "C" up
     * (ceiling), anything else half up.
     */
    public static float getDecimal(float value, int digits, String mode) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        RoundingMode roundingMode;
        if ("F".equals(mode)) {
            roundingMode = RoundingMode.FLOOR;
        } else if ("C".equals(mode)) {
            roundingMode = RoundingMode.CEILING;
        } else {
            roundingMode = RoundingMode.HALF_UP;
        }
        return new BigDecimal(Float.toString(value)).setScale(Math.max(digits, 0), roundingMode).floatValue();
    }

    /** Age in whole years today for the given birth date; throws on non-numeric parts. */
    public static int getAge(String year, String month, String day) {
        int y = Integer.parseInt(year.trim());
        int m = Integer.parseInt(month.trim());
        int d = Integer.parseInt(day.trim());

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - y;
        int todayMonth = today.get(Calendar.MONTH) + 1;
        if (todayMonth < m || (todayMonth == m && today.get(Calendar.DAY_OF_MONTH) < d)) {
            age--;
        }
        return age;
    }

    public static void firebaseLog(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
    }
}
