/*
 * A thumbnail image view bound to one recommendation item. It reports the item as available when
 * attached, as visible once at least half of the view shows, and as clicked when a tap lands away
 * from its top and bottom edges. Visibility is polled by an SdkVisibilityCheckScheduler, which
 * starts whenever the view is shown and stops on detach or after the first visible report.
 * setRecommendationItem must be called before the view is attached or clicked, since those paths
 * use the item without a null check.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TaboolaVisibilityManager;

public class TBImageView extends ImageView implements PublicApi.PublicTBView {

    private static final String TAG = "TBImageView";

    private TBRecommendationItem mRecommendationItem;
    private float mTouchCoordinateY;
    @Nullable
    private SdkVisibilityCheckScheduler mSdkVisibilityCheckScheduler;

    /**
     * Only code in this package can create this view. The click wrapper is installed through super
     * because this class's own setOnClickListener always throws.
     */
    TBImageView(final Context context) {
        super(context);

        // A wrapping listener routing clicks through onClick(), preventing developer
        // from setting a random custom listener
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TBImageView.this.onClick();
            }
        });
        mSdkVisibilityCheckScheduler = new SdkVisibilityCheckScheduler(this);
    }

    /**
     * Calls the item's handleClick directly, skipping the edge filter that onClick applies.
     */
    @Override
    public void handleClick() {
        mRecommendationItem.handleClick(getContext());
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaSDK.setOnClickListener()");
    }

    /**
     * Runs on every attach, so a view attached again reports availability to its item again.
     * Monitoring starts only if this view and all its ancestors are visible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRecommendationItem.onViewAvailable();

        Logger.d(TAG, "onAttachedToWindow: isShown() " + isShown());
        if(isShown()) {
            startVisibilityCheck();
        }
    }

    /**
     * Also fires when an ancestor's visibility changes, and isShown checks the whole chain.
     * Starting again restarts both monitors; once the scheduler has been dropped, this does
     * nothing further.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d(TAG, "onVisibilityChanged: isShown() " + isShown());
        if(isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    /**
     * The release position is saved before super handles the event, because super's handling of
     * ACTION_UP is what leads to the click listener, and onClick reads this value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchCoordinateY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    void startVisibilityCheck() {
        if(mSdkVisibilityCheckScheduler != null) {
            mSdkVisibilityCheckScheduler.startVisibilityMonitoring();
        }
    }

    void stopVisibilityCheck() {
        if(mSdkVisibilityCheckScheduler != null) {
            mSdkVisibilityCheckScheduler.stopVisibilityMonitoring();
        }
    }

    /**
     * Dropping the scheduler turns later start and stop calls into no-ops, so this view schedules
     * no more checks once it has been seen.
     */
    void checkVisibility() {
        if (isVisible()) {
            mRecommendationItem.onViewVisible();
            // Once the view is visible there is no need to keep monitoring its visibility
            stopVisibilityCheck();
            mSdkVisibilityCheckScheduler = null;
        }
    }

    private void onClick() {
        int height = this.getHeight();
        // The dead zone is 5.5 percent of the height, capped at 22 px. A 200 px view ignores taps
        // within 11 px of its top or bottom; a 600 px view would get 33 px, which is capped to 22.
        int troublesomeEdge = (int) (0.055 * height);
        if (22 <= troublesomeEdge) {
            troublesomeEdge = 22;
        }
        // Both bounds are exclusive, so a view of zero height never accepts a tap.
        if ((mTouchCoordinateY > troublesomeEdge) && (mTouchCoordinateY < (height - troublesomeEdge))) {
            mRecommendationItem.onViewClick(getContext());
        } else {
            Logger.d(TAG, "onClick: click ignored, because click was performed at the very edge of the view");
        }
    }

    /**
     * At least half the view must be on screen, as measured by TaboolaVisibilityManager.
     */
    private boolean isVisible() {
        return TaboolaVisibilityManager.getVisiblePercent(this) >= 50;
    }

    void setRecommendationItem(TBRecommendationItem recommendationItem) {
        this.mRecommendationItem = recommendationItem;
    }

}
