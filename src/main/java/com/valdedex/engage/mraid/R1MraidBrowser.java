/*
 * An in-app browser Activity, started with an Intent whose extras hold the target URL under
 * "open_url" and a flag under "call_check". URLs that are not HTTP go to an outside app through
 * ACTION_VIEW, and the Activity closes once that app returns. HTTP URLs load in a WebView with a
 * bottom bar of back, forward, refresh and close buttons built in code. Market URLs that some app
 * can handle, whether they are the first URL or a link followed in the page, open that app and
 * close the browser. When the flag is set, entering and leaving ad content are reported to the
 * R1TransactionManager singleton from onCreate and onDestroy.
 */
package com.valdedex.engage.mraid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdedex.engage.publisher.R1NativeWebView;
import com.valdedex.engage.publisher.R1TransactionManager;
import com.valdedex.engage.utils.R1Utils;

public class R1MraidBrowser extends Activity {

	private static final String BACKGROUND_COLOR = "#1C1C1C";
	/**
	 * Encoded image data that R1Utils.createButtonDrawable turns into the back button's icon.
	 * BUTTON_CLOSE, BUTTON_FORWARD and BUTTON_REFRESH play the same role for the close, forward
	 * and refresh buttons.
	 */
	private static final String BUTTON_BACKWARD = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAARFJREFUeNrEl78KwjAQh1vprJujgy8hddLBQZ/JF/IF1M1NfAUXFzelQwVnvYMEwtE06Z/f9eAHGVq+r02aXtKiKJIha9Tx/txkEAEGn0xybQELn5jweKEl4MJtfShvDYEq+JOyojzQAr3DmwhA4LECMHiMABQeEoDD6wRU4D4BNXiVgA++RsC5Mme8pBwFnOtHOQDYZ8o+C8C5ZiZ9111OQTpEP2DfwJWyNfM/Ftdwx1IC2C+5BqyEnIovZYNahPIrYImdeGKe/wtlrtWSqUr4dkI1ibp/gYpE6G8Il4jpB6ASsR0RTKJJTwiRaNoV9y7R5lxQJcE751TzZORKlGZ869oPtJWw40RboBPY1l+AAQDkt1d8dlbLRAAAAABJRU5ErkJggg==";
	private static final String BUTTON_CLOSE = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAASJJREFUeNqklr8OgjAQh0t3O/AMOmoia59AHhhHXWBkceUVYCgPoHfJNSlN/1295Beh0e9Lrhy1WddVUN0hC2QXjGrb9nC/bdsJPi6wPuO9pHUNeUOeECUqi+DIeMG1toIOMhBYO9e1cE2/H2Ctk9SWj/NdtsSD20LmggID6SFjjSQCR1YP+2DsHtRKknB3k2skKgf3BRyJorUkPCQokRTDsRpn0EItCIFEKTwniEncmiCPGDzWoly7iuElAqwvc50lCD3nh42HQVO1gtgQjRyJ5E5o7BGOSSQTblJzEpLI0vEncHYYfYksGX8PzpLISnixRP4Bt2dyUoKCM+RaA89IbshGwewAJy48ItnpNTK7L7uOzmfDBPtHKLb8bP+2/AQYAMKxrW3D6JvxAAAAAElFTkSuQmCC";
	private static final String BUTTON_FORWARD = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAPlJREFUeNrE1j0KwkAQBeDNYm8hWAp6hRSSzlI9l3eytIs5hY2dskW8gBllAmtAyM6byS48wgbC+/KzSYoQgss5PHh8xckC+BSfOdXUgC0XzzlihBTwpLyiuRghBdwoO8odRSDPgAoCXQUwwissZQjhld4nYoQWQIzQBIgQ2oBkhAUgCTHj7YmyN4C8B/MecaBcY8CaUk70Bf5BeJdvFPEVePB9szjbxWBfSzlS6q/C8I9oQ7lQVv/KLVfBqHIrwOhyC0BSuTYguVwTICrXAojLNQBQOQqAyxGASjkCWPJrFipHAA0Xtkh5/DGSjJqLnbQcBUDF/egEGADg2Vh++PMnlwAAAABJRU5ErkJggg==";
	private static final int BUTTON_LAYOUT_HEIGHT = 50;
	/**
	 * View id given to the button bar, so that the WebView's RelativeLayout ABOVE rule can refer
	 * to it.
	 */
	private static final int BUTTON_LAYOUT_ID = 1;
	private static final String BUTTON_REFRESH = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAeCAYAAAA2Lt7lAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAj5JREFUeNq0lk9IVFEUh2dGx0qRdAxMjNq4MyoDQQQVggiGBimCwsxFEtEmCQUNCVelbkUjaFMREbRxUUJBhYuIgkCMdkLQHxqSGXJjlNT4HTgXLq/3Zu57kwc+3p3z7pzffefcd+6LFwqF2FZaZT6fDzP/MNTConGkUqmif0iEXFA1LECP6x8SEZ46lEgiYmqdRVwFtkErHPCKUMOiIvFcLldslefgLHRAMmDeOqQp9mIYgVMwA02OTxgoUumTsuswKuKWfxXe6P2033aHGpcazMKYFfwpdMNuyMCkT4zfcILVL8QClI1dhEs6/gOX4WaJ1Ejwk0HB7Seo96zufIjgT2wnu6oaBrwCwyoidh/uuQSHf4JzmYfbjBuNgDCoczZgPEpwtSE4ClVw2ggc1CKKPYdPEYPHPP5jpsj7LeerEqt/W+wm9VgmNev6kraZJ2i05nz9D0fAF73uKqfZlaqRWIUR+GbdbC4nMumRF3SP/swagWVrTleZq5duW6fj90bgA3xW5xHYV4bAoDV+ZgT+wl2rdUxFTE8Llwv68xc8sIssrfmHjs9YPck1+E4uj2C7um6xZbO2gLTjK56uetXTsoOCS0pfwiF1fYQJv3Z9x2pw4r8BL7Rd+23nBrgGS+alwtagl9WvBZ1osuJpGPE5cF7Dd02D5Lvd7HU12e4Zgr9zOTKPwxzsdSiBfBo+lEZH8NUwh750xD7oh07Y4bm/Ao9lBxJ4KcpXhW1J7VnCT31L8y6fjvGt/vjdFGAAD/2WswmTmAAAAAAASUVORK5CYII=";
	private ImageButton backButton;
	private LinearLayout browserLayout;

