/*
 * Manages one registered WebView: installs the bridge, reports the WebView's on-screen rectangles
 * to the page and calls page functions. The constructor adds a layout listener and prepares a
 * scroll listener and a delayed runnable. registerWebView adds the bridge and asks TaboolaJs for
 * the advertising ID. Only when that answer arrives while still registered does it attach the
 * scroll listener, mark itself alive and call taboolaMobile.webviewRegistered(). unregisterWebView
 * clears both flags and removes the bridge and the scroll listener.
 */
package com.cyratra.android.js;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TaboolaVisibilityManager;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewManager {
  private static final String TAG = WebViewManager.class.getSimpleName();
  /**
   * Throttle window for scroll-driven rect updates, and the delay of the trailing update.
   */
  private static final long SCROLL_EVENT_DELAY_MS = 500;

  private boolean mIsAlive;
  private boolean mIsRegistered;

  /**
   * A no-argument Handler binds to the looper of the thread that constructs this manager.
   */
  private Handler mHandler = new Handler();
  private WebView mWebView;
  private OnRenderListener mOnRenderListener;
  private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

  private Runnable mNotifyOnScrollRunnable;
  /**
   * Starting at 0 makes the first scroll event always send.
   */
  private long mLastScrollEventSentTimestamp = 0;

  WebViewManager(WebView webView) {
    mWebView = webView;

    // Layout listeners need API 11; on older versions only scroll events send rects.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // A layout with all four edges at 0 sends nothing.
          if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return;
          }
          notifyExternalRects();
        }
      });
    }

    // Trailing update that sends the final position after a burst of scroll events the throttle
    // dropped.
    mNotifyOnScrollRunnable = new Runnable() {
      @Override
      public void run() {
        if (mWebView != null) {
          notifyExternalRects();
        }
      }
    };

    onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        onScrollEvent();
      }
    };
  }

  void registerWebView() {
    InjectedObject injectedObject = new InjectedObject(mWebView.getContext(), this);
    mWebView.addJavascriptInterface(injectedObject, TaboolaJs.INJECTED_OBJECT_NAME);
    mIsRegistered = true;

    TaboolaJs.getInstance().getAdvertisingId(new TaboolaJs.AdvertisingIdRetrievedCallback() {
      @Override
      public void onAdIdRetrieved(String adId) {
        // May run synchronously inside getAdvertisingId or later from the async fetch.
        WebViewManager.this.onAdIdRetrieved();
      }
    });
  }

  private void onAdIdRetrieved() {
    // If the WebView was unregistered before the ID arrived, no scroll listener is attached and
    // the page is not told.
    if (!mIsRegistered) {
      return;
    }
    // Notify the web page of scroll events
    mWebView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);

    // Only here does isAlive become true, so the bridge's isAlive reports false until the ID step
    // finishes.
    mIsAlive = true;

    callJsFunction("taboolaMobile.webviewRegistered()");
  }

  /**
   * Removes the JS interface from the WebView and stops listening to its scroll events.
   */
  void unregisterWebView() {
    mIsAlive = false;
    mIsRegistered = false;

    // Below Honeycomb the bridge object stays reachable from the page.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.removeJavascriptInterface(TaboolaJs.INJECTED_OBJECT_NAME);
    } else {
      Log.e(TAG, "unregisterWebView: JS interface is not removed. Can removeJavascriptInterface only on HONEYCOMB+ os version");
    }

    ViewTreeObserver vto = mWebView.getViewTreeObserver();
    vto.removeOnScrollChangedListener(onScrollChangedListener);
  }

  void setEventListener(@Nullable OnRenderListener onRenderListener) {
    mOnRenderListener = onRenderListener;
  }

  boolean isAlive() {
    return mIsAlive;
  }

  WebView getWebView() {
    return mWebView;
  }

  OnRenderListener getEventListener() {
    return mOnRenderListener;
  }

  /**
   * Returns a JSON object string with webViewRect and nativeWindowRect; a failed put leaves that
   * entry out.
   */
  String getVisibleBounds() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("webViewRect", TaboolaVisibilityManager.getViewJsonRect(mWebView));
      jsonObject.put("nativeWindowRect", TaboolaVisibilityManager.getScreenJsonRect(mWebView));
    } catch (JSONException ignore) {
      Logger.e(TAG, "getVisibleBounds :: " + ignore.toString());
    }
    return jsonObject.toString();
  }


  /**
   * Example: last sent at 1000, an event at 1300 fails 1500 < 1300 and is dropped; an event at
   * 1600 sends, records 1600 and reschedules the trailing runnable for 500 ms later. The runnable
   * does not update the timestamp.
   */
  private void onScrollEvent() {
    long now = System.currentTimeMillis();

    if (mLastScrollEventSentTimestamp + SCROLL_EVENT_DELAY_MS < now) {
      notifyExternalRects();
      mLastScrollEventSentTimestamp = now;

      // Also send an event in a time distance from the current time
      mHandler.removeCallbacks(mNotifyOnScrollRunnable);
      mHandler.postDelayed(mNotifyOnScrollRunnable, SCROLL_EVENT_DELAY_MS);
    }
  }

  /**
   * The bounds JSON is inserted directly as the function's argument literal.
   */
  private void notifyExternalRects() {
    if (mWebView != null) {
      StringBuilder jsCall = new StringBuilder();
      jsCall.append("taboolaMobile.notifyExternalRects(");
      jsCall.append(getVisibleBounds());
      jsCall.append(")");
      callJsFunction(jsCall.toString());
    }
  }

  private void callJsFunction(String js) {
    if (mWebView != null) {
      // Uses evaluateJavascript from KitKat on, ignoring its result; older versions run the call
      // as a javascript: URL through loadUrl.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        mWebView.evaluateJavascript(js, null);
      } else {
        String javascriptFunction = "javascript:" + js;
        mWebView.loadUrl(javascriptFunction);
      }
    }
  }
}
