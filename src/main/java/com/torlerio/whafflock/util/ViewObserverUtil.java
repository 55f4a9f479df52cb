package com.torlerio.whafflock.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports a view's size once it has been laid out.
 */
public class ViewObserverUtil {

    public interface OnViewObservered {
        void callback(int w, int h);
    }

    /**
     * Calls back at once when the view already has a size, otherwise after the first layout that
     * gives it one.
     */
    public static void getRealSize(final View view, final OnViewObservered listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.callback(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.callback(view.getWidth(), view.getHeight());
            }
        });
    }
}
