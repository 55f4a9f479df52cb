// Stand-in for the SlidingMenu library's SlidingMenu (not on Maven Central): a menu layer behind a
// sliding content layer (CustomViewAbove, kept in the private field mViewAbove). Attached to an
// activity, the window's content becomes the sliding layer; a horizontal drag or toggle() shows the
// menu on the side set by setMode.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    private CustomViewAbove mViewAbove;
    private FrameLayout mViewBehind;
    private OnOpenedListener mOpenedListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Activity activity, int slideStyle) {
        this(activity, null);
        attachToActivity(activity, slideStyle);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewBehind = new FrameLayout(context);
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewAbove = new CustomViewAbove(context, this);
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT or RIGHT: the side the menu opens on. */
    public void setMode(int mode) {
        mViewAbove.mMode = mode;
        layoutBehind();
    }

    /** Drags start anywhere on the content: TOUCHMODE_FULLSCREEN, the only mode used. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setSlidingEnabled(boolean enabled) {
        mViewAbove.mEnabled = enabled;
    }

    public void setShadowWidthRes(int dimenRes) {
        mViewAbove.mShadowWidth = getResources().getDimensionPixelSize(dimenRes);
        mViewAbove.invalidate();
    }

    public void setShadowDrawable(int drawableRes) {
        mViewAbove.mShadow = ContextCompat.getDrawable(getContext(), drawableRes);
        mViewAbove.invalidate();
    }

    /** How much of the content stays in view while the menu is open, in px. */
    public void setBehindOffset(int px) {
        mViewAbove.mBehindOffset = px;
        layoutBehind();
    }

    private void layoutBehind() {
        LayoutParams params = (LayoutParams) mViewBehind.getLayoutParams();
        params.leftMargin = mViewAbove.mMode == RIGHT ? mViewAbove.mBehindOffset : 0;
        params.rightMargin = mViewAbove.mMode == LEFT ? mViewAbove.mBehindOffset : 0;
        mViewBehind.setLayoutParams(params);
    }

    /** SLIDING_WINDOW (the only style used): the window's whole content becomes the sliding layer. */
    public void attachToActivity(Activity activity, int slideStyle) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        // The content gets the window's background so that the menu does not show through it.
        if (content.getBackground() == null) {
            content.setBackgroundResource(background);
        }
        decor.addView(this);
        mViewAbove.setContent(content);
    }

    public void setMenu(int layoutRes) {
        mViewBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mViewBehind, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    void dispatchOpened() {
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public boolean isMenuShowing() {
        return mViewAbove.isMenuShowing();
    }

    public void showContent() {
        mViewAbove.setCurrentItem(1);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            mViewAbove.setCurrentItem(mViewAbove.menuPage());
        }
    }

    /** Keeps the sliding layer on a hardware layer while it moves. */
    public void manageLayers(float percentOpen) {
        int layerType = percentOpen > 0 && percentOpen < 1 ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        if (layerType != mViewAbove.getLayerType()) {
            mViewAbove.setLayerType(layerType, null);
        }
    }
}
