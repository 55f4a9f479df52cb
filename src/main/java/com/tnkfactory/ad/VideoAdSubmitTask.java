/*
 * Runs after the delay posted by loadVideoAd or a failed fetch. Nothing is submitted once
 * requestManager is closed or when no active request remains for the zone, so the fetch only runs
 * for a request still waiting.
 */
package com.tnkfactory.ad;

import android.content.Context;

/**
 * 대기 중인 요청을 꺼내 요청 작업을 실행기에 제출한다.
 */
class VideoAdSubmitTask implements Runnable {

    final VideoAdManager manager;

    private Context context = null;
    private String zoneId = null;

    public VideoAdSubmitTask(VideoAdManager manager, Context context, String zoneId) {
        this.manager = manager;
        this.context = context;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        if (manager.requestManager.isClosed()) {
            Logger.d("VideoAd : request manager has shutdown.. cancel request submit.");
            return;
        }

        VideoAdRequest request = (VideoAdRequest) manager.requestManager.removeActiveByKey(zoneId);
        if (request != null) {
            // Removing the entry from the active set before submitting lets showVideoAd and
            // loadVideoAd stop treating the zone as mid-fetch.
            manager.executor.submit(new VideoAdFetchTask(manager, context, request));
        }
    }
    
}
