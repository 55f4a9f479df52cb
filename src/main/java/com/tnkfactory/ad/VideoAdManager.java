/*
 * Tracks video ads by zone name in requestManager. Active entries wait for a delayed fetch, and
 * pending entries are ready to show. loadVideoAd serves a pending or disk-cached ad at once;
 * otherwise it registers an active request and posts a VideoAdSubmitTask after the zone's timeout,
 * and that task's fetch moves the request to pending. showVideoAd consumes a pending entry to
 * start AdMediaActivity. shutdown closes requestManager, and the submit and fetch tasks check that
 * before they do anything.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class VideoAdManager extends BaseAdScreen {

    Handler handler = null;
    ExecutorService executor = null;

    int adVersion = 2;

    protected AdRequestCache requestManager = new AdRequestCache();

    VideoAdManager(Context context, AdRequester apiClient, RequestParams requestParams, int adVersion) {
        super(context, apiClient, requestParams);
        this.adVersion = adVersion;

        // The Handler binds to the constructing thread's Looper, which runs the delayed submits;
        // the single-thread executor runs fetches one at a time.
        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();
    }

    public void shutdown() {
        requestManager.close();
    }

    public void loadVideoAd(Context context, String adName, VideoAdListener listener, boolean preload) {
        long timeout = AdIntervalChecker.getTimeout(context, adName);
        loadVideoAdWithTimeout(context, adName, listener, preload, timeout);
    }

    @SuppressWarnings({"EmptyCatchBlock"})
    private void loadVideoAdWithTimeout(Context context, String adName, VideoAdListener listener, boolean preload, long timeout) {
        VideoAdRequest item = null;
        // A pending entry is taken out here and added back below, so its listener and loaded flag
        // can be refreshed.
        if (requestManager.findPendingKey(adName) != null) {
            Logger.d("VideoAd : already has a video ad.");
            item = (VideoAdRequest) requestManager.takePending(adName);
        } else {
            // Errors while reading or unmarshalling the cache are swallowed and leave item null,
            // so the server path runs.
            try {

                //checking cached content.
                byte[] content = AdIntervalChecker.loadCachedBytes(context, adName);
                if (content != null) {
                    VideoAdItem cached = new VideoAdItem(ViewUtils.unmarshal(content));

                    //cached video ad is valid for 1 hour.
                    long now = System.currentTimeMillis();
                    // The disk copy is used only if its timestamp is under an hour old and its
                    // video file still exists; for example, a 70-minute-old timestamp is below now
                    // minus 3600000 and is skipped.
                    long cacheTime = now - 3600000L;     //1-hour.
                    if (cached.timestamp > cacheTime) {
                        if (AdFileStore.findFile(context, cached.videoPath) != null) {
                            Logger.d("VideoAd : got marshalled video ad. " + cached);

                            item = new VideoAdRequest(this, adName);
                            item.adItem = cached;
                            item.listener = listener;
                            if (preload) {
                                item.loaded = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (item != null) {
            //already loaded video ad!
            if (listener != null) {
                item.listener = listener;   // set listener again.
            }
            // preload only sets loaded and never clears it, so an entry keeps a true flag from an
            // earlier preload.
            if (preload) {
                item.loaded = true;
            }
            requestManager.addPending(item);

            if (listener != null) {
                listener.onLoad();
            }
            return;
        }

        // A fetch is already scheduled for this name. A preload call attaches its listener through
        // acquireItem, while a plain load fails at once with -4.
        if (requestManager.findActiveKey(adName) != null) {
            //already has a request submit task.
            Logger.d("VideoAd : previous ad-fetching not completed. " + preload);
            if (preload) {
                requestManager.acquireItem(adName, listener);
            } else {
                if (listener != null) {
                    listener.onFailure(-4);
                }
            }
        } else {
            //do the submit task
            Logger.d("VideoAd : ad-fetching from server.");
            item = new VideoAdRequest(this, adName);
            item.listener = listener;
            if (preload) {
                item.loaded = true;
            }
            requestManager.addActive(item);

            // The fetch waits timeout ms, and until then showVideoAd returns false because the
            // name is active.
            handler.postDelayed(new VideoAdSubmitTask(this, context, adName), timeout);
        }
    }

    public boolean showVideoAd(Activity activity, String adName) {
        // Returns true only when the activity is started.
        if (requestManager.findActiveKey(adName) != null || requestManager.findPendingKey(adName) != null) {
            if (requestManager.findActiveKey(adName) != null) {
                return false;
            }
            if (requestManager.findPendingKey(adName) != null) {
                VideoAdRequest item = (VideoAdRequest) requestManager.takePending(adName);
                VideoAdItem video = item.adItem;
                // Because the pending entry is taken out, a second call with the same name returns
                // false until another load completes.
                AdIntervalChecker.markOpened(activity, adName);
                callback.appId = video.getAppId();
                AdMediaActivity.setVideoListener((VideoAdListener) item.listener);
                AdMediaActivity.setVideoManager(this);
                Intent intent = new Intent(activity, AdMediaActivity.class);
                intent.putExtra("extra_aditem", video);
                // The loaded flag travels as Y or N, while the listener and manager reach
                // AdMediaActivity through static setters rather than the intent.
                intent.putExtra("extra_repeat", item.loaded ? "Y" : "N");
                intent.putExtra("extra_name", adName);
                activity.startActivity(intent);
                return true;
            }
            return false;
        }

        return false;
    }

    public boolean hasVideoAd(String adName) {
        return requestManager.findPendingKey(adName) != null;
    }

}
