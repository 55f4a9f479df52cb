/*
 * Shows the terms in a dialog-sized window and moves on to login only when both boxes are ticked.
 * The IMEI box can be ticked only by an OK result from ImeiActivity, while the agreement box
 * toggles on tap. Start saves "terms" as true in the "myPrifle" preferences and opens
 * LoginActivity; whatever LoginActivity returns, this activity then finishes with RESULT_OK.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.R;

public class TermsActivity extends Activity {

    /**
     * Request codes that onActivityResult uses to tell the IMEI screen from the login screen.
     */
    final int IMEI_CODE=1;
    final int LOGINACTIVITY_CODE=2;
    Button btnStart,btnCancel;
    CheckBox checkAgree,checkImei;
    RelativeLayout checkLayout,layoutImei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_terms);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window from the screen: a width of 1080 pixels gives 961 (1080 × 0.89 = 961.2,
        // truncated), and a height of 1920 gives 1440 at 0.75; y moves the centred window by 62
        // pixels.
        getWindow().getAttributes().width = (int) (width*0.89F);
        getWindow().getAttributes().y=62;


        getWindow().setGravity(Gravity.CENTER);
        getWindow().getAttributes().height=(int) (height*0.75F);


        btnStart=(Button) findViewById(R.id.btnStart);
        btnCancel=(Button) findViewById(R.id.btnCancel);
        checkAgree=(CheckBox) findViewById(R.id.checkAgree);
        checkLayout=(RelativeLayout) findViewById(R.id.layoutArgree);

        layoutImei=(RelativeLayout) findViewById(R.id.layoutImei);
        checkImei=(CheckBox) findViewById(R.id.checkImei);

        layoutImei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a ticked IMEI box only unticks it; ticking it needs ImeiActivity to
                // return RESULT_OK.
                if(checkImei.isChecked()){
                    checkImei.setChecked(false);
                }
                else{
                    Intent intent = new Intent(TermsActivity.this, ImeiActivity.class);
                    startActivityForResult(intent,IMEI_CODE);
                }
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkAgree.isChecked()) {
                    checkAgree.setChecked(false);
                } else {
                    checkAgree.setChecked(true);
                }

            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkAgree.isChecked() && checkImei.isChecked()) {
                    Log.d("TermsActivity","terms btnStart onclick");
                    // commit writes synchronously, so the flag is stored before LoginActivity
                    // starts.
                    SharedPreferences pref = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("terms", true);
                    edit.commit();
                    Intent intent = new Intent(TermsActivity.this,LoginActivity.class);
                    startActivityForResult(intent,LOGINACTIVITY_CODE);
                }
                else Toast.makeText(getApplicationContext(), R.string.need_term_agree, Toast.LENGTH_LONG).show();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An IMEI result other than OK leaves the box unticked and falls through with no effect.
        if(requestCode==IMEI_CODE && resultCode==Activity.RESULT_OK) {
            checkImei.setChecked(true);
            return;
        }

        // Any result from LoginActivity, including a cancel, ends this screen with RESULT_OK.
        if(requestCode == LOGINACTIVITY_CODE) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static LoginPopup.TempActivity reference when this screen is destroyed.
        LoginPopup.TempActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Returning false leaves the touch unconsumed and keeps it from reaching the window's
        // views.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Ignore touches outside the dialog window
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
