/*
 * Static helpers that check whether the device can handle native actions (telephone, SMS,
 * calendar, picture storage, inline video) and carry out two of them: adding a calendar event and
 * downloading a picture. Most availability checks resolve an intent through PackageManager using
 * isAvailable. The action methods run the matching check first and throw R1MraidException when it
 * fails. The URL helpers classify store and web links by host and scheme.
 */
package com.valdedex.engage.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.valdedex.engage.utils.R1EngageLogger;
import com.valdedex.engage.utils.R1ImageDownloader;
import com.valdedex.engage.utils.R1MraidCalendarUtil;

import java.util.List;
import java.util.Map;

public class R1MraidDeviceNativeController {

    private static final String CALENDAR_TYPE = "vnd.android.cursor.item/event";

    private static final String GOOGLE_PLAY = "play.google.com";
    private static final String MARKET_ANDROID = "market.android.com";

    public static boolean isAndroidMarketUrl(String checkurl) {
	    Uri uri = Uri.parse(checkurl);
	    String scheme = uri.getScheme();
	    String host = uri.getHost();
	    if(((GOOGLE_PLAY.equals(host))||(MARKET_ANDROID.equals(host)))&&(!isHTTPUrl(checkurl))) {
		    return true;
	    }
	    if ((scheme!=null)&&(scheme.equals("market"))) {
		    return true;
	    }
	    return false;
    }

    public static boolean isHTTPUrl(String checkurl) {
	    // Protocol-relative links get an http prefix, so "//host/a" is treated as http and returns
	    // true.
	    if ((checkurl!=null)&&(checkurl.startsWith("//"))) {
		    checkurl = "http:"+checkurl;
	    }
	    Uri uri = Uri.parse(checkurl);
	    String scheme = uri.getScheme();
	    return((scheme != null)&&((scheme.equals("http")||(scheme.equals("https")))));
    }

    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();

        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // True when at least one activity can take the intent as a default action.
        return (list.size() > 0);
    }

    public static void downloadAndStorePicture(Context context, String url) throws R1MraidException {
        if (!isStorePictureSupported(context)) {
            R1EngageLogger.error("Download", "Device does not this feature");
            throw new R1MraidException("Device does not this feature");
        }

        // The download runs asynchronously, so its outcome is never reported to the caller. Any
        // Throwable in this block is only logged.
        try {
            // fails when AsyncTask is unavailable on this platform
            Class.forName("android.os.AsyncTask");
            R1ImageDownloader imageDownloader = new R1ImageDownloader(context);
            String []param = new String[1];
            param[0] = url;
            imageDownloader.execute(param);
        } catch (Throwable th) {
            R1EngageLogger.error("", "Store picture is not supported");
        }
    }

    public static boolean isTelephoneAvailable(Context context) {
        Intent telIntent = new Intent(Intent.ACTION_VIEW);
        telIntent.setData(Uri.parse("tel:"));
        return isAvailable(context, telIntent);
    }

    public static boolean isCalendarAvailable(Context context) {
        Intent calIntent = new Intent(Intent.ACTION_INSERT).setType(CALENDAR_TYPE);

        // Calendar insertion requires an API level above 14
        return ((Build.VERSION.SDK_INT) > 14)
                && isAvailable(context, calIntent);
    }

    public static void createAndLoadCalendar(Context context, Map<String, String> params) throws R1MraidException {
        if (!isCalendarAvailable(context)) {
            throw new R1MraidException("Action is not supported on this device");
        }
        try {
            Intent calendarIntent = new Intent(Intent.ACTION_INSERT);

            calendarIntent.setType(CALENDAR_TYPE);
            // The "description" parameter becomes the title extra, and "summary" becomes the
            // description extra.
            calendarIntent.putExtra("_id", params.get("id"));
            calendarIntent.putExtra("title", params.get("description"));
            calendarIntent.putExtra("eventLocation", params.get("location"));
            // Any exception from date parsing or a missing parameter lands in the generic catch
            // and becomes "Unable to create Calendar event".
            calendarIntent.putExtra("beginTime", R1MraidCalendarUtil.parseDateFromExtras(
                    params.get("start")).getTime());
            calendarIntent.putExtra("endTime", R1MraidCalendarUtil.parseDateFromExtras(
                    params.get("end")).getTime());
            calendarIntent.putExtra("description", params.get("summary"));
            calendarIntent.putExtra("eventStatus", params.get("status"));
            calendarIntent.putExtra("rrule", R1MraidCalendarUtil.parseCalendarRecurrenceRule(params));
            if (params.containsKey("transparency")) {
                // "transparent" maps to 1 and any other value to 0. Without the key, no
                // availability extra is set.
                calendarIntent.putExtra("availability", params.get("transparency").equals(
                        "transparent") ? 1 : 0);
            }
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(calendarIntent);
        } catch (ActivityNotFoundException e) {
            throw new R1MraidException("Calendar app not installed on this devices");
        } catch (Exception e) {
            throw new R1MraidException("Unable to create Calendar event");
        }
    }

    public static boolean isSMSAvailable(Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        return isAvailable(context, smsIntent);
    }

    public static boolean isStorePictureSupported(Context context) {
        // Both conditions must hold: external storage mounted, and write permission granted to the
        // caller or this app.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isInlineVideoAvailable(Activity activity, View view) {
        boolean result = false;

        // A null activity or view gives false. The activity is checked only for null.
        if (Build.VERSION.SDK_INT >= 9 && activity != null && view != null) {
            try {
                // On platforms lacking isHardwareAccelerated, the NoSuchMethodError is caught and
                // the result stays false.
                result = view.isHardwareAccelerated();
            } catch (NoSuchMethodError e) {
                // isHardwareAccelerated() may be missing on older platforms
            }
        }
        return result;
    }
}
