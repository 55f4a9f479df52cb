/*
 * Feeds a RecyclerView of status-bar notifications and supports swipe-to-dismiss and move through
 * ItemTouchHelperAdapter. Items come from the values of a map, copied into a list whose order
 * follows the map's iteration order. A null value renders a fixed settings prompt row instead of a
 * notification. Each bound row watches its own touches and, once a finger travels far enough, asks
 * the OnStartSwipeListener to start swiping that holder; dismiss and move change only the
 * adapter's list.
 */
package com.torlerio.whafflock.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerio.whafflock.Adapter.helper.ItemTouchHelperAdapter;
import com.torlerio.whafflock.Adapter.helper.ItemTouchHelperViewHolder;
import com.torlerio.whafflock.Adapter.helper.OnStartSwipeListener;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    // region Field
    private Context mContext;
    private ArrayList<Object> mItems;
    /**
     * Gesture state shared by the touch listeners of all rows; each ACTION_DOWN resets it.
     */
    double startX, startY, dist;
    /**
     * Swipe threshold, 20dp converted to pixels when the adapter is built.
     */
    private double mMinDist;
    private boolean isSwipeStart = false;
    private final OnStartSwipeListener mStartSwipeListener;
    // endregion

    public NotificationRecyclerAdapter(Context context, HashMap<String, Object> items, OnStartSwipeListener startDragListener) {
        mContext = context;
        mStartSwipeListener = startDragListener;
        // The list holds the values only, so later put or remove calls on the caller's map do not
        // change it.
        mItems = new ArrayList<>(((HashMap<String, Object>) items.clone()).values());
        mMinDist = CommonUtil.convertDpToPixel(20.0F, mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Replaces the whole list, discarding any earlier dismiss or move, and redraws every row.
     */
    public void refreshData(HashMap<String, Object> items) {
        mItems = new ArrayList<>(((HashMap<String, Object>) items.clone()).values());
        notifyDataSetChanged();
    }

    public Object getPositionData(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Object item = mItems.get(position);

        // A null map value stands for the row about notification settings, shown with a fixed icon
        // and texts.
        if (item == null) {
            holder.larginIcon.setImageResource(R.drawable.authority_icon_noti);
            holder.title.setText(R.string.setting_notify);
            holder.content.setText(R.string.setting_notify_desc);
            holder.time.setText("");
        } else {
            StatusBarNotification notification = (StatusBarNotification) item;
            // The notification's large icon is preferred; without one the row falls back to the
            // icon NotificationUtil resolves.
            Bitmap largeBitmap = NotificationUtil.getLargeIcon(notification);
            if (largeBitmap == null) {
                Drawable icon = NotificationUtil.getNotiIcon(mContext, notification);
                holder.larginIcon.setImageDrawable(icon);
            } else {
                holder.larginIcon.setImageBitmap(largeBitmap);
            }
            holder.title.setText(NotificationUtil.getTitle(notification));
            holder.content.setText(NotificationUtil.getContent(notification));
            holder.time.setText(NotificationUtil.getFormatTimne(notification));
        }

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        isSwipeStart = false;
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Straight-line distance from the down point; with a threshold of 40 px,
                        // moving 30 px across and 40 px down gives 50, so the swipe starts.
                        dist = Math.sqrt(Math.pow(startX - event.getX(), 2) + Math.pow(startY - event.getY(), 2));
                        // isSwipeStart makes the listener fire once per gesture, not on every
                        // later move event.
                        if (dist >= mMinDist && !isSwipeStart) {
                            isSwipeStart = true;
                            mStartSwipeListener.onSwipeDrag(holder);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }


    @Override
    public void onItemDismiss(int position) {
        // Only the adapter's list shrinks; the map passed in keeps the entry.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries, so a move across several positions exchanges them rather than
        // shifting the rows between.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }




    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView larginIcon;
        public TextView title;
        public TextView content;
        public TextView time;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.titleTv);
            content = (TextView) itemView.findViewById(R.id.contentTv);
            larginIcon = (ImageView) itemView.findViewById(R.id.largeIcon);
            time = (TextView) itemView.findViewById(R.id.contentTime);
        }

        /**
         * Required by ItemTouchHelperViewHolder; rows show no change when picked up or released.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
