/*
 * Single-method listener that receives the view holder of a RecyclerView row.
 */
package com.torlerio.whafflock.Adapter.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartSwipeListener {


    void onSwipeDrag(RecyclerView.ViewHolder viewHolder);
}
