package com.cyratra.android.listeners;

import com.cyratra.android.TaboolaWidget;

/**
 * The outcome of a widget load: called once per load.
 */
public interface TaboolaDetectAdEventsListener {

    void onTaboolaDidReceiveAd(TaboolaWidget widget);

    void onTaboolaDidFailAd(String reason);
}
