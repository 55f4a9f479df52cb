package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;

/**
 * Consent dialog for reading the phone state (device id). Agreeing stores IMEI_AGREE and returns
 * RESULT_OK; cancelling returns RESULT_CANCELED.
 */
public class ImeiActivity extends Activity {

    TextView txtTitle;
    TextView txtDesc;
    Button btnOk;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_alert);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        txtTitle.setText(R.string.information);
        txtDesc.setText(R.string.imei_agree_desc);
        btnOk.setText(R.string.ok);
        btnCancel.setText(R.string.cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("myPrifle", MODE_PRIVATE);
                pref.edit().putBoolean(LoginInfo.IMEI_AGREE, true).commit();
                setResult(RESULT_OK);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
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
