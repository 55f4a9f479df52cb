/*
 * Turns in-process broadcasts into typed listener callbacks for the activity-based ad formats. The
 * static sendBroadcast methods post an action through LocalBroadcastManager. A registered instance
 * receives it in onReceive, which chooses a handler by action. Each handler then calls the
 * interstitial, offer wall or video callback, depending on which listener interface mListener
 * implements. onLoad also notifies R1AdProxy, and onClose unregisters the receiver after its
 * callback.
 */
package com.valdedex.engage.publisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valdedex.engage.mediation.R1AdProxy;

public class R1InternalEventBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_AD_LOAD      = "com.engage.action.ad.load";
    public static final String ACTION_AD_CLOSE     = "com.engage.action.ad.close";
    public static final String ACTION_AD_FAIL      = "com.engage.action.ad.fail";
    public static final String ACTION_AD_CLICK     = "com.engage.action.ad.click";
    /**
     * This action is in the filter but has no branch in onReceive, so it triggers no callback.
     */
    public static final String ACTION_AD_COMPLETED = "com.engage.action.ad.completed";

    private R1EngageAdListener mListener;
    private Context mContext;

    /**
     * Holds "Ad Network Name" mapped to "engage" and is passed to R1AdProxy whenever onLoad
     * matches a listener type.
     */
    private Bundle adNetworkBundle;

    static final String BROADCAST_IDENTIFIER_KEY = "r1broadcast";
    private static final String EVENT_NAME = "event_name";

    /**
     * Shared by all instances and filled once by the first constructor; later constructors reuse
     * it.
     */
    private static IntentFilter sIntent;

    R1InternalEventBroadcastReceiver(R1EngageAdListener listener) {
        mListener = listener;
        adNetworkBundle = new Bundle();
        adNetworkBundle.putString("Ad Network Name", "engage");

        if(sIntent == null) {
            sIntent = new IntentFilter();
            sIntent.addAction(ACTION_AD_CLICK);
            sIntent.addAction(ACTION_AD_CLOSE);
            sIntent.addAction(ACTION_AD_FAIL);
            sIntent.addAction(ACTION_AD_LOAD);
            sIntent.addAction(ACTION_AD_COMPLETED);
        }
    }

    public static void sendBroadcast(String action, Context mContext) {
        Intent intent = new Intent(action);
        // Uses the application context, so the sender need not be an activity; only receivers
        // registered with LocalBroadcastManager in this process get the intent.
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendBroadcast(String action, Context context, int rewards) {
        Intent intent = new Intent(action);
        // onReceive never reads the rewards extra.
        intent.putExtra("rewards", rewards);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public void onClick() {
        // The checks run in the order interstitial, offer wall, video; a listener implementing
        // several interfaces gets only the first match, and one implementing none gets nothing.
        if (mListener instanceof R1EngageInterstitial.R1EngageInterstitialListener) {
            ((R1EngageInterstitial.R1EngageInterstitialListener) mListener).onR1EngageInterstitialClicked();
        } else if (mListener instanceof R1EngageOfferwall.R1EngageOfferwallListener) {
            ((R1EngageOfferwall.R1EngageOfferwallListener) mListener).onR1EngageOfferwallClicked();
        } else if (mListener instanceof R1EngageVideo.R1EngageVideoListener) {
            ((R1EngageVideo.R1EngageVideoListener) mListener).onR1EngageVideoClicked();
        }
    }

    public void onLoad() {
        if (mListener instanceof R1EngageInterstitial.R1EngageInterstitialListener) {
            ((R1EngageInterstitial.R1EngageInterstitialListener) mListener).onR1EngageInterstitialLoaded();
            // Codes 1, 2 and 3 match the r1EngageAdType extras sent by the interstitial, offer
            // wall and video launchers.
            R1AdProxy.getInstance().notifyAdProxy(1, "adLoaded", adNetworkBundle, mListener);
        } else if (mListener instanceof R1EngageOfferwall.R1EngageOfferwallListener) {
            ((R1EngageOfferwall.R1EngageOfferwallListener) mListener).onR1EngageOfferwallLoaded();
            R1AdProxy.getInstance().notifyAdProxy(2, "adLoaded", adNetworkBundle, mListener);
        } else if (mListener instanceof R1EngageVideo.R1EngageVideoListener) {
            ((R1EngageVideo.R1EngageVideoListener) mListener).onR1EngageVideoLoaded();
            R1AdProxy.getInstance().notifyAdProxy(3, "adLoaded", adNetworkBundle, mListener);
        }
    }

    public void onFailedToLoad() {
        if (mListener instanceof R1EngageInterstitial.R1EngageInterstitialListener) {
            ((R1EngageInterstitial.R1EngageInterstitialListener) mListener).onR1EngageInterstitialFailedToLoad();
        } else if (mListener instanceof R1EngageOfferwall.R1EngageOfferwallListener) {
            ((R1EngageOfferwall.R1EngageOfferwallListener) mListener).onR1EngageOfferwallFailedToLoad();
        } else if (mListener instanceof R1EngageVideo.R1EngageVideoListener) {
            ((R1EngageVideo.R1EngageVideoListener) mListener).onR1EngageVideoFailedToLoad();
        }
    }

    public void onClose() {
        if (mListener instanceof R1EngageInterstitial.R1EngageInterstitialListener) {
            ((R1EngageInterstitial.R1EngageInterstitialListener) mListener).onR1EngageInterstitialClosed();
        } else if (mListener instanceof R1EngageOfferwall.R1EngageOfferwallListener) {
            ((R1EngageOfferwall.R1EngageOfferwallListener) mListener).onR1EngageOfferwallClosed();
        } else if (mListener instanceof R1EngageVideo.R1EngageVideoListener) {
            ((R1EngageVideo.R1EngageVideoListener) mListener).onR1EngageVideoClosed();
        }

        // Unregistering after the callback means each receiver handles at most one close; the next
        // ad needs a new one from loadAdListener.
        unregister();
    }

    public void register(Context ctx) {
        mContext = ctx;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, sIntent);
    }

    public void unregister() {
        // The null check turns a second unregister, such as one after onClose, into a no-op.
        if(mContext != null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only actions in sIntent are delivered here, so getAction is non-null.
        String intentAction = intent.getAction();

        if (intentAction.equals(ACTION_AD_CLICK)) {
            onClick();
        } else if(intentAction.equals(ACTION_AD_LOAD)) {
            onLoad();
        } else if(intentAction.equals(ACTION_AD_FAIL)) {
            onFailedToLoad();
        } else if(intentAction.equals(ACTION_AD_CLOSE)) {
            onClose();
        }
    }
}
