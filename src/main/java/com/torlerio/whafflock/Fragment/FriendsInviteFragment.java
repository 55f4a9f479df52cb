/*
 * Shows the invite-a-friend screen. Each onResume calls checkAuth, which requests the invitedInfo
 * endpoint and, whatever the outcome, calls setInviteData to fill the button, description, invite
 * code and banner. The completeInvited flag read from the response picks the string resources and
 * the extra the button passes to InviteActivity. Views are looked up in onCreateView, so checkAuth
 * relies on that having run first.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.InviteActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.SalesPoint;

import java.util.HashMap;

import org.json.JSONObject;

public class FriendsInviteFragment extends BaseFragment {
    public String inviteCode, price;
    public TextView txtInviteCode, txtInviteDescription;
    public Button btnInvite;
    public ImageView imgInvite;
    View mainView;
    /**
     * Starts at 0 and changes only on a successful parse, so after a network or parse failure the
     * last known value, or 0 at first, picks the layout.
     */
    int completeInvited = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from InviteActivity fetches the status again and
        // redraws the texts.
        checkAuth();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.friends_invite, container, false);
        initUI();
        super.onCreateView(inflater, null, null);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    private void initUI() {

        btnInvite = (Button) mainView.findViewById(R.id.btnInvite);
        txtInviteCode = (TextView) mainView.findViewById(R.id.txtInviteCode);
        txtInviteDescription = (TextView) mainView.findViewById(R.id.txtInviteDescription);
        imgInvite = (ImageView) mainView.findViewById(R.id.imgInvite);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void checkAuth(){

        final Activity activity = getActivity();
        HashMap params = new HashMap<>();
        // params starts empty and is handed to LoginInfo.AutoAuth before it is sent with the
        // request.
        LoginInfo.AutoAuth(activity, params);

        String url = activity.getString(R.string.host) + "lockscreen/invitedInfo";

        HttpUtil.getHttpJson(url, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject, int result) {
                // A failed result code and a null body both fall through to setInviteData with the
                // flag unchanged.
                if (HttpUtil.isNetworkSuccess(result) && jsonObject != null) {

                    try {
                        JSONObject invitedInfo = jsonObject.getJSONObject("INVITED_INFO");

                        // INVITED_INFO must exist and hold IS_COMPLETE_INVITED as an int; if
                        // either is missing, getJSONObject or getInt throws and the catch redraws
                        // with the previous flag.
                        completeInvited = invitedInfo.getInt("IS_COMPLETE_INVITED");
                        setInviteData();

                    } catch (Exception e) {
                        setInviteData();
                    }

                } else {
                    setInviteData();
                }
            }
        });
    }

    /**
     * Both branches read the same stored invite code and the same "social_point" value converted
     * to currency text. They differ in the resource strings they format and in the isNoinvite
     * extra: with completeInvited 0 the description is filled with the invite code and the extra
     * is true; otherwise the description gets the price and the extra is false.
     */
    public void setInviteData() {

        if(completeInvited == 0) {
            try {
                inviteCode = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getString("invite_code", null);

                price = CurrencyConverter.ConvertString(getActivity(), SalesPoint.getInstance(getActivity()).getValue("social_point"));
                btnInvite.setText(String.format(getActivity().getString(R.string.invite_bonus2), price));
                txtInviteDescription.setText(String.format(getActivity().getString(R.string.invite_description2), inviteCode));
                // The code line is written only for a logged-in user with a stored code; otherwise
                // txtInviteCode keeps whatever text it already had.
                if (LoginInfo.checkLogin(getActivity()) && inviteCode != null)
                    txtInviteCode.setText(String.format(getResources().getString(R.string.invitecode), inviteCode));
                imgInvite.setImageResource(R.drawable.banner_invite);

            } catch (Exception e) {
            }

            // Any exception above is swallowed, so views not yet reached keep their old text, yet
            // the listener is still attached; each call replaces the previous listener.
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A user who is not logged in gets the popup from checkLoginForPopUp, and no
                    // activity is started.
                    if (!LoginPopup.checkLoginForPopUp(getActivity()))
                        return;
                    Intent it = new Intent(getActivity(), InviteActivity.class);
                    // CLEAR_TOP reuses an InviteActivity already in the task by clearing the
                    // activities above it; NO_ANIMATION suppresses the transition.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    it.putExtra("isNoinvite", true);
                    startActivity(it);
                }
            });


        } else {

            try {
                inviteCode = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getString("invite_code", null);

                price = CurrencyConverter.ConvertString(getActivity(), SalesPoint.getInstance(getActivity()).getValue("social_point"));
                btnInvite.setText(String.format(getActivity().getString(R.string.invite_bonus), price));
                txtInviteDescription.setText(String.format(getActivity().getString(R.string.invite_description), price));
                if (LoginInfo.checkLogin(getActivity()) && inviteCode != null)
                    txtInviteCode.setText(String.format(getResources().getString(R.string.invitecode), inviteCode));
                imgInvite.setImageResource(R.drawable.banner_invite);

            } catch (Exception e) {
            }

            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!LoginPopup.checkLoginForPopUp(getActivity()))
                        return;
                    Intent it = new Intent(getActivity(), InviteActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    it.putExtra("isNoinvite", false);
                    startActivity(it);
                }
            });


        }
    }
}
