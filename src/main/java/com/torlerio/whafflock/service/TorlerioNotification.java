package com.torlerio.whafflock.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.NotificationDialogActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CurrencyConverter;

/**
 * Local notifications for pushes and rewards (earned money, notices, daily rewards, "come back"
 * money). They go to their own channel; the ongoing balance notification of ScreenDataReceiver
 * has another one.
 */
public class TorlerioNotification {

    /** Kind of NotificationFromTorlerio: money earned from an offer. */
    public static final int Sort_EARN = 1;

    private static final String TAG = "TorlerioNotification";
    private static final String CHANNEL_ID = "torlerio_push";

    /** NotificationFromTorlerio keeps one notification per kind: id = base + sort. */
    private static final int SORT_ID_BASE = 1000;

    /**
     * "Money earned" notification: title is the offer title, text the converted price. Opens the
     * start screen.
     */
    public static void NotificationFromTorlerio(Context context, String price, String title, int sort) {
        String money;
        try {
            money = CurrencyConverter.ConvertString(context, Float.parseFloat(price));
        } catch (Exception e) {
            money = price;
        }
        String desc = context.getString(R.string.reserve_complete, money);
        post(context, SORT_ID_BASE + sort, title, desc, null, mainIntent(context));
    }

    /**
     * Plain notification. imgUrl (may be null) is shown as a big picture once loaded; a null
     * contentIntent opens the start screen.
     */
    public static void Notification(Context context, String imgUrl, String title, String desc, Intent contentIntent) {
        Intent intent = contentIntent != null ? contentIntent : mainIntent(context);
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        post(context, id, title, desc, imgUrl, intent);
    }

    /**
     * "Come back" notification: opens NotificationDialogActivity, which shows savePrice
     * (COMBACK_MONEY). One notification per reserve guid.
     */
    public static void NotificatonNew(Context context, String title, String desc, String imgUrl, String savePrice, String guid) {
        Intent intent = new Intent(context, NotificationDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("COMBACK_MONEY", savePrice);
        int id = guid != null ? guid.hashCode() : (int) (System.currentTimeMillis() & 0x7fffffff);
        post(context, id, title, desc, imgUrl, intent);
    }

    private static Intent mainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Without an image the notification is posted at once; with one, after it has loaded (or failed). */
    private static void post(final Context context, final int id, final String title, final String desc,
                             final String imgUrl, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        if (imgUrl == null || imgUrl.length() == 0) {
            postNow(appContext, id, title, desc, null, intent);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try {
                    picture = Glide.with(appContext).load(imgUrl).asBitmap().into(512, 256).get();
                } catch (Exception e) {
                    Log.d(TAG, "image not loaded: " + e);
                }
                postNow(appContext, id, title, desc, picture, intent);
            }
        }).start();
    }

    private static void postNow(Context context, int id, String title, String desc, Bitmap picture, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent content = PendingIntent.getActivity(context, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.whafficon)
                .setContentTitle(title)
                .setContentText(desc)
                .setTicker(title)
                .setContentIntent(content)
                .setAutoCancel(true);

        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(desc));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
        }

        manager.notify(id, builder.build());
    }
}
