// Stand-in for the SlidingMenu library's CustomViewAbove (not on Maven Central): the sliding layer
// that holds the content. Pages as in the library: 0 = left menu open, 1 = content, 2 = right menu
// open. A horizontal drag moves the content towards the menu side; on release it settles open or
// closed, and a page change is reported.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Unlike the library, this class settles with a ValueAnimator over a fixed 250 ms and draws the
 * shadow itself, with no fade; the library settles with a Scroller whose duration depends on
 * distance and velocity, and leaves shadow and fade drawing to CustomViewBehind.
 */
public class CustomViewAbove extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    private final SlidingMenu mMenu;
    private OnPageChangeListener mListener;

    int mMode = SlidingMenu.LEFT;
    int mBehindOffset;
    boolean mEnabled = true;
    Drawable mShadow;
    int mShadowWidth;

    private int mCurItem = 1;
    private float mOffset; // x of the content: > 0 shows the left menu, < 0 the right one

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    CustomViewAbove(Context context, SlidingMenu menu) {
        super(context);
        mMenu = menu;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    void setContent(View content) {
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    boolean isMenuShowing() {
        return mCurItem != 1;
    }

    int menuPage() {
        return mMode == SlidingMenu.LEFT ? 0 : 2;
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float offsetFor(int page) {
        return (1 - page) * menuWidth();
    }

    /**
     * Any mode other than LEFT is handled as RIGHT; the library's LEFT_RIGHT mode, with a menu on
     * each side, has no counterpart here.
     */
    private float clamp(float offset) {
        return mMode == SlidingMenu.LEFT
                ? Math.max(0, Math.min(menuWidth(), offset))
                : Math.max(-menuWidth(), Math.min(0, offset));
    }

    /** Selects a page and slides the content there. */
    void setCurrentItem(final int page) {
        if (page != mCurItem) {
            mCurItem = page;
            if (mListener != null) {
                mListener.onPageSelected(page);
            }
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (offsetFor(page) == mOffset) {
            settled();
            return;
        }
        // The page position is animated, so that a size change on the way still ends on the page.
        float from = menuWidth() == 0 ? page : 1 - mOffset / menuWidth();
        mAnimator = ValueAnimator.ofFloat(from, page);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = animation.getAnimatedFraction() >= 1f ? page : (Float) animation.getAnimatedValue();
                setOffset((1 - position) * menuWidth());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    settled();
                }
            }
        });
        mAnimator.start();
    }

    private void settled() {
        if (mCurItem == menuPage()) {
            mMenu.dispatchOpened();
        }
    }

    private void setOffset(float offset) {
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        scrollTo(-Math.round(offset), 0);
        int width = menuWidth();
        float page = width == 0 ? 1 : 1 - offset / width;
        int position = (int) Math.floor(page);
        float fraction = page - position;
        if (mListener != null) {
            mListener.onPageScrolled(position, fraction, Math.round(fraction * width));
        }
        mMenu.manageLayers(width == 0 ? 0 : Math.abs(offset) / width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOffset = offsetFor(mCurItem);
        scrollTo(-Math.round(mOffset), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow != null && mShadowWidth > 0) {
            int left = mMode == SlidingMenu.LEFT ? -mShadowWidth : getWidth();
            mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a menu is open, a touch beside the content belongs to the menu behind.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing()
                && (ev.getX() < mOffset || ev.getX() > mOffset + getWidth())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A drag may start from any point on the content; no touch mode is checked, unlike the
     * library, whose margin mode only takes drags that begin near the edge.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnabled) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (mDragging) {
                    float offset = clamp(mOffset + ev.getX() - mLastX);
                    mLastX = ev.getX();
                    if (offset != mOffset) {
                        setOffset(offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float open = offsetFor(menuPage());
                    boolean toMenu = Math.abs(velocity) > mMinFlingVelocity
                            ? Math.signum(velocity) == Math.signum(open)
                            : Math.abs(mOffset) > Math.abs(open) / 2;
                    setCurrentItem(toMenu ? menuPage() : 1);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && clamp(mOffset + dx) != mOffset) {
            mDragging = true;
            mLastX = ev.getX();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
