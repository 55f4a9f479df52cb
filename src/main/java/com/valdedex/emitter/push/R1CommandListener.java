package com.valdedex.emitter.push;

import android.webkit.WebView;

import com.valdedex.emitter.richpush.R1Command;

/**
 * Gets the r1connect:// commands of a rich push page that the SDK does not handle itself (it
 * handles open and close).
 */
public interface R1CommandListener {

    void onCommand(WebView webView, R1Command command);
}
