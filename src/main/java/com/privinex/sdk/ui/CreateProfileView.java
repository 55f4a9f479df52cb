/*
 * List row holding one button whose label advertises the currency reward for creating a survey
 * profile.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.privinex.sdk.R;
import com.privinex.sdk.util.Util;

/**
 * List item view holding the create-profile button
 *
 */
public class CreateProfileView extends RelativeLayout {
    private final String TAG = Util.tag(getClass().getSimpleName());
    public Button creditsBtn;

    public CreateProfileView(Context context) {
        super(context);
    }

    public CreateProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The button is found only once inflation finishes, so setCurrencyCount must not run
        // before onFinishInflate.
        creditsBtn = (Button) findViewById(R.id.adscend_list_item_createprofile_credits);
    }

    public void setCurrencyCount(String count) {

        // count must be non-null. For example, "50" gives "Earn +50", and an empty string falls
        // back to the create-profile prompt.
        if(!count.isEmpty()) {
            creditsBtn.setText("Earn +" + count);
        }else
            creditsBtn.setText("Create a survey profile");
    }
}
