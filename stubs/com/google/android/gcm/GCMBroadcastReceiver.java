// Stand-in for the GCM client library's GCMBroadcastReceiver (outside push service; gcm.jar, not on Maven Central).
// The manifest's receiver for the push service's RECEIVE and REGISTRATION intents: hands each one
// to the app's <package>.GCMIntentService, as the library does.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
