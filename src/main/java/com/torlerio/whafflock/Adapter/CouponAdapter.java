/*
 * Binds a list of coupon records, each a ContentValues, into inflated row views for an
 * ArrayAdapter-backed list. getView inflates or recycles a row and stores its ViewHolder in the
 * shared viewHolder field. It then sets the title and calls setIcon, which reads that same field
 * to set the background image, text color, remote logo and flag label. Because setIcon works on
 * whatever viewHolder currently holds, it must run right after getView has set the field for the
 * same row.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends ArrayAdapter< String> {

    Context context;
    LayoutInflater inflater;
    int wrapResourceId;
    ContentValues data;

    List< WeakReference< View > > mRecycleList = new ArrayList<>();
    /**
     * Holds the views of the row most recently bound by getView; setIcon reads it here instead of
     * taking the holder as a parameter.
     */
    ViewHolder viewHolder;

    /**
     * Row source kept by reference; null is allowed and makes getCount report zero rows.
     */
    ArrayList<ContentValues> listData;

    RequestManager requestManager;

    public CouponAdapter(Context context, int textViewResourceId, ArrayList<ContentValues> listData, RequestManager requestManager) {
        super(context, textViewResourceId);

        this.context = context;
        this.wrapResourceId = textViewResourceId;
        this.listData = listData;

        this.requestManager = requestManager;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Counts rows from listData rather than the ArrayAdapter's own item list, which the
     * constructor leaves empty.
     */
    @Override
    public int getCount() {
        if(listData == null) {
            return 0;
        } else {
            return listData.size();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paretn) {

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the tag; recycled rows reuse the cached
        // holder.
        if(convertView == null) {
            convertView = inflater.inflate(wrapResourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.img_coupon_color = (ImageView) convertView.findViewById(R.id.img_coupon_color);
            viewHolder.img_coupon_logo = (ImageView) convertView.findViewById(R.id.img_coupon_logo);
            viewHolder.txt_coupon = (TextView) convertView.findViewById(R.id.txt_coupon);
            viewHolder.txt_flag = (TextView) convertView.findViewById(R.id.txt_flag);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final ContentValues value = listData.get(position);

        int type = value.getAsInteger("type");
        String title = value.getAsString("EXTRA_DATA1");

        viewHolder.txt_coupon.setText(title);

        // Must follow the holder assignment above, because setIcon sets the views held in the
        // viewHolder field.
        setIcon(value);

        return convertView;
    }

    /**
     * Reads the record's color codes to choose a drawable and a text color, loads coupon_url into
     * the logo view through the shared RequestManager, and uses is_flag to decide whether the flag
     * label shows.
     */
    private void setIcon(final ContentValues _value) {

        int coupon_color = 2;
        int coupon_text_color = 1;
        int isFlag = 0;

        // Unboxing a missing integer throws NullPointerException. Example: coupon_color 4 with no
        // coupon_text_color ends with 2 and 1, giving a yellow background and the coupon_one text
        // color; is_flag is then not read, so isFlag stays 0 and the flag is hidden.
        try {
            coupon_color = _value.getAsInteger("coupon_color");
            coupon_text_color = _value.getAsInteger("coupon_text_color");
            isFlag = _value.getAsInteger("is_flag");
        } catch (NullPointerException e) {
            // any missing value falls back to the default colors
            coupon_color = 2;
            coupon_text_color = 1;
        }

        String img_url = _value.getAsString("coupon_url");
        String txt_flag = _value.getAsString("description");

        // Read outside the try, so every record needs REFUND_TYPE; a missing value throws while
        // unboxing.
        int refundType = _value.getAsInteger("REFUND_TYPE");


        // Codes outside 1 to 5 set no background, so a recycled row keeps the image from the item
        // it showed before.
        if(coupon_color == 1) { //white
            viewHolder.img_coupon_color.setImageResource(R.drawable.coupon_white_low);
        } else if(coupon_color == 2) { //yellow
            viewHolder.img_coupon_color.setImageResource(R.drawable.coupon_yellow_low);
        } else if(coupon_color == 3) { //black
            viewHolder.img_coupon_color.setImageResource(R.drawable.coupon_black_high);
        } else if(coupon_color == 4) { //blue
            viewHolder.img_coupon_color.setImageResource(R.drawable.coupon_blue_middle);
        } else if(coupon_color == 5){ //green
            viewHolder.img_coupon_color.setImageResource(R.drawable.coupon_green_middle);
        }

        // Likewise, text color codes other than 1 or 2 leave the color the row already had.
        if(coupon_text_color == 1) {
            viewHolder.txt_coupon.setTextColor(ContextCompat.getColor(context ,R.color.coupon_one));
        } else if(coupon_text_color == 2) {
            viewHolder.txt_coupon.setTextColor(ContextCompat.getColor(context ,R.color.coupon_two));

        }

        requestManager
                .load(img_url)
                .into(viewHolder.img_coupon_logo);

        // Any nonzero is_flag shows the label. Refund types 18 to 24 replace the description with
        // a fixed string resource, and 18 and 19 share the same one; all other types show the
        // description text.
        if(isFlag == 0) {
            viewHolder.txt_flag.setVisibility(View.GONE);
        } else {
            viewHolder.txt_flag.setVisibility(View.VISIBLE);

            if(refundType == 18 || refundType == 19) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.eu));
            } else if(refundType == 20) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.australia));
            } else if(refundType == 21) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.brazil));
            } else if(refundType == 22) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.japan));
            } else if(refundType == 23) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.hongkong));
            } else if(refundType == 24) {
                viewHolder.txt_flag.setText(context.getResources().getString(R.string.england));
            } else {
                viewHolder.txt_flag.setText(txt_flag);
            }
        }

    }

    class ViewHolder{
        private ImageView img_coupon_color;
        private ImageView img_coupon_logo;
        private TextView txt_coupon;
        private TextView txt_flag;
    }

}
