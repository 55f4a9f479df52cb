package com.cyratra.android.api;

/**
 * Returning false only overrides organic items, unless allowNonOrganicClickOverride is set. A
 * click notification is then sent instead.
 */
public interface TaboolaOnClickListener {
  /**
   * @param placementName the placement name
   * @param itemId the item ID
   * @param itemUrl the target Url in case you choose to override the continues default flow
   * @param organic True if its organic, false if it's sponsored (Promoted item)
   * @return return true if you want the Taboola SDK to open the Url in browser or tabs
   */
    boolean onItemClick(String placementName, String itemId, String itemUrl, boolean organic);
}
