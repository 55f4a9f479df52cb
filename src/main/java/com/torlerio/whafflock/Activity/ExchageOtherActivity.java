/*
 * Shows a dialog-styled gift-card refund screen where the user picks an amount and confirms; the
 * request carries the refundType from the launching Intent. onCreate chooses the layout by the
 * "type" extra and fills in the title, icon, description and amount list. It then wires the
 * buttons, closes the screen if MyPageData.MyProfile is null and calls getData to load the user's
 * reserve into userTotalCashback. On OK, showWaring compares the amount with that reserve, and a
 * confirmation dialog then posts the request. The static ExchangedProc counts completed exchanges
 * in the "ActionTracking" preferences and opens MarketMoveAlertActivity after the first one;
 * ExchageBankActivity calls it as well.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.torlerio.whafflock.Adapter.ExchangeDialogAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.data.MyPageData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchageOtherActivity
        extends Activity
{

    /**
     * Holds the amount rows; getTextEarned() returns the chosen label that showWaring and the OK
     * handler parse.
     */
    ExchangeDialogAdapter adapter;
    ListView listView;
    SharedPreferences myPrefs;
    TextView mTitle;
    ImageView imgIcon;
    Button btnCancel;
    Button btnOk;
    String strReq;
    String[] listData;
    String[] readMoneyData;
    String refundName;
    String flag;
    /**
     * Sent as refundType and appended to the analytics label; for example, 3 gives "GiftCard3". It
     * is -1 when the extra is absent.
     */
    int refundType;
    /**
     * A value of 0 selects the card layout with the Intent's description. Any other value,
     * including the default -1, selects the culture layout with a fixed description string.
     */
    int type;
    /**
     * Created lazily on the first warning and reused, with its text replaced each time.
     */
    Toast waringToast;
    /**
     * The reserve loaded by getData. It stays 0 until the response arrives or when parsing fails.
     */
    Float userTotalCashback = Float.valueOf(0.0F);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myPrefs = getSharedPreferences("myPrifle", MODE_PRIVATE);
        Intent intent = getIntent();
        refundType = intent.getIntExtra("refundType", -1);
        refundName = intent.getStringExtra("refundName");
        flag = intent.getStringExtra("flag");
        type = intent.getIntExtra("type", -1);
        if (type == 0)
        {
            setContentView(R.layout.custom_dialog_us_card);
            String intent_desc = intent.getStringExtra("description");
            TextView txt_val = (TextView) findViewById(R.id.txt_giftcard_alert);
            txt_val.setText(intent_desc);
        } else
        {
            setContentView(R.layout.custom_dialog_culture);
            String intent_desc = getResources().getString(R.string.exchange_other_defalut_desc);
            TextView txt_val = (TextView) findViewById(R.id.txt_giftcard_alert);
            txt_val.setText(intent_desc);
        }

        mTitle = (TextView) findViewById(R.id.txtTitle);
        // The "title" extra must be present, because toUpperCase on null throws. For example, "
        // visa" gives "VISA" followed by a space and the localized gift-card word.
        mTitle.setText(intent.getStringExtra("title").toUpperCase().trim() + " " + getResources().getString(R
                .string.giftcard));
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        String img_url = intent.getStringExtra("iconUrl");
        // Glide shows the loading placeholder until the remote icon arrives, and dontAnimate drops
        // the transition.
        Glide.with(getApplicationContext()).load(img_url).
                placeholder(R.drawable.loading_small).
                dontAnimate().
                into(imgIcon);

        listView = (ListView) findViewById(R.id.listView);
        listData = intent.getStringArrayExtra("array");
        readMoneyData = intent.getStringArrayExtra("realMoney");
        // The adapter gets both the display labels and the real-money array from the Intent.
        adapter = new ExchangeDialogAdapter(getApplicationContext(), R.layout.culture_item, listData,
                readMoneyData);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);

        // finish() only schedules the close, so onCreate carries on and getData still sends its
        // request when the profile is null.
        setListener();
        if (MyPageData.MyProfile == null)
        {
            finish();
        }

        getData();
    }

    // Ignore touches that fall outside the dialog window
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        if (false == rect.contains((int) ev.getX(), (int) ev.getY()))
        {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setListener()
    {
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A true result means a warning toast is already showing, and no request is built.
                if (showWaring())
                {
                    return;
                }
                strReq = adapter.getTextEarned();
                if (strReq == null || strReq.equals(""))
                {
                    return;
                }
                final Map<String, Object> map = new HashMap<>();
                float curentRate = myPrefs.getFloat("currency_rate", 0);
                final Float wantPrice;
                // The label is stripped of "원", "$", "₩" and "," before parsing. For example,
                // "₩10,000" becomes 10000.0, and in KR with a stored rate of 1000 it becomes 10.0.
                // Elsewhere the parsed number is sent as it is.
                if (CommonUtil.getLocale(getApplicationContext()).equals("KR"))
                {
                    wantPrice = Float.valueOf(strReq.replace("원", "").replace("$", "").replace(
                            "₩", "")
                            .replace(",", "")).floatValue() / curentRate;
                } else
                {
                    wantPrice = Float.valueOf(strReq.replace("원", "").replace("$", "")
                            .replace(
                                    "₩", "").replace(",", "")).floatValue();
                }
                map.put("wantPrice", wantPrice);
                // Unlike the bank screen, this request carries the Intent's refundType, and all
                // five extraData slots are empty strings.
                map.put("refundType", refundType);
                map.put("extraData1", "");
                map.put("extraData2", "");
                map.put("extraData3", "");
                map.put("extraData4", "");
                map.put("extraData5", "");

                // The confirmation shows only the refund name and the amount label as displayed.
                String strMessage = getResources().getString(R.string.exchage_refund_type) + " "
                        + refundName + getResources().getString(R.string.exchage_refund_money) + " "
                        + strReq + getResources().getString(R.string.exchage_refund_right);
                CustomDialog dialog = new CustomDialog(ExchageOtherActivity.this);
                // Only OK gets a listener; cancel passes null and nothing is sent.
                dialog.setupDialog(R.string.exchage_confirm, strMessage, R.string.ok, R.string.cancel, new
                        DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                                String url = getString(R.string.host) + getResources().getString(R.string.torlerio_usermoney_url);
                                // The auth parameters are added to the shared map only after
                                // confirmation.
                                LoginInfo.AutoAuth(getApplicationContext(), map);

                                HttpUtil.getHttpJson(url, map, JSONObject.class, new
                                        HttpUtil.OnResultListener<JSONObject>()
                                        {
                                            @Override
                                            public void onResult(JSONObject obj, int
                                                                         statusCode)
                                            {

                                                if (null != obj)
                                                {
                                                    try
                                                    {
                                                        // On errorCode 0 the app shows a toast, logs an
                                                        // event whose value is wantPrice truncated to a
                                                        // long, finishes and updates the exchange counter.
                                                        if (0 == obj.getInt("errorCode"))
                                                        {
                                                            Toast.makeText(getApplicationContext(),
                                                                    getResources().getString(R.string.exchage_done), Toast
                                                                            .LENGTH_SHORT).show();
                                                            ((torlerio) getApplicationContext())
                                                                    .getTracker(torlerio.TrackerName
                                                                            .APP_TRACKER)
                                                                    .send(new HitBuilders.EventBuilder()
                                                                            .setCategory("TorlerioAppEvent")
                                                                            .setAction("Refund")
                                                                            .setLabel("GiftCard" + refundType)
                                                                            .setValue(wantPrice.longValue()) //달러값
                                                                            .build());
                                                            finish();
                                                            ExchageOtherActivity.ExchangedProc(getBaseContext());
                                                        } else
                                                        {
                                                            // A nonzero errorCode shows the server's message and
                                                            // leaves the screen open.
                                                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt
                                                                    ("errorCode"));
                                                        }
                                                    } catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });


                            }
                        }, null);
                if (!ExchageOtherActivity.this.isFinishing())
                {
                    dialog.showDialog();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Increments "ExchangeComplete" in the "ActionTracking" preferences and writes it with
     * commit() before testing it. Only a result of exactly 1 launches the alert: a count of 0
     * becomes 1 and opens MarketMoveAlertActivity, while 1 becomes 2 and opens nothing.
     */
    public static void ExchangedProc(Context context)
    {
        SharedPreferences m_pref;
        int nExchangeCount;

        m_pref = context.getSharedPreferences("ActionTracking", Context.MODE_PRIVATE);
        nExchangeCount = m_pref.getInt("ExchangeComplete", 0) + 1;
        SharedPreferences.Editor m_editor = m_pref.edit();
        m_editor.putInt("ExchangeComplete", nExchangeCount);
        m_editor.commit();

        if (nExchangeCount == 1)
        {//최초 환전했을때
            //마켓이동 권장 팝업
            Intent exchange_alertintent = new Intent(context, MarketMoveAlertActivity.class);
            // The caller passes a base context rather than an Activity, and starting an activity
            // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            exchange_alertintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(exchange_alertintent);
        }
    }

    /**
     * Posts the auth parameters to user/DetailRequestUserRefund and stores
     * data.CurrentUserReserve, parsed as a float, in userTotalCashback. Parse failures reset the
     * reserve to 0, a nonzero code shows the server message, and a null response changes nothing.
     */
    private void getData()
    {

        String url = this.getString(R.string.host) + "user/DetailRequestUserRefund";

        HashMap<String, Object> httpParams = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), httpParams);

        HttpUtil.getHttpJson(url, httpParams, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>()
        {
            @Override
            public void onResult(JSONObject obj, int statusCode)
            {

                if (null != obj)
                {
                    try
                    {
                        if (0 == obj.getInt("errorCode"))
                        {
                            try
                            {

                                JSONObject data = obj.getJSONObject("data");
                                userTotalCashback = Float.parseFloat(data.getString("CurrentUserReserve"));


                            } catch (Exception e)
                            {
                                // Catches a missing "data" object, a missing field or a
                                // non-numeric value alike.
                                userTotalCashback = Float.valueOf(0.0F);
                                e.printStackTrace();
                            }
                        } else
                        {
                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
                        }
                    } catch (JSONException e)
                    {
                        userTotalCashback = Float.valueOf(0.0F);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Warns and returns true only when the amount exceeds userTotalCashback. For example, a
     * reserve of 5.0 with a 10.0 amount returns true, while 0.0 or equal values pass.
     */
    private boolean showWaring()
    {
        SharedPreferences mPrefs;
        mPrefs = getSharedPreferences("myPrifle", MODE_PRIVATE);
        // "₩" survives this first pass: "₩10,000" becomes "₩10000", and the second strip at parse
        // time removes it.
        String string = adapter.getTextEarned().replace("원", "").replace("$", "").replace(",",
                "");
        // An empty label becomes "0" so that Float.valueOf has a number to parse.
        if (string.equals(""))
        {
            string = "0";
        }
        float fExRate = mPrefs.getFloat("currency_rate", 0);
        float g_Rate = 0;
        // In KR with no stored rate, fExRate is 0, so a positive amount divides to Infinity and
        // always warns, while "0" gives NaN and never warns.
        if (CommonUtil.getLocale(getApplicationContext()).equals("KR"))
        {
            g_Rate = Float.valueOf(string.replace("원", "").replace("$", "").replace("₩", "")
                    .replace(",", "")).floatValue() / fExRate;
        } else
        {
            g_Rate = Float.valueOf(string.replace("원", "").replace("$", "").replace("₩", "")
                    .replace(",", "")).floatValue();
        }

        if (waringToast == null)
        {
            // The toast is built with the activity as its context, and later warnings only replace
            // its text.
            waringToast = Toast.makeText(this, R.string.warning_of_total, Toast.LENGTH_SHORT);
        }

        // isShow becomes true only in the reserve branch; no other condition blocks OK here.
        boolean isShow = false;
        String hint = "";
        if ("".equals(string))
        {
            hint = getResources().getString(R.string.money_title);
        } else if (userTotalCashback < g_Rate)
        {
            hint = getResources().getString(R.string.warning_of_total);
            isShow = true;
        }

        if (isShow)
        {
            waringToast.setText(hint);
            waringToast.show();
        }
        return isShow;

    }

}
