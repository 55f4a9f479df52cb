/*
 * Starts the lock-screen service through Lockscreen whenever any broadcast reaches this receiver,
 * without checking the intent's action.
 */
package com.torlerio.whafflock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlerio.whafflock.util.Lockscreen;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Lockscreen.getInstance(context).startLockscreenService();
    }
}
