package com.valdedex.engage.mraid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdedex.engage.mraid.R1MraidCloseButton.ClosePosition;
import com.valdedex.engage.publisher.R1EngageAd;
import com.valdedex.engage.publisher.R1EngageAdClickListener;
import com.valdedex.engage.publisher.R1InternalEventBroadcastReceiver;
import com.valdedex.engage.publisher.R1NativeController;
import com.valdedex.engage.publisher.R1NativeWebView;
import com.valdedex.engage.publisher.R1TransactionManager;
import com.valdedex.engage.utils.R1EngageLogger;
import com.valdedex.engage.utils.R1Utils;

import java.net.URI;

/**
 * Hosts an MRAID ad in an R1MraidWebView and carries out what the ad asks through the MRAID
 * bridge. Type 0 is an inline ad (banner) in the container from getAdContainer(); any other type
 * is an interstitial that fills the container of R1MraidActivity and always has a close region.
 * An inline ad can resize in place or expand to full screen; both go on top of the activity's
 * content in an R1MraidCloseButton layout and come back into the container on close. Clicks are
 * reported with the ad's click url and open in R1MraidBrowser; videos play in
 * R1MraidVideoActivity. Inline ads ask those screens to run the completion check themselves.
 */
public class R1MraidController extends R1NativeController implements R1MraidWebView.MraidBridge {

    public interface MraidListener {
        void onAdClose();
        void onAdOpen();
        void onAdLoaded(View view);
        void onAdFailedToLoad();
        void onAdClick();
        void onAdResize(ViewGroup rootView);
        void onAdExpand();
        void onAdCollapsed();
    }

    private static final String TAG = R1MraidController.class.getSimpleName();

    private final R1MraidWebView mraidWebView;
    private final R1MraidPlacementType placementType;
    private final R1MraidScreenViewsDimen screenViewsDimen = R1MraidScreenViewsDimen.getMraidScreenViewDimen();
    private final int originalOrientation;
    private R1MraidViewState viewState = R1MraidViewState.LOADING;
    private MraidListener mraidListener;
    private String adClickUrl;
    private boolean pageLoaded;
    private boolean useCustomClose;
    private boolean allowOrientationChange = true;
    private R1MraidOrientation forceOrientation = R1MraidOrientation.NONE;
    /** Holds the web view while the ad is an interstitial, expanded or resized. */
    private R1MraidCloseButton closableLayout;
    /** The second web view of a two-part expand (expand with a url), while it is shown. */
    private R1MraidWebView expandedWebView;
    private boolean expandedPageLoaded;

    public R1MraidController(Activity context, int type, String placementId) {
        super(context, type, placementId);
        // The base's native web view is not used: the ad lives in the MRAID web view.
        removeWebView();
        mraidWebView = new R1MraidWebView(context);
        placementType = type == 0 ? R1MraidPlacementType.INLINE : R1MraidPlacementType.INTERSTITIAL;
        originalOrientation = context.getRequestedOrientation();
    }

    public void setAdClickUrl(String clickUrl) {
        adClickUrl = clickUrl;
    }

    public void setAdListener(MraidListener listener) {
        mraidListener = listener;
    }

    @Override
    public void attachWebViewClients() {
        mraidWebView.setMraidBridgeListener(this);
        mraidWebView.loadMraidWebViewJS();
    }

    @Override
    public void loadUrl(String url) {
        if (placementType == R1MraidPlacementType.INTERSTITIAL) {
            closableLayout = newClosableLayout();
            closableLayout.addView(mraidWebView, fullSize());
            mDefaultLayout.addView(closableLayout, fullSize());
        } else {
            mDefaultLayout.addView(mraidWebView, fullSize());
        }
        mraidWebView.setContentUrl(url);
    }

    @Override
    protected R1NativeWebView getWebView() {
        return mraidWebView;
    }

    @Override
    public void pause() {
        mraidWebView.onPause();
    }

    @Override
    public void resume() {
        mraidWebView.onResume();
    }

    @Override
    public void destroy() {
        removeExpandedWebView();
        detach(closableLayout);
        detach(mraidWebView);
        mraidWebView.destroy();
        super.destroy();
    }

    // MraidBridge

