/*
 * Bridge object that the page's JavaScript calls through its @JavascriptInterface methods. Query
 * methods return right away, reading the WebViewManager and the TaboolaJs singleton. Callback
 * methods run on the WebView's JavaScript bridge thread, so each posts a Runnable to the WebView
 * and does its work there. Item clicks either open the redirect URL outside the WebView or, when
 * the click listener takes over, load the notify URL into the same WebView with its redir and url
 * parameters stripped.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.PopupHelper;
import com.cyratra.android.utils.SdkDetailsHelper;

import org.json.JSONException;
import org.json.JSONObject;

class InjectedObject {
  private static final String TAG = InjectedObject.class.getSimpleName();

  private Context mActivityContext;
  private WebViewManager mWebViewManager;

  /**
   * The context is used to build device data and to open clicked URLs; the manager supplies the
   * WebView, the render listener and the bounds JSON.
   */
  InjectedObject(Context context, WebViewManager webViewManager) {
    mActivityContext = context;
    mWebViewManager = webViewManager;
  }

  /**
   * Returns false when there is no manager; otherwise mirrors the manager's flag, which turns true
   * only after the advertising ID step.
   */
  @JavascriptInterface
  public boolean isAlive() {
    if (mWebViewManager != null) {
      Logger.d(TAG, "isAlive: " + mWebViewManager.isAlive());
      return mWebViewManager.isAlive();
    }

    return false;
  }

  /**
   * Maps Android log priorities onto a 0 to 3 scale: DEBUG and VERBOSE give 0, INFO 1, WARN 2, and
   * ERROR or any other value, such as Log.ASSERT, gives 3.
   */
  @JavascriptInterface
  public int getLogLevel() {
    int level;
    switch (Logger.getLogLevel()) {
      case Log.DEBUG:
      case Log.VERBOSE:
        level = 0;
        break;
      case Log.INFO:
        level = 1;
        break;
      case Log.WARN:
        level = 2;
        break;
      case Log.ERROR:
        level = 3;
        break;
      default:
        level = 3;
    }
    return level;
  }

  /**
   * Returns the manager's JSON string with webViewRect and nativeWindowRect entries.
   */
  @JavascriptInterface
  public String getExternalRects() {
    return mWebViewManager.getVisibleBounds();
  }


  /**
   * Builds a JSON string with SDK details under additional_data and the advertising ID under
   * device.
   */
  @JavascriptInterface
  public String getDeviceData() {
    JSONObject res = new JSONObject();
    JSONObject sdkDetails = SdkDetailsHelper.createSdkDetailsJSON(mActivityContext, null, "Taboola Android SDK - JS");
    String advertisingId = TaboolaJs.getInstance().getAdvertisingIdFromMemory();
    // An empty ID, which TaboolaJs stores when the ID is unavailable, becomes the text "null"; a
    // null ID also yields "null" through String.valueOf.
    if ("".equals(advertisingId)) {
      advertisingId = "null";
    }

    try {
      res.put("additional_data", sdkDetails);
      res.put("device", String.valueOf(advertisingId));
    } catch (JSONException e) {
      // When a put fails, the partly filled object is still returned.
      Logger.e(TAG, e.getMessage());
      e.printStackTrace();
    }

    return res.toString();
  }

  /**
   * The listener is read when the Runnable runs, so a listener set between the JavaScript call and
   * the post is the one notified.
   */
  @JavascriptInterface
  public void onRenderSuccess(final String placementName, final int height) {
    mWebViewManager.getWebView().post(new Runnable() {
      @Override
      public void run() {
        OnRenderListener onRenderListener = mWebViewManager.getEventListener();
        if (onRenderListener != null) {
          onRenderListener.onRenderSuccessful(mWebViewManager.getWebView(), placementName, height);
        }
      }
    });
  }

  @JavascriptInterface
  public void onRenderFailure(final String placementName, final String errMsg) {
    mWebViewManager.getWebView().post(new Runnable() {
      @Override
      public void run() {
        OnRenderListener onRenderListener = mWebViewManager.getEventListener();
        if (onRenderListener != null) {
          onRenderListener.onRenderFailed(mWebViewManager.getWebView(), placementName, errMsg);
        }
      }
    });
  }

  @JavascriptInterface
  public void handleAttributionClick(final String popupUrl) {
    mWebViewManager.getWebView().post(new Runnable() {
      @Override
      public void run() {
        Context context = mWebViewManager.getWebView().getContext();
        // Tries the popup first and falls back to custom tabs or the browser only when openPopup
        // returns false.
        boolean isOpen = PopupHelper.openPopup(context, popupUrl);
        if (!isOpen) {
          Logger.d(TAG, "failed to open popup, so opening browser");
          OnClickHelper.openUrlInTabsOrBrowser(context, popupUrl);
        }
      }
    });
  }

  @JavascriptInterface
  public void onClick(final String redirectUrl, final String itemUrl, final String notifyUrl,
                      final boolean isOrganic, final String itemId, final String placementName) {

    mWebViewManager.getWebView().post(new Runnable() {
      @Override
      public void run() {
        // No listener, or a listener returning true, opens the redirect URL. When it returns
        // false, a non-organic item still opens unless the override property is set. Otherwise
        // only the notify URL is loaded: for example, an organic item with a listener returning
        // false goes to notifyClick.
        boolean shouldLetClickHandlerOverrideNonOrganicClickAction = TaboolaJs.getInstance().shouldAllowNonOrganicClickOverride();
        TaboolaOnClickListener taboolaOnClickListener = TaboolaJs.getInstance().getOnClickListener();

        boolean shouldDoDefaultNavigationAction = true;
        if (taboolaOnClickListener != null) {
          shouldDoDefaultNavigationAction = taboolaOnClickListener.onItemClick(placementName, itemId, itemUrl, isOrganic);
        }

        if (shouldDoDefaultNavigationAction) {
          // Opens with the context passed to the constructor, not the WebView's context.
          OnClickHelper.openUrlInTabsOrBrowser(mActivityContext, redirectUrl);
        } else {
          if (!isOrganic && !shouldLetClickHandlerOverrideNonOrganicClickAction) {
            Logger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
                    "Can only override default click action for organic items");
            OnClickHelper.openUrlInTabsOrBrowser(mActivityContext, redirectUrl);
          } else {
            notifyClick(notifyUrl);
          }
        }
      }
    });
  }


  /**
   * Removes every redir and url parameter from the given URL, then loads the result into the
   * registered WebView itself.
   */
  private void notifyClick(final String redirectUrl) {
    String redirects = redirectUrl;
    redirects = removeQueryParameter(redirects, "redir");
    redirects = removeQueryParameter(redirects, "url");
    mWebViewManager.getWebView().loadUrl(redirects);
  }

  /**
   * Searches from the first '?' for "?name=" and then "&name=", and returns the URL unchanged if
   * neither is found. Otherwise it cuts from that prefix up to the next '&' or '#' or the end. For
   * example, "a?x=1&url=b&y=2" with url finds "&url=" at 5 and the next '&' at 11, so "&url=b" is
   * removed, giving "a?x=1&y=2".
   */
  private String removeQueryParameter(String url, final String paramName) {
    String fullParamName = "?" + paramName + "=";
    int pos = url.indexOf('?');
    int paramNamePosition = url.indexOf(fullParamName, pos);
    if (paramNamePosition == -1) {
      fullParamName = "&" + paramName + "=";
      paramNamePosition = url.indexOf(fullParamName, pos);
    }

    if (paramNamePosition == -1) {
      return url;
    }

    // Index of the last character to remove; the following '&' is kept
    int toPartLength = url.indexOf("&", paramNamePosition+1) - 1;
    if (toPartLength < 0) {
      // With no later '&', a fragment stops the cut so the '#' part stays.
      toPartLength = url.indexOf("#", paramNamePosition) - 1;
    }
    if (toPartLength < 0) {
      toPartLength = url.length() - 1;
    }

    String wholePartToRemove = url.substring(paramNamePosition, toPartLength+1);
    // String.replace drops every occurrence of the exact piece, not only the one found.
    String urlWithoutParam = url.replace(wholePartToRemove,"");

    // Recurses until no occurrence remains; each pass removes at least the matched prefix, so the
    // string shrinks and the recursion ends.
    return removeQueryParameter(urlWithoutParam, paramName);
  }
}
