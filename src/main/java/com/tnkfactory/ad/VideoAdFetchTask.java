/*
 * Runs on the executor and fetches one queued video request. On success it caches the marshalled
 * item and its cacheTime, moves the request to pending and calls onLoad. On failure, a request
 * marked loaded is made active again and retried after five minutes; otherwise the listener gets
 * the negative code.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class VideoAdFetchTask implements Runnable {

    final VideoAdManager manager;

    private Context context = null;
    private AdRequester apiClient = null;
    private VideoAdRequest request = null;

    public VideoAdFetchTask(VideoAdManager manager, Context context, VideoAdRequest request) {
        this.manager = manager;
        this.context = context;
        this.apiClient = AdSettings.getInstance(context).getRequester();
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // After shutdown the request is dropped without any listener callback.
        if (manager.requestManager.isClosed()) {
            Logger.d("VideoAd : request manager has shutdown.. cancel request task.");
            return;
        }

        int code = 0;

        VideoAdItem item = null;
        try {
            ValueObject vo = apiClient.requestAdList(context, request.getKey(), manager.adVersion);
            // A reply without vdo_url counts as no ad and gives code -1; any exception, including
            // one from marshal or the cache writes, gives -9.
            if (vo == null || vo.size() == 0 || vo.getString("vdo_url") == null) {
                code = -1;
            } else {
                item = new VideoAdItem(vo);
                
                byte[] content = ViewUtils.marshal(item);
                AdIntervalChecker.saveCachedBytes(context, request.getKey(), content);
                
                request.adItem = item;
                long timestamp = request.adItem.cacheTime;
                AdIntervalChecker.saveTimestamp(context, request.getKey(), timestamp);
                manager.requestManager.addPending(request);

                if (request.listener != null) {
                    request.listener.onLoad();
                }
            }
        } catch (Exception e) {
            code = -9;
        }

        if (code < 0) {
            // Any failure clears callback.appId before the code chooses between retry and report.
            manager.callback.appId = 0;
            // Example: a preload request that gets -1 is added back as active, and a
            // VideoAdSubmitTask fires after 300000 ms, so its listener hears nothing yet.
            if (request.loaded) {
                manager.requestManager.addActive(request);
                manager.handler.postDelayed(new VideoAdSubmitTask(manager, context, request.getKey()), 300000L);
            } else {
                if (request.listener != null) {
                    request.listener.onFailure(code);
                }
            }
        }
    }
    
}
