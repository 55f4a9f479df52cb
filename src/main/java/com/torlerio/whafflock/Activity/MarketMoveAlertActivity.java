package com.torlerio.whafflock.Activity;

import android.content.Intent;
import android.net.Uri;

import com.torlerio.whafflock.R;

/**
 * Dialog asking the user to rate the app in the market (after the first payout and the second
 * completed offer). The review button opens this app's market page.
 */
public class MarketMoveAlertActivity extends AlertDialogActivity {

    @Override
    protected int[] getTexts() {
        return new int[] {R.string.app_name, R.string.market_move_desc, R.string.review, R.string.close};
    }

    @Override
    protected void onOk() {
        try {
            Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            linkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(linkintent);
        } catch (Exception e) {
            // No market app: the dialog just closes.
        }
        finish();
    }
}
