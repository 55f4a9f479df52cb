package com.torlerio.whafflock.util;

import android.content.Context;
import android.content.Intent;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.service.LockscreenService;

/**
 * Starts the lock-screen service for a logged-in user (after boot and from the start screen).
 */
public class Lockscreen {

    private static Lockscreen sInstance;

    private final Context mContext;

    private Lockscreen(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One per application (a host that makes a new Application, as each test does, gets a new one). */
    public static synchronized Lockscreen getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Lockscreen(context);
        }
        return sInstance;
    }

    /** Does nothing while nobody is logged in; the service shows the lock screen only then. */
    public void startLockscreenService() {
        if (!LoginInfo.checkLogin(mContext)) {
            return;
        }
        mContext.startService(new Intent(mContext, LockscreenService.class));
    }
}
