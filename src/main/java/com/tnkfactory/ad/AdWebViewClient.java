/*
 * Links web view page events to the overlay: it keeps the shared loading flag and finish time up
 * to date for PageLoadPoller, toggles the spinner, sets the header title, and sends each link
 * through handleUrl.
 */
package com.tnkfactory.ad;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient
{
	final AdOverlayView owner;

	AdWebViewClient(AdOverlayView adoverlayview)
	{
		owner = adoverlayview;
	}

	public void onPageFinished(WebView webview, String url)
	{
		// Marking the page as not loading, with a timestamp, is what lets PageLoadPoller show the
		// panel about 700ms later.
		owner.loading = false;
		owner.lastPageFinishedTime = System.currentTimeMillis();
		
		String title = webview.getTitle();
		if (!ViewUtils.isEmpty(title)) {
		    if (title.startsWith("http")) {
		        
		    } else if (url.indexOf(title) > 0) {
		        
		    } else {
		        owner.setTitle(webview.getTitle());
		    }
		}
		
		owner.hideProgress();
		webview.requestFocus();
	}

	public void onPageStarted(WebView webview, String url, Bitmap bitmap)
	{
		owner.loading = true;
		owner.showProgress();
	}

	public void onReceivedError(WebView webview, int i, String description, String url)
	{
		// An error also ends loading, so the panel is still shown after a failed page.
		owner.loading = false;
		owner.lastPageFinishedTime = System.currentTimeMillis();
		owner.hideProgress();
		webview.requestFocus();
		Logger.e((new StringBuilder("# onReceivedError : ")).append(url).toString());
	}

	public boolean shouldOverrideUrlLoading(WebView webview, String url)
	{
		// Returning true stops the web view from loading the URL, because handleUrl has already
		// launched it elsewhere and closed the overlay.
		return owner.handleUrl(url);
	}
}
