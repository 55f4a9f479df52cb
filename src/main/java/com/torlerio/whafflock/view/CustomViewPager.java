package com.torlerio.whafflock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager sized by its first child, with switchable paging and no overscroll glow.
 */
public class CustomViewPager extends ViewPager {

    // 드래그가 가능한지 불가한지 판별하는 변수
    private boolean enabled=true;

    float prePositionX;

    public CustomViewPager(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // WrapHeightViewPager (첫번째 자식 기반으로 높이 지정)
    // onMeasure 함수만 오버라이딩 해주면됨
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Taking the height of first child
        // 첫번째 자식 높이 체크
        int height = 0;

        // Meausre View!!
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 첫번째 자식을 가져옴.
        View child = getChildAt(0);
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // The child is measured with the pager's own spec first, so measureHeight reads a current
        // height.
        height = measureHeight(heightMeasureSpec, child);
        setMeasuredDimension(getMeasuredWidth(), height);

    }

    /**
     * EXACTLY keeps the spec size. AT_MOST clamps: with a limit of 500, a 320 child gives 320 and
     * a 700 child gives 500. Otherwise the child height is used, and 0 without a child.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;

        } else {
            // Measure the height
            int autoSize = 0;
            if (view != null) {
                autoSize = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(autoSize, specSize);
            } else {
                result = autoSize;
            }
        }
        return result;
    }

    // 참 or 거짓 값에 따라 터치 유효화 or 불가
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While disabled, events reach neither the pager nor its pages.
            if (!enabled) {
                return false;
            }
            return super.dispatchTouchEvent(ev);

        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the superclass dispatch counts as an unhandled
            // event.
            return false;
        }
    }
}
