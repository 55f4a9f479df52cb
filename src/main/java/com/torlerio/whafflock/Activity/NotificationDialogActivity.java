/*
 * Shows a dialog-styled notice with an amount read from the launching intent and an image loaded
 * by Glide. onCreate looks up the views, attaches the OK handler, starts the image load and then
 * formats the text with the converted amount. The image is scaled to the view's width when it
 * arrives. onDestroy clears LoginPopup.TempActivity, and touches outside the window are dropped.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CurrencyConverter;

public class NotificationDialogActivity extends Activity{
    Button btnOk;
    TextView txtNotification;
    ImageView imgNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_notification);
        getWindowManager().getDefaultDisplay();

        initUI();
        setkListener();
        // The load is asynchronous, so the text below is usually set before the image arrives.
        setImage();

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, and COMBACK_MONEY must hold number text such as "12.5" for
        // Float.valueOf; the empty default does not parse.
        String money = bundle.getString("COMBACK_MONEY", "");
        txtNotification.setText(String.format(getResources().getString(R.string.notification_alert_desc), CurrencyConverter.ConvertString(getApplicationContext(), Float.valueOf(money))));
    }

    private void setImage() {
        String url = "http://imagizer.imageshack.us/a/img908/3738/obOVrZ.png";
        Glide.with(this)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap == null){return;}

                        // The width is read when the bitmap arrives; a view not yet laid out
                        // reports 0, which gives a height of 0.
                        int targetWidth = imgNotification.getWidth();

                        int sourceWidth = bitmap.getWidth();
                        int sourceHeight = bitmap.getHeight();

                        // Calculate aspect ratio and use it to set new height
                        float ratio = (float) targetWidth / (float) sourceWidth;
                        // Keeps the aspect ratio at the view's width: a 300x200 bitmap in a
                        // 600-wide view gives a ratio of 2.0 and a height of 400.
                        int newHeight = (int) (sourceHeight * ratio);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);

                        // New LayoutParams replace those from the layout file, so the rule that
                        // keeps the image below R.id.view must be added again.
                        params.addRule(RelativeLayout.BELOW, R.id.view);
                        imgNotification.setLayoutParams(params);
                        imgNotification.setImageBitmap(bitmap);
                    }
                });

    }

    private void initUI() {
        btnOk = (Button) findViewById(R.id.btnOk);
        txtNotification = (TextView) findViewById(R.id.txtNotification);
        imgNotification = (ImageView) findViewById(R.id.imgNotification);
    }

    private void setkListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clears the static reference so LoginPopup no longer points at this finished screen.
        LoginPopup.TempActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Outside touches are dropped without dispatch, so they do not reach the activity's
        // onTouchEvent.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
