/*
 * Dispatches broadcasts by action. Both pay actions forward intent extras to the ad server that
 * AdSettings returns. An install referrer is parsed once, and its tnk_ref and tnk_sid values are
 * saved through AdIntervalChecker. A fresh package install starts an InstallVerifyThread when a
 * stored ad id above zero exists for that package.
 */
package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

/**
 * tnkad sdk 내부적으로 사용하는 리시버를 정의한다.
 * 
 */
public class TnkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.i("tnkad", "tnk receiver " + action);

        if ("com.tnkfactory.action.PAY_FOR_START".equals(action)) {
            String app_hex = intent.getStringExtra("app_hex");
            String adid = intent.getStringExtra("adid");
            AdSettings.getInstance(context).getAdServer().onPayForStart(context, app_hex, adid);
        }
        // This is a separate if rather than an else-if, but the action strings differ, so at most
        // one branch runs.
        if ("com.tnkfactory.action.PAY_FOR_ACTION".equals(action)) {
            String actionName = intent.getStringExtra("actn_nm");
            String app_hex = intent.getStringExtra("app_hex");
            String adid = intent.getStringExtra("adid");
            AdSettings.getInstance(context).getAdServer().onPayForAction(context, actionName, app_hex, adid);
        } else if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            // The handled mark is set before parsing, so a referrer that fails to parse is not
            // tried again.
            if (AdIntervalChecker.hasReferrerHandled(context)) {
                return;
            }

            AdIntervalChecker.markReferrerHandled(context);

            Bundle extras = intent.getExtras();
            String referrerStr = null;
            if (extras != null && extras.containsKey("referrer")) {

                try {
                    referrerStr = extras.getString("referrer");
                    // Decoding and then replacing leftover escapes handles a doubly encoded
                    // referrer; for example, "tnk_ref%253D12" decodes to "tnk_ref%3D12" and then
                    // becomes "tnk_ref=12".
                    referrerStr = URLDecoder.decode(referrerStr, "utf-8");
                    referrerStr = referrerStr.replace("%3D", "=");
                    referrerStr = referrerStr.replace("%3d", "=");
                    referrerStr = referrerStr.replace("%26", "&");

                    Log.i("tnkad", "## referrer = " + referrerStr);

                    String[] referrers = referrerStr.split("&");
                    int cnt = referrers.length;
                    for (int i = 0; i < cnt; i++) {
                        String referrer = referrers[i];
                        if (referrer.startsWith("tnk_ref=")) {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below swallows, so any pairs after it, such as tnk_sid, are skipped.
                            int referrer_id = Integer.parseInt(referrer.replace("tnk_ref=", ""));

                            // referrer_id 를 저장한다.
                            AdIntervalChecker.saveReferrerId(context, referrer_id);
                        } else if (referrer.startsWith("tnk_sid=")) {
                            String sid = referrer.replace("tnk_sid=", "");
                            AdIntervalChecker.saveSid(context, sid);
                        }
                    }
                } catch (Exception e) {
                    // 잘못된 referrer 값은 무시한다.
                }
            }
            // extras and referrerStr may both be null here, and they are logged as null.
            Log.d("tnkad", "install referrer : " + extras + " , " + referrerStr);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The intent data is a package: URI, and its scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            // App updates set EXTRA_REPLACING and are skipped; only fresh installs are checked.
            if (!replace) {
                long adid =AdIntervalChecker.getAdId(context, packageName);
                if (adid > 0) {
                    // onReceive runs on the main thread, so verification runs on its own thread.
                    Thread thread = new InstallVerifyThread(this, context, packageName, adid);
                    thread.start();
                }
            }
        }
    }

    protected void onPayment(Context context, long adid, int item_count, int price) {

    }
}
