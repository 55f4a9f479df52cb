/*
 * Shows one recommendation's text and reports to that item. Clicks go through the item's
 * visibility and timing rule. Attaching or becoming shown starts a scheduler that polls
 * checkVisibility. The first check that finds the view at least 99 percent visible notifies the
 * item and drops the scheduler, so monitoring never restarts. setRecommendationItem must run
 * before attach or click, since every callback dereferences the item.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TaboolaVisibilityManager;

public class TBTextView extends TextView implements PublicApi.PublicTBView {
    private static final String TAG = TBTextView.class.getSimpleName();
    private TBRecommendationItem mRecommendationItem;

    @Nullable
    private SdkVisibilityCheckScheduler mSdkVisibilityCheckScheduler;

    TBTextView(Context context) {
        super(context);
        // Calls the superclass directly because this class's own setOnClickListener always throws.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendationItem.onViewClick(getContext());
            }
        });
        mSdkVisibilityCheckScheduler = new SdkVisibilityCheckScheduler(this);
    }


    @Override
    public void handleClick() {
        mRecommendationItem.handleClick(getContext());
    }

    /**
     * Blocks outside listeners so every click passes through onViewClick and its gating.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaRestSDK.setOnClickListener()");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRecommendationItem.onViewAvailable();

        Logger.d(TAG, "onAttachedToWindow: isShown() " + isShown());
        // Monitoring starts only when the view and its ancestors are shown; a hidden view waits
        // for onVisibilityChanged.
        if (isShown()) startVisibilityCheck();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d(TAG, "onVisibilityChanged: isShown() " + isShown());
        if (isShown()) startVisibilityCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    void startVisibilityCheck() {
        if (mSdkVisibilityCheckScheduler != null)
            mSdkVisibilityCheckScheduler.startVisibilityMonitoring();
    }

    void stopVisibilityCheck() {
        if (mSdkVisibilityCheckScheduler != null)
            mSdkVisibilityCheckScheduler.stopVisibilityMonitoring();
    }

    void checkVisibility() {
        if (isVisible()) {
            mRecommendationItem.onViewVisible();
            stopVisibilityCheck();
            // With the scheduler null, later start and stop calls do nothing, so the visibility
            // report happens once per view.
            mSdkVisibilityCheckScheduler = null;
        }
    }

    private boolean isVisible() {
        int visiblePercent = TaboolaVisibilityManager.getVisiblePercent(this);
        // A reading of 98 percent counts as not visible and polling continues.
        return visiblePercent >= 99;
    }

    void setRecommendationItem(TBRecommendationItem item) {
        mRecommendationItem = item;
    }
}
