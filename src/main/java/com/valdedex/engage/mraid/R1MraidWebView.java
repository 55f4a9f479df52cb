package com.valdedex.engage.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdedex.engage.mraid.R1MraidCloseButton.ClosePosition;
import com.valdedex.engage.publisher.R1NativeWebView;
import com.valdedex.engage.utils.R1EngageLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public final class R1MraidWebView extends R1NativeWebView {
	private static String TAG = R1MraidWebView.class.getSimpleName();
	/**
	 * Receives every parsed page command and the page-loaded and visibility events. While it is
	 * null, commands are still parsed and still answered with error and complete events, but the
	 * listener calls are skipped. storePicture and createCalendarEvent do not use it.
	 */
	private MraidBridge mraidBridgeListener;
	/**
	 * Written only by onVisibilityChanged and read by getWebViewVisibility.
	 */
	private boolean isVisible;
	private boolean isExecuted;
	/**
	 * Created lazily on the first loadMraidWebViewJS call and reused, so repeated calls reinstall
	 * the same instances.
	 */
	private R1MraidWebViewClient r1WebViewClient;
	private R1MraidWebChromeClient r1WebChromeClient;
	
	@TargetApi(17)
	public R1MraidWebView(Context context) {
		// Passes the application context rather than the caller's context to the superclass, so
		// getContext() in the inner clients returns that context.
		super(context.getApplicationContext());
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// With false, every drag is consumed, so the creative cannot be scrolled by touch while
		// taps still reach it.
		initializeOnTouchListener(false);
		getSettings().setLoadWithOverviewMode(true);
		
		// Only on SDK levels above 17 is media allowed to start without a user tap.
		if (Build.VERSION.SDK_INT > 17)
			getSettings().setMediaPlaybackRequiresUserGesture(false);
	}
	
	void initializeOnTouchListener(final boolean isScrollable) {
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes the event. For example, with isScrollable false an
				// ACTION_MOVE returns true, while ACTION_DOWN and ACTION_UP return false and reach
				// the WebView.
				return event.getAction() == MotionEvent.ACTION_MOVE && !isScrollable;
			}
		});
	}
	
	/**
	 * Must run before content is loaded for bridge URLs to be intercepted and for alerts and
	 * prompts to be auto-confirmed.
	 */
	public void loadMraidWebViewJS() {
		if(r1WebViewClient == null)
		{
			r1WebViewClient = new R1MraidWebViewClient();
		}
		if(r1WebChromeClient == null)
		{
			r1WebChromeClient = new R1MraidWebChromeClient();
		}
		setWebViewClient(r1WebViewClient);
		setWebChromeClient(r1WebChromeClient);
	}
	
	@Override
	public void setContentHtml(String contentHtml) {
		// Null base URL and history URL; the string is loaded as UTF-8 HTML.
		this.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);
	}
	
	@Override
	public void setContentUrl(String url) {
		if (url != null)
			loadUrl(url);
	}
	
	public void setMraidBridgeListener(MraidBridge mraidBridgeListener) {
		this.mraidBridgeListener = mraidBridgeListener;
	}
	
	public boolean getWebViewVisibility() {
		return isVisible;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * A javascript: URL is evaluated in the currently loaded page instead of navigating. Null
	 * scripts are ignored, and every script is logged at debug level.
	 */
	public void injectJavaScript(String js) {
		if (js != null) {
			R1EngageLogger.debug(TAG, js);
			loadUrl("javascript:" + js);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive. Null maps to TOP_RIGHT, while any unrecognised value
	 * maps to TOP_LEFT; for example "Top-Right" yields TOP_LEFT.
	 */
	private ClosePosition parseClosePosition(final String command) {
		ClosePosition closePosition;
		if (command == null)
			closePosition = ClosePosition.TOP_RIGHT;
		else if (command.equals("top-left"))
			closePosition = ClosePosition.TOP_LEFT;
		else if (command.equals("top-right"))
			closePosition = ClosePosition.TOP_RIGHT;
		else if (command.equals("center"))
			closePosition = ClosePosition.CENTER;
		else if (command.equals("bottom-left"))
			closePosition = ClosePosition.BOTTOM_LEFT;
		else if (command.equals("bottom-right"))
			closePosition = ClosePosition.BOTTOM_RIGHT;
		else if (command.equals("top-center"))
			closePosition = ClosePosition.TOP_CENTER;
		else if (command.equals("bottom-center"))
			closePosition = ClosePosition.BOTTOM_CENTER;
		else
			closePosition = ClosePosition.TOP_LEFT;
		return closePosition;
	}

	
	void notifyReady() {
		injectJavaScript("mraidbridge.notifyReadyEvent();");
	}

	void notifyIsViewable(boolean isVisibleOnScreen) {
		// Boolean concatenation emits the bare literal true or false, which the script reads as a
		// boolean.
		injectJavaScript("mraidbridge.setIsViewable(" + isVisibleOnScreen + ")");
	}

	/**
	 * Sends four properties in dps in one script: screen size from the screen rect, max size from
	 * the root view, default position from the ad container, and current position from this view.
	 * Each getter is called anew for every value. For example, a web view rect of 320x50 at
	 * (0,100) yields setCurrentPosition(0,100,320,50).
	 */
	public void notifyScreenDimensions(final R1MraidScreenViewsDimen r1MraidScreenViewsDimen,
			Context context) {
		injectJavaScript("mraidbridge.setScreenSize("
				+ r1MraidScreenViewsDimen.getScreenRectInDps(context).width() + ","
				+ r1MraidScreenViewsDimen.getScreenRectInDps(context).height() + ");mraidbridge.setMaxSize("
				+ r1MraidScreenViewsDimen.getRootViewRectInDps(context).width() + ","
				+ r1MraidScreenViewsDimen.getRootViewRectInDps(context).height() + ");mraidbridge.setDefaultPosition("
				+ r1MraidScreenViewsDimen.getAdContainerInDps(context).left + ","
				+ r1MraidScreenViewsDimen.getAdContainerInDps(context).top + ","
				+ r1MraidScreenViewsDimen.getAdContainerInDps(context).width() + ","
				+ r1MraidScreenViewsDimen.getAdContainerInDps(context).height() + ");mraidbridge.setCurrentPosition("
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).left + ","
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).top + ","
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).width() + ","
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).height() + ")");
		// Sent as a second script after the setters above, with the web view's width and height,
		// for example notifySizeChangeEvent(320,50).
		injectJavaScript("mraidbridge.notifySizeChangeEvent("
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).width() + ","
				+ r1MraidScreenViewsDimen.getWebViewRectInDps(context).height() + ")");
	}

	void notifyPlacementType(R1MraidPlacementType r1MraidPlacementType) {
		// JSONObject.quote adds double quotes and escapes the text, so the value becomes a valid
		// JS string literal.
		injectJavaScript("mraidbridge.setPlacementType("
				+ JSONObject.quote(r1MraidPlacementType.getPlacementType()) + ")");
	}

	void notifyViewState(R1MraidViewState r1MraidViewState) {
		injectJavaScript("mraidbridge.setState("
				+ JSONObject.quote(R1MraidViewState.getMraidViewState(r1MraidViewState)) + ")");
	}

	void notifySupports(boolean sms, boolean tel, boolean calendar, boolean storePicture,
			boolean inlineVideo) {
		// Argument order is fixed as sms, tel, calendar, storePicture, inlineVideo.
		injectJavaScript("mraidbridge.setSupports(" + sms + "," + tel + "," + calendar + ","
				+ storePicture + "," + inlineVideo + ")");
	}
	
	/**
	 * Called by shouldOverrideUrlLoading when a mraid: command throws; the method name and message
	 * are quoted as JS strings.
	 */
	void runErrorEvent(String method, String errorMessage) {
		injectJavaScript("window.mraidbridge.notifyErrorEvent("
				+ JSONObject.quote(method) + ", "
				+ JSONObject.quote(errorMessage) + ")");
	}
	
	/**
	 * Sent after every mraid: command, whether or not it failed.
	 */
	void runCompleteEvent(String method) {
		injectJavaScript("window.mraidbridge.nativeCallComplete("
				+ JSONObject.quote(method) + ")");
	}

	private class R1MraidWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Cookies are enabled and synced after each finished page, before the listener hears
			// onPageLoaded.
			CookieSyncManager.createInstance(getContext());
			CookieManager.getInstance().setAcceptCookie(true);
			
			if (CookieSyncManager.getInstance() != null) {
				CookieSyncManager.getInstance().sync();
			}
			getContext();
			
			if (mraidBridgeListener != null)
				mraidBridgeListener.onPageLoaded();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			URI uri;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				return true;
			}
			
			final String scheme = uri.getScheme();
			if (scheme.equals("mraid")) {
				final String method = uri.getHost();
				
				HashMap<String,String> keymap = new HashMap<String,String>();
				List<NameValuePair> query = URLEncodedUtils.parse(uri, "UTF-8");
				
				for (NameValuePair nameValuePair : query) {
					keymap.put(nameValuePair.getName(), nameValuePair.getValue());
				}
				
				// NumberFormatException from Integer.parseInt and errors from URI.create are
				// IllegalArgumentExceptions, so a missing or non-numeric value becomes an error
				// event instead of escaping. Other runtime exceptions are not caught here.
				try {
					runEvent(method, keymap);
				}
				catch (R1MraidException ex) {
					runErrorEvent(method, ex.getMessage());
				}
				catch (IllegalArgumentException ex) {
					runErrorEvent(method, ex.getMessage());
				}
				runCompleteEvent(method);
				
			} else if (scheme.equals("mraidext")) {
				final String mraidextMethod = uri.getHost();
				HashMap<String,String> keymap = new HashMap<String,String>();
				List<NameValuePair> query = URLEncodedUtils.parse(uri, "UTF-8");
				
				for (NameValuePair nameValuePair : query) {
					keymap.put(nameValuePair.getName(), nameValuePair.getValue());
				}
				// mraidext commands send no error or complete event back to the page.
				runMraidExtEvent(mraidextMethod, keymap);
				
			} else {
				// Every other scheme, such as http or tel, is handed to the listener as an
				// external URL.
				if (uri != null  && mraidBridgeListener != null)				
					mraidBridgeListener.onOpenExternalUrl(uri);
			}
			return true;
		}

		/**
		 * Only exact lowercase "portrait" or "landscape" are recognised; null or anything else
		 * gives NONE.
		 */
		private R1MraidOrientation parseOrientation(final String requestedOrientation) {
			R1MraidOrientation mraidOrientation;
			if ("portrait".equals(requestedOrientation)) {
				mraidOrientation = R1MraidOrientation.PORTRAIT;
			}
			else if ("landscape".equals(requestedOrientation))
				mraidOrientation = R1MraidOrientation.LANDSCAPE;
			else 
				mraidOrientation = R1MraidOrientation.NONE;
			
			return mraidOrientation;
		}

		/**
		 * videoEnded is the only mraidext command handled; others are ignored silently.
		 */
		public void runMraidExtEvent(final String method, HashMap<String, String> parameterMap) {
			if (method.equals("videoEnded")) {
				if (mraidBridgeListener != null) {
					String videoId = parameterMap.get("videoId");
					mraidBridgeListener.onVideoEnded(videoId);
				}
			}
		}

		public void runEvent(final String method, HashMap<String, String> parameterMap) throws R1MraidException {
			if (method.equals("close")) {
				if (mraidBridgeListener != null)
					mraidBridgeListener.onClose();
			} else if (method.equals("resize")) { //height, width, offsetX, offsetY, customClosePosition, allowOffscreen
				// All four numbers are required: a missing one makes Integer.parseInt throw, which
				// reaches the page as an error event.
				int intHeight = Integer.parseInt(parameterMap.get("height"));
				int intWidth = Integer.parseInt(parameterMap.get("width"));
				int intOffsetX = Integer.parseInt(parameterMap.get("offsetX"));
				int intOffsetY = Integer.parseInt(parameterMap.get("offsetY"));
				ClosePosition closePosition = parseClosePosition(parameterMap.get("customClosePosition"));
				// Boolean.parseBoolean is true only for "true", ignoring case; a missing value
				// gives false.
				boolean offscreen = Boolean.parseBoolean(parameterMap.get("allowOffscreen"));
				if (mraidBridgeListener != null)
					mraidBridgeListener.onResize(intWidth, intHeight, intOffsetX,
							intOffsetY, closePosition, offscreen);
			} else if (method.equals("expand")) { //url, width, shouldUseCustomClose
				// url is optional and stays null when absent; width is read only to be logged.
				URI uri = null;
				if (parameterMap.get("url") != null)
					uri = URI.create(parameterMap.get("url"));
				String width = parameterMap.get("width");
				R1EngageLogger.debug(TAG, "Width from expand " + width);
				boolean shouldUseCustomClose = Boolean.parseBoolean(parameterMap.get("shouldUseCustomClose"));
				if (mraidBridgeListener != null)
					mraidBridgeListener.onExpand(uri, shouldUseCustomClose);
			} else if (method.equals("usecustomclose")) { //shouldUseCustomClose
				if (R1MraidWebView.this.mraidBridgeListener != null)
					R1MraidWebView.this.mraidBridgeListener.onUseCustomClose(Boolean.parseBoolean(parameterMap.get("shouldUseCustomClose")));
			} else if (method.equals("open")) { //url
				// open without a url fails with an R1MraidException, which becomes an error event.
				if (parameterMap.get("url") == null)
					throw new R1MraidException("Missing url");
				URI uri = URI.create(parameterMap.get("url"));
				if (mraidBridgeListener != null)
					mraidBridgeListener.onOpen(uri);
			} else if (method.equals("setOrientationProperties")) { //allowOrientationChange, forceOrientation
				boolean allowOrientationChange = Boolean.parseBoolean(parameterMap.get("allowOrientationChange"));
				R1MraidOrientation mraidOrientation = parseOrientation(parameterMap.get("forceOrientation"));
				if (mraidBridgeListener != null)
					mraidBridgeListener.onSetOrientationProperties(allowOrientationChange, mraidOrientation);
			} else if (method.equals("playVideo")) {
				if (parameterMap.get("uri") == null)
					throw new R1MraidException("Missing uri");
				URI uri = URI.create(parameterMap.get("uri"));
				if (mraidBridgeListener != null)
					mraidBridgeListener.onPlayVideo(uri);
			} else if (method.equals("storePicture")) {
				// Without a uri nothing happens and no error is reported; when present, the
				// picture is stored through the application context without the listener.
				URI uri = parameterMap.get("uri") != null ? URI.create(parameterMap.get("uri")) : null;
				if (uri != null)
					R1MraidDeviceNativeController.downloadAndStorePicture(getContext().getApplicationContext(), uri.toString());
			} else if (method.equals("createCalendarEvent")) {
				// The whole parameter map is passed on unchanged.
				R1MraidDeviceNativeController.createAndLoadCalendar(getContext(), parameterMap);
			} else if (method.equals("videoEnded")) {
				if (mraidBridgeListener != null) {
					String videoId = parameterMap.get("videoId");
					mraidBridgeListener.onVideoEnded(videoId);
				}
			} else  {
				// Any unknown command reaches the page as an error event "No Method found",
				// followed by the usual complete event.
				throw new R1MraidException("No Method found");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	private class R1MraidWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			R1EngageLogger.debug("", message);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			R1EngageLogger.debug("", message);
			// Confirmed without a value, after logging the prompt message.
			result.confirm();
			return true;
		}
		
		@Override
		@TargetApi(7)
		public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
		
		@Override
		@TargetApi(7)
		public void onHideCustomView() {
			super.onHideCustomView();
		}
		
	}
	
	
	/**
	 * Callbacks for the listener set via setMraidBridgeListener. The R1MraidException declared on
	 * onClose, onResize and onExpand is caught by shouldOverrideUrlLoading and sent to the page as
	 * an error event.
	 */
	public static interface MraidBridge {
		void onVisibilityChange(boolean isVisibile);
		void onClose() throws R1MraidException;
		void onResize(int width, int height, int offsetX, int offsetY, ClosePosition closePosition,
				boolean allowOffscreen) throws R1MraidException;
		void onExpand(URI url, boolean isCustomCloseButton) throws R1MraidException;
		void onUseCustomClose(boolean isCustomClose);
		void onOpenExternalUrl(URI uri);
		void onVideoEnded(String videoId);
		void onOpen(URI uri);
		void onSetOrientationProperties(boolean allowOrientationChange,
				R1MraidOrientation mraidOrientation);
		void onPlayVideo(URI uri);
		void onPageLoaded();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// Visibility 0 is View.VISIBLE; INVISIBLE and GONE both count as not visible. changedView
		// may be this view or an ancestor whose visibility changed.
		isVisible = (visibility == 0) ? true : false;
		if (mraidBridgeListener != null)
			mraidBridgeListener.onVisibilityChange((visibility == 0) ? true : false);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		getVisibility();
		// Window visibility changes are only logged; isVisible and the listener are not updated
		// here.
		R1EngageLogger.info(TAG, "onWindowVisibilityChanged " + visibility);
	}
}
