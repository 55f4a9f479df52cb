/*
 * Binds a list of notices to an inflated row layout. Each notice is a ContentValues with TITLE,
 * CONTENT and EPOCH_REGDATE, shown as a title, a formatted registration time and the content
 * inside a collapsible section. A ViewHolder stored in the row's tag caches the child views. It
 * also remembers which position the row last showed, so the expanded section is reset only when
 * the row is reused for a different notice.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.ArrayList;

/**
 * ListView version of NoticeRecyclerAdapter: title, date and the content in openLayout, which the
 * host shows or hides on a row tap.
 */
public class NoticeAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    Context context;
    int wrapResourceId;
    ArrayList<ContentValues> listData;

    public NoticeAdapter(Context context, int wrapResourceId, ArrayList<ContentValues> listData) {
        super(context, wrapResourceId);
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.listData = listData;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows. The superclass is built without
        // items, so this count stands in for its own.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(wrapResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            viewHolder.txtTime = (TextView) row.findViewById(R.id.txtTime);
            viewHolder.openLayout = (RelativeLayout) row.findViewById(R.id.openLayout);
            viewHolder.txtDesc = (TextView) row.findViewById(R.id.txtDesc);
            // -1 matches no position, so the first bind of a new row always collapses openLayout.
            viewHolder.position = -1;

            // The row's child views are made non-focusable so that the list row gets the tap.
            viewHolder.txtTitle.setFocusable(false);
            viewHolder.txtTime.setFocusable(false);
            viewHolder.openLayout.setFocusable(false);
            viewHolder.txtDesc.setFocusable(false);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The section collapses only when the position changes. A notice that is open stays open
        // when the same row is rebound, for example after notifyDataSetChanged. A row recycled
        // from position 2 to position 9 starts closed.
        if (viewHolder.position != position) {
            viewHolder.openLayout.setVisibility(View.GONE);
            viewHolder.position = position;
        }

        ContentValues cv = listData.get(position);
        // The registration time is read as a Long from EPOCH_REGDATE and formatted by UTCDateUtil
        // with its flag set to false.
        viewHolder.txtTime.setText(UTCDateUtil.formatTimeStampString(context, cv.getAsLong("EPOCH_REGDATE"), false));
        viewHolder.txtTitle.setText(cv.getAsString("TITLE"));
        viewHolder.txtDesc.setText(cv.getAsString("CONTENT"));

        return row;
    }

    /**
     * Attached with setTag only to rows inflated here, so the cast in the else branch expects rows
     * that this adapter created.
     */
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtTime;
        RelativeLayout openLayout;
        TextView txtDesc;
        int position;
    }
}
