/*
 * Binds invited-contact records, each a ContentValues row, into list rows with a name, a formatted
 * creation time and a profile picture. getView reuses rows through a tagged ViewHolder and marks
 * entries whose IS_RESERVE is 0 as pending. It hands the picture URL to the given Glide
 * RequestManager with a small loading placeholder.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InviteListAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    Context context;
    int wrapResourceId;
    ArrayList<ContentValues> listData;
    int iconWidth;

    List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    ContentValues data;
    RequestManager requestManager;

    /**
     * Leaves listData and requestManager unset, so getCount reports zero rows.
     */
    public InviteListAdapter(Context context, int wrapResourceId) {
        super(context, wrapResourceId);
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.inflater = LayoutInflater.from(this.context);
    }
    public InviteListAdapter(Context context, int wrapResourceId, ArrayList<ContentValues> listData, RequestManager requestManager) {
        super(context, wrapResourceId);
        this.context = context;
        this.wrapResourceId = wrapResourceId;
        this.listData = listData;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(this.context);
        setImageOption();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    private void setImageOption() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 3;
        option.inScaled = true;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View row = null;
        if (convertView == null) {

            if (row == null)
                row = inflater.inflate(wrapResourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) row
                    .findViewById(R.id.imgIcon);
            viewHolder.txtName = (TextView) row
                    .findViewById(R.id.txtName);
            viewHolder.txtStatus = (TextView) row
                    .findViewById(R.id.txtStatus);
            row.setTag(viewHolder);


        } else {
            row = convertView;
            viewHolder = (ViewHolder) row.getTag();

        } //end convertView
        ContentValues data = listData.get(position);

        // getAsInteger returns null for a missing key, so unboxing here throws; each record needs
        // IS_RESERVE.
        if(data.getAsInteger("IS_RESERVE") == 0) {
            viewHolder.txtName.setText(data.getAsString("INVITED_NAME") + " (Pending)");
        } else {
            viewHolder.txtName.setText(data.getAsString("INVITED_NAME"));
        }
        // The creation time is stored as a string of epoch digits; a non-numeric value makes
        // parseLong throw NumberFormatException.
        String date = UTCDateUtil.getLocalTimeExp(context, Long.parseLong(data.getAsString("EPOCH_CREATEDATEE")), 2);
        viewHolder.txtStatus.setText(date);

        // The suffix is written back into the stored record, so this check keeps it from being
        // appended again each time the row rebinds.
        if(!data.getAsString("PROFILE_URL").contains("type=large")) {
            data.put("PROFILE_URL", data.getAsString("PROFILE_URL") + "?type=large");
        }
        // dontAnimate shows the loaded image without Glide's default crossfade from the
        // placeholder.
        requestManager.load(data.getAsString("PROFILE_URL"))
                .placeholder(R.drawable.loading_small)
                .dontAnimate()
                .into(viewHolder.imgIcon);


        return row;
    } //end getView

    /**
     * Holds the three child views looked up once per inflated row.
     */
    class ViewHolder {

        public ImageView imgIcon;
        public TextView txtName;
        public TextView txtStatus;
    }
}
