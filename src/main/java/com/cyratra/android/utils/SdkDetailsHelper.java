/*
 * Gathers facts about the host app, device, network, screen and, when permitted, location into a
 * nested JSON object, returned as a JSONObject, a String or a one-entry map. createSdkDetailsJSON
 * does all the work and calls the private helpers for package info, device name, display size and
 * network class; the other two public builders only serialize its result. The application name is
 * looked up once and cached in a static field shared by every caller. Every step runs inside one
 * try block, so a failure partway returns a holder with no SDK_DATA entry.
 */
package com.cyratra.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Used for creating Taboola's idea of SDK details
 */

public class SdkDetailsHelper {

    private static final String TAG = SdkDetailsHelper.class.getSimpleName();

    /**
     * Key of the single map entry that carries the serialized JSON in createSdkDetailsMap.
     */
    private static final String ROOT_KEY = "additional_data";
    private static final String SDK_VERSION = "1.3.6";

    /**
     * Callers can pass one of these labels as sdkType; it is written unchanged under SDK_TYPE.
     */
    public static final String SDK_TYPE_API = "Taboola Android SDK - API";
    public static final String SDK_TYPE_WIDGET = "Taboola Android SDK";
    public static final String SDK_TYPE_JS = "Taboola Android SDK - JS";

    /**
     * Short JSON keys: the outer holder has only SDK_DATA, while SCREEN_SIZE and LOCATION hold
     * nested objects keyed by WIDTH/HEIGHT and LAT/LON.
     */
    private static final String SDK_DATA = "sdkd";
    private static final String HEIGHT = "ht";
    private static final String WIDTH = "wd";
    private static final String SCREEN_SIZE = "scr";
    private static final String MEDIATED_VIA = "mdtd";
    private static final String OS_VERSION = "osv";
    private static final String OS = "os";
    private static final String DEVICE_MODEL = "model";
    private static final String APP_ID = "appid";
    private static final String APP_VERSION = "appv";
    private static final String APP_NAME = "app";
    private static final String ANDROID = "Android";
    private static final String SDK_VERSION_KEY = "sdkv";
    private static final String SDK_TYPE = "sdkt";
    private static final String NETWORK_TYPE = "net";
    /**
     * Values returned by getNetworkClass and written under NETWORK_TYPE.
     */
    private static final String NT_2G = "2g";
    private static final String NT_3G = "3g";
    private static final String NT_4G = "4g";
    private static final String NT_WIFI = "wifi";
    private static final String LOCATION = "loc";
    private static final String LAT = "lat";
    private static final String LON = "lng";

    /**
     * Filled on the first getApplicationName call and never reset, so later calls return that name
     * whatever context they pass.
     */
    private static String sApplicationName;

    private SdkDetailsHelper() {
    }

    /**
     * Creates the Sdk details map. {@link JSONObject} is serialized to String
     *
     * @param context    An activity context
     * @param mediatedVia Optional value in case we want to add from which ad-network Taboola is mediated via
     * @param sdkType    SDK type
     * @return The SDK details map
     */
    public static HashMap<String, String> createSdkDetailsMap(Context context, @Nullable String mediatedVia, String sdkType) {
        // The map always has exactly one entry, whose value is the whole holder as text; after a
        // failure that text is the empty object {}.
        HashMap<String, String> sdkDetails = new HashMap<>();
        sdkDetails.put(ROOT_KEY, createSdkDetailsJSON(context, mediatedVia, sdkType).toString());
        return sdkDetails;
    }

    /**
     * Creates SDK json string
     * @param context An activity context
     * @param mediatedVia Optional value in case we want to add from which ad-network Taboola is mediated via
     * @param sdkType SDK type
     * @return SDK details json String
     */
    public static String createSdkJsonString(Context context, @Nullable String mediatedVia, String sdkType) {
        return createSdkDetailsJSON(context,mediatedVia,sdkType).toString();
    }

