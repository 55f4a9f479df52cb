package com.cyratra.android.listeners;

import com.cyratra.android.TaboolaWidget;

/**
 * Item clicks and size changes of a {@link TaboolaWidget}.
 */
public interface TaboolaEventListener {

    /**
     * Called when an item of the widget is clicked.
     *
     * @param url       the item's click URL
     * @param isOrganic false for sponsored items
     * @return true to let the widget open the URL itself. With false the widget opens nothing for
     * organic items (and for every item when allowNonOrganicClickOverride is set).
     */
    boolean taboolaViewItemClickHandler(String url, boolean isOrganic);

    /**
     * Called when the widget's height changes.
     *
     * @param height the widget's height in pixels
     */
    void taboolaViewResizeHandler(TaboolaWidget widget, int height);
}
