/*
 * Tracks whether one widget view is on screen and reports this to a listener and as a broadcast.
 * After subscribeForScrollEvents, each scroll change in the widget's view tree calls
 * startVisibilityCheck, which posts mLayoutFinishedRunnable to a Handler. The runnable decides
 * visibility, sends either the visible-bounds JSON or an invisible callback, then broadcasts the
 * result with the widget id. Bounds are converted from physical pixels to 160-dpi units. release
 * must be the last call: it unhooks the scroll listener and drops the handler, runnable and
 * widget, after which checks and subscription return without effect.
 */
package com.cyratra.android.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyratra.android.TaboolaWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class TaboolaVisibilityManager {
    private static final String TAG = "TaboolaSDK :: " + TaboolaVisibilityManager.class.getSimpleName();
    private OnTaboolaVisibilityListener mVisibilityListener = null;
    private TaboolaWidget mTaboolaWidget;

    private boolean isSubscribed = false;
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
    /**
     * new Handler() binds to the Looper of the thread that constructs this manager, so the
     * runnable runs on that thread.
     */
    private Handler mLayoutFinishedHandler = new Handler();
    /**
     * Nothing is reported unless the widget has non-zero size and a listener is set; without a
     * listener the broadcast is skipped too.
     */
    private Runnable mLayoutFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewDrawn(mTaboolaWidget)) {
            	if (mVisibilityListener != null) {
            		boolean isVisible = isVisible();
            		if (isVisible) {
						mVisibilityListener.onVisible(createVisibleBoundsJsonObject().toString());
					} else {
						mVisibilityListener.onInvisible();
					}
            		Logger.d(TAG, "mLayoutFinishedRunnable :: isVisible " + isVisible);
					sendVisibilityBroadcast(isVisible);
				}
			}
		}
	};

    /**
     * Reused across calls: createVisibleBoundsJsonObject overwrites the same keys and returns this
     * same instance each time.
     */
    private JSONObject mJsonBase;
    private JSONObject mJsonRects;

    /**
     * Broadcast action and extra keys: ARG_VISIBILITY_EVENT carries the boolean result and
     * ARG_TABOOLA_ID the widget's view id.
     */
    public static final String ACTION_TABOOLA_VISIBILITY_EVENT = "action_taboola_visibility_event";
    public static final String ARG_VISIBILITY_EVENT = "arg_taboola_visibility_event_val";
    public static final String ARG_TABOOLA_ID = "ARG_taboola_id";

    public TaboolaVisibilityManager(TaboolaWidget taboolaWidget) {
        if (taboolaWidget == null) {
            throw new IllegalArgumentException("TaboolaWidget must not be null");
        }
        mTaboolaWidget = taboolaWidget;
        mJsonBase = new JSONObject();
        mJsonRects = new JSONObject();
    }

    /**
     * Returns visible area as an integer percent of full area, or -1 when the view is not shown or
     * has no visible rect; a 200x100 view with a 200x50 visible rect gives 100*10000/20000 = 50.
     */
    public static int getVisiblePercent(View v) {
        if (v.isShown()) {
            Rect r = new Rect();
            if (v.getGlobalVisibleRect(r)) {
                int percentage = (int) ((100.0 * r.width() * r.height()) / (v.getWidth() * v.getHeight()));
                Logger.d(TAG, "getVisiblePercent :: " + percentage);
                return percentage;
            }
        }
        return -1;
    }

	/**
	 * Screen position and size in 160-dpi units; right and bottom are converted from pixel sums,
	 * so truncation can make width differ by one from a separately converted width.
	 */
	public static JSONObject getViewJsonRect(View view) {
		Rect viewRect = new Rect();
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		viewRect.right = convertToCssPixel(view.getWidth() + location[0]);
		viewRect.left = convertToCssPixel(location[0]);
		viewRect.top = convertToCssPixel(location[1]);
		viewRect.bottom = convertToCssPixel(location[1] + view.getHeight());
		return createRectJSON(viewRect);
	}

	/**
	 * Full display size from system metrics, with left and top at 0.
	 */
	public static JSONObject getScreenJsonRect(View view) {
		Rect screenRect = new Rect();
		int height = convertToCssPixel(Resources.getSystem().getDisplayMetrics().heightPixels);
		int width = convertToCssPixel(Resources.getSystem().getDisplayMetrics().widthPixels);
		screenRect.bottom = height;
		screenRect.right = width;
		return createRectJSON(screenRect);
	}

	/**
	 * x and y repeat left and top; on a JSON error an empty object is returned.
	 */
	private static JSONObject createRectJSON(Rect rect) {
		JSONObject jsonRect;
		try {
			jsonRect = new JSONObject();
			jsonRect.put("bottom", rect.bottom);
			jsonRect.put("height", rect.height());
			jsonRect.put("left", rect.left);
			jsonRect.put("right", rect.right);
			jsonRect.put("top", rect.top);
			jsonRect.put("width", rect.width());
			jsonRect.put("x", rect.left);
			jsonRect.put("y", rect.top);
		} catch (JSONException ex) {
			Logger.e(TAG, "createRectJSON :: " + ex.toString());
			jsonRect = new JSONObject();
		}
		return jsonRect;
	}

	// Converts physical pixels to density-independent (160 dpi based) pixels
	private static int convertToCssPixel(int pixel) {
		// Integer math truncates: 481 px at 320 dpi gives 481*160/320 = 240.
		int cssPixel = (pixel * 160) / Resources.getSystem().getDisplayMetrics().densityDpi;
		return cssPixel;
	}

	public void subscribeForScrollEvents() {
		// Repeat calls return early while subscribed, so only one scroll listener is added.
		if (isSubscribed || mTaboolaWidget == null) {
			return;
		}
		mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				startVisibilityCheck();
			}
		};
		mTaboolaWidget.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
		isSubscribed = true;
		Logger.d(TAG, "subscribeForScrollEvents ::");
	}


	public void startVisibilityCheck() {
		if (!isViewDrawn(mTaboolaWidget)) {
			return;
		}
		// The handler is null after release.
		if (mLayoutFinishedHandler != null) {
			mLayoutFinishedHandler.post(mLayoutFinishedRunnable);
		}
	}

	public void release() {
		// Cancelling must come before the handler is nulled below, or pending runnables could no
		// longer be removed.
		cancelVisibilityCheck();
		isSubscribed = false;
		mLayoutFinishedHandler = null;
		mLayoutFinishedRunnable = null;
		if (mScrollChangedListener != null && mTaboolaWidget != null) {
			ViewTreeObserver observer = mTaboolaWidget.getViewTreeObserver();
			// Removing a listener from a dead observer throws IllegalStateException, hence the
			// isAlive check.
			if (observer.isAlive()) {
				observer.removeOnScrollChangedListener(mScrollChangedListener);
			}
			mScrollChangedListener = null;
		}
		mTaboolaWidget = null;
		Logger.d(TAG, "startVisibilityCheck ::");
	}

	public void setVisibilityListener(OnTaboolaVisibilityListener listener) {
		mVisibilityListener = listener;
	}

	private void cancelVisibilityCheck() {
		if (mLayoutFinishedHandler != null) {
			mLayoutFinishedHandler.removeCallbacks(mLayoutFinishedRunnable);
		}
	}

	private boolean isVisible() {
		final View parentView = mTaboolaWidget.getRootView();
		int p = getVisiblePercent(mTaboolaWidget);
		// Both -1 (not shown or no visible rect) and 0 percent count as invisible.
		if (p <= 0) {
			return false;
		}
		final boolean shown = mTaboolaWidget.isShown();
		if (!shown) {
			return false;
		}
		return isViewDrawn(parentView) && isViewDrawn(mTaboolaWidget);
	}

	private boolean isViewDrawn(View v) {
		return v != null && v.getWidth() != 0 && v.getHeight() != 0;
	}

	private JSONObject createVisibleBoundsJsonObject() {
		try {
			JSONObject viewRect = getViewJsonRect(mTaboolaWidget);
			JSONObject screenRect = getScreenJsonRect(mTaboolaWidget);

			// Rects nest under "rects" beside an "intersection" flag of true and the widget's
			// placement.
			mJsonRects.put("boundingClientRect", viewRect);
			mJsonRects.put("rootBounds", screenRect);
			mJsonBase.put("rects", mJsonRects);
			mJsonBase.put("intersection", true);
			mJsonBase.put("placement", mTaboolaWidget.getPlacement());
		} catch (JSONException ex) {
			Logger.e(TAG, "createVisibleBoundsJsonObject :: " + ex.toString());
		}
		Logger.d(TAG, "createVisibleBoundsJsonObject :: " + mJsonBase.toString());
		return mJsonBase;
	}

	private void sendVisibilityBroadcast(boolean isVisible) {
		Intent in = new Intent(ACTION_TABOOLA_VISIBILITY_EVENT);
		in.putExtra(ARG_VISIBILITY_EVENT, isVisible);
		// getId is the view id, which is View.NO_ID when none was set.
		in.putExtra(ARG_TABOOLA_ID, mTaboolaWidget.getId());
		mTaboolaWidget.getContext().sendBroadcast(in);
	}



	public interface OnTaboolaVisibilityListener {
        void onVisible(String visibleBounds);
        void onInvisible();
    }
}
