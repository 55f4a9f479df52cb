/*
 * Callbacks an adapter implements so row moves and swipe-dismissals reach its data.
 */
package com.torlerio.whafflock.Adapter.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
