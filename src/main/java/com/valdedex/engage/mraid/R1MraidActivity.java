/*
 * Hosts a full-screen MRAID ad in an R1MraidController built from the placement type, placement id
 * and url that the base activity provides. The controller's callbacks become local broadcasts for
 * load, failure, click and close, and close also finishes the activity. Back is first offered to
 * the controller as an MRAID close and falls back to the default behaviour when the controller has
 * nothing to close. Lifecycle calls are passed on to the controller, and finishing leaves the ad
 * content through the transaction manager.
 */
package com.valdedex.engage.mraid;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdedex.engage.publisher.R1BaseActivity;
import com.valdedex.engage.publisher.R1InternalEventBroadcastReceiver;
import com.valdedex.engage.publisher.R1TransactionManager;

/**
 * Full-screen MRAID ad (interstitial, offerwall or video by the r1EngageAdType extra) started by
 * R1EngageInterstitial, R1EngageOfferwall and R1EngageVideo. The ad's events go out as the same
 * local broadcasts R1Publisher sends; closing the ad (its close region, mraid.close() or Back)
 * ends the activity.
 */
public class R1MraidActivity extends R1BaseActivity {

    private R1MraidController mraidController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mraidController = new R1MraidController(this, placementType, placementId);
        // Also stored in the base class's controller field so that the base's code works on the
        // same object.
        controller = mraidController;
        // The controller uses this url to report clicks and a finished video to the server.
        mraidController.setAdClickUrl(getIntent().getStringExtra("r1EngageClickUrl"));
        mraidController.setAdListener(new R1MraidController.MraidListener() {
            @Override
            public void onAdClose() {
                // The close broadcast goes out before finish, so receivers hear it while the
                // activity still exists.
                R1InternalEventBroadcastReceiver.sendBroadcast(R1InternalEventBroadcastReceiver.ACTION_AD_CLOSE,
                        getApplicationContext());
                finish();
            }

            // Open, resize, expand and collapse need no broadcast here.
            @Override
            public void onAdOpen() {
            }

            @Override
            public void onAdLoaded(View view) {
                R1InternalEventBroadcastReceiver.sendBroadcast(R1InternalEventBroadcastReceiver.ACTION_AD_LOAD,
                        getApplicationContext());
            }

            @Override
            public void onAdFailedToLoad() {
                R1InternalEventBroadcastReceiver.sendBroadcast(R1InternalEventBroadcastReceiver.ACTION_AD_FAIL,
                        getApplicationContext());
            }

            @Override
            public void onAdClick() {
                R1InternalEventBroadcastReceiver.sendBroadcast(R1InternalEventBroadcastReceiver.ACTION_AD_CLICK,
                        getApplicationContext());
            }

            @Override
            public void onAdResize(ViewGroup rootView) {
            }

            @Override
            public void onAdExpand() {
            }

            @Override
            public void onAdCollapsed() {
            }
        });
        // The bridge listener and MRAID script must be in place before the content loads, or the
        // page-loaded callback would not reach the controller.
        mraidController.attachWebViewClients();
        mraidController.loadUrl(url);
        setContentView(mraidController.getAdContainer(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        try {
            // Closing collapses an expanded or resized ad, or hides the ad and fires onAdClose,
            // which finishes the activity; the exception means there was nothing to close.
            mraidController.onClose();
        } catch (R1MraidException e) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mraidController.pause();
        // Leaving the ad ends the ad content R1BaseActivity entered.
        if (isFinishing()) {
            R1TransactionManager.getInstance().returnFromAdContent(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mraidController.resume();
    }

    @Override
    protected void onDestroy() {
        // Removes the controller's views and web views before the activity is torn down.
        mraidController.destroy();
        super.onDestroy();
    }
}
