/*
 * Callbacks for the page's render outcome, posted to the WebView's thread.
 */
package com.cyratra.android.js;

import android.webkit.WebView;

public interface OnRenderListener {
  void onRenderSuccessful(WebView view, String placementName, int height);

  void onRenderFailed(WebView view, String placementName, String errMsg);
}
