/*
 * When a package is installed, checks whether it waits in the IGAW or Tnk temp list. If it does,
 * the install is reported to the matching endpoint, and the row is marked PACKAGE_ADDED once the
 * server answers successfully. The IGAW table is tried first, and the Tnk table is consulted only
 * when IGAW has no pending row for the package. Both reporting methods build their parameters from
 * string resources and the "myPrifle" preferences and call HttpUtil.getHttpJson. The database
 * update happens inside that call's result callback, not before it.
 */
package com.torlerio.whafflock.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.TNKDto;
import com.torlerio.whafflock.db.IGAWTempListDao;
import com.torlerio.whafflock.db.TnkTempListDao;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.TnkEncryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PackageReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = "";
        try {
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name. With no data URI, getData() is null and the receiver returns.
            packageName = intent.getData().getSchemeSpecificPart();
        } catch (NullPointerException ne) {

            return;
        }

        SharedPreferences profile = context.getSharedPreferences("myPrifle", 0);

        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            IGAWTempListDao Igaw = new IGAWTempListDao(context);
            ContentValues IgawValues = Igaw.Detail(packageName);
            // Only a row still at PACKAGE_PREPARE is reported, so a package already marked added
            // is not sent again on reinstall.
            if (IgawValues != null && IgawValues.getAsInteger(IGAWTempListDao.ITEM_STATUS) == IGAWTempListDao.PACKAGE_PREPARE) {
                Igaw.close();
                IgaWreserve(context, packageName, IgawValues);
            } else {
                Igaw.close();

                TnkTempListDao tnk = new TnkTempListDao(context);

                TNKDto tnkItem = tnk.isTnkItem(packageName);

                // isTnkItem never returns null, so only the status comparison decides whether the
                // install is reported.
                if (tnkItem != null && tnkItem.getStatus() == TnkTempListDao.PACKAGE_PREPARE) {
                    tnk.close();
                    TnkReserve(context, tnkItem.getApp_id(), packageName);
                } else {
                    tnk.close();
                }

            }
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
        }

    }

    public static void StartPopDownload(Context ctx, final ContentValues values) {
    }

    public static void IgaWreserve(final Context context, final String packageName, final ContentValues values) {

        final SharedPreferences mPrefs = context.getSharedPreferences("myPrifle", 0);

        Map<String, Object> sparams = new HashMap<String, Object>();
        // The request sends the media key from resources, the row's campaign key, a device key
        // from CommonUtil, and the advertising id stored under googleplay_adid, which is empty if
        // never saved.
        sparams.put("mediakey", context.getResources().getString(R.string.igw_key));
        sparams.put("campaignkey", values.getAsString("CampaignKey"));

        sparams.put("usn", CommonUtil.getAndroidSecureKey(context));
        sparams.put("adid", mPrefs.getString("googleplay_adid", ""));

        String igaw_url = context.getResources().getString(R.string.igw_complete_url);
        HttpUtil.getHttpJson(igaw_url, sparams, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int status) {
                // Without a non-null result and a success status the row stays PACKAGE_PREPARE, so
                // the next install broadcast for this package tries again.
                if (result != null && HttpUtil.isNetworkSuccess(status)) {
                    try {
                        IGAWTempListDao Igaw = new IGAWTempListDao(context);
                        // Updates by package name, so every IGAW row for the package is marked
                        // added.
                        Igaw.updateAppItem(packageName, IGAWTempListDao.PACKAGE_ADDED);
                        Igaw.close();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });

    }

    public static void TnkReserve(final Context context, final String app_id, final String packageName) {

        final SharedPreferences mPrefs = context.getSharedPreferences("myPrifle", 0);

        final String AndroidAdvertisingId = mPrefs.getString("googleplay_adid", "");
        String imeiRet = "";
        String tnkAes = "";


        // Without READ_PHONE_STATE, imeiRet stays empty and the MAC-based value below is used.
        if( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imeiRet = CommonUtil.getImei(context);
        }

        String b = mPrefs.getString("wifiMacAddr", "");
        // If encryption throws, tnkAes stays empty and the request still goes out with an empty
        // user_id.
        try {

            // fall back to the wifi MAC address when no IMEI is available
            if (imeiRet == null || imeiRet.equals("")) {
                // The stored MAC is empty when wifiMacAddr was never saved, so the input is then
                // just "wf".
                tnkAes = TnkEncryption.encryptAES("wf" + b);
            } else {
                tnkAes = TnkEncryption.encryptAES(imeiRet);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        String host = context.getString(R.string.host);
        String tnkUrl = context.getResources().getString(R.string.tnk_torlerio_url);



        Map<String, Object> sparam = new HashMap<>();

        sparam.put("app_id", app_id);
        sparam.put("user_id", tnkAes);
        sparam.put("googlePlayADID", AndroidAdvertisingId);



        // tnk_torlerio_url is a path appended to host.
        tnkUrl = host + tnkUrl;
        HttpUtil.getHttpJson(tnkUrl, sparam, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int status) {
                if (HttpUtil.isNetworkSuccess(status)&& result != null) {
                    try {
                        // Only a ret_cd of "S" marks the row added. A missing ret_cd makes
                        // getString throw into the empty catch, leaving the row pending.
                        if (result.getString("ret_cd").equals("S")){
                            TnkTempListDao tnk = new TnkTempListDao(context);
                            tnk.updateAppItem(packageName, TnkTempListDao.PACKAGE_ADDED);
                            tnk.close();

                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }
}
