/*
 * Abstract base for lock-screen pages built on RelativeLayout. A page is bound to its ScreenInfo
 * and pager position through setData, then asked to act, to report its call to action and its
 * content GUID, and optionally to record an impression. The nested holders carry per-image load
 * state between a page and its image callbacks.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyratra.android.api.TBImageView;
import com.torlerio.whafflock.util.ScreenDatabase.ScreenInfo;

import java.lang.ref.WeakReference;

public abstract class LockBaseLayout extends RelativeLayout {

    /**
     * Holds the state of one image load: a weak reference to the target view, an axis that
     * defaults to -1 until set, the URL, and flags for the last load and blur outcome.
     */
    public static class ImageInfo {
        public WeakReference<BurnView> iv;
        public float axis = -1;
        public boolean blur;
        public String url;
        public boolean imgLoadFailed;
        public boolean imgBlurFailed;
    }

    /**
     * Carries the same fields as ImageInfo, but targets a TBImageView instead.
     */
    public static class ImageInfo2 {
        public WeakReference<TBImageView> iv;
        public float axis = -1;
        public boolean blur;
        public String url;
        public boolean imgLoadFailed;
        public boolean imgBlurFailed;
    }


    public LockBaseLayout(Context context) {
        super(context);
    }

    public LockBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setData(LockScreenView v, ScreenInfo data, int position);

    public abstract boolean goAction();

    public abstract boolean isPerformActoin();

    public abstract String getCallToAction();

    /**
     * Does nothing by default, so pages without impression tracking need not override it.
     */
    public void impression() {}

    public abstract ScreenInfo getScreenInfo();

    public abstract String getContentGuid();
}
