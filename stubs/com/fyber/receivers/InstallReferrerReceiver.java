// Stand-in for the Fyber SDK's InstallReferrerReceiver (outside attribution service; not on Maven Central). Ignores the referrer.
package com.fyber.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
