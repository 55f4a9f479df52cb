/*
 * Chooses which ad network serves each of four products (banner 0, interstitial 1, offerwall 2,
 * video 3) by walking an ordered list of network names. A load call with EVENT_RESET starts a new
 * mediation session id and asks the first network's adapter. The adapter reports back through
 * notifyAdProxy or notifyBannerProxy. On an error, no-offers or not-supported callback, the proxy
 * moves to the next name, using the ad unit ids and settings saved from the last load. Each result
 * is also posted to the server as an impression report. initAdProxy and setAdaptersMap must run
 * before any load, and the order lists are filled through their getters.
 */
package com.valdedex.engage.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valdedex.android.volley.Request;
import com.valdedex.android.volley.Response;
import com.valdedex.android.volley.VolleyError;
import com.valdedex.android.volley.toolbox.JsonObjectRequest;
import com.valdedex.engage.mediation.adapters.R1MediationBaseAdapter;
import com.valdedex.engage.mediation.mediationInteface.R1MediationCallback;
import com.valdedex.engage.publisher.R1Defines;
import com.valdedex.engage.publisher.R1EngageAdListener;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;
import com.valdedex.engage.publisher.R1EngageVideo;
import com.valdedex.engage.publisher.R1ProfileInfo;
import com.valdedex.engage.unity.R1ConnectEngageAndroid;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class R1AdProxy implements R1MediationCallback {


    /**
     * Created on the first getInstance call and then reused.
     */
    private static R1AdProxy sInstance;
    private static String TAG = "Mediation AdProxy";

    private Context mContext;

    /**
     * Event values for the load methods: EVENT_RESET starts from the first network, and any other
     * value, such as EVENT_MEDIATE, moves one step down the list.
     */
    public static String EVENT_MEDIATE = "mediate";
    public static String EVENT_RESET = "reset";

    // Ad index that would be fetched from the list
    private int bannerMediationIndex = 0;
    private int interstitialMediationIndex = 0;
    private int offerwallMediationIndex = 0;
    private int videoMediationIndex = 0;


    /**
     * Network names in the order to try them; each name is both a key in adAdapterMap and the key
     * of its ad unit id in the matching Bundle.
     */
    private ArrayList<String> offerwallAdOrder = new ArrayList<>();
    private ArrayList<String> interstitialAdOrder = new ArrayList<>();
    private ArrayList<String> bannerAdOrder = new ArrayList<>();
    private ArrayList<String> videoAdOrder = new ArrayList<>();
    private HashMap<String, R1MediationBaseAdapter> adAdapterMap;

    /**
     * Saved by each load call so that mediateAdNetwork can repeat the load for the next network
     * with the same ids.
     */
    private Bundle interstitialAdUnitIds;
    private Bundle offerwallAdUnitIds;
    private Bundle bannerAdUnitIds;
    private Bundle videoAdUnitIds;
    /**
     * Banner size and the video preload flag are saved for the same reason.
     */
    private int mBannerSize;
    private boolean isVideoPreloadCalled;
    /**
     * Null until the first reset load; replaced with a new random UUID on every reset, for any
     * product.
     */
    private String sessionId;


    private R1AdProxy() {}

    public static R1AdProxy getInstance() {
        if (sInstance == null) {
            sInstance = new R1AdProxy();
        }
        return sInstance;
    }


    /**
     * Returns the live list, not a copy, so callers fill the mediation order through it.
     */
    public ArrayList<String> getOfferwallAdOrder() {
        return offerwallAdOrder;
    }

    public ArrayList<String> getInterstitialAdOrder() {
        return interstitialAdOrder;
    }

    public ArrayList<String> getVideoAdOrder() {
        return videoAdOrder;
    }

    public ArrayList<String> getBannerAdOrder() {
        return bannerAdOrder;
    }

    protected void initAdProxy(Context context) {
        // Kept as the application context, so R1AdServer.getInstance leaves the current activity alone.
        this.mContext = context.getApplicationContext();
    }


    /**
     * Maps each network name to its adapter; it must be set before any load call, since the load
     * methods look adapters up in it directly.
     */
    protected void setAdaptersMap(HashMap<String, R1MediationBaseAdapter> adaptersMap) {
        adAdapterMap = adaptersMap;
    }

    /**
     * Runs on the server executor because building the profile and the request happens off the
     * calling thread; the mediation session id is taken when the call is made.
     */
    private void notifyServerForImpression(final boolean isImpression, final String adNetworkId,
                                           final int productType, final String adId) {

        final String mediationSession = getSessionId();
        R1AdServer.getInstance(mContext).getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    StringBuilder errorReportUrl = new StringBuilder();
                    // Example: productType 1 gives the custom environment URL, then v4, the
                    // NOTIFY_IMPRESSION path, a slash and interstitial.
                    errorReportUrl.append(R1AdServer.getInstance(mContext).getCustomEnvironmentUrl())
                            .append("v4").append(R1Defines.NOTIFY_IMPRESSION).append("/")
                            .append(getAdNetworkString(productType));

                    R1AdServer.getInstance(mContext).getLogEventListener().onLogEventReceived(new R1EngageLogEvent(
                            " Impression Fired", "Impression call fired", errorReportUrl.toString()
                    ));

                    // The body starts from the user profile and adds the network, whether the load
                    // succeeded, and the session captured before the task was queued.
                    JSONObject postBody = R1ProfileInfo.getInstance().createProfile();
                    postBody.put("ad_network_id", adNetworkId);
                    postBody.put("impression", isImpression);
                    // The id was taken on the calling thread, so a later reset does not change
                    // the session id in this report.
                    postBody.put("mediation_session", mediationSession);

                    // adId is sent only when the adapter supplied one.
                    if (adId != null) {
                        postBody.put("adId", adId);
                    }

                    // A successful reply is ignored; errors are only logged, so a lost report is
                    // not sent again.
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                            errorReportUrl.toString(), postBody, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            R1EngageLogger.error(TAG, "error" + error.getLocalizedMessage());
                        }
                    });

                    R1AdServer.getInstance(mContext).getQueue().add(jsObjRequest);
                } catch (JSONException e) {
                    R1EngageLogger.error(TAG, e.getLocalizedMessage());
                }
            }
        });

    }




    // Banner Mediation Methods

    void loadBanner(ViewGroup parent, int size, String event, Bundle adUnitIds, R1EngageBanner.R1EngageBannerListener
            listener, Activity currentActivity) {

        mBannerSize = size;
        bannerAdUnitIds = adUnitIds;

        // A reset always asks the first network in the order, so bannerAdOrder must not be empty
        // and its first name must have an adapter.
        if (event.equals(EVENT_RESET)) {
            generateSessionId();
            bannerMediationIndex = 0;
            adAdapterMap.get(bannerAdOrder.get(bannerMediationIndex)).loadBannerAd(parent, size, this, adUnitIds.getString
                    (bannerAdOrder.get(bannerMediationIndex)), listener, currentActivity);
        } else {

            // Trace with order [a, b]: a reset loads a; an error from a makes the index 1, which
            // is within the list, so b loads; an error from b makes it 2, past the last index 1,
            // and the listener hears the failure.
            bannerMediationIndex++;

            // The index check comes first, so get is never called past the end; a name with no
            // adapter ends mediation as if the list had run out.
            if (bannerMediationIndex <= bannerAdOrder.size() - 1
                    && adAdapterMap.get(bannerAdOrder.get(bannerMediationIndex)) != null) {

                adAdapterMap.get(bannerAdOrder.get(bannerMediationIndex)).loadBannerAd(parent, size, this,
                        adUnitIds.getString(bannerAdOrder.get(bannerMediationIndex)), listener, currentActivity);

            } else {
                listener.onR1EngageBannerFailedToLoad();
            }
        }
    }


    // Interstitial Mediation Methods

    void loadInterstitial(String event, Bundle adUnitIds, R1EngageInterstitial.R1EngageInterstitialListener listener) {

        interstitialAdUnitIds = adUnitIds;

        // Same walk as for banners, on the interstitial order and index.
        if (event.equals(EVENT_RESET)) {
            interstitialMediationIndex = 0;
            generateSessionId();

            adAdapterMap.get(interstitialAdOrder.get(interstitialMediationIndex)).loadInterstitialAd(this, adUnitIds.getString
                    (interstitialAdOrder.get(interstitialMediationIndex)), listener);
        } else {
            interstitialMediationIndex++;
            if (interstitialMediationIndex <= interstitialAdOrder.size() - 1
                    && adAdapterMap.get(interstitialAdOrder.get(interstitialMediationIndex)) != null) {

                adAdapterMap.get(interstitialAdOrder.get(interstitialMediationIndex)).loadInterstitialAd(this,
                        adUnitIds.getString(interstitialAdOrder.get(interstitialMediationIndex)), listener);

            } else {
                listener.onR1EngageInterstitialFailedToLoad();
            }
        }
    }

    // OfferWall mediation methods

    void loadOfferWall(String event, Bundle adUnitIds, R1EngageOfferwall.R1EngageOfferwallListener listener) {

        offerwallAdUnitIds = adUnitIds;

        if (event.equals(EVENT_RESET)) {
            offerwallMediationIndex = 0;
            generateSessionId();
            adAdapterMap.get(offerwallAdOrder.get(offerwallMediationIndex)).loadOfferwall(this, adUnitIds.getString
                    (offerwallAdOrder.get(offerwallMediationIndex)), listener);

        } else {
            offerwallMediationIndex++;
            // As with banner and interstitial, a network with no adapter is reported as a failed
            // load.
            if (offerwallMediationIndex <= offerwallAdOrder.size() - 1
                    && adAdapterMap.get(offerwallAdOrder.get(offerwallMediationIndex)) != null) {
                adAdapterMap.get(offerwallAdOrder.get(offerwallMediationIndex)).loadOfferwall(this,
                        adUnitIds.getString(offerwallAdOrder.get(offerwallMediationIndex)), listener);
            } else {

                listener.onR1EngageOfferwallFailedToLoad();
            }
        }
    }

    // Video Mediation Methods

    void loadVideo(String event, Bundle adUnitIds, boolean preloadOnly, R1EngageAdListener listener) {

        videoAdUnitIds = adUnitIds;
        // Preload mode is kept so that later mediate steps load the same way and the matching
        // failure callback is chosen.
        isVideoPreloadCalled = preloadOnly;

        if (event.equals(EVENT_RESET)) {
            videoMediationIndex = 0;
            generateSessionId();
            adAdapterMap.get(videoAdOrder.get(videoMediationIndex)).loadVideo(this, adUnitIds.getString
                    (videoAdOrder.get(videoMediationIndex)), isVideoPreloadCalled, listener);
        } else {
            videoMediationIndex++;
            // Same as offerwall: a network with no adapter is reported as a failed load.
            if (videoMediationIndex <= videoAdOrder.size() - 1
                    && adAdapterMap.get(videoAdOrder.get(videoMediationIndex)) != null) {
                adAdapterMap.get(videoAdOrder.get(videoMediationIndex)).loadVideo(this, adUnitIds.getString
                        (videoAdOrder.get(videoMediationIndex)), isVideoPreloadCalled, listener);
            } else {
                // The final failure goes to the callback of whichever listener type was passed: a
                // full video listener, or otherwise a preload listener.
                if (listener instanceof R1EngageVideo.R1EngageVideoListener) {
                    ((R1EngageVideo.R1EngageVideoListener) listener).onR1EngageVideoFailedToLoad();
                } else {
                    ((R1EngageVideo.R1EngagePreLoadVideoListener) listener).onR1EngageVideoFailedToPreLoad();
                }

            }
        }

    }

    private String generateSessionId() {
        sessionId = UUID.randomUUID().toString();
        return sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void resetSessionId() {
        sessionId = null;
    }

    /**
     * Maps a product type to the last path segment of the impression URL; any other value gives an
     * empty string, so the URL ends with a slash.
     */
    private String getAdNetworkString(int productType) {

        String errorProduct = "";
        switch (productType) {
            case 0:
                errorProduct = "banner";
                break;

            case 1:
                errorProduct = "interstitial";
                break;

            case 2:
                errorProduct = "offerwall";
                break;

            case 3:
                errorProduct = "video";
        }
        return errorProduct;
    }

    /**
     * Only types 1 to 3 are handled here; banners need the parent view and activity, so they use
     * the other overload, and any other type does nothing.
     */
    protected void mediateAdNetwork(int adType, R1EngageAdListener listener) {

        switch (adType) {

            case 1:
                loadInterstitial(EVENT_MEDIATE, interstitialAdUnitIds, (R1EngageInterstitial
                        .R1EngageInterstitialListener) listener);
                break;

            case 2:
                loadOfferWall(EVENT_MEDIATE, offerwallAdUnitIds, (R1EngageOfferwall.R1EngageOfferwallListener) listener);
                break;

            case 3:
                // The listener is passed on as is, and loadVideo picks its failure callback by the
                // listener's runtime type.
                loadVideo(EVENT_MEDIATE, videoAdUnitIds, isVideoPreloadCalled, listener);
                break;
        }
    }

    protected void mediateAdNetwork(ViewGroup banner, R1EngageBanner.R1EngageBannerListener listener, Activity
            currentActivity) {
        loadBanner(banner, mBannerSize, EVENT_MEDIATE, bannerAdUnitIds, listener, currentActivity);
    }

    /**
     * Called by adapters with their result; the network name and adId come from param when
     * present, and param may be null.
     */
    @Override
    public void notifyAdProxy(int adType, String adCallback, Bundle param, R1EngageAdListener listener) {

        R1EngageLogger.debug(TAG, "Notify Ad proxy to mediate " + adType + "Ad call back " + adCallback);
        String adNetworkId = null;
        if (param != null && param.containsKey("Ad Network Name")) {
            adNetworkId = param.getString("Ad Network Name");
        }
        String adId = param != null ? param.getString("adId") : null;

        // Video preload results are also passed to the server object, before any mediation or
        // reporting.
        if (adType == 3 && adCallback.equals("adPreLoaded")) {
            R1AdServer.getInstance(mContext).notifyVideoPreloaded(true);
        }
        if (adType == 3 && adCallback.equals("adPreLoadFail")) {
            R1AdServer.getInstance(mContext).notifyVideoPreloaded(false);
        }

        // A failed or unsupported network triggers the next one and a negative impression report;
        // only reset loads change the session id, so the report carries the same session as the
        // next load.
        if (adCallback.equals("adError") || adCallback.equals
                ("adNoOffers") || adCallback.equals("adNotSupported")) {
            mediateAdNetwork(adType, listener);
            notifyServerForImpression(false, adNetworkId, adType, adId);

        } else if (adCallback.equals("adLoaded")) {
            // A successful load is reported and refreshUI is called; other callback names do
            // nothing here beyond the preload handling above.
            notifyServerForImpression(true, adNetworkId, adType, adId);
            R1ConnectEngageAndroid.refreshUI();
        }
    }

    @Override
    public void notifyBannerProxy(String evenType, Bundle param, ViewGroup bannerFrame, R1EngageBanner
            .R1EngageBannerListener listener, Activity currentActivity) {

        String adNetworkId = null;
        if (param != null && param.containsKey("Ad Network Name")) {
            adNetworkId = param.getString("Ad Network Name");
        }
        String adId = param != null ? param.getString("adId") : null;


        // Same rules as notifyAdProxy with product type fixed at 0; adClosed is only forwarded to
        // the listener and sends no report.
        if (evenType.equals("adError") || evenType.equals("adNoOffers") || evenType.equals("adNotSupported")) {
            mediateAdNetwork(bannerFrame, listener, currentActivity);
            notifyServerForImpression(false, adNetworkId, 0, adId);

        } else if (evenType.equals("adClosed")) {
            if (listener != null) {
                listener.onR1EngageBannerClosed();
            }

        } else if (evenType.equals("adLoaded")) {
            // The listener is told before the report and refresh, and only if it is non-null.
            if (listener != null) {
                listener.onR1EngageBannerLoaded();
            }

            notifyServerForImpression(true, adNetworkId, 0, adId);
            R1ConnectEngageAndroid.refreshUI();
        }
    }

    /**
     * Calls cleanUp on every adapter in the map; does nothing when no map has been set or it is
     * empty.
     */
    protected void cleanUp() {
        R1EngageLogger.info(TAG, "Clean Up called");
        if (adAdapterMap != null && adAdapterMap.size() > 0) {
            Iterator iterator = adAdapterMap.keySet().iterator();

            while (iterator.hasNext()) {
                String adapterType = (String) iterator.next();
                adAdapterMap.get(adapterType).cleanUp();
            }

        }
    }
}
