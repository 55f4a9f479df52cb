/*
 * A WebView that loads ordinary http and https pages itself and sends every other URL scheme, plus
 * Play Store app-detail links, to an outside activity through an ACTION_VIEW intent. Both loadUrl
 * and the client's shouldOverrideUrlLoading go through interceptUrl. When
 * LockScreenContainer.IS_PATTERN_LOCK is set, the intent is sent only after the pattern popup
 * reports a result, and a set LockScreenView is then removed. The nested clients share the outer
 * fields: onPageStarted raises mLoadStarted, and the first progress report above 20 lowers it and
 * fires the listener's finished().
 */
package com.torlerio.whafflock.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class TorlerioWebView extends WebView {
    /**
     * Raised by loadUrl and lowered by the next onPageFinished, which also clears back history so
     * Back cannot return to pages before that URL.
     */
    public boolean mIsFirstLoad;
    OnWebviewListener mOnWebviewListener;
    /**
     * True from onPageStarted until the first progress value above 20, so finished() fires at most
     * once per page start.
     */
    boolean mLoadStarted = false;

    public interface OnWebviewListener {
        void started();
        void finished();

        void progress(int progress);

        /**
         * Defaults to doing nothing; nothing in this class calls it.
         */
        default void error() {}
    }

    public void setOnWebviewListener(OnWebviewListener listener) {
        mOnWebviewListener = listener;
    }

    public void setLockscreenView(LockScreenView lockscreenView) {
        mLockScreenView = lockscreenView;
    }

    private LockScreenView mLockScreenView;

    protected WeakReference<Activity> activityRef;

    public TorlerioWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public TorlerioWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TorlerioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TorlerioWebView(Context context) {
        super(context);
        init();
    }

    // Static BrowserFrame callback, cleared on destroy so it no longer holds this view
    private static Field sConfigCallback;

    static {
        // If the class or field cannot be found, the exception is swallowed and sConfigCallback
        // stays null, so destroy skips the clearing.
        try {
            Class<?> browserFrameCls = Class.forName("android.webkit.BrowserFrame");
            sConfigCallback = browserFrameCls.getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {}
    }

    @Override
    public void destroy() {
        super.destroy();

        try {
            if (sConfigCallback != null) {
                // The field is static, so the target object is null; it is cleared only after the
                // WebView itself is destroyed.
                sConfigCallback.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setActivity(Activity activity) {
        // Held weakly, so this view does not keep the activity from being collected.
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
    private void init() {
        setHorizontalScrollBarEnabled(false);

        setWebViewClient(new TorlerioClient());
        setWebChromeClient(new TorlerioChromClient());
        // Mixed content mode and third-party cookie settings exist only from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this, true);

        }
        final WebSettings setting = getSettings();
        // Every load goes to the network rather than the cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setDomStorageEnabled(true);

        setting.setAllowContentAccess(true);
        setting.setAllowFileAccess(true);

    }

    public class TorlerioChromClient extends WebChromeClient {

        /**
         * Example: after a start, progress 10 only reports 10; progress 25 lowers the flag and
         * calls finished() and then progress(25); a later 100 only reports progress.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            if (mLoadStarted == true) {
                if (newProgress > 20) {
                    mLoadStarted = false;
                    if (mOnWebviewListener != null) {
                        mOnWebviewListener.finished();
                    }
                }
            }
            if (mOnWebviewListener != null) {
                mOnWebviewListener.progress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    public class TorlerioClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            // Returning true stops the WebView from loading the URL itself.
            return interceptUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadStarted = true;
            if (mOnWebviewListener != null) {
                mOnWebviewListener.started();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mIsFirstLoad) {
                mIsFirstLoad = false;
                view.clearHistory();
            }
        }

    }

    private boolean interceptUrl(final String url) {
        boolean intercepted = false;
        try {

            Log.d("khd", "shouldOverrideUrlLoading:" + url);
            String _url = url.toLowerCase();
            if ("".equals(url) == true || _url.startsWith("http://") == true || _url.startsWith("https://") == true) {
                if (_url.contains("play.google.com/store/apps/details") == false) {
                    return false;
                }
            }

            // In the pattern-lock branch this true is returned at once, before the user unlocks;
            // the launch happens later in onResult.
            intercepted = true;
            if (LockScreenContainer.IS_PATTERN_LOCK) {
                PopLockPatternView.Show(getContext(), PopLockPatternView.Mode.unlock, new PopLockPatternView.OnResultListener() {

                    @Override
                    public void onResult() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("khd", "start intent error:" + e.toString());
                            // Leaves the lock screen view in place when no activity can handle the
                            // URL.
                            return;
                        }
                        if (mLockScreenView != null) {
                            mLockScreenView.removeThis(true);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                if (mLockScreenView != null) {
                    mLockScreenView.removeThis(true);
                }
            }
        } catch (ActivityNotFoundException e) {
            // With no handler, non-http schemes still count as intercepted so the WebView does not
            // try them, while an http Play Store link returns false and loads as a page.
            intercepted = !url.toLowerCase().startsWith("http");
            Log.e("khd", "start intent error:" + e.toString());
        } catch (Exception e) {
            intercepted = false;
            Log.e("khd", "start intent error:" + e.toString());
        }
        return intercepted;
    }

    @Override
    public void loadUrl(String url) {
        // Raised before the check, so the flag is set even for a URL that gets handed off.
        mIsFirstLoad = true;

        if (interceptUrl(url)) { return; }
        super.loadUrl(url);
    }
}
