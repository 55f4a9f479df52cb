/*
 * Binds rows of a payout history list. convert fills in the request date from EPOCH_WANT_DATE, and
 * a status line, its colour and optional error text from STATUS. It also fills the account details
 * chosen by type and REFUND_TYPE, and an icon and upper-cased title from icon_url and title. All
 * values come from the item's ContentValues.
 */
package com.torlerio.whafflock.RecyclerAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerData.ExchangeHistoryRecyclerItem;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.List;

public class ExchangeHistoryRecyclerAdapter extends BaseMultiItemQuickAdapter<ExchangeHistoryRecyclerItem,BaseViewHolder> {

    Context context;

    RequestManager requestManager;

    public ExchangeHistoryRecyclerAdapter(Context context, List<ExchangeHistoryRecyclerItem> data){
        super(data);
        this.context = context;

        this.requestManager = Glide.with(context);

        addItemType(1, R.layout.exchangehistory_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeHistoryRecyclerItem item) {
        ImageView imgIcon = helper.getView(R.id.imgIcon);
        TextView txtTitle = helper.getView(R.id.txtTitle);
        TextView txtState = helper.getView(R.id.txtState);
        TextView txtDate = helper.getView(R.id.txtDate);
        TextView txtId = helper.getView(R.id.txtId);
        TextView txtName = helper.getView(R.id.txtName);
        TextView txtError = helper.getView(R.id.txtError);

        imgIcon.setFocusable(Boolean.FALSE);
        txtTitle.setFocusable(Boolean.FALSE);

        // Rows are recycled and the type branches below hide these two lines. Both are therefore
        // made visible again before every bind.
        txtName.setVisibility(View.VISIBLE);
        txtId.setVisibility(View.VISIBLE);

        ExchangeHistoryRecyclerItem _exchangeHistoryRecyclerItem;

        _exchangeHistoryRecyclerItem = item;

        ContentValues _cursor = _exchangeHistoryRecyclerItem.getContentValue();

        // EPOCH_WANT_DATE must hold a numeric string, because Long.parseLong here is not wrapped
        // in a try block.
        txtDate.setText(UTCDateUtil.getLocalTimeExp(context, Long.parseLong(_cursor.getAsString("EPOCH_WANT_DATE")), 2));

        // WANT_PRICE is unboxed to a float, so it must be present. The same amount is formatted
        // into whichever status string is chosen.
        float wantPrice = _cursor.getAsFloat("WANT_PRICE");

        // STATUS 0, 1 and 2 select the payout_request, payout_done and payout_error strings with
        // their own colours. Only status 2 shows txtError, filled from ERROR_DESC. Any other
        // status sets nothing, so txtState and txtError keep what the recycled view last showed.
        switch (_cursor.getAsInteger("STATUS")) {
            case 0:
                txtState.setText(context.getString(R.string.payout_request, CurrencyConverter.ConvertString(context, wantPrice)));
                txtState.setTextColor(ContextCompat.getColor(context, R.color.exchaging));
                txtError.setVisibility(View.GONE);
                break;
            case 1:

                if (_cursor.getAsInteger("REFUND_TYPE") >= 3) {
                    txtState.setText(context.getString(R.string.payout_done, CurrencyConverter.ConvertString(context, wantPrice)));
                } else {
                    txtState.setText(context.getString(R.string.payout_done, CurrencyConverter.ConvertString(context, wantPrice)));
                }

                txtState.setTextColor(ContextCompat.getColor(context, R.color.exchage_complete));
                txtError.setVisibility(View.GONE);
                break;
            case 2:
                txtState.setText(context.getString(R.string.payout_error, CurrencyConverter.ConvertString(context, wantPrice)));
                txtState.setTextColor(ContextCompat.getColor(context, R.color.exchage_error));
                txtError.setText(_cursor.getAsString("ERROR_DESC"));
                txtError.setVisibility(View.VISIBLE);
                break;
        }

        int prop = _cursor.getAsInteger("type");
        int subProp = _cursor.getAsInteger("REFUND_TYPE");  //Paypal : 0, Skrill : 25

        // For type 1, REFUND_TYPE picks the label: 0 uses paypal_id, 25 uses skrill_id and
        // anything else uses email, each formatted with EXTRA_DATA1. Type 2 shows the EXTRA_DATA1
        // and EXTRA_DATA2 account line plus the EXTRA_DATA3 name. Types 3 and 5 hide both lines,
        // and 4 and 6 show a phone number or wallet address. Types outside 1 to 6 leave both lines
        // as they were. For example, type 1 with REFUND_TYPE 25 shows the skrill_id line and hides
        // txtName.
        switch (prop) {
            case 1:
                if (subProp == 0)
                    txtId.setText(String.format(context.getString(R.string.paypal_id), _cursor.getAsString("EXTRA_DATA1")));
                else if (subProp == 25) {
                    txtId.setText(String.format(context.getString(R.string.skrill_id), _cursor.getAsString("EXTRA_DATA1")));
                } else {
                    txtId.setText(String.format(context.getString(R.string.email), _cursor.getAsString("EXTRA_DATA1")));
                }
                txtName.setVisibility(View.GONE);
                break;
            case 2:
                txtId.setText(String.format(context.getResources().getString(R.string.txt_account_num), _cursor.getAsString("EXTRA_DATA1"), _cursor.getAsString("EXTRA_DATA2")));
                txtName.setText(String.format(context.getString(R.string.txt_account_name), _cursor.getAsString("EXTRA_DATA3")));

                break;
            case 3:
                txtId.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                break;
            case 4:
                txtId.setText(String.format(context.getResources().getString(R.string.phone), _cursor.getAsString("EXTRA_DATA1")));
                txtName.setVisibility(View.GONE);
                break;
            case 5:
                txtId.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                break;
            case 6:
                txtId.setText(String.format(context.getResources().getString(R.string.wallet_address), _cursor.getAsString("EXTRA_DATA1")));
                txtName.setVisibility(View.GONE);
                break;
        }


        String url = _cursor.getAsString("icon_url");

        // Loading into the recycled icon replaces any earlier Glide request for that view.
        requestManager.load(url).into(imgIcon);

        // title must be present. toUpperCase with no argument uses the device's default locale.
        txtTitle.setText(_cursor.getAsString("title").toUpperCase());
    }
}
