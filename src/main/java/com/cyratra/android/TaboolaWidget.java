package com.cyratra.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.listeners.TaboolaDetectAdEventsListener;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.cyratra.android.utils.AdvertisingIdClient;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MonitorUtils;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.PopupHelper;
import com.cyratra.android.utils.SdkDetailsHelper;
import com.cyratra.android.utils.TaboolaSerializable;
import com.cyratra.android.utils.TaboolaVisibilityManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaboolaWidget extends LinearLayout, holds webView that connect Taboola ads.
 */
public class TaboolaWidget extends LinearLayout implements TaboolaVisibilityManager.OnTaboolaVisibilityListener {
    private static final String TAG = "TaboolaSDK";
    /**
     * Package whose Custom Tabs service initCustomTabsService binds to.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Asset read by getHtmlTemplateFileContent and used as a String.format pattern; loadWebView
     * passes it eleven arguments in a fixed order, so the template's format specifiers must match
     * that order.
     */
    private static final String HTML_TEMPLATE_FILE_TITLE = "template.html";
    // The system properties cyratra.widget.server (base URL of the widget page, which asks it for
    // recommendations) and cyratra.click.server (start of the click-tracking URLs) point the widget
    // at another host.
    private static final String WIDGET_BASE_URL = System.getProperty("cyratra.widget.server", "https://cdn.cyratra.com/mobile-sdk/init/");
    /**
     * overrideUrlLoading only looks up a click in the organic map when the URL starts with this
     * prefix (startsWith), so a host that does not match leaves every click organic.
     */
    private static final String CLICK_URL_PREFIX = System.getProperty("cyratra.click.server", "https://trc.cyratra.com");
    /**
     * Static, so it is shared by every widget; MyCustomTabsServiceConnection sets and clears it,
     * and unbindCustomTabsService clears it along with the session.
     */
    private static CustomTabsClient mCustomTabsClient;
    private static CustomTabsSession mCustomTabsSession;
    /**
     * One connection object for the whole process, so binding and unbinding from any widget
     * affects the shared client.
     */
    private static CustomTabsServiceConnection mCustomTabsServiceConnection = new MyCustomTabsServiceConnection();
    /**
     * Null means not checked yet; the constructor checks once and every later widget reuses the
     * answer.
     */
    private static Boolean isSdkMonitorInstalled;
    private static MonitorManager mSdkMonitorManager;
    /**
     * Null means not resolved yet, an empty string means resolution failed (no "device" command is
     * sent), and any other value is pushed as the "device" command.
     */
    @Nullable
    private static String sAdvertisingId;
    /**
     * Reason given to failure listeners when the page reports success other than "true".
     */
    private static final String AD_FAILED_REASON = "No ads sent";

    /**
     * Each map becomes one _taboola.push({...}) statement in insertion order; maps are stored by
     * reference, so later changes by the caller show up in the next load.
     */
    private ArrayList<Map<String, String>> mCommands;

    private String mPublisher;
    private String mMode;
    private String mPlacement;
    private String mPageType;
    private String mTargetType;
    private String mPageUrl;
    private String mPageId;
    private String mFramework;
    /**
     * May stay null; loadWebView passes it as is to SdkDetailsHelper and the monitor properties
     * accept a null value.
     */
    @Nullable
    private String mMediatedVia;
    /**
     * When false, clicks skip the listener and always open externally (see overrideUrlLoading).
     */
    private boolean mIsItemClickEnabled = true;
    private boolean mIsAutoResizeHeight;
    private String mWidgetStyle;
    private boolean mIsScrollEnabled;
    /**
     * One instance is reused across loads so that mCommands.contains finds it and the id is queued
     * only once per command list.
     */
    private Map<String, String> advertisingIdMap = new HashMap<String, String>();

    /**
     * Created once in init and released in onDetachedFromWindow; onPageFinished starts its checks,
     * which lead to onVisible.
     */
    private TaboolaVisibilityManager mVisibilityManager = null;
    private boolean isVisible = false;
    private boolean mIsHighlighted = false;
    /**
     * Ensures success or failure is reported only once per page load; loadWebView clears it and
     * onAdLoadActions or onReceivedError set it.
     */
    private boolean mHasDispatchedLoadEvent = false;
    /**
     * Set by openChromeTab and cleared in onWindowVisibilityChanged, so only one tab can be opened
     * until the widget's window is visible again.
     */
    private boolean isChromeTabLaunched = false;

    private WebView mWebView;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private Handler mInvalidationHandler;
    private TaboolaEventListener mEventListener;
    private TaboolaDetectAdEventsListener mTaboolaEventsDetactLitsner;
    private MediationEventListener mMediationEventListener;
    private boolean isContextActivity = false;
    private boolean isCustomTabsSupported = false;
    /**
     * Set only on the API 11–18 software-layer path in initWebView; resizeWidget uses it to switch
     * layers and refetch at most once per WebView.
     */
    private boolean shouldCheckCacheSize = false;
    /**
     * Zero means the limit is unknown and resizeWidget does not clamp; updateMaxWidgetSize fills
     * it from cache or asynchronously.
     */
    private static int sMaxWidgetSize;
    private Messenger mWidgetMessenger;
    /**
     * Random per instance; identifies this widget in every message to the monitor manager.
     */
    private String mWidgetId = UUID.randomUUID().toString();
    /**
     * Null until a successful render supplies itemsMap; maps an item URL to its type string, where
     * only "organic" counts as organic.
     */
    private HashMap<String, String> mMapUrlsOrganic = null;
    /**
     * Taken from the "allowNonOrganicClickOverride" page command; when true, a listener returning
     * false suppresses the default open even for non-organic items.
     */
    private boolean shouldAllowNonOrganicClickOverride = false;
    /**
     * Debounce flag for startInvalidationOnScrollEvents: true between the first scroll event and
     * the 500 ms runnable that clears it.
     */
    private boolean shouldIgnoreScrollEvents = false;

