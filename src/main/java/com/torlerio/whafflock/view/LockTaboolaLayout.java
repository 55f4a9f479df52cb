package com.torlerio.whafflock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torlerio.whafflock.util.ScreenDatabase;

/**
 * Base of the recommendation widget pages: setData keeps the host view, the record and the page
 * position, which getScreenInfo and getContentGuid answer. It shows nothing itself, has no call to
 * action, and both action checks return false.
 */
public class LockTaboolaLayout extends LockBaseLayout {

    LockScreenView mLockScreenView;
    ScreenDatabase.ScreenInfo mScreenInfo;
    int position;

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
        mLockScreenView = lockScreenView;
        mScreenInfo = screenInfo;
        position = index;
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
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
        return mScreenInfo;
    }

}
