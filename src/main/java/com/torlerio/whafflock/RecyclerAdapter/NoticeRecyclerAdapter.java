/*
 * Binds notice rows for a RecyclerView list. The constructor registers a single view type, NOTICE,
 * with the notice_item layout, and the quick-adapter base calls convert for each bound item.
 * convert reads the item's ContentValues and fills in the title, the description and the formatted
 * registration time; the context kept at construction is used only for that time formatting.
 */
package com.torlerio.whafflock.RecyclerAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerData.NoticeRecycleritem;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.List;

public class NoticeRecyclerAdapter extends BaseMultiItemQuickAdapter<NoticeRecycleritem, BaseViewHolder> {

    Context context;
    public NoticeRecyclerAdapter(Context context, List<NoticeRecycleritem> data) {
        super(data);
        this.context=context;
        addItemType(NoticeRecycleritem.NOTICE, R.layout.notice_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoticeRecycleritem item) {

        TextView txtTitle;
        TextView txtTime;
        RelativeLayout openLayout;
        TextView txtDesc;

        txtTitle = (TextView) helper.getView(R.id.txtTitle);
        txtTime = (TextView) helper.getView(R.id.txtTime);
        openLayout = helper.getView(R.id.openLayout);
        txtDesc = (TextView) helper.getView(R.id.txtDesc);

        // The four child views are made non-focusable so that focus and key handling stay with the
        // row rather than its children.
        txtTime.setFocusable(false);
        txtTitle.setFocusable(false);
        openLayout.setFocusable(false);
        txtDesc.setFocusable(false);

        ContentValues cv= item.getContentValue();

        txtTime.setText(UTCDateUtil.formatTimeStampString(context,cv.getAsLong("EPOCH_REGDATE"),false));
        txtTitle.setText(cv.getAsString("TITLE"));
        txtDesc.setText(cv.getAsString("CONTENT"));
        // The expandable area is hidden on every bind, so a recycled holder never shows it left
        // open from an earlier row.
        openLayout.setVisibility(View.GONE);

    }
}
