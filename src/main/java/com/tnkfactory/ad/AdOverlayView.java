/*
 * Shows a web page in a modal overlay on top of a host view group: a translucent full-size layer
 * holds a centred panel with a title header, a web view and a one-line footer. show() builds the
 * overlay, attaches it and calls loadUrl. loadUrl first passes the URL through handleUrl, which
 * sends store, intent and other non-web schemes to outside activities and closes the overlay,
 * while http and https URLs are left to the web view. AdWebViewClient and PageLoadPoller share the
 * loading flag and lastPageFinishedTime on this view: the client updates them for each page, and
 * the poller, posted on handler, shows the header, footer and content once loading has been idle.
 * close() gives focus back, stops the poller, detaches the view and then calls the completion
 * listener.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;

@SuppressLint("ViewConstructor")
public class AdOverlayView extends RelativeLayout {
    
    /**
     * Usable size of the anchor (its size minus padding), captured by buildLayout; create() reuses
     * it for this view's own layout params.
     */
    private int width = 0;
    private int height = 0;
    private Context context = null;
    /**
     * View that gets focus back in close(): the AdLayout's parentLayout() when it has one,
     * otherwise the anchor itself.
     */
    private ViewGroup parentGroup = null;
    
    // to check web view 's loading progress..
    boolean  loading = false;
    /**
     * Written by AdWebViewClient when a page finishes or fails, and read by PageLoadPoller to
     * measure how long loading has been idle.
     */
    long     lastPageFinishedTime = 0;
    
    private AdLayout.OnCompleteListener onCompleteListener = null;
    
    /**
     * Runs PageLoadPoller on the thread that creates this view; close() removes the pending poller
     * from it.
     */
    Handler handler = new Handler();
    /**
     * Posted by loadUrl and re-posted by itself until the page has settled.
     */
    private Runnable timeoutChecker = new PageLoadPoller(this);
    
    
    /**
     * The id is set before buildLayout runs, so findAdView can later find this instance by id.
     * When the second argument is true, buildLayout hides the header, footer and content until
     * PageLoadPoller shows them.
     */
    public AdOverlayView(ViewGroup popupAnchorView, boolean shouldRequestFocus, int id) {
        super(popupAnchorView.getContext());
        
        this.context = popupAnchorView.getContext();
        
        if (popupAnchorView instanceof AdLayout) {
            AdLayout vw = (AdLayout) popupAnchorView;
            if (vw.parentLayout() != null) {
                parentGroup = vw.parentLayout();
            } else {
                parentGroup = popupAnchorView;
            }
        } else {
            parentGroup = popupAnchorView;
        }
        
        setId(id);
        buildLayout(context, popupAnchorView, shouldRequestFocus);
    }
    
    
    // Accessing Methods.................................................................................
    
    public static AdOverlayView findAdView(Activity activity) {
        // Uses the same id that create() assigns, so it finds an overlay built through create() or
        // show().
        return (AdOverlayView) AdViewFactory.findView(activity, 95);
    }
    
    // Factory Methods...................................................................................
    
    public static AdOverlayView create(ViewGroup targetView, boolean autoShow) {
        AdOverlayView newView = new AdOverlayView(targetView, autoShow, 95);
        // width and height were already filled in by buildLayout inside the constructor, so the
        // overlay matches the anchor's inner size.
        newView.setLayoutParams(new ViewGroup.LayoutParams(newView.width, newView.height));
        newView.setBackgroundColor(0xffffff);
        // Giving the overlay a click listener makes it clickable, so taps on the area around the
        // panel are consumed here and do not reach views underneath.
        newView.setOnClickListener(new NoOpClickListener2());
        
        return newView;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void buildLayout(Context context, ViewGroup parent, boolean hideButtons) {
        
        // dp is the screen density factor; every size below is a dp value multiplied by it.
        float dp = AdSettings.getInstance(context).getConfig().density;
        setBackgroundColor(0x30909090);
        
        int cw = 0;
        int ch = 0;
        // A parent that has not been laid out yet reports width and height 0.
        if (parent != null) {
            cw = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ch = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        } else {
            int[] arr = ViewUtils.getScreenSize(context);
            cw = arr[0];
            ch = arr[1];
        }
        width = cw;
        height = ch;
        
        // Only indexes 0-3, 6 and 7 of the returned array are used here.
        int[] sizes = computeSizes(ch, cw, dp);
        int overlayWidth = sizes[0];
        int overlayHeight = sizes[1];
        int tabHeight = sizes[2];
        int bottomHeight = sizes[3];
        int popBtnSize = sizes[6];
        int progressHeight = sizes[7];
        
        // main overlay container
        LayoutParams popParams = new LayoutParams(overlayWidth, overlayHeight);
        popParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        popParams.setMargins(0,0,0,0);
        RelativeLayout popContainer = AdViewFactory.newRelativeLayout(context, popParams, -1);
        popContainer.setPadding(0,0,0,0);
        
        LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT, bottomHeight);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The footer, tab and content containers get fixed ids so that the web container can be
        // placed between the first two with BELOW/ABOVE rules, and so that showButtons/hideButtons
        // can find all three.
        RelativeLayout bottomContainer = AdViewFactory.newRelativeLayout(context, bottomParams, 0x3f2);
        bottomContainer.setPadding(0, 0, 0, 0);
        Drawable bottomBkg = AdStyleHelper.footerBackground(getContext(), dp);
        ViewUtils.setBackground(bottomContainer, bottomBkg);
        
        // bottom text
        LayoutParams textParams = new LayoutParams(-1, -1);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int mg = (int)(5 * dp);
        textParams.leftMargin = mg; textParams.rightMargin = mg;
        TextView bottomTxt = AdViewFactory.newTextView(context, textParams, 2);
        bottomTxt.setLines(1);
        bottomTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bottomTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        bottomTxt.setTextColor(TnkStyle.AdWall.Footer.textColor);
        int p = (int)(3 * dp);
        // Horizontal padding is 10 raw pixels and is not scaled; vertical padding is 3dp.
        bottomTxt.setPadding(10, p, 10, p);
        
        bottomContainer.addView(bottomTxt);
        
        // top tab
        LayoutParams tabParams = new LayoutParams(-1, tabHeight);
        tabParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout topTab = AdViewFactory.newRelativeLayout(context, tabParams, 0x3f3);
        Drawable topTabBkg = AdStyleHelper.headerBackground(context, dp);
        ViewUtils.setBackground(topTab, topTabBkg);
        
        // label
        LayoutParams labelParams = new LayoutParams(-1, -1);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView labelText = AdViewFactory.newTextView(context, labelParams, 0x1);
        labelText.setLines(1);
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelText.setTextColor(0xFF010101);
        topTab.addView(labelText);
        
        // close button
        LayoutParams closeParams = new LayoutParams(popBtnSize, popBtnSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout closeCont = AdViewFactory.newRelativeLayout(context, closeParams, -1);
        topTab.addView(closeCont);
        
        // The button is 60% of its square container, truncated: with a 66px container it is
        // (int)39.6 = 39px.
        LayoutParams closeBtnParams = new LayoutParams((int)(popBtnSize * 0.6), (int)(popBtnSize * 0.6) );
        closeBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Button closeBtn = AdViewFactory.newButton(context, closeBtnParams, 0x8);
        Drawable closeBkg = AdStyleHelper.closeButtonDrawable(getContext());
        ViewUtils.setBackground(closeBtn, closeBkg);
        closeBtn.setOnClickListener(new CloseClickListener2(this));
        closeCont.addView(closeBtn);
        
        // web view
        LayoutParams webParams = new LayoutParams(-1, -1);
        // These rules depend on the tab (0x3f3) and footer (0x3f2) ids, so the web area fills
        // exactly the space between them.
        webParams.addRule(RelativeLayout.BELOW, 0x3f3);
        webParams.addRule(RelativeLayout.ABOVE, 0x3f2);
        RelativeLayout webCont = AdViewFactory.newRelativeLayout(context, webParams, 0x3f4);
        Drawable contentBkg = AdStyleHelper.contentBackground(getContext(), dp);
        ViewUtils.setBackground(webCont, contentBkg);
        
        WebView webView = AdViewFactory.newWebView(context, new LayoutParams(-1, -1), 0xa);
        // JavaScript is on, so script alert() and confirm() calls go to JsDialogChromeClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new JsDialogChromeClient(this));
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The client updates the loading state and routes each link through handleUrl.
        webView.setWebViewClient(new AdWebViewClient(this));
        
        // The web view and the progress bar can both hold focus, so both send key events to
        // onKeyDown; this lets Back work whichever of them is focused.
        webView.setOnKeyListener(new AdWebKeyListener(this));
        
        webCont.addView(webView);
        
        // progress indicator
        LayoutParams progParams = new LayoutParams(progressHeight, progressHeight);
        progParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar prog = AdViewFactory.newProgressBar(context, progParams, 0x9);
        prog.setOnKeyListener(new ProgressKeyListener(this));
        
        // add all to main container
        popContainer.addView(bottomContainer);
        popContainer.addView(topTab);
        popContainer.addView(webCont);
        // Added last so the spinner is drawn above the other panels in the centre.
        popContainer.addView(prog);
        
        addView(popContainer);
        if (hideButtons) {
            hideButtons();
        }
    }
    
    public static void show(String title, String url, ViewGroup parent, AdLayout.OnCompleteListener completeListener, boolean forceReset) {
        
        // With no parent there is nowhere to attach the overlay, so nothing is built and the
        // listener is never called.
        if (parent == null) {
            return;
        }
        // The overlay is sized from the passed view, even if it is then added to that view's
        // parent.
        AdOverlayView popView = AdOverlayView.create(parent, true);
        
        ViewGroup targetView = parent;
        // An AdLayout is not used as the host; the overlay goes into its parent ViewGroup when
        // there is one.
        if (parent instanceof AdLayout) {
            if (parent.getParent() instanceof ViewGroup) {
                targetView = (ViewGroup) parent.getParent();
            }
        }
        targetView.addView(popView);
        // The overlay must hold focus to receive key events, which is how Back reaches onKeyDown.
        popView.setFocusableInTouchMode(true);
        popView.setFocusable(true);
        popView.requestFocus();
        
        popView.onCompleteListener = completeListener;
        
        popView.setTitle(title);
        // loadUrl runs after the listener is set, because a non-web URL is handled at once by
        // handleUrl, which calls close() and so the listener.
        popView.loadUrl(url);
    }
    
    
    // Logic Methods.....................................................................................
    
    private int[] computeSizes(float contHeight, float contWidth, float dp) {
        // Returns pixel sizes: [0] panel width, [1] panel height, [2] tab height, [3] footer
        // height, [6] close button box, [7] progress bar. Example with dp=2 and a 1000x1600
        // container: 940, 1504, 80, 60, 66, 80. Each value adds 0.5 before the int cast so it
        // rounds to nearest.
        int[] arr = new int[20];
        
        int mode = 0;
        if (contWidth > contHeight) {
            mode = 1;
        } else if (contWidth == contHeight) {
            mode = 0;
        } else {
            mode = -1; // vertical
        }
        
        float p = 30 * dp;
        arr[0] = (int) (contWidth * 0.94f + 0.5f);
        arr[1] = (int) (contHeight * 0.94f + 0.5f);
        arr[2] = (int) (40 * dp + 0.5f);  // tab height
        arr[3] = (int)(p + 0.5f);         // bottom text height
        arr[4] = (int) (p * 1.8f + 0.5f);
        arr[5] = (int) (p * 0.556f + 0.5f);
        // Grows faster than density above 2: dp=2 gives 66+0+0.5, so 66; dp=3 gives 99+5+0.5, so
        // 104.
        arr[6] = (int) (33 * dp + (dp - 2) * 5 + 0.5f);  // close button size
        arr[7] = (int) (40 * dp + 0.5f);  // progress size
        
        return arr;
    }
    
    /**
     * Closes the overlay shown in this activity, if there is one; a missing overlay is ignored.
     */
    public static void dismissFrom(Activity activity) {
        AdOverlayView view = AdOverlayView.findAdView(activity);
        if (view != null) {
            view.close();
        }
    }
    
    
    boolean handleUrl(String url) {
        if (url == null) return false;
        
        if (url.startsWith("http://market.android.com/")) {
            String t = "http://market.android.com/";
            url = url.replace(t, "market://");
        } else if (url.startsWith("https://market.android.com/")) {
            String t = "https://market.android.com/";
            url = url.replace(t, "market://");
        } else if (url.startsWith("http://play.google.com/store/apps/")) {
            String t = "http://play.google.com/store/apps/";
            url = url.replace(t, "market://");
        } else if (url.startsWith("https://play.google.com/store/apps/")) {
            String t = "https://play.google.com/store/apps/";
            url = url.replace(t, "market://");
        }
        
        
        // Store schemes open through ACTION_VIEW. If that throws, it tries once more with the
        // other intent flags, and only shows the market error message if both attempts fail.
        if (url.startsWith("market://") || url.startsWith("tstore://") || url.startsWith("cstore://") || url.startsWith("ozstore://") || url.startsWith("onestore://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ViewUtils.applyIntentFlags(intent, false);
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ViewUtils.applyIntentFlags(intent, true);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    ViewUtils.showMessage(context, AdConfig.getInstance().marketErrorMessage);
                }
            }
            // The overlay closes whether or not an activity was started.
            close();
            return true;
            
        } else if (url.startsWith("intent://")) {
            Intent intent = null;
            String pkg = null;
            try {
                // Opens the component and selector from the URL to normal intent resolution. The
                // intent is launched only when the URL names a package, because that package is
                // also what the store fallback below opens.
                intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                pkg = intent.getPackage();
                if (pkg != null) {
                    ViewUtils.applyIntentFlags(intent, false);
                    context.startActivity(intent);
                } else {
                    ViewUtils.showMessage(context, AdConfig.getInstance().noActivityMessage);
                }
            } catch (URISyntaxException e) {
                ViewUtils.showMessage(context, AdConfig.getInstance().noActivityMessage);
            } catch (ActivityNotFoundException e) {
                Log.d("tnkad", "no activity found for this intent.. try to go to Googleplay...");
                ViewUtils.openMarket(context, pkg, false);
            } catch (Exception e) {
                // Any other failure is retried once with the other flags, then falls back to the
                // store page.
                try {
                    ViewUtils.applyIntentFlags(intent, true);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Log.d("tnkad", "no activity found for this intent.. try to go to Googleplay...");
                    ViewUtils.openMarket(context, pkg, false);
                }
            }
            
            
            close();
            return true;
        } else if (url.startsWith("close://")) {
            close();
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        } else {
            // Any other scheme, such as tel: or mailto:, is handed to the system; if nothing
            // handles it, a message is shown and the overlay still closes.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ViewUtils.applyIntentFlags(intent, false);
                context.startActivity(intent);
            }
            catch (Exception e) {
                ViewUtils.showMessage(context, AdConfig.getInstance().noActivityMessage);
            }
            close();
            
            return true;
        }
    }
    
    /**
     * Returns false when the web view is not found.
     */
    private boolean canGoBack() {
        WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            return true;
        }
        return false;
    }
    
    private void goBack() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.goBack();
        }
    }
    
    // Set / Get Methods.................................................................................
    
    private WebView getWebView() {
        return (WebView) findChild(0xa);
    }
    
    protected View findChild(int childId) {
        return findViewById(childId);
    }
    
    /**
     * Shows the tab, footer and content containers that hideButtons hid; called by PageLoadPoller
     * once loading is idle.
     */
    public void showButtons() {
        View parent = findChild(0x3f3);
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        parent = findChild(0x3f2);
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        parent = findChild(0x3f4);
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
    }
    
    // Update Methods....................................................................................
    
    public void loadUrl(String url) {
        // Only URLs that handleUrl leaves alone are loaded. For those the poller starts 1 second
        // later, so that onPageStarted has time to set loading before the first check.
        if (handleUrl(url) == false) {
            WebView webView = getWebView();
            if (webView != null) {
                webView.loadUrl(url);
            }
            handler.postDelayed(timeoutChecker, 1000);
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the hidden parts keep their space and the panel layout
     * does not move when they appear.
     */
    public void hideButtons() {
        View parent = findChild(0x3f3);
        if (parent != null) {
            parent.setVisibility(View.INVISIBLE);
        }
        parent = findChild(0x3f2);
        if (parent != null) {
            parent.setVisibility(View.INVISIBLE);
        }
        parent = findChild(0x3f4);
        if (parent != null) {
            parent.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showProgress() {
        ProgressBar prog = (ProgressBar)findChild(0x9);
        if (prog != null) {
            prog.setVisibility(View.VISIBLE);
            // The spinner takes focus while a page loads, and its key listener keeps Back working.
            prog.requestFocus();
        }
    }
    
    public void hideProgress() {
        ProgressBar prog = (ProgressBar)findChild(0x9);
        if (prog != null) {
            prog.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * to close web view and remove AdOverlayView
     */
    public void close() {
        // Focus goes back to the host before the overlay is detached, so key handling continues in
        // the host.
        if (parentGroup != null) {
            parentGroup.requestFocus();
        }
        
        if (handler != null) {
            // Without this, a pending poller could run after the view is gone and call showButtons
            // on it.
            handler.removeCallbacks(timeoutChecker);
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
        // Called last, after the overlay has been removed.
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key listeners receive both down and up events; acting only on ACTION_DOWN runs each Back
        // press once. Other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            
            // Back first walks the web view's history; only on the first page does it close the
            // overlay. The press is consumed in both cases.
            if (canGoBack()) {
                goBack();
            } else {
                close();
            }
            return true;
        }
        return false;
    }
    
    public void setBottomText(String text) {
        TextView txt = (TextView) findChild(0x2);
        if (txt != null) {
            txt.setText(text);
        }
    }
    
    public void setTitle(String url) {
        TextView txt = (TextView) findChild(0x1);
        if (txt != null) {
            txt.setText(url);
        }
    }
    
    
}
