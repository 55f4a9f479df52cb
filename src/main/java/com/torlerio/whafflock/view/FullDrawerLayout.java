/*
 * Makes a DrawerLayout whose drawer can cover the full width and that is harder to fling. It does
 * this by using reflection to overwrite two of the parent's fields after construction. Touch
 * interception is wrapped so that any error from the parent is logged and ignored.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

public class FullDrawerLayout extends DrawerLayout {

    /**
     * Minimum distance from the left or right edge at which swiping on the drawer's view will result in the content view showing
     */
    private static final int MIN_DRAWER_MARGIN = 0;

    public FullDrawerLayout(Context context) {
        super(context);
        // Skipped in the layout editor preview, so the reflective writes run only on a device.
        if (!isInEditMode()) {
            init();
        }
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public FullDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    protected void init() {
        try {
            // The field lookup uses the direct superclass of the runtime class, so it finds
            // DrawerLayout's fields only when the instance is exactly a FullDrawerLayout. Any
            // lookup or set failure is rethrown as IllegalStateException, which fails
            // construction.
            Field draggerField = getClass().getSuperclass().getDeclaredField("mMinDrawerMargin");
            draggerField.setAccessible(true);
            draggerField.set(this, MIN_DRAWER_MARGIN);
            Field flingVelocity = getClass().getSuperclass().getDeclaredField("MIN_FLING_VELOCITY");
            flingVelocity.setAccessible(true);
            // The superclass field named MIN_FLING_VELOCITY is overwritten with 1000000000.
            flingVelocity.set(this, 1000000000);
        } catch (Exception e) {
            throw new IllegalStateException("android.support.v4.widget.DrawerLayout has changed and you have to fix this class.", e);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

}
