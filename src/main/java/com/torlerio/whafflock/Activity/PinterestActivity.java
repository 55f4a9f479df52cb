/*
 * Shows a dialog-styled screen for pinning a saved image to Pinterest. initUI reads the title and
 * icon from the launching intent and builds a content URI for an image file in external storage.
 * That URI feeds both the preview and the PinItButton, along with the web URL, the description and
 * pinListener. Cancel finishes the screen, and touches outside the window are dropped.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;
import com.torlerio.whafflock.R;

import java.io.File;

public class PinterestActivity extends Activity {
    private String WEB_URL;

    ImageView imgIcon, imgPinterest;
    TextView txtTitle;
    PinItButton btnPin;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_pin);
        initUI();
    }

    private void initUI() {
        WEB_URL = getResources().getString(R.string.web_url);


        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgPinterest = (ImageView) findViewById(R.id.imgPinterest);
        btnPin = (PinItButton) findViewById(R.id.btnPin);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        Intent intent = getIntent();

        // The path is the external storage root plus a folder string from resources, and the file
        // name is another string resource.
        String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.torlerio_imagefolder_url);
        String imgName = getResources().getString(R.string.torlerio_imagefile_url);
        File f = new File(imgPath, imgName);
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority, so the authority and file location must match the
        // provider's setup.
        Uri imgUri = FileProvider.getUriForFile(getApplicationContext(), "com.torlerio.whafflock.fileprovider", f);


        txtTitle.setText(intent.getStringExtra("title"));
        // "icon" is a drawable resource id, and -1 is the fallback when the extra is absent.
        imgIcon.setImageResource(intent.getIntExtra("icon", -1));

        imgPinterest.setImageURI(imgUri);
        String description = getResources().getString(R.string.pin_description);

        btnPin.setImageUri(imgUri);
        btnPin.setUrl(WEB_URL);
        btnPin.setDescription(description);
        btnPin.setListener(pinListener);
        // The partner id is set through a static method, so it applies to the PinItButton class as
        // a whole.
        PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");//App id
        setListener();
    }


    private void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * A field initializer, so it exists before onCreate hands it to the button. Every callback
     * only calls the library's own handling.
     */
    PinItListener pinListener = new PinItListener() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onComplete(boolean completed) {
            super.onComplete(completed);
        }

        @Override
        public void onException(Exception e) {
            super.onException(e);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Outside touches are dropped without dispatch, so they never reach the pin button or the
        // activity's onTouchEvent.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
