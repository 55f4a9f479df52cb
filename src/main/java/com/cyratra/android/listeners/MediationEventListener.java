package com.cyratra.android.listeners;

/**
 * Widget events in the terms of an ad mediation adapter.
 */
public interface MediationEventListener {

    void onAdLoaded();

    void onAdFailedToLoad(String reason);

    void onAdClicked();

    /** A custom tab with the item was opened. */
    void onAdOpened();

    /** The user came back from the custom tab. */
    void onAdClosed();

    /** The item was opened in a browser app. */
    void onAdLeftApplication();
}
