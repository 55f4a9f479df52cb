/*
 * Launches a full-screen interstitial by starting an activity whose extras carry ad type 1, the
 * load URL, the click URL and the placement id. The native path starts R1Publisher with the fixed
 * interstitial page from R1Defines. The MRAID path starts R1MraidActivity with the URL it is
 * given. Load, fail, click and close events come back by local broadcast to the receiver created
 * in loadAdListener.
 */
package com.valdedex.engage.publisher;

import android.content.Context;
import android.content.Intent;

import com.valdedex.engage.mraid.R1MraidActivity;
import com.valdedex.engage.utils.R1Utils;

public class R1EngageInterstitial extends R1EngageAd {
    /**
     * Package-private, so only code in this package can create instances.
     */
    R1EngageInterstitial(Context ctx) {
        mContext = ctx;
    }

    public interface R1EngageInterstitialListener extends R1EngageAdListener {
        void onR1EngageInterstitialLoaded();
        void onR1EngageInterstitialClosed();
        void onR1EngageInterstitialFailedToLoad();
        void onR1EngageInterstitialClicked();
    }

    @Override
    protected void setR1EngagePlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    @Override
    protected void setR1AdClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    @Override
    public void loadNativeAd() {
        String url = R1Defines.R1_ENGAGE_STATIC_SERVER + R1Defines.getVersionString() + R1Defines.INTERSTITIAL_PAGE;

        Intent i = new Intent(mContext, R1Publisher.class);
        // Type 1 is also the code that R1InternalEventBroadcastReceiver passes to R1AdProxy for
        // interstitial loads.
        i.putExtra("r1EngageAdType", 1);
        i.putExtra("r1EngageLoadUrl", R1Utils.formatUrl(url));
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
    }

    @Override
    public void loadMraidAd(String url) {
        Intent i = new Intent(mContext, R1MraidActivity.class);
        i.putExtra("r1EngageAdType", 1);
        i.putExtra("r1EngageLoadUrl", R1Utils.formatUrl(url));
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
    }

    @Override
    public void loadAdListener(R1EngageAdListener listener) {
        // The receiver is registered on mContext and unregisters itself after a close broadcast,
        // so each call here covers one ad up to its close.
        receiver = new R1InternalEventBroadcastReceiver(listener);
        receiver.register(mContext);
    }
}
