/*
 * Owns one R1NativeWebView and the FrameLayout that holds it, and hands out that layout as the ad
 * container. Callers construct the controller, optionally set a listener and disable scrolling,
 * and then call attachWebViewClients to bind the JS interface. They then call loadUrl, which puts
 * the web view into the container and sets its content. pause, resume and destroy act on the web
 * view, and destroy also drops the container.
 */
package com.valdedex.engage.publisher;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class R1NativeController {

    public interface NativeAdListener{
        public void onAdLoaded(View adView);
        public void onAdFailedToLoad();
        public void onAdOpen();
        public void onAdClose();
        public void onAdClick();
    }
	
	protected final Activity mContext;
	protected final int mPlacementType;
	protected String mPlacementId;
	private R1NativeWebView mNativeWebView;
	/**
	 * Either a new FrameLayout or the layout given to the second constructor; null after destroy.
	 */
	protected FrameLayout mDefaultLayout;
	private NativeAdListener adListener;

	private static final String JS_NATIVE_INTERFACE = "R1AndroidNativeInterface";
	private static final String JS_NATIVE_GB_FIX = "_gbjsfix:";
	
	public R1NativeController(Activity context, int type, String placementId) {
		
		mContext = context;
		mPlacementType = type;
		mPlacementId = placementId;

		// Below API 11 the web view gets the activity, and from API 11 on it gets the application
		// context; the container always uses the activity.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mNativeWebView = new R1NativeWebView(context);
		} else {
			mNativeWebView = new R1NativeWebView(context.getApplicationContext());
		}

		mDefaultLayout = new FrameLayout(context);
				
	}
	
	public void disableScrolling(){

		// Returns without doing anything after destroy or removeWebView.
		if (mNativeWebView == null) return;

        mNativeWebView.setHorizontalScrollBarEnabled(false);
        mNativeWebView.setVerticalScrollBarEnabled(false);
        mNativeWebView.initializeOnTouchListener(false);
        mNativeWebView.setScrollContainer(false);
	}
	
	public R1NativeController(Activity context, int type, String placementId, FrameLayout mOriginalParentLayout) {
		
		mContext = context;
		mPlacementType = type;
		mPlacementId = placementId;
		mNativeWebView = new R1NativeWebView(context);
		// This constructor always gives the web view the activity and uses the caller's layout as
		// the container, so destroy removes every view from that caller layout too.
		mDefaultLayout = mOriginalParentLayout;	
		
	}

	public void attachWebViewClients() {
		// adListener is read at this moment, so setAdListener must be called before this for
		// clicks to reach the listener.
		R1AndroidNativeInterface nativeInterface = new R1AndroidNativeInterface(mContext, mPlacementType, mNativeWebView, false, 0, mPlacementId, adListener);
		mNativeWebView.loadNativeWebViewJSInterface(nativeInterface, JS_NATIVE_INTERFACE, JS_NATIVE_GB_FIX);
	}
	
	public void loadUrl(String mUrl){

		FrameLayout.LayoutParams mDefaultLayoutLP = new FrameLayout.LayoutParams(
							      ViewGroup.LayoutParams.FILL_PARENT, 
							      ViewGroup.LayoutParams.FILL_PARENT);
	  
		// Adds the web view on the first call; later calls reuse the view already attached.
		if (mNativeWebView.getParent() == null) {
			mDefaultLayout.addView(mNativeWebView,mDefaultLayoutLP);
		}

		// Center the content
		mDefaultLayout.setForegroundGravity(Gravity.CENTER);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Only before API 11 does the web view get initLayout with the activity and the
            // container.
            mNativeWebView.initLayout(mContext, mDefaultLayout);
        }

		// Needs a live web view and container, so call it before destroy or removeWebView.
		mNativeWebView.setContentUrl(mUrl);
	}

	public void setAdListener(NativeAdListener listener){
		adListener = listener;
	}
	
	public FrameLayout getAdContainer() {		
		return mDefaultLayout;
	}
	
	/**
	 * Get the internal webview
	 * @return the internal webview
	 */
	protected R1NativeWebView getWebView(){
		return mNativeWebView;
	}
	
	/**
	 * Set the webview to null
	 */
	public void removeWebView(){
		// Drops the reference without destroying the view or removing it from the container;
		// pause, resume, disableScrolling and destroy then skip it.
		mNativeWebView = null;  
	}
	
	/**
	 * Pause the webview execution
	 */
	public void pause(){
		if(mNativeWebView != null){
			mNativeWebView.onPause();
		}
	}
	
	/**
	 * Resume the webview execution
	 */
	public void resume(){
		if(mNativeWebView != null){
			mNativeWebView.onResume();
		}
	}
	
	/**
	 * Free all resources
	 */
	public void destroy(){

		// The web view is detached and destroyed here, and later getAdContainer returns
		// null.
		if(mDefaultLayout != null){
			mDefaultLayout.removeAllViews();
		}

		if(mNativeWebView != null){
			mNativeWebView.destroy();
			// Nulled so that pause, resume and a second destroy skip it.
			mNativeWebView = null;
		}
		
		mDefaultLayout = null;		
	}
}
