/*
 * When run, loads but does not show the zone's video ad through the VideoAdManager from
 * AdSettings, passing repeat as the preload flag.
 */
package com.tnkfactory.ad;

import android.app.Activity;

final class VideoAdShowTask implements Runnable {
    final Activity activity;
    final String zoneId;
    final VideoAdListener listener;
    final boolean repeat;

    VideoAdShowTask(Activity activity, String zoneId, VideoAdListener listener, boolean repeat) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.listener = listener;
        this.repeat = repeat;
    }

    @Override
    public void run() {
        AdSettings settings = AdSettings.getInstance(activity);
        VideoAdManager manager = settings.getVideoManager(activity);
        manager.loadVideoAd(activity, zoneId, listener, repeat);
    }
}