	/**
	 * Set from the "call_check" extra. Both onCreate's call to enterToAdContent and onDestroy's
	 * call to returnFromAdContent read this one field, so they are made together or not at all.
	 */
	private boolean callCheckForNonModal;
	private ImageButton closeButton;
	private LinearLayout buttonLayout;
	private ImageButton forwardButton;
	private WebView mBrowserWebView;
	private ImageButton refreshButton;
	private String url;
	private RelativeLayout webLayout;

	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		// On API levels above 11 the action bar is hidden, so the page and the button bar have the
		// whole window.
		if (Build.VERSION.SDK_INT > 11) {
			getActionBar().hide();
		}
		Bundle bundle = getIntent().getExtras();

		// With no extras there is no URL to open, so the Activity closes at once and nothing else
		// in onCreate runs.
		if (bundle == null) {
			finish();
		} else {
			url = bundle.getString("open_url");
			callCheckForNonModal = bundle.getBoolean("call_check");

			if (callCheckForNonModal) {
				R1TransactionManager.getInstance().enterToAdContent(R1MraidBrowser.this);
			}
			Log.i("TEST", "TEST Entered value" + R1TransactionManager.getInstance().getEnteredValued());

			// A URL that isHTTPUrl rejects is never shown in the WebView. If some installed app
			// handles ACTION_VIEW for it, that app is started with request code 1. Otherwise the
			// Activity finishes immediately and no content view is ever set.
			if (!R1MraidDeviceNativeController.isHTTPUrl(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (R1MraidDeviceNativeController.isAvailable(getApplicationContext(), intent)) {
					startActivityForResult(intent, 1);
				} else {
					finish();
				}
			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// enable hardware acceleration on Android 4.0 or later
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}

				// Zoom, wide viewport and overview mode are switched on, so desktop-width pages
				// start zoomed out to fit the screen. JavaScript is also enabled.
				mBrowserWebView = new R1NativeWebView(this);
				mBrowserWebView.getSettings().setSupportZoom(true);
				mBrowserWebView.getSettings().setUseWideViewPort(true);
				mBrowserWebView.getSettings().setLoadWithOverviewMode(true);
				mBrowserWebView.getSettings().setJavaScriptEnabled(true);

				// Each button gets an icon built from encoded data and a transparent background,
				// so only the icon shows against the dark bar.
				forwardButton = new ImageButton(this);
				forwardButton.setImageDrawable(R1Utils.createButtonDrawable(this, R1MraidBrowser.BUTTON_FORWARD));
				forwardButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				backButton = new ImageButton(this);
				backButton.setImageDrawable(R1Utils.createButtonDrawable(this, R1MraidBrowser.BUTTON_BACKWARD));
				backButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				refreshButton = new ImageButton(this);
				refreshButton.setImageDrawable(R1Utils.createButtonDrawable(this, R1MraidBrowser.BUTTON_REFRESH));
				refreshButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				closeButton = new ImageButton(this);
				closeButton.setImageDrawable(R1Utils.createButtonDrawable(this, R1MraidBrowser.BUTTON_CLOSE));
				closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));

