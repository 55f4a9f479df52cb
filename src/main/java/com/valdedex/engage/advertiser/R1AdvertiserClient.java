/*
 * Reports a goal to a server with a GET request and, after a 200 reply, stores a
 * shared-preferences flag so later signals send nothing. signalGoalReached reads that flag and
 * calls update, which starts a SendInformationTask unless one is still running. The task builds
 * the URL off the main thread from the base in Parameters, the SDK version, the advertising id or
 * Android ID, and OS details. On failure the task posts a delayed message to the handler, which
 * calls update again, and the delay doubles each time.
 */
package com.valdedex.engage.advertiser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valdedex.engage.publisher.DeviceData;

import java.net.HttpURLConnection;
import java.net.URL;

public class R1AdvertiserClient {

    private static final String TAG = "[Engage] Advertiser Client";
    private static R1AdvertiserClient instance;

    /**
     * Retries after the first attempt: with 2, one signal makes at most three requests before
     * tryCounter is set back to 0.
     */
    private final static int MAX_RETRIES = 2;

    private SendInformationTask sendInformationTask;

    /**
     * Milliseconds before the first retry; delay doubles after each scheduled retry, so 3000 and
     * then 6000.
     */
    private static final int DEFAULT_RETRY_DELAY = 3000;
    private int delay = DEFAULT_RETRY_DELAY;
    private static final int RETRY_MSG = 1;
    private int tryCounter;

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int WAIT_TIMEOUT = CONNECTION_TIMEOUT;

    private Context context;

    private Parameters parameters;
    private String url;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * client; each RETRY_MSG counts one retry and reruns update.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage (Message msg) {
            if (msg.what == RETRY_MSG) {
                if (tryCounter < MAX_RETRIES) {
                    tryCounter++;
                    update();
                }
            }
        }
    };

    //~ Lifecycle
    private R1AdvertiserClient (Context context) {
        this.context = context;
        parameters = new Parameters(context);
    }

    public static R1AdvertiserClient getInstance (Context context) {
        if (instance == null) {
            instance = new R1AdvertiserClient(context);
        }

        return instance;
    }

    private void release () {
        if (handler != null) {
            handler.removeMessages(RETRY_MSG);
        }
        instance = null;
    }

    //~ Server thread
    @TargetApi (Build.VERSION_CODES.CUPCAKE)
    private void update () {
        // Allows one task at a time: a new task starts only when none exists or the last one has
        // finished.
        if (context != null && (sendInformationTask == null || sendInformationTask.getStatus() == AsyncTask.Status.FINISHED)) {
            sendInformationTask = new SendInformationTask();

            // From API 11, execute() runs tasks one at a time on a shared serial queue, so the
            // thread pool is named here to run this task in parallel.
            if (Build.VERSION.SDK_INT > 10) {
                sendInformationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                sendInformationTask.execute();
            }
        }
    }

    /**
     * Runs inside doInBackground, which matters because AdvertisingIdClient.getAdvertisingIdInfo
     * blocks and must not be called on the main thread.
     */
    private String getUrl () {
        StringBuilder builder = new StringBuilder(parameters.getUrl());
        builder.append(String.format(R1Defines.SERVER_URL_PARAMS, Uri.encode(R1Defines.SDK_VERSION)));

        boolean isTrackingEnabled = true;
        String id = "";

        boolean isAndroidIdEnable = true;

        // Any failure, such as Play services being absent, is caught, and the URL then falls back
        // to the Android ID.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (null != adInfo) {
                id = adInfo.getId();
                isTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
                builder.append("&").append("adTracking=").append(Uri.encode(String.valueOf(isTrackingEnabled)));
                builder.append("&").append("aid=").append(Uri.encode(id));
                // Once an advertising id has been sent, the Android ID is left out.
                isAndroidIdEnable = false;
            }
        } catch (Throwable e) {
            Log.i("TAG", "No correct google play service");
        }

        builder.append("&").append("origin=sdk");
        builder.append("&").append("osName=").append(Uri.encode(R1Defines.OS_NAME));
        builder.append("&").append("osVersion=").append(Uri.encode(String.valueOf(android.os.Build.VERSION.RELEASE)));

        if(isAndroidIdEnable && !TextUtils.isEmpty(DeviceData.getInstance(context).getAndroidId())){
            builder.append("&").append("androidid=").append(Uri.encode(DeviceData.getInstance(context).getAndroidId()));
        }

        return builder.toString();
    }

    /**
     * Does nothing after a 200 has been recorded; otherwise calls update, which does nothing while
     * a send is still running.
     */
    public void signalGoalReached () {
        SharedPreferences settings = context.getSharedPreferences(R1Defines.ADVERTISER_SDK_PREF, 0);
        boolean sent = settings.getBoolean(R1Defines.SENT_PREF_NAME, false);
        if (!sent) {
            update();
        }
    }

    @TargetApi (Build.VERSION_CODES.CUPCAKE)
    private class SendInformationTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground (Void... voids) {
            HttpURLConnection connection = null;

            try {
                URL url = new URL(getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(WAIT_TIMEOUT);
                connection.setReadTimeout(CONNECTION_TIMEOUT);
                connection.setRequestMethod("GET");

                // Only a 200 counts as sent; other codes and exceptions both yield false and take
                // the retry path.
                return connection.getResponseCode() == 200;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute (Boolean result) {
            if (result) {
                SharedPreferences settings = context.getSharedPreferences(R1Defines.ADVERTISER_SDK_PREF, 0);
                SharedPreferences.Editor editor = settings
                        .edit();
                editor.putBoolean(R1Defines.SENT_PREF_NAME, true);
                editor.commit();
            } else {
                // Trace: a first failure with tryCounter 0 schedules a retry in 3000 ms, and the
                // handler raises the counter to 1; a second failure schedules one in 6000 ms, and
                // the counter becomes 2; a third failure takes the else branch.
                if (tryCounter < MAX_RETRIES) {
                    handler.sendEmptyMessageDelayed(RETRY_MSG, delay);
                    delay = delay * 2;
                } else {
                    tryCounter = 0;
                }
            }
        }
    }

}