    /**
     * Sets up monitor binding, context checks and defaults, then applies XML attributes over the
     * defaults and subscribes to visibility; no content loads until fetchContent.
     */
    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When the SDK monitor app is installed, connect the widget to it
        if (isSdkMonitorInstalled == null) {
            // The package lookup runs once per process, because the static result is reused by
            // later widgets.
            isSdkMonitorInstalled = MonitorUtils.isSdkMonitorInstalled(context);
        }
        if (isSdkMonitorInstalled) {
            mSdkMonitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(getContext()));
            mWidgetMessenger = new Messenger(new WidgetMonitorHandler(this));
            mSdkMonitorManager.bindService(getContext());
            Logger.setSdkMonitorManager(mSdkMonitorManager);
        }
        // Popups and Custom Tabs need an Activity; with any other context clicks fall back to the
        // browser with FLAG_ACTIVITY_NEW_TASK.
        isContextActivity = getContext() instanceof Activity;
        isCustomTabsSupported = OnClickHelper.areChromeCustomTabsSupported(getContext());
        if(!isContextActivity) {
            Logger.w(TAG, "Widget should be created using Activity context if possible");
        }
        // Starts early so the GPU limit is likely known before the first render asks resizeWidget
        // to clamp.
        updateMaxWidgetSize();
        // Warms the cache in the background so waitForAdvertisingIdAndLoadWebView can often take
        // the cached branch instead of waiting.
        if (sAdvertisingId == null) {
            AdvertisingIdClient.updateCachedAdvertisingIdAsync(getContext());
        }
        // onRestoreInstanceState below passes null to the superclass, so no saved state is
        // actually restored.
        setSaveEnabled(true);
        mCommands = new ArrayList<Map<String, String>>();
        // Must run before the attributes are read: setters ignore null or empty strings, so a
        // missing attribute (getString returns null) leaves the default, for example page type
        // stays "" and target type stays "mix".
        setDefValues();

        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.TaboolaView, 0, 0);
        // Each setting has a camelCase and a snake_case attribute; the snake_case reads run second
        // and win when both are set, and the boolean reads default to the current value, so a
        // missing snake_case attribute keeps the camelCase one.
        setPageType(arr.getString(R.styleable.TaboolaView_pageType));
        setTargetType(arr.getString(R.styleable.TaboolaView_targetType));
        setPageUrl(arr.getString(R.styleable.TaboolaView_pageUrl));
        setAutoResizeHeight(arr.getBoolean(R.styleable.TaboolaView_autoResizeHeight, mIsAutoResizeHeight));
        setScrollEnabled(arr.getBoolean(R.styleable.TaboolaView_scrollEnabled, mIsScrollEnabled));
        setItemClickEnabled(arr.getBoolean(R.styleable.TaboolaView_itemClickEnabled, mIsItemClickEnabled));
        setMode(arr.getString(R.styleable.TaboolaView_mode));
        setPublisher(arr.getString(R.styleable.TaboolaView_publisher));
        setPlacement(arr.getString(R.styleable.TaboolaView_placement));
        setPageType(arr.getString(R.styleable.TaboolaView_page_type));
        setTargetType(arr.getString(R.styleable.TaboolaView_target_type));
        setPageUrl(arr.getString(R.styleable.TaboolaView_url));
        setAutoResizeHeight(arr.getBoolean(R.styleable.TaboolaView_auto_resize_height, mIsAutoResizeHeight));
        setScrollEnabled(arr.getBoolean(R.styleable.TaboolaView_scroll_enabled, mIsScrollEnabled));
        setItemClickEnabled(arr.getBoolean(R.styleable.TaboolaView_item_click_enabled, mIsItemClickEnabled));
        arr.recycle();

        // Sent after the attributes are applied so the placement from XML is reported.
        if (isSdkMonitorInstalled) {
            mSdkMonitorManager.sendWidgetCreated(mWidgetId, mPlacement, mWidgetMessenger);
        }

        setGravity(Gravity.CENTER);
        init();
    }

    public TaboolaWidget(Context context) {
        this(context, null);
    }
    /**
     * Registers this view as the visibility listener, subscribes to scroll events, and fixes the
     * framework name sent in the template.
     */
    private void init() {
        setWillNotDraw(false);
        // isVisible gates fetchContent and refresh; setVisibility and visibilityChanged keep it
        // current.
        isVisible = getVisibility() == VISIBLE;
        mVisibilityManager = new TaboolaVisibilityManager(this);
        mVisibilityManager.setVisibilityListener(this);
        mVisibilityManager.subscribeForScrollEvents();

        mFramework = "mobile-sdk";
        // With the monitor installed, setLogLevel ignores this argument and forces DEBUG.
        setLogLevel(Log.DEBUG);
        Logger.d(TAG, "init :: initialized basic components");
    }

    /**
     * Keeps isVisible in step with the view's visibility, which fetchContent and refresh check
     * before loading.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        isVisible = getVisibility() == VISIBLE;
        Logger.d(TAG, "setVisibility :: visibility changed " + visibility);
    }
    /**
     * Change current log level. Priority is VERBOSE < DEBUG < INFO < WARN < ERROR.
     * Only log equal to or above log level will appear in logcat.
     */
    public void setLogLevel(int level) {
        // The monitor app forces DEBUG whatever level the caller asks for.
        if (isSdkMonitorInstalled) {
            Logger.setLogLevel(Log.DEBUG);
        } else {
            Logger.setLogLevel(level);
        }
    }

    /**
     * Mode, publisher, framework, style-independent flags such as item click and listeners are not
     * touched, so they survive reset(); everything set here goes back to "" except target type
     * "mix", scroll off and auto-resize on.
     */
    private void setDefValues() {
        mPageId = "";
        mPageUrl = "";
        mPlacement = "";
        mPageType = "";
        mTargetType = "mix";
        mWidgetStyle = "";
        mIsScrollEnabled = false;
        mIsAutoResizeHeight = true;
        Logger.d(TAG, "setDefValues :: initialize fields with default values");
    }

    /**
     * Creates and configures the WebView only when none exists; later calls reuse it, reapply the
     * scroll setting and reload the page.
     */
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView() {

        // The WebView is null on first use and again after reset(true), which drops it so the next
        // call builds a fresh one.
        if (mWebView == null) {
            mWebView = new WebView(getContext());

            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.setWebViewClient(getWebViewClient());
            mWebView.setWebChromeClient(getWebChromeClient());

            mWebView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // API 19+ renders on a hardware layer; API 11–18 uses a software layer and arms the
            // cache-size check that resizeWidget may use to drop the layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                shouldCheckCacheSize = true;
            }
            Logger.d(TAG, "initWebView :: initialized WebView");
        }

        // Runs on every call, so a setScrollEnabled change takes effect on the next fetchContent.
        checkIfNeedScroll();

        // Cookies are enabled process-wide through the shared CookieManager.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Without mode and publisher nothing loads, the WebView is not added, and no load or
        // failure event fires.
        if (hasMinimalAttibutes()) {
            waitForAdvertisingIdAndLoadWebView();
        }

        // onPageFinished calls htmlout.processHTML with the page source; processHTML removes the
        // interface afterwards, so it is added again before each load.
        if (isSdkMonitorInstalled) {
            mWebView.addJavascriptInterface(new GetHtmlJavaScriptInterface(), "htmlout");
            Logger.d(TAG, "added js interface for retrieving html content");
            sendPropertiesToSdkMonitor();
        }
    }

    /**
     * Delays loading until the advertising id is settled: a cached id is taken at once and the
     * method re-enters with it set, otherwise it waits for the asynchronous lookup.
     */
    private void waitForAdvertisingIdAndLoadWebView() {
        if (sAdvertisingId == null) {
            String cachedAdvertisingId = AdvertisingIdClient.getCachedAdvertisingId(getContext());
            if(cachedAdvertisingId != null) {
                sAdvertisingId = cachedAdvertisingId;
                waitForAdvertisingIdAndLoadWebView();
            } else {
                AdvertisingIdClient.updateAdvertisingIdAsync(getContext(), new AdvertisingIdClient.AdvertisingIdCallback() {
                    @Override
                    public void onIdRetrieved(String advertisingId) {
                        sAdvertisingId = advertisingId;
                        loadWebView();
                    }

                    @Override
                    public void onIdUnavailable() {
                        // An empty string marks the id as unavailable, so later loads skip the
                        // lookup and no "device" command is queued.
                        sAdvertisingId = "";
                        loadWebView();
                    }
                });
            }
        } else if (sAdvertisingId.isEmpty()) {
            // Both branches load immediately once the id is settled, empty or not.
            loadWebView();
        } else if (!sAdvertisingId.isEmpty()) {
            loadWebView();
        }
    }

    /**
     * Builds the page from the template, queued commands and current fields, loads it and attaches
     * the WebView as this layout's child.
     */
    private void loadWebView(){
        String commands = getCommandsString();
        String mediated = SdkDetailsHelper.createSdkJsonString(getContext(), mMediatedVia, "Taboola Android SDK");
        String html = String.format(getHtmlTemplateFileContent(), mWidgetStyle, commands, mPageType,
                mPageId, mPageUrl, mMode, mPlacement, mFramework, mTargetType, mediated, mPublisher);
        Logger.d(TAG, "initWebView :: loadDataWithBaseURL -> rendering html");
        Logger.d(TAG, "loadWebView html:\n" + html);
        // Cleared before each load so the next render or error reports its result exactly once.
        mHasDispatchedLoadEvent = false;
        // The base URL gives the inline HTML an origin, so its relative requests and cookies
        // resolve against the widget server.
        mWebView.loadDataWithBaseURL(WIDGET_BASE_URL, html, "text/html", "utf-8", null);
        // Callers remove the WebView from its parent first (reset(false) or visibilityChanged),
        // since a view can have only one parent.
        addView(mWebView);
    }

    /**
     * Zero means unknown: a cached size is used when present, otherwise GLHelper measures it and
     * the callback stores it for every widget.
     */
    private void updateMaxWidgetSize() {
        Logger.d(TAG, "updateMaxWidgetSize :: called");
        if(sMaxWidgetSize == 0) {
            int cachedSize = GLHelper.getCachedMaxWidgetSize(getContext());
            if (cachedSize != 0) {
                sMaxWidgetSize = cachedSize;
            } else {
                GLHelper.getMaxWidgetSize(this, new GLHelper.onMaxWidgetSizeRetrievedCallback() {
                    @Override
                    public void onMaxWidgetSizeRetrieved(int maxSize) {
                        sMaxWidgetSize = maxSize;
                    }
                });
            }
        }
    }

    /**
     * Installs a new touch listener on each load to match mIsScrollEnabled.
     */
    private void checkIfNeedScroll() {
        if (mIsScrollEnabled) {
            mWebView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            mWebView.setVerticalScrollBarEnabled(true);
        } else {
            // Consuming only ACTION_MOVE stops the WebView from scrolling while down and up still
            // pass through, so taps on items still reach the page.
            mWebView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mWebView.setVerticalScrollBarEnabled(false);
        }
        Logger.d(TAG, "checkIfNeedScroll :: scroll enabled " + mIsScrollEnabled);
    }

    /**
     * Returning to a visible window after a Custom Tab was opened is taken as the tab closing:
     * mediation gets onAdClosed and the flag is cleared so the next click can open another tab.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isChromeTabLaunched && visibility == VISIBLE) {
            if (mMediationEventListener != null) {
                mMediationEventListener.onAdClosed();
            }
            isChromeTabLaunched = false;
        }
    }

    /**
     * Detaches the WebView when hidden; when shown again with no child, initWebView rebuilds the
     * page, since the WebView is this layout's only child.
     */
    public void visibilityChanged(int visibility) {
        if (visibility != VISIBLE) {
            Logger.i(TAG, "webView detached");
            this.isVisible = false;
            this.removeView(mWebView);
        } else {
            this.isVisible = true;
            if (this.getChildCount() == 0) {
                Logger.i(TAG, "Restoring the view, coming from background");
                initWebView();
            }
        }

    }

    /**
     * Any bounds change, such as a rotation, makes orientationChanged ask the page to remeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.i(TAG, "onLayout : changed? " + String.valueOf(changed) + " l:" + l + " t:" + t + " r:" + r + " b:" + b);
        if (changed) {
            orientationChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Passing null instead of state means the superclass restores nothing.
        super.onRestoreInstanceState(null);
        Logger.i(TAG, "View onRestoreInstaceState");
    }

    /**
     * Mode and publisher are the only required fields; placement, page type and URL may stay
     * empty.
     */
    private boolean hasMinimalAttibutes() {
        if (mMode == null || mMode.equals("") || mPublisher == null || mPublisher.equals("")) {
            Logger.w(TAG, "Required parameters were not set");
            return false;
        }
        return true;
    }

    /**
     * Convert a given command string (as will be used to create a JSONObject in javascript) to a string
     * for the JSONObject creation.
     *
     * @param cmds The command we wish to push to taboola trc
     * @return The string created to form a JSONObject of this map.
     */
    private String commandToString(Map<String, String> cmds) {
        // Keys are written bare and values in single quotes, in the map's iteration order, with no
        // escaping; for example a=1 and b=x become {a:'1',b:'x'}, and an empty map gives {}.
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : cmds.entrySet()) {
            if (!isFirst) {
                sb.append(",");
            }
            isFirst = false;
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(":'").append(value).append("'");
        }
        Logger.v(TAG, " commandToString   {" + sb.toString() + "}");
        return "{" + sb.toString() + "}";
    }


    /**
     * Goes through all the commands given to this webview, and creates a final string of all the script that should be written.
     *
     * @return A string to inject as the final script
     */
    private String getCommandsString() {
        // The id is queued only when non-empty; the shared advertisingIdMap keeps it from being
        // added twice to the same list, and a full reset's new list gets it again.
        if (sAdvertisingId != null && !sAdvertisingId.isEmpty()) {
            advertisingIdMap.put("device", sAdvertisingId);
            if (!mCommands.contains(advertisingIdMap)) {
                mCommands.add(advertisingIdMap);
                Logger.d(TAG, "AdvertisingId [" + sAdvertisingId + "] added to commands");
            }
        }

        StringBuilder sb = new StringBuilder();
        // Two queued commands produce _taboola.push({...});_taboola.push({...}); an empty list
        // produces an empty string.
        for (Map<String, String> command : mCommands) {
            sb.append("_taboola.push(").append(commandToString(command)).append(");");
        }
        Logger.v(TAG, "getCommandsString  " + sb.toString());
        return sb.toString();
    }


    /**
     * Rounds to the nearest pixel, for example 301 dp at density 1.5 is 451.5 and becomes 452 px;
     * negative inputs stay negative.
     */
    private int dpToPx(int dpValue) {
        return Math.round(dpValue * getResources().getDisplayMetrics().density);
    }

    /**
     * Override this to add extra behavior
     *
     * @return the {@link WebViewClient} created by the {@link TaboolaWidget}
     */
    protected WebViewClient getWebViewClient() {
        // Both shouldOverrideUrlLoading overloads funnel into overrideUrlLoading, which always
        // returns true, so the WebView never navigates by itself after the initial load.
        WebViewClient client = new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A missing request or URL is passed on as an empty string.
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                return overrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(url);
            }

            // Reports the first error of a load as a failure to both listeners and as a
            // TABOOLA_DID_FAIL_AD broadcast; errors after the load result has been sent are
            // ignored.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!mHasDispatchedLoadEvent) {
                    mHasDispatchedLoadEvent = true;
                    if (mTaboolaEventsDetactLitsner != null) {
                        mTaboolaEventsDetactLitsner.onTaboolaDidFailAd(description);
                    }
                    if (mMediationEventListener != null) {
                        mMediationEventListener.onAdFailedToLoad(description);
                    }
                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaWidget.this, description);
                }
            }

            // Errors in subresources such as images are ignored; only a main-frame error counts as
            // a failed load.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                // Delegates to the legacy overload, which sends the failure events and sets
                // mHasDispatchedLoadEvent.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                if (!mHasDispatchedLoadEvent) {
                    mHasDispatchedLoadEvent = true;
                    if (mTaboolaEventsDetactLitsner != null) {
                        mTaboolaEventsDetactLitsner.onTaboolaDidFailAd(error.getDescription().toString());
                    }
                    if (mMediationEventListener != null) {
                        mMediationEventListener.onAdFailedToLoad(error.getDescription().toString());
                    }
                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaWidget.this, error.getDescription().toString());
                }
            }


            // Runs once the template has loaded, not after the page's own render report.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG, "onPageFinished");
                // Starts the visibility checks that later call onVisible with the data pushed to
                // the page.
                mVisibilityManager.startVisibilityCheck();

                // With the monitor installed, the page source is sent through the htmlout
                // interface added in initWebView.
                if (isSdkMonitorInstalled) {
                    view.loadUrl("javascript:htmlout.processHTML(document.documentElement.outerHTML);");
                }
            }
        };
        Logger.d(TAG, "getWebViewClient :: initialized");
        return client;
    }

    /**
     * Override this to add extra behavior
     *
     * @return the {@link WebChromeClient} created by the {@link TaboolaWidget}
     */
    protected WebChromeClient getWebChromeClient() {
        // Only logs alert messages and then keeps the default alert handling.
        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.d(TAG, "onJsAlert :: " + message);
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    private boolean overrideUrlLoading(String url) {
        // Popup links never reach the click listener or the mediation click event.
        if (url.contains("popup.cyratra.com")) {
            // Open internal popup
            if (!isContextActivity) {
                // A popup needs an Activity, so without one the link opens externally; with one, a
                // failed PopupHelper.openPopup also falls back to opening externally.
                openUrlInTabsOrBrowser(url);
                return true;
            } else if (PopupHelper.openPopup(getContext(), url)) {
                return true;
            } else {
                openUrlInTabsOrBrowser(url);
                return true;
            }
        }
        Uri link = Uri.parse(url);
        // The tbla scheme is the page's channel back to the widget; only the onRender authority is
        // acted on, and other tbla URLs are swallowed.
        if (link.getScheme() != null && link.getScheme().equals("tbla")) {
            if (link.getAuthority().equals("onRender")) {
                // success param can be "true" on "false"
                String successString = link.getQueryParameter("success");
                // Any value other than "true", including a missing parameter, is reported as a
                // failed load.
                if (successString != null && successString.equals("true")) {
                    mMapUrlsOrganic = new HashMap<String, String>();
                    try {
                        // Expected as a JSON array of one-key objects; for example
                        // [{"u1":"organic"},{"u2":"x"}] maps u1 to organic and u2 to x, and a
                        // parse error keeps the entries read so far.
                        String itemsMapString = link.getQueryParameter("itemsMap");
                        if (itemsMapString != null) {
                            JSONArray itemsMap = new JSONArray(itemsMapString);
                            for (int i = 0; i < itemsMap.length(); i++) {
                                JSONObject json = itemsMap.getJSONObject(i);
                                String urlKey = json.names().get(0).toString();
                                mMapUrlsOrganic.put(urlKey, json.getString(urlKey));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // height can be "-1", or another value
                    String heightString = link.getQueryParameter("height");
                    // Without a height parameter a successful render sends no load event and no
                    // resize.
                    if (heightString != null) {
                        int height = -1;
                        try {
                            // The value is in dp: "250" at density 2.0 gives 500 px, while "-1" or
                            // an unparsable value leaves a non-positive height and nothing further
                            // happens.
                            height = dpToPx(Integer.parseInt(heightString));
                        } catch (Exception e) {
                            Logger.e(TAG, "Unable to get widget height");
                        }
                        if (height > 0) {
                            // On Android SDK 19 and lower, invalidate on scroll events and once after 3 seconds
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                startInvalidationOnScrollEvents();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidateWebView();
                                    }  }, 3000);
                            }
                            // The success events fire before resizeWidget, so listeners see the
                            // load before the TABOOLA_VIEW_RESIZED notification.
                            onAdLoadActions(true);
                            resizeWidget(height);
                            Logger.d(TAG, "Ad loaded successfully. height:" + heightString);
                        }
                    }
                } else {
                    // Reports failure with AD_FAILED_REASON, unless a result was already sent for
                    // this load.
                    onAdLoadActions(false);
                    Logger.d(TAG, "Failed to load ad");
                }
            }
        } else { // means click on item and not tbl trigger
            // Items count as organic unless the listener is set, the URL starts with
            // CLICK_URL_PREFIX and a render supplied itemsMap; then the target from "redir" (or
            // else "url") must map to "organic".
            boolean organic = true;
            boolean listenerReturnedValue = false;
            boolean doDefault = false;
            if (getTaboolaEventListener() != null) {
                if (url.startsWith(CLICK_URL_PREFIX) && mMapUrlsOrganic != null) {
                    String redirUrl = link.getQueryParameter("redir");
                    if (redirUrl == null) {
                        redirUrl = link.getQueryParameter("url");
                    }
                    // A target missing from the map counts as non-organic.
                    String organicType = mMapUrlsOrganic.get(redirUrl);
                    if (organicType != null) {
                        organic = organicType.equals("organic");
                    } else {
                        organic = false;
                    }
                }
                // Listener returns true: the URL opens by default. Returns false: nothing opens if
                // the item is organic or the override is allowed, but a non-organic item still
                // opens; for example a sponsored click returning false without
                // allowNonOrganicClickOverride still opens.
                if (isItemClickEnabled()) {
                    listenerReturnedValue = getTaboolaEventListener().taboolaViewItemClickHandler(url, organic);
                    if (!listenerReturnedValue) {
                        if (shouldAllowNonOrganicClickOverride || organic) {
                            doDefault = false;
                        } else {
                            doDefault = true;
                            Logger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
                                    "Can only override default click action for organic items");
                        }
                    } else {
                        doDefault = true;
                    }
                } else { // clicking disabled
                    // With item clicks disabled the listener is not consulted and the URL opens
                    // directly.
                    Logger.d(TAG, "not using click handler, item will open externally");
                    openUrlInTabsOrBrowser(url);
                    doDefault = false;
                }
            } else {
                // Without a listener every click opens by default.
                doDefault = true;
            }

            // Mediation click and the TABOOLA_ITEM_DID_CLICK broadcast fire for every click,
            // including ones the listener handles itself.
            if (mMediationEventListener != null) {
                mMediationEventListener.onAdClicked();
            }
            postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);
            // Opens in a Custom Tab or the browser depending on context and support.
            if(doDefault) {
                openUrlInTabsOrBrowser(url);
            }
        }
        return true;
    }

    /**
     * Sends the load result once per load: the ad-events listener first, then mediation, then the
     * broadcast; later calls do nothing until loadWebView clears the flag.
     */
    private void onAdLoadActions(boolean success) {
        if (!mHasDispatchedLoadEvent) {
            mHasDispatchedLoadEvent = true;
            if (mTaboolaEventsDetactLitsner != null) {
                if (success) {
                    mTaboolaEventsDetactLitsner.onTaboolaDidReceiveAd(this);
                } else {
                    mTaboolaEventsDetactLitsner.onTaboolaDidFailAd(AD_FAILED_REASON);
                }
            }
            if (mMediationEventListener != null) {
                if (success) {
                    mMediationEventListener.onAdLoaded();
                } else {
                    mMediationEventListener.onAdFailedToLoad(AD_FAILED_REASON);
                }
            }
            postGlobalNotification(success ? "TABOOLA_DID_RECEIVE_AD" : "TABOOLA_DID_FAIL_AD", this, null);
        }
    }

    /**
     * Only runs when auto resize is on. Once the GPU limit is known, the height is clamped to it,
     * e.g. 9000 px against a limit of 8192 becomes 8192. Missing layout params are replaced with
     * MATCH_PARENT width.
     */
    private void resizeWidget(int height) {
        if (mIsAutoResizeHeight) {
            if (sMaxWidgetSize > 0 && height > sMaxWidgetSize) {
                height = sMaxWidgetSize;
                Logger.d(TAG, "Ad height exceeds max dimensions supported by the GPU. Using max available " + sMaxWidgetSize + " px");
            }

            // Existing layout params keep their width and get the new height; without any, a
            // MATCH_PARENT-wide params object is created.
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            if (lp != null) {
                lp.height = height;
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            this.setLayoutParams(lp);
            Logger.d(TAG, "resized widget height to " + height + " px");
            postGlobalNotification("TABOOLA_VIEW_RESIZED", this, height);
            if (this.getTaboolaEventListener() != null) {
                this.getTaboolaEventListener().taboolaViewResizeHandler(this, height);
            }

            // On API 11–18 a widget too tall for the drawing cache drops its software layer and
            // fetches again, which reloads the page; the flag is cleared first so this happens
            // once per WebView and the reload cannot trigger it again.
            if (shouldCheckCacheSize && isCacheTooSmall(height) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                shouldCheckCacheSize = false;
                fetchContent();
            }
        }
    }

    /**
     * Estimates the cached bitmap size from screen width times widget height and compares it with
     * the system's scaled maximum drawing cache size.
     */
    private boolean isCacheTooSmall(int height) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example a 720 px wide screen and a 2000 px tall widget give 720 × 2000 × 4 =
        // 5,760,000 bytes.
        long totalWidgetPixelSize = metrics.widthPixels * height * 4; // 4 bytes per pixel
        return totalWidgetPixelSize > ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
    }

    /**
     * Sends a local broadcast carrying the message name, the widget wrapped in TaboolaSerializable
     * and, for resize or failure, a value; receivers in the same process get it through
     * LocalBroadcastManager.
     */
    private void postGlobalNotification(String messageName,
                                        TaboolaWidget widget, @Nullable Object value) {
        Intent intent = new Intent("com.cyratra.android.GLOBAL_NOTIFICATIONS_KEY");

        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", messageName);

        TaboolaSerializable serializable = new TaboolaSerializable();
        serializable.setTaboolaWidget(widget);
        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", serializable);

        // Resize notifications carry an Integer height, failure notifications a String reason
        switch (messageName) {
            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (int) value);
                break;
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String) value);
                break;
            default:
                break;
        }

        // Broadcasts stay within the app's process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Logger.d(TAG, "post global notification " + messageName);
    }

    /**
     * Binds through the application context so the connection is not tied to an Activity; warmup
     * runs here only if a client is already connected, otherwise the connection callback does it.
     */
    private void initCustomTabsService() {
        try {
            // Failures to bind are logged and the widget falls back to opening tabs without a
            // session.
            CustomTabsClient.bindCustomTabsService(getContext().getApplicationContext(),
                    CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        } catch (Exception e) {
            Logger.e(TAG, "initComponent :: failed bind custom tab service : " + e.toString());
        }
        if (mCustomTabsClient != null) {
            mCustomTabsClient.warmup(0L);
        }
    }

    private void unbindCustomTabsService() {
        if (mCustomTabsServiceConnection == null) {
            return;
        }
        try {
            getContext().getApplicationContext().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Logger.e(TAG, "unbindCustomTabsService :: failed to unbind custom tab service : " +
                    e.toString());
        }
        // The client and session are static, so detaching one widget clears them for all widgets
        // until another attaches and rebinds.
        mCustomTabsSession = null;
        mCustomTabsClient = null;
    }

    /**
     * Creates a session lazily from the shared client; with no client it returns null and the tab
     * opens without a session.
     */
    private CustomTabsSession getSession() {
        if (mCustomTabsClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mCustomTabsClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    /**
     * Custom Tabs need both a supporting browser and an Activity context; otherwise a VIEW intent
     * is used, and any exception, such as no activity to handle the URL, is logged and swallowed.
     */
    private void openUrlInTabsOrBrowser(String url) {
        try {
            if (isCustomTabsSupported && isContextActivity) {
                openChromeTab(url);
            } else {
                openNativeBrowser(url);
            }
        } catch (Exception e) {
            Logger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    private void openChromeTab(String url) {
        // Blocks a second tab until onWindowVisibilityChanged sees the window visible again.
        if (isChromeTabLaunched) {
            return;
        }
        if (mMediationEventListener != null) {
            mMediationEventListener.onAdOpened();
        }
        Logger.d(TAG, "openChromeTab :: opening ad in a ChromeTab");
        isChromeTabLaunched = true;

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getSession()).build();
        customTabsIntent.launchUrl(getContext(), Uri.parse(url));
    }

    /**
     * Tells mediation the user is leaving the app, then starts a plain VIEW intent for the URL.
     */
    private void openNativeBrowser(String url) {
        if (mMediationEventListener != null) {
            mMediationEventListener.onAdLeftApplication();
        }
        Logger.d(TAG, "openNativeBrowser :: opening add");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if(!isContextActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.d(TAG, "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
        }
        getContext().startActivity(intent);
    }

    public String getOptionalWidgetStyle() {
        return mWidgetStyle;
    }

    public TaboolaWidget setOptionalWidgetStyle(String widgetStyle) {
        this.mWidgetStyle = widgetStyle;
        return this;
    }

    /**
     * Read only in loadWebView and the monitor properties, so a change applies at the next
     * fetchContent.
     */
    public TaboolaWidget setMediatedVia(String mediatedVia) {
        this.mMediatedVia = mediatedVia;
        return this;
    }

    public boolean isScrollEnabled() {
        return mIsScrollEnabled;
    }

    public boolean isAutoResizeHeight() {
        return mIsAutoResizeHeight;
    }

    /**
     * Get the publisher name
     * @return The current publisher name. Returns null if not set.
     */
    public String getPublisher() {
        return mPublisher;
    }

    /**
     * Sets the publisher name.
     *
     * @param publisher Publisher name as supplied on taboola admin
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setPublisher(String publisher) {
        // Null or empty values are ignored, so the publisher cannot be cleared; reset() also
        // leaves it unchanged.
        if (publisher != null && !publisher.isEmpty()) {
            this.mPublisher = publisher;
        }
        return this;
    }

    /**
     * Get the placement mode
     * @return The current placement mode. Returns null if not set.
     */
    public String getMode() {
        return mMode;
    }

    /**
     * Sets the placement mode (widget layout and configuration).
     *
     * @param mMode Mode as supplied on taboola admin
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setMode(String mMode) {
        if (mMode != null && !mMode.isEmpty()) {
            this.mMode = mMode;
        }
        return this;
    }

    /**
     * Get the placement name
     * @return The current placement name. Returns an empty string if not set.
     */
    public String getPlacement() {
        return mPlacement;
    }

    /**
     * Sets the placement Name for tracking ad events.
     *
     * @param placement Placement Name, usually defined on taboola admin
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setPlacement(String placement) {
        // The monitor hears about the new placement only when a non-empty value is actually set.
        if (placement != null && !placement.isEmpty()) {
            this.mPlacement = placement;
            if (isSdkMonitorInstalled) {
                mSdkMonitorManager.sendWidgetPlacementNameChanged(mWidgetId, mPlacement);
            }
        }
        return this;
    }

    /**
     * Get the page type
     * @return The current page type. Returns an empty string if not set.
     */
    public String getPageType() {
        return mPageType;
    }

    /**
     * Sets the page type.
     *
     * @param pageType Page type as property of publishers internal logic
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setPageType(String pageType) {
        if (pageType != null && !pageType.isEmpty()) {
            this.mPageType = pageType;
        }
        return this;
    }

    /**
     * Get the target type
     * @return The current target type. Returns "mix" if not set.
     */
    public String getTargetType() {
        return mTargetType;
    }

    /**
     * Sets the target type.
     *
     * @param targetType The target type. default is mix.
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setTargetType(String targetType) {
        if (targetType != null && !targetType.isEmpty()) {
            this.mTargetType = targetType;
        }
        return this;
    }

    /**
     * Get the page URL.
     * @return The current page URL. Returns an empty string if not set.
     */
    public String getPageUrl() {
        return mPageUrl;
    }

    /**
     * Sets the page URL.
     *
     * @param pageUrl Page URL as property of publishers internal logic
     * @return The current {@link TaboolaWidget}, for chaining calls
     */
    public TaboolaWidget setPageUrl(String pageUrl) {
        if (pageUrl != null && !pageUrl.isEmpty()) {
            this.mPageUrl = pageUrl;
        }
        return this;
    }

    /**
     * Get the page ID.
     * @return The current page ID. Returns an empty string if not set.
     */
    public String getPageId() {
        return mPageId;
    }

    /**
     * Sets the page ID.
     * @param pageId Page ID as property of publishers internal logic
     */
    public TaboolaWidget setPageId(String pageId) {
        if (pageId != null && !pageId.isEmpty()) {
            this.mPageId = pageId;
        }
        return this;
    }

    /**
     * Get the {@link TaboolaEventListener} listener that is set on this {@link TaboolaWidget}.
     * @return The current listener. Returns null if not set.
     */
    public TaboolaEventListener getTaboolaEventListener() {
        return mEventListener;
    }

    /**
     * Sets a {@link TaboolaEventListener} listener for the {@link TaboolaWidget}.
     * @param taboolaEventListener The event listener to register.
     */
    public TaboolaWidget setTaboolaEventListener(TaboolaEventListener taboolaEventListener) {
        this.mEventListener = taboolaEventListener;
        return this;
    }

    /**
     * Sets a {@link TaboolaDetectAdEventsListener} listener for the {@link TaboolaWidget}.
     * @param listener The event listener to register.
     */
    public TaboolaWidget setTaboolaDetectAdEventsListener(TaboolaDetectAdEventsListener listener) {
        this.mTaboolaEventsDetactLitsner = listener;
        return this;
    }

    /**
     * Sets a {@link MediationEventListener} listener for the {@link TaboolaWidget}.
     * @param listener The event listener to register.
     */
    public TaboolaWidget setMediationEventListener(MediationEventListener listener) {
        this.mMediationEventListener = listener;
        return this;
    }

    /**
     * Change scroll enabled behavior for current {@link TaboolaWidget}.
     * Changes will apply on next method fetchContent().
     */
    public TaboolaWidget setScrollEnabled(boolean scrollEnabled) {
        this.mIsScrollEnabled = scrollEnabled;
        return this;
    }

    /**
     * Change auto resize height behavior for current {@link TaboolaWidget}.
     * Changes will apply on next orientation reset or next method fetchContent().
     */
    public TaboolaWidget setAutoResizeHeight(boolean autoResizeHeight) {
        this.mIsAutoResizeHeight = autoResizeHeight;
        return this;
    }

    /**
     * Get the text's size for the {@link TaboolaWidget}.
     * If the widget is not attached, this call will return the default 100.
     *
     * @return the current text zoom of the webview
     */
    public int getTextZoom() {
        // Before the first fetchContent, or after reset() drops the WebView, this returns the
        // default 100.
        if (mWebView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return 100;
        } else {
            return mWebView.getSettings().getTextZoom();
        }
    }

    /**
     * Change the text's size for the current {@link TaboolaWidget}.
     *
     * @param textZoom the new text zoom of the webview.
     */
    public TaboolaWidget setTextZoom(int textZoom) {
        // With no WebView yet the value is neither applied nor remembered, and a WebView rebuilt
        // after reset() starts from its default zoom.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.mWebView.getSettings().setTextZoom(textZoom);
        }
        return this;
    }

    /**
     * Read in overrideUrlLoading on each click, so changes apply at once.
     */
    @Deprecated
    public boolean isItemClickEnabled() {
        return this.mIsItemClickEnabled;
    }

    @Deprecated
    public void setItemClickEnabled(boolean isItemClickEnabled) {
        this.mIsItemClickEnabled = isItemClickEnabled;
    }

    /**
     * Pushes a list of extra commands that are specific for this publisher
     *
     * @param pageCommands list of commands to send
     */
    public TaboolaWidget setOptionalPageCommands(HashMap<String, String> pageCommands) {
        // The flag key is removed from the caller's map before it is queued; for example
        // {allowNonOrganicClickOverride=true, x=y} sets the flag and queues only {x:'y'}.
        String boolString = pageCommands.get("allowNonOrganicClickOverride");
        if (boolString != null) {
            pageCommands.remove("allowNonOrganicClickOverride");
            shouldAllowNonOrganicClickOverride = Boolean.parseBoolean(boolString);
        }
        pushCommands(pageCommands);
        return this;
    }

    /**
     * Pushes a list of extra commands that are specific for this mode
     *
     * @param modeCommands list of commands to send
     */
    public TaboolaWidget setOptionalModeCommands(HashMap<String, String> modeCommands) {
        // Queued like page commands, with no keys stripped.
        pushCommands(modeCommands);
        return this;
    }

    private boolean isHighlighted() {
        return mIsHighlighted;
    }

    /**
     * Needs an existing WebView; the monitor handler toggles it to mark this widget green.
     */
    private void setHighlighted(boolean highlighted) {
        mIsHighlighted = highlighted;
        if (mIsHighlighted) {
            mWebView.setBackgroundColor(Color.GREEN);
        } else {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Requests that the current {@link TaboolaWidget} to fetch it's content from Taboolas server.
     * This method should be called responsibly as instructed. Check {@link TaboolaWidget} documentation for more info.
     */
    public TaboolaWidget fetchContent() {
        Logger.d(TAG, "publisher[" + mPublisher + "] mode[" + mMode + "] placement[" + mPlacement
                + "] pageType[" + mPageType + "] pageUrl[" + mPageUrl + "] ");
        // Does nothing while not visible, and nothing is queued for later; when visible, the
        // WebView is detached (commands and fields kept) and initWebView reloads it.
        if (isVisible) {
            reset(false);
            initWebView();
        }
        return this;
    }

    /**
     * Resets internal fields values used in fetchContent().
     * After each call to reset(), one need to reset all the fields and commands that were previously given.
     */
    public TaboolaWidget reset() {
        // Clears queued commands, restores defaults and drops the WebView so the next fetch builds
        // a new one; mode, publisher, listeners and click flags stay.
        reset(true);
        return this;
    }

    /**
     * Removes the WebView from whatever parent holds it, if any.
     */
    private void tryRemoveWebView() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
        }
    }

    /**
     * A partial reset only detaches the WebView; a full reset also empties commands, restores
     * defaults and discards the WebView.
     */
    private void reset(boolean full) {
        tryRemoveWebView();
        if (full) {
            mCommands = new ArrayList<Map<String, String>>();
            setDefValues();
            mWebView = null;
        }
    }

    /**
     * Reads the whole asset on every load; on an IOException it returns an empty string, so
     * String.format yields an empty page.
     */
    private String getHtmlTemplateFileContent() {
        try {
            InputStream assets = getContext().getAssets().open(HTML_TEMPLATE_FILE_TITLE);
            byte[] buffer = new byte[assets.available()];
            assets.read(buffer);
            assets.close();
            String htmlFileContent = new String(buffer);
            htmlFileContent = TextUtils.isEmpty(htmlFileContent) ? "" : htmlFileContent;
            return htmlFileContent;
        } catch (IOException e) {
            Logger.e(TAG, "getHtmlTemplateFileContent :: error opening template file " + e.toString());
        }
        return "";
    }

    /**
     * Requests that the current {@link TaboolaWidget} to refresh it's content from Taboolas server.
     * This method will reset current webview, and requests new content.
     */
    public TaboolaWidget refresh() {
        // Requires visibility and an existing WebView, so it does nothing before the first
        // successful fetchContent or after reset().
        if (isVisible) {
            reset(false);
            if (mWebView != null) {
                fetchContent();
            }
        }
        return this;
    }

    /**
     * Appends without checking for duplicates; the map is kept by reference and takes effect at
     * the next load.
     */
    public void pushCommands(HashMap<String, String> commands) {
        mCommands.add(commands);
    }

    /**
     * Posts to the WebView's own message queue and checks the field again at run time, since
     * reset() may have cleared it by then.
     */
    public void invalidateWebView() {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because reset(true) can set the field to null between posting
                    // and running.
                    if (mWebView != null) {
                        mWebView.invalidate();
                        Logger.v(TAG, "invalidateWebView executed");
                    }
                }
            });
        }
    }

    /**
     * Removes only the listener currently stored in mOnScrollChangedListener.
     */
    private void stopInvalidationOnScrollEvents() {
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * Debounces invalidation: the first scroll event schedules an invalidate after 500 ms, which
     * also re-arms the listener, and another after 5000 ms; for example scrolls at 0 s and 0.3 s
     * give invalidates at 0.5 s and 5 s, and a scroll at 0.7 s adds 1.2 s and 5.7 s.
     */
    private void startInvalidationOnScrollEvents() {
        stopInvalidationOnScrollEvents();
        if (mInvalidationHandler == null) {
            mInvalidationHandler = new Handler();
        }
        final Runnable shortScrollRunnable = new Runnable() {
            @Override
            public void run() {
                shouldIgnoreScrollEvents = false;
                invalidateWebView();
            }
        }, longScrollRunnable = new Runnable() {
            @Override
            public void run() {
                invalidateWebView();
            }
        };
        // Removing the old listener first keeps repeated renders from stacking several listeners.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!shouldIgnoreScrollEvents) {
                    shouldIgnoreScrollEvents = true;
                    if (mInvalidationHandler != null) {
                        mInvalidationHandler.postDelayed(shortScrollRunnable, 500);
                        mInvalidationHandler.postDelayed(longScrollRunnable, 5000);
                    }
                }
            }
        };
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * Registers a one-time pre-draw hook that asks the page to remeasure after 500 ms and reports
     * the current height at once, before the page's new height arrives.
     */
    public void orientationChanged() {
        if (mWebView != null) {
            mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // Wait for internal webview to finish its re-drawing first before updating ad height
                    callJSFunction("afterRender();", 500);
                    if (mEventListener != null) {
                        mEventListener.taboolaViewResizeHandler(TaboolaWidget.this, getHeight());
                    }
                    postGlobalNotification("TABOOLA_VIEW_RESIZED", TaboolaWidget.this, TaboolaWidget.this.getHeight());
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels the current draw pass.
                    return false;
                }
            });
        }
    }

    /**
     * Rebinds the Custom Tabs service and re-adds the scroll listener that onDetachedFromWindow
     * removed, removing it first so it is never registered twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(TAG, "onAttachedToWindow");
        initCustomTabsService();
        if (mOnScrollChangedListener != null) {
            stopInvalidationOnScrollEvents();
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
        if (mSdkMonitorManager != null) {
            mSdkMonitorManager.sendWidgetAttached(mWidgetId);
        }
    }
    /**
     * Releases the visibility manager, unbinds the shared Custom Tabs service and stops scroll
     * invalidation before telling the monitor.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "onDetachedFromWindow");
        mVisibilityManager.release();
        unbindCustomTabsService();
        stopInvalidationOnScrollEvents();
        if (mSdkMonitorManager != null) {
            mSdkMonitorManager.sendWidgetDetached(mWidgetId);
        }
    }

    /**
     * Pushes the visibility data into the page 200 ms later as a _taboola.push call.
     */
    @Override
    public void onVisible(String data) {
        String jsString = "_taboola.push(" + data + ");";
        Logger.d(TAG, "Taboola visible");
        Logger.d(TAG, jsString);
        callJSFunction(jsString, 200);
    }

    @Override
    public void onInvisible() {
        Logger.d(TAG, "Taboola invisible");
    }

    /**
     * Runs the script after the delay on the calling thread's looper, skipping it if the WebView
     * is gone either when scheduling or when running.
     */
    private void callJSFunction(final String functionName, long delay) {
        if (mWebView != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    // evaluateJavascript exists from API 19; older versions run the script through
                    // a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(functionName, null);
                    } else {
                        mWebView.loadUrl("javascript:" + functionName);
                    }
                }
            }, delay);
        }
    }

    /**
     * Holds the widget weakly so the Messenger given to the monitor does not keep the widget
     * alive; message 211 toggles highlighting.
     */
    private static class WidgetMonitorHandler extends Handler {

        private final WeakReference<TaboolaWidget> mWidgetWeakReference;

        WidgetMonitorHandler(TaboolaWidget widget) {
            super();
            mWidgetWeakReference = new WeakReference<>(widget);
        }

        @Override
        public void handleMessage(Message msg) {
            TaboolaWidget widget = mWidgetWeakReference.get();
            // 211: toggle highlighting of the widget's webview
            if (msg.what == 211 && widget != null) {
                widget.setHighlighted(!widget.isHighlighted());
            }
        }
    }

    /**
     * Keeps the static Custom Tabs client in step with the service connection and warms it up as
     * soon as it connects.
     */
    static class MyCustomTabsServiceConnection extends CustomTabsServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mCustomTabsClient = null;
        }

        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient cusTabsClient) {
            mCustomTabsClient = cusTabsClient;
            mCustomTabsClient.warmup(0L);
        }
    }

    /**
     * Called from page script; JavaScript interface methods run off the main thread, so removing
     * the interface is posted to the main looper.
     */
    private class GetHtmlJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(String html) {
            if (mSdkMonitorManager != null) {
                mSdkMonitorManager.sendHtmlContent(mWidgetId, html);

                // Removing the interface after the first call means the page source is sent once
                // per load; initWebView adds it again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mWebView.removeJavascriptInterface("htmlout");
                        } else {
                            Logger.e(TAG, "JS interface is not removed. Can " +
                                    "removeJavascriptInterface only on HONEYCOMB+ os version");
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the current settings and queued commands to the monitor; the TreeMap sorts the keys.
     */
    private void sendPropertiesToSdkMonitor() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("PageId", mPageId);
        map.put("PageType", mPageType);
        map.put("PageUrl", mPageUrl);
        map.put("Placement", mPlacement);
        map.put("Mode", mMode);
        map.put("TargetType", mTargetType);
        map.put("WidgetStyle", mWidgetStyle);
        map.put("Publisher", mPublisher);
        map.put("Framework", mFramework);
        map.put("MediatedVia", mMediatedVia);
        map.put("IsItemClickEnabled", String.valueOf(mIsItemClickEnabled));
        map.put("IsScrollEnabled", String.valueOf(mIsScrollEnabled));
        for (int i = 0; i < mCommands.size(); i++) {
            for (Map.Entry<String, String> entry : mCommands.get(i).entrySet()) {
                // Command keys are prefixed with their list position, for example "Command0: x",
                // so equal keys in different commands do not overwrite each other.
                map.put("Command" + i + ": " + entry.getKey(), entry.getValue());
            }
        }
        mSdkMonitorManager.sendWidgetProperties(mWidgetId, map);
    }
}
