/*
 * Shows an attendance check-in screen with an ad above the check-in button, and records the
 * check-in on the server. onCreate inflates the layout, takes the Facebook native ad held
 * statically by AttendanceFragment and binds the views. Each onResume calls setAdmob, which either
 * reuses the AdMob express view preloaded on AttendanceFragment or builds and loads a new one once
 * the wrapper has been laid out. Tapping the attendance button checks a once-a-day flag in the
 * "myPrifle" preferences, posts to UserAttendance/Insert, sets the flag, raises a local
 * notification and finishes with result code 200 and the server counts as extras. onDestroy clears
 * the shared express view reference.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.Fragment.AttendanceFragment;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.TorlerioNotification;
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

public class AttendanceAdActivity extends Activity {

    /**
     * Set to false in onResume and to true in onPause, so it is true only while the activity is
     * paused or stopped.
     */
    boolean isRemove = false;

    TextView txtFacebookTitle;
    TextView txtSpon;
    ImageView imgBg;
    ImageView imgChoice;
    RelativeLayout wrapper;
    ProgressDialog progressDialog;

    Button btnInstall;
    Button btnAttendance;

    /**
     * Filled from the server's TODAY_ATTENDANCE_CNT after a successful check-in and returned to
     * the caller in the result extras.
     */
    int attendanceCnt;
    /**
     * First read from the local flag on each tap, then overwritten with the server's
     * TODAY_USER_ATTENDANCE_CNT when the check-in succeeds.
     */
    int today_user_attendance_cnt;
    Intent intent;
    Bundle extraBundle;
    NativeAd facebookNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_attendance_ad);
        // Read from a static field, so it must be set before this activity starts; only
        // loadFacebookAds dereferences it, with no null check.
        facebookNativeAd = AttendanceFragment.facebookNativeAd;

        initUI();
        setImageOption();
        setListener();
    }

    /**
     * Builds decode options that scale images by a sample size of 3 (a 900x600 source would come
     * out near 300x200); the options object stays local to this method.
     */
    private void setImageOption() {

        BitmapFactory.Options bmfo = new BitmapFactory.Options();
        bmfo.inSampleSize = 3;
        bmfo.inScaled = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the static reference means the next setAdmob call, here or on a later screen,
        // builds a fresh ad instead of finding this instance still attached to this activity's
        // wrapper.
        AttendanceFragment.sNativeExpressAdView = null;
    }

    public void initUI() {
        // Recreated on every initUI call; it collects the server values that are handed back
        // through setResult.
        extraBundle = new Bundle();

        imgBg = (ImageView) findViewById(R.id.imgBg);
        txtFacebookTitle = (TextView) findViewById(R.id.txtFacebookTitle);
        txtSpon = (TextView) findViewById(R.id.txtSpon);
        imgChoice = (ImageView) findViewById(R.id.imgChoice);
        wrapper = (RelativeLayout) findViewById(R.id.wrapper);
        btnInstall = (Button) findViewById(R.id.btnInstall);

        btnAttendance = (Button) findViewById(R.id.btnAttendance);

    }

    public void setListener() {
        btnAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //오늘 이미 받음..
                SharedPreferences pref = getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
                // The key is spelled "today_user_attendace_cnt" and must match the write below;
                // the default 0 means not yet checked in today, and a successful check-in stores
                // 1. Nothing in this class resets it.
                today_user_attendance_cnt = pref.getInt("today_user_attendace_cnt", 0);

                if (today_user_attendance_cnt > 0) {
                    Toast.makeText(AttendanceAdActivity.this, R.string.today_already_complete, Toast.LENGTH_SHORT).show();
                    return;
                }

                String path = getString(R.string.host) + "/" + "UserAttendance/Insert";

                Map<String, Object> params = new HashMap<>();

                // The device's GMT offset as a float, so the server can decide which day the
                // check-in belongs to.
                params.put("timeZone", UTCDateUtil.getGmttoFloat());

                // The same params map is passed to LoginInfo.AutoAuth before the request, so
                // whatever it adds is sent along with timeZone.
                LoginInfo.AutoAuth(getApplicationContext(), params);

                HttpUtil.getHttpJson(path, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject res, int errorCode) {
                        try {
                            // A network failure or an empty body returns quietly: no message is
                            // shown and the screen stays open so the user can tap again.
                            if (!HttpUtil.isNetworkSuccess(errorCode)) return;
                            if (res == null) return;

                            // errorCode 0 is success; any other value shows the generic message
                            // for code 1 and leaves the flag unset.
                            if (res.getInt("errorCode") == 0)
                            {
                                try {

                                    JSONObject data = res.getJSONObject("data");
                                    ContentValues cv = CommonUtil.getDic(data);
                                    // getAsInteger and getAsFloat return boxed values, so a
                                    // missing key throws while unboxing; the outer catch swallows
                                    // it, and nothing is stored or returned.
                                    attendanceCnt = cv.getAsInteger("TODAY_ATTENDANCE_CNT");
                                    float reserver = cv.getAsFloat("CURRENT_USER_RESERVE");
                                    today_user_attendance_cnt = cv.getAsInteger("TODAY_USER_ATTENDANCE_CNT");


                                    extraBundle.putInt("TODAY_ATTENDANCE_CNT", attendanceCnt);
                                    extraBundle.putFloat("CURRENT_USER_RESERVE", reserver);
                                    extraBundle.putInt("TODAY_USER_ATTENDANCE_CNT", today_user_attendance_cnt);

                                    SharedPreferences.Editor editor = getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit();
                                    editor.putInt("today_user_attendace_cnt", 1);
                                    // commit writes synchronously, so the flag is on disk before
                                    // the notification and finish; reopening the screen right away
                                    // then hits the already-complete toast.
                                    editor.commit();

                                    // The notification text uses the configured "attendance_point"
                                    // amount, converted to a currency string and formatted into
                                    // price_discount_desc.
                                    float point = SalesPoint.getInstance(getApplicationContext()).getValue("attendance_point");
                                    String value = CurrencyConverter.ConvertString(getApplicationContext(), point);
                                    TorlerioNotification.Notification(getApplicationContext(), null, "" + getApplication().getResources().getString(R.string.attendance), "" + getApplicationContext().getResources().getString(R.string.price_discount_desc, value), null);


                                    intent = new Intent();
                                    intent.putExtras(extraBundle);
                                    // Result code 200 with the three values (TODAY_ATTENDANCE_CNT,
                                    // CURRENT_USER_RESERVE, TODAY_USER_ATTENDANCE_CNT) is what the
                                    // calling screen receives in onActivityResult.
                                    setResult(200, intent);
                                    finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {

                                ReslutCode.showErrorMSG(getApplicationContext(), 1);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        isRemove = false;

        // Runs on every resume, so coming back from an opened ad re-runs the ad placement.
        setAdmob();

    }

    /**
     * Fills the screen from the Facebook ad only when it has a cover image URL; the cover and
     * title are shown, btnInstall gets the call-to-action and is registered for clicks, and a tap
     * on the background forwards to btnInstall. Without a cover it falls back to AdMob.
     */
    private void loadFacebookAds() {


        if (facebookNativeAd.getAdCoverImage() != null && facebookNativeAd.getAdCoverImage().getUrl() != null) {
            btnAttendance.setText(getResources().getString(R.string.attendance));
            imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CommonUtil.LoadImage(this, imgBg, facebookNativeAd.getAdCoverImage().getUrl());
            txtFacebookTitle.setText(facebookNativeAd.getAdTitle());

            // Setting the Text
            btnInstall.setText(facebookNativeAd.getAdCallToAction());

            // You can use the following to specify the clickable areas.
            facebookNativeAd.registerViewForInteraction(btnInstall);

            imgBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    btnInstall.performClick();

                }
            });

        } else {

            setAdmob();
        }


    }


    public void setAdmob() {
        // wrapper is null only if initUI could not find the view; in that case no ad is placed at
        // all.
        if(wrapper==null )return;
        wrapper = (RelativeLayout) findViewById(R.id.wrapper);

        // A preloaded view is reused only while it has no parent, because adding a view that
        // already belongs to another layout throws IllegalStateException.
        if (AttendanceFragment.sNativeExpressAdView != null && AttendanceFragment.sNativeExpressAdView.getParent() == null) {

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            // The wrapper takes the ad's own height plus 1 px; if convertDpToPixel turns a 300 dp
            // ad into 600 px, the wrapper becomes 601 px tall.
            layoutParams.height = (int) CommonUtil.convertDpToPixel(AttendanceFragment.sNativeExpressAdView.getAdSize().getHeight(), getApplicationContext()) + 1;
            wrapper.setLayoutParams(layoutParams);

            wrapper.removeAllViews();
            wrapper.addView(AttendanceFragment.sNativeExpressAdView);
            // With the ad filling the wrapper, btnInstall is hidden and its click only closes the
            // screen.
            btnInstall.setVisibility(View.GONE);
            btnAttendance.setText(getResources().getString(R.string.attendance));
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            LogUtil.D("pre load admob! express!!!!!!!");

        } else {
            // The ad size depends on wrapper.getWidth(), which is 0 until layout, so the work
            // waits for the first global layout. The listener removes itself at once so it runs a
            // single time; removeOnGlobalLayoutListener only exists from API 16, so older versions
            // use the earlier name.
            wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= 16) {
                        wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        wrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    progressDialog = new ProgressDialog(AttendanceAdActivity.this, 3);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getResources().getString(R.string.now_loding));
                    progressDialog.show();


                    final NativeExpressAdView adView = new NativeExpressAdView(getApplicationContext());
                    // The wrapper width is converted to dp, because AdSize takes dp.
                    int adsize = (int) CommonUtil.convertPixelsToDp(wrapper.getWidth(), getApplicationContext());


                    // Height is derived from width: a 280 dp wide wrapper gives 280 * 1.0214286 ≈
                    // 286.00001, cast to 286 dp, and the wrapper is then set to that height in px
                    // plus 1.
                    float adheight = adsize * 1.0214286f;

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(wrapper.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);


                    adView.setLayoutParams(lp);
                    adView.setAdSize(new AdSize(adsize, (int) adheight));
                    adView.setAdUnitId(getApplicationContext().getString(R.string.admob_attandance_id));

                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
                    layoutParams.height = (int) CommonUtil.convertDpToPixel(adheight, getApplicationContext()) + 1;
                    wrapper.setLayoutParams(layoutParams);

                    wrapper.removeAllViews();
                    wrapper.addView(adView);

                    final SharedPreferences pref = getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    String gender = pref.getString("gender", "");
                    String age = pref.getString("age", "");

                    // Only "F" maps to female; any other value, including a missing gender read as
                    // "", is sent as male.
                    adRequestBuilder.setGender(gender.equals("F") ? AdRequest.GENDER_FEMALE : AdRequest.GENDER_MALE);

                    // The stored age is split as month/day/year; "3/14/1990" becomes year 1990,
                    // month index 2 (GregorianCalendar counts months from 0), day 14. An empty or
                    // differently shaped string does not give three parts, so no birthday is sent.
                    String[] ages = age.split("/");

                    if (ages.length == 3) {
                        GregorianCalendar gregorianCalendar = new GregorianCalendar(Integer.parseInt(ages[2]), Integer.parseInt(ages[0]) - 1, Integer.parseInt(ages[1]));
                        adRequestBuilder.setBirthday(gregorianCalendar.getTime());
                    }

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            LogUtil.D("onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            // On failure the spinner is closed, a placeholder image takes the ad's
                            // place, and btnInstall is relabelled close and set to finish.
                            progressDialog.dismiss();

                            imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imgBg.setImageResource(R.drawable.fb_ad_none);
                            btnInstall.setText(getResources().getString(R.string.close));
                            btnAttendance.setText(getResources().getString(R.string.attendance));
                            btnInstall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            LogUtil.D("onAdFailedToLoad:" + i);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            LogUtil.D("onAdLeftApplication");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            progressDialog.dismiss();

                            // Saves the dp width that loaded successfully under "attendanceAdSize"
                            // in the default preferences, which is a different file from
                            // "myPrifle".
                            PreferenceManager.getDefaultSharedPreferences(AttendanceAdActivity.this).edit().putInt("attendanceAdSize",adsize).commit();

                            LogUtil.D("onAdLoaded");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            LogUtil.D("onAdOpened");
                        }
                    });

                    // loadAd returns at once and the listener fires later, so the button setup
                    // below always runs before onAdLoaded or onAdFailedToLoad.
                    adView.loadAd(adRequestBuilder.build());

                    btnInstall.setVisibility(View.GONE);
                    btnAttendance.setText(getResources().getString(R.string.attendance));
                    btnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                }
            });
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause; onResume clears it again.
        isRemove = true;

    }
}
