/*
 * Each load method calls fetchList with its list path; fetchList posts the profile plus the
 * placement id as trackId on the ad server's request queue and reports back through a ListReady.
 * On success the answer is stored in R1AdListStorage and open sets up a new ad object from the
 * first entry; on failure the mediation callback gets AD_NO_OFFERS or AD_ERROR with a bundle
 * naming this network. initAdapter must run before any load, since every path reads mActivity. The
 * last banner stays in mBanner until the next banner replaces it or cleanUp releases it.
 */
package com.valdedex.engage.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valdedex.android.volley.Request;
import com.valdedex.android.volley.Response;
import com.valdedex.android.volley.VolleyError;
import com.valdedex.android.volley.toolbox.JsonObjectRequest;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.mediation.adapters.R1MediationBaseAdapter;
import com.valdedex.engage.mediation.mediationInteface.R1MediationCallback;
import com.valdedex.engage.publisher.storage.R1AdListStorage;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;
import com.valdedex.engage.utils.R1Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engage network itself, as a mediation adapter: asks the server for the ad list of the
 * requested type ({API}v4/list/&lt;type&gt;), keeps it for the ad page (checkCached* calls), and
 * shows the first ad natively (engage page in R1Publisher or a banner) or as MRAID when the ad
 * gives an MRAID url. An empty list or a failed request is reported to the mediation callback so
 * the next network is tried.
 */
public class R1EngageAdapter extends R1MediationBaseAdapter {

    private static final String TAG = "R1EngageAdapter";
    /**
     * Put in every result bundle under AD_NETWORK_NAME so the mediation side can tell which
     * network answered.
     */
    private static final String NETWORK_NAME = "engage";

    /**
     * Set by initAdapter and used as the ad server's context, as the context of interstitial,
     * offerwall and video ads, and for the dp conversion of custom banner sizes.
     */
    private Activity mActivity;
    /**
     * Banner shown last; the next loaded banner clears its views and cleanUp releases it, so this
     * adapter holds one engage banner at a time.
     */
    private R1EngageBanner mBanner;

    /**
     * Result of an ad list request.
     */
    private interface ListReady {
        /**
         * Called only when the answer has an ads array whose first element is an object; firstAd
         * is that element and list is the whole answer.
         */
        void onList(JSONObject list, JSONObject firstAd);

        /**
         * callbackMsg is AD_NO_OFFERS for an empty or malformed list and AD_ERROR for a failed
         * request.
         */
        void onFailed(String callbackMsg);
    }

    @Override
    public void initAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void loadInterstitialAd(final R1MediationCallback mediationCallback, final String adInstanceId,
                                   final R1EngageInterstitial.R1EngageInterstitialListener listener) {
        fetchList(R1Defines.LIST_INTERSTITIAL, adInstanceId, new ListReady() {
            @Override
            public void onList(JSONObject list, JSONObject firstAd) {
                // The list is stored before open, so it is already in place when the ad starts
                // loading.
                R1AdListStorage.getInstance().setInterstitialList(list);
                open(new R1EngageInterstitial(mActivity), firstAd, adInstanceId, listener);
            }

            @Override
            public void onFailed(String callbackMsg) {
                // No ad was picked, so the bundle carries only the network name.
                mediationCallback.notifyAdProxy(R1MediationCallback.AD_TYPE_INTERSTITIAL, callbackMsg, networkBundle(null), listener);
            }
        });
    }

    @Override
    public void loadOfferwall(final R1MediationCallback mediationCallback, final String adInstanceId,
                              final R1EngageOfferwall.R1EngageOfferwallListener listener) {
        fetchList(R1Defines.LIST_OFFERWALL, adInstanceId, new ListReady() {
            @Override
            public void onList(JSONObject list, JSONObject firstAd) {
                R1AdListStorage.getInstance().setOfferwallList(list);
                open(new R1EngageOfferwall(mActivity), firstAd, adInstanceId, listener);
            }

            @Override
            public void onFailed(String callbackMsg) {
                mediationCallback.notifyAdProxy(R1MediationCallback.AD_TYPE_OFFERWALL, callbackMsg, networkBundle(null), listener);
            }
        });
    }

