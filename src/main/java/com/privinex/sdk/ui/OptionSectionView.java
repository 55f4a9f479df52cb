/*
 * Section header row for an options list, with a label and a separator line that the adapter shows
 * or hides by position.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;

public class OptionSectionView extends RelativeLayout {

    private TextView name;
    private View mSeparator;

    public OptionSectionView(Context context) {
        super(context);
    }

    public OptionSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        // Lookups happen after inflation, so setModel and the separator methods need an inflated
        // view.
        name = (TextView) findViewById(R.id.option_list_section_name);
        mSeparator = findViewById(R.id.option_list_section_separator);
    }

    public void setModel(String text) {
        name.setText(text);
    }

    /**
     * INVISIBLE keeps the separator's space, so header heights stay the same whether or not it
     * shows.
     */
    public void hideSeparator() { mSeparator.setVisibility(View.INVISIBLE); }

    public void showSeparator() {
        mSeparator.setVisibility(View.VISIBLE);
    }

}
