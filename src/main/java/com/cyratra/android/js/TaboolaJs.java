/*
 * Process-wide singleton that keeps one WebViewManager per registered WebView and holds the
 * settings the bridge reads: click listener, non-organic override flag and advertising ID. init
 * stores the application context, and registerWebView eventually reaches getAdvertisingId, which
 * passes that context to AdvertisingIdClient, so init comes first. Registration creates the
 * manager, sets its render listener, stores it and then starts its registration. Unregistration
 * tears the manager down and removes its entry.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.utils.AdvertisingIdClient;
import com.cyratra.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** Public entry point for registering WebViews with Taboola JS. */
public class TaboolaJs implements PublicApi.PublicTaboolaJs {
  private static final String TAG = TaboolaJs.class.getSimpleName();

  /**
   * The name under which the bridge object is added to, and removed from, each WebView's
   * JavaScript.
   */
  public static final String INJECTED_OBJECT_NAME = "taboolaNative";

  @Nullable private TaboolaOnClickListener mOnClickListener;
  /**
   * Stays false until setExtraProperties reads "true" for allowNonOrganicClickOverride.
   */
  private boolean shouldAllowNonOrganicClickOverride = false;

  private static final TaboolaJs ourInstance;

  /**
   * Static and shared by all WebViews: null means not yet known, "" means unavailable, and any
   * other value is the ID.
   */
  @Nullable
  private static String sAdvertisingId;

  static {
    ourInstance = new TaboolaJs();
  }
  public static TaboolaJs getInstance() {
    return ourInstance;
  }

  private Context mApplicationContext;
  /**
   * The map keeps each WebView and its manager referenced until unregisterWebView removes the
   * entry.
   */
  private Map<WebView, WebViewManager> mWebViewManagers = new HashMap<>();

  private TaboolaJs() {
    // Singleton; use getInstance()
  }

  @Override
  public TaboolaJs init(@NonNull Context context) {
    // Keeps the application context rather than the one passed in.
    mApplicationContext = context.getApplicationContext();
    // Only starts a cached-ID refresh; the static field is filled later, by getAdvertisingId.
    if (sAdvertisingId == null) {
      AdvertisingIdClient.updateCachedAdvertisingIdAsync(mApplicationContext);
    }

    return this;
  }

  /**
   * Call this method to register the web view without a render listener.
   */
  @Override
  public TaboolaJs registerWebView(@NonNull WebView webView) {
    registerWebView(webView, null);

    return this;
  }

  @Override
  public TaboolaJs registerWebView(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
    // A repeat registration is logged and ignored, so the listener passed with it is not applied.
    if(mWebViewManagers.containsKey(webView)) {
      Logger.e(TAG, "registerWebView: WebView is already registered");
    } else {
      WebViewManager webViewManager = new WebViewManager(webView);
      // The listener is set before the manager registers, so render callbacks from the page find
      // it.
      webViewManager.setEventListener(onRenderListener);
      mWebViewManagers.put(webView, webViewManager);

      webViewManager.registerWebView();
    }

    return this;
  }

  /**
   * Call this method to unregister a previously registered web view.
   */
  @Override
  public TaboolaJs unregisterWebView(@NonNull WebView webView) {
      WebViewManager webViewManager = mWebViewManagers.get(webView);
      if (webViewManager == null) {
          Logger.e(TAG, "unregisterWebView: WebView is not registered");
      } else {
          webViewManager.unregisterWebView();
          // Removing the entry lets the same WebView be registered again with a fresh manager.
          mWebViewManagers.remove(webView);
      }

    return this;
  }

  @Override
  public TaboolaJs setLogLevel(int logLevel) {
    Logger.setLogLevel(logLevel);
    return this;
  }

  @Override
  public TaboolaJs setOnRenderListener(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
    WebViewManager webViewManager = mWebViewManagers.get(webView);
    if (webViewManager != null) {
      webViewManager.setEventListener(onRenderListener);
    } else {
      Logger.e(TAG, "setOnRenderListener: WebView is not registered");
    }

    return this;
  }

  @Override
  public TaboolaJs setOnClickListener(@Nullable TaboolaOnClickListener taboolaOnClickListener) {
    mOnClickListener = taboolaOnClickListener;
    return this;
  }

  public TaboolaJs setExtraProperties(Map<String, String> extraProperties) {
    // A missing key gives null and therefore false, so a map without it resets the flag; only
    // "true", in any case, enables the override.
    shouldAllowNonOrganicClickOverride = Boolean.parseBoolean(extraProperties.get("allowNonOrganicClickOverride"));

    return this;
  }

  boolean shouldAllowNonOrganicClickOverride() {
    return shouldAllowNonOrganicClickOverride;
  }

  @Nullable
  TaboolaOnClickListener getOnClickListener() {
    return mOnClickListener;
  }

  /**
   * Retrieves the Advertising ID, without fetching it if it's not found in memory.
   *
   * @return null if it wasn't fetched yet, and the Advertising ID if it was already fetched.
   * Note: You can fetch the Advertising ID (and store it in memory) by invoking
   * getAdvertisingId().
   */
  @Nullable
  String getAdvertisingIdFromMemory() {
    return sAdvertisingId;
  }

  /**
   * Resolves the ID from memory, then from AdvertisingIdClient's cache, then by an async fetch,
   * storing the result in the static field. An unavailable ID is stored as "", so later calls
   * answer at once. The callback runs synchronously in the first two cases and later in the async
   * one.
   */
  void getAdvertisingId(final AdvertisingIdRetrievedCallback callback) {
      if (sAdvertisingId == null) {
          String cachedAdvertisingId = AdvertisingIdClient.getCachedAdvertisingId(mApplicationContext);
          if (cachedAdvertisingId != null) {
              sAdvertisingId = cachedAdvertisingId;
              callback.onAdIdRetrieved(sAdvertisingId);
          } else {
              AdvertisingIdClient.updateAdvertisingIdAsync(mApplicationContext, new AdvertisingIdClient.AdvertisingIdCallback() {
                  @Override
                  public void onIdRetrieved(String advertisingId) {
                      sAdvertisingId = advertisingId;
                      callback.onAdIdRetrieved(sAdvertisingId);
                  }

                  @Override
                  public void onIdUnavailable() {
                      sAdvertisingId = "";
                      callback.onAdIdRetrieved(sAdvertisingId);
                  }
              });
          }
      } else if (sAdvertisingId.isEmpty()) {
          // Advertising ID was unavailable
          callback.onAdIdRetrieved(sAdvertisingId);
      } else if (!sAdvertisingId.isEmpty()) {
          callback.onAdIdRetrieved(sAdvertisingId);
       }
  }

  /**
   * Receives the resolved ID, which may be the empty string.
   */
  interface AdvertisingIdRetrievedCallback {
    void onAdIdRetrieved(String adId);
  }
}