    /**
     * R1AdProxy passes its preload flag as the last boolean: a preload only fetches and keeps the
     * video list; a later show uses that kept list (the page clears it on close).
     */
    @Override
    public void loadVideo(final R1MediationCallback mediationCallback, final String adInstanceId, final boolean preloadOnly,
                          final R1EngageAdListener listener) {
        R1AdListStorage storage = R1AdListStorage.getInstance();
        // A stored list is used directly only for a real show; a preload always fetches again and
        // replaces the stored list.
        if (!preloadOnly && !storage.isVideoListEmpty()) {
            // The stored list is read under its "cache" object; when that object or its first ad
            // is missing, the code falls through to a fresh fetch below.
            JSONArray ads = storage.getVideoList().optJSONObject("cache") != null
                    ? storage.getVideoList().optJSONObject("cache").optJSONArray("ads") : null;
            if (ads != null && ads.optJSONObject(0) != null) {
                open(new R1EngageVideo(mActivity), ads.optJSONObject(0), adInstanceId, listener);
                return;
            }
        }
        fetchList(R1Defines.LIST_VIDEO, adInstanceId, new ListReady() {
            @Override
            public void onList(JSONObject list, JSONObject firstAd) {
                R1AdListStorage.getInstance().setVideolList(list);
                // A preload shows nothing: the proxy gets AD_PRELOADED with the first ad's id, and
                // a preload listener is also told directly.
                if (preloadOnly) {
                    mediationCallback.notifyAdProxy(R1MediationCallback.AD_TYPE_VIDEO, R1MediationCallback.AD_PRELOADED,
                            networkBundle(firstAd), listener);
                    if (listener instanceof R1EngageVideo.R1EngagePreLoadVideoListener) {
                        ((R1EngageVideo.R1EngagePreLoadVideoListener) listener).onR1EngageVideoPreloaded();
                    }
                } else {
                    open(new R1EngageVideo(mActivity), firstAd, adInstanceId, listener);
                }
            }

            @Override
            public void onFailed(String callbackMsg) {
                mediationCallback.notifyAdProxy(R1MediationCallback.AD_TYPE_VIDEO, callbackMsg, networkBundle(null), listener);
            }
        });
    }

    @Override
    public void loadBannerAd(final ViewGroup placeHolder, final int bannerSize, final R1MediationCallback mediationCallback,
                             final String adInstanceId, final R1EngageBanner.R1EngageBannerListener listener,
                             final Activity hostActivity) {
        fetchList(R1Defines.LIST_BANNERS, adInstanceId, new ListReady() {
            @Override
            public void onList(JSONObject list, JSONObject firstAd) {
                R1AdListStorage.getInstance().setBannerList(list);
                // A new banner takes the place of the one shown before.
                if (mBanner != null) {
                    // Done before the new banner is built, so the old banner's views leave the
                    // placeholder first.
                    mBanner.clearAllViews();
                }
                // For example BANNER_300_250 gives size[0] = 300 and size[1] = 250, the width and
                // height in dp.
                int[] size = bannerSizeDp(bannerSize, placeHolder);
                mBanner = new R1EngageBanner(hostActivity, placeHolder, size[0], size[1]);
                open(mBanner, firstAd, adInstanceId, listener);
                // Reported after open has started loading the banner, with the first ad's id in
                // the bundle.
                mediationCallback.notifyBannerProxy(R1MediationCallback.AD_LOADED, networkBundle(firstAd), placeHolder,
                        listener, hostActivity);
            }

            @Override
            public void onFailed(String callbackMsg) {
                mediationCallback.notifyBannerProxy(callbackMsg, networkBundle(null), placeHolder, listener, hostActivity);
            }
        });
    }

    @Override
    public void cleanUp() {
        if (mBanner != null) {
            mBanner.cleanup();
            // Clearing the field lets a second cleanUp and the next banner load skip the released
            // banner.
            mBanner = null;
        }
    }

