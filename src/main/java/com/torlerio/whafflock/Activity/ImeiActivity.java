package com.torlerio.whafflock.Activity;

import android.content.SharedPreferences;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;

/**
 * Consent dialog for reading the phone state (device id). Agreeing stores IMEI_AGREE and returns
 * RESULT_OK; cancelling returns RESULT_CANCELED.
 */
public class ImeiActivity extends AlertDialogActivity {

    @Override
    protected int[] getTexts() {
        return new int[] {R.string.information, R.string.imei_agree_desc, R.string.ok, R.string.cancel};
    }

    @Override
    protected void onOk() {
        SharedPreferences pref = getSharedPreferences("myPrifle", MODE_PRIVATE);
        pref.edit().putBoolean(LoginInfo.IMEI_AGREE, true).commit();
        setResult(RESULT_OK);
        finish();
    }
}
