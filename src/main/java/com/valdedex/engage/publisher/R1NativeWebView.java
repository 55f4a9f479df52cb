package com.valdedex.engage.publisher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valdedex.engage.utils.R1EngageLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1NativeWebView extends WebView {

    /**
     * Marker substring: any non-bridge URL containing it is opened by the system through
     * ACTION_VIEW instead of being loaded in this view.
     */
    protected static final String EXTERNAL_BROWSER_WORD = "#openextwin";
    /**
     * Shared by every instance so that the KitKat workaround in clearWebViewDeadlock runs at most
     * once per process, from the first constructor call.
     */
    private static boolean sDeadlockCleared = false;
    /**
     * Type names compared case-insensitively against NetworkInfo.getTypeName() in getType; WIFI is
     * also the exact string reported to the page.
     */
    public static final String MOBILE = "mobile";
    public static final String WIFI = "wifi";

    private R1WebViewClient r1WebViewClient;
    private R1WebChromeClient r1WebChromeClient;
    private WebChromeClient.CustomViewCallback webChromeClientCallback;

    private FrameLayout mainLayout;
    private FrameLayout browserFrameLayout;
    private FrameLayout customViewLayout;
    private View customView;

    /**
     * Set on the first finished load in onPageFinished and never reset afterwards.
     */
    private boolean firstPageLoaded;
    /**
     * True while the connectivity receiver should be active; onPause unregisters without clearing
     * it, which is how onResume knows to register again.
     */
    private boolean receiverInited;
    /**
     * Set and cleared only by registerBackCallback and unregisterBackCallback and read through
     * isBackCallback; pressedBackKey does not check it.
     */
    private boolean backCallback;
    /**
     * Boolean to track whether or not the deprecated method
     * addJavascriptInterface(Object, String) is broken
     */
    private boolean javascriptInterfaceBroken;

    /**
     * On each connectivity broadcast, reads the active network, maps it to "wifi", "celular" or
     * "none" through getType, and passes that string to R1Native._connectionCallback in the page.
     */
    private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            String type = getType(networkInfo);
            StringBuilder builder = new StringBuilder();
            builder.append("R1Native._connectionCallback('").append(type).append("');");
            // evaluateJavascript exists only from API 19, so older systems run the same script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT > 18) {
                evaluateJavascript(builder.toString(), null);
            } else {
                loadUrl("javascript: " + builder.toString());
            }
        }
    };

    @SuppressWarnings("deprecation")
    public R1NativeWebView(Context context) {
        super(context);

        // JavaScript must be on for the bridge, the native callbacks and the initialization
        // handshake to work.
        getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //Depricated
            getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setPadding(0, 0, 0, 0);

        if (!sDeadlockCleared) {
            clearWebViewDeadlock(getContext());
            sDeadlockCleared = true;
        }
    }

    /**
     * Builds mainLayout holding browserFrameLayout, which holds defaultLayout and, above it
     * because it is added second, customViewLayout. That layer starts hidden with a black
     * background and is where onShowCustomView places views on pre-Honeycomb systems, so this must
     * run before any custom view is shown or customViewLayout is still null.
     */
    public void initLayout(Context context, FrameLayout defaultLayout) {

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSaveFormData(true);
        getSettings().setUseWideViewPort(false);

        mainLayout = new FrameLayout(context);
        browserFrameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams browserFrameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        browserFrameLayout.addView(defaultLayout, browserFrameParams);

        customViewLayout = new FrameLayout(context);
        customViewLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
        customViewLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams customViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        browserFrameLayout.addView(customViewLayout, customViewParams);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(browserFrameLayout, mainParams);
    }

    /**
     * Delegates to the chrome client, so loadNativeWebViewJSInterface must have run first; before
     * that r1WebChromeClient is null.
     */
    public void hideCustomViewOnBack() {
        r1WebChromeClient.onHideCustomView();
    }

    public FrameLayout getLayout() {
        return mainLayout;
    }

    /**
     * When isScrollable is false, ACTION_MOVE events are consumed before the WebView sees them,
     * which blocks scrolling while taps and other actions still pass through.
     */
    void initializeOnTouchListener(final boolean isScrollable) {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == android.view.MotionEvent.ACTION_MOVE && !isScrollable;
            }
        });
    }

    @SuppressLint("addJavascriptInterface")
    public void loadNativeWebViewJSInterface(
            Object jsInterface, String jsInterfaceName, String jsSignature) {

        // On any 2.3 release or API below 17 the native object is not registered; the flag
        // switches the view to the prompt-based bridge built by generateJS and decoded by
        // onJsPrompt.
        if (Build.VERSION.RELEASE.startsWith("2.3") || Build.VERSION.SDK_INT < 17) {
            javascriptInterfaceBroken = true;
        } else {
            addJavascriptInterface(jsInterface, jsInterfaceName);
        }

        // Both clients get the same interface object and signature; the chrome client is also the
        // one used by hideCustomViewOnBack and onPause.
        r1WebViewClient = new R1WebViewClient(
                jsInterface, jsInterfaceName, jsSignature);
        r1WebChromeClient = new R1WebChromeClient(
                jsInterface, jsSignature);

        this.setWebViewClient(r1WebViewClient);
        this.setWebChromeClient(r1WebChromeClient);
    }

    public void setContentHtml(String htmlData) {
        // A null base URL makes the page load as about:blank, so relative URLs in htmlData do not
        // resolve against any server.
        loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    public void setContentUrl(String url) {
        // A null URL is ignored rather than passed to loadUrl.
        if (url != null) {
            loadUrl(url);
        }
    }

    public boolean isFirstPageLoaded() {
        return firstPageLoaded;
    }

    /**
     * Registers the connectivity receiver unless it is already marked registered; forceRegister
     * bypasses that check, which onResume needs because onPause unregisters while leaving
     * receiverInited true. Returns early when there is no Context.
     */
    public void registerConnectionCallback(boolean forceRegister) {
        if (getContext() == null) {
            return;
        }

        if (forceRegister || !receiverInited) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(connectionChangeReceiver, intentFilter);
            receiverInited = true;
        }
    }

    /**
     * Errors from unregistering, such as a receiver already removed by onPause, are swallowed so
     * the flag is still cleared.
     */
    public void unregisterConnectionCallback() {
        if (receiverInited) {
            try {
                getContext().unregisterReceiver(connectionChangeReceiver);
            } catch (Exception ignored) {
            }
            receiverInited = false;
        }
    }

    /**
     * WebView.onPause and onResume exist only from API 11. Any custom view is hidden before
     * pausing, and the receiver is unregistered while receiverInited stays true so onResume
     * re-registers it.
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT > 10) {
            super.onPause();
        }
        if (r1WebChromeClient != null) {
            r1WebChromeClient.onHideCustomView();
        }
        if (receiverInited) {
            getContext().unregisterReceiver(connectionChangeReceiver);
        }
    }

    /**
     * Re-registers with forceRegister because receiverInited still reads true after onPause.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT > 10) {
            super.onResume();
        }
        if (receiverInited) {
            registerConnectionCallback(true);
        }
    }

    /**
     * Converts the laid-out width from pixels to dp by dividing by display density and truncating;
     * for example 1080 px at density 3.0 gives 360. Returns 0 before layout, while the width is
     * still 0.
     */
    public int getRequestWidth() {
        float density = getContext().getResources().getDisplayMetrics().density;
        int requestWidth = 0;
        if (this.getWidth() > 0)
            requestWidth = (int) (this.getWidth() / density);
        return requestWidth;
    }

    /**
     * Same conversion for height; for example 1920 px at density 2.75 gives 698.18, truncated to
     * 698.
     */
    public int getRequestHeight() {
        float density = getContext().getResources().getDisplayMetrics().density;
        int requestHeight = 0;
        if (this.getHeight() > 0)
            requestHeight = (int) (this.getHeight() / density);
        return requestHeight;
    }

    public boolean isBackCallback() {
        return backCallback;
    }

    public void registerBackCallback() {
        this.backCallback = true;
    }

    public void unregisterBackCallback() {
        this.backCallback = false;
    }

    /**
     * Invokes R1Native._backCallback in the page, using evaluateJavascript from API 19 and a
     * javascript: URL before that.
     */
    public void pressedBackKey() {
        String backCallbackString = "R1Native._backCallback();";
        if (Build.VERSION.SDK_INT > 18) {
            evaluateJavascript(backCallbackString, null);
        } else {
            loadUrl("javascript: " + backCallbackString);
        }
    }

    /**
     * Marks the first page load, turns on and syncs cookies, hides the publisher's progress
     * indicator, and intercepts navigation to run the bridge handshake and route external links.
     */
    private class R1WebViewClient extends WebViewClient {

        private Object jsInterface;
        private String jsInterfaceName;
        private String jsSignature;

        public R1WebViewClient(
                Object jsInterface, String jsInterfaceName, String jsSignature) {
            this.jsInterface = jsInterface;
            this.jsInterfaceName = jsInterfaceName;
            this.jsSignature = jsSignature;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!firstPageLoaded) {
                firstPageLoaded = true;
            }
            // createInstance must run before CookieSyncManager.getInstance can be used; syncing
            // after each finished page persists cookies the page has set.
            CookieSyncManager.createInstance(R1NativeWebView.this.getContext());
            CookieManager.getInstance().setAcceptCookie(true);
            if (CookieSyncManager.getInstance() != null) {
                CookieSyncManager.getInstance().sync();
            }

            Context context = R1NativeWebView.this.getContext();
            // Progress is hidden only when the view was created with an R1Publisher as its
            // context.
            if (context instanceof R1Publisher) {
                ((R1Publisher) context).hideProgress();
            }
        }

        /**
         * Generates javascript that recreates the javascript interface through prompt()
         * invocations (handled by R1WebChromeClient) when addJavascriptInterface is broken.
         * Otherwise an empty string is returned.
         *
         * @return Returns the javascript used to generate the interface and specific methods.
         */
        public String generateJS() {
            StringBuilder gbjs = new StringBuilder();

            if (javascriptInterfaceBroken) {
                gbjs.append("var ");
                gbjs.append(jsInterfaceName);
                gbjs.append(" = {");
                // _gbFix serializes the function name and its arguments and passes them through prompt()
                gbjs.append("   _gbFix: function(fxname, xargs) {");
                gbjs.append("    var args = new Array();");
                gbjs.append("    for (var i = 0; i < xargs.length; i++) {");
                // Each argument is converted with toString, so the native side only ever receives
                // strings; a number 5 arrives as "5".
                gbjs.append("      args.push(xargs[i].toString());");
                gbjs.append("    };");
                gbjs.append("    var data = { name: fxname, len: args.length, args: args };");
                gbjs.append("    var json = JSON.stringify(data);");
                gbjs.append("    var res = prompt('");
                gbjs.append(jsSignature);
                gbjs.append("' + json);");
                // The prompt's return value is the JSON string passed to result.confirm in
                // onJsPrompt, and its result field becomes the stub's return value.
                gbjs.append("    return JSON.parse(res)['result'];");
                gbjs.append("  }");
                gbjs.append("};");

                // add js functions
                for (Method m : jsInterface.getClass().getMethods()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(jsInterfaceName);
                    sb.append(".");
                    sb.append(m.getName());
                    sb.append(" = function() { return this._gbFix('");
                    sb.append(m.getName());
                    sb.append("', arguments); };");
                    gbjs.append(sb);
                }
            }
            return gbjs.toString();
        }



        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Bridge URLs are never loaded; only the initialize command is acted on and other
            // r1nativecall URLs are dropped. The work is posted to the view's queue so the scripts
            // run after this callback has returned.
            if (url.startsWith("r1nativecall:")) {
                if (url.startsWith("r1nativecall://initialize")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (javascriptInterfaceBroken) {
                                // The fallback bridge is injected before signalling completion so
                                // the interface object exists when the page's initialization hook
                                // runs.
                                String s = generateJS();
                                view.loadUrl("javascript: " + s);
                            }
                            String initComplete = "R1InternalSocialBridge.initializationComplete('android');";
                            if (Build.VERSION.SDK_INT > 18) {
                                view.evaluateJavascript(initComplete, null);
                            } else {
                                view.loadUrl("javascript: " + initComplete);
                            }
                        }
                    });
                }
            } else {
                // Links carrying the external marker go to the system in a new task, needed when
                // the context is not an activity; every other URL is loaded again in this view.
                if (url != null && (url.contains(EXTERNAL_BROWSER_WORD))) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(browserIntent);
                } else {
                    view.loadUrl(url);
                }
            }
            // Returning true tells WebView the app has handled every URL, including those it
            // reloads itself through loadUrl.
            return true;
        }
    }

    /**
     * Routes calls to the javascript interface through prompt() when
     * addJavascriptInterface is broken: onJsPrompt recognizes prompts starting with
     * the signature, invokes the matching interface method and returns its result.
     */
    protected class R1WebChromeClient extends WebChromeClient{

        private Object jsInterface;
        private String jsSignature; //prefix that marks prompt calls intended for the javascript interface

        public R1WebChromeClient(Object jsInterface, String jsSignature) {
            this.jsInterface = jsInterface;
            this.jsSignature = jsSignature;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts never show a dialog; the message is logged and confirmed at once so page
            // script continues.
            R1EngageLogger.debug("", message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Only prompts beginning with jsSignature are handled, and only in fallback mode;
            // returning false lets WebView handle any other prompt normally.
            if (javascriptInterfaceBroken && !TextUtils.isEmpty(message) && message.startsWith(jsSignature)) {
                /**
                 * The message came from our js interface
                 */
                try {
                    // The text after the signature is the JSON built by _gbFix, for example
                    // {"name":"send","len":1,"args":["hi"]}; the first public method found with
                    // that name is invoked, whatever its overloads.
                    String encodedData = message.substring(jsSignature.length());
                    JSONObject jsonData = new JSONObject(encodedData);
                    String functionName = jsonData.getString("name");
                    for (Method m : jsInterface.getClass().getMethods()) {
                        if (m.getName().equals(functionName)) {
                            JSONArray jsonArgs = jsonData.getJSONArray("args");
                            Object args[] = new Object[jsonArgs.length()];
                            for (int i = 0; i < jsonArgs.length(); i++) {
                                args[i] = jsonArgs.get(i);
                            }
                            // Arguments are passed as the strings from the JSON array, so a method
                            // with non-String parameters or a different count throws
                            // IllegalArgumentException. The return value is wrapped as {"result":
                            // ret}; a null return leaves the key out, so the stub returns
                            // undefined.
                            Object ret = m.invoke(jsInterface, args);
                            JSONObject res = new JSONObject();
                            res.put("result", ret);
                            result.confirm(res.toString());
                            return true;
                        }
                    }
                    // Unknown names and every caught failure cancel the prompt and still return
                    // true, so no prompt dialog is shown.
                    R1EngageLogger.error("R1WebViewClient", "shouldOverrideUrlLoading: Could not find method '" + functionName +"()'.");
                    result.cancel();
                    return true;
                } catch (IllegalArgumentException e) {
                    R1EngageLogger.error("R1WebViewClient", "shouldOverrideUrlLoading: Please ensure your JSInterface methods only have String as parameters.");
                    result.cancel();
                    return true;
                } catch (IllegalAccessException e) {
                    result.cancel();
                    return true;
                } catch (InvocationTargetException e) {
                    result.cancel();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.cancel();
                    return true;
                }
            }
            return false;
        }

        /**
         * onShowCustomView implementation for API level < 11. Used to
         * support video playback in sub-views of this WebView.
         *
         * @param view     Custom View
         * @param callback WebView client callback
         */
        @Override
        @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Below API 11 the custom view replaces this WebView inside customViewLayout, which
            // needs initLayout to have run. A second show while one is displayed is refused by
            // reporting it hidden at once; newer systems use the default behaviour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                R1NativeWebView.this.setVisibility(View.GONE);

                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customViewLayout.addView(view);
                customView = view;
                webChromeClientCallback = callback;
                customViewLayout.setVisibility(View.VISIBLE);

            } else {
                super.onShowCustomView(view, callback);
            }
        }

        /**
         * onHideCustomView implementation for API level < 11.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
        public void onHideCustomView() {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Nothing to hide when no custom view is shown, so repeated calls from onPause and
                // hideCustomViewOnBack do nothing.
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                customViewLayout.removeView(customView);
                customView = null;
                customViewLayout.setVisibility(View.GONE);
                // Notifies WebView through the callback saved in onShowCustomView, then shows the
                // page again.
                webChromeClientCallback.onCustomViewHidden();
                R1NativeWebView.this.setVisibility(View.VISIBLE);

            } else {
                super.onHideCustomView();
            }
        }
    }

    /**
     * Maps a network to the string sent to the page: "wifi" or "celular" from the type name, and
     * "none" when there is no active network or any other type, such as ethernet.
     */
    private String getType(NetworkInfo netInfo) {
        String type = "none";

        if (netInfo != null) {
            String name = netInfo.getTypeName();
            if (name.equalsIgnoreCase(WIFI)) {
                type = WIFI;
            }
            else {
                if (name.equalsIgnoreCase(MOBILE)) {
                    type = "celular";
                }
            }
        }

        return type;
    }

    /**
     * Works around a WebView deadlock on KitKat by attaching a tiny transparent
     * WebView to the window manager.
     *
     * @param context
     */
    private void clearWebViewDeadlock(@NonNull final Context context) {

        // Runs only on API 19: an empty page is loaded into a 1x1 transparent window, attached
        // through the application context, that takes neither focus nor touches.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            final WebView webView = new WebView(context.getApplicationContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

            WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
            layoutparams.width = 1;
            layoutparams.height = 1;
            layoutparams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutparams.flags =
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            layoutparams.format = PixelFormat.TRANSPARENT;
            layoutparams.gravity = Gravity.TOP | Gravity.START;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(webView, layoutparams);
        }
    }
}