    /**
     * Posts the profile with the placement id as trackId; the answer is {"ads":[{"adId", "clickUrl",
     * "mraidUrl" (only for MRAID ads), ...}]}.
     */
    private void fetchList(String listPath, String placementId, final ListReady ready) {
        final R1AdServer adServer = R1AdServer.getInstance(mActivity);
        // The three parts are joined with no separator added, so each must carry its own slashes.
        String url = adServer.getCustomEnvironmentUrl() + R1Defines.VERSION_V4 + listPath;
        // Each list call, its answer and its error are reported to the ad server's log event
        // listener.
        adServer.getLogEventListener().onLogEventReceived(new R1EngageLogEvent(R1EngageLogEvent.LOG_LIST_CALL, "List call fired", url));

        JSONObject body = R1ProfileInfo.getInstance().createProfile();
        try {
            body.put("trackId", placementId);
        } catch (JSONException e) {
            // If put fails the error is only logged, and the request still goes out without a
            // trackId.
            R1EngageLogger.error(TAG, e.getLocalizedMessage());
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                adServer.getLogEventListener().onLogEventReceived(new R1EngageLogEvent(R1EngageLogEvent.LOG_LIST_RESPONSE,
                        "List call response", response.toString()));
                JSONArray ads = response.optJSONArray("ads");
                // A missing "ads" array, an empty one, or a first entry that is not an object all
                // count as no offers.
                if (ads == null || ads.optJSONObject(0) == null) {
                    ready.onFailed(R1MediationCallback.AD_NO_OFFERS);
                } else {
                    ready.onList(response, ads.optJSONObject(0));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                adServer.getLogEventListener().onLogEventReceived(new R1EngageLogEvent(R1EngageLogEvent.LOG_LIST_RESPONSE_ERROR,
                        "List call error", String.valueOf(error.getLocalizedMessage())));
                R1EngageLogger.error(TAG, "List error " + error.getLocalizedMessage());
                ready.onFailed(R1MediationCallback.AD_ERROR);
            }
        });
        // Volley delivers both listeners on the main thread, so the ListReady callbacks, which
        // build views and ads, run there.
        adServer.getQueue().add(req);
    }

    private void open(R1EngageAd ad, JSONObject firstAd, String placementId, R1EngageAdListener listener) {
        // The listener is attached before either load call so that events raised while loading
        // reach it.
        ad.setR1EngagePlacementId(placementId);
        // clickUrl falls back to null, not to an empty string, when the ad has none.
        ad.setR1AdClickUrl(firstAd.optString("clickUrl", null));
        ad.loadAdListener(listener);
        String mraidUrl = firstAd.optString("mraidUrl", "");
        // A missing or empty mraidUrl picks the native page; any non-empty value picks MRAID.
        if (mraidUrl.length() > 0) {
            ad.loadMraidAd(mraidUrl);
        } else {
            ad.loadNativeAd();
        }
    }

    private Bundle networkBundle(JSONObject ad) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_NETWORK_NAME, NETWORK_NAME);
        // With a null ad, as on failure, or an ad without adId, the bundle holds only the network
        // name.
        if (ad != null && ad.has("adId")) {
            bundle.putString("adId", ad.optString("adId"));
        }
        return bundle;
    }

    /**
     * Banner sizes in dp by R1EngageBanner's BANNER_* constants; CUSTOM_SIZE takes the placeholder's
     * own size.
     */
    private int[] bannerSizeDp(int bannerSize, ViewGroup placeHolder) {
        // Any value not listed here falls to the 320x50 default.
        switch (bannerSize) {
            case R1EngageBanner.BANNER_300_50:
                return new int[]{300, 50};
            case R1EngageBanner.BANNER_300_250:
                return new int[]{300, 250};
            case R1EngageBanner.BANNER_480_50:
                return new int[]{480, 50};
            case R1EngageBanner.BANNER_728_90:
                return new int[]{728, 90};
            case R1EngageBanner.BANNER_1024_90:
                return new int[]{1024, 90};
            case R1EngageBanner.CUSTOM_SIZE:
                // The placeholder's current pixel size is converted; before the view is laid out
                // getWidth and getHeight return 0.
                return new int[]{R1Utils.convertPixelsToDp(placeHolder.getWidth(), mActivity),
                        R1Utils.convertPixelsToDp(placeHolder.getHeight(), mActivity)};
            default:
                return new int[]{320, 50};
        }
    }
}
