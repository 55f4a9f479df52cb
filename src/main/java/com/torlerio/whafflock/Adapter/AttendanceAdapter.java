/*
 * Supplies ten pages to a flipping widget, numbered 0 to 9, where page n shows the numeral n. Each
 * page is a centered, bold, white-on-dark-gray TextView that is built once and then relabelled
 * when it is reused.
 */
package com.torlerio.whafflock.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One digit wheel of the attendance counter: ten pages, page n shows the digit n, so
 * FlipView.smoothFlipTo(digit) turns the wheel to that digit.
 */
public class AttendanceAdapter extends BaseAdapter {
    private static final int DIGITS = 10;

    Context context;

    public AttendanceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DIGITS;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, so getItem(7) is the Integer 7, the same digit that
        // page shows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView digit = (TextView) convertView;
        // A recycled view keeps the styling set in this branch, so only its text changes below.
        if (digit == null) {
            digit = new TextView(context);
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            digit.setTypeface(Typeface.DEFAULT_BOLD);
            digit.setTextColor(Color.WHITE);
            digit.setBackgroundColor(Color.DKGRAY);
        }
        digit.setText(String.valueOf(position));
        return digit;
    }
}
