/*
 * Hooks a row's view holder gets when a drag or swipe starts and ends.
 */
package com.torlerio.whafflock.Adapter.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();


    void onItemClear();
}
