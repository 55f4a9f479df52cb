package com.torlerio.whafflock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torlerio.whafflock.util.ScreenDatabase;

/**
 * Holds no content: setData ignores its arguments, every getter returns null, and both action
 * checks return false.
 */
public class LockTaboolaLayout extends LockBaseLayout {

    public LockTaboolaLayout(Context context) {
        super(context);
    }

    public LockTaboolaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockTaboolaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(LockScreenView lockScreenView, ScreenDatabase.ScreenInfo screenInfo, int index) {

    }

    @Override
    public String getContentGuid() {
        return null;
    }

    @Override
    public boolean goAction() {
        return false;
    }

    @Override
    public boolean isPerformActoin() {
        return false;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return null;
    }

}
