/*
 * Shows a single-choice list of strings, each row with a radio button, and remembers the picked
 * string for the caller. Tapping a row's layout stores its position and text, then rebinds all
 * rows so only that position shows a checked radio. getTextEarned returns the pick, which starts
 * as the first entry.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExchangeDialogAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    ViewHolder viewHolder;
    Context context;
    int wrapResourceId;
    String[] listData;
    List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    /**
     * Position whose radio is checked; starts at 0 to match strEarned starting as listData[0].
     */
    private int selected = 0;
    ContentValues data;
    private String strEarned;
    String[] realMoneyData;
    /**
     * Only the first constructor sets this; when true, rows show plain text even if fee data
     * exists.
     */
    boolean isPulsa = false;

    /**
     * listData must hold at least one entry, since reading listData[0] throws on an empty or null
     * array.
     */
    public ExchangeDialogAdapter(Context context, int wrapResourceId, String[] listData, boolean isPulsa) {
        super(context, wrapResourceId);
        strEarned = listData[0];
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.listData = listData;
        this.isPulsa = isPulsa;
        this.inflater = LayoutInflater.from(this.context);
    }
    /**
     * realMoneyData is read at the same positions as listData, so it needs at least as many
     * entries.
     */
    public ExchangeDialogAdapter(Context context, int wrapResourceId, String[] listData, String[] realMoneyData) {
        super(context, wrapResourceId);
        strEarned = listData[0];
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.listData = listData;
        this.realMoneyData = realMoneyData;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.length;
    }

    @Override
    public String getItem(int position) {
        return listData[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;

        if (convertView == null) {
            row = inflater.inflate(wrapResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.txtEarn = (TextView) row.findViewById(R.id.txtEarn);
            viewHolder.btnRadio = (RadioButton) row.findViewById(R.id.btnRadio);
            viewHolder.layoutFirst = (RelativeLayout) row.findViewById(R.id.layoutFirst);


            viewHolder.txtEarn.setFocusable(false);
            viewHolder.btnRadio.setFocusable(false);
            viewHolder.layoutFirst.setFocusable(false);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ViewHolder) row.getTag();
        } //end convertView

        // Set on every bind, because a recycled row must capture the position it now shows rather
        // than the one it was created for.
        viewHolder.layoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                strEarned = listData[position];
                // Rebinding is what clears the radio of the previously selected row.
                notifyDataSetChanged();
            }
        });

        if (position == selected) {
            viewHolder.btnRadio.setChecked(true);
        } else {
            viewHolder.btnRadio.setChecked(false);
        }

        if(!isPulsa && realMoneyData != null)
        {
            // The fee is compared as text, so only exactly "0.00" falls back to the plain item;
            // "0" or "0.0" would still use the fee format.
            if(!realMoneyData[position].equals("0.00")) {
                // exchange_fee is a format string taking the item text first and the fee second.
                viewHolder.txtEarn.setText(String.format(context.getResources().getString(R.string.exchange_fee), listData[position], realMoneyData[position]));
            } else {
                viewHolder.txtEarn.setText(listData[position]);
            }
        }
        else
        {
            viewHolder.txtEarn.setText(listData[position]);
        }

        return row;
    }

    public String getTextEarned() {
        return strEarned;
    }



    public static class ViewHolder {

        private RelativeLayout layoutFirst;
        private TextView txtEarn;
        private RadioButton btnRadio;
    }
}
