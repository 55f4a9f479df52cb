package com.torlerio.whafflock.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;

/**
 * Facebook login dialog, opened by TermsActivity. The login button starts LoginInfo.FacebookLogin;
 * on success LoginInfo registers the user, sets RESULT_OK and finishes this activity.
 */
public class LoginActivity extends AlertDialogActivity {

    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int[] getTexts() {
        return new int[] {R.string.app_name, R.string.login_facebook_desc, R.string.login_facebook, R.string.cancel};
    }

    @Override
    protected void onOk() {
        LoginInfo.FacebookLogin(LoginActivity.this, callbackManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result reaches LoginInfo's callback only through the CallbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
