// Stand-in for the Pinterest PinIt SDK's PinItButton (outside share service; not on Maven Central).
// There is no Pinterest here: a click calls the listener's onStart, then onComplete(false).
package com.pinterest.pinit;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PinItButton extends Button {

    private PinItListener listener;

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Pin it");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onStart();
                listener.onComplete(false);
            }
        });
    }

    public static void setPartnerId(String partnerId) {
    }

    public void setImageUri(Uri uri) {
    }

    public void setUrl(String url) {
    }

    public void setDescription(String description) {
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }
}
