package com.torlerio.whafflock.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.listeners.TaboolaDetectAdEventsListener;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.torlerio.whafflock.util.ScreenDatabase;

/**
 * Lock screen page of VIEW_TYPE "4": a recommendation widget for the publisher named in the
 * record's EXTRA_KEY1, centred on a dark page. The record's URL and content GUID are the widget's
 * page url and page id. A click on an item lets the widget open it and runs this page's action
 * through HANDLER_FLAG_FACEBOOK_LINK, so the lock screen logs the open and goes away. When the
 * widget fails to load, the page is dropped like the other third-party pages.
 */
public class TaboolaWidgetLayout extends LockTaboolaLayout {

    static final String MODE = "thumbnails-lock-screen";
    static final String PLACEMENT = "Lock Screen";
    // Light text on the page's dark background.
    static final String WIDGET_STYLE = "body { color: #FFFFFF; } .tbl-branding { color: #B0BEC5; }";
    static final int BACKGROUND_COLOR = 0xFF263238;

    TaboolaWidget mTaboolaWidget;
    /**
     * Set by an item click and cleared by goAction, which reports it.
     */
    boolean itemClicked = false;

    public TaboolaWidgetLayout(Context context) {
        super(context);
    }

    public TaboolaWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaboolaWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(LockScreenView lockScreenView, ScreenDatabase.ScreenInfo screenInfo, int index) {
        super.setData(lockScreenView, screenInfo, index);
        setBackgroundColor(BACKGROUND_COLOR);

        mTaboolaWidget = new TaboolaWidget(getContext());
        mTaboolaWidget.setPublisher(screenInfo.EXTRA_KEY1)
                .setMode(MODE)
                .setPlacement(PLACEMENT)
                .setPageUrl(screenInfo.URL)
                .setPageId(screenInfo.SCREEN_CONTENTS_GUID)
                .setOptionalWidgetStyle(WIDGET_STYLE);
        mTaboolaWidget.setTaboolaEventListener(new TaboolaEventListener() {
            @Override
            public boolean taboolaViewItemClickHandler(String url, boolean isOrganic) {
                itemClicked = true;
                Message msg = mLockScreenView.mLockScreenHandler.obtainMessage(
                        LockScreenView.HANDLER_FLAG_FACEBOOK_LINK, position, 0);
                mLockScreenView.mLockScreenHandler.sendMessage(msg);
                // true: the widget opens the item itself.
                return true;
            }

            @Override
            public void taboolaViewResizeHandler(TaboolaWidget widget, int height) {
            }
        });
        mTaboolaWidget.setTaboolaDetectAdEventsListener(new TaboolaDetectAdEventsListener() {
            @Override
            public void onTaboolaDidReceiveAd(TaboolaWidget widget) {
            }

            @Override
            public void onTaboolaDidFailAd(String reason) {
                mLockScreenView.thirdPartyError(position);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTaboolaWidget, params);
        mTaboolaWidget.fetchContent();

        // The incentive text is set only from the first page, while the pager still shows it.
        if (position == 0 && mLockScreenView.mViewPagerPosition == 0) {
            mLockScreenView.setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
        }
    }

    /**
     * The widget has already opened the clicked item; this reports whether one was clicked since
     * the last call.
     */
    @Override
    public boolean goAction() {
        boolean clicked = itemClicked;
        itemClicked = false;
        return clicked;
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }
}
