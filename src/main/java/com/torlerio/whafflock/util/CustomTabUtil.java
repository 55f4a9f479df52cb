/*
 * Opens web pages in a Chrome Custom Tab with a share button, toolbar color and slide animations.
 * The constructor starts binding to Chrome's custom tabs service; when the connection arrives, the
 * client is stored and warmed up, and later launches attach a session that reports navigation
 * events to an optional UrlCallback. A launch made before the connection arrives still opens the
 * page but without a session, so its callback never fires. unbind() releases the binding the
 * constructor made.
 */
package com.torlerio.whafflock.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ShareBroadcastReceiver;

public class CustomTabUtil {
    private CustomTabsClient mCustomTabsClient;
    private CustomTabsServiceConnection mConnection;
    private Context mContext;
    /**
     * Result of the bind request; when false, launchUrl does nothing at all.
     */
    private boolean mIsEnable;
    private String packageName = "com.android.chrome";

    public interface UrlCallback {
        void started();
        void finished();
        void failed();
        void aborted();
    }

    public CustomTabUtil(Context context) {
        mContext = context;
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName);

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mCustomTabsClient = customTabsClient;
                // Asks the browser to warm up ahead of the first launch; the flags argument is 0.
                mCustomTabsClient.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared on disconnect so getSession returns null and launches fall back to a tab
                // without a session.
                mCustomTabsClient = null;
            }
        };

        mIsEnable = CustomTabsClient.bindCustomTabsService(mContext, packageName, mConnection);
    }

    public void launchUrl(String url) {
        launchUrl(url, null);
    }

    public void launchUrl(String url, final UrlCallback callback) {
        if (!mIsEnable)
            return;

        Intent intent = new Intent(mContext.getApplicationContext(), ShareBroadcastReceiver.class);
        intent.putExtra("content", url);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every launch reuse one PendingIntent and
        // replace its "content" extra, so the share button carries the most recently launched URL.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CustomTabsSession session = getSession(callback);
        CustomTabsIntent.Builder intentBuilder;
        if (session == null)
            intentBuilder = new CustomTabsIntent.Builder();
        else
            intentBuilder = new CustomTabsIntent.Builder(session);

        Bitmap shareImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sharethis_xxl);

        intentBuilder.setShowTitle(false);
        intentBuilder.setActionButton(shareImage, "Share Article", pendingIntent);
        intentBuilder.setToolbarColor(Color.parseColor("#FF4A2C"));
        intentBuilder.setStartAnimations(mContext, R.anim.in_right, 0);
        intentBuilder.setExitAnimations(mContext, 0, R.anim.out_left);

        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // Needed because mContext may not be an Activity; setFlags replaces any flags already on
        // the intent.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(mContext, Uri.parse(url));
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void unbind() {
        mContext.unbindService(mConnection);
    }

    public CustomTabsSession getSession(final UrlCallback callback) {
        // Null until the service connection has delivered a client.
        if (mCustomTabsClient == null)
            return null;

        return mCustomTabsClient.newSession(new CustomTabsCallback() {
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                super.onNavigationEvent(navigationEvent, extras);

                // Other event codes are ignored, and a null callback turns every event into a
                // no-op.
                switch (navigationEvent) {
                    case NAVIGATION_STARTED:
                        if (callback != null)
                            callback.started();
                        break;
                    case NAVIGATION_FINISHED:
                        if (callback != null)
                            callback.finished();
                        break;
                    case NAVIGATION_FAILED:
                        if (callback != null)
                            callback.failed();
                        break;
                    case NAVIGATION_ABORTED:
                        if (callback != null)
                            callback.aborted();
                        break;
                }
            }

            @Override
            public void extraCallback(String callbackName, Bundle args) {
                super.extraCallback(callbackName, args);

                // Extra callbacks from the browser are only logged.
                LogUtil.D("customtab extraCallback:" + callbackName);
            }
        });
    }
}
