/*
 * Shows a dialog-styled screen where the user picks an amount from a list and enters a bank, an
 * account number and a holder name, then requests a bank refund. onCreate reads the refund name,
 * description, amount labels and icon URL from the launching Intent, then calls initUI to build
 * the list with a header and footer, setListener to wire the buttons and getData to load the
 * user's reserve in the background. On OK, showWaring checks the selections, the text fields and
 * that reserve; a confirmation dialog then sends the request. On success the screen finishes and
 * ExchageOtherActivity.ExchangedProc runs. The handlers share state through fields: isBankSelected
 * (set by DialogSelectOption), isMoneySelected (set in initUI) and userTotalCashback (set by
 * getData).
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class ExchageBankActivity
        extends Activity
{
    /**
     * Footer fields. Their trimmed text must be non-empty before OK proceeds, and their raw text
     * is sent as extraData2 and extraData3.
     */
    EditText editAccount;
    EditText editName;
    /**
     * Supplies the amount rows. Its getTextEarned() gives the chosen amount label, which both
     * showWaring and the OK handler parse.
     */
    ExchangeDialogAdapter adapter;
    ListView listView;
    /**
     * The "myPrifle" preferences; the OK handler reads "currency_rate" from them.
     */
    SharedPreferences myPrefs;
    TextView mTitle;
    ImageView imgIcon;
    TextView txtDescription;
    TextView editBank;
    Button btnCancel;
    Button btnOk;
    String strDescription;
    /**
     * The user's reserve as returned by getData. It stays 0 until the response arrives and is
     * reset to 0 when parsing fails, so an early OK with a positive amount hits the total warning.
     */
    Float userTotalCashback = Float.valueOf(0.0F);

    /**
     * The label array from the "array" extra; it is handed to the adapter together with
     * readMoneyData from "realMoney".
     */
    String[] listData;
    String[] readMoneyData;
    String strReq;
    String iconUrl;

    int refundType;
    /**
     * Used as the screen title, the bank chooser title and part of the confirmation message.
     */
    String refundName;

    View header;
    View footer;
    Drawable drawable;
    /**
     * Created once on the first warning and reused afterwards; only its text is replaced on each
     * warning.
     */
    Toast waringToast;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_bank);

        // The same preferences file that showWaring opens to read "currency_rate".
        myPrefs = getSharedPreferences("myPrifle", MODE_PRIVATE);
        Intent intent = getIntent();
        refundType = intent.getIntExtra("refundType", -1);
        refundName = intent.getStringExtra("refundName");
        strDescription = intent.getStringExtra("description");
        listData = intent.getStringArrayExtra("array");
        readMoneyData = intent.getStringArrayExtra("realMoney");
        iconUrl = intent.getStringExtra("iconUrl");
        // initUI must run before setListener, because the listeners attach to footer views that
        // initUI inflates. If the order were reversed, setListener would dereference null fields.
        initUI();

        setListener();
        getData();
    }

    /**
     * Stays false until a bank is tapped in DialogSelectOption, and showWaring blocks OK while it
     * is false.
     */
    boolean isBankSelected = false;
    /**
     * initUI sets this to true, so once the screen is built, the amount check in showWaring
     * passes.
     */
    boolean isMoneySelected = false;

    public void initUI()
    {
        // The header and footer are inflated without a parent and then added to the list as its
        // first and last items, so they scroll together with the amount rows.
        header = getLayoutInflater().inflate(R.layout.custom_dialog_bank_header, null, false);
        footer = getLayoutInflater().inflate(R.layout.custom_dialog_bank_foot, null, false);
        // header
        mTitle = (TextView) header.findViewById(R.id.txtTitle);
        imgIcon = (ImageView) header.findViewById(R.id.imgIcon);
        //footer
        txtDescription = (TextView) footer.findViewById(R.id.txtDescription);
        editBank = (TextView) footer.findViewById(R.id.editBank);
        editAccount = (EditText) footer.findViewById(R.id.editAccount);
        editName = (EditText) footer.findViewById(R.id.editName);
        btnCancel = (Button) footer.findViewById(R.id.btnCancel);
        btnOk = (Button) footer.findViewById(R.id.btnOk);

        listView = (ListView) findViewById(R.id.listView);
        // The header and footer are added before setAdapter, which older Android releases require
        // for ListView.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);

        // The adapter receives both the display labels and the real-money array, and it later
        // reports the chosen label through getTextEarned().
        adapter = new ExchangeDialogAdapter(getApplicationContext(), R.layout.culture_item, listData,
                readMoneyData);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        // Glide shows the loading placeholder until the remote icon arrives. dontAnimate makes the
        // image switch without a transition.
        Glide.with(getApplicationContext()).load(iconUrl).
                placeholder(R.drawable.loading_small).
                dontAnimate().
                into(imgIcon);

        mTitle.setText(refundName);
        isMoneySelected = true;

        txtDescription.setText(strDescription);
    }

    // Ignore touches that fall outside the dialog window
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        if (false == rect.contains((int) ev.getX(), (int) ev.getY()))
        {
            // Returning false without calling super drops the event, so no view in the window
            // receives it.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posts the auth parameters added by LoginInfo.AutoAuth to user/DetailRequestUserRefund. On
     * errorCode 0 it stores data.CurrentUserReserve, for example "12.5" giving 12.5f, in
     * userTotalCashback. A nonzero code shows the server's error message. A null response leaves
     * the previous value unchanged.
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
                                // non-numeric string alike, and falls back to a reserve of 0.
                                userTotalCashback = Float.valueOf(0.0F);
                                e.printStackTrace();
                            }
                        } else
                        {
                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
                        }
                    } catch (JSONException e)
                    {
                        // Reached when errorCode itself cannot be read; the reserve is then
                        // treated as 0.
                        userTotalCashback = Float.valueOf(0.0F);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setListener()
    {
        editBank.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the bank chooser; the chosen name lands in editBank.
                DialogSelectOption();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // showWaring shows a toast and returns true when an input is missing or the amount
                // exceeds the reserve, and then nothing is sent.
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
                // Defaults to 0 when no rate has been stored.
                float curentRate = myPrefs.getFloat("currency_rate", 0);
                final Float wantPrice;

                // The label is stripped of "원", "$", "₩" and "," before parsing. For example,
                // "10,000원" becomes 10000.0, and in KR with a rate of 1000 it becomes 10.0.
                // Elsewhere "$10" is sent as 10.0. showWaring parses the same text first, so a
                // label that Float.valueOf rejects already fails there.
                if (CommonUtil.getLocale(getApplicationContext()).equals("KR"))
                {
                    wantPrice = Float.valueOf(strReq.replace("원", "").replace("$", "")
                            .replace("₩", "").replace(",", "")).floatValue() / curentRate;
                } else
                {
                    wantPrice = Float.valueOf(strReq.replace("원", "").replace("$", "")
                            .replace("₩", "").replace(",", "")).floatValue();
                }

                // The converted amount plus the bank, account and holder text as extraData1 to 3.
                // Slots 4 and 5 are sent as empty strings.
                map.put("wantPrice", wantPrice);
                map.put("refundType", 1);
                map.put("extraData1", editBank.getText().toString());
                map.put("extraData2", editAccount.getText().toString());
                map.put("extraData3", editName.getText().toString());
                map.put("extraData4", "");
                map.put("extraData5", "");

                // The confirmation text joins localized labels with the refund name, the bank, the
                // account, the holder and the original amount label, so the user sees the amount
                // exactly as it was displayed.
                String strMessage = getResources().getString(R.string.exchage_refund_type) + " "
                        + refundName + getResources().getString(R.string.exchage_refund_bank) + " "
                        + editBank.getText().toString() + getResources().getString(R.string.exchage_refund_account) + " "
                        + editAccount.getText().toString() + getResources().getString(R.string.exchage_refund_name) + " "
                        + editName.getText().toString() + getResources().getString(R.string.exchage_refund_money) + " "
                        + strReq + getResources().getString(R.string.exchage_refund_right);

                CustomDialog dialog = new CustomDialog(ExchageBankActivity.this);
                // Only the OK button gets a listener; cancel passes null, which leaves nothing to
                // send.
                dialog.setupDialog(R.string.exchage_confirm, strMessage, R.string.ok, R.string.cancel, new
                        DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                                String url = getString(R.string.host) + getResources().getString(R.string.torlerio_usermoney_url);
                                // The auth parameters are added to the same map only after the
                                // user confirms, just before posting.
                                LoginInfo.AutoAuth(getApplicationContext(), map);

                                HttpUtil.getHttpJson(url, map, JSONObject.class, new
                                        HttpUtil.OnResultListener<JSONObject>()
                                        {
                                            @Override
                                            public void onResult(JSONObject obj, int statusCode)
                                            {

                                                if (null != obj)
                                                {
                                                    try
                                                    {
                                                        // On errorCode 0 the app shows a toast, sends an
                                                        // analytics event whose value truncates wantPrice to
                                                        // a long (10.9 gives 10), closes the screen and
                                                        // updates the exchange counter.
                                                        if (0 == obj.getInt("errorCode"))
                                                        {
                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string
                                                                    .exchage_done), Toast.LENGTH_SHORT).show();
                                                            ((torlerio) getApplicationContext())
                                                                    .getTracker(torlerio.TrackerName
                                                                            .APP_TRACKER)
                                                                    .send(new HitBuilders.EventBuilder()
                                                                            .setCategory("TorlerioAppEvent")
                                                                            .setAction("Refund")
                                                                            .setLabel("Bank")
                                                                            .setValue(wantPrice.longValue())//달러값
                                                                            .build());
                                                            finish();
                                                            // Runs after finish() with the base context;
                                                            // ExchangedProc only writes preferences and may
                                                            // start an activity with FLAG_ACTIVITY_NEW_TASK.
                                                            ExchageOtherActivity.ExchangedProc(getBaseContext());
                                                        } else
                                                        {
                                                            // A nonzero errorCode shows the server's error
                                                            // message, and the screen stays open so the user can
                                                            // retry.
                                                            ReslutCode.showErrorMSG(getApplicationContext(), obj.getInt("errorCode"));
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
                // The confirmation dialog is shown only while this activity is not finishing.
                if (!ExchageBankActivity.this.isFinishing())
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
                // Closes the screen without sending anything.
                finish();
            }
        });
    }

    /**
     * Shows the R.array.bank_list names as a single-choice list with the first item pre-checked. A
     * tap writes that name into editBank, sets isBankSelected and dismisses the list. Closing the
     * list without a tap leaves isBankSelected false, even though an item appeared checked.
     */
    public void DialogSelectOption()
    {
        final String items[] = this.getResources().getStringArray(R.array.bank_list);

        if (isFinishing())
        {
            return;
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(ExchageBankActivity.this);
        ab.setTitle(refundName);
        ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                editBank.setText(items[whichButton]);
                isBankSelected = true;
                dialog.dismiss();

            }
        });

        // isFinishing is checked twice, once before building the dialog and again right before
        // show.
        if (!ExchageBankActivity.this.isFinishing())
        {
            ab.show();
        }
    }

    /**
     * Returns true and shows one toast for the first failing check, in this order: amount, bank,
     * account, holder, then reserve. For example, with everything filled in, a reserve of 5.0 and
     * "$10", 5.0 < 10.0 gives the warning_of_total hint and true.
     */
    private boolean showWaring()
    {
        SharedPreferences mPrefs;
        mPrefs = getSharedPreferences("myPrifle", MODE_PRIVATE);
        String string = adapter.getTextEarned().replace("원", "").replace("$", "").replace("₩", "")
                .replace(",", "");
        // With no amount chosen the label is empty, and "0" is substituted so that Float.valueOf
        // still gets a number.
        if (string.equals(""))
        {
            string = "0";
        }
        float fExRate = mPrefs.getFloat("currency_rate", 0);
        float g_Rate = 0;

        // In KR the amount is divided by the stored rate, as on OK. For example, 10000 with rate
        // 1000 gives 10.0. With rate 0, a positive amount gives Infinity and always warns, while 0
        // gives NaN and never warns. Elsewhere the amount is compared as it is sent.
        if (CommonUtil.getLocale(getApplicationContext()).equals("KR"))
        {
            g_Rate = Float.valueOf(string) / fExRate;
        } else
        {
            g_Rate = Float.valueOf(string);
        }

        if (waringToast == null)
        {
            waringToast = Toast.makeText(getApplicationContext(), R.string.warning_of_total,
                    Toast.LENGTH_SHORT);
        }

        boolean isShow = true;
        String hint = "";
        if (!isMoneySelected)
        {
            hint = getResources().getString(R.string.money_hint);
        } else if (!isBankSelected)
        {
            hint = getResources().getString(R.string.bank_hint);
        } else if (isEmpty(editAccount))
        {
            hint = getResources().getString(R.string.account_hint);
        } else if (isEmpty(editName))
        {
            hint = getResources().getString(R.string.owner_hint);
        } else if (userTotalCashback < g_Rate)
        {
            hint = getResources().getString(R.string.warning_of_total);
        } else
        {
            isShow = false;
        }

        if (isShow)
        {
            waringToast.setText(hint);
            waringToast.show();
        }
        return isShow;
    }

    private boolean isEmpty(final EditText editText)
    {
        // The text is trimmed first, so a field holding only spaces counts as empty.
        return !(editText.getText().toString().trim().length() > 0);
    }
}
