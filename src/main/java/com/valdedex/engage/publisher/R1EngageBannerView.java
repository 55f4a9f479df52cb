/*
 * A FrameLayout that hosts one R1WebView banner, sized either by a type code or by explicit
 * dimensions. setType or setSize stores a size in dp and applies layout params scaled by screen
 * density. loadAd creates the web view once, binds the native JS interface with the current type
 * and loads the URL from setUrl after a 200 ms delay. onResume and onPause forward to the web view
 * once it exists.
 */
package com.valdedex.engage.publisher;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class R1EngageBannerView extends FrameLayout{
    public static final int CUSTOM_SIZE = 7;      
    
    /* The Ad url */
	private String url;
	
	/* The dip density */
	private final float density;
	private int width;
	private int height;
		
    private R1WebView webView;
	
    private int type;

	public R1EngageBannerView(Context context){
		super(context);
	
        // Pixels per dp, read once and used by setLayoutSize and loadAd.
        density = context.getResources().getDisplayMetrics().density;

        setPadding(0,0,0,0);
        
		// The initial 320 by 50 is in raw pixels, not scaled by density, until setType or setSize
		// replaces it.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(320, 50);
		setLayoutParams(params);
	}

	public void setUrl(String url){
		this.url = url;
	}
	
	public void setType(int type) {
		
		this.type = type;
	
		Context context = getContext();
		if (context == null) {
			return;
		}
				
		// Unknown codes, including CUSTOM_SIZE, fall back to 320 by 50.
		switch (type) {
	        case R1EngageBannerSize.BANNER_300_250:
	            setLayoutSize(300, 250);
	            break;
	        case R1EngageBannerSize.BANNER_300_50:
	            setLayoutSize(300, 50);
	            break;
	        case R1EngageBannerSize.BANNER_320_50:
                setLayoutSize(320, 50);
                break;
	        case R1EngageBannerSize.BANNER_480_50:
                setLayoutSize(480, 50);
                break;
	        case R1EngageBannerSize.BANNER_728_90:
	            setLayoutSize(728, 90);
	            break;
	        case R1EngageBannerSize.BANNER_1024_90:
                setLayoutSize(1024, 90);
                break;
	        default:
	            setLayoutSize(320, 50);
	            break;
	    }
	}
	
	 /**
     * Sets the size of this ad.
     *
     * @param width
     *         The width in dp.
     * @param height
     *         The height in dp.
     */
    public void setSize(int width, int height) {
        
    	// The interface created in loadAd receives type 7 only if this runs before loadAd.
    	this.type = CUSTOM_SIZE;
        
        setLayoutSize(width, height);
    }

	private void setLayoutSize(int width, int height) {
		
		Context context = getContext();
		if (context == null) {
			return;
		}
				
		this.width = width;
		this.height = height;
		
		// The cast truncates after scaling: at density 1.5, 300 by 250 becomes 450 by 375 pixels,
		// and at density 1.33 a height of 50 becomes 66.
		ViewGroup.LayoutParams params = new LayoutParams((int)(this.width*density), (int)(height*density));
		setLayoutParams(params);
	}

	public int getType() {
		return this.type;
	}

	protected void loadAd(String trackId) {

		// The web view is created only once, and width and height are read at that point. A size
		// set later does not resize it, and without an earlier setType or setSize it is 0 by 0.
		if (webView == null) {

			webView = new R1WebView(getContext());

			webView.fixWebViewJSInterface(new R1AndroidNativeInterface(0, webView, true, type, trackId), "R1AndroidNativeInterface", "_gbjsfix:");

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width*density), (int)(height*density));
			params.gravity = Gravity.CENTER;
			addView(webView.getLayout(), params);
		}
		
		// Each call posts another delayed load, and url is read when the runnable runs, not when
		// it is posted.
		webView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		}, 200);
		
	}
	
	public void onResume() {
		if (webView != null) {
			webView.onResume();
		}
	}
	
	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

}
