/*
 * Wraps an Engage banner ad inside a FrameLayout that the caller supplies. The constructor records
 * the activity, the parent and the size. Either load method then builds a controller, loads a URL
 * into it and adds the controller's container, centered, to the parent at that size. The native
 * path loads a fixed banner page built from R1Defines, while the MRAID path loads the URL it is
 * given and hands the controller the stored click URL. Controller callbacks forward clicks and
 * closes to mListener, and clicks and expands also reach R1TransactionManager. cleanup destroys
 * the controller, and clearAllViews empties the parent and releases it.
 */
package com.valdedex.engage.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdedex.engage.mraid.R1MraidController;
import com.valdedex.engage.utils.R1EngageLogger;
import com.valdedex.engage.utils.R1Utils;

public class R1EngageBanner extends R1EngageAd {

	/**
	 * Callbacks a banner host implements; in this class only Clicked and Closed are called, from
	 * the controller listeners below.
	 */
	public interface R1EngageBannerListener extends R1EngageAdListener{
		void onR1EngageBannerLoaded();
		void onR1EngageBannerClosed();
		void onR1EngageBannerFailedToLoad();
		void onR1EngageBannerClicked();
	}

    /**
     * Same codes as R1EngageBannerSize, and CUSTOM_SIZE matches R1EngageBannerView.CUSTOM_SIZE.
     */
    public static final int BANNER_300_50 	= 0;
    public static final int BANNER_320_50 	= 1;
    public static final int BANNER_300_250 	= 2;
    public static final int BANNER_480_50 	= 3;
    public static final int BANNER_728_90 	= 4;
    public static final int BANNER_1024_90 	= 5;
    public static final int CUSTOM_SIZE = 7;
	
	private R1EngageBannerListener mListener;
	private FrameLayout mParent;
	private R1NativeController controller;
	/**
	 * Boxed so clearAllViews can null them; both load methods unbox them when sizing the
	 * container, so they must run before clearAllViews.
	 */
	private Integer mWidth, mHeight;
    private String adClickUrl;
    private Bundle adNetworkBundle;
	
	@Override
	protected void setR1EngagePlacementId(String placementId){
		mPlacementId = placementId;
	}

	@Override
	protected void setR1AdClickUrl(String clickUrl) {
		mClickUrl = clickUrl;
	}
	
	@Override
    public void loadAdListener(R1EngageAdListener listener) {
		// The listener must implement R1EngageBannerListener, or this cast throws
		// ClassCastException.
		mListener = (R1EngageBannerListener)listener;
	}
	
	public R1EngageBanner(Activity context, ViewGroup parent, int width, int height) {
		mContext = context;
		// The parent must be a FrameLayout because of this cast; null passes the cast, and
		// getParentId then reports -1.
		mParent = (FrameLayout)parent;
		mWidth = width;
		mHeight = height;

        adNetworkBundle = new Bundle();
        adNetworkBundle.putString("Ad Network Name", "engage");
	}
	
	public int getParentId() {
		// Returns -1 when no parent was given or after clearAllViews has nulled it.
		return mParent != null ? mParent.getId() : -1;
	}

	public void setAdListener(R1EngageBannerListener listener) {
		mListener = listener;
	}

	@Override
	protected void loadNativeAd() {
		String url = R1Defines.R1_ENGAGE_STATIC_SERVER + R1Defines.getVersionString() + R1Defines.BANNER;
		// Type 0 and the placement id are stored by the controller and handed to the native JS
		// interface in attachWebViewClients.
		controller = new R1NativeController((Activity) mContext, 0, mPlacementId);
		controller.disableScrolling();
		// Must be set before attachWebViewClients, because the controller passes its current
		// listener to the native interface at that call; only clicks are forwarded.
		controller.setAdListener(new R1NativeController.NativeAdListener() {
			@Override
			public void onAdClose() {
			}

			@Override
			public void onAdOpen() {
			}

			@Override
			public void onAdLoaded(View view) {
			}

			@Override
			public void onAdFailedToLoad() {
			}

			@Override
			public void onAdClick() {
				mListener.onR1EngageBannerClicked();
			}
		});
        controller.attachWebViewClients();
        controller.loadUrl(url);
		// The container is sized from mWidth and mHeight through R1Utils.asIntPixels and centered;
		// it is added after loadUrl, so the web view is already inside it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(R1Utils.asIntPixels(mWidth,mContext),R1Utils.asIntPixels(mHeight,mContext));
		params.gravity = Gravity.CENTER;
		mParent.addView(controller.getAdContainer(), params);
	}
	
	@Override
	protected void loadMraidAd(String url) {
		// R1MraidController is stored in the R1NativeController field and cast back below for the
		// calls that only the MRAID controller has.
		controller = new R1MraidController((Activity) mContext, 0, mPlacementId);
		controller.attachWebViewClients();
        controller.loadUrl(url);

		// Set click url
		((R1MraidController)controller).setAdClickUrl(mClickUrl);

		((R1MraidController)controller).setAdListener(new R1MraidController.MraidListener() {
			@Override
			public void onAdClose() {
				mListener.onR1EngageBannerClosed();
			}

			@Override
			public void onAdOpen() {

			}

			@Override
			public void onAdLoaded(View view) {

			}

			@Override
			public void onAdFailedToLoad() {

			}

			@Override
			public void onAdClick() {
				mListener.onR1EngageBannerClicked();
                // The banner listener is registered with R1TransactionManager after the click
                // callback has run.
                R1TransactionManager.getInstance().setAdInstanceListener(mListener);
			}
			
			@Override
			public void onAdResize(ViewGroup rootView) {

			}
			
			@Override
			public void onAdExpand() {
				// An expand is reported to R1TransactionManager with the application context;
				// cleanup later calls resetEnterCount on the same singleton.
				R1TransactionManager.getInstance().enterToAdContent(mContext.getApplicationContext());

			}

			@Override
			public void onAdCollapsed() {

			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(R1Utils.asIntPixels(mWidth,mContext),R1Utils.asIntPixels(mHeight,mContext));
		params.gravity = Gravity.CENTER;
		mParent.addView(controller.getAdContainer(), params);
	}
	
	public void clearAllViews() {
		R1EngageLogger.info("Clear","Clear all views");
		
		// Afterwards the instance holds no context, parent or size, so neither load method can run
		// on it again; cleanup is a separate call and is still needed to destroy the controller.
		mContext = null;
		if (mParent != null) {
			mParent.removeAllViews();
		}
		mParent = null;
		mWidth = null;
		mHeight = null;
	}

	public void cleanup() {

        // The reset runs on every cleanup, even when no ad was ever loaded.
        R1TransactionManager.getInstance().resetEnterCount();
		
		// Skipped if no ad was loaded, since controller is only created by the
		// load methods.
		if (controller != null) {
			controller.destroy();
		}
	}
}
