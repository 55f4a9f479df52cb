/*
 * Shows a screen built from a dialog layout whose two buttons both just close it, and drops
 * touches that fall outside the window's decor view.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.torlerio.whafflock.R;

public class VpnActivity extends Activity
{
    Button btnCancle;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_vpn);

        btnCancle = (Button)findViewById(R.id.btnCancel);
        btnOk = (Button)findViewById(R.id.btnOk);

        // Must run after both findViewById calls, or the button fields are still null when
        // listeners are attached.
        setListener();
    }


    /**
     * The OK and Cancel handlers are identical, so the caller cannot tell which button was
     * pressed.
     */
    public void setListener() {

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // A touch outside the decor view's hit rectangle returns false without being dispatched,
        // so it reaches no view in this window.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
