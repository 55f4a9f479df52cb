/*
 * Binds rows of an invited-friends list. Each row shows a name, a localised creation date and a
 * profile picture loaded through Glide, all read from the item's ContentValues.
 */
package com.torlerio.whafflock.RecyclerAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerData.InviteListRecycleritem;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.List;

public class InviteListRecyclerAdapter extends BaseMultiItemQuickAdapter<InviteListRecycleritem, BaseViewHolder> {

    Context context;

    RequestManager requestManager;

    public InviteListRecyclerAdapter(Context context, List<InviteListRecycleritem> data){
        super(data);
        this.context = context;

        this.requestManager = Glide.with(context);

        addItemType(1, R.layout.friends_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteListRecycleritem item) {
        ImageView imgIcon = helper.getView(R.id.imgIcon);
        TextView txtTitle = helper.getView(R.id.txtName);
        TextView txtDate = helper.getView(R.id.txtStatus);

        ContentValues contentValues = item.getContentValue();

        // IS_RESERVE 0 wraps the name in the invite_pending format. Any other value shows the bare
        // INVITED_NAME.
        if (contentValues.getAsInteger("IS_RESERVE") == 0){
            txtTitle.setText(String.format(context.getResources().getString(R.string.invite_pending), contentValues.getAsString("INVITED_NAME")));
        } else {
            txtTitle.setText(contentValues.getAsString("INVITED_NAME"));
        }

        // EPOCH_CREATEDATEE must be present and numeric, because its text is parsed to a long
        // without a guard.
        txtDate.setText(UTCDateUtil.getLocalTimeExp(context, Long.parseLong(contentValues.getAsString("EPOCH_CREATEDATEE")), 2));

        // ask for the large profile picture
        if(!contentValues.getAsString("PROFILE_URL").contains("type=large")){
            // The suffix is written back into the item's own ContentValues. A later bind of the
            // same item then finds type=large and does not append it again. For example, "pic"
            // becomes "pic?type=large" once.
            contentValues.put("PROFILE_URL",contentValues.getAsString("PROFILE_URL") +"?type=large");
        }
        // loading_small is shown until the picture arrives. dontAnimate makes Glide swap in the
        // image without a transition.
        requestManager.load(contentValues.getAsString("PROFILE_URL")).placeholder(R.drawable.loading_small).dontAnimate().into(imgIcon);
    }
}
