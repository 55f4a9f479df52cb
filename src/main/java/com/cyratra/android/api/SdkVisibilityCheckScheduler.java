/*
 * Decides when a TBImageView or TBTextView re-checks whether it has become visible, posting each
 * check on the handler taken from the TaboolaApi singleton. Static monitoring checks every 400 ms
 * for up to five seconds, which covers views that never scroll. Scroll monitoring listens to the
 * view tree and runs one check shortly after scrolling settles. The first scroll event stops
 * static checks from rescheduling, and start and stop always act on both monitors together.
 */
package com.cyratra.android.api;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

class SdkVisibilityCheckScheduler {

    private static final String TAG = "SdkVisibilityCheckScheduler";
    /**
     * Minimum gap between two reschedules of the after-scroll check, which limits the work done
     * per scroll event.
     */
    private static final int RESCHEDULE_SCROLL_CHECK_STEP_MS = 100;
    private static final int STATIC_VISIBILITY_CHECK_STEP_MS = 400;
    private static final int STATIC_VISIBILITY_CHECK_TIMEOUT_MS = 5000;
    private static final int AFTER_SCROLL_CHECK_DELAY_MS = 300;

    private View                                            observedView;
    private ViewTreeObserver.OnScrollChangedListener        onScrollChangedListener;
    private Runnable                                        performStaticCheckRunnable;
    private Runnable                                        mPerformOnScrollCheckRunnable;
    private Handler                                         mVisibilityMonitoringHandler;
    /**
     * Set by the first scroll event and never cleared in this class; once true, static checks stop
     * rescheduling.
     */
    private boolean                                         isViewInScrollableParent = false;
    private long                                            mStartStaticMonitoringTimestamp;
    private long                                            mLastScrollCheckRescheduleTimestamp = 0;

    /**
     * The TaboolaApi singleton must already be available here, because every start and stop call
     * uses the handler taken from it.
     */
    SdkVisibilityCheckScheduler(View observedView) {
        this.observedView = observedView;
        mVisibilityMonitoringHandler = TaboolaApi.getInstance().getVisibilityMonitoringHandler();
    }

    void startVisibilityMonitoring() {
        startStaticMonitoring();
        startScrollMonitoring();
    }

    void stopVisibilityMonitoring() {
        stopScrollMonitoring();
        stopStaticMonitoring();
    }

    /**
     * Stopping first means a restart replaces the pending check rather than running two loops at
     * once.
     */
    private void startStaticMonitoring(){
        stopStaticMonitoring();
        mStartStaticMonitoringTimestamp = System.currentTimeMillis();
        performStaticCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Counts as timed out once five seconds have passed since start. Runs at about
                // 400, 800 … 4800 ms each post the next run; the run near 5200 ms finds the
                // timeout, still performs its check and posts nothing more, giving about thirteen
                // checks in all.
                boolean isStaticMonitoringTimedOut = !(mStartStaticMonitoringTimestamp + STATIC_VISIBILITY_CHECK_TIMEOUT_MS > System.currentTimeMillis());
                // Keep re-checking periodically until the timeout, unless scroll monitoring has taken over
                if(!isViewInScrollableParent && !isStaticMonitoringTimedOut && mVisibilityMonitoringHandler != null) {
                    // The next run is posted before this check, so a check that finds the view
                    // visible can cancel it through stopVisibilityMonitoring.
                    mVisibilityMonitoringHandler.postDelayed(performStaticCheckRunnable, STATIC_VISIBILITY_CHECK_STEP_MS);
                }
                performCheckOnView(observedView);
            }
        };
        mVisibilityMonitoringHandler.postDelayed(performStaticCheckRunnable, STATIC_VISIBILITY_CHECK_STEP_MS);
    }

    private void stopStaticMonitoring(){
        mVisibilityMonitoringHandler.removeCallbacks(performStaticCheckRunnable);
    }

    private void startScrollMonitoring() {
        // Removing the old listener first keeps a single listener registered even when start is
        // called repeatedly.
        stopScrollMonitoring();
        mPerformOnScrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                performCheckOnView(observedView);
            }
        };

        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                long timeNow = System.currentTimeMillis();
                // Events within 100 ms of the last reschedule are ignored. Each accepted event
                // cancels the pending check and posts a new one 300 ms out, so during steady
                // scrolling the check keeps moving back and fires about 200 to 300 ms after the
                // last scroll event.
                if(mLastScrollCheckRescheduleTimestamp + RESCHEDULE_SCROLL_CHECK_STEP_MS < timeNow) {
                    isViewInScrollableParent = true;
                    mLastScrollCheckRescheduleTimestamp = timeNow;

                    mVisibilityMonitoringHandler.removeCallbacks(mPerformOnScrollCheckRunnable);
                    mVisibilityMonitoringHandler.postDelayed(mPerformOnScrollCheckRunnable, AFTER_SCROLL_CHECK_DELAY_MS);
                }
            }
        };
        observedView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private void stopScrollMonitoring() {
        // Removes the listener from the view's current tree observer and cancels any pending
        // after-scroll check; the static loop is stopped separately.
        observedView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        mVisibilityMonitoringHandler.removeCallbacks(mPerformOnScrollCheckRunnable);
    }

    /**
     * Views of any other type are left unchecked.
     */
    private void performCheckOnView(View view) {
        if(observedView != null) {
            if (view instanceof TBImageView) {
                ((TBImageView) observedView).checkVisibility();
            } else if(view instanceof TBTextView){
                ((TBTextView) observedView).checkVisibility();
            }
        }
    }
}
