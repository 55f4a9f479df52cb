/*
 * Lets the user enter a friend's invite code to earn a reward. onCreateView binds the views and
 * writes the reward amount, taken from the "social_point" sales value and formatted as currency,
 * into the description. It then wires the button and calls checkAuth, which asks the server for
 * the invite status. The flags from that reply decide what a click does: if the invite is already
 * complete, a click only shows a toast. Otherwise SendInviteCode posts the code and maps the
 * server's return code to a message, closing the activity on success.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.SalesPoint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitePutFragment extends BaseFragment {
    /**
     * Holds IS_COMPLETE_SMS_AUTH from the invitedInfo reply; it is 0 until that reply arrives.
     */
    public int complete_sms_auth;
    /**
     * Holds IS_COMPLETE_INVITED from the server. Any value above 0 is treated as "already
     * invited". It is 0 until checkAuth succeeds, so early clicks go through to SendInviteCode.
     */
    public int complete_invite;

    LinearLayout btnInvite;
    public TextView txtInvite;

    TextView txtInviteTitle;
    public ImageView imgInviteIcon;
    TextView txtInviteDescription;
    ImageView imgInvite;

    public EditText editInviteCode;

    /**
     * SendInviteCode sends nothing while this is false, which is its default value.
     */
    boolean isCaptchaLoaded;
    View mainView;

    public EditText editCaptcha;

    /**
     * Formatted reward amount, recomputed by setInviteData and again by checkAuth when the invite
     * is not complete.
     */
    String price;
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The arguments bundle is attached empty.
     */
    public static InvitePutFragment newInstance() {
        Bundle args = new Bundle();

        InvitePutFragment fragment = new InvitePutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.invite_put, container, false);
        // initUI has to run first because setInviteData, setListener and checkAuth all use the
        // fields it binds.
        initUI();

        setInviteData();
        setListener();

        checkAuth();
        return mainView;
    }


    private void initUI() {
        imgInvite = (ImageView)mainView.findViewById(R.id.imgInvite);
        editInviteCode = (EditText)mainView.findViewById(R.id.editInviteCode);
        btnInvite = (LinearLayout) mainView.findViewById(R.id.btnInvite);
        txtInvite = (TextView) mainView.findViewById(R.id.txtInvite);

        imgInviteIcon = (ImageView)mainView.findViewById(R.id.imgInviteIcon);
        txtInviteTitle = (TextView)mainView.findViewById(R.id.txtInviteTitle);
        txtInviteDescription = (TextView)mainView.findViewById(R.id.txtInviteDescription);

        editCaptcha = (EditText)mainView.findViewById(R.id.captchaEditText);
    }
    /**
     * Sends the auth parameters that LoginInfo.AutoAuth adds to the lockscreen/invitedInfo
     * endpoint. If the invite is complete, it hides the code field and icon and shows the done
     * text in the code_done colour. Otherwise it shows the reward prompt with the price. Any
     * exception during parsing, such as a missing key, is only printed and leaves the UI
     * unchanged.
     */
    public void checkAuth(){
        Activity activity = getActivity();

        HashMap<String, Object> parms = new HashMap<>();
        LoginInfo.AutoAuth(activity,parms);

        String url = activity.getString(R.string.host)+"lockscreen/invitedInfo";

        HttpUtil.getHttpJson(url, parms, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int resCode) {
                // Both a network-level success code and a non-null body are required before
                // parsing; anything else shows error message 1.
                if(HttpUtil.isNetworkSuccess(resCode) && result != null){
                    try {
                        JSONObject invite_data = result.getJSONObject("INVITED_INFO");
                        complete_sms_auth = invite_data.getInt("IS_COMPLETE_SMS_AUTH");
                        complete_invite = invite_data.getInt("IS_COMPLETE_INVITED");

                        if(complete_invite >0){
                            editInviteCode.setVisibility(View.GONE);
                            txtInvite.setTextColor(ContextCompat.getColor(activity,R.color.code_done));
                            imgInviteIcon.setVisibility(View.GONE);
                            txtInvite.setText(activity.getResources().getString(R.string.invite_earn_done));
                        }else{
                            // The price is recomputed here so the prompt reflects the current
                            // "social_point" value.
                            price = CurrencyConverter.ConvertString(InvitePutFragment.this.getActivity(), SalesPoint.getInstance(InvitePutFragment.this.getActivity()).getValue("social_point"));
                            txtInvite.setText(String.format( getActivity().getString(R.string.sms_earn_with_friend),price));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    ReslutCode.showErrorMSG(activity,1);
                }
            }
        });


    }


    /**
     * Fills the description template with the formatted reward and sets the banner image. It runs
     * before the server status is known.
     */
    public void setInviteData(){
        price = CurrencyConverter.ConvertString(getActivity(), SalesPoint.getInstance(getActivity()).getValue("social_point"));
        txtInviteDescription.setText(String.format( getActivity().getString(R.string.sms_description_before_sms),price));
        imgInvite.setImageResource(R.drawable.banner_invite);
    }

    private void setListener() {
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the server has reported completion, clicks only show the earn_done toast
                // and no request is sent.
                if(complete_invite>0){
                    Toast.makeText(getActivity(),getActivity().getString(R.string.earn_done),Toast.LENGTH_LONG).show();
                    return;
                }
                SendInviteCode();
            }
        });
    }



    /**
     * Returns silently, without any message, unless the captcha has loaded and both the captcha
     * and invite code fields are non-empty. After that it posts the code with the auth parameters
     * to the invite-friends URL from resources.
     */
    public void SendInviteCode() {
        if(!isCaptchaLoaded) {
            return;
        }
        if("".equals(editCaptcha.getText().toString())) {
            return;
        }
        if("".equals(editInviteCode.getText().toString())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The field's Editable is stored as the value, not a String copy.
        params.put("inviteCode",editInviteCode.getText());

        LoginInfo.AutoAuth(getActivity(),params);
        String url = getString(R.string.host) + getResources().getString(R.string.torlerio_invitefriends_url);
        HttpUtil.getHttpJson(url, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int resCode) {
                // The reply can arrive after the fragment is detached, when getActivity() would
                // return null, so it stops here.
                if(!isAdded()){
                    return;
                }
                if (HttpUtil.isNetworkSuccess(resCode) && result != null) {
                    String price = CurrencyConverter.ConvertString(getActivity(), SalesPoint.getInstance(getActivity()).getValue("social_point"));

                    ContentValues data = null;
                    try {
                        data = CommonUtil.getDic(result.getJSONObject("data"));
                        int invite_result = data.getAsInteger("InviteRetCode");

                        // Return codes -1 to -4 each show a specific error toast. Any other value,
                        // for example 0 or 1, counts as success: a toast with the reward amount is
                        // shown and the hosting activity is closed.
                        if (invite_result == -1) {
                            //잘못된 접근방식으로 왔어요
                            Toast.makeText(getActivity(),R.string.invite_wrong_access,Toast.LENGTH_SHORT).show();
                        }else if (invite_result == -2) {
                            //이 인증코드는 사용할수 없습니다.
                            Toast.makeText(getActivity(),R.string.invite_invaild,Toast.LENGTH_SHORT).show();
                        } else if (invite_result == -3) {
                            //존재하지 않는 계정입니다.
                            Toast.makeText(getActivity(),R.string.invite_not_exist,Toast.LENGTH_SHORT).show();
                        } else if (invite_result == -4) {
                            //자기 자신은 추천할수 없습니다.
                            Toast.makeText(getActivity(),R.string.invite_myself,Toast.LENGTH_SHORT).show();
                        } else {
                            //초대 완료되었습니다. n원 적립되었습니다.
                            Toast.makeText(getActivity(), getString(R.string.reserve_complete, price),Toast.LENGTH_SHORT).show();
                            // Finishing the host activity ends the invite flow after a successful
                            // code.
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A failed request or a null body shows error message 1, the same handling as
                    // in checkAuth.
                    ReslutCode.showErrorMSG(getActivity(),1);
                }
            }
        });
    }
}
