/*
 * Lists exchange options, one ContentValues record per row with an icon, a title and a radio
 * button, and turns a row tap into opening the matching exchange screen. getView binds each row
 * and attaches a click listener. The listener tracks the selected row in mSelectedPosition and
 * mSelectedRB and asks the server whether SMS authentication is done. It then opens SmsActivity or
 * calls checkData. checkData picks the target activity from the record's type and passes the
 * display price labels along with the raw price_list values. notifyDataSetChanged rebinds the rows
 * so that each radio button follows mSelectedPosition.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.Activity.ExchageBankActivity;
import com.torlerio.whafflock.Activity.ExchageOtherActivity;
import com.torlerio.whafflock.Activity.ExchagePaypalActivity;
import com.torlerio.whafflock.Activity.ExchangePulsaActivity;
import com.torlerio.whafflock.Activity.SmsActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAdapter extends ArrayAdapter< String> {

    Context context;
    LayoutInflater inflater;
    int wrapResourceId;

    ArrayList<ContentValues> listData;

    RequestManager requestManager;

    /**
     * listData is stored by reference and may be null, which getCount reports as zero rows.
     */
    public ExchangeAdapter(Context context, int textViewResourceId, ArrayList<ContentValues> listData, RequestManager requestManager) {
        super(context, textViewResourceId);

        this.context = context;
        this.wrapResourceId = textViewResourceId;
        this.listData = listData;

        this.requestManager = requestManager;

        inflater = LayoutInflater.from(context);
    }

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

        ViewHolder viewHolder = null;
        // Without a recycled view, a row is inflated and its four child views are cached in a
        // holder on the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(wrapResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.imgExchange = (ImageView) convertView.findViewById(R.id.imgExchage);
            viewHolder.txtExchange = (TextView) convertView.findViewById(R.id.txtExchage);
            viewHolder.btnExchange = (RadioButton) convertView.findViewById(R.id.btnExchage);
            viewHolder.layoutExchange = (RelativeLayout) convertView.findViewById(R.id.layoutExchage);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Final copy of the holder for the click listener, which needs this row's RadioButton.
        final ViewHolder rowHolder = viewHolder;

        viewHolder.imgExchange.setFocusable( false );
        viewHolder.txtExchange.setFocusable( false );

        // Selection state lives in the adapter, not in recycled views, so each bind resets the
        // radio from mSelectedPosition; with its starting value of 0, the first row starts
        // checked.
        viewHolder.btnExchange.setChecked(mSelectedPosition == position);

        final ContentValues value = this.listData.get(position);

        final int media_code = value.getAsInteger("media_code");

        final String strTitle = value.getAsString("title");
        String listTitle = value.getAsString("list_title");
        final String strDescription = value.getAsString("description");

        // Builds the display labels. media_code 28 uses price_list as it is. Other rows use
        // price_list_won with a fixed suffix for the KR locale, or price_list with "$" appended.
        // The -1 limit keeps trailing empty fields: "5|10|" splits into three entries and shows as
        // "5$", "10$" and "$".
        final String[] arrayMoney;
        if(media_code == 28) {
            arrayMoney = value.getAsString("price_list").split("\\|", -1);
        } else {
            if(CommonUtil.getLocale(context).equals("KR")) {
                arrayMoney = value.getAsString("price_list_won").split("\\|", -1);

                for(int idx = 0; idx < arrayMoney.length; idx++) {
                    String str = arrayMoney[idx];
                    arrayMoney[idx] = str + "\uc6d0";
                }

            } else {
                arrayMoney = value.getAsString("price_list").split("\\|", -1);

                for(int idx = 0; idx < arrayMoney.length; idx++) {
                    String str = arrayMoney[idx];
                    arrayMoney[idx] = str + "$";
                }
            }

        }

        final String iconUrl = value.getAsString("icon_url");

        requestManager
                .load(iconUrl)
                .into(viewHolder.imgExchange);

        viewHolder.txtExchange.setText(listTitle);

        // A new listener is attached on every bind, so a recycled row's layout always acts for its
        // current position and record.
        viewHolder.layoutExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switching to another row unchecks the previously tapped RadioButton; mSelectedRB
                // is null until the first tap, so nothing is unchecked then.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                    notifyDataSetChanged();

                }

                // The tapped row becomes the selection before the server check, so the rebind at
                // the end of this handler checks its radio whatever the server answers.
                mSelectedPosition = position;
                mSelectedRB = rowHolder.btnExchange;

                if(mSelectedPosition != position) {
                    rowHolder.btnExchange.setChecked(false);
                } else {
                    // Asks the host whether this account has passed SMS authentication;
                    // LoginInfo.AutoAuth puts the login parameters into the request map.
                    String url = context.getResources().getString(R.string.host) + "sms/CheckedSmsAuth";
                    HashMap< String, Object > param1 = new HashMap< String, Object >( );
                    LoginInfo.AutoAuth( context , param1 );

                    HttpUtil.getHttpJson( url, param1, JSONObject.class, new HttpUtil.OnResultListener< JSONObject >( ) {
                        @Override
                        public void onResult( JSONObject result, int resultCode ) {
                            // A null result, a nonzero errorCode or a body missing the expected
                            // fields ends here without opening any screen.
                            if( result != null ) {
                                try {

                                    if(result.getInt("errorCode") == 0) {
                                        int Ok =  result.getInt("RESULT");

                                        // RESULT 0 means SMS authentication is still required
                                        if(Ok == 0) {
                                            Intent intent = new Intent(context, SmsActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            checkData(strTitle, media_code, strDescription, iconUrl, arrayMoney, value);

                                            rowHolder.btnExchange.setChecked(true);
                                        }
                                    }
                                } catch( JSONException e ) {

                                }
                            }
                        }
                    } );
                }

                // Rebinds all rows so their radio buttons follow the new mSelectedPosition.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Position of the selected row, shared by every row's listener; mSelectedRB is the RadioButton
     * that row was using when it was tapped.
     */
    private int mSelectedPosition = 0;
    private RadioButton mSelectedRB;

    private class ViewHolder{
        public ImageView imgExchange;
        public TextView txtExchange;
        public RadioButton btnExchange;
        public RelativeLayout layoutExchange;
    }

    /**
     * Opens the exchange activity for the record's type: 1 opens ExchagePaypalActivity, 2
     * ExchageBankActivity, 3 and 5 ExchageOtherActivity with a type extra of 0 or 1, and 4
     * ExchangePulsaActivity. Any other type opens nothing. The array extra carries the labels
     * built in getView, and realMoney carries the values without suffixes.
     */
    private void checkData(String _strTitle, int _media_code, String _description, String _iconUrl, String[] _arrayMoney, ContentValues _value) {
        int type = _value.getAsInteger("type");
        // The dollar amounts behind the shown choices; a pulsa row's amount is one local-currency price.
        String[] realMoney = _value.getAsString("price_list").split("\\|", -1);

        if(type == 1) {
            Intent intent = new Intent(context, ExchagePaypalActivity.class);
            intent.putExtra("title", _strTitle);
            intent.putExtra("refundType", _media_code);
            intent.putExtra("flag", "");
            intent.putExtra("refundName", _strTitle);
            intent.putExtra("description", _description);
            intent.putExtra("iconUrl", _iconUrl);
            intent.putExtra("array", _arrayMoney);
            intent.putExtra("realMoney", realMoney);

            context.startActivity(intent);
        } else if(type == 2) {
            Intent intent = new Intent(context, ExchageBankActivity.class);
            intent.putExtra("refundType", _media_code);
            intent.putExtra("refundName", _strTitle);
            intent.putExtra("array", _arrayMoney);
            intent.putExtra("realMoney", realMoney);
            intent.putExtra("description", _description);
            intent.putExtra("iconUrl", _iconUrl);
            context.startActivity(intent);
        } else if(type == 3) {
            Intent intent = new Intent(context, ExchageOtherActivity.class);
            intent.putExtra("title", _strTitle);
            intent.putExtra("iconUrl", _iconUrl);
            intent.putExtra("type", 0);
            // Of the five types, only type 3 passes the device locale as its flag.
            intent.putExtra("flag", CommonUtil.getLocale(context));
            intent.putExtra("description", _description);
            intent.putExtra("refundName", _strTitle);
            intent.putExtra("refundType", _media_code);
            intent.putExtra("array", _arrayMoney);
            intent.putExtra("realMoney", realMoney);

            context.startActivity(intent);
        } else if(type == 4) {
            Intent intent = new Intent(context, ExchangePulsaActivity.class);
            intent.putExtra("title", _strTitle);
            intent.putExtra("refundType", _media_code);
            intent.putExtra("flag", "");
            intent.putExtra("refundName", _strTitle);
            intent.putExtra("description", _description);
            intent.putExtra("iconUrl", _iconUrl);
            intent.putExtra("array", _arrayMoney);
            // Unlike the other types, realMoney here is the whole price_list_won string, not an
            // array split from it.
            intent.putExtra("realMoney", _value.getAsString("price_list_won"));

            context.startActivity(intent);
        } else if(type == 5) {
            Intent intent = new Intent(context, ExchageOtherActivity.class);
            intent.putExtra("title", _strTitle);
            intent.putExtra("iconUrl", _iconUrl);
            intent.putExtra("type", 1);
            intent.putExtra("flag", "");
            intent.putExtra("refundName", _strTitle);
            intent.putExtra("refundType", _media_code);
            intent.putExtra("array", _arrayMoney);
            intent.putExtra("realMoney", realMoney);

            context.startActivity(intent);
        }
    }
}
