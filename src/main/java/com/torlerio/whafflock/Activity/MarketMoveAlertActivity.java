package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlerio.whafflock.R;

/**
 * Dialog asking the user to rate the app in the market (after the first payout and the second
 * completed offer). The review button opens this app's market page.
 */
public class MarketMoveAlertActivity extends Activity {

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

        txtTitle.setText(R.string.app_name);
        txtDesc.setText(R.string.market_move_desc);
        btnOk.setText(R.string.review);
        btnCancel.setText(R.string.close);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    linkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(linkintent);
                } catch (Exception e) {
                    // No market app: the dialog just closes.
                }
                finish();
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
