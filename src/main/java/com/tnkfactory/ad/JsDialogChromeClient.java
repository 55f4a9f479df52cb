/*
 * Shows JavaScript alert() and confirm() calls from the overlay's web view as native dialogs. Each
 * button is tied to a listener that resolves the waiting JsResult.
 */
package com.tnkfactory.ad;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsDialogChromeClient extends WebChromeClient
{
	final AdOverlayView owner;

	JsDialogChromeClient(AdOverlayView adoverlayview)
	{
		owner = adoverlayview;
	}

	public boolean onJsAlert(WebView webview, String url, String message, JsResult jsresult)
	{
		ViewUtils.showDialog(webview.getContext(), null, message, null, new JsAlertOkListener(this, jsresult));
		// Returning true tells the web view that the app shows the dialog itself, so the JsResult
		// must be resolved by the button listener.
		return true;
	}

	public boolean onJsConfirm(WebView webview, String url, String message, JsResult jsresult)
	{
		ViewUtils.showConfirmDialog(webview.getContext(), null, message, null, new JsConfirmOkListener(this, jsresult), null, new JsConfirmCancelListener(this, jsresult));
		return true;
	}
}
