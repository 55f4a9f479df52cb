/*
 * Dialog-styled screen for entering an invite code. On start it requests a suggested code from the
 * server, which a checkbox can copy into the input field. OK sends the typed code together with a
 * flag saying whether it equals that suggestion. The returned InviteRetCode then picks an error
 * toast or a success toast that shows the reward amount before closing.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.SalesPoint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeActivity extends Activity
{
    EditText editInviteCode;
    Button btnOk, btnCancel;

    //추천코드 사용부분
    LinearLayout recommendInviteContainer;
    CheckBox recommendInviteCheck;
    /**
     * Stays null until the suggestion request succeeds. Ticking the box before then leaves the
     * field empty.
     */
    String recommendInviteCode;
    /**
     * The reward text is computed once in onCreate from the "social_point" sales value, formatted
     * by CurrencyConverter, and later inserted into the success toast.
     */
    String strPrice;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        strPrice = CurrencyConverter.ConvertString(this, SalesPoint.getInstance(this).getValue("social_point"));;
        setContentView(R.layout.custom_dialog_invtecode);

        // The views are bound before the suggestion request starts.
        initUI();
        //추천코드
        recommendInviteCode();
    }

    //추천코드 얻기
    private void recommendInviteCode() {
        Map<String, Object> dic = new HashMap<>();
        LoginInfo.AutoAuth(this, dic);
        String strURI = getString(R.string.host) + "Invite/RecommendInviteCode";
        HttpUtil.getHttpJson(strURI, dic, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            public void onResult(JSONObject json, int statusCode) {
                // A failed status or a null body leaves the suggestion unset, and no message is
                // shown.
                if(!HttpUtil.isNetworkSuccess(statusCode)){
                    return;
                }
                if(json == null){
                    return;
                }

                try{
                    // With org.json, a missing "data" or "invite" object makes optJSONObject
                    // return null, and the next call then throws inside the try. A missing code
                    // key gives "" from optString. Either way no error reaches the user.
                    recommendInviteCode = json.optJSONObject("data").optJSONObject("invite").optString("INVITE_CODE");
                    LogUtil.D("recommendInviteCode:" + recommendInviteCode);
                }catch (Exception e){

                }
            }
        });
    }

    private void initUI()
    {
        //추천코드 사용의 체크부분
        recommendInviteContainer = (LinearLayout) findViewById(R.id.recommendInviteContainer);
        recommendInviteCheck = (CheckBox) findViewById(R.id.recommendInviteCheck);
        // Row taps are forwarded to the checkbox's performClick, which plays its own click sound.
        // Muting the row means a tap sounds once.
        recommendInviteContainer.setSoundEffectsEnabled(false);
        recommendInviteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendInviteCheck.performClick();
            }
        });
        recommendInviteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener uses editInviteCode, which is bound a few lines below. That works
                // because the listener only fires on a later user tap.
                if(isChecked){
                    editInviteCode.setText(recommendInviteCode);
                }else{
                    editInviteCode.setText("");
                }
            }
        });

        //다이알로그 버튼 부분
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        editInviteCode = (EditText) findViewById(R.id.editInvteCode);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strInviteCode = editInviteCode.getText().toString();
                // An empty field sends nothing.
                if("".equals(strInviteCode)){
                    return;
                }

                // The flag is 1 only on an exact match with the suggestion. If a suggested "ABC"
                // is edited to "ABD", or no suggestion has arrived, it is 0.
                final int isRecommendCode = (strInviteCode.equals(recommendInviteCode)? 1:0);

                Map<String, Object> dic = new HashMap<String, Object>();
                dic.put("inviteCode", strInviteCode);
                dic.put("isRecommendCode", isRecommendCode);
                LoginInfo.AutoAuth(InviteCodeActivity.this, dic);

                String strURI = getString(R.string.host) + getResources().getString(R.string.torlerio_invitefriends_url);

                HttpUtil.getHttpJson(strURI, dic, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    public void onResult(JSONObject json, int iStatusCode) {
                        LogUtil.D("json:" + (json == null? "null":json.toString()) + ", code:" + iStatusCode);
                        // A reply is parsed only on status 200 with a body. Anything else shows
                        // the message for error code 1, and the dialog stays open.
                        if (iStatusCode == 200 && json != null) {
                            try {
                                ContentValues data = CommonUtil.getDic(json.getJSONObject("data"));
                                int iInviteRetCode = data.getAsInteger("InviteRetCode");
                                // Return codes -1 to -4 clear the field and show their own
                                // message. Every other value counts as success.
                                if(iInviteRetCode == -1)
                                {
                                    editInviteCode.setText("");
                                    Toast.makeText(InviteCodeActivity.this, R.string.invite_wrong_access, Toast.LENGTH_SHORT).show();
                                }
                                else if(iInviteRetCode == -2)
                                {
                                    editInviteCode.setText("");
                                    Toast.makeText(InviteCodeActivity.this, R.string.invite_invaild, Toast.LENGTH_SHORT).show();
                                }
                                else if(iInviteRetCode == -3)
                                {
                                    editInviteCode.setText("");
                                    Toast.makeText(InviteCodeActivity.this, R.string.invite_not_exist, Toast.LENGTH_SHORT).show();
                                }
                                else if(iInviteRetCode == -4)
                                {
                                    editInviteCode.setText("");
                                    Toast.makeText(InviteCodeActivity.this, R.string.invite_myself, Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The reward amount fills the format argument of
                                    // reserve_complete, and then the dialog closes.
                                    Toast.makeText(InviteCodeActivity.this, getString(R.string.reserve_complete, strPrice), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, so the dialog stays open with
                                // the code still entered.
                                e.printStackTrace();
                            }
                        }
                        else {
                            ReslutCode.showErrorMSG(InviteCodeActivity.this , 1);
                        }
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
