/*
 * Opens the offer wall as a separate activity with ad type 2. The native path launches R1Publisher
 * with the offer wall page from R1Defines, and the MRAID path launches R1MraidActivity with the
 * URL it is given. Both paths add the click URL and the placement id, and events return through
 * the broadcast receiver set up in loadAdListener.
 */
package com.valdedex.engage.publisher;

import android.content.Context;
import android.content.Intent;

import com.valdedex.engage.mraid.R1MraidActivity;
import com.valdedex.engage.utils.R1Utils;

public class R1EngageOfferwall extends R1EngageAd {
    R1EngageOfferwall(Context ctx) {
        mContext = ctx;
    }

    public interface R1EngageOfferwallListener extends R1EngageAdListener {
        void onR1EngageOfferwallLoaded();
        void onR1EngageOfferwallClosed();
        void onR1EngageOfferwallFailedToLoad();
        void onR1EngageOfferwallClicked();
    }

    @Override
    protected void loadMraidAd(String url) {
        Intent i = new Intent(mContext, R1MraidActivity.class);
        i.putExtra("r1EngageAdType", 2);
        // Unlike the interstitial and video launchers, this puts the load URL in as given, while
        // the click URL still goes through R1Utils.formatUrl.
        i.putExtra("r1EngageLoadUrl", url);
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
    }

    @Override
    protected void loadNativeAd() {
        String url = R1Defines.R1_ENGAGE_STATIC_SERVER + R1Defines.getVersionString() + R1Defines.OFFERWALL_PAGE;

        Intent i = new Intent(mContext, R1Publisher.class);
        i.putExtra("r1EngageAdType", 2);
        // As in loadMraidAd, the page URL built above is not passed through formatUrl.
        i.putExtra("r1EngageLoadUrl", url);
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
    }

    @Override
    public void loadAdListener(R1EngageAdListener listener) {
        // The offer wall callbacks fire only if the listener implements R1EngageOfferwallListener
        // and not R1EngageInterstitialListener, which the receiver checks first.
        receiver = new R1InternalEventBroadcastReceiver(listener);
        receiver.register(mContext);
    }

    @Override
    protected void setR1EngagePlacementId(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    protected void setR1AdClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }
}
