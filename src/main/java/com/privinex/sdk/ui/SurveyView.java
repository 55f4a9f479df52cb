/*
 * List row for one survey. After inflation it caches the name, minutes and credits views and
 * builds a US-locale number formatter. setModel then fills those views from a Survey, so it must
 * only be called after inflation.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class SurveyView extends RelativeLayout {

    final private String TAG = Util.tag(this.getClass().getSimpleName());

    private TextView name;
    private TextView minutes;
    public Button creditsBtn;

    private DecimalFormat numberFormatter;

    public SurveyView(Context context) {
        super(context);
    }

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.name = (TextView) this.findViewById(R.id.adscend_survey_list_item_name);
        this.minutes = (TextView) this.findViewById(R.id.adscend_survey_list_item_minutes);
        this.creditsBtn = (Button) this.findViewById(R.id.adscend_survey_list_item_credits);

        // US-locale format with a comma as the grouping separator, so the output does not depend
        // on the device locale: "1500" is shown as "+1,500" and "12.5" as "+12.5".
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(symbols);
    }

    public void setModel(Survey s) {
        Log.d(TAG, s.toString());
        this.name.setText(s.name);
        // Example: minutes 10 gives "10 minutes survey".
        String min = s.minutes + " minutes survey";
        this.minutes.setText(min);
        // currencyCount must parse as a double; it is given a "+" prefix on the credits button.
        String credits = "+" + numberFormatter.format(Double.parseDouble(s.currencyCount));
        this.creditsBtn.setText(credits);
    }

}