    /**
     * The ad's page has loaded: tell it where and what it is, then that MRAID is ready. The second
     * page of a two-part expand starts in the expanded state.
     */
    @Override
    public void onPageLoaded() {
        if (!pageLoaded) {
            pageLoaded = true;
            updateScreenDimensions();
            setUpPage(mraidWebView);
            setViewState(R1MraidViewState.DEFAULT);
            mraidWebView.notifyReady();
            if (placementType == R1MraidPlacementType.INTERSTITIAL) {
                applyOrientation();
            }
            if (mraidListener != null) {
                mraidListener.onAdLoaded(mDefaultLayout);
            }
        } else if (expandedWebView != null && !expandedPageLoaded) {
            expandedPageLoaded = true;
            setUpPage(expandedWebView);
            updateScreenDimensions();
            // The second part fills the root view; that is its current position.
            screenViewsDimen.webViewXinPx = screenViewsDimen.rootViewXinPx;
            screenViewsDimen.webViewYInPx = screenViewsDimen.rootViewYinPx;
            screenViewsDimen.webViewWidthInPx = screenViewsDimen.rootViewWidthInPx;
            screenViewsDimen.webViewHeightInPx = screenViewsDimen.rootViewHeightinPx;
            expandedWebView.notifyScreenDimensions(screenViewsDimen, mContext);
            expandedWebView.notifyViewState(viewState);
            expandedWebView.notifyReady();
        }
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (pageLoaded) {
            mraidWebView.notifyIsViewable(isVisible);
        }
    }

    /**
     * From expanded or resized the ad goes back into its place; from the default state it is
     * hidden and the host hears onAdClose. An interstitial can always be closed.
     */
    @Override
    public void onClose() throws R1MraidException {
        if (!close()) {
            throw new R1MraidException("Nothing to close in state " + R1MraidViewState.getMraidViewState(viewState));
        }
    }

    @Override
    public void onResize(int width, int height, int offsetX, int offsetY, ClosePosition closePosition,
                         boolean allowOffscreen) throws R1MraidException {
        if (placementType == R1MraidPlacementType.INTERSTITIAL) {
            throw new R1MraidException("Not allowed to resize an interstitial ad");
        }
        if (viewState != R1MraidViewState.DEFAULT && viewState != R1MraidViewState.RESIZED) {
            throw new R1MraidException("Not allowed to resize in state " + R1MraidViewState.getMraidViewState(viewState));
        }
        updateScreenDimensions();
        Rect root = screenViewsDimen.getRootViewRectInPx();
        int widthPx = R1Utils.asIntPixels(width, mContext);
        int heightPx = R1Utils.asIntPixels(height, mContext);
        // The offsets are from the ad's default position; the layout is placed in the root view.
        int left = screenViewsDimen.adContainerXinPx + R1Utils.asIntPixels(offsetX, mContext) - root.left;
        int top = screenViewsDimen.adContainerYinPx + R1Utils.asIntPixels(offsetY, mContext) - root.top;
        if (!allowOffscreen) {
            if (widthPx > root.width() || heightPx > root.height()) {
                throw new R1MraidException("The resized ad does not fit on the screen");
            }
            left = Math.max(0, Math.min(left, root.width() - widthPx));
            top = Math.max(0, Math.min(top, root.height() - heightPx));
        }
        if (closableLayout == null) {
            closableLayout = newClosableLayout();
        }
        // The close region must stay on screen, wherever the ad itself goes.
        Rect closeRegion = new Rect();
        closableLayout.setCloseRegionBounds(closePosition, new Rect(left, top, left + widthPx, top + heightPx), closeRegion);
        if (!new Rect(0, 0, root.width(), root.height()).contains(closeRegion)) {
            throw new R1MraidException("The close region of the resized ad would be off screen");
        }
        // A resized ad draws its own close image; the region stays tappable.
        closableLayout.setCloseButtonVisibility(false);
        closableLayout.setClosePosition(closePosition);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, heightPx);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = left;
        params.topMargin = top;
        showInClosableLayout(mraidWebView, params);

