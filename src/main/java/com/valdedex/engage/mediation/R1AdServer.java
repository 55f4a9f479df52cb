package com.valdedex.engage.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valdedex.android.volley.Request;
import com.valdedex.android.volley.RequestQueue;
import com.valdedex.android.volley.Response;
import com.valdedex.android.volley.VolleyError;
import com.valdedex.android.volley.toolbox.JsonObjectRequest;
import com.valdedex.android.volley.toolbox.Volley;
import com.valdedex.emitter.R1Emitter;
import com.valdedex.engage.mediation.adapters.R1MediationBaseAdapter;
import com.valdedex.engage.mediation.mediationInteface.R1MediationRulesFetch;
import com.valdedex.engage.publisher.R1CheckAdCompletion;
import com.valdedex.engage.publisher.R1Defines;
import com.valdedex.engage.publisher.R1EngageAdapter;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;
import com.valdedex.engage.publisher.R1EngageVideo;
import com.valdedex.engage.publisher.R1ProfileInfo;
import com.valdedex.engage.publisher.R1Publisher;
import com.valdedex.engage.publisher.R1TransactionManager;
import com.valdedex.engage.publisher.R1VideoAdNotifier;
import com.valdedex.engage.publisher.storage.R1EngageCache;
import com.valdedex.engage.utils.R1EngageEventLogListener;
import com.valdedex.engage.utils.R1EngageEventLogger;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediation implementation
 */
public class R1AdServer {

    /***
     * R1Engage identifier
     */
    public static final String ADAPTER_ENGAGE = "engage";
    /**
     * mopub network identifier
     */
    public static final String ADAPTER_MOPUB = "mopub";
    /**
     * Admob network identifier
     */
    public static final String ADAPTER_ADMOB = "admob";
    public static final String R1ENGAGE_PARAMETERS = "com.r1engage.parameters";
    private static final String TAG = "Mediation  R1AdServer";
    /**
     * Singleton instance for r1adServer
     */
    private static R1AdServer sInstance;
    //A network request queue
    private RequestQueue mRequestQueue;
    //Saved app context for internal use
    private Context mContext;
    //Current activity of the user
    private static Activity currentActivity;
    /**
     * Dev mode flag(true if we are in dev Mode)
     */
    private boolean isDevMode;
    /**
     * Notified when a video has been preloaded
     */
    private R1VideoAdNotifier videoAdNotifier;
    /**
     * Map to hold the initialized adapters by network name
     */
    private HashMap<String, R1MediationBaseAdapter> adapterHashMap;
    /**
     * Used to get the manual url from the APP
     */
    private String customEnvironment;

    /**
     * Thread pool constants
     */
    private static final int CORE_POOL_SIZE = 10;
    /**
     * With an unbounded LinkedBlockingDeque the pool never grows past the core size of 10. Extra
     * tasks queue instead, so the max of 20 and the 1-second keep-alive for extra threads have no
     * effect.
     */
    private static final int MAX_POOL_SIZE = 20;
    private static final int KEEP_ALIVE_TIME = 1;
    /**
     * thread pool to process sdk worker tasks in bg
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque());
    /**
     * Debug mediation rules flag
     */
    private boolean isDebugMediationRules;
    /**
     * sets to true error while fetching mediation rules
     */
    private volatile boolean isMediationRulesFetchedError;

    /**
     * Listener receiving the engage log events
     */
    private R1EngageEventLogListener mEngageLogEvent = R1EngageEventLogger.getInstance();

    /**
     * Return a rule implementation singleton
     *
     * @param context is passed to pull up some data if available
     * @return R1AdServer
     */
    public static R1AdServer getInstance(Context context) {
        // Any Activity passed in, even after the singleton exists, replaces the stored activity
        // that banners are later shown against, so the most recent caller wins.
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        // Only the first call builds the instance, so only the first context is kept as mContext.
        // If that first context is not an Activity, the Activity casts in the adapter initializers
        // will throw.
        if (sInstance == null) {
            sInstance = new R1AdServer(context);
        }
        return sInstance;
    }

