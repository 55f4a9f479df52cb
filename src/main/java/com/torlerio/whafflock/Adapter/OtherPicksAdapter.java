/*
 * Shows a list of offer-source labels, each with an icon. The icon is chosen by comparing the
 * label with four string resources, and any other label gets a default icon. Rows are inflated
 * once and reused through a ViewHolder kept in the view's tag.
 */
package com.torlerio.whafflock.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerio.whafflock.R;

import java.util.ArrayList;

/**
 * Rows of the other-picks list: the entry's label and the icon of its ad network, chosen by the
 * label text as OtherPicksFragment matches its rows. The daily caps are checked by the fragment
 * when a row is tapped.
 */
public class OtherPicksAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    Context context;
    int wrapResourceId;
    ArrayList<String> listData;

    public OtherPicksAdapter(Context context, int wrapResourceId, ArrayList<String> listData, int fyberCnt, int appnextCnt) {
        // listData is also passed to the superclass, so getCount and getItem read the same list
        // that getView reads.
        super(context, wrapResourceId, listData);
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.listData = listData;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(wrapResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
            viewHolder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            // The child views are made non-focusable, so focus and taps go to the list row itself.
            viewHolder.imgIcon.setFocusable(false);
            viewHolder.txtTitle.setFocusable(false);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        String label = listData.get(position);
        viewHolder.txtTitle.setText(label);
        viewHolder.imgIcon.setImageResource(getIcon(label));

        return row;
    }

    /**
     * Labels are compared with equals against the strings for the current locale, and the first
     * matching branch wins. A label that matches none of the four, such as any other text, gets
     * whafficon.
     */
    private int getIcon(String label) {
        if (label.equals(context.getString(R.string.appnext_video))) {
            return R.drawable.other_appnext;
        } else if (label.equals(context.getString(R.string.fyber_video))) {
            return R.drawable.other_fyber;
        } else if (label.equals(context.getString(R.string.adscend))) {
            return R.drawable.other_adscend;
        } else if (label.equals(context.getString(R.string.kazoolink))) {
            return R.drawable.other_kazoolink;
        }
        return R.drawable.whafficon;
    }

    private static class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
