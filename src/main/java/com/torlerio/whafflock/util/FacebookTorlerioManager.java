/*
 * Keeps one lazily created NativeAdsManager that requests three native ads for a single placement,
 * and hands ads to callers through a queue of callbacks. Requests made while a load runs wait in
 * the queue until onAdsLoaded or onAdError drains it with ads or failures. Once a load has
 * finished, a request is served straight from the manager unless an hour has passed since a load
 * callback last delivered an ad, in which case a new load starts. Every queue and state change
 * happens under the shared static lock.
 */
package com.torlerio.whafflock.util;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.torlerio.whafflock.R;

import java.util.LinkedList;
import java.util.Queue;

public class FacebookTorlerioManager implements NativeAdsManager.Listener {

  public interface TorlerioNativeAdListener {
    public void onSuccess(NativeAd nativeAd);
    public void onFail();
  }

  // Base data
  private static volatile FacebookTorlerioManager instance;
  private static final Object lock = new Object();

  // Constants
  private static final int LOAD_ING = 1;
  private static final int LOAD_SUCCESS = 2;
  private static final int LOAD_FAIL = 3;

  // Field
  private int loadState = LOAD_ING;
  private NativeAdsManager nativeAdsManager;
  Queue<TorlerioNativeAdListener> nativeAdListeners;
  private long loadAdTime = 0l;

  public FacebookTorlerioManager(Context context) {
    nativeAdsManager = new NativeAdsManager(context, context.getString(R.string.facebook_ad_placement_id), 3);
    nativeAdListeners = new LinkedList<>();
    nativeAdsManager.setListener(this);
    nativeAdsManager.loadAds();
  }

  /**
   * Double-checked locking over the volatile field: the unlocked read skips the lock once an
   * instance exists, and the locked re-read stops two threads from both constructing one.
   */
  public static FacebookTorlerioManager getInstance(Context context) {
    FacebookTorlerioManager r = instance;
    if (r == null) {
      synchronized (lock) {
        r = instance;
        if (r == null) {
          instance = r = new FacebookTorlerioManager(context);
        }
      }
    }
    return r;
  }

  /**
   * The listener is queued first, so while loading it just waits for a load callback. If no ad was
   * ever delivered, loadAdTime is 0, the hour test passes and a reload starts.
   */
  public void getFacebookNativeAd(TorlerioNativeAdListener listener) {
    synchronized (lock) {
      if(listener != null)
       nativeAdListeners.add(listener);

      if(loadState != LOAD_ING) {
        if ((System.currentTimeMillis() - loadAdTime) > 60 * 60 * 1000L) {
          loadState = LOAD_ING;
          nativeAdsManager.loadAds();
        }else {
          NativeAd nativeAd = nativeAdsManager.nextNativeAd();
          if (nativeAd != null) {
            // Polls the oldest waiting listener, which is not the one just added when earlier
            // listeners are still queued.
            TorlerioNativeAdListener l = nativeAdListeners.poll();
            if (l != null)
              l.onSuccess(nativeAd);
          } else {
            // The listener stays queued and is answered by the callback of this new load.
            nativeAdsManager.loadAds();
          }
        }
      }
    }

  }

  public int getLoadState() {
    return loadState;
  }

  @Override
  public void onAdError(AdError adError) {
    synchronized (lock) {
      loadState = LOAD_FAIL;
      while (!nativeAdListeners.isEmpty()) {
        // Entries are never null here, since getFacebookNativeAd only queues non-null listeners.
        nativeAdListeners.poll().onFail();
      }
    }
  }

  @Override
  public void onAdsLoaded() {
    synchronized (lock) {
      loadState = LOAD_SUCCESS;
      while (!nativeAdListeners.isEmpty()) {
        TorlerioNativeAdListener l = nativeAdListeners.poll();
        if (l != null) {
          // Each waiting listener takes its own ad; when nextNativeAd returns null, that listener
          // gets onFail, the state becomes LOAD_FAIL, and later listeners in the loop are still
          // tried.
          NativeAd nativeAd = nativeAdsManager.nextNativeAd();
          if (nativeAd == null) {
            loadState = LOAD_FAIL;
            l.onFail();
          } else {
            loadAdTime = System.currentTimeMillis();
            l.onSuccess(nativeAd);
          }
        }
      }
    }
  }
}
