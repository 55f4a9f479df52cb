// Stand-in for the AdWords conversion tracking SDK's InstallReceiver (outside attribution service; not on Maven Central). Ignores the referrer.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
