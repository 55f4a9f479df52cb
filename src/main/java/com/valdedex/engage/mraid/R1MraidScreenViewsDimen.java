/*
 * Keeps one shared, lazily created record of pixel positions and sizes for the ad container,
 * screen, root view and web view, and turns them into Android Rect objects on request. Only the
 * screen size has a setter here. The other protected fields are written directly by code in the
 * same package, and any field never written stays 0. The dp getters convert each offset and each
 * size separately and then add them, while the pixel getter adds the raw values.
 */
package com.valdedex.engage.mraid;

import android.content.Context;
import android.graphics.Rect;

import com.valdedex.engage.utils.R1Utils;

/**
 * Handles the MRAID views dimensions
 */
public final class R1MraidScreenViewsDimen {

    /**
     * Single shared instance, created on the first call to getMraidScreenViewDimen and never
     * replaced afterwards.
     */
    private static R1MraidScreenViewsDimen r1MraidScreenViewsDimen;
    protected int adContainerXinPx;
    protected int adContainerYinPx;
    protected int adContainerWidth;
    protected int adContainerHeight;
    protected int screenWidhtInPx;
    protected int screenHeightInPx;
    protected int rootViewXinPx;
    protected int rootViewYinPx;
    protected int rootViewHeightinPx;
    protected int rootViewWidthInPx;
    protected int webViewXinPx;
    protected int webViewYInPx;
    protected int webViewWidthInPx;
    protected int webViewHeightInPx;

    /**
     * Synchronized so that two threads calling at once cannot each build a separate instance.
     */
    public static synchronized R1MraidScreenViewsDimen getMraidScreenViewDimen() {
        if (r1MraidScreenViewsDimen == null) {
            r1MraidScreenViewsDimen = new R1MraidScreenViewsDimen();
        }
        return r1MraidScreenViewsDimen;
    }

    public void setScreenDimenInPx(int screenWidthInPx, int screenHeightInPx) {
        this.screenHeightInPx = screenHeightInPx;
        this.screenWidhtInPx = screenWidthInPx;
    }

    public Rect getAdContainerInDps(Context context) {
        Rect adContainerRect = new Rect();
        adContainerRect.left = R1Utils.convertPixelsToDp(adContainerXinPx, context);
        adContainerRect.top = R1Utils.convertPixelsToDp(adContainerYinPx, context);
        // Right and bottom are built as the converted left plus the converted width, not by
        // converting the pixel edge, so each value goes through its own conversion.
        adContainerRect.right = adContainerRect.left + R1Utils.convertPixelsToDp(adContainerWidth, context);
        adContainerRect.bottom = adContainerRect.top + R1Utils.convertPixelsToDp(adContainerHeight, context);
        return adContainerRect;
    }

    public Rect getScreenRectInDps(Context context) {
        Rect screenRect = new Rect();
        // The screen rect is always anchored at the origin; only its size comes from
        // setScreenDimenInPx.
        screenRect.left = 0;
        screenRect.top = 0;
        screenRect.right = R1Utils.convertPixelsToDp(screenWidhtInPx, context);
        screenRect.bottom = R1Utils.convertPixelsToDp(screenHeightInPx, context);
        return screenRect;
    }

    public Rect getRootViewRectInDps(Context context) {
        Rect rootViewRect = new Rect();
        rootViewRect.left = R1Utils.convertPixelsToDp(rootViewXinPx, context);
        rootViewRect.top = R1Utils.convertPixelsToDp(rootViewYinPx, context);
        rootViewRect.right = rootViewRect.left + R1Utils.convertPixelsToDp(rootViewWidthInPx, context);
        rootViewRect.bottom = rootViewRect.top + R1Utils.convertPixelsToDp(rootViewHeightinPx, context);
        return rootViewRect;
    }

    /**
     * Pixel version of the root view rect with no conversion: x=10, y=20, width=300, height=200
     * gives left 10, top 20, right 310, bottom 220.
     */
    public Rect getRootViewRectInPx() {
        Rect rootViewRect = new Rect();
        rootViewRect.left = rootViewXinPx;
        rootViewRect.top = rootViewYinPx;
        rootViewRect.right = rootViewXinPx + rootViewWidthInPx;
        rootViewRect.bottom = rootViewYinPx + rootViewHeightinPx;
        return rootViewRect;
    }

    public Rect getWebViewRectInDps(Context context) {
        Rect webViewRect = new Rect();
        webViewRect.left = R1Utils.convertPixelsToDp(webViewXinPx, context);
        webViewRect.top = R1Utils.convertPixelsToDp(webViewYInPx, context);
        webViewRect.right = webViewRect.left + R1Utils.convertPixelsToDp(webViewWidthInPx, context);
        webViewRect.bottom = webViewRect.top + R1Utils.convertPixelsToDp(webViewHeightInPx, context);
        return webViewRect;
    }
}