    /**
     * Return a thread pool for usage
     *
     * @return ThreadPoolExecutor
     */
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Get a reference to the network queue
     *
     * @return RequestQueue
     */
    public RequestQueue getQueue() {
        // The queue is created lazily on first use. The constructor already reaches this through
        // getMediationRules, so in practice it exists once construction ends.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Private constructor for singleton creation
     *
     * @param context is a handle to the app context
     */
    private R1AdServer(Context context) {
        //Save the context
        mContext = context;
        //Initialize the AdProxy
        R1AdProxy.getInstance().initAdProxy(mContext);
        //Create the adapter hashmap
        adapterHashMap = new HashMap<String, R1MediationBaseAdapter>();
        //init app global profile info
        R1ProfileInfo.getInstance().initProfile(context);
        //Initiate the call to get mediation rules
        getMediationRules(null);
    }


    /**
     * Parse the JSON response of the server and init with either
     * waterfall with priority etc..
     *
     * @param response is the raw json response
     */

    private void parseResponse(JSONObject response) throws JSONException {
        //Intitalize the third party admob if available
        initThirdPartyAdapters(ADAPTER_ADMOB);
        //Intitalize the third party mopub if available
        initThirdPartyAdapters(ADAPTER_MOPUB);
        //Set the mediation adapter hashmap in the AdProxy
        R1AdProxy.getInstance().setAdaptersMap(adapterHashMap);
        //Dump the object to the arbitrator object
        R1RuleArbitrater.getInstance().parseRuleObject(response);
    }

    /**
     * Set Dev Mode
     *
     * @param b
     */
    public void setDevMode(boolean b, String developerKey) {
        // Dev mode changes only when the key matches. The cached token, the environment and the
        // rules refetch still run on a mismatch, using whatever dev mode state is already set.
        if (developerKey.equals("R1DevMode123!231")) {
            this.isDevMode = b;
        }
        R1ProfileInfo.getInstance().setDebugAppId(R1EngageCache.getInstance().getLastSelectedToken(mContext));
        // This must come after the dev mode flag is set, because setCustomEnvironmentUrl ignores
        // the value unless dev mode is already on.
        setCustomEnvironmentUrl(R1EngageCache.getInstance().getLastSelectedEnv(mContext));
        //Initiate the call to get mediation rules again after the dev mode change

        getMediationRules(null);
    }

    /**
     * Get Dev Mode
     *
     * @return true if dev mode is enabled
     */
    public boolean getDevMode() {
        return isDevMode;
    }

    /**
     * Init the Engage adapter for FALLBACK to R1 Engage only
     */
    private void initEngageAdapter() {
        R1EngageLogger.info(TAG, "Initializing the Engage because rules are not fetched");
        ArrayList<String> adOrderList = new ArrayList<String>();
        R1EngageAdapter r1 = new R1EngageAdapter();
        // This cast requires mContext to be an Activity, otherwise it throws ClassCastException.
        r1.initAdapter((Activity) mContext);

        //Clearing the hashMap Used to keep track of all the adapters
        adapterHashMap.clear();
        // The map is cleared first, so after this call only the engage adapter can serve ads until
        // rules are parsed again.
        adapterHashMap.put(ADAPTER_ENGAGE, r1);

        adOrderList.add(ADAPTER_ENGAGE);
        //Set the waterfall rule for every ad type
        R1RuleArbitrater.getInstance().initWithRules("banner", R1RuleArbitrater.RULE_WATERFALL, adOrderList);
        R1RuleArbitrater.getInstance().initWithRules("interstitial", R1RuleArbitrater.RULE_WATERFALL, adOrderList);
        R1RuleArbitrater.getInstance().initWithRules("offerwall", R1RuleArbitrater.RULE_WATERFALL, adOrderList);
        // The same single-entry order is used for every type; initWithRules copies it into each
        // proxy list, so sharing one list is fine.
        R1RuleArbitrater.getInstance().initWithRules("video", R1RuleArbitrater.RULE_WATERFALL, adOrderList);

        //Set the mediation adapter hashmap
        R1AdProxy.getInstance().setAdaptersMap(adapterHashMap);
    }

    /**
     * Destroy and release the object reference
     */
    public void destroy() {
        R1AdProxy.getInstance().cleanUp();
    }

    /**
     * Init the Admob adapter class
     *
     * @param admob is the handle to the admob adapter implementation Class
     */
    private void initAdmobAdapter(Class admob) throws Exception {
        R1EngageLogger.info(TAG, "Initializing Admob Adapter");
        //Create an instance and initialize the Admob SDK
        Object adapter = admob.newInstance();
        //internal activity class
        Class[] arg = new Class[]{Activity.class};
        //Fetch the method used to init the adapter
        Method m = admob.getDeclaredMethod("initAdapter", arg);
        //Invoke the method to initialize the adapter object
        m.invoke(adapter, (Activity) mContext);

        // The cast fails unless the loaded class extends R1MediationBaseAdapter. The put comes
        // after initAdapter succeeds, so a failed init never adds an entry.
        adapterHashMap.put(ADAPTER_ADMOB, (R1MediationBaseAdapter) adapter);
    }

    /**
     * Init the Mopub adapter class
     *
     * @param mopub is the handle to the mopub adapter implementation Class
     */
    private void initMopubAdapter(Class mopub) throws Exception {
        R1EngageLogger.info(TAG, "Initializing Mopub Adapter");
        Object adapter = mopub.newInstance();
        Class[] arg = new Class[]{Activity.class};
        Method m = mopub.getDeclaredMethod("initAdapter", arg);
        m.invoke(adapter, (Activity) mContext);


        // The entry is added only when init succeeds, as with Admob.
        adapterHashMap.put(ADAPTER_MOPUB, (R1MediationBaseAdapter) adapter);
    }

    /**
     * Init the 3ry pty adapter
     *
     * @param adNetwork is a string token for mopub or admob
     */
    private void initThirdPartyAdapters(String adNetwork) {
        //If the ad network is admob
        if (adNetwork.equalsIgnoreCase(ADAPTER_ADMOB)) {
            try {
                // The adapter is found by name at runtime so the app builds and runs without the
                // Admob SDK. A missing class only logs, and the key stays out of the map.
                Class admob = Class.forName("com.valdedex.engage.mediation.adapters.Admob.AdmobAdapter");
                try {
                    // Any failure in reflection or in initAdapter is swallowed here, so parsing
                    // continues with the other networks.
                    initAdmobAdapter(admob);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException ce) {
                R1EngageLogger.error(TAG, "Admob SDK not found");
                ce.printStackTrace();
            }
        }

        //If the ad network is mopub
        if (adNetwork.equalsIgnoreCase(ADAPTER_MOPUB)) {
            try {
                // Same optional loading as Admob, and a missing Mopub SDK leaves the mopub key out
                // of the map.
                Class mopub = Class.forName("com.valdedex.engage.mediation.adapters.Mopub.MopubAdapter");
                try {
                    initMopubAdapter(mopub);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException ce) {
                R1EngageLogger.error(TAG, "Mopub SDK not found");
                ce.printStackTrace();
            }

        }
    }

    /**
     * Refresh the mediation rules
     *
     * @param fetch is the interface to use when mediation rules is fetched
     */
    public void refreshMediationRulesForDev(final R1MediationRulesFetch fetch) {
        if (isDevMode)
            getMediationRules(fetch);
    }

    /**
     * Disable Mediation from the Dev mode before init
     */
    public void disableMediation() {
        if (isDevMode)
            initEngageAdapter();
    }

    /**
     * This is used to force fetching the mediation rules while in dev mode
     *
     * @param b is true when the mediation rules should be fetched in dev mode
     */
    public void setDebugMediationRules(boolean b) {
        this.isDebugMediationRules = b;
    }

    /**
     * Used to get the singleton instance for r1 log event listener
     *
     * @return R1EngageEventLogListener instance
     */
    public R1EngageEventLogListener getLogEventListener() {
        if (mEngageLogEvent == null) {
            mEngageLogEvent = R1EngageEventLogger.getInstance();
        }
        return mEngageLogEvent;
    }

    /**
     * Reach out to the server and get the mediation rules from the server
     *
     * @param listener is the mediation listener to callback when the mediation rules is either fetched or error occurs
     */
    private void getMediationRules(final R1MediationRulesFetch listener) {
        //Fallback incase no network adapter is initialized
        if (adapterHashMap.size() == 0) {
            // The engage fallback is registered before any network call, so ads can be served even
            // if the fetch fails or mediation is off.
            initEngageAdapter();
        }
        boolean getMediationRules;
        if (isDevMode) {
            // In dev mode the debug flag or the cached selection decides whether to fetch.
            // Otherwise the emitter setting decides.
            getMediationRules = isDebugMediationRules || R1EngageCache.getInstance().isLastSelectedMediationEnabled(mContext);
        } else {
            getMediationRules = R1Emitter.getInstance().getMediationEnabled();
        }
        // Get Mediation rules when Mediation is enabled
        if (getMediationRules) {
            //Get the url
            String url = getCustomEnvironmentUrl() + "v4" + R1Defines.MEDIATION_RULES;

            //Log message
            getLogEventListener().onLogEventReceived(new R1EngageLogEvent("Mediation List Call Fired:", "Mediation list call", url.toString()));
            //Fetch profile data
            JSONObject postObject = R1ProfileInfo.getInstance().createProfile();
            R1EngageLogger.info(TAG, "Going to get Mediation Rules");
            //mediation rules request
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, postObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The flag is reset before parsing; a JSONException sets it again so the show
                    // methods will refetch.
                    isMediationRulesFetchedError = false;
                    try {
                        R1EngageLogger.info(TAG, "Mediation Rules fetched " + response);
                        //Parse the data
                        parseResponse(response);
                        //Log message
                        getLogEventListener().onLogEventReceived(new R1EngageLogEvent("Mediation List Response:", "Mediation list response", response.toString()));
                        if (listener != null) {
                            listener.onRulesFetched();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isMediationRulesFetchedError = true;
                        if (listener != null) {
                            listener.onRulesFetchedError();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When this flag is set, the next show call triggers a refetch. It clears only
                    // after a later successful response.
                    isMediationRulesFetchedError = true;
                    if (listener != null) {
                        listener.onRulesFetchedError();
                    }
                    R1EngageLogger.error(TAG, "Error fetching mediation rules" + error);
                }
            });
            //Send/Queue the volley request
            getQueue().add(req);
        }
    }

    /**
     * Show an interstitial
     *
     * @param bundle is the adkey in a bundle object to point back to valid slot
     * @param s      is the interface used to dispatch callbacks
     */
    public void showInterstitial(Bundle bundle, R1EngageInterstitial.R1EngageInterstitialListener s) {
        // The refetch is asynchronous, so this ad is still dispatched with the current, possibly
        // fallback-only, rules.
        if (isMediationRulesFetchedError) {
            getMediationRules(null);
        }
        //dispatch to appropriate ad network adapter
        R1AdProxy.getInstance().loadInterstitial(R1AdProxy.EVENT_RESET, bundle, s);
    }

    /**
     * used to get the counstructed custom environment url
     *
     * @return String variable of custom environment url
     */
    public String getCustomEnvironmentUrl() {

        // A custom URL applies only in dev mode and only if it is non-empty. Otherwise the default
        // server is used.
        if (isDevMode && customEnvironment != null && !customEnvironment.isEmpty()) {
            return customEnvironment;
        }
        return R1Defines.R1_ENGAGE_SERVER;
    }

    /**
     * Used to set custom environment url, only applied in dev mode
     *
     * @param customEnvironmentUrl String variable of custom environment url
     */
    public void setCustomEnvironmentUrl(String customEnvironmentUrl) {
        // Outside dev mode the call is ignored and any earlier value is kept, but
        // getCustomEnvironmentUrl ignores that value unless dev mode is on.
        if (isDevMode) {
            this.customEnvironment = customEnvironmentUrl;
        }
    }

    /**
     * Show an offerwall
     *
     * @param bundle is the adkey in a bundle object to point back to valid slot
     * @param s      is the callback interface
     */
    public void showOfferwall(Bundle bundle, R1EngageOfferwall.R1EngageOfferwallListener s) {

        //If there is a need to fetch the rules, fetch
        if (isMediationRulesFetchedError) {
            getMediationRules(null);
        }
        //dispatch to appropriate ad network adapter
        R1AdProxy.getInstance().loadOfferWall(R1AdProxy.EVENT_RESET, bundle, s);
    }

    public void showVideo(Bundle bundle, R1EngageVideo.R1EngageVideoListener s) {

        //If there is a need to fetch the rules, fetch
        if (isMediationRulesFetchedError) {
            getMediationRules(null);
        }
        //dispatch to appropriate ad network adapter
        R1AdProxy.getInstance().loadVideo(R1AdProxy.EVENT_RESET, bundle, false, s);
    }

    /**
     * preload a video
     *
     * @param bundle is the adkey in a bundle object to point back to valid slot
     * @param s      is the callback interface
     */
    public void preloadVideo(Bundle bundle, R1EngageVideo.R1EngagePreLoadVideoListener s) {

        //If there is a need to fetch the rules, fetch
        if (isMediationRulesFetchedError) {
            getMediationRules(null);
        }
        //dispatch to appropriate ad network adapter
        R1AdProxy.getInstance().loadVideo(R1AdProxy.EVENT_RESET, bundle, true, s);
    }

    /**
     * Set the listener for engage log event
     *
     * @param logListener custom log listener
     */
    public void setLogEventListener(R1EngageEventLogListener logListener) {

        // Outside dev mode, or with a null listener, the default logger is restored instead of the
        // argument.
        if (isDevMode && logListener != null) { //Log event is available only for dev mode
            this.mEngageLogEvent = logListener;
        } else {
            mEngageLogEvent = R1EngageEventLogger.getInstance();
        }
    }

    /**
     * show banner method
     *
     * @param viewGroup       holds your banner
     * @param bannerSize      banner size
     * @param adunittoken     is the adkey in a bundle object to point back to valid slot
     * @param bannerListener  is the callback interface
     */
    public void showBanner(ViewGroup viewGroup, int bannerSize, Bundle adunittoken, R1EngageBanner.R1EngageBannerListener bannerListener) {

        //If there is a need to fetch the rules, fetch
        if (isMediationRulesFetchedError) {
            getMediationRules(null);
        }
        //dispatch to appropriate ad network adapter
        R1AdProxy.getInstance().loadBanner(viewGroup, bannerSize, R1AdProxy.EVENT_RESET, adunittoken, bannerListener, R1AdServer.currentActivity);
    }

    /**
     * used to open Custom url hosted by r1 (for testing).
     *
     * @param context of the current application
     */
    public void openCustomUrl(Context context) {

        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(context, R1Publisher.class);
            intent.putExtra(R1ENGAGE_PARAMETERS, R1ProfileInfo.getInstance().getAndroidId());
            context.startActivity(intent);
        }
    }

    /**
     * <p/>
     * SetUserId is used to set custom User Id
     *
     * @param userId is custom user id
     */
    public void setUserId(String userId) {
        R1ProfileInfo.getInstance().setUserId(userId);
    }


    /**
     * SetAge is used to set user's age
     *
     * @param age is user's age
     */
    public void setAge(int age) {
        R1ProfileInfo.getInstance().setAge(age);
    }

    /***
     * setGender is used to set gender of user
     *
     * @param gender is user's gender
     */
    public void setGender(int gender) {
        // Gender is stored as its decimal string, for example 1 becomes "1".
        R1ProfileInfo.getInstance().setGender(String.valueOf(gender));
    }

    /**
     * Used to be invoked when the Video is prepared
     *
     * @param s is the status returned when video is prepared
     */
    void notifyVideoPreloaded(boolean s) {
        if (videoAdNotifier != null)
            videoAdNotifier.onR1VideoPreloaded(s);
    }

    /**
     * Video notifier in case you need to notifier when the videos are ready to be played
     *
     * @param notifier is a handle to R1VideoAdNotifier
     */
    public void setR1VideoNotifier(R1VideoAdNotifier notifier) {
        videoAdNotifier = notifier;
    }

    /**
     * Checks the pending completions
     *
     * @param context puublisher app context
     */
    public void checkCompletions(Context context) {
        R1TransactionManager.getInstance().checkCompletion(context);
    }
    /**
     * <p>Sets the check completion notifier, which notifies the status of completion report</p>
     *
     * @param checkAdCompletion callback object
     */
    public void setCheckCompletion(R1CheckAdCompletion checkAdCompletion) {
        R1TransactionManager.getInstance().setCheckCompletion(checkAdCompletion);
    }
}
