/*
 * Runs a background check about ten seconds after an install event for one ad. It reports the ad
 * to the server only if the package is now installed, an interval record exists for the ad id and
 * the installer is not a market. Any exception is logged and the thread ends.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * 설치 확인.
 * 10초 동안 기다림..
 */
@SuppressWarnings({"UnusedDeclaration"})
class InstallVerifyThread extends Thread {

    final TnkReceiver receiver;
    private Context context = null;
    private AdRequester adRequester = null;
    private long adId = 0;
    private String packageName = null;


    public InstallVerifyThread(TnkReceiver receiver, Context ctx, String packageName, long adId) {
        super();
        this.receiver = receiver;
        this.context = ctx;
        this.adRequester = AdSettings.getInstance(context).getRequester();
        this.adId = adId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            // An interruption only shortens the wait; the checks below still run.
            sleep(10000);
        } catch (InterruptedException ignored) {
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(packageName + " APIS " + e.toString());
            // If the package is not installed yet, nothing is reported.
            return;
        }

        try {
            // Only ads that already have an AdIntervalChecker record for adId go on to be
            // reported.
            if (AdIntervalChecker.findRecord(context, adId) == null) return;

            String installerName = context.getPackageManager().getInstallerPackageName(packageName);
            if (ViewUtils.isMarketInstaller(installerName)) {
                ViewUtils.showMessage(context, AdConfig.getInstance().installMessage);
                return;
            }

            // The advertising id is resolved into the shared request params before
            // buildBaseRequest reads them.
            adRequester.resolveAdvertisingId(context, adRequester.requestParams);
            String service = UrlConstants.resolve(UrlConstants.SERVICE);
            String method = UrlConstants.resolve(UrlConstants.METHOD);
            ValueObject vo = (ValueObject) adRequester.callService(service, method, new Object[]{adRequester.requestParams.buildBaseRequest(context), adId});
            if (vo != null && vo.size() > 0) {
                int retCode = vo.getInt("ret_cd");
                // Only ret_cd 0 or 4 lead to the local install record; a null or empty reply
                // records nothing.
                if (retCode != 0 && retCode != 4) return;

                AdIntervalChecker.record(context, String.valueOf(adId), 0, "__tnk_install_", packageName);
            }
        } catch (Exception e1) {
            Logger.e("APIS " + e1.toString());
        }
    }

}
