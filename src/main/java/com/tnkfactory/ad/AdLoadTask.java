/*
 * Defers a banner ad load: when run, it gets the banner manager for the activity from AdSettings
 * and asks it to load the zone's ad with the stored listener and timeout.
 */
package com.tnkfactory.ad;

import android.app.Activity;

final class AdLoadTask implements Runnable {

    final Activity activity;
    final String zoneId;
    final TnkAdListener listener;
    final long timeout;

    AdLoadTask(Activity activity, String zoneId, TnkAdListener listener, long timeout) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        AdSettings adSettings = AdSettings.getInstance(activity);
        BannerAdManager manager = adSettings.getBannerManager(activity);
        manager.loadAd(activity, zoneId, listener, timeout);
    }
}
