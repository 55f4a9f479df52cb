/*
 * Refreshes the lock-screen content list from the app's server and keeps a persistent notification
 * showing the user's reserve. dataDbInsertFromServer is the entry point: it checks login, starts a
 * Remote Config fetch, resets the shared callData map and calls getOurData. The HTTP callback
 * stores the response and status in callData, saves the reserve, updates the notification and
 * calls complete. complete merges the server screens, huffpost and buzzfeed entries into one
 * shuffled list, stores it in ScreenDatabase and broadcasts DATA_RECEIVED in-process.
 * fireBaseConfigFetch only mirrors fetched Remote Config values into analytics user properties.
 */
package com.torlerio.whafflock.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.util.ScreenDatabase.ScreenInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenDataReceiver extends BroadcastReceiver {

    /**
     * Fixed id for posting and cancelling the persistent notification, so each notify replaces the
     * one already shown.
     */
    public static final int notiId = 543114;
    /**
     * Used both as the channel id on API 26+ and as the builder's channel on older versions.
     */
    public static String NOTI_CHANNEL_ID = "1988";
    /**
     * Shared between getOurData's callback and complete, keyed by the KEY_OUR_DATA_* constants,
     * and synchronized on itself; created lazily and cleared by dataDbInsertFromServer.
     */
    private static Map<String, Object> callData;
    /**
     * Local broadcast action sent once a new list has been handed to the database.
     */
    public static final String DATA_RECEIVED = "data_received";
    public static final String KEY_OUR_DATA_JSON = "our.data.json";
    public static final String KEY_OUR_DATA_STATUS = "our.data.status";
    public static final String KEY_TABOOLA_DATA_JSON = "out.taboola.json";
    public static final String KEY_TABOOLA_STATUS = "out.taboola.status";

    public static long sFacebookNativeCallTime = 0;

    private static final long facebookLoadPeriod = 15 * 1000;

    /**
     * Every broadcast, whatever its action or extras, triggers a refresh with reason 1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        dataDbInsertFromServer(context, 1);
    }

    /**
     * Posts, cancels or leaves the persistent notification. The preference check comes first, so a
     * user who turned it off gets it removed even when Remote Config has it disabled.
     */
    public static void NotificationSomethings(Context context) {

        try {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A missing always_noti preference counts as enabled.
            if (!context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getBoolean("always_noti", true)) {
                notifManager.cancel(notiId);
                return;
            }

            // Any value other than exactly "ON" returns without cancelling a notification that is
            // already shown.
            if (!"ON".equals(FirebaseRemoteConfig.getInstance().getString("ALWAYS_NOTIFICATION"))) {
                return;
            }

            // An empty or non-numeric reserve makes parseFloat throw; the catch below logs it and
            // nothing is posted.
            String reserve = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getString("L_CURRENT_USER_RESERVE", "");
            String langStr = CurrencyConverter.ConvertString(context, Float.parseFloat(reserve));

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 0 instead of creating a second one.
            PendingIntent content = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent updateIntent = new Intent(context, LockscreenService.class);
            updateIntent.putExtra("REFRESH", true);

            RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification);

            int version = Build.VERSION.SDK_INT;
            NotificationCompat.Builder builder;

            // Channels exist only from API 26; low importance with vibration and sound turned off
            // keeps the channel silent.
            if (version >= 26) {

                builder = new NotificationCompat.Builder(context,NOTI_CHANNEL_ID);

                NotificationChannel channel = new NotificationChannel(NOTI_CHANNEL_ID,context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);

                channel.setDescription("Brightpane Notification Channel");
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 });
                channel.setSound(null, null);

                notifManager.createNotificationChannel(channel);
                builder.setChannelId(NOTI_CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(context, NOTI_CHANNEL_ID);
            }

            // The zero vibration pattern and null sound keep the notification silent before API
            // 26, and setAutoCancel(false) keeps it in place after a tap.
            builder.setTicker(String.format(context.getString(R.string.notification_always_title), langStr))
                    .setSmallIcon(R.drawable.whafficon)
                    .setContentIntent(content)
                    .setAutoCancel(false)
                    .setVibrate(new long[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 })
                    .setSound(null)
                    .setCustomContentView(contentViews);

            // The title inserts the converted reserve into a format string, and the description
            // repeats the same amount.
            contentViews.setTextViewText(R.id.txtTitle, String.format(context.getResources().getString(R.string.alaways_noti_title), langStr));
            contentViews.setTextViewText(R.id.txtDesc, langStr);

            // The icon is decoded again on each call; getCircleBitmap recycles that decoded copy
            // after cropping it.
            contentViews.setImageViewBitmap(R.id.imgIcon, getCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.whafficon)));

            // Category, priority and visibility are set only on API 21 and later.
            if (version >= 21) {
                builder.setCategory("msg").setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            if (notifManager != null)
                notifManager.notify(notiId, builder.build());
        }
        catch (Exception e){
            // Any failure, including the reserve parse, is only logged.
            Log.d("devnote","noti exception:"+e.toString());
        }
    }

    /**
     * Draws an opaque oval filling the whole bitmap, then draws the source with SRC_IN so it shows
     * only inside the oval and the corners stay transparent. A 100x60 input gives an ellipse, not
     * a circle. The input bitmap is recycled, so callers must not use it afterwards.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starting fully transparent makes every pixel outside the oval drop out under SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters under SRC_IN, so this colour never appears in the output.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;

    }

    /**
     * Requests the screen list with the parameters that LoginInfo.AutoAuth put into login_data.
     * The query string built below is used only for logging, because HttpUtil receives the base
     * url and the map separately.
     */
    private static void getOurData(final Context context) {
        String url = context.getString(R.string.host) + "LockScreen/ScreenList";
        Map<String, Object> login_data = new HashMap<>();
        LoginInfo.AutoAuth(context.getApplicationContext(), login_data);

        StringBuilder l = new StringBuilder(url);
        l.append("?");
        for (String key : login_data.keySet()) {
            l.append(key).append("=").append(login_data.get(key)).append("&");
        }

        LogUtil.D("our link : " + l.toString());

        HttpUtil.getHttpJson(url, login_data, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject response, int code) {
                // Uses the same lock as complete's key count. Response and status are stored
                // before any parsing, so complete finds both keys even when the parsing below
                // fails.
                synchronized (callData) {
                    Log.d("screenlist", "http code:" + code);
                    LogUtil.D("our json:" + response + "code = " + code);
                    Log.d("screenlist", "?????????????");
                    callData.put(KEY_OUR_DATA_JSON, response);
                    callData.put(KEY_OUR_DATA_STATUS, code);

                    try {
                        // A null response or a missing data object throws here and is ignored,
                        // leaving the saved reserve unchanged, but complete still runs.
                        JSONObject data = response.optJSONObject("data");
                        String reserve = data.optString("CURRENT_USER_RESERVE");
                        int appnextAdCount = data.optInt("LOCKER_APPNEXT_AD_COUNT");
                        // The reserve must be saved before NotificationSomethings runs, because it
                        // reads the amount back from this preference.
                        context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putString("L_CURRENT_USER_RESERVE",reserve).putInt("LOCKER_APPNEXT_AD_COUNT",appnextAdCount).apply();

                        ScreenDataReceiver.NotificationSomethings(context);
                    } catch (Exception e) {
                    }

                    // complete is called while this thread holds the lock, and it takes the same
                    // lock again, which Java monitors allow.
                    complete(context);
                }
            }
        });
    }

    /**
     * Builds the new list and commits it. It goes on only when callData holds exactly two keys,
     * meaning both the response and the status of the current round are present.
     */
    private static void complete(Context context){
        synchronized (callData){
            if(callData.keySet().size() != 2)
                return;
        }

        ArrayList<ScreenInfo> screenInfoList = new ArrayList<>();
        int our_status = (int) callData.get(KEY_OUR_DATA_STATUS);
        Object our_json = (Object) callData.get(KEY_OUR_DATA_JSON);

        // After a failed status or a null body, nothing is parsed, the list stays empty and the
        // method returns at the size check without inserting or broadcasting.
        if(HttpUtil.isNetworkSuccess(our_status) && our_json != null){
            try {
                JSONObject json = (JSONObject) our_json;
                // A non-zero errorCode clears the stored login and returns before anything is
                // stored or broadcast.
                int code = json.getInt("errorCode");
                // 치명적 에러
                if(code != 0){
                    LoginInfo.clearLoginfo(context);
                    return;
                }

                JSONObject data = json.getJSONObject("data");
                JSONObject third_party_info = data.optJSONObject("third.party.info");
                // A missing incentive object throws into the outer catch, so nothing from this
                // response is added.
                JSONObject incentive = data.getJSONObject("incentive");
                String guid = incentive.getString("UNLOCK_INCENTIVE_GUID");
                String point = incentive.getString("UNLOCK_INCENTIVE");

                JSONArray screenList = data.getJSONArray("screenList");
                // Reflection fills each public field of ScreenInfo from the screen key with the
                // same name. getString turns numbers into text, and a missing key sets the field
                // to "". For example, {"TITLE":"A"} gives TITLE "A" and "" elsewhere, then both
                // incentive fields are overwritten.
                Field[] fields = ScreenInfo.class.getFields();
                int length = screenList.length();
                for(int i = 0; i < length; i++){
                    ScreenInfo screenInfo = new ScreenInfo();
                    try {
                        JSONObject screen = screenList.getJSONObject(i);
                        for(Field field : fields){
                            try {
                                field.set(screenInfo, screen.getString(field.getName()));
                            } catch (Exception e){
                                try {
                                    field.set(screenInfo, "");
                                } catch (Exception e1){}
                            }
                        }

                        screenInfo.UNLOCK_INCENTIVE = point;
                        screenInfo.UNLOCK_INCENTIVE_GUID = guid;

                        screenInfoList.add(screenInfo);
                    } catch (JSONException e) {
                        // A screenList element that is not an object is logged and skipped; the
                        // other elements are still added.
                        Log.e("devlog", "Json excep 1004:" + e.toString());
                    }
                }

                //huff post
                JSONArray huffpostArr = data.getJSONArray("huffpost");
                LogUtil.D("huffpostArr size:" + huffpostArr.length());
                for(int i = 0; i < huffpostArr.length(); i++){
                    JSONObject object = huffpostArr.optJSONObject(i);

                    ScreenInfo screenInfo = new ScreenInfo();

                    screenInfo.VIEW_SCORE="-1";
                    screenInfo.IMG1_URL=object.optString("IMG_URL");
                    screenInfo.VIEW_TYPE="1";
                    screenInfo.DESCRIPTION=object.optString("MEDIA_TYPE");
                    // Each huffpost title gets a space and a right-to-left mark appended, and
                    // every entry is tagged with category "arabic".
                    screenInfo.TITLE=object.optString("TITLE") + " \u200F";
                    screenInfo.UNLOCK_INCENTIVE = point;
                    screenInfo.UNLOCK_INCENTIVE_GUID = guid;
                    screenInfo.URL = object.optString("ARTICLE_LINK");
                    screenInfo.IMAGE_AXIS = object.optString("IMAGE_AXIS");
                    screenInfo.LOGO_URL = object.optString("LOGO_URL");

                    screenInfo.ARTICLE_SEQ = object.optString("ARTICLE_SEQ");
                    screenInfo.CATEGORY = "arabic";

                    screenInfoList.add(screenInfo);

                    LogUtil.D("server data -> image axis:"+screenInfo.IMAGE_AXIS+", title:"+screenInfo.TITLE);
                }

                // buzzfeed
                JSONObject json_buzz = new JSONObject(data.optString("buzzfeed"));
                LogUtil.D("buzzfeed success:"+json_buzz.optInt("success"));
                if(json_buzz.optInt("success") == 1){
                    List<ScreenInfo> buzfeedList = new ArrayList<>();
                    JSONArray bigstories = json_buzz.optJSONArray("big_stories");
                    int buz_size = bigstories.length();
                    LogUtil.D("buz size:"+buz_size);
                    for(int i = 0; i < buz_size;i++){
                        JSONObject story = bigstories.optJSONObject(i);
                        String img = story.optJSONObject("images").optString("dblbig");
                        String uri = story.optString("uri");
                        String title = story.optString("title");
                        JSONArray bylines = story.optJSONArray("bylines");
                        JSONObject byline = bylines != null ? bylines.optJSONObject(0) : null;
                        if(byline == null)
                            continue;
                        String user = byline.optString("username");
                        String url = "https://www.buzzfeed.com/"+user+"/"+uri;

                        ScreenInfo screenInfo = new ScreenInfo();
                        screenInfo.VIEW_SCORE="-1";
                        screenInfo.IMG1_URL=img;
                        screenInfo.VIEW_TYPE="1";
                        screenInfo.DESCRIPTION="Buzzfeed";
                        screenInfo.TITLE=title;
                        screenInfo.UNLOCK_INCENTIVE = point;
                        screenInfo.UNLOCK_INCENTIVE_GUID = guid;
                        screenInfo.URL = url;
                        screenInfo.CATEGORY = "cate.buzzfeed";
                        buzfeedList.add(screenInfo);
                    }

                    LogUtil.D("thirdPartyInfo:"+third_party_info);
                    // shuffle, apply BUZZFEED_LIMIT_CNT
                    int bfCnt = third_party_info != null ? third_party_info.optInt("BUZZFEED_LIMIT_CNT") : buzfeedList.size();
                    LogUtil.D("buz limit:"+bfCnt);
                    if(buzfeedList.size() > bfCnt) {
                        Collections.shuffle(buzfeedList);

                        screenInfoList.addAll(buzfeedList.subList(0, bfCnt));
                    }
                    else
                        screenInfoList.addAll(buzfeedList);
                }


            } catch (Exception e){
                Log.e("devlog", e.toString());
            }
        }

		/* 타불라 컨텐츠 사용 */
        List<ScreenInfo> taboola = new ArrayList<>();
        // The same database instance is used below to insert the list.
        ScreenDatabase database = ScreenDatabase.getIntance(context.getApplicationContext());
        LogUtil.D("clickedList size:"+database.getClickedList().size());
        // taboola, apply TABOOLA_SHOW_CNT
        if(taboola.size() > 0) {
            int val = (int) FirebaseRemoteConfig.getInstance().getLong("TABOOLA_SHOW_CNT");
            if(taboola.size() > val) {
                screenInfoList.addAll(taboola.subList(0, val));
            } else {
                screenInfoList.addAll(taboola);
            }
        }

        LogUtil.D("taboolaList size:"+taboola.size());

        // An empty list returns before the insert, the GUID reset and the broadcast.
        if(screenInfoList.size() == 0)
            return;

        // The shuffle is seeded with nanoTime. If the first entry matches a recent article
        // according to CommonUtil.compareRecentlyArticle, rotating by -1 moves it to the end:
        // [A,B,C] becomes [B,C,A].
        long t = System.nanoTime();
        Collections.shuffle(screenInfoList, new Random(t));
        ScreenInfo scr = screenInfoList.get(0);
        if(CommonUtil.compareRecentlyArticle(context, scr.CATEGORY, scr.TITLE))
            Collections.rotate(screenInfoList, -1);

        // An insert failure is ignored, and the GUID reset and broadcast still follow.
        try {
            database.insertScreen(screenInfoList);

            CommonUtil.setArticleRequest(context);
        } catch (Exception e){ }

        if(LockscreenService.USED_INCENT_GUID != null)
            LockscreenService.USED_INCENT_GUID.clear();

        screenInfoList.clear();

        // LocalBroadcastManager reaches only receivers registered inside this app process.
        Intent broadcast = new Intent(DATA_RECEIVED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Applies the defaults, then fetches with a one-hour cache expiration, so the network is used
     * only when cached values are older than that. Fetched values take effect only after
     * activateFetched in the callback, so reads made earlier see the previous or default values.
     * Setup exceptions are swallowed.
     */
    public static void fireBaseConfigFetch(final Context context){
        try {
            FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
            firebaseRemoteConfig.setDefaults(R.xml.remote_config_default);

            firebaseRemoteConfig.fetch(60 * 60).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activateFetched();
                    int type = (int) firebaseRemoteConfig.getLong("LOCK_DESIGN");
                    // LOCK_DESIGN 1 reports "Full" and 2 reports "Half"; any other value leaves
                    // the property unchanged.
                    switch (type) {
                        case 1:
                            FirebaseAnalytics.getInstance(context).setUserProperty("LOCK_DESIGN", "Full");
                            break;

                        case 2:
                            FirebaseAnalytics.getInstance(context).setUserProperty("LOCK_DESIGN", "Half");
                            break;

                        default:
                            break;
                    }

                    String viewTextPosition = firebaseRemoteConfig.getString("LOCK_VIEW_TEXT_UI_POSITION");

                    Log.d("devlog", "firebase devlog: TABOOLA_CALL_CNT -" + firebaseRemoteConfig.getLong("TABOOLA_CALL_CNT"));
                    Log.d("devlog", "firebase devlog: TABOOLA_SHOW_CNT -" + firebaseRemoteConfig.getLong("TABOOLA_SHOW_CNT"));

                    Log.d("devlog", "firebase devlog: type -" + type);
                    Log.d("devlog", "firebase devlog: viewTextPosition -" + viewTextPosition);

                    // An empty position is not sent, so the previous TEXT_POSITION property stays
                    // in place.
                    if (!"".equals(viewTextPosition))
                        FirebaseAnalytics.getInstance(context).setUserProperty("TEXT_POSITION", viewTextPosition);

                    String notiSetting = firebaseRemoteConfig.getString("ALWAYS_NOTIFICATION");

                    // Only exactly "ON" or "OFF" updates the property; any other value leaves it
                    // as it was.
                    if ("ON".equals(notiSetting)) {
                        FirebaseAnalytics.getInstance(context).setUserProperty("ALWAYS_NOTIFICATION", "ON");
                        Log.d("devlog", "noti user property:on");
                    } else if ("OFF".equals(notiSetting)) {
                        FirebaseAnalytics.getInstance(context).setUserProperty("ALWAYS_NOTIFICATION", "OFF");
                        Log.d("devlog", "noti user property:off");
                    }
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Entry point for a refresh; reason is used only in the log. callData is cleared before each
     * request, so complete counts only the keys of this round. Each call sends a new request, even
     * while an earlier one is still pending.
     */
    public static void dataDbInsertFromServer(final Context context, int reason){
        if(!LoginInfo.checkLogin(context))
            return;

        fireBaseConfigFetch(context);

        Log.d("devlog", "dataDbInsertFromServer:" + reason);
        if(callData == null)
            callData = new HashMap<>();

        callData.clear();

        getOurData(context);
    }
}
