// Stand-in for the Appnext SDK's RewardedVideo (outside ad service; not on Maven Central).
// There is no ad server here: loadAd ends in adError("No Ads") on the main looper; nothing is ever loaded.
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo {

    private OnAdError onAdError;

    public RewardedVideo(Context context, String placementId) {
    }

    public void setMode(String mode) {
    }

    public void setCategories(String categories) {
    }

    public void setMultiTimerLength(int length) {
    }

    public void setPostback(String postback) {
    }

    public void setMute(boolean mute) {
    }

    public void setRollCaptionTime(int time) {
    }

    public void setVideoLength(String length) {
    }

    public void setOrientation(String orientation) {
    }

    public void setRewardsTransactionId(String id) {
    }

    public void setRewardsUserId(String id) {
    }

    public void setRewardsRewardTypeCurrency(String currency) {
    }

    public void setRewardsAmountRewarded(String amount) {
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
    }

    /**
     * These callbacks are dropped, so they never fire here, unlike the Appnext SDK, which calls
     * them when an ad loads or its video ends.
     */
    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        this.onAdError = callback;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onAdError != null) onAdError.adError("No Ads");
            }
        });
    }

    public void showAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }
}
