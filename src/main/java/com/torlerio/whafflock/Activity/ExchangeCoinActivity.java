/*
 * Dialog-styled screen that turns part of the user's reward balance into a coin payout sent to a
 * wallet address. onCreate reads the refund type, name, description, hint and price from the
 * launching Intent and builds the list with a header and a footer. It then starts two independent
 * HTTP requests: one stores the user's current reserve in userTotalCashback, the other fills the
 * coin price line. The OK button checks the chosen amount and the wallet text against that
 * reserve, shows a confirmation dialog, and sends the refund request only after confirmation. The
 * QR button fills the wallet field from a barcode scan whose result comes back through
 * onActivityResult.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.torlerio.whafflock.Adapter.ExchangeDialogAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCoinActivity extends Activity {

    ExchangeDialogAdapter adapter;

    ImageView imgIcon;
    TextView txtTitle;
    TextView txtDescription;
    TextView txtCoinPrice;
    String txtHint;

    ProgressBar progressBar;

    EditText editAccount;
    Button btnOk,btnCancel;
    Button btnQrcode;
    ListView listView;
    View header,footer;

    /**
     * Reserve loaded by getData. It stays 0.0 until that response arrives, and goes back to 0.0 on
     * any failure, so until then showWaring rejects every positive amount.
     */
    Float userTotalCashback = 0.0f;

    /**
     * Chosen by the caller through the "refundType" extra, with -1 if absent. It is sent with the
     * request and also decides which ticker price is shown.
     */
    int refundType;          		//환전 타입
    String refundName;         		//환전 명
    String strTitle;
    String strDescription,strBtc,strEth;
    String strPrice;

    /**
     * Label of the selected amount, captured when OK is pressed. It is parsed into wantPrice and
     * also shown unconverted in the confirmation message.
     */
    String strReq = null;

    /**
     * Created once on first use and then reused, so each later warning only replaces the text of
     * the same toast.
     */
    Toast waringToast;

    String [] listData;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_pulsa);

        // Kept in a field because initUI reads more extras ("array", "iconUrl", "title") from it
        // later.
        intent = getIntent();

        refundType = intent.getIntExtra("refundType", -1);
        refundName = intent.getStringExtra("refundName");
        strDescription = intent.getStringExtra("description");
        txtHint = intent.getStringExtra("txtHint");

        strPrice = intent.getStringExtra("realMoney");

        // initUI must run first, because getCoinData's callback and setListener use the views and
        // the adapter it creates. The two requests run asynchronously, and their callbacks may
        // arrive in either order.
        initUI();
        getData();
        getCoinData();
        setListener();
    }

    /**
     * 초기화
     */
    private void initUI() {
        listView = (ListView)findViewById(R.id.listView);
        // Inflated with no parent and added to the ListView, so the header with icon and title and
        // the footer with input, price and buttons scroll together with the amount rows.
        header =  getLayoutInflater().inflate(R.layout.custom_dialog_bank_header, null, false);
        footer =  getLayoutInflater().inflate(R.layout.custom_dialog_coin_foot, null, false);

        txtTitle = (TextView)header.findViewById(R.id.txtTitle);
        imgIcon = (ImageView)header.findViewById(R.id.imgIcon);

        // Header and footer are attached before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        editAccount = (EditText)footer.findViewById(R.id.editAccount);
        txtDescription = (TextView)footer.findViewById(R.id.txtDescription);
        txtCoinPrice = (TextView)footer.findViewById(R.id.txtCoinPrice);

        progressBar = (ProgressBar)footer.findViewById(R.id.progressBar);

        btnQrcode = (Button)footer.findViewById(R.id.btnQrcode);

        btnCancel = (Button)footer.findViewById(R.id.btnCancel);
        btnOk = (Button)footer.findViewById(R.id.btnOk);

        listData = intent.getStringArrayExtra("array");

        // Each entry of listData becomes one amount row. getTextEarned on this adapter later
        // supplies the chosen amount text.
        adapter = new ExchangeDialogAdapter(getApplicationContext(), R.layout.culture_item, listData, true);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        txtDescription.setText(strDescription);

        // The spinner is shown and the price hidden until getCoinData's callback swaps them.
        // INVISIBLE keeps the price's space in the layout.
        progressBar.setVisibility(View.VISIBLE);

        txtCoinPrice.setVisibility(View.INVISIBLE);

        String url = intent.getStringExtra("iconUrl");
        // Glide shows the placeholder while the icon loads, and dontAnimate skips the fade-in.
        Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.loading_small).dontAnimate().into(imgIcon);

        strTitle = intent.getStringExtra("title");
        txtTitle.setText(strTitle);

        editAccount.setHint(txtHint);

    }

    /**
     * 나의 리워드 금액 가져오기.
     */
    private void getData() {
        // Fetches the reserve. LoginInfo.AutoAuth adds its authentication entries into params
        // before the request is sent.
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

                        // errorCode 0 is success; any other code is passed to
                        // ReslutCode.showErrorMSG and leaves userTotalCashback unchanged.
                        if (errorCode == 0) {
                            try{
                                // CurrentUserReserve is read as a string and parsed, so "1250.5"
                                // becomes 1250.5f. A missing field or a value that does not parse
                                // resets the reserve to 0, which blocks any exchange.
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
                        // Reached when errorCode itself is missing or not an int.
                        userTotalCashback = 0.0f;
                        e2.printStackTrace();
                    }

                }
            }
        });

    }

    private void getCoinData() {
        // Ticker request with no parameters. Both USD_BTC and USD_ETH are read before either is
        // used, so a response lacking USD_ETH falls into the failure text even for the BTC type.
        String url = getString(R.string.host)+"coin/ticker";

        HttpUtil.getHttpJson(url, null, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject obj, int resultCode) {
                if (obj != null) {
                    try{

                        strBtc = obj.getString("USD_BTC");
                        strEth = obj.getString("USD_ETH");

                        // Refund type 43 shows the USD_BTC value; every other type shows USD_ETH.
                        // Either value is inserted into the poloniex_price format string.
                        if(refundType == 43) {
                            txtCoinPrice.setText(String.format(getResources().getString(R.string.poloniex_price), strBtc));
                        }else{
                            txtCoinPrice.setText(String.format(getResources().getString(R.string.poloniex_price), strEth));
                        }

                        // The success path, the exception path and the null-response path all hide
                        // the spinner and show the text, so the spinner never stays up once a
                        // callback has run.
                        progressBar.setVisibility(View.GONE);
                        txtCoinPrice.setVisibility(View.VISIBLE);
                    }catch (Exception e1){
                        progressBar.setVisibility(View.GONE);
                        txtCoinPrice.setVisibility(View.VISIBLE);
                        txtCoinPrice.setText(getResources().getString(R.string.loading_failed));
                        e1.printStackTrace();
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                    txtCoinPrice.setVisibility(View.VISIBLE);
                    txtCoinPrice.setText(getResources().getString(R.string.loading_failed));
                }
            }
        });
    }

    public void setListener(){
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showWaring has already shown a toast whenever it returns true, so nothing more
                // happens here.
                if(showWaring()){
                    return;
                }

                strReq = adapter.getTextEarned();

                SharedPreferences sharedPref;
                sharedPref = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
                // Exchange rate stored in the "myPrifle" preferences, read with a default of 0.
                float currency_rate = sharedPref.getFloat("currency_rate", 0f);

                Float wantPrice;
                // In the KR locale the amount label loses 원, $, ₩ and commas and is divided by the
                // rate: "₩11,000" at a rate of 1100 gives 11000 / 1100 = 10.0. In other locales it
                // is only stripped: "$10" gives 10.0.
                if(CommonUtil.getLocale(getApplicationContext()).equals("KR")) {
                    wantPrice = (Float.valueOf(strReq.replace("원", "").replace("$", "").replace("₩", "").replace(",", ""))) / currency_rate;
                }else{
                    wantPrice = (Float.valueOf(strReq.replace("원", "").replace("$", "").replace("₩", "").replace(",", "")));
                }

                // A final copy is needed so the analytics call inside the nested callback can use
                // the converted amount.
                final Float _wantPrice = wantPrice;

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("wantPrice", wantPrice);
                params.put("refundType",refundType);
                // The wallet text, typed or scanned, goes in extraData1; the other extra fields
                // are sent empty.
                params.put("extraData1",editAccount.getText().toString());
                params.put("extraData2","");
                params.put("extraData3","");
                params.put("extraData4","");
                params.put("extraData5","");



                // The message shows the amount label as the user picked it (strReq), not the
                // converted wantPrice that is actually sent.
                String confirm_msg = getResources().getString(R.string.exchage_refund_type)+ " " +
                        refundName +
                        getResources().getString(R.string.exchange_refund_wallet) + " " + editAccount.getText().toString() +
                        getResources().getString(R.string.exchage_refund_money) + " "+
                        strReq +
                        getResources().getString(R.string.exchage_refund_right);


                // Final so the dialog's listener can use the map. Authentication entries are added
                // to it only when the user confirms.
                final Map<String, Object> finalParams = params;
                CustomDialog dialog = new CustomDialog(ExchangeCoinActivity.this);
                // No listener is given for the cancel button (null), so cancelling only closes the
                // dialog.
                dialog.setupDialog(  R.string.exchage_confirm
                        , confirm_msg
                        , R.string.ok
                        , R.string.cancel
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = getString(R.string.host)+getResources().getString(R.string.torlerio_usermoney_url);

                        LoginInfo.AutoAuth(getApplicationContext(), finalParams);

                        HttpUtil.getHttpJson(url, finalParams, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                            @Override
                            public void onResult(JSONObject obj, int resultCode) {
                                if (obj != null) {
                                    try {
                                        int errorCode = 0;

                                        errorCode = obj.getInt("errorCode");

                                        if (errorCode == 0) {
                                            // On success: a toast, then an analytics event whose
                                            // value is wantPrice cut to a long (10.9 becomes 10).
                                            // The activity finishes before ExchangedProc runs,
                                            // which is why the base context is passed.
                                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.exchage_done),Toast.LENGTH_SHORT).show();

                                            torlerio app = (torlerio) getApplicationContext();
                                            Tracker mTracker = app.getTracker(torlerio.TrackerName.APP_TRACKER); // Google Analytics

                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setAction("Refund")
                                                    .setCategory("TorlerioAppEvent")
                                                    .setLabel(strTitle)
                                                    .setValue(_wantPrice.longValue())
                                                    .build());

                                            finish();

                                            ExchageOtherActivity.ExchangedProc(getBaseContext());
                                        } else {
                                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
                                        }
                                    } catch (JSONException e) {
                                    }

                                }
                            }
                        });
                    }
                }, null);

                // Showing a dialog for an activity that is already finishing can fail, so it is
                // skipped in that case.
                if(!isFinishing()) {
                    dialog.showDialog();
                }
            }
        });

        btnQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * QR코드
                 */

                IntentIntegrator integrator = new IntentIntegrator(ExchangeCoinActivity.this);

                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);

                integrator.initiateScan();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.e("jisoo", ">>> requestCode = "+requestCode+", resultCode = "+resultCode);

        // Only scan results are handled. Scanned content replaces the wallet text; a result with
        // no content, such as a cancelled scan, leaves the field as it was.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (result != null && result.getContents() != null) {
                editAccount.setText(result.getContents());
            }
            Log.i("jisoo", ">>> result.getContents()   :  "+result.getContents());
            Log.i("jisoo", ">>> result.getFormatName()   :  "+result.getFormatName());

        }

    }

    /**
     * 경고창
     * @return 경고를 띄웠으면 true
     */
    private boolean showWaring() {
        // Checks run in order and the first failure sets the toast text: no amount selected, blank
        // wallet, then a reserve smaller than the amount. It returns true only when a warning was
        // shown.
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        String strWaring = adapter.getTextEarned();

        // An empty selection is replaced by "0" so that the parse below does not throw; noAmount
        // still reports it.
        boolean noAmount = strWaring.equals("");
        if(noAmount){
            strWaring = "0";
        }

        Float waringPrice;
        float currency_rate = sharedPref.getFloat("currency_rate", 0f);
        // Same conversion as in the OK handler, so the reserve is compared with the same value
        // that would be sent as wantPrice.
        if(CommonUtil.getLocale(getApplicationContext()).equals("KR")) {
            waringPrice = (Float.valueOf(strWaring.replace("원", "").replace("$", "").replace("₩", "").replace(",", ""))) / currency_rate;
        }else{
            waringPrice = (Float.valueOf(strWaring.replace("원", "").replace("$", "").replace("₩", "").replace(",", "")));
        }

        if(waringToast == null) {
            waringToast = Toast.makeText(getApplicationContext(), R.string.warning_of_total, Toast.LENGTH_SHORT);
        }

        boolean ret = true;

        if(noAmount) {
            waringToast.setText(R.string.money_title);
        } else if (isEmpty(editAccount)) {
            waringToast.setText(R.string.warning_of_bitcoin_account);
        }else if(editAccount.getText().length() == 0){
            waringToast.setText(R.string.warning_of_bitcoin_account);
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
     * 빈 공백 체크
     * @param text
     * @return
     */
    private boolean isEmpty(EditText text) {
        // Trims first, so a field holding only spaces counts as empty.
        return text.getText().toString().trim().length() <= 0;
    }

    // 창 영역 밖의 터치는 무시
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches whose coordinates fall outside the decor view's hit rectangle are consumed by
        // returning false, so they never reach any view of this window.
        Rect bounds = new Rect();
        getWindow().getDecorView().getHitRect(bounds);

        if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
