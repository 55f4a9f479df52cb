/*
 * Static helpers that gate signed-in features. checkLoginForPopUp asks LoginInfo whether the user
 * is logged in and then whether the email is verified. On the first failed check it opens the
 * matching CustomDialog and returns false. The login dialog's OK button clears stored login data
 * and opens TermsActivity through loginFaceBook. The email dialog's OK button asks the server to
 * resend the verification email. doLogout clears stored state and restarts MainActivity on a fresh
 * task.
 */
package com.torlerio.whafflock.Auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.TermsActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPopup {


    /**
     * Set in loginFaceBook to the activity that last started TermsActivity, by a cast, so the
     * context passed there must be an Activity; being static, it keeps that reference until
     * overwritten.
     */
    public static Activity TempActivity;

    /**
     * Returns true only when both checks pass, and the verification check runs only for a
     * logged-in user; callers return early on false because a dialog is already showing.
     */
    public static boolean checkLoginForPopUp(final Context context) {

        if (!LoginInfo.checkLogin(context)) {
            showLogin(context);
            return false;
        } else {
            if (!LoginInfo.checkEmailVerification(context)) {
                showEmailCheck(context);
                return false;
            }
        }

        return true;
    }

    public static void showEmailCheck(final Context context) {
        // Read only for the stored "email" value put into the dialog text; a missing key shows an
        // empty string.
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        CustomDialog builder = new CustomDialog(context);
        DialogInterface.OnClickListener mOkDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = context.getString(R.string.host) + "user/ResendVerificationEmail";
                HashMap<String, Object> param = new HashMap<String, Object>();

                // param starts empty, so the resend request carries only what LoginInfo.AutoAuth
                // puts into it.
                LoginInfo.AutoAuth(context, param);


                HttpUtil.getHttpJson(url, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, int statusCode) {
                        try {
                            // A null result or any errorCode other than JsonOKCode is ignored with
                            // no message; a response without an errorCode key throws
                            // JSONException, which is only printed.
                            if (result != null && result.getInt("errorCode") == ReslutCode.JsonOKCode) {
                                Toast.makeText(context, R.string.email_verification_resend_complete, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                });
            }
        };

        // The resend button gets mOkDialog, while the cancel button gets no listener and so only
        // closes the dialog.
        builder.setupDialog(R.string.need_email_verification_complete, context.getString(R.string.need_email_verification_complete_desc, pref.getString("email", "")), R.string.email_verification_resend, android.R.string.cancel, mOkDialog, null);

        builder.showDialog();
    }

    public static void showLogin(final Context context) {
        CustomDialog builder = new CustomDialog(context);
        DialogInterface.OnClickListener mOkDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Login data is cleared first, so the checkLogin test inside loginFaceBook runs
                // against the cleared state.
                LoginInfo.clearLoginfo(context);
                loginFaceBook(context);

            }
        };

        // Passes 0 for both button text ids, so the button labels are whatever CustomDialog uses
        // for 0.
        builder.setupDialog(R.string.information, R.string.not_login, 0, 0, mOkDialog, null);
        builder.showDialog();
    }


    public static void loginFaceBook(final Context context) {
        // Does nothing when already logged in; otherwise the context is cast to Activity, so a
        // non-Activity context throws ClassCastException here.
        if (!LoginInfo.checkLogin(context)) {
            final Intent intent = new Intent(context, TermsActivity.class);

            TempActivity = (Activity) context;

            TempActivity.startActivity(intent);
        }

    }


    public static void doLogout(Context context, Activity activity) {
        // Empties the "clickIds" entry in a separate preferences file and commits it synchronously
        // before login data is cleared.
        SharedPreferences prefs = activity.getSharedPreferences("FyberClickCheck", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("clickIds", "");
        prefsEditor.commit();

        LoginInfo.clearLoginfo(context);
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TOP brings MainActivity up with the activities above it removed; the
        // caller and, if set, the static MainActivity.mobileActivity are then finished, so no
        // signed-in screen stays behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        activity.finish();
        if (MainActivity.mobileActivity != null) {
            MainActivity.mobileActivity.finish();
        }
    }

}
