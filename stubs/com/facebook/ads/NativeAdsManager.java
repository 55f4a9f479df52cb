// Stand-in for Facebook Audience Network's NativeAdsManager (outside ad service; not on Maven Central).
// There is no ad server here: loadAds ends in onAdError ("no fill") on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdError(new AdError());
            }
        });
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
