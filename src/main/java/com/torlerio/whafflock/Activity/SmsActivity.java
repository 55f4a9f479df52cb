/*
 * Runs a phone-number check by text message. It reads the device's number and network country,
 * lets the user change either, asks the server to send a code, and then sends back the code the
 * user confirms. Sending goes through the permission dispatcher; with RECEIVE_SMS granted, a
 * receiver is registered that copies the digits of a matching incoming text into the code field. A
 * successful send sets isSmsSend and starts a one-second countdown, and only then does the confirm
 * button submit. When the server accepts the code, the activity finishes with RESULT_OK.
 */
package com.torlerio.whafflock.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CountryDetails;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes PermissionsDispatcher pair sendClick with smsReceiveDenied, so the activity
 * calls the generated SmsActivityPermissionsDispatcher rather than sendClick directly.
 */
@RuntimePermissions
public class SmsActivity extends Activity {

    EditText txtInputNumber, txtNumber;
    TextView txtCountry, txtTimer;

    Button btnConfirm, btnSend;

    BroadcastReceiver smsReceiver;
    /**
     * Set only after the server reports a sent code; until then the confirm button only shows a
     * hint.
     */
    boolean isSmsSend;
    String countryNumber; //+82
    String countryCode;  //KR
    /**
     * Kept in step with txtNumber by its text watcher and sent as mobileNumber to both server
     * calls.
     */
    String phoneNumber;
    String lang;

    /**
     * Filled by the code field's watcher and by SmsReceiver.
     */
    String strGetSmsNumber;

    CountryDetails country;
    CountryDetails.CountyInformation information;
    /**
     * countryList is indexed by the tapped position in DialogSelectOption.
     */
    ArrayList<CountryDetails.CountyInformation> countryList;
    Timer timer;
    /**
     * Every call to setTimer follows count = 120 in SendSms, so the countdown shown starts from
     * 120 seconds.
     */
    int count = 300; //5분간 진행..

