/*
 * Dialog-styled screen for a phone-credit refund: the user picks an agency from the list and
 * enters a phone number, and the amount is fixed by the "realMoney" extra. onCreate reads the
 * extras, builds the list with its header and footer, starts getData to load the user's reserve
 * into userTotalCashback, and wires the buttons. OK runs showWaring, builds the request
 * parameters, and sends them only after the user confirms in a CustomDialog. On success it records
 * an analytics event, finishes, and calls ExchageOtherActivity.ExchangedProc.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlerio.whafflock.Adapter.ExchangeDialogAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePulsaActivity extends Activity {

    ExchangeDialogAdapter adapter;

    ImageView imgIcon;
    TextView txtTitle;
    TextView txtDescription;
    String txtHint;

    EditText editPhone;
    Button btnOk,btnCancel;
    ListView listView;
    View header,footer;

    /**
     * Filled by getData's callback. It stays 0.0 until then or after a failure, so the balance
     * check in showWaring rejects any positive amount.
     */
    Float userTotalCashback = 0.0f;

    int refundType;          		//환전 타입
    String refundName;         		//환전 명
    String strTitle;
    String strDescription;
    /**
     * Fixed amount from the "realMoney" extra. It is parsed both for the request and for the
     * balance check.
     */
    String strPrice;

    /**
     * Text of the selected agency row, captured when OK is pressed and sent as extraData1.
     */
    String strAgency = null;

    Toast waringToast;

    String [] listData;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same base layout as the coin screen; only the footer inflated in initUI
        // differs.
        setContentView(R.layout.custom_dialog_pulsa);

        intent = getIntent();

        refundType = intent.getIntExtra("refundType", -1);
        refundName = intent.getStringExtra("refundName");
        strDescription = intent.getStringExtra("description");
        txtHint = intent.getStringExtra("txtHint");

        strPrice = intent.getStringExtra("realMoney");

        // initUI must run before setListener, because the listeners use the buttons, the phone
        // field and the adapter it creates.
        initUI();
        getData();
        setListener();
    }

    /**
     * 초기화
     */
    private void initUI() {
        listView = (ListView)findViewById(R.id.listView);
        header =  getLayoutInflater().inflate(R.layout.custom_dialog_bank_header, null, false);
        // Footer holding the phone field, description and buttons. It is added after the list
        // rows, with the icon header above them.
        footer =  getLayoutInflater().inflate(R.layout.custom_dialog_pulsa_foot, null, false);

        txtTitle = (TextView)header.findViewById(R.id.txtTitle);
        imgIcon = (ImageView)header.findViewById(R.id.imgIcon);

        listView.addHeaderView(header);
        listView.addFooterView(footer);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        editPhone = (EditText)footer.findViewById(R.id.editPhone);
        txtDescription = (TextView)footer.findViewById(R.id.txtDescription);

        btnCancel = (Button)footer.findViewById(R.id.btnCancel);
        btnOk = (Button)footer.findViewById(R.id.btnOk);

        listData = intent.getStringArrayExtra("array");

        // Each entry of the "array" extra becomes one selectable agency row.
        adapter = new ExchangeDialogAdapter(getApplicationContext(), R.layout.culture_item, listData, true);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        String url = intent.getStringExtra("iconUrl");
        Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.loading_small).dontAnimate().into(imgIcon);

        strTitle = intent.getStringExtra("title");
        txtTitle.setText(strTitle);

        editPhone.setHint(txtHint);

        txtDescription.setText(strDescription);

    }

    /**
     * 나의 리워드 금액 가져오기.
     */
    private void getData() {
        // Same reserve request as the coin screen. AutoAuth adds its authentication entries into
        // params, and any failure leaves or resets the reserve at 0.
        String url = getString(R.string.host)+"user/DetailRequestUserRefund";

        HashMap<String, Object> params = new HashMap<String, Object>();
        LoginInfo.AutoAuth(getApplicationContext(), params);

        HttpUtil.getHttpJson(url, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject obj, int resultCode) {
                if (obj != null) {
                    try {
                        int errorCode = 0;

                        errorCode = obj.getInt("errorCode");

                        // errorCode 0 is success; other codes go to ReslutCode.showErrorMSG and
                        // leave the reserve unchanged.
                        if (errorCode == 0) {
                            try{
                                JSONObject data = obj.getJSONObject("data");

                                //나의리워드
                                userTotalCashback = Float.parseFloat(data.getString("CurrentUserReserve"));
                            }catch (Exception e1) {
                                userTotalCashback = 0.0f;
                                e1.printStackTrace();
                            }

                        } else {
                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
                        }
                    } catch (JSONException e2) {
                        userTotalCashback = 0.0f;
                        e2.printStackTrace();
                    }

                }
            }
        });

    }

    public void setListener(){
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means a toast was already shown, so no request is built.
                if(showWaring()){
                    return;
                }

                strAgency = adapter.getTextEarned();

                getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);

                // The amount is sent as parsed from strPrice, with no currency conversion. The
                // balance check in showWaring divides the same value by currency_rate before
                // comparing.
                float wantPrice = Float.parseFloat(strPrice);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("wantPrice", wantPrice);
                params.put("refundType",refundType);
                // extraData1 carries the agency label, extraData2 the phone number, and the rest
                // are sent empty.
                params.put("extraData1",strAgency);
                params.put("extraData2",editPhone.getText().toString());
                params.put("extraData3","");
                params.put("extraData4","");
                params.put("extraData5","");

                // The confirmation text lists type, agency, phone and the raw strPrice, in that
                // order.
                String confirm_msg = getResources().getString(R.string.exchage_refund_type)+ " " +
                        refundName +
                        getResources().getString(R.string.exchage_refund_agency) + " "+
                        strAgency +
                        getResources().getString(R.string.exchage_refund_phone) + " "+
                        editPhone.getText().toString() +
                        getResources().getString(R.string.exchage_refund_money) + " "+
                        strPrice +
                        getResources().getString(R.string.exchage_refund_right);

                // Final copies let the nested callbacks use the amount and the map. The analytics
                // value is the amount cut to a long.
                final float finalWantPrice = wantPrice;

                final Map<String, Object> finalParams = params;
                CustomDialog dialog = new CustomDialog(ExchangePulsaActivity.this);
                dialog.setupDialog(  R.string.exchage_confirm
                        , confirm_msg
                        , R.string.ok
                        , R.string.cancel
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = getString(R.string.host)+getResources().getString(R.string.torlerio_usermoney_url);

                        // Authentication entries are added only after the user confirms, just
                        // before sending.
                        LoginInfo.AutoAuth(getApplicationContext(), finalParams);

                        HttpUtil.getHttpJson(url, finalParams, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                            @Override
                            public void onResult(JSONObject obj, int resultCode) {
                                if (obj != null) {
                                    try {
                                        int errorCode = 0;

                                        errorCode = obj.getInt("errorCode");

                                        // On success: a toast, an analytics event, finish, then
                                        // ExchangedProc with the base context, since the activity
                                        // is already finishing.
                                        if (errorCode == 0) {
                                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.exchage_done),Toast.LENGTH_SHORT).show();

                                            torlerio app = (torlerio) getApplicationContext();
                                            Tracker mTracker = app.getTracker(torlerio.TrackerName.APP_TRACKER); // Google Analytics

                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setAction("Refund")
                                                    .setCategory("TorlerioAppEvent")
                                                    .setLabel(strTitle)
                                                    .setValue((long) finalWantPrice)
                                                    .build());

                                            finish();

                                            ExchageOtherActivity.ExchangedProc(getBaseContext());
                                        } else {
                                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
                                        }
                                    } catch (JSONException e2) {
                                        e2.getMessage();
                                    }

                                }
                            }
                        });
                    }
                }, null);

                // The dialog is shown only while the activity is not finishing; any exception from
                // showDialog is caught, which leaves the screen open with no dialog.
                if(!isFinishing()) {
                    try {
                        dialog.showDialog();
                    } catch (Exception e){
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A new toast is made on every call. Checks run in order: blank phone, no agency selected,
     * then a reserve below the converted amount. It returns true only when a warning was shown.
     */
    private boolean showWaring() {
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);

        float currency_rate = sharedPref.getFloat("currency_rate", 0f);
        // Example: strPrice "20000" at a rate of 1000 gives 20.0, so a reserve of 15.0 triggers
        // warning_of_total.
        float waringPrice = Float.valueOf(strPrice)/currency_rate;
        String strWaring = adapter.getTextEarned();

        waringToast = Toast.makeText(getApplicationContext(), R.string.warning_of_total, Toast.LENGTH_SHORT);

        boolean ret = true;

        if (isEmpty(editPhone)) {
            waringToast.setText(R.string.warning_of_phone_number);
        } else if ("".equals(strWaring)) {
            waringToast.setText(R.string.warning_of_agency);
        } else if (userTotalCashback < waringPrice) {  //내가가지신 금액이랑 비교
            waringToast.setText(R.string.warning_of_total);
        } else {
            ret = false;
        }

        if (ret) {
            waringToast.show();
        }
        return ret;
    }

    /**
     * Trims first, so a phone field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText text) {
        return text.getText().toString().trim().length() <= 0;
    }

    // 창 영역 밖의 터치는 무시
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches outside the decor view's hit rectangle return false and are never dispatched to
        // this window's views.
        Rect bounds = new Rect();
        getWindow().getDecorView().getHitRect(bounds);

        if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
