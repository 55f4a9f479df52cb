/*
 * Daily attendance screen that shows today's attendance count on six flip-digit views and lets a
 * logged-in user check in by passing through AttendanceAdActivity, optionally preloading a native
 * ad first. create must run after onCreateView has inflated mainView. It picks an A/B variant,
 * wires the views, loads the stored count and the reward amount, and sets the click listeners.
 * When AttendanceAdActivity returns OkCode, onActivityResult reads the new counts and reserve from
 * its extras, redraws the digits and passes the reserve to MainActivity. attendanceExec posts a
 * check-in directly to the server and updates the same views from the response.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.torlerio.whafflock.Activity.AttendanceAdActivity;
import com.torlerio.whafflock.Activity.InviteActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Adapter.AttendanceAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.AbTestData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.SalesPoint;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;

public class AttendanceFragment extends BaseFragment {
    private View mainView;
    /**
     * One FlipView per decimal digit, from ones up to hundred-thousands, so a count of a million
     * or more shows only its lowest six digits.
     */
    private FlipView flipOne, flipTen, flipHundred, flipThousand, flipTenthousand, flipHundreadthousand;
    private RelativeLayout flipLayout, layoutAttendance, layoutInvite;
    private TextView txtAttendance, txtInvite;
    private ImageView imgAttendanceIcon, imgLargeAttendance;
    /**
     * The number shown on the flip digits: read from preferences in create, then replaced by the
     * server response or by the result extras after a check-in.
     */
    int attendanceCnt = 0;
    int today_user_attendance_cnt = 0;
    float current_user_reserve;
    private ProgressDialog progressDialog;
    boolean isRemove = false;

    /**
     * 0 is the default layout, 1 variant B and 2 variant C; it is set only in create, and only for
     * users with zero invites, and is read by initUI and by the reward halving.
     */
    int AbCTest = 0;


    /**
     * Static, so it is shared across instances and outlives this fragment; each attendance tap
     * with a cached ad width replaces it, and a failed load sets it to null.
     */
    public static NativeExpressAdView sNativeExpressAdView = null;

    public static NativeAd facebookNativeAd = null;
    public static boolean isFacebook = false;
    public static boolean isAdmob = false;




    public static AttendanceFragment newInstance() {
        AttendanceFragment f = new AttendanceFragment();

        return f;
    }

    private void updateData() {
        // Splits attendanceCnt into decimal digits by division and modulo; for 1234 that gives
        // ones 4, tens 3, hundreds 2, thousands 1 and 0 for the two higher digits.
        int valueOne = attendanceCnt % 10, valueTen = (attendanceCnt/10) % 10, valueHundred = (attendanceCnt/100) % 10, valueThousand = (attendanceCnt/1000) % 10, valueTenthousand = (attendanceCnt/10000) % 10, valueHundreadthousand = (attendanceCnt/100000) % 10;
        flipOne.smoothFlipTo(valueOne);
        // Every digit flips, zeros too, so a digit that rolls over (1099 to 1100) doesn't keep its
        // old value; a digit already showing its value stays put.
        flipTen.smoothFlipTo(valueTen);
        flipHundred.smoothFlipTo(valueHundred);
        flipThousand.smoothFlipTo(valueThousand);
        flipTenthousand.smoothFlipTo(valueTenthousand);
        flipHundreadthousand.smoothFlipTo(valueHundreadthousand);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.attendance, container, false);
        // super is called only so BaseFragment fires its OnAddedListener; its null return is
        // ignored and the inflated mainView is returned instead.
        super.onCreateView(inflater, null, null);
        return mainView;
    }


    /**
     * Shared by layoutInvite and, in variants B and C, by the large image; the user must be logged
     * in with a verified email before InviteActivity opens.
     */
    View.OnClickListener mInviteActivityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!LoginPopup.checkLoginForPopUp(getActivity()))
                return;

            final Intent intent = new Intent(getActivity(), InviteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    };

    public void create() {

        // The flags are read by position, [0] choosing variant B and [1] variant C; if both are
        // set, B wins.
        boolean[] isIncludeInvite = AbTestData.isAbCheck(getActivity(), AbTestData.AbTestType.AttendanceB, AbTestData.AbTestType.AttendanceC);

        // Variants apply only when the invite count is zero; otherwise AbCTest keeps its current
        // value, which is 0 on a fresh instance.
        if(CommonUtil.getInviteCount(getContext()) == 0){
            if(isIncludeInvite[0]) AbCTest = 1;
            else if(isIncludeInvite[1]) AbCTest = 2;
        }

        // Must run before the adapters are set, because it fills the flip fields, and after
        // AbCTest is decided, because it reads it.
        initUI();

        // Each digit gets its own AttendanceAdapter instance.
        flipOne.setAdapter(new AttendanceAdapter(getActivity()));
        flipTen.setAdapter(new AttendanceAdapter(getActivity()));
        flipHundred.setAdapter(new AttendanceAdapter(getActivity()));
        flipThousand.setAdapter(new AttendanceAdapter(getActivity()));
        flipTenthousand.setAdapter(new AttendanceAdapter(getActivity()));
        flipHundreadthousand.setAdapter(new AttendanceAdapter(getActivity()));



        SharedPreferences myPrifle = getActivity().getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        // The stored count is shown until a check-in returns a newer one; a missing key shows 0.
        attendanceCnt = myPrifle.getInt("today_attendance_cnt", 0);


        float point = SalesPoint.getInstance(getActivity()).getValue("attendance_point");

        // Variant C shows half the reward, so an attendance_point of 10 is displayed as 5; only
        // the displayed text changes here.
        if(AbCTest == 2)
            point = point / 2;

        imgAttendanceIcon.setImageResource(R.drawable.dailycheck_before);
        txtAttendance.setText(String.format(getString(R.string.attendance_before), CurrencyConverter.ConvertString(getActivity(), point)));
        updateData();

        setListener();

    }

    private void initUI () {
        imgLargeAttendance = (ImageView) mainView.findViewById(R.id.imgAttendance);
        layoutAttendance = (RelativeLayout) mainView.findViewById(R.id.layoutAttendance);
        layoutInvite = (RelativeLayout) mainView.findViewById(R.id.layoutInvite);
        flipLayout = (RelativeLayout) mainView.findViewById(R.id.flipLayout);
        imgAttendanceIcon = (ImageView) mainView.findViewById(R.id.imgAttendanceIcon);
        txtAttendance = (TextView) mainView.findViewById(R.id.txtAttendance);
        txtInvite = (TextView) mainView.findViewById(R.id.textInvite);

        flipOne = (FlipView) mainView.findViewById(R.id.flipOne);
        flipTen = (FlipView) mainView.findViewById(R.id.flipTen);
        flipHundred = (FlipView) mainView.findViewById(R.id.flipHundred);
        flipThousand = (FlipView) mainView.findViewById(R.id.flipThousand);
        flipTenthousand = (FlipView) mainView.findViewById(R.id.flipTenthousand);
        flipHundreadthousand = (FlipView) mainView.findViewById(R.id.flipHundreadthousand);

        // Variant B swaps the large image, makes it open InviteActivity, and hides the attendance
        // button in favour of the invite one, so only the invite entry is visible. Variant C keeps
        // the attendance button and also shows the invite one.
        if(AbCTest == 1){
            imgLargeAttendance.setImageResource(R.drawable.dailycheck_b);
            imgLargeAttendance.setClickable(true);
            imgLargeAttendance.setOnClickListener(mInviteActivityClick);
            layoutAttendance.setVisibility(View.GONE);
            layoutInvite.setVisibility(View.VISIBLE);
            txtInvite.setText(R.string.attendance_abc_test_text_b);
        }
        else if(AbCTest == 2){
            imgLargeAttendance.setImageResource(R.drawable.dailycheck_c);
            imgLargeAttendance.setClickable(true);
            imgLargeAttendance.setOnClickListener(mInviteActivityClick);
            layoutInvite.setVisibility(View.VISIBLE);
            txtInvite.setText(R.string.attendance_abc_test_text_c);
        }
    }

    public void setListener() {

        // layoutInvite gets the listener in every variant, even when it keeps its default
        // visibility from the layout.
        layoutInvite.setOnClickListener(mInviteActivityClick);


        layoutAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!LoginPopup.checkLoginForPopUp(getActivity()))
                    return;

                // The spinner appears before any ad work, and each path below dismisses it before
                // starting AttendanceAdActivity with request code 1.
                progressDialog = new ProgressDialog(getContext(), 3);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.now_loding));
                progressDialog.show();

                // The ad width comes from a cached preference; -1 or 0 means no width has been
                // cached, and the ad request is skipped.
                int adWidth = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("attendanceAdSize", -1);
                LogUtil.D("width size cache-" + adWidth);
                if(adWidth > 0) {

                    sNativeExpressAdView = new NativeExpressAdView(getActivity());
                    sNativeExpressAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The height is derived from the width by a fixed ratio; for example, width
                    // 280 gives (int)(280 × 1.0214286) = 286.
                    sNativeExpressAdView.setAdSize(new AdSize(adWidth, (int) (adWidth * 1.0214286f)));
                    sNativeExpressAdView.setAdUnitId(getString(R.string.admob_attandance_id));

                    sNativeExpressAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Both the loaded and the failed callback open the same activity, but
                            // the failed one first nulls the static view, so a non-null
                            // sNativeExpressAdView at that point means a loaded ad.
                            progressDialog.dismiss();
                            LogUtil.D("pre load on loaded!");
                            final Intent intent = new Intent(getActivity(), AttendanceAdActivity.class);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            progressDialog.dismiss();
                            sNativeExpressAdView = null;
                            final Intent intent = new Intent(getActivity(), AttendanceAdActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    });



                    SharedPreferences pref = getActivity().getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    String gender = pref.getString("gender", "");
                    String age = pref.getString("age", "");
                    // Any gender other than "F", including an empty value, is sent as male.
                    adRequest.setGender(gender.equals("F") ? AdRequest.GENDER_FEMALE : AdRequest.GENDER_MALE);
                    // age is split as month/day/year, and only a three-part value sets a birthday.
                    // For example, "3/15/1990" becomes 15 March 1990, with one taken off the month
                    // because GregorianCalendar counts months from zero. A part that isn't numeric
                    // makes parseInt throw.
                    String[] str = age.split("/");
                    if(str.length == 3)
                        adRequest.setBirthday(new GregorianCalendar(Integer.parseInt(str[2]),Integer.parseInt(str[0]) - 1,Integer.parseInt(str[1])).getTime());

                    sNativeExpressAdView.loadAd(adRequest.build());
                }else
                {
                    // With no cached width, no ad is requested and AttendanceAdActivity opens at
                    // once.
                    progressDialog.dismiss();
                    final Intent intent = new Intent(getActivity(), AttendanceAdActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }
    private void setImageOption() {
    }

    private void attendanceExec()
    {
        // The request carries the device's GMT offset from UTCDateUtil plus whatever
        // LoginInfo.AutoAuth adds to param.
        final String url = getString(R.string.host) + "/UserAttendance/Insert";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("timeZone", UTCDateUtil.getGmttoFloat());
        LoginInfo.AutoAuth(getActivity(), param);

        HttpUtil.getHttpJson(url, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int statusCode) {
                try {
                    // A network failure or a null result is dropped silently, and a server
                    // errorCode other than JsonOKCode shows the generic network-error toast. Any
                    // other exception, including a JSONException from the outer getInt, is
                    // swallowed by the outer catch.
                    if (HttpUtil.isNetworkSuccess(statusCode) && result != null) {
                        if (result.getInt("errorCode") == ReslutCode.JsonOKCode) {
                            try {
                                ContentValues dic = CommonUtil.getDic(result.getJSONObject("data"));

                                imgAttendanceIcon.setImageResource(R.drawable.dailycheck_after);
                                txtAttendance.setText(getResources().getString(R.string.attendance_after));
                                // getAsInteger returns null for a missing key; unboxing that
                                // throws, and the outer catch swallows it, leaving the digits
                                // unchanged.
                                attendanceCnt = dic.getAsInteger("TODAY_ATTENDANCE_CNT");
                                updateData();

                                ((MainActivity)getActivity()).setCurrentUserReserve(dic.getAsFloat("CURRENT_USER_RESERVE"));

                                Toast.makeText(getActivity(), R.string.attendance_complete, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            ReslutCode.showErrorMSG(getActivity(), ReslutCode.ErrorCode);
                    }
                } catch (Exception e) {

                }
            }

        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with ReslutCode.OkCode (200), not Activity.RESULT_OK, so
        // AttendanceAdActivity must finish with 200 for anything to update; requestCode isn't
        // checked. Extras missing from the bundle read as 0.
        if (resultCode == ReslutCode.OkCode) {
            Bundle bundle = data.getExtras();
            attendanceCnt = bundle.getInt("TODAY_ATTENDANCE_CNT");
            current_user_reserve = bundle.getFloat("CURRENT_USER_RESERVE");
            today_user_attendance_cnt = bundle.getInt("TODAY_USER_ATTENDANCE_CNT");

            imgAttendanceIcon.setImageResource(R.drawable.dailycheck_after);
            txtAttendance.setText(getResources().getString(R.string.attendance_after));
            updateData();

            ((MainActivity) getActivity()).setCurrentUserReserve(current_user_reserve);

            Toast.makeText(getActivity(), R.string.attendance_complete, Toast.LENGTH_SHORT).show();
        }
    }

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

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