    /**
     * Replaces any running timer, then posts one message to mHandler at once and every 1000 ms
     * after; the timer thread does not touch views itself, the handler does.
     */
    private void setTimer() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    // 핸들러 정의
    Handler mHandler = new Handler() {
        // The handler is created on the main thread during construction, so each tick runs on the
        // UI thread, where txtTimer may be changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At zero the timer stops, but this tick still shows 0:0 and count then drops to -1.
            if (count == 0)
                timer.cancel();
            // count 125 gives min = 125 / 60 = 2 and sec = 125 % 60 = 5; the % 3600 drops whole
            // hours, which a 120-second count never reaches.
            int min = (count % 3600) / 60;
            int sec = (count % 3600) % 60;
            txtTimer.setText(String.format(getApplication().getString(R.string.auth_time), String.valueOf(min), String.valueOf(sec)));
            count--;
        }
    };

    @Override
    public void onDestroy() {
        // The receiver exists only if sendClick ran with the permission granted, hence the null
        // check before unregistering.
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);

        // Stops the ticks so mHandler is not fed after the activity is gone.
        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_sms);

        isSmsSend = false;

        // Views must be found before setPhoneData fills them, and countryList must exist before
        // the country click listener can open the dialog.
        initUI();
        setPhoneData();
        setListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission answer to the generated dispatcher, which calls sendClick or
        // smsReceiveDenied.
        SmsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    //전화번호, 국가코드 받아오기...
    private void setPhoneData() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // May be null depending on the SIM; null leaves the number field blank.
        phoneNumber = telManager.getLine1Number();
        // The field keeps the value as returned; only the copy handed to CountryDetails is
        // upper-cased.
        countryCode = telManager.getNetworkCountryIso();
        country = new CountryDetails(countryCode != null ? countryCode.toUpperCase() : null);
        countryList = country.getTotalList();
        information = country.getCurrentInfomation();

        // With no matching country information, neither view is filled and countryNumber stays
        // null until a country is picked in the dialog.
        if (information != null) {
            countryNumber = information.countryNumber;
            if (phoneNumber != null) {
                if (phoneNumber.startsWith("+")) {
                    // Drops the '+' and as many characters as countryNumber has; with a
                    // two-character countryNumber, "+821012345678" becomes "1012345678".
                    phoneNumber = phoneNumber.substring(countryNumber.length() + 1);
                }
                txtNumber.setText(phoneNumber);
            }
            txtCountry.setText(String.format(getString(R.string.sms_country), information.name, countryNumber));
        }
    }

    private void initUI() {
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtNumber = (EditText) findViewById(R.id.txtNumber);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnSend = (Button) findViewById(R.id.btnSend);

        txtInputNumber = (EditText) findViewById(R.id.txtInputNumber);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
    }


    private void setListener() {
        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectOption();
            }
        });

        // Keeps phoneNumber equal to the field's text on every edit, so the user's edits override
        // the number read from the device.
        txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = txtNumber.getText().toString();
            }
        });

        // Mirrors the code field into strGetSmsNumber, including text set by SmsReceiver.
        txtInputNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                strGetSmsNumber = txtInputNumber.getText().toString();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher so RECEIVE_SMS is checked or requested first; the
                // SMS is requested whether or not the permission is granted.
                SmsActivityPermissionsDispatcher.sendClickWithCheck(SmsActivity.this);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm stays blocked until SendSms has seen a successful send; after that, the
                // same country and number checks as sendProc run, plus a check for a non-empty
                // code.
                if (!isSmsSend) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sms_before_press), Toast.LENGTH_LONG).show();
                } else {
                    if ("".equals(countryCode) || countryCode == null) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.put_flag), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ("".equals(phoneNumber) || phoneNumber == null) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.put_phone), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ("".equals(txtInputNumber.getText().toString())) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.put_auth), Toast.LENGTH_LONG).show();
                        return;
                    }
                    CheckSms();
                }

            }
        });
    }

    /**
     * Without RECEIVE_SMS the code is still requested, but no receiver is registered, so the user
     * types the code in.
     */
    @OnPermissionDenied(Manifest.permission.RECEIVE_SMS)
    public void smsReceiveDenied() {
        sendProc();
    }

    @NeedsPermission(Manifest.permission.RECEIVE_SMS)
    public void sendClick() {
        // Registered once, and later resends reuse it; the BROADCAST_SMS argument limits senders
        // to those holding that permission.
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            registerReceiver(smsReceiver, new IntentFilter(SmsReceiver.ACTION), Manifest.permission.BROADCAST_SMS, null);
        }
        sendProc();
    }

    /**
     * Requires a non-empty countryCode and phoneNumber, then requests the code and relabels the
     * button for resending; the label changes whatever the server answers.
     */
    public void sendProc() {
        if ("".equals(countryCode) || countryCode == null) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.put_flag), Toast.LENGTH_LONG).show();
            return;
        }

        if ("".equals(phoneNumber) || phoneNumber == null) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.put_phone), Toast.LENGTH_LONG).show();
            return;
        }

        SendSms();

        btnSend.setText(getApplicationContext().getString(R.string.resend));
    }

    public void SendSms() {

        // Posts the fields added by LoginInfo.AutoAuth plus countryNumber, mobileNumber and the
        // default locale's country as lang; the lang field is not used here.
        String url = getString(R.string.host) + "LockScreen/GetSmsAuthNumber";

        Map<String, Object> param = new HashMap<>();
        LoginInfo.AutoAuth(this, param);
        param.put("countryNumber", countryNumber);
        param.put("mobileNumber", phoneNumber);
        param.put("lang", Locale.getDefault().getCountry().toUpperCase());



        HttpUtil.getHttpJson(url, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {

            @Override
            public void onResult(JSONObject result, int code) {
                LogUtil.D("get sms-" + code);
                if (result != null) {
                    LogUtil.D("get sms-" + result.toString());
                    try {
                        // errorCode 0 means SMS_RESULT.RESULT_CODE holds the send outcome; any
                        // other errorCode is shown through ReslutCode. Missing keys raise
                        // JSONException, which is only printed.
                        if (result.getInt("errorCode") == 0) {
                            JSONObject resultJson = result.getJSONObject("SMS_RESULT");
                            int smsResult = Integer.parseInt(resultJson.getString("RESULT_CODE"));
                            // Created empty so one centred toast can carry whichever message the
                            // branch below picks.
                            Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,
                                    0, 0);
                            // Only 0 starts the 120-second countdown and unlocks confirm; -1 to -7
                            // each show a message, and any other code shows nothing.
                            if (smsResult == 0) {
                                toast.setText(getResources().getString(R.string.sms_send));
                                toast.show();
                                count = 120;
                                isSmsSend = true;
                                setTimer();
                            } else if (smsResult == -1) {
                                toast.setText(getResources().getString(R.string.sms_auth_oneday_fourth));
                                toast.show();
                            } else if (smsResult == -2) {
                                toast.setText(getResources().getString(R.string.sms_auth_tenth));
                                toast.show();
                            } else if (smsResult == -3) {
                                toast.setText(getResources().getString(R.string.sms_auth_oneday_fourth_samenumber));
                                toast.show();
                            } else if (smsResult == -4) {
                                toast.setText(getResources().getString(R.string.sms_auth_oneminute));
                                toast.show();
                            } else if (smsResult == -5) {
                                toast.setText(getResources().getString(R.string.sms_auth_oneday_max));
                                toast.show();
                            } else if (smsResult == -6) {
                                toast.setText(getResources().getString(R.string.sms_auth_already));
                                toast.show();
                            } else if (smsResult == -7) {
                                toast.setText("이미초대함");
                                toast.show();
                            }

                        } else
                            ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Sends the typed code with the current countryNumber and phoneNumber, so changing either
     * after the send changes what is checked.
     */
    public void CheckSms() {

        String url = getApplicationContext().getString(R.string.host) + "LockScreen/ConfirmSmsAuth";

        Map<String, Object> param = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), param);
        param.put("countryNumber", countryNumber);
        param.put("mobileNumber", phoneNumber);
        param.put("authNumber", txtInputNumber.getText().toString());

        HttpUtil.getHttpJson(url, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int code) {
                if (result != null) {
                    try {
                        if (result.getInt("errorCode") == 0) {
                            // RESULT 0 means the code matched, so the caller gets RESULT_OK and
                            // the activity closes; otherwise the user stays on the screen to
                            // retry.
                            if (result.getInt("RESULT") == 0) {
                                setResult(Activity.RESULT_OK);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sms_done), Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sms_fail), Toast.LENGTH_LONG).show();

                        } else
                            ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void DialogSelectOption() {
        // Returns without a dialog if CountryDetails gave no countries.
        if (countryList.isEmpty()) return;
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle(getApplicationContext().getString(R.string.choose_country));


        // The first entry is preselected, and the tapped position i indexes countryList directly,
        // so mShowArray must be in the same order. Picking a country changes countryCode and
        // countryNumber but leaves the typed number alone.
        ad.setSingleChoiceItems(country.mShowArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                CountryDetails.CountyInformation item = countryList.get(i);
                txtCountry.setText(String.format(getApplicationContext().getString(R.string.sms_country), item.name, item.countryNumber));
                countryCode = item.countryISO2Chr;
                countryNumber = item.countryNumber;

                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Registered only from sendClick; it fills the code field, which also updates strGetSmsNumber
     * through its watcher, but it does not confirm by itself.
     */
    class SmsReceiver extends BroadcastReceiver {
        static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                // The "pdus" extra holds one raw PDU per message part; each is decoded, but only
                // the first part's body is read below.
                Object[] bundle = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] messages = new SmsMessage[bundle.length];

                for (int i = 0; i < bundle.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) bundle[i]);
                }

                String message = messages[0].getMessageBody().toString();
                LogUtil.D("message" + message);
                // Only texts containing "torlerio" in any case are used. Every digit is kept and
                // joined, e.g. "Torlerio code 1234" gives "1234"; other digits in the text would join
                // it.
                if (message.toLowerCase().contains("torlerio")) {
                    strGetSmsNumber = message.replaceAll("[^0-9]", "");
                    txtInputNumber.setText(strGetSmsNumber);
                }
            }
        }
    }
}
