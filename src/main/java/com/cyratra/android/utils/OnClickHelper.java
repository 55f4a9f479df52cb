package com.cyratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Opens item URLs: in a Chrome custom tab when Chrome offers one and the context is an Activity,
 * otherwise in the browser (as a new task when the context is not an Activity).
 */
public class OnClickHelper {

    private static final String TAG = OnClickHelper.class.getSimpleName();
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    private OnClickHelper() {
    }

    /**
     * True when the Chrome package answers the custom tabs service intent.
     */
    public static boolean areChromeCustomTabsSupported(Context context) {
        try {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(CUSTOM_TAB_PACKAGE_NAME);
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            return services != null && !services.isEmpty();
        } catch (Exception e) {
            Logger.e(TAG, "areChromeCustomTabsSupported :: " + e.toString());
            return false;
        }
    }

    /**
     * Failures, such as no app handling the URL, are logged, not thrown.
     */
    public static void openUrlInTabsOrBrowser(Context context, String url) {
        try {
            boolean isContextActivity = context instanceof Activity;
            if (isContextActivity && areChromeCustomTabsSupported(context)) {
                Logger.d(TAG, "openUrlInTabsOrBrowser :: opening url in a custom tab");
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.intent.setPackage(CUSTOM_TAB_PACKAGE_NAME);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } else {
                Logger.d(TAG, "openUrlInTabsOrBrowser :: opening url in the browser");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!isContextActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }
}