    /**
     * Creates SDK details json
     * @param context An activity context
     * @param mediatedVia Optional value in case we want to add from which ad-network Taboola is mediated via
     * @param sdkType SDK type
     * @return The SDK details json
     */
    public static JSONObject createSdkDetailsJSON(Context context, @Nullable String mediatedVia, String sdkType) {
// Create SDK details JSON
        JSONObject sdkDetailsHolder = new JSONObject();
        JSONObject sdkDetails = new JSONObject();
        try {
            // Fetched first, so a NameNotFoundException skips every later put and the method
            // returns an empty holder.
            PackageInfo packageInfo = getPackageInfo(context);
            sdkDetails.put(SDK_TYPE, sdkType);
            sdkDetails.put(SDK_VERSION_KEY, SDK_VERSION);
            // App name and device model are HTML-encoded, so characters such as & or < arrive as
            // entities; version, package name and OS version are not.
            sdkDetails.put(APP_NAME, TextUtils.htmlEncode(getApplicationName(context)));
            sdkDetails.put(APP_VERSION, packageInfo.versionName);
            sdkDetails.put(APP_ID, packageInfo.packageName);
            sdkDetails.put(DEVICE_MODEL, TextUtils.htmlEncode(getDeviceName()));
            sdkDetails.put(OS, ANDROID);
            sdkDetails.put(OS_VERSION, Build.VERSION.RELEASE);
            // When mediatedVia is null the key is left out entirely rather than written as null.
            if (mediatedVia != null) {
                sdkDetails.put(MEDIATED_VIA, mediatedVia);
            }
            sdkDetails.put(NETWORK_TYPE, getNetworkClass(context));

            //add screen details
            JSONObject screeSize = new JSONObject();
            final Display display = getDisplay(context);
            int width;
            int height;
            // Display.getSize needs API 13, so older devices fall back to the deprecated
            // getWidth/getHeight; both give physical pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                final Point point = getDisplayPoint(display);
                width = point.x;
                height = point.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }
            screeSize.put(WIDTH, width);
            screeSize.put(HEIGHT, height);
            sdkDetails.put(SCREEN_SIZE, screeSize);


            // get/add location is available
            LocationManager locationManager = (LocationManager)
                    context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Only the coarse permission is checked; without it the location key is absent.
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (isPermissionGranted) {
                // Uses the network provider's cached last fix and requests no new one, so a device
                // with no stored fix leaves out the location key.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();

                    JSONObject locationJSON = new JSONObject();
                    locationJSON.put(LAT, lat);
                    locationJSON.put(LON, lng);
                    sdkDetails.put(LOCATION, locationJSON);
                    Logger.d(TAG, "location is available");
                } else {
                    Logger.d(TAG, "location is not available");
                }
            } else {
                Logger.d(TAG, "location permission is not granted");
            }

            // Attached last, so any exception above leaves the holder empty.
            sdkDetailsHolder.put(SDK_DATA, sdkDetails);

        } catch (Exception e) {
            // Exceptions are printed and swallowed; callers always get a non-null object.
            e.printStackTrace();
        }

        return sdkDetailsHolder;
    }


    /**
     * Get the end-user-visible name for the end product.
     *
     * @return the end-user-visible name for the end product.
     */
    private static String getDeviceName() {
        // Example: manufacturer "maker" with model "maker M1" gives "Maker M1", and with model
        // "M1" also gives "Maker M1", so the maker name is never repeated.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // Null or empty input gives an empty string; only the first character changes, so "abc"
        // becomes "Abc" and "Abc" is returned as is.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Only reached behind the caller's HONEYCOMB_MR2 check.
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplayPoint(Display display) {
        final Point point = new Point();
        display.getSize(point);
        return point;
    }

    private static Display getDisplay(Context context) {
        //noinspection ConstantConditions
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static String getApplicationName(Context context) {
        if (sApplicationName == null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is not a string resource, so the non-localized label
            // is used; otherwise the resource is resolved in the given context's locale on first
            // call.
            sApplicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        }
        return sApplicationName;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        // Flags 0 request basic info only, which is enough for versionName and packageName.
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }

    /* Check network connection */
    private static String getNetworkClass(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the current cellular data type to a generation label: 1xRTT, CDMA, EDGE, GPRS and
        // IDEN give 2g, LTE gives 4g, and the EVDO, HSPA, UMTS and EHRPD types give 3g.
        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NT_2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NT_2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NT_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NT_2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:  // API level 11
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:  // API level 13
                return NT_3G;
            case TelephonyManager.NETWORK_TYPE_IDEN:   // API level 8
                return NT_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:    // API level 11
                return NT_4G;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            // NETWORK_TYPE_UNKNOWN and any type not listed above are reported as NT_WIFI.
            default:
                return NT_WIFI;
        }
    }
}
