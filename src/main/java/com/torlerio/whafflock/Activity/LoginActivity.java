package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;

/**
 * Facebook login dialog, opened by TermsActivity. The login button starts LoginInfo.FacebookLogin;
 * on success LoginInfo registers the user, sets RESULT_OK and finishes this activity.
 */
public class LoginActivity extends Activity {

    CallbackManager callbackManager;

    TextView txtTitle;
    TextView txtDesc;
    Button btnOk;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_alert);

        callbackManager = CallbackManager.Factory.create();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        txtTitle.setText(R.string.app_name);
        txtDesc.setText(R.string.login_facebook_desc);
        btnOk.setText(R.string.login_facebook);
        btnCancel.setText(R.string.cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInfo.FacebookLogin(LoginActivity.this, callbackManager);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result reaches LoginInfo's callback only through the CallbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches outside the dialog window are dropped.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
