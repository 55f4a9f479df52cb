package com.cyratra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cyratra.android.R;

/**
 * Used for handling in app popup for loading as AlertDialog with {@link android.webkit.WebView} inside.
 */
public class PopupHelper {

	private static final String TAG = PopupHelper.class.getSimpleName();

	/**
	 * Show a AlertDialog Popup in the current context with content loaded by url
	 *
	 * @param context Current Activity context
	 * @param url     The url we want to load
	 * @return true if popup is shown, false otherwise
	 */
	public static boolean openPopup(Context context, String url) {
		try {
			// The cast requires an Activity context; any other Context throws ClassCastException,
			// which is caught below so the method returns false.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			final View alertLayout = inflater.inflate(R.layout.dialog_web, null);

			AlertDialog alertDialog = new AlertDialog.Builder(context).setView(alertLayout).create();
			alertDialog.show();

			ImageButton imageButton = (ImageButton) alertLayout.findViewById(R.id.web_dialog_dismiss_button);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});


			final ContentLoadingProgressBar mProgressBar = (ContentLoadingProgressBar) alertLayout.findViewById(R.id.web_dialog_progress_bar);
			final WebView webView = (WebView) alertLayout.findViewById(R.id.web_dialog_web_view);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The progress bar stays visible until the first page finishes loading.
					mProgressBar.hide();
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			CookieManager.getInstance().setAcceptCookie(true);
			// setAcceptThirdPartyCookies exists only from API 21; older versions keep the platform
			// default.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}
			webView.loadUrl(url);

			return true;

		} catch (ClassCastException | NullPointerException e) {
			Logger.e(TAG, "Can't show popup");
			e.printStackTrace();
			return false;
		}
	}
}
