package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlerio.whafflock.R;

/**
 * A dialog screen of custom_dialog_alert: a title, a text and two buttons. The OK button runs
 * onOk; the cancel button returns RESULT_CANCELED. Touches outside the dialog window are dropped.
 */
public abstract class AlertDialogActivity extends Activity {

    TextView txtTitle;
    TextView txtDesc;
    Button btnOk;
    Button btnCancel;

    /** The string ids of the title, the text, the OK and the cancel button. */
    protected abstract int[] getTexts();

    protected abstract void onOk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_alert);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        int[] texts = getTexts();
        txtTitle.setText(texts[0]);
        txtDesc.setText(texts[1]);
        btnOk.setText(texts[2]);
        btnCancel.setText(texts[3]);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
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
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
