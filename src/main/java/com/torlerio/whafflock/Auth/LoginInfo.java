/*
 * Keeps the signed-in user's state in the private "myPrifle" SharedPreferences file and runs
 * Facebook sign-in against the app's server. FacebookLogin starts the SDK login. On success it
 * stores the Facebook token and fetches the profile asynchronously, and insertUser posts that
 * profile to User/insertUserNew, saves the returned access token and finishes the calling
 * activity. checkLogin, getIdForCallBack and checkEmailVerification read what that flow wrote,
 * clearLoginfo wipes it, and AutoAuth packs stored and device values into a request map. The
 * string constants are the preference and JSON keys these methods share.
 */
package com.torlerio.whafflock.Auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fyber.reporters.RewardedActionReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlerio.whafflock.Activity.InviteCodeActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.TermsActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.receiver.ReferrerReceiver;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

    public static final String KEY_REFERENCE = "Torlerio_User_Info";
    public static final String FACEBOOK_ID = "id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";

    /**
     * Read by insertUser and sent as gcmRegId.
     */
    public static final String GCM_REG = "gcmRegId";


    /**
     * Same string as the literal "facebook_access_token" that AutoAuth and insertUser read back.
     */
    public static final String FAT = "facebook_access_token";

    public static final String FAE = "facebook_access_expires";

    /**
     * Whether this key holds a value decides checkLogin. insertUser fills it from the server
     * reply's data field of the same name.
     */
    public static final String AT = "ACCESS_TOKEN";
    public static final String PAYPALID = "paypalid";

    public static final String INVITED = "invited";
    public static final String ISFIRST = "isfirst";
    public static final String BETAPOPUP = "betapopup";
    public static final String FIRSTREWARD = "first_reward";
    public static final String TUTORIAL = "tutorial";
    public static final String AGE = "age";
    public static final String ALWAYS_NOTI = "always_noti";
    public static final String UPDATE = "update";
    public static final String TERMS = "terms";
    public static final String NOTICE = "notice";

    /**
     * insertUser writes 0 here. The value 1 switches getIdForCallBack to the access token and
     * makes checkEmailVerification consult IS_VERIFICATION_EMAIL.
     */
    public static final String USER_TYPE = "user_type";
    /**
     * Used both as a preference key and as the key read from the server's data object.
     */
    public static final String IS_NEW_USER = "IS_NEW_USER";
    public static final String IS_DEVICE_NEW_USER = "IS_DEVICE_NEW_USER";
    public static final String USER_TUTORIAL_CNT = "user_tutorial_cnt";

    public static final String TAD_TOKEN = "tad_token";
    public static final String DECIMAL_DIGIT = "decimail_digit";
    public static final String CURRENCY_RATE = "currency_rate";
    public static final String CURRENCY_CHAR = "currency_char";
    public static final String AD_MANAGER = "ad_manager";
    public static final String AB_TEST = "ab_test";
    public static final String IS_REVIEW = "is_review";
    public static final String IS_NOTICE = "is_notice";
    public static final String INVITE_CODE = "invite_code";
    public static final String IMEI_AGREE = "imei_agree";
    public static final String MAX_INVITE_COUNT = "MaxInviteCount";
    public static final String CURRENT_USER_RESERVE = "CURRENT_USER_RESERVE";
    public static final String DAILY_DESCRIPTION = "daily_description";

    public static final String TODAY_USER_ATTENDANCE_CNT = "today_user_attendace_cnt";

    public static final String TODAY_ATTENDANCE_CNT = "today_attendance_cnt";

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE_PLUS = "google_plus";
    /**
     * Same string "id" as FACEBOOK_ID, so the Facebook id that insertUser saves is what
     * getIdForCallBack returns for user type 0.
     */
    public static final String ID = "id";
    /**
     * Matches the map key AutoAuth uses for the stored access token.
     */
    public static final String AT_SEND = "affuwhaffToken";
    public static final String NOMORE_FACEBOOK_RECOMMEND_INFORM = "nomore_facebook_rcd_inform";
    public static final String PUSH = "push";

    public static final String IS_AD_AARKI = "is_ad_aarki";
    public static final String IS_AD_AARKI_COMPLETE = "is_ad_aarki_complete";
    public static final String IS_AD_SPONSORPAY = "is_ad_sponsorpay";
    public static final String IS_AD_SUPERSONIC = "is_ad_supersonic";

    public static final String PROFILE_URL = "profile_url";
    public static final String IS_VERIFICATION_EMAIL = "is_verification_email";

    /**
     * The email permission lets the profile request return an email field. Without it, insertUser
     * sends an empty email.
     */
    private static final List<String> PERMISSIONS = new ArrayList<String>() {{
        add("public_profile");
        add("email");
    }};

    /**
     * Adds device and stored-profile values to the caller's map and returns that same map; nothing
     * is sent from here. The token under affuwhaffToken is null when no one is logged in.
     */
    public static Map<String, Object> AutoAuth(Context _context, Map<String, Object> _map) {
        SharedPreferences _pref = _context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        _map.put("andoridSecureKey", CommonUtil.getAndroidSecureKey(_context));
        String _imei = CommonUtil.getImei(_context);
        if ("".equals(_imei))
            _map.put("androidimei", "");
        else
            _map.put("androidimei", _imei);
        String _AT_FOR_SEND = _pref.getString(LoginInfo.AT, null);
        _map.put("affuwhaffToken", _AT_FOR_SEND);
        _map.put("buildModel", Build.MODEL);
        // Values read from preferences fall back to an empty string when the key is absent.
        _map.put("wifiMacAdress", _pref.getString("wifiMacAddr", ""));
        _map.put("googlePlayADID", _pref.getString("googleplay_adid", ""));
        _map.put("appType", 1);
        _map.put("appVerName", "168");
        _map.put("language", Locale.getDefault().getLanguage());
        _map.put("country", Locale.getDefault().getCountry());
        _map.put("facebook_access_token", _pref.getString("facebook_access_token", ""));
        _map.put("IsWifiAvailable", CommonUtil.IsWifiAvailable(_context) ? 0 : 1);
        try {
            // If the package lookup fails, versionCode and versionName are simply left out of the
            // map.
            PackageInfo _packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            _map.put("versionCode", _packageInfo.versionCode);
            _map.put("versionName", _packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return _map;
    }

    public static void FacebookLogin(final Activity context, CallbackManager mCallbackManager) {
        // The login result reaches this callback only through mCallbackManager, so the activity
        // must forward onActivityResult to that same manager. Because the callback is registered
        // right after the login call, it is in place before any result is delivered.
        LoginManager.getInstance().logInWithReadPermissions(context, PERMISSIONS);
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(LoginInfo.FAT, loginResult.getAccessToken().getToken());
                        // commit writes synchronously, so the token is stored before the profile
                        // request and insertUser can read it back as facebookAccessToken.
                        editor.commit();
                        getFaceBookProfile(context, loginResult.getAccessToken());
                    }

                    // Cancel and error both end the flow without changing preferences or showing
                    // anything.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
    }

    private static void getFaceBookProfile(Context context, AccessToken accessToken) {
        // The /me request runs asynchronously. A null object, for example from a failed request,
        // ends the sign-in silently.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (_object, response) -> {
                    if (_object != null) {
                        insertUser(_object, context);
                    }
                });
        Bundle parameters = new Bundle();
        // Requesting picture lets insertUser take picture.data.url instead of building a URL.
        parameters.putString("fields", "email,name,id,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Example: with USER_TYPE 1 and an AT of "abc" this returns "at:abc". With any other type it
     * returns the stored id, or "" if none is stored.
     */
    public static String getIdForCallBack(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "myPrifle", Activity.MODE_PRIVATE);
        String userId;
        if (pref.getInt(LoginInfo.USER_TYPE, 0) == 1) {
            String _AT = pref.getString(LoginInfo.AT, "");
            userId = "at:" + _AT;
        } else {
            userId = pref.getString(LoginInfo.ID, "");
        }
        return userId;
    }

    /**
     * Turns the Graph profile into the sign-up request. The context is cast to Activity once the
     * server answers, so the context passed in must be an Activity, as it is when coming from
     * FacebookLogin.
     */
    private static void insertUser(JSONObject object, Context context) {

        SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Map<String, Object> map = new HashMap<>();

        // A missing email or name stays "", while a missing id stays null so the check below can
        // catch it.
        String email = "", name = "", photourl, id = null;

        try {
            email = object.getString("email");
        } catch (JSONException e) {
        }
        try {
            name = object.getString("name");
        } catch (JSONException e) {
        }

        try {
            id = object.getString("id");
        } catch (JSONException e) {
        }

        // The literal text "null" counts as missing too. MainActivity is restarted and the method
        // returns before anything is saved or sent.
        if (id == null || id.equals("null")) {
            String msg;
            final String data = "Data =" + object.toString() + "\n";
            msg = data + "msg = facebookid is null";
            Intent reintent = new Intent(context, MainActivity.class);
            reintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(reintent);
            return;
        }

        try {
            photourl = object.getJSONObject("picture").getJSONObject("data").getString("url");
        } catch (JSONException e) {
            // Fallback profile picture URL built from the Facebook id.
            photourl = "https://graph.facebook.com/" + id + "/picture?type=large";
        }
        try {
            PackageInfo _packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("versionCode", _packageInfo.versionCode);
            map.put("versionName", _packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            // Placeholder version sent when the app's own package info cannot be read.
            map.put("versionCode", "99999999");
            map.put("versionName", "99999999");
        }

        String _gcmRegId = pref.getString(LoginInfo.GCM_REG, "");
        // A fixed placeholder is sent when no registration id has been saved.
        if ("".equals(_gcmRegId))
            _gcmRegId = "asd";

        String _imei = CommonUtil.getImei(context);
        String _androidSecureKey = CommonUtil.getAndroidSecureKey(context);
        // The local profile is saved before the request, so it persists even if the server later
        // rejects the sign-up.
        editor.putString(LoginInfo.AGE, "");
        editor.putString(LoginInfo.GENDER, "");
        editor.putString(LoginInfo.NAME, name);
        editor.putString(LoginInfo.FACEBOOK_ID, id);
        editor.commit();

        map.put("gcmRegId", _gcmRegId);
        map.put("androidimei", _imei);
        map.put("andoridSecureKey", _androidSecureKey);
        map.put("reffrer", ReferrerReceiver.retrieveReferralParams(context).toString());
        map.put(LoginInfo.EMAIL, email);
        map.put("userId", "");
        map.put(LoginInfo.NAME, name);
        map.put("sex", "");
        map.put("country", Locale.getDefault().getCountry());
        map.put("language", Locale.getDefault().getLanguage());
        map.put("paypalId", "");
        map.put("facebookId", id);
        map.put("googleId", "");
        map.put("socialType", 0);
        map.put("likeYn", "N");
        map.put("profileUrl", photourl);
        map.put("birthDay", "");
        map.put("buildModel", Build.MODEL);
        map.put("timeZone", UTCDateUtil.getGmttoFloat());
        map.put("appType", 1);
        map.put("facebookAccessToken", pref.getString("facebook_access_token", ""));

        // The server base address comes from the host string resource.
        String _h = context.getString(R.string.host);
        HttpUtil.getHttpJson(_h + "User/insertUserNew", map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {

            @Override
            public void onResult(JSONObject result, int responseCode) {
                // A null result returns silently, with no error message.
                if (result != null) {
                    if (HttpUtil.isNetworkSuccess(responseCode) && result != null) {
                        try {
                            // An errorCode of 0 means the server accepted the user, and the data
                            // object is then required.
                            if (result.getInt("errorCode") == 0) {
                                JSONObject data = result.getJSONObject("data");
                                // New account: a conversion is reported, and the device check
                                // below decides between the sign-up and returning-device tracking.
                                if (data.getInt(LoginInfo.IS_NEW_USER) > 0) {
                                    AdWordsConversionReporter.reportWithConversionId(MainActivity.mobileActivity, context.getResources().getString(R.string.googlead_conversionid), context.getString(R.string.googlead_conversionlabel), String.valueOf(0.001), true);
                                    try {
                                        // Everything inside this try catches Exception, so a
                                        // failure here skips the remaining steps of the block but
                                        // still reaches the registration event and the save below.
                                        if (data.getInt(LoginInfo.IS_DEVICE_NEW_USER) > 0) {

                                            // Reporting failures are swallowed so they cannot stop
                                            // the sign-up.
                                            try {
                                                RewardedActionReporter.create(context.getString(R.string.fyber_advertiser_appid), "RG123").report(context);
                                                RewardedActionReporter.create(context.getString(R.string.fyber_advertiser_appid), "RGMY123").report(context);
                                                RewardedActionReporter.create(context.getString(R.string.fyber_advertiser_appid), "EN123").report(context);
                                            } catch (Exception e) {
                                            }
                                            Tracker t = ((torlerio) context.getApplicationContext()).getTracker(
                                                    torlerio.TrackerName.APP_TRACKER);

                                            t.send(new HitBuilders.EventBuilder()
                                                    .setCategory("TorlerioLocker")
                                                    .setAction("SignUp")
                                                    .setLabel("NEW_USER").build());

                                            try {
                                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                                AppsFlyerLib.trackEvent(context, "af_complete_registration", eventValue);
                                                // facebookId is non-null here because null ids
                                                // return earlier. The email may still be "".
                                                AppsFlyerLib.setCustomerUserId(map.get("facebookId").toString());
                                                AppsFlyerLib.setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, map.get(LoginInfo.EMAIL).toString());
                                            } catch (Exception e) {
                                            }

                                            //초대코드 activity
                                            Intent intent = new Intent(context, InviteCodeActivity.class);
                                            // The invite-code screen is opened, while the calling
                                            // activity is finished further below.
                                            context.startActivity(intent);
                                        } else {
                                            Tracker t = ((torlerio) context.getApplicationContext()).getTracker(
                                                    torlerio.TrackerName.APP_TRACKER);

                                            t.send(new HitBuilders.EventBuilder()
                                                    .setCategory("TorlerioLocker")
                                                    .setAction("SignUp")
                                                    .setLabel("OLD_USER").build());
                                        }
                                    } catch (Exception e) {
                                    }

                                    AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                } else {
                                    // Existing account: only a Facebook login is tracked.
                                    Tracker t = ((torlerio) context.getApplicationContext()).getTracker(
                                            torlerio.TrackerName.APP_TRACKER);

                                    t.send(new HitBuilders.EventBuilder()
                                            .setCategory("TorlerioLocker")
                                            .setAction("Login")
                                            .setLabel("FACEBOOK").build());
                                    try {
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        AppsFlyerLib.trackEvent(context, "af_login", eventValue);
                                        AppsFlyerLib.setCustomerUserId(map.get("facebookId").toString());
                                        AppsFlyerLib.setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, map.get(LoginInfo.EMAIL).toString());
                                    } catch (Exception e) {
                                    }
                                }
                                // Runs for both new and existing accounts. A missing key in data
                                // throws JSONException before commit, so nothing is saved and the
                                // activity stays open.
                                SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // 0 marks a Facebook user. getIdForCallBack then returns the saved
                                // Facebook id, and checkEmailVerification returns true.
                                editor.putInt(LoginInfo.USER_TYPE, 0);
                                editor.putString(LoginInfo.AT, data.getString(LoginInfo.AT));
                                editor.putInt(LoginInfo.IS_NEW_USER, data.getInt(LoginInfo.IS_NEW_USER));
                                editor.putInt(LoginInfo.IS_DEVICE_NEW_USER, data.getInt(LoginInfo.IS_DEVICE_NEW_USER));
                                editor.putInt(LoginInfo.USER_TUTORIAL_CNT, data.getInt("USER_TUTORIAL_CNT"));
                                editor.commit();
                                // Any existing push registration is dropped first so a fresh one
                                // is requested. The activity then reports RESULT_OK and finishes.
                                if (GCMRegistrar.isRegistered(context))
                                    GCMRegistrar.unregister(context);
                                GCMRegistrar.register(context, context.getString(R.string.push_id));
                                ((Activity) context).setResult(Activity.RESULT_OK);
                                ((Activity) context).finish();
                            } else {
                                // The server's own error code is shown when it is not 0.
                                ReslutCode.showErrorMSG(context, result.getInt("errorCode"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the user sees no message.
                            e.printStackTrace();
                        }
                    } else {
                        // A failed HTTP status is shown using the response code.
                        ReslutCode.showErrorMSG(context, responseCode);
                    }
                }
            }
        });
    }

    /**
     * Only a device locale with country KR is checked. It opens TermsActivity until the TERMS flag
     * has been saved as true.
     */
    public static void checkTerms(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        if (!Locale.getDefault().getCountry().toUpperCase().equals("KR"))
            return;
        boolean _terms = pref.getBoolean(LoginInfo.TERMS, false);
        if (!_terms) {
            Intent _intent = new Intent(context, TermsActivity.class);
            context.startActivity(_intent);
        }
    }

    /**
     * SharedPreferences applies clear before the puts, whatever order they were called in. Null
     * strings remove their keys, and FAE keeps the later long 0. Afterwards the file holds only
     * INVITED=false, ISFIRST=false, FAE=0 and TAD_TOKEN=0.
     */
    public static void clearLoginfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AT, null);
        editor.putString(FAT, null);
        editor.putString(FAE, null);
        editor.putString(ID, null);
        editor.putBoolean(INVITED, false);
        editor.putBoolean(ISFIRST, false);
        editor.putLong(FAE, 0);
        editor.putLong(TAD_TOKEN, 0);
        editor.clear();
        editor.apply();
    }

    /**
     * True whenever any access token is stored, so it returns false right after clearLoginfo.
     */
    public static boolean checkLogin(Context _context) {
        SharedPreferences _pref = _context.getApplicationContext().getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        String _at = _pref.getString(AT, null);
        return _at != null;
    }

    /**
     * Only USER_TYPE 1 needs IS_VERIFICATION_EMAIL to equal 1. Every other type, including the 0
     * written by insertUser, returns true.
     */
    public static boolean checkEmailVerification(Context _context) {
        SharedPreferences _pref = _context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        if (_pref.getInt(USER_TYPE, 0) == 1) {
            return _pref.getInt(IS_VERIFICATION_EMAIL, 0) == 1 ? true : false;
        }
        return true;
    }

}
