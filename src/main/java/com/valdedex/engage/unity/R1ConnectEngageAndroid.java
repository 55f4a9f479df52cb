/*
 * Bridges Unity script calls to the Engage ad server on Android. Static entry points store the
 * activity and the Unity callback object name in one shared instance. Ad requests for banners,
 * interstitials, offerwalls and videos go to R1AdServer on the UI thread, and load and close
 * events come back to Unity through UnitySendMessage. setApplicationId has to run first, because
 * most entry points read the stored activity without a null check. One banner container at a time
 * lives in static state: each show replaces it and hideBanner hides it. enableEngage registers the
 * instance with the ad server as an R1CheckAdCompletion, whose two methods send completed
 * placement IDs and rewards to Unity.
 */
package com.valdedex.engage.unity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.publisher.R1CheckAdCompletion;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;
import com.valdedex.engage.publisher.R1EngageVideo;
import com.valdedex.engage.utils.R1EngageLogger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class R1ConnectEngageAndroid implements R1CheckAdCompletion{
    /**
     * The shared instance. Most static entry points dereference it with no null check, so
     * setApplicationId or getInstance must have run before them or a NullPointerException follows.
     */
    private static R1ConnectEngageAndroid r1NativeAdPlugin;
    private static final String LOG = R1ConnectEngageAndroid.class.getSimpleName();
    /**
     * Container of the current banner. It is static so that showBanner, showSmartBanner and
     * hideBanner all act on the same view, and it is only touched inside UI-thread runnables.
     */
    private static FrameLayout bannerView = null;
    private Activity activity;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call. It stays null until
     * setCallbackHandlerName runs.
     */
    private String callbackHandlerName;
    /**
     * Makes enableMediation request the mediation rules at most once while the class stays loaded.
     */
    private static boolean rulesFetchCalled = false;
    private static boolean isBannerClicked;
    /**
     * Receiver used by getCompletedEngagePlacementIds when no handler name was ever set.
     */
    private static final String CONNECT_PLUGIN = "R1ConnectPluginCommon";
    /**
     * Position codes from Unity: 0 is top and 1 is bottom. Both banner methods treat any other
     * value as bottom.
     */
    private static int BANNER_POSITION_TOP = 0;
    private static int BANNER_POSITION_BOTTOM = 1;
    /**
     * Layout params of the current banner. They are rebuilt on every show and reused when the
     * container is added to the activity.
     */
    private static FrameLayout.LayoutParams params;

    /**
     * Private, so instances come only from getInstance.
     */
    private R1ConnectEngageAndroid() { }

    /**
     * Creates the instance lazily on the first call and returns the same object on later calls.
     */
    public static R1ConnectEngageAndroid getInstance() {
        if (r1NativeAdPlugin == null) {
            r1NativeAdPlugin = new R1ConnectEngageAndroid();
        }

        return r1NativeAdPlugin;
    }

    public static void setApplicationId(Activity activity,
                                        String appId) {
        // Stores the activity that all later ad calls and view work use, then hands the app id to
        // the emitter.
        r1NativeAdPlugin = getInstance();
        r1NativeAdPlugin.activity = activity;
        R1Emitter.getInstance().setApplicationId(appId);
    }

    public static void enableEngage() {
        // Needs setApplicationId to have run first. Registers the shared instance with the ad
        // server through setCheckCompletion before marking engage as enabled in the emitter.
        R1AdServer.getInstance(r1NativeAdPlugin.activity).setCheckCompletion(r1NativeAdPlugin);
        R1Emitter.getInstance().setEngageEnabled(true);
    }

    public static void enableMediation() {
        R1Emitter.getInstance().setMediationEnabled(true);
        // The rules are fetched only if engage is already enabled, so calling enableMediation
        // before enableEngage skips the fetch in this path. The flag is set before the request, so
        // a second call returns without fetching.
        if (R1Emitter.getInstance().getEngageEnabled() && !rulesFetchCalled) {
            rulesFetchCalled = true;
            R1AdServer.getInstance(r1NativeAdPlugin.activity).refreshMediationRulesForDev(null);
        }
    }

    public static void showBanner(HashMap<String, String> KeyMap,
                                  final int size,
                                  final int position) {
        // Creating views and calling addContentView must happen on the UI thread, so the work is
        // posted there. KeyMap is converted only when the runnable runs.
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old container is hidden and removed from the content view before it is dropped.
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                    if (bannerView.getParent() != null) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }
                    bannerView = null;
                }
                isBannerClicked = true;
                // Each call creates a new full-width, wrap-content container, so the ad view sets
                // the banner's height.
                bannerView = new FrameLayout(r1NativeAdPlugin.activity);
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // For example, position 0 gives TOP|CENTER_HORIZONTAL, while 1 or 7 both give
                // BOTTOM|CENTER_HORIZONTAL.
                if (position == BANNER_POSITION_TOP) {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else if (position == BANNER_POSITION_BOTTOM) {
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else {
                    params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
                }
                bannerView.setLayoutParams(params);
                // The container is handed to the ad server before it is attached to the window.
                // The size code passes through unchanged. Loaded and closed events reach Unity as
                // onDidLoaded and onDidClosed with an empty message, and failures and clicks send
                // nothing.
                R1AdServer.getInstance(r1NativeAdPlugin.activity).showBanner(bannerView, size,
                        convertHashMapToBundle(KeyMap), new R1EngageBanner.R1EngageBannerListener() {
                            @Override
                            public void onR1EngageBannerLoaded() {
                                UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                            }

                            @Override
                            public void onR1EngageBannerFailedToLoad() {

                            }

                            @Override
                            public void onR1EngageBannerClosed() {
                                // The close event is forwarded only when the handler name is set
                                // and not empty.
                                if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                                    UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                                }
                            }

                            @Override
                            public void onR1EngageBannerClicked() {
                            }
                        });
                // addContentView layers the container over the existing content and places it by
                // the params' gravity, so it overlays the game view and does not resize it.
                r1NativeAdPlugin.activity.addContentView(bannerView, params);
            }
        });
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits and compares them with LARGE (3). A NORMAL screen (2)
        // gives false, while LARGE (3) or XLARGE (4) give true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows a banner sized by device type: 728x90 on tablets, 320x50 otherwise.
     */
    public static void showSmartBanner(HashMap<String, String> KeyMap,
                                  final int position) {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so hideBanner's runOnUiThread executes at
                // once and sets the old container GONE. The container is then detached from its
                // parent and dropped before a new one is built.
                if (bannerView != null) {
                    hideBanner();
                    if (bannerView.getParent() != null) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }
                    bannerView = null;
                }
                R1EngageLogger.info("Unity Engage", "Going to Load Smart Banner");
                isBannerClicked = true;
                Point size = new Point();
                DisplayMetrics metrics = r1NativeAdPlugin.activity.getResources().getDisplayMetrics();
                WindowManager w = r1NativeAdPlugin.activity.getWindowManager();
                int screenW = 0;
                // Display.getSize exists from API level 13; earlier levels read Display.getWidth
                // instead.
                if (Build.VERSION.SDK_INT >= 13) {
                    //Device running on SDK 13 or Above
                    Display display = w.getDefaultDisplay();
                    display.getSize(size);
                    screenW = size.x;
                } else {
                    Display d = w.getDefaultDisplay();
                    screenW = d.getWidth();
                }
                bannerView = new FrameLayout(r1NativeAdPlugin.activity);
                float density = r1NativeAdPlugin.activity.getResources().getDisplayMetrics().density;
                // The dp sizes are multiplied by the screen density and truncated to pixels. At
                // density 2.0 a phone gets 640x100 px, and at density 1.5 a tablet gets 1092x135
                // px.
                if (isTablet(r1NativeAdPlugin.activity)) {
                    // if its a tablet
                    params = new FrameLayout.LayoutParams((int) (728 * density), (int) (90 * density));
                } else {
                    // if its a mobile
                    params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * metrics.density));
                }

                if (position == BANNER_POSITION_TOP) {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else if (position == BANNER_POSITION_BOTTOM) {
                    params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
                } else {
                    params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
                }
                bannerView.setLayoutParams(params);
                bannerView.setVisibility(View.VISIBLE);
                // Request the banner size matching the device type
                if (isTablet(r1NativeAdPlugin.activity)) {
                    R1AdServer.getInstance(r1NativeAdPlugin.activity).showBanner(bannerView, 4, convertHashMapToBundle(KeyMap),new R1EngageBanner.R1EngageBannerListener() {
                        @Override
                        public void onR1EngageBannerLoaded() {
                            UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                        }

                        @Override
                        public void onR1EngageBannerFailedToLoad() {
                        }

                        @Override
                        public void onR1EngageBannerClosed() {
                            if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                                UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                            }
                        }

                        @Override
                        public void onR1EngageBannerClicked() {
                        }
                    });
                } else {
                    R1EngageLogger.info("Unity Engage", "Its Mobile Device");
                    // if its mobile device
                    R1AdServer.getInstance(r1NativeAdPlugin.activity).showBanner(bannerView, 1, convertHashMapToBundle(KeyMap), new R1EngageBanner.R1EngageBannerListener() {
                        @Override
                        public void onR1EngageBannerLoaded() {
                            R1EngageLogger.info("Unity Engage", "Banner is loaded");
                            UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                        }

                        @Override
                        public void onR1EngageBannerFailedToLoad() {
                        }

                        @Override
                        public void onR1EngageBannerClosed() {
                            if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                                UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                            }
                        }

                        @Override
                        public void onR1EngageBannerClicked() {
                        }
                    });
                }

                // Attaches the fixed-size container with the params chosen above, so the banner is
                // centred horizontally at the top or bottom edge.
                r1NativeAdPlugin.activity.addContentView(bannerView, params);
            }
        });
    }

    /**
     * Makes the activity's content root redraw and lay out again on the UI thread. It does nothing
     * if no instance or activity has been set. invalidate marks the root dirty, postInvalidate
     * queues another redraw, and requestLayout re-measures the children.
     */
    public static void refreshUI() {
        if (r1NativeAdPlugin != null) {
            if (r1NativeAdPlugin.activity != null) {
                r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup rootView = (ViewGroup) r1NativeAdPlugin.activity.findViewById(android.R.id.content);
                        if (rootView != null) {
                            rootView.invalidate();
                            rootView.postInvalidate();
                            rootView.requestLayout();
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests an interstitial with KeyMap as string extras. Loaded and closed events reach Unity
     * as in showBanner, while failures and clicks send nothing.
     */
    public static void showInterstitial(HashMap<String, String> KeyMap) {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isBannerClicked is reset by every non-banner request and set to true by both
                // banner methods.
                isBannerClicked = false;
                R1AdServer.getInstance(r1NativeAdPlugin.activity).showInterstitial(convertHashMapToBundle(KeyMap), new R1EngageInterstitial.R1EngageInterstitialListener() {
                    @Override
                    public void onR1EngageInterstitialLoaded() {
                        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                    }

                    @Override
                    public void onR1EngageInterstitialFailedToLoad() {

                    }

                    @Override
                    public void onR1EngageInterstitialClosed() {
                        if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                            UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                        }
                    }

                    @Override
                    public void onR1EngageInterstitialClicked() {

                    }
                });
            }
        });
    }

    /**
     * Requests the offerwall. Events reach Unity under the same method names as the other ad
     * types, so Unity cannot tell from the message which ad loaded or closed.
     */
    public static void showOfferwall(HashMap<String, String> KeyMap) {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerClicked = false;
                R1AdServer.getInstance(r1NativeAdPlugin.activity).showOfferwall(convertHashMapToBundle(KeyMap), new R1EngageOfferwall.R1EngageOfferwallListener() {
                    @Override
                    public void onR1EngageOfferwallLoaded() {
                        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                    }

                    @Override
                    public void onR1EngageOfferwallFailedToLoad() {

                    }

                    @Override
                    public void onR1EngageOfferwallClosed() {
                        if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                            UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                        }
                    }

                    @Override
                    public void onR1EngageOfferwallClicked() {

                    }
                });
            }
        });
    }

    /**
     * Requests a video ad, with the same onDidLoaded and onDidClosed forwarding as the
     * interstitial and the offerwall.
     */
    public static void showVideo(HashMap<String, String> KeyMap) {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerClicked = false;
                R1AdServer.getInstance(r1NativeAdPlugin.activity).showVideo(convertHashMapToBundle(KeyMap), new R1EngageVideo.R1EngageVideoListener() {
                    @Override
                    public void onR1EngageVideoLoaded() {
                        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidLoaded", "");
                    }

                    @Override
                    public void onR1EngageVideoFailedToLoad() {

                    }

                    @Override
                    public void onR1EngageVideoClosed() {
                        if(null != r1NativeAdPlugin.callbackHandlerName && !r1NativeAdPlugin.callbackHandlerName.isEmpty()){
                            UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidClosed", "");
                        }
                    }

                    @Override
                    public void onR1EngageVideoClicked() {

                    }
                });
            }
        });
    }

    /**
     * Loads a video without showing it. Both outcomes reach Unity as onVideoAdDidPreload with the
     * text true or false, so the receiver must read the message to learn the result.
     */
    public static void preloadVideo(HashMap<String, String> KeyMap) {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerClicked = false;
                R1AdServer.getInstance(r1NativeAdPlugin.activity).preloadVideo(convertHashMapToBundle(KeyMap), new R1EngageVideo.R1EngagePreLoadVideoListener() {
                    @Override
                    public void onR1EngageVideoPreloaded() {
                        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onVideoAdDidPreload", String.valueOf(true));
                    }

                    @Override
                    public void onR1EngageVideoFailedToPreLoad() {
                        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onVideoAdDidPreload", String.valueOf(false));
                    }
                });
            }
        });

    }

    /**
     * Only sets the container GONE: it stays attached to the window and keeps its contents. The
     * next showBanner or showSmartBanner is what removes it. Does nothing if no banner was ever
     * shown.
     */
    public static void hideBanner() {
        r1NativeAdPlugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void setAge(int age) {
        // The profile setters (age, gender, user id) pass their values straight to the ad server
        // on the caller's thread, using the stored activity.
        R1AdServer.getInstance(r1NativeAdPlugin.activity).setAge(age);
    }

    /**
     * Can run before setApplicationId because it creates the instance when needed. The name it
     * stores is read by every later UnitySendMessage call.
     */
    public static void setCallbackHandlerName(String handlerName) {
        Log.println(Log.INFO, "Setting", " setting callback handler " + handlerName);
        if (r1NativeAdPlugin == null) {
            r1NativeAdPlugin = getInstance();
        }

        r1NativeAdPlugin.callbackHandlerName = handlerName;
    }

    public static void setGender(int gender) {
        R1AdServer.getInstance(r1NativeAdPlugin.activity).setGender(gender);
    }

    public static void setUserId(String userId) {
        R1AdServer.getInstance(r1NativeAdPlugin.activity).setUserId(userId);
    }

    /**
     * Copies each entry as a string extra, so for example {"level":"3"} becomes a Bundle holding
     * "level" = "3". A null map gives an empty Bundle, and a null value is stored as a null string
     * under its key.
     */
    public static Bundle convertHashMapToBundle(HashMap<String, String> KeyMap) {
        // create a new Bundle for keys to be added on it
        Bundle keysBundle = new Bundle();
        if (KeyMap != null) {
            // getting iterator to loop hashmap
            Iterator<?> keys = KeyMap.keySet().iterator();
            // looping all keys of map
            while (keys.hasNext()) {
                // get Current Key
                String key = (String) keys.next();
                // get Current values at that key
                String value = KeyMap.get(key);

                // adds that key and value to bundle created above
                keysBundle.putString(key, value);
            }
        }
        return keysBundle;
    }

    /**
     * Asks the ad server to run its completion check for the stored activity. This reads the
     * activity, so setApplicationId must have run first.
     */
    public static void checkCompletion() {
        Log.i("Completion", "Check Completion called");
        R1AdServer.getInstance(r1NativeAdPlugin.activity).checkCompletions(r1NativeAdPlugin.activity);
    }

    /**
     * Joins the IDs with commas and no spaces, so ["a","b","c"] becomes "a,b,c" and an empty list
     * becomes an empty string. The result is sent to Unity as onDidReceiveCompletedOffers.
     */
    @Override
    public void getCompletedEngagePlacementIds(ArrayList<String> completedList) {
        StringBuilder trackIdListStr = new StringBuilder();
        for(int i =0;i< completedList.size();i++){
            trackIdListStr.append(completedList.get(i));
            if(i!=completedList.size()-1){
                trackIdListStr.append(",");
            }
        }

        // Only a null name is replaced, and the fallback is written back into the field, so later
        // messages from every method also go to CONNECT_PLUGIN. An empty name is left as it is.
        if(null == r1NativeAdPlugin.callbackHandlerName){
            // fall back to the default plugin object
            r1NativeAdPlugin.callbackHandlerName = CONNECT_PLUGIN;
        }
        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidReceiveCompletedOffers", trackIdListStr.toString());
    }

    @Override
    public void getEarnedRewards(int rewardedAmount) {
        // Sends the amount as a decimal string, so 50 becomes "50", to onDidReceiveNewReward on
        // the current handler name.
        UnityPlayer.UnitySendMessage(r1NativeAdPlugin.callbackHandlerName, "onDidReceiveNewReward", String.valueOf(rewardedAmount));
    }
}
