/*
 * List row for one credit transaction: after inflation it caches the offer name, payout and date
 * views and builds a US-locale formatter with comma grouping. setModel must only be called after
 * inflation; it fills the name, reformats the timestamp and writes the payout with a "+" prefix.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TransactionView extends LinearLayout {

    final private String TAG = Util.tag(this.getClass().getSimpleName());

    private TextView offername;
    private TextView payout;
    private TextView date;

    private DecimalFormat numberFormatter;

    public TransactionView(Context context) {
        super(context);
    }

    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {

        // These views exist only once the row layout has been inflated.
        this.offername = (TextView) this.findViewById(R.id.list_item_transaction_offername);
        this.payout = (TextView) this.findViewById(R.id.list_item_transaction_payout);
        this.date = (TextView) this.findViewById(R.id.list_item_transaction_date);

        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(symbols);

    }

    public void setModel(Transaction t) {
        this.offername.setText(t.offerName);

        // Passes Util.dateString the input pattern (ISO style with a numeric zone offset) and the
        // display pattern "MM/dd/yyyy HH:mm:ss".
        String dateStr = Util.dateString(t.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy HH:mm:ss");
        this.date.setText(dateStr);

        // currencyAdjustment must parse as a double; for example "2500" is shown as "+2,500".
        String payoutStr = "+" + this.numberFormatter.format(Double.parseDouble(t.currencyAdjustment));
        this.payout.setText(payoutStr);
    }

}