        setViewState(R1MraidViewState.RESIZED);
        if (mraidListener != null) {
            mraidListener.onAdResize(rootView());
        }
    }

    @Override
    public void onExpand(URI url, boolean isCustomCloseButton) throws R1MraidException {
        if (placementType == R1MraidPlacementType.INTERSTITIAL) {
            throw new R1MraidException("Not allowed to expand an interstitial ad");
        }
        if (viewState != R1MraidViewState.DEFAULT && viewState != R1MraidViewState.RESIZED) {
            throw new R1MraidException("Not allowed to expand in state " + R1MraidViewState.getMraidViewState(viewState));
        }
        useCustomClose = isCustomCloseButton;
        if (closableLayout == null) {
            closableLayout = newClosableLayout();
        }
        closableLayout.setClosePosition(ClosePosition.TOP_RIGHT);
        closableLayout.setCloseButtonVisibility(!useCustomClose);

        if (url != null) {
            // Two-part expand: the url opens in a second web view over the screen, the ad stays
            // in its place until the expanded part is closed.
            expandedWebView = new R1MraidWebView(mContext);
            expandedWebView.setMraidBridgeListener(this);
            expandedWebView.loadMraidWebViewJS();
            expandedPageLoaded = false;
            showInClosableLayout(expandedWebView, fullSize());
            expandedWebView.setContentUrl(url.toString());
        } else {
            showInClosableLayout(mraidWebView, fullSize());
        }

        setViewState(R1MraidViewState.EXPANDED);
        applyOrientation();
        if (mraidListener != null) {
            mraidListener.onAdExpand();
        }
    }

    @Override
    public void onUseCustomClose(boolean isCustomClose) {
        useCustomClose = isCustomClose;
        if (closableLayout != null && (viewState == R1MraidViewState.EXPANDED
                || placementType == R1MraidPlacementType.INTERSTITIAL)) {
            closableLayout.setCloseButtonVisibility(!isCustomClose);
        }
    }

    @Override
    public void onOpenExternalUrl(URI uri) {
        openClickThrough(uri);
    }

    @Override
    public void onOpen(URI uri) {
        openClickThrough(uri);
    }

    /**
     * The ad's video has played to its end: the view counts as a click and the ad as completed, as
     * in R1MraidVideoActivity.
     */
    @Override
    public void onVideoEnded(String videoId) {
        R1EngageLogger.info(TAG, "Video ended " + videoId);
        if (adClickUrl == null) {
            return;
        }
        R1EngageAd.notifyServerAbtClick(mPlacementId, null, adClickUrl, mContext, new R1EngageAdClickListener() {
            @Override
            public void onAdClickListener(String url) {
                R1InternalEventBroadcastReceiver.sendBroadcast(R1InternalEventBroadcastReceiver.ACTION_AD_COMPLETED, mContext);
            }
        });
    }

    @Override
    public void onSetOrientationProperties(boolean allowOrientationChange, R1MraidOrientation mraidOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        forceOrientation = mraidOrientation;
        if (viewState == R1MraidViewState.EXPANDED || placementType == R1MraidPlacementType.INTERSTITIAL) {
            applyOrientation();
        }
    }

    @Override
    public void onPlayVideo(URI uri) {
        Intent intent = new Intent(mContext, R1MraidVideoActivity.class);
        intent.putExtra("play_video", uri.toString());
        intent.putExtra("placementId", mPlacementId);
        intent.putExtra("adClickUrl", adClickUrl);
        intent.putExtra("call_check", placementType == R1MraidPlacementType.INLINE);
        mContext.startActivity(intent);
    }

    // Inside

    /**
     * Closes one step; false when there is nothing to close.
     */
    private boolean close() {
        if (viewState == R1MraidViewState.EXPANDED || viewState == R1MraidViewState.RESIZED) {
            collapse();
            return true;
        }
        if (viewState == R1MraidViewState.DEFAULT || placementType == R1MraidPlacementType.INTERSTITIAL) {
            mDefaultLayout.setVisibility(View.GONE);
            setViewState(R1MraidViewState.HIDDEN);
            if (mraidListener != null) {
                mraidListener.onAdClose();
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the ad back into its place. Leaving the expanded state ends the ad content the host
     * entered on onAdExpand, which runs the completion check once nothing else is open.
     */
    private void collapse() {
        boolean wasExpanded = viewState == R1MraidViewState.EXPANDED;
        removeExpandedWebView();
        if (mraidWebView.getParent() != mDefaultLayout) {
            detach(mraidWebView);
            mDefaultLayout.addView(mraidWebView, fullSize());
        }
        detach(closableLayout);
        mContext.setRequestedOrientation(originalOrientation);
        setViewState(R1MraidViewState.DEFAULT);
        if (wasExpanded) {
            R1TransactionManager.getInstance().returnFromAdContent(mContext);
        }
        if (mraidListener != null) {
            mraidListener.onAdCollapsed();
        }
    }

    /**
     * Reports the click with the ad's click url (which stores the returned sid), then opens the
     * url the server gives, or the ad's own.
     */
    private void openClickThrough(final URI uri) {
        if (mraidListener != null) {
            mraidListener.onAdClick();
        }
        final String target = uri.toString();
        if (adClickUrl == null) {
            openBrowser(target);
            return;
        }
        R1EngageAd.notifyServerAbtClick(mPlacementId, target, adClickUrl, mContext, new R1EngageAdClickListener() {
            @Override
            public void onAdClickListener(String url) {
                openBrowser(url != null ? url : target);
            }
        });
    }

    private void openBrowser(String url) {
        Intent intent = new Intent(mContext, R1MraidBrowser.class);
        intent.putExtra("open_url", url);
        intent.putExtra("call_check", placementType == R1MraidPlacementType.INLINE);
        mContext.startActivity(intent);
        if (mraidListener != null) {
            mraidListener.onAdOpen();
        }
    }

    private void setUpPage(R1MraidWebView webView) {
        webView.notifyPlacementType(placementType);
        webView.notifySupports(R1MraidDeviceNativeController.isSMSAvailable(mContext),
                R1MraidDeviceNativeController.isTelephoneAvailable(mContext),
                R1MraidDeviceNativeController.isCalendarAvailable(mContext),
                R1MraidDeviceNativeController.isStorePictureSupported(mContext),
                R1MraidDeviceNativeController.isInlineVideoAvailable(mContext, webView));
        webView.notifyIsViewable(webView.getVisibility() == View.VISIBLE);
    }

    private void setViewState(R1MraidViewState state) {
        viewState = state;
        updateScreenDimensions();
        mraidWebView.notifyViewState(state);
        mraidWebView.notifyScreenDimensions(screenViewsDimen, mContext);
        if (expandedWebView != null && expandedPageLoaded) {
            expandedWebView.notifyViewState(state);
        }
    }

    /**
     * Screen, root view, ad container and web view rectangles in pixels; views not laid out yet
     * count as the full screen (root) or as their requested size.
     */
    private void updateScreenDimensions() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        screenViewsDimen.setScreenDimenInPx(metrics.widthPixels, metrics.heightPixels);
        int[] location = new int[2];

        View root = rootView();
        root.getLocationOnScreen(location);
        screenViewsDimen.rootViewXinPx = location[0];
        screenViewsDimen.rootViewYinPx = location[1];
        screenViewsDimen.rootViewWidthInPx = root.getWidth() > 0 ? root.getWidth() : metrics.widthPixels;
        screenViewsDimen.rootViewHeightinPx = root.getHeight() > 0 ? root.getHeight() : metrics.heightPixels;

        if (mDefaultLayout != null) {
            mDefaultLayout.getLocationOnScreen(location);
            screenViewsDimen.adContainerXinPx = location[0];
            screenViewsDimen.adContainerYinPx = location[1];
            screenViewsDimen.adContainerWidth = sizeOf(mDefaultLayout, true);
            screenViewsDimen.adContainerHeight = sizeOf(mDefaultLayout, false);
        }

        mraidWebView.getLocationOnScreen(location);
        screenViewsDimen.webViewXinPx = location[0];
        screenViewsDimen.webViewYInPx = location[1];
        screenViewsDimen.webViewWidthInPx = sizeOf(mraidWebView, true);
        screenViewsDimen.webViewHeightInPx = sizeOf(mraidWebView, false);
    }

    private static int sizeOf(View view, boolean width) {
        int size = width ? view.getWidth() : view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (size == 0 && params != null) {
            size = Math.max(0, width ? params.width : params.height);
        }
        return size;
    }

    private void applyOrientation() {
        if (forceOrientation != R1MraidOrientation.NONE) {
            mContext.setRequestedOrientation(forceOrientation.getScreenOrientation());
        } else if (!allowOrientationChange) {
            mContext.setRequestedOrientation(R1Utils.getCurrentDeviceOrientation(mContext).getScreenOrientation());
        } else {
            mContext.setRequestedOrientation(originalOrientation);
        }
    }

    private R1MraidCloseButton newClosableLayout() {
        R1MraidCloseButton layout = new R1MraidCloseButton(mContext);
        layout.setOnCloseListener(new R1MraidCloseButton.OnCloseListener() {
            @Override
            public void onClose() {
                close();
            }
        });
        return layout;
    }

    /**
     * Shows the view alone in the closable layout, placed with the given params on the root view.
     */
    private void showInClosableLayout(View view, FrameLayout.LayoutParams params) {
        if (view.getParent() != closableLayout) {
            detach(view);
            closableLayout.addView(view, fullSize());
        }
        if (closableLayout.getParent() == null) {
            rootView().addView(closableLayout, params);
        } else {
            closableLayout.setLayoutParams(params);
        }
    }

    private void removeExpandedWebView() {
        if (expandedWebView != null) {
            detach(expandedWebView);
            expandedWebView.destroy();
            expandedWebView = null;
        }
    }

    /**
     * The activity's content view, which expanded and resized ads are placed on.
     */
    private ViewGroup rootView() {
        return (ViewGroup) mContext.findViewById(android.R.id.content);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static FrameLayout.LayoutParams fullSize() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
