package com.torlerio.whafflock.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torlerio.whafflock.R;

/**
 * Rows of the drawer menu: one entry of R.array.menu_list per row, written into the row's
 * txtTitle text view. The row order is the position order the activities' click handlers use.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Context context, int wrapResourceId, String[] items) {
        super(context, wrapResourceId, R.id.txtTitle, items);
    }
}
