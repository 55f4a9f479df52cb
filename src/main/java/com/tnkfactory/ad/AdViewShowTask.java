/*
 * When run, shows a banner through the BannerAdManager from AdSettings; the fields are filled by
 * configure rather than by a constructor and stay null until it is called.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.view.View;

final class AdViewShowTask implements Runnable {

    private Activity activity = null;
    private String zoneId = null;
    private View bannerView = null;
    private View closeView = null;
    private TnkAdListener listener = null;

    /**
     * Returns this so the task can be configured and posted in one expression; it must be called
     * before run.
     */
    public Runnable configure(Activity activity, String zoneId, View view, View closeView, TnkAdListener listener) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.bannerView = view;
        this.closeView = closeView;
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        BannerAdManager manager = AdSettings.getInstance(activity).getBannerManager(activity);
        manager.showBanner(activity, zoneId, bannerView, closeView, listener);
    }

}
