/*
 * Plays a video ad in a separate activity with ad type 3, passing the formatted load URL, the
 * formatted click URL and the placement id as extras. The native path always uses R1Publisher and
 * the video page from R1Defines. The MRAID path uses R1MraidActivity on API 11 and above and
 * R1Publisher below that. Callbacks arrive through the broadcast receiver set up in
 * loadAdListener.
 */
package com.valdedex.engage.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valdedex.engage.mraid.R1MraidActivity;
import com.valdedex.engage.utils.R1Utils;

public class R1EngageVideo extends R1EngageAd {
    R1EngageVideo(Context ctx) {
        mContext = ctx;
    }

    public interface R1EngageVideoListener extends R1EngageAdListener {
        void onR1EngageVideoLoaded();
        void onR1EngageVideoClosed();
        void onR1EngageVideoFailedToLoad();
        void onR1EngageVideoClicked();
    }

    /**
     * R1InternalEventBroadcastReceiver never checks for this interface, so a listener that
     * implements only this one gets no load, fail, click or close callbacks from it.
     */
    public interface R1EngagePreLoadVideoListener extends R1EngageAdListener {
        void onR1EngageVideoPreloaded();
        void onR1EngageVideoFailedToPreLoad();
    }

    @Override
    public void loadNativeAd() {
        String url = R1Defines.R1_ENGAGE_STATIC_SERVER + R1Defines.getVersionString() + R1Defines.PLAY_VIDEO_PAGE;

        Intent i = new Intent(mContext, R1Publisher.class);
        i.putExtra("r1EngageAdType", 3);
        i.putExtra("r1EngageLoadUrl", R1Utils.formatUrl(url));
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
    }

    @Override
    protected void loadMraidAd(String url) {
        Intent i;
        // HONEYCOMB is API level 11; older devices get R1Publisher even for MRAID content,
        // matching the API 11 split used for the web view context in R1NativeController.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            i = new Intent(mContext, R1Publisher.class);
        } else {
            i = new Intent(mContext, R1MraidActivity.class);
        }
        i.putExtra("r1EngageAdType", 3);
        i.putExtra("r1EngageLoadUrl", R1Utils.formatUrl(url));
        i.putExtra("r1EngageClickUrl", R1Utils.formatUrl(mClickUrl));
        i.putExtra("r1EngagePlacementId", mPlacementId);
        mContext.startActivity(i);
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
    public void loadAdListener(R1EngageAdListener listener) {
        // The receiver runs the video callbacks only when the listener does not also implement the
        // interstitial or offer wall interface, since it checks those first.
        receiver = new R1InternalEventBroadcastReceiver(listener);
        receiver.register(mContext);
    }
}
