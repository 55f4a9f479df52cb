/*
 * Reports a completed install campaign when an app is installed. onReceive looks up the campaign
 * JSON saved for the new package. When that JSON holds both an auth key and a signature, it posts
 * them, along with the network type and installer, through a lazily created CampaignApi as request
 * type 13. onNetResponseListener handles the reply and only logs type-13 results.
 */
package com.igaworks.adpopcorn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.model.ApiResult;
import com.igaworks.adpopcorn.cores.network.CampaignApi;

import org.json.JSONObject;

public class IgawPackageReceiver extends BroadcastReceiver implements CampaignApi.NetResponseListener {
	final public String TAG = "IgawPackageReceiver";

	private CampaignApi requestManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(TAG, "Intent action : " + intent.getAction());

			// Any other action is ignored; a null action throws here and the outer handler catches
			// it, so nothing is sent.
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String installedPackageName = "";
				if (intent.getData() != null) {
					// For a URI like "package:com.example.app" this yields "com.example.app";
					// without data the lookup runs with an empty name.
					installedPackageName = intent.getData().getSchemeSpecificPart();
					Log.d(TAG, "installedPackageName : " + installedPackageName);
				}

				try {
					InstallCampaignStore store = InstallCampaignStore.getInstance();
					String installCampaignInfo = store.getCampaignInfo(context, installedPackageName);

					if (installCampaignInfo != null && installCampaignInfo.length() > 0) {
						String authKey = "";
						String sign = "";

						JSONObject installCampaignObj = new JSONObject(installCampaignInfo);

						if (installCampaignObj.has("authkey"))
							authKey = installCampaignObj.getString("authkey");

						if (installCampaignObj.has("sign"))
							sign = installCampaignObj.getString("sign");

						String installer = context.getPackageManager().getInstallerPackageName(installedPackageName);

						// Both values must be present and non-empty; otherwise no request is made.
						if (authKey != null && authKey.length() > 0 && sign != null && sign.length() > 0) {
							if (requestManager == null)
								requestManager = new CampaignApi(context);

							String url = "";
							if(SdkCore.staging) {
								url = "https://rpi-staging.reward-api.example/ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaignlistener";
							} else {
								url = "https://rpi.reward-api.example/ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaignlistener";
							}

							JSONObject object = new JSONObject();
							object.put("auth", authKey);
							object.put("network", CommonUtils.getNetworkType(context));
							object.put("sign", sign);

							// 설치 앱 스토어 정보
							object.put("installer", installer);

							// Type 13 must match the check in onNetResponseListener. If the
							// installer was null, org.json's put removed that key, so the body
							// carries only auth, network and sign.
							requestManager.request(13, url, object, this);
						}
					}
				} catch (Exception e) {
					// Malformed stored JSON or a failed lookup ends here with only a stack trace.
					ThrowableExtension.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onNetResponseListener(int ApiType, ApiResult result) {
		if (ApiType == 13) {
			logAutoCompleteReward(result);
		}
	}

	private void logAutoCompleteReward(ApiResult result) {
		// Logs only when a result exists and its message is non-empty.
		if (result != null && result.getMessage().length() > 0) {
			try {
				Log.d(TAG, "callbackAutoCompleteRewardCPI string = " + result.getMessage());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
