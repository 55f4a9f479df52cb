/*
 * Holds the integer codes that server results are compared against, and turns error codes into
 * feedback for the user. AttendanceFragment compares OkCode against an activity result code; the
 * other constants are values of the errorCode field in JSON responses. showErrorMSG branches on
 * the code. Device and user bans show a dialog that can't be cancelled and that finishes the
 * activity. A login mismatch clears login data and restarts MainActivity. An outdated version
 * sends the user to the market page, and an already-completed offer shows a plain alert. Any other
 * code falls through to a network-error toast.
 */
package com.torlerio.whafflock.Auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.view.CustomDialog;

import org.json.JSONObject;

public class ReslutCode {
    //response
    public static final int OkCode = 200;

    //json 안의 코드
    public static final int JsonOKCode		    = 0;
    /**
     * Callers pass this when a response's errorCode isn't JsonOKCode; it is also the only code for
     * which showWaring shows anything.
     */
    public static final int ErrorCode			= 1;
    public static final int MismatchCode		= 2;
    public static final int NOT_LATEST_VERSION	= 4;
    public static final int NOT_ALLOWED_DEVICE	= 5;
    public static final int NOT_ALLOWED_USER    = 6;
    public static final int ALEADY_COMPLETE_OFFER      = 7;
    public static final int ALEADY_TODAY_DAILY_PLAY    = 9;

    public static final int MISSMATCH_LOGIN_DATA 	   = 13;

    /**
     * A single toast is reused across calls, so repeated errors replace its text instead of
     * stacking. It is built with the application context of the first context passed in.
     */
    private static Toast error_toast = null;


    /**
     * Same as the three-argument form with null data, so a NOT_LATEST_VERSION error links to this
     * app's own package.
     */
    public static void showErrorMSG(final Context context, int errorCode)
    {
        showErrorMSG(context, errorCode, null);
    }

    /**
     * The ban and version branches cast context to Activity, so it must be one there; the mismatch
     * branch needs only a Context. Codes 0, 1, 9 and 13, and any unknown value, reach the final
     * else.
     */
    public static void showErrorMSG(final Context context, int errorCode, final JSONObject data){
        if (errorCode == ReslutCode.NOT_ALLOWED_DEVICE) {

            final CustomDialog builder = new CustomDialog(context);
            // The dialog can't be cancelled, so OK is the only way out, and it finishes the
            // activity.
            builder.setCancelable(false);
            builder.setupinfoDialog(R.string.information, R.string.not_allowed_device_msg, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = (Activity)context;
                    activity.finish();
                }
            });
            // Showing is skipped when the activity is already finishing, and any exception from
            // showDialog is swallowed, so the dialog may simply not appear.
            if (!((Activity) context).isFinishing()) {
                try {
                    builder.showDialog();
                }
                catch(Exception ex){}
            }

        }
        else if(errorCode == ReslutCode.NOT_ALLOWED_USER){
            final CustomDialog builder = new CustomDialog(context);
            builder.setCancelable(false);
            builder.setupinfoDialog(R.string.information, R.string.not_allowed_user_msg, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = (Activity)context;
                    activity.finish();
                }
            });
            if (!((Activity) context).isFinishing()) {
                try {
                    builder.showDialog();
                }
                catch(Exception ex){}
            }
        }
        else if (errorCode == ReslutCode.MismatchCode) {
            Toast.makeText(context, R.string.not_duplicate_device, Toast.LENGTH_LONG).show();
            // Login data is cleared before MainActivity restarts with NEW_TASK and CLEAR_TOP; this
            // branch doesn't finish the current activity itself.
            LoginInfo.clearLoginfo(context);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        } else if(errorCode == ReslutCode.NOT_LATEST_VERSION){
            final CustomDialog builder = new CustomDialog(context);
            builder.setCancelable(false);
            builder.setupinfoDialog(R.string.information, R.string.not_latest_err_msg, R.string.information, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(data != null){try {
                            Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.getString("PACKAGE")));
                            linkintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            linkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            linkintent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                            context.startActivity(linkintent);
                            Activity activity = (Activity)context;
                            activity.finish();
                        }catch (Exception e){
                            Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                            linkintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            linkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            linkintent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                            context.startActivity(linkintent);
                            Activity activity = (Activity)context;
                            activity.finish();
                        }
                    }
                    else {
                        Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        linkintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        linkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        linkintent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        context.startActivity(linkintent);
                        Activity activity = (Activity)context;
                        activity.finish();
                    }
                }
            });
            if (!((Activity) context).isFinishing()) {
                try {
                    builder.showDialog();
                }
                catch(Exception ex){}
            }
        }  else if (errorCode == ReslutCode.ALEADY_COMPLETE_OFFER) {

            // Uses the platform AlertDialog rather than CustomDialog; its OK button only dismisses
            // the dialog and leaves the activity running.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.information));
            builder.setMessage(context.getResources().getString(R.string.aleady_complete_offer));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface popDialog, int which) {
                    popDialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            // Passes the constant ErrorCode instead of errorCode, so every code reaching this
            // branch shows the same network-error text.
            showWaring(context, ErrorCode);
        }

    }

    /**
     * Creates the shared toast on the first call, with warning_of_total as its initial text. Only
     * ErrorCode sets the network_error text and shows the toast, returning true. Any other code
     * returns false and shows nothing, so the initial text is never seen.
     */
    private static boolean showWaring(Context context, int errorCode) {
        boolean isFind = false;
        if (error_toast == null)
            error_toast = Toast.makeText(context.getApplicationContext(), R.string.warning_of_total, Toast.LENGTH_SHORT);
        if (errorCode == ErrorCode) {
            isFind = true;
            error_toast.setText(R.string.network_error);
        }

        if (isFind) {
            error_toast.show();
        }

        return isFind;
    }


}
