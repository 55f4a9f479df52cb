/*
 * Declares the operations TaboolaJs offers to apps, each returning the TaboolaJs instance so calls
 * can be chained.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.cyratra.android.api.TaboolaOnClickListener;

public interface PublicApi {
  interface PublicTaboolaJs {
    TaboolaJs init(Context context);

    TaboolaJs registerWebView(WebView webView);

    /**
     * The listener is stored only on a first registration of the WebView.
     */
    TaboolaJs registerWebView(WebView webView, OnRenderListener onRenderListener);

    TaboolaJs unregisterWebView(WebView webView);

    TaboolaJs setLogLevel(int logLevel);

    /**
     * Passing null clears the listener of an already registered WebView.
     */
    TaboolaJs setOnRenderListener(WebView webView, @Nullable OnRenderListener onRenderListener);

    TaboolaJs setOnClickListener(TaboolaOnClickListener taboolaOnClickListener);
  }
}
