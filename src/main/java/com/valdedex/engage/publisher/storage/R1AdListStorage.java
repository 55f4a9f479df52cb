/*
 * Keeps the latest ad lists for four ad kinds (offerwall, banner, video, interstitial) in memory,
 * shared through one lazily created instance. Each setter replaces its slot with a new wrapper
 * object that holds the given list under "cache" and the time of the call under "timestamp". Each
 * getter returns the live wrapper and creates an empty one if none is set, so callers never get
 * null, and any change they make to it is seen by later readers. Nothing is persisted, so the data
 * lasts only as long as the process.
 */
package com.valdedex.engage.publisher.storage;

import com.valdedex.engage.utils.R1EngageLogger;
import com.valdedex.geofence_sdk.R1Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global Storage that holds the cached ad data
 */
public class R1AdListStorage {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static R1AdListStorage sInstance;

    private JSONObject offerwallCache;
    private JSONObject bannerCache;
    private JSONObject videoCache;
    private JSONObject interstitialCache;


    public static R1AdListStorage getInstance() {
        if (sInstance == null) {
            sInstance = new R1AdListStorage();
        }

        return sInstance;
    }

    public void setOfferwallList(JSONObject listObj) {
        // A fresh wrapper replaces the old one before the puts, so if a put fails the slot holds a
        // partly filled object rather than the previous list.
        offerwallCache = new JSONObject();
        try {
            offerwallCache.put("cache", listObj);
            offerwallCache.put("timestamp", R1Utils.getFormattedEngageTime());
        } catch (JSONException e) {
            R1EngageLogger.error("Error", "Creating Cache object");
        }

    }

    public void setBannerList(JSONObject listObj) {
        bannerCache = new JSONObject();
        try {
            bannerCache.put("cache", listObj);
            bannerCache.put("timestamp", R1Utils.getFormattedEngageTime());
        } catch (JSONException e) {
            R1EngageLogger.error("Error", "Creating Cache object");
        }
    }

    public void setVideolList(JSONObject listObj) {
        videoCache = new JSONObject();
        try {
            videoCache.put("cache", listObj);
            videoCache.put("timestamp", R1Utils.getFormattedEngageTime());
        } catch (JSONException e) {
            R1EngageLogger.error("Error", "Creating Cache object");
        }
    }

    /**
     * Leaves an empty wrapper, so isVideoListEmpty reports true and getVideoList returns an object
     * with no "cache" key.
     */
    public void resetVideolList() {
        videoCache = null;
        videoCache = new JSONObject();
    }

    public void setInterstitialList(JSONObject listObj) {
        interstitialCache = new JSONObject();
        try {
            interstitialCache.put("cache", listObj);
            interstitialCache.put("timestamp", R1Utils.getFormattedEngageTime());
        } catch (JSONException e) {
            R1EngageLogger.error("Error", "Creating Cache object");
        }
    }

    /**
     * The same object is returned on every call until a setter replaces it, so edits by one caller
     * are visible to the next.
     */
    public JSONObject getOfferwallList() {
        if (offerwallCache == null) {
            offerwallCache = new JSONObject();
        }

        return offerwallCache;
    }

    public JSONObject getBannerList() {
        if (bannerCache == null) {
            bannerCache = new JSONObject();
        }


        return bannerCache;
    }

    public JSONObject getVideoList() {
        if (videoCache == null) {
            videoCache = new JSONObject();
        }

        return videoCache;
    }

    public boolean isVideoListEmpty() {

        // Checks the wrapper's key count, not the list inside it. After setVideolList the wrapper
        // normally holds "cache" and "timestamp", so this is false even when the stored list
        // itself has no entries.
        return (videoCache == null || videoCache.length() == 0);
    }

    public JSONObject getInterstitialList() {
        if (interstitialCache == null) {
            interstitialCache = new JSONObject();
        }
        return interstitialCache;
    }
}