				// Back, forward and refresh act on the WebView's own history and current page.
				// Close only finishes the Activity, which leads to the cleanup in onDestroy.
				forwardButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mBrowserWebView.goForward();
					}
				});
				backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mBrowserWebView.goBack();
					}
				});
				refreshButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mBrowserWebView.reload();
					}
				});
				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});

				mBrowserWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					}

					// Runs for links followed inside the page. A market URL that some app can
					// handle is opened in that app, and the browser closes. Returning true stops
					// the WebView from loading that URL itself. Every other URL, including null,
					// returns false and loads in the WebView as usual.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean play_market = false;
						if (url != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							if (R1MraidDeviceNativeController.isAndroidMarketUrl(url) && R1MraidDeviceNativeController.isAvailable(getApplicationContext(), intent)) {
								startActivity(intent);
								finish();
								play_market = true;
							}
						}
						return play_market; // true if the market app was started, otherwise false
					}

					@Override
					public void onPageStarted(WebView webView, String urlStr, Bitmap favicon) {
						super.onPageStarted(webView, urlStr, favicon);
					}

					@Override
					public void onPageFinished(WebView webView, String urlStr) {
						super.onPageFinished(webView, urlStr);
					}

				});
				// createBrowserView uses the four buttons and the WebView built above, so it must
				// run after they exist. The page is loaded only once the view tree is set.
				setContentView(createBrowserView());
				loadUrl(url);
			}
		}
	}

	/**
	 * Reached when the outside app started in onCreate returns. The request code, result and data
	 * are all ignored and the browser closes, so the user goes back to the caller and never sees
	 * this Activity, which has no content view on that path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	/**
	 * Applies the same market check as shouldOverrideUrlLoading, but to the first URL. If the
	 * check passes, the app is started and the browser closes without the WebView loading
	 * anything. Otherwise, including a market URL with no app to handle it, the URL loads in the
	 * WebView.
	 */
	private void loadUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (R1MraidDeviceNativeController.isAndroidMarketUrl(url) &&
				R1MraidDeviceNativeController.isAvailable(getApplicationContext(), intent))
		{
			startActivity(intent);
			finish();
		} else {
			mBrowserWebView.loadUrl(url);
		}
	}

	/**
	 * Builds a vertical LinearLayout holding one RelativeLayout. Inside it the button bar is
	 * pinned to the bottom, and the WebView fills the height above it.
	 */
	private View createBrowserView() {
		// Create top layout and set params
		browserLayout = new LinearLayout(this);
		browserLayout.setOrientation(LinearLayout.VERTICAL);
		browserLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Create button layout and set params
		buttonLayout = new LinearLayout(this);
		// All four buttons share this one params object. Each has the same weight of 1.0, so the
		// bar's spare width is split equally and the icons spread evenly across it.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		buttonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		backButton.setLayoutParams(buttonLayoutParams);
		refreshButton.setLayoutParams(buttonLayoutParams);
		forwardButton.setLayoutParams(buttonLayoutParams);
		closeButton.setLayoutParams(buttonLayoutParams);
		buttonLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
		// The order of addView sets the order from left to right: back, forward, refresh, close.
		buttonLayout.addView(backButton);
		buttonLayout.addView(forwardButton);
		buttonLayout.addView(refreshButton);
		buttonLayout.addView(closeButton);

		// Set the Id so WebView layout params can position relative to it
		buttonLayout.setId(BUTTON_LAYOUT_ID);
		// Full width, only as tall as the buttons, and aligned to the bottom edge of the parent.
		RelativeLayout.LayoutParams buttonLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayout.setLayoutParams(buttonLayoutLayoutParams);

		// Create web layout and web layout params
		webLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The ABOVE rule names the bar's id, so the WebView stops where the bar begins and the bar
		// never covers it.
		webLayoutParams.addRule(RelativeLayout.ABOVE, BUTTON_LAYOUT_ID);
		// The RelativeLayout gets plain full-size params of its own. The ABOVE rule built just
		// before belongs to the WebView, not to this container.
		webLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mBrowserWebView.setLayoutParams(webLayoutParams);

		// The WebView and the bar must be siblings in the same RelativeLayout, because the ABOVE
		// rule is resolved only against views in the same parent.
		webLayout.addView(mBrowserWebView);
		webLayout.addView(buttonLayout);


		browserLayout.addView(webLayout);
		return browserLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's extra processing, such as JavaScript, while the Activity is not in
		// front. The null check covers the non-HTTP path, where no WebView is created.
		if (mBrowserWebView != null) mBrowserWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mBrowserWebView != null) mBrowserWebView.onResume();
	}

	/**
	 * Reports leaving ad content only if onCreate reported entering it. It then removes the
	 * WebView's child views and destroys it to free its resources, and the field is set to null
	 * afterwards.
	 */
	@Override
	public void onDestroy() {
		if (callCheckForNonModal) {
			R1TransactionManager.getInstance().returnFromAdContent(R1MraidBrowser.this);
		}
		if (mBrowserWebView != null) {
			mBrowserWebView.removeAllViews();
			mBrowserWebView.destroy();
		}
		mBrowserWebView = null;
		super.onDestroy();
	}

	/**
	 * Gives the view 30 pixels of padding on the left and right, then wraps it in a FrameLayout.
	 * setPadding takes raw pixels, so this padding does not scale with screen density.
	 */
	private ViewGroup createButtonLayout(View view)  {
		FrameLayout frameLayout = new FrameLayout(this);
		view.setPadding(30, 0, 30, 0);
		frameLayout.addView(view);
		frameLayout.setForegroundGravity(Gravity.CENTER_VERTICAL);
		return frameLayout;
	}
}
