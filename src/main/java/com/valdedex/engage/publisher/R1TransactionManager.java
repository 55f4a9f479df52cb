/*
 * Tracks when the user is inside ad content and, once all of it has been left, asks the ad server
 * which stored sids have finished. returnFromAdContent runs on one single-thread executor and
 * matches sid objects pushed through completeWithSid against the sid table. testSids runs the
 * network check on a second single-thread executor, and futureTask keeps more than one check from
 * being submitted at a time. processSid sorts each reported sid by status: finished sids are
 * deleted and their rewards summed into lastReward. processCompletedIds then hands the completed
 * placement ids and the reward to the R1CheckAdCompletion listener. A cached flag under
 * KEY_COMPLETION_CHECK_FLAG records that a check is still owed, and checkCompletion reads it.
 */
package com.valdedex.engage.publisher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.publisher.storage.R1EngageCache;
import com.valdedex.engage.publisher.storage.R1EngageDbHelper;
import com.valdedex.engage.publisher.storage.R1SidItem;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1TransactionManager {

    static final String TAG = "Rewards";

    private boolean clearCompletedIds;
    /**
     * JSON sid objects queued by completeWithSid and drained when the enter count returns to zero;
     * every access locks on the list itself.
     */
    private Collection<JSONObject> completedSids;

    /**
     * Runs the work that follows the last return from ad content, one task at a time.
     */
    private Executor executor;
    /**
     * Last submitted server check; testSids submits a new one only when this is null, done or
     * cancelled.
     */
    private Future<?> futureTask;
    /**
     * Runs the server checks one after another, so a check queued from inside a running check
     * waits for it to end.
     */
    private ExecutorService checkCompletionExecutor;

    /**
     * Nesting depth of ad content: incremented on each enter, decremented on each return, and the
     * check runs when it drops back to zero.
     */
    private int enteredCount;

    /**
     * Set when a completed sid carries a reward key. It is volatile because background tasks write
     * it and other threads read it.
     */
    private volatile boolean isOfferCompleted;
    /**
     * Sum of rewards from completed sids not yet delivered; reads and writes hold the lock on this
     * object.
     */
    private int lastReward;

    private Context applicationContext;

    /**
     * Single shared manager that the publisher activity reaches through getInstance.
     */
    private static R1TransactionManager instance = new R1TransactionManager();

    private R1CheckAdCompletion checkCompletion;
    private R1EngageAdListener mInstanceListener;

    /**
     * Cache key of the flag meaning a completion check is still owed.
     */
    private static final String KEY_COMPLETION_CHECK_FLAG = "COMPLETION_CHECK_REQ";


    public R1TransactionManager() {
        completedSids = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
        checkCompletionExecutor = Executors.newSingleThreadExecutor();
    }

    public static R1TransactionManager getInstance() {
        return instance;
    }

    public void resetEnterCount() {
        enteredCount = 0;
    }

    /**
     * Each entry sets the owed-check flag, so checkCompletion later runs a server check even if no
     * return is recorded. A non-null context also supplies the application context used by
     * background work.
     */
    public void enterToAdContent(Context context) {
        R1EngageLogger.info(TAG, "Enter ad content");
        enteredCount++;
        R1EngageCache.getInstance().setCheckCompletionFlag(context, KEY_COMPLETION_CHECK_FLAG, true);
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public void setAdInstanceListener(R1EngageAdListener instanceListener) {
        mInstanceListener = instanceListener;
    }

    public int getEnteredValued() {
        return enteredCount;
    }

    /**
     * Returns while the count is already zero are ignored. For example, two enters followed by one
     * return leave the count at 1 and do nothing; the second return drops it to 0 and queues the
     * background pass.
     */
    public void returnFromAdContent(Context context) {
        R1EngageLogger.info(TAG, "Returning from ad content with enter " + enteredCount);
        if (enteredCount != 0) {
            enteredCount--;
            if (applicationContext == null && context != null) {
                applicationContext = context.getApplicationContext();
            }
            if (enteredCount == 0) {
                if (applicationContext != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> pending = new ArrayList<>();
                            ArrayList<String> itemsForDelete = new ArrayList<>();

                            // notFoundValues starts as a copy of all stored sids; processSid
                            // removes each sid the server or a pushed object mentions.
                            HashMap<String, Long> sids = R1EngageDbHelper.getR1EngageDbHelper(applicationContext).selectSidsMap();

                            HashMap<String, Long> notFoundValues = new HashMap<>();
                            notFoundValues.putAll(sids);

                            // Each pushed sid object is classified against the stored sids, and
                            // finished sids collected so far are deleted from the table after each
                            // one.
                            synchronized (completedSids) {
                                if (completedSids != null) {
                                    if ((sids != null) && (sids.size() > 0)) {
                                        for (JSONObject sidObject : completedSids) {
                                            try {
                                                processSid(sids, notFoundValues, pending, itemsForDelete, sidObject);
                                                if (itemsForDelete.size() > 0) {
                                                    R1EngageDbHelper.getR1EngageDbHelper(applicationContext).deleteSidsBySids(itemsForDelete);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // The queue is emptied even when no sids are stored, so pushed
                                // objects are used at most once.
                                completedSids.clear();
                            }

                            // Reread after the deletions above. If sids remain they go to the
                            // server; if none remain, the owed-check flag is cleared and a reward
                            // found above is delivered at once.
                            sids = R1EngageDbHelper.getR1EngageDbHelper(applicationContext).selectSidsMap();

                            if ((sids != null) && (sids.size() > 0)) {
                                testSids(sids, applicationContext);
                            } else {
                                R1EngageCache.getInstance().setCheckCompletionFlag(applicationContext, KEY_COMPLETION_CHECK_FLAG, false);
                                if (isOfferCompleted) {
                                    isOfferCompleted = false;
                                    processCompletedIds(applicationContext);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Stores the sid through insertOrUpdate so it is included in later completion checks.
     */
    public void addSid(Context context, String sid) {
        R1SidItem r1SidItem = new R1SidItem();
        r1SidItem.setSid(sid);
        r1SidItem.insertOrUpdate(R1EngageDbHelper.getR1EngageDbHelper(context));
    }

    /**
     * Checks every stored sid; a null context does nothing.
     */
    public void testExistSids(Context context) {

        if (context != null) {
            HashMap<String, Long> sids = R1EngageDbHelper.getR1EngageDbHelper(context).selectSidsMap();
            testSids(sids, context.getApplicationContext());
        }
    }

    /**
     * Builds the check url as the server's custom environment url, then "v4", then the completions
     * path, with one sid parameter per stored sid. For sids a and b this gives "...v4" + path +
     * "?sid=a&sid=b", each value escaped by Uri.encode. An empty or null map submits nothing.
     */
    void testSids(HashMap<String, Long> sidItems, final Context context) {

        if ((sidItems != null) && (sidItems.size() != 0)) {

            // check if future task is not finished yet
            if ((futureTask == null) || futureTask.isDone() || futureTask.isCancelled()) {
                futureTask = checkCompletionExecutor.submit(new Runnable() {
                    @Override
                    public void run() {

                        StringBuilder checkUrlBuilder = new StringBuilder(R1AdServer.getInstance(context).getCustomEnvironmentUrl());
                        checkUrlBuilder.append("v4");
                        checkUrlBuilder.append(R1Defines.CHECK_COMPLETIONS_URL);

                        boolean isFirst = true;
                        for (String sid : sidItems.keySet()) {
                            if (isFirst) {
                                checkUrlBuilder.append("?");
                            } else {
                                checkUrlBuilder.append("&");
                            }
                            checkUrlBuilder.append("sid=").append(Uri.encode(sid));
                            isFirst = false;
                        }


                        R1AdServer.getInstance(context).getLogEventListener().onLogEventReceived(
                                new R1EngageLogEvent("Ad check call",
                                        "Check call fired", checkUrlBuilder.toString()));

                        R1EngageLogger.info(TAG, "TEST CHECK Fired " + checkUrlBuilder.toString());

                        int count = 0;

                        // up to 3 attempts, stopping after the first successful response
                        while (count < 3) {

                            HttpURLConnection connection = null;

                            try {
                                URL conversionURL = new URL(checkUrlBuilder.toString());

                                connection = (HttpURLConnection) conversionURL.openConnection();

                                // Each attempt may wait up to 20 seconds to connect and 20 seconds
                                // to read.
                                connection.setConnectTimeout(20000);
                                connection.setReadTimeout(20000);
                                connection.setDoInput(true);
                                connection.setRequestMethod("GET");

                                int responseCode = connection.getResponseCode();

                                // A status other than 200, or any exception including a JSON parse
                                // error from handleResult, leads to count++ and a new attempt, up
                                // to three in all.
                                if (responseCode == HttpURLConnection.HTTP_OK) {

                                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                    String inputLine;
                                    StringBuilder result = new StringBuilder();

                                    while ((inputLine = in.readLine()) != null)
                                        result.append(inputLine);

                                    // handleResult deletes finished sids from the table and
                                    // returns the ones the server still reports as pending.
                                    List<String> pending = handleResult(result, sidItems, context);

                                    R1AdServer.getInstance(context).getLogEventListener().onLogEventReceived(
                                            new R1EngageLogEvent("Ad Check Response",
                                                    "Check call response", result.toString()));

                                    // Sids still pending are left out of the next check; if any
                                    // others remain, a new check is queued behind this one.
                                    if ((pending != null) && (pending.size() > 0)) {
                                        HashMap<String, Long> sids = R1EngageDbHelper.getR1EngageDbHelper(context).selectSidsMapExclude(pending);
                                        if ((sids != null) && (sids.size() > 0)) {
                                            // Clearing futureTask lets the recursive call pass the
                                            // not-finished guard although this task is still
                                            // running.
                                            futureTask = null;
                                            testSids(sids, context);
                                        }
                                    }

                                    if ((lastReward > 0) || (isOfferCompleted)) {
                                        isOfferCompleted = false;
                                    }

                                    // Delivers the stored completed ids and the summed reward once
                                    // the server has answered.
                                    processCompletedIds(context);

                                    // The owed-check flag is cleared only when no ad content is
                                    // open; otherwise the next return runs its own check.
                                    if (enteredCount == 0) {
                                        R1EngageCache.getInstance().setCheckCompletionFlag(context, KEY_COMPLETION_CHECK_FLAG, false);
                                    }

                                    break; // break out of the while loop

                                }
                            } catch (Exception e) {
                                R1EngageLogger.error(TAG, "Exception: " + e.getMessage());
                            } finally {
                                if (connection != null)
                                    connection.disconnect();
                            }

                            count++;
                        }
                    }
                });
            } else {
                R1EngageLogger.info(TAG, "FUTURE TASK NOT FINISHED");
            }
        }
    }

    /**
     * Reads the stored completed ids; if that read throws, nothing is delivered. The reward is
     * read and zeroed under the same lock that processSid uses to add to it, so an addition made
     * between the read and the reset is not lost. Without a listener nothing is delivered and the
     * stored ids are kept.
     */
    void processCompletedIds(Context context) {

        Map<String, ?> hashMap = null;
        try {
            hashMap = R1EngageCache.getInstance().getCompletedKeyMap(context);
        } catch (Exception e) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>(hashMap.keySet());

        if (checkCompletion != null) {
            checkCompletion.getCompletedEngagePlacementIds(list);
            int reward;
            synchronized (this) {
                reward = lastReward;
                lastReward = 0;
            }
            checkCompletion.getEarnedRewards(reward);
            // The stored ids are cleared only once they have been delivered to a listener.
            R1EngageCache.getInstance().clearCompletedPrefs(context);
        }
    }

    /**
     * Expects a body of the form {"result":"ok","info":{"sidList":[{...},...]}}; any other shape,
     * or an empty body, returns an empty list. Entries of sidList that are not objects are
     * skipped.
     */
    private List<String> handleResult(StringBuilder result, HashMap<String, Long> sidItems, Context context) throws JSONException {
        ArrayList<String> result1 = null;

        if (!TextUtils.isEmpty(result)) {

            // processSid writes to the cache with applicationContext, so it must be set before the
            // loop.
            if (applicationContext == null) {
                applicationContext = context.getApplicationContext();
            }

            JSONObject jsonObj = new JSONObject(result.toString());
            if (jsonObj.has("result")) {
                Object resultObj = jsonObj.get("result");
                if ((resultObj instanceof String)) {
                    if (((String) resultObj).equalsIgnoreCase("ok")) {
                        if (jsonObj.has("info")) {
                            Object infoObj = jsonObj.get("info");
                            if (infoObj instanceof JSONObject) {
                                if (((JSONObject) infoObj).has("sidList")) {
                                    Object sidListObj = ((JSONObject) infoObj).get("sidList");
                                    if (sidListObj instanceof JSONArray) {
                                        JSONArray sidList = (JSONArray) sidListObj;
                                        int sidListLength = sidList.length();
                                        HashMap<String, Long> notFoundValues = new HashMap<>();
                                        notFoundValues.putAll(sidItems);
                                        result1 = new ArrayList<>();
                                        ArrayList<String> itemsForDelete = new ArrayList<>();
                                        if (sidListLength > 0) {
                                            for (int i = 0; i < sidListLength; i++) {

                                                sidListObj = sidList.get(i);
                                                if (sidListObj instanceof JSONObject) {

                                                    JSONObject sidObject = (JSONObject) sidListObj;

                                                    processSid(sidItems, notFoundValues, result1, itemsForDelete, sidObject);

                                                }
                                            }

                                            if (itemsForDelete.size() > 0) {
                                                R1EngageDbHelper.getR1EngageDbHelper(context).deleteSidsBySids(itemsForDelete);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (result1 == null) {
            result1 = new ArrayList<String>();
        }

        return result1;
    }

    /**
     * Sorts one reported sid by its status, compared without regard to case. Completed sids are
     * deleted and taken off the cache list, their trackId is stored, and their reward is added.
     * Rejected and expired sids are deleted and taken off the list. Pending sids go into result1.
     * Any other status, or a missing status or sid, changes nothing, so the sid stays stored.
     */
    private void processSid(HashMap<String, Long> sidItems, HashMap<String, Long> notFoundValues,
                            ArrayList<String> result1, ArrayList<String> itemsForDelete, JSONObject sidObject)
            throws JSONException {

        if (sidObject.has("sid")) {
            String sid = sidObject.getString("sid");

            if (sidItems.containsKey(sid)) {
                notFoundValues.remove(sid);
            }
            if (sidObject.has("status")) {
                String status = sidObject.getString("status"); // completed:
                // rejected: expired: pending

                if (status != null) {
                    if ("completed".equalsIgnoreCase(status)) {
                        itemsForDelete.add(sid);

                        String trackId = sidObject.optString("trackId");
                        // optString gives an empty string, not null, when trackId is missing, so
                        // an empty id is skipped.
                        if (!TextUtils.isEmpty(trackId)) {
                            R1EngageCache.getInstance().storeCompletedTrackId(applicationContext, trackId);
                        }

                        R1EngageCache.getInstance().removeSidFromList(applicationContext, sid);

                        if (sidObject.has("reward")) {
                            Object rewards = sidObject.get("reward");

                            // The reward may come as a string or an int. "5" or 5 both add 5,
                            // while "x", 5.0 or any other type adds 0.
                            int reward = 0;
                            if (rewards instanceof String) {
                                try {
                                    reward = Integer.parseInt((String) rewards);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }
                            } else if (rewards instanceof Integer) {
                                reward = (Integer) rewards;
                            }

                            // The flag is set only when a reward key is present, even if its value
                            // was 0.
                            isOfferCompleted = true;
                            synchronized (this) {
                                lastReward += reward;
                            }
                        }
                    } else if ("rejected".equalsIgnoreCase(status)) {
                        R1EngageCache.getInstance().removeSidFromList(applicationContext, sid);
                        itemsForDelete.add(sid);
                    } else if ("pending".equalsIgnoreCase(status)) {
                        result1.add(sid);
                    } else if ("expired".equalsIgnoreCase(status)) {
                        R1EngageCache.getInstance().removeSidFromList(applicationContext, sid);
                        itemsForDelete.add(sid);
                    }
                }
            }
        }
    }

    /**
     * Queues the pushed sid object for the next return pass. If an application context is known,
     * it also starts a server check of all stored sids right away.
     */
    void completeWithSid(JSONObject sid) {
        if (sid != null) {
            synchronized (completedSids) {
                completedSids.add(sid);
            }
        }

        if (applicationContext != null) {
            HashMap<String, Long> sids = R1EngageDbHelper.getR1EngageDbHelper(applicationContext).selectSidsMap();

            if ((sids != null) && (sids.size() > 0)) {
                testSids(sids, applicationContext);
            }
        }
    }

    /**
     * Public entry point: when a check is owed it checks the stored sids and clears the flag as
     * soon as that check is submitted, before any answer arrives. Otherwise it only delivers
     * completions that are already stored.
     */
    public void checkCompletion(Context context) {
        if (context == null) {
            R1EngageLogger.error(TAG, "Make sure context is not null");
            return;
        }
        if (R1EngageCache.getInstance().getCheckCompletionFlag(context, KEY_COMPLETION_CHECK_FLAG)) {
            testExistSids(context.getApplicationContext());
            R1EngageCache.getInstance().setCheckCompletionFlag(context, KEY_COMPLETION_CHECK_FLAG, false);
        } else {
            processCompletedIds(context.getApplicationContext());
        }
    }

    public void setCheckCompletion(R1CheckAdCompletion adCompletion) {
        checkCompletion = adCompletion;
    }
}
