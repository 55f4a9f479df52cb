/*
 * Fetches the device's inbox message list from an HTTP server in a background IntentService and
 * hands the parsed messages to R1RichPushManager. Callers use the static inboxRequest, which
 * builds a REQUEST_INBOX intent and starts the service only if it is declared for the app.
 * onHandleIntent then runs handleInboxRequest on the worker thread. That method builds the URL
 * from config and preferences, retries the GET while online and turns each JSON object into an
 * R1InboxMessage. On success the manager receives the list, possibly empty; on failure it receives
 * null, and the optional task id is reported with RESULT_ERROR.
 */
package com.valdedex.emitter.richpush;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1RichPushService extends IntentService {

    /**
     * Intent extra key for the optional task id; the handler only uses it to report a failure for
     * that task.
     */
    public static final String TASK_ID = "task_id";
    /**
     * The %s is filled with the identifier from R1PushConfig and appended to the server base.
     */
    private static final String PATH_INBOX = "/inbox/%s";
    private static final String ACTION_REQUEST_PAGE = "com.valdedex.emitter.richpush.action.REQUEST_PAGE";
    private static final String ACTION_REQUEST_INBOX = "com.valdedex.emitter.richpush.action.REQUEST_INBOX";

    private static final String PAGE_ID = "com.valdedex.emitter.richpush.extra.RICH_PAGE_ID";

    public R1RichPushService() {
        super("R1RichPushService");
    }

    /**
     * IntentService delivers intents here one at a time on its worker thread; any action other
     * than REQUEST_INBOX is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REQUEST_INBOX.equals(action)) {
                handleInboxRequest(intent);
            }
        }
    }

    /**
     * Returns true only when context is non-null, a PackageManager is available and the service is
     * declared for this package, in which case startService has been called. An empty taskId adds
     * no extra, so a failure is then not reported for any task.
     */
    public static boolean inboxRequest(final Context context, String taskId) {
        boolean result = false;
        if (context != null) {
            Intent intent = new Intent(context, R1RichPushService.class);
            intent.setAction(ACTION_REQUEST_INBOX);
            if(!TextUtils.isEmpty(taskId)){
                intent.putExtra(TASK_ID, taskId);
            }
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ComponentName cn = new ComponentName(packageName, R1RichPushService.class.getCanonicalName());
            if (pm != null) {
                try {
                    // getServiceInfo throws NameNotFoundException for an undeclared component; the
                    // empty catch turns that into a false result instead of starting the service.
                    pm.getServiceInfo(cn, 0 | PackageManager.GET_META_DATA);
                    context.startService(intent);
                    result = true;
                } catch (PackageManager.NameNotFoundException e) {}
            }
        }
        return result;
    }

    private void handleInboxRequest(Intent intent){
        String taskId = null;

        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                taskId = bundle.getString(TASK_ID);
            }
        }

        // When offline at this point, none of the branches run and control drops to the failure
        // tail at the end of the method.
        if (NetworkUtils.checkInternetConnection(R1RichPushService.this)) {
            Context context = getApplicationContext();
            String applicationId = R1Emitter.getInstance().getApplicationId();
            String clientKey = R1PushConfig.getInstance(context).getClientKey();
            String identifier = R1PushConfig.getInstance(context).getIdentifier();

            // A missing identifier, or a missing application id or client key, reports failure
            // right away. The early returns keep the shared failure tail from running a second
            // time.
            if(!TextUtils.isEmpty(identifier)) {
                if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(clientKey)) {
                    // The system property valdedex.inbox.server points the inbox requests at another host.
                    StringBuilder builder = new StringBuilder(System.getProperty("valdedex.inbox.server", "https://api.inbox-service.example"));
                    builder.append(String.format(PATH_INBOX, identifier));

                    SharedPreferences prefs = getSharedPreferences("r1_emitter_pref", Context.MODE_PRIVATE);

                    // The last stored rich id, when present, is sent as a task_id query parameter.
                    // For example, identifier abc and stored id t9 give the path
                    // /inbox/abc?task_id=t9.
                    String lastRichId = null;
                    if (prefs != null) {
                        lastRichId = prefs.getString("last_rich_id", null);
                    }
                    if (!TextUtils.isEmpty(lastRichId)) {
                        builder.append("?task_id=").append(lastRichId);
                    }

                    URL url = null;

                    try {
                        // A malformed URL leaves url null, which skips all requests and reaches
                        // the failure tail.
                        url = new URL(builder.toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if (url != null) {
                        StringBuilder unifiedAuthorization = new StringBuilder();
                        unifiedAuthorization.append(applicationId).append(":").append(clientKey);
                        // Basic authentication: Base64 of "applicationId:clientKey"; NO_WRAP keeps
                        // the encoded value on one line as a header needs.
                        String auth = "Basic " + Base64.encodeToString(unifiedAuthorization.toString().getBytes(), Base64.NO_WRAP);

                        HttpURLConnection urlConnection = null;
                        BufferedReader br = null;
                        // timeout is the pause between attempts, not a connection timeout. It is
                        // doubled before each sleep, so the pauses after the three attempts are
                        // 4000, 8000 and 16000 ms.
                        int timeout = 2000;

                        // Up to three attempts while online, with a doubling pause between them
                        for (int i = 0; i < 3; i++) {

                            // Losing the connection between attempts stops retrying and leads to
                            // the failure tail.
                            if (NetworkUtils.checkInternetConnection(R1RichPushService.this)) {
                                try {
                                    urlConnection = getHttpURLConnectionAndConnect(url, auth);

                                    final int httpStatus = urlConnection.getResponseCode();

                                    // A non-2xx status skips parsing; the finally block cleans up
                                    // and the loop sleeps and retries.
                                    if(httpStatus >= 200 && httpStatus < 300) {

                                        br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                                        String line = null;
                                        StringBuilder data = new StringBuilder();

                                        while ((line = br.readLine()) != null) {
                                            data.append(line);
                                        }

                                        // The body must be a top-level JSON array; anything else
                                        // throws JSONException, which is logged and retried.
                                        JSONArray ja = new JSONArray(data.toString());

                                        if (ja.length() > 0) {

                                            int maxCount = ja.length();
                                            List<R1RichPushMessage> list = new ArrayList<R1RichPushMessage>(maxCount);
                                            // Parses created_at values written in this pattern as
                                            // UTC, giving epoch milliseconds for setDateTime.
                                            SimpleDateFormat UTC_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
                                            UTC_SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

                                            for (int j = 0; j < maxCount; j++) {
                                                JSONObject jo = ja.optJSONObject(j);

                                                if (jo != null) {
                                                    // Array entries that are not objects, or that lack a
                                                    // non-empty task_id, are skipped without affecting
                                                    // the rest.
                                                    final String finalTaskId = jo.optString(R1RichPushMessage.COLUMNS.TASK_ID);

                                                    if(!TextUtils.isEmpty(finalTaskId)) {
                                                        // An already stored message is reused, so fields
                                                        // this loop does not set, such as read state, keep
                                                        // their stored values. A new message starts with
                                                        // readState 0, UNREAD.
                                                        R1InboxMessage message = R1InboxDBHelper.getR1InboxDBMessage(R1InboxDBHelper.getDBHelper(R1RichPushService.this), finalTaskId);

                                                        if (message == null) {
                                                            message = new R1InboxMessage(finalTaskId);
                                                        }

                                                        // A missing or unparsable created_at falls back to
                                                        // the current time.
                                                        final String createdAt = jo.optString("created_at");
                                                        if (!TextUtils.isEmpty(createdAt)) {
                                                            try {
                                                                message.setDateTime(UTC_SIMPLE_DATE_FORMAT.parse(createdAt).getTime());
                                                            } catch (ParseException e) {
                                                                message.setDateTime(System.currentTimeMillis());
                                                            }
                                                        } else {
                                                            message.setDateTime(System.currentTimeMillis());
                                                        }

                                                        message.setTitle(jo.optString(R1RichPushMessage.COLUMNS.TITLE));
                                                        message.setAlert(jo.optString(R1RichPushMessage.COLUMNS.ALERT));
                                                        // The "inbox" flag defaults to true when the server
                                                        // omits it.
                                                        message.setShowInInbox(jo.optBoolean("inbox", true));

                                                        String finalUrl = jo.optString(R1RichPushMessage.COLUMNS.URL);

                                                        if (!TextUtils.isEmpty(finalUrl) && Patterns.WEB_URL.matcher(finalUrl).matches()) {
                                                            if (Uri.parse(finalUrl).getScheme() == null) {
                                                                StringBuilder builderFinalUrl = new StringBuilder("http://");
                                                                builderFinalUrl.append(finalUrl);
                                                                finalUrl = builderFinalUrl.toString();
                                                            }
                                                            message.setStatus(R1RichPushMessage.RESULT_OK);
                                                        } else {
                                                            // Empty or invalid URLs become about:blank with
                                                            // RESULT_OK_WRONG_URL, so the message still carries
                                                            // a non-empty URL, which loadR1RichPush requires.
                                                            finalUrl = "about:blank";
                                                            message.setStatus(R1RichPushMessage.RESULT_OK_WRONG_URL);
                                                        }

                                                        message.setUrl(finalUrl);
                                                        list.add(message);
                                                    }
                                                }
                                            }

                                            R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(R1RichPushService.this, list);

                                        } else {
                                            // An empty array yields an empty list, which differs
                                            // from the null list sent on failure.
                                            R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(R1RichPushService.this, new ArrayList<R1RichPushMessage>());
                                        }

                                        // Returning ends the retry loop and skips the failure
                                        // tail; the finally block still closes the reader and
                                        // disconnects.
                                        return;
                                    }

                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                } finally {
                                    if (br != null) {
                                        try {
                                            br.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }

                                }

                            } else {
                                break;
                            }

                            timeout *= 2;
                            SystemClock.sleep(timeout);

                        }

                    }
                } else {
                    R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(R1RichPushService.this, null);
                    if (!TextUtils.isEmpty(taskId)) {
                        R1RichPushManager.getR1RichPushManager().notifyListener(R1RichPushService.this, taskId, R1RichPushMessage.RESULT_ERROR);
                    }
                    return;
                }
            } else{
                R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(R1RichPushService.this, null);
                if (!TextUtils.isEmpty(taskId)) {
                    R1RichPushManager.getR1RichPushManager().notifyListener(R1RichPushService.this, taskId, R1RichPushMessage.RESULT_ERROR);
                }
                return;
            }

        }

        // Failure tail, reached when offline at the start, when the URL is malformed, after three
        // failed attempts or when connectivity drops during retries.
        R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(R1RichPushService.this, null);

        if (!TextUtils.isEmpty(taskId)) {
            R1RichPushManager.getR1RichPushManager().notifyListener(R1RichPushService.this, taskId, R1RichPushMessage.RESULT_ERROR);
        }
    }

    /**
     * Opens and connects a GET request with 15-second connect and read timeouts, so the caller can
     * read the response code straight away; IO errors propagate to the retry loop.
     */
    private HttpURLConnection getHttpURLConnectionAndConnect(URL url, String auth) throws IOException {
        HttpURLConnection urlConnection;
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Authorization", auth);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        return urlConnection;
    }
}
