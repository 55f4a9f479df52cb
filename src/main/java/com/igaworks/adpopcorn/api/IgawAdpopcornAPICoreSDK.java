/*
 * Runs the offerwall flow as a chain of asynchronous POST requests, and every reply comes back
 * through onNetResponseListener keyed by the request type its sender used.
 * getOfferwallCampaignList checks permissions, fetches the list and keeps the parsed campaigns.
 * clickCampaign then looks a campaign up in that list and posts a check (type 2), whose reply
 * leads either to an installed-package check (type 4) or straight to a join (type 1). The join
 * reply opens a browser, launches an app, requests video details (type 11) or posts a completion
 * (type 5 or 19), and each step reports to the APICallbackListener. Per-click state lives in
 * instance fields that each click resets or overwrites, so a click only works after a successful
 * list fetch and replaces the state of the previous click.
 */
package com.igaworks.adpopcorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.cores.parser.CampaignListParser;
import com.igaworks.adpopcorn.cores.parser.VideoAdDetailParser;
import com.igaworks.adpopcorn.cores.network.CampaignApi;
import com.igaworks.adpopcorn.cores.DeviceStatus;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.model.ApiResult;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.cores.model.RewardDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own network listener: every CampaignApi request passes this, so all replies arrive
 * in onNetResponseListener on this instance.
 */
public class IgawAdpopcornAPICoreSDK implements CampaignApi.NetResponseListener {
    private final String TAG;
    /**
     * Set only when the package check finds an installed package for participation type 7 or 23
     * with user status 125. The next successful join reply then posts an install completion
     * instead of its usual action, and clears the flag.
     */
    private boolean isInstallSuccess;
    private boolean isTestMode;
    /**
     * Stored only by getOfferwallCampaignList; until then every result is dropped, because both
     * send methods skip a null listener.
     */
    private APICallbackListener apiCallbackListener;
    private Context context;
    /**
     * Auth token put in every request body. It starts from the selected campaign's own value, and
     * then the check and join replies each replace it with the server's Auth.
     */
    private String campaignAuth;
    /**
     * Key of the clicked campaign. It is matched against each OfferDetail's description and,
     * together with the auth token, builds the completion sign.
     */
    private String campaignKey;
    /**
     * Participation type code of the selected campaign. The check, package-check and join handlers
     * branch on its value, and it is passed to the video activity as PartiTypeCode.
     */
    private int partiType;
    /**
     * Status from the check reply, reset to 0 at each click; callbackCheckPackageName compares it
     * with 0, 50 and 125.
     */
    private int userStatus;
    /**
     * Redirect target from the last join reply, or empty when that reply had none or a JSON null.
     */
    private String redirectURL;
    private OfferDetail selectedCampaign;
    /**
     * Created lazily by whichever request method runs first; each sender checks it for null before
     * use.
     */
    private CampaignApi controller;
    private LanguageResource apLanguage;
    /**
     * Shared instance handed out by getInstance.
     */
    private static IgawAdpopcornAPICoreSDK apiCoreSDKInstance;
    /**
     * Raw list of OfferDetail items, replaced only by a successful list reply. It starts empty, so
     * a click before any fetch finds nothing and reports 111.
     */
    private List offerwallCampaignModelList;

    /**
     * Starts auth, key and redirect as empty strings and both codes at 0. LanguageResource is
     * initialized here because callbackCheckPackageName later reads its
     * completeCampaignToastMessage.
     */
    public IgawAdpopcornAPICoreSDK(Context context) {
        this.TAG = "IgawAdpopcornAPICoreSDK";
        this.isTestMode = false;
        this.partiType = 0;
        this.userStatus = 0;
        this.campaignAuth = "";
        this.campaignKey = "";
        this.redirectURL = "";
        this.isInstallSuccess = false;
        this.context = context;
        // makes sure the shared core instance exists
        SdkCore.getInstance(this.context);
        this.offerwallCampaignModelList = new ArrayList();
        this.apLanguage = LanguageResource.getInstance(this.context);
        this.apLanguage.initialize();
    }

    /**
     * Handles the package-check reply (type 4). A missing result or an uninstalled package goes
     * straight to joinCampaign. For an installed package, status 0 reports 106. Type 6 with status
     * 50 or 125 joins. Type 7 or 23 with status 50 completes the install at once. Type 7 or 23
     * with status 125 sets isInstallSuccess and joins. Every other combination returns with no
     * callback.
     */
    private void callbackCheckPackageName(int requestType, ApiResult resultModel) {
        try {
            if (resultModel != null && resultModel.isPackageInstalled()) {
                if (this.partiType == 6) {
                    if (this.userStatus == 0) {
                        this.sendOnClickCallback(false, 106, "Already installed app");
                        return;
                    }

                    // Only statuses 50 and 125 fall through to the join below; any other status
                    // ends here silently.
                    if (this.userStatus != 50 && this.userStatus != 125) {
                        return;
                    }
                } else if (this.partiType == 7 || this.partiType == 23) {
                    if (this.userStatus == 0) {
                        this.sendOnClickCallback(false, 106, "Already installed app");
                        return;
                    }

                    if (this.userStatus == 50) {
                        // Type 23 launches the installed app before reporting completion. If the
                        // launch throws, for example because no launch intent exists, the catch
                        // logs it and the return below skips both completion and toast.
                        if (this.partiType == 23) {
                            try {
                                Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.selectedCampaign.getPackageName());
                                // setFlags replaces every flag with FLAG_ACTIVITY_NEW_TASK, which
                                // startActivity needs when the context is not an Activity.
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.context.startActivity(launchIntent);
                                this.completeCampaign(true, this.selectedCampaign.getPackageName());
                                Toast.makeText(this.context, this.apLanguage.completeCampaignToastMessage, Toast.LENGTH_LONG).show();
                                return;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            // Type 7 with status 50 posts the install completion (request type 5)
                            // without launching anything.
                            this.completeCampaign(true, this.selectedCampaign.getPackageName());
                        }

                        return;
                    }

                    if (this.userStatus != 125) {
                        return;
                    }

                    // Status 125 joins first; the join reply sees this flag and posts the install
                    // completion at that point.
                    this.isInstallSuccess = true;
                } else {
                    // Installed package with any other participation type: no join and no
                    // callback.
                    return;
                }
            }

            // Reached for a missing or uninstalled package and for the fall-through cases above.
            this.joinCampaign();
        } catch (Exception e) {
        }

    }

    /**
     * Handles the check reply (type 2). On Result true it stores Auth and Status. Types 6, 7 and
     * 23 then go on to a package check, and every other type joins directly. Result false reports
     * 107 for code 2000 and 100 otherwise. A missing ResultCode, Result or Auth throws into the
     * inner catch, which also ends in 100.
     */
    private void callbackCheckParticipate(int requestType, ApiResult resultModel) {
        try {
            // A null reply skips the timeout branch, fails the length test below and reports 100.
            if (resultModel != null && resultModel.isTimeout()) {
                this.sendOnClickCallback(false, 102, "Server Timeout");
            } else {
                if (resultModel != null && resultModel.getResult().length() > 0) {
                    try {
                        SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackCheckParticipate result = " + resultModel.getResult(), 3);
                        JSONObject jsonObj = new JSONObject(resultModel.getResult());
                        int resultCode = jsonObj.getInt("ResultCode");
                        if (jsonObj.getBoolean("Result")) {
                            this.campaignAuth = jsonObj.getString("Auth");
                            this.userStatus = jsonObj.getInt("Status");
                            if (this.partiType != 6 && this.partiType != 7 && this.partiType != 23) {
                                this.joinCampaign();
                                return;
                            }

                            // Request type 4 sends this reply to callbackCheckPackageName, which
                            // checks the selected campaign's package.
                            this.controller.checkPackageName(4, this.selectedCampaign.getPackageName(), "", this);
                            return;
                        }

                        if (resultCode == 2000) {
                            this.sendOnClickCallback(false, 107, "You have already participated in this campaign.");
                            return;
                        }

                        this.sendOnClickCallback(false, 100, "Unknown Server Error");
                        return;
                    } catch (Exception e) {
                    }
                }

                this.sendOnClickCallback(false, 100, "Unknown Server Error");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles both completion replies (types 5 and 19). Success reports 11. Failure maps code 2000
     * to 107, 2050 to 109 with a fixed message, and any other code to 109 with the server's
     * ResultMsg. ResultMsg is read before the Result branch, so a reply without it ends in 100
     * even when Result is true.
     */
    private void callbackCompleteReward(ApiResult resultModel) {
        try {
            if (resultModel != null && resultModel.isTimeout()) {
                this.sendOnClickCallback(false, 102, "Server Timeout");
            } else {
                if (resultModel != null && resultModel.getResult().length() > 0) {
                    try {
                        SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackCompleteReward result = " + resultModel.getResult(), 3);
                        JSONObject jsonObj = new JSONObject(resultModel.getResult());
                        boolean result = jsonObj.getBoolean("Result");
                        int resultCode = jsonObj.getInt("ResultCode");
                        String resultMsg = jsonObj.getString("ResultMsg");
                        if (result) {
                            this.sendOnClickCallback(true, 11, "Your reward was delivered successfully. It may take up to 5 minutes to receive your reward depending on the network conditions.");
                            return;
                        }

                        if (resultCode == 2000) {
                            this.sendOnClickCallback(false, 107, "You have already participated in this campaign.");
                            return;
                        }

                        if (resultCode == 2050) {
                            this.sendOnClickCallback(false, 109, "invalid installer.");
                            return;
                        }

                        this.sendOnClickCallback(false, 109, resultMsg);
                        return;
                    } catch (Exception e) {
                    }
                }

                this.sendOnClickCallback(false, 100, "Unknown Server Error");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles the list reply (type 6). When DeviceStatus is present and reports an emulator or
     * root, it sends 104 before looking at the reply. Otherwise a timeout gives 102, an empty or
     * null body 100, and Result false 101 with the server message. On success the raw JSON goes to
     * the listener. A null resultModel throws at the log line, and the catch reports 100.
     */
    private void callbackGetCampaignList(ApiResult resultModel) {
        try {
            SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackGetCampaignList : " + resultModel.getResult(), 3);
            DeviceStatus deviceStatus = SdkCore.getInstance(this.context).getDeviceStatus();
            if (deviceStatus != null && (deviceStatus.isEmulator() || deviceStatus.isRooted())) {
                this.sendOnGetOfferwallListCallback(false, 104, "Emulator or Rooting device", "");
            } else if (resultModel != null && resultModel.isTimeout()) {
                this.sendOnGetOfferwallListCallback(false, 102, "Server Timeout", "");
            } else if (resultModel != null && resultModel.getResult() != null && resultModel.getResult().length() > 0) {
                JSONObject jsonObj = new JSONObject(resultModel.getResult());
                if (jsonObj.getBoolean("Result")) {
                    this.sendOnGetOfferwallListCallback(true, 1, "Success", resultModel.getResult());
                    // The listener is called before this replacement, so a clickCampaign made
                    // synchronously inside onGetOfferwallListResult still searches the previous
                    // list.
                    this.offerwallCampaignModelList = CampaignListParser.parse(this.context, resultModel.getResult());
                } else {
                    this.sendOnGetOfferwallListCallback(false, 101, jsonObj.getString("ResultMsg"), "");
                }

            } else {
                this.sendOnGetOfferwallListCallback(false, 100, "Unknown Server Error", "");
            }
        } catch (Exception e) {
            this.sendOnGetOfferwallListCallback(false, 100, "Unknown Server Error", "");
        }

    }

    /**
     * Handles the join reply (type 1). On success it stores Auth and picks the action: a pending
     * install completion, a launch for type 10, a video detail request for types 16, 26 and 27, a
     * package launch for type 25, or a browser for all others. Failure reports 112 for codes 999
     * and 1000, and 108 with the server message otherwise.
     */
    private void callbackParticipateCampaign(ApiResult resultModel) {
        try {
            if (resultModel != null && resultModel.isTimeout()) {
                this.sendOnClickCallback(false, 102, "Server Timeout");
            } else {
                if (resultModel != null && resultModel.getResult().length() > 0) {
                    try {
                        SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackParticipateCampaign result = " + resultModel.getResult(), 3);
                        JSONObject jsonObj = new JSONObject(resultModel.getResult());
                        boolean result = jsonObj.getBoolean("Result");
                        String resultMsg = jsonObj.getString("ResultMsg");
                        int resultCode = jsonObj.getInt("ResultCode");
                        // Testing both has and isNull leaves redirectURL empty whether the key is
                        // absent or holds a JSON null.
                        this.redirectURL = jsonObj.has("RedirectURL") && !jsonObj.isNull("RedirectURL")?jsonObj.getString("RedirectURL"):"";
                        if (result) {
                            SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackParticipateCampaign success, redirectURL = " + this.redirectURL, 3);
                            this.campaignAuth = jsonObj.getString("Auth");
                            // Completes the install begun by the status 125 case in
                            // callbackCheckPackageName. No click callback is sent here; the
                            // completion reply sends 11 or an error.
                            if (this.isInstallSuccess) {
                                this.completeCampaign(true, this.selectedCampaign.getPackageName());
                                this.isInstallSuccess = false;
                                return;
                            }

                            if (this.partiType == 10) {
                                // Passes redirectURL to executeApplication as a package name; 10
                                // is reported below whether or not the launch worked.
                                this.executeApplication(this.redirectURL);
                            } else if (this.partiType == 16 || this.partiType == 26 || this.partiType == 27) {
                                // Returns without a click callback;
                                // callbackVideoAdDetailInfoRequest sends 10 or 105 once the detail
                                // reply arrives.
                                this.getVideoLandingInfoRequest();
                                return;
                            } else if (this.partiType == 25) {
                                try {
                                    // A successful launch of the installed package posts an
                                    // execute completion (type 19); otherwise the join reply's
                                    // redirect URL is opened in a browser.
                                    if (this.executeApplication(this.selectedCampaign.getPackageName())) {
                                        this.completeCampaign(false, this.selectedCampaign.getPackageName());
                                    } else {
                                        this.openWebBrowser(this.redirectURL);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // The campaign's own landing URL takes precedence over the join
                                // reply's redirect.
                                if (this.selectedCampaign.hasLandingUrl()) {
                                    this.openWebBrowser(this.selectedCampaign.getLandingUrl());
                                } else {
                                    this.openWebBrowser(this.redirectURL);
                                }
                            }

                            this.sendOnClickCallback(true, 10, "Participate Success");
                            return;
                        }

                        // Codes 999 and 1000 share the daily-cap result 112; any other failure
                        // passes the server's message with 108.
                        if (resultCode != 999 && resultCode != 1000) {
                            this.sendOnClickCallback(false, 108, resultMsg);
                            return;
                        }

                        this.sendOnClickCallback(false, 112, "Daily Cap has been reached or the offer is no longer valid.");
                        return;
                    } catch (Exception e) {
                    }
                }

                this.sendOnClickCallback(false, 100, "Unknown Server Error");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles the video detail reply (type 11). On Result true with a parsed RewardDetail, it
     * starts the video activity with fields from both the reward detail and the selected campaign,
     * then reports 10. A timeout reports 102.
     */
    private void callbackVideoAdDetailInfoRequest(ApiResult resultModel) {
        try {
            if (resultModel != null && resultModel.isTimeout()) {
                this.sendOnClickCallback(false, 102, "Server Timeout");
                return;
            } else if (resultModel != null && resultModel.getResult().length() > 0) {
                try {
                    SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "callbackVideoAdDetailInfoRequest result = " + resultModel.getResult(), 3);
                    JSONObject jsonObj = new JSONObject(resultModel.getResult());
                    if (jsonObj.getBoolean("Result")) {
                        RewardDetail rewardDetail = VideoAdDetailParser.parse(resultModel.getResult());
                        if (rewardDetail != null) {
                            this.showVideoRewardAdActivity(this.selectedCampaign.getDescription(), this.campaignAuth, rewardDetail.getAverageRating(), rewardDetail.getLandscapeImageURL(), rewardDetail.getClickAction(), rewardDetail.getCampaignDescription(), rewardDetail.getIconImageURL(), rewardDetail.getCampaignName(), rewardDetail.getNumberOfDownloads(), rewardDetail.getRedirectURL(), rewardDetail.getVideoURL(), rewardDetail.getAdType(), rewardDetail.isAutoRedirect(), this.selectedCampaign.getRewardName(), rewardDetail.getSkipAllowSeconds(), rewardDetail.getVideoImpressionURL(), rewardDetail.getMoreClickReportURL(), rewardDetail.getCampaignCondition());
                            this.sendOnClickCallback(true, 10, "Participate Success");
                            return;
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }

        // An unsuccessful reply, a null RewardDetail or a parse error all reach this point and
        // report 105.
        try {
            this.sendOnClickCallback(false, 105, "Emulator or Rooting device");
            return;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * GET_ACCOUNTS passes if it is granted, or if bit 1 of SdkCore's exception permission list is
     * set. For example, a list value of 9 gives 9 & 1 = 1, so a denied permission still returns
     * true; a value of 8 gives 0 and the denial stands.
     */
    private boolean checkGetAccountPermission() {
        boolean isGranted;
        try {
            isGranted = this.checkPermission("android.permission.GET_ACCOUNTS");
        } catch (Exception e) {
            return false;
        }

        if (!isGranted) {
            try {
                SdkCore sdkCore = SdkCore.getInstance(this.context);
                int exceptionPermissionList = sdkCore.getExceptionPermissionList();
                SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "exceptionPermissionList : " + exceptionPermissionList, 3);
                if ((exceptionPermissionList & 1) >= 1) {
                    SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "ExceptionPermissionList has GET_ACCOUNT", 3);
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return isGranted;
    }

    /**
     * READ_PHONE_STATE is checked only when SdkCore says a PUID is required; otherwise the check
     * passes. A failure while reading SdkCore returns false.
     */
    private boolean checkPUIDPermission() {
        try {
            SdkCore sdkCore = SdkCore.getInstance(this.context);
            if (sdkCore.isPuidRequired()) {
                return this.checkPermission("android.permission.READ_PHONE_STATE");
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From API 23 it uses Context.checkSelfPermission; on earlier versions it asks PackageManager
     * about this app's own package name. It logs GRANTED or DENIED and returns false on any
     * exception.
     */
    private boolean checkPermission(String permission) {
        try {
            int permissionState = 0;
            if (Build.VERSION.SDK_INT >= 23) {
                permissionState = this.context.checkSelfPermission(permission);
            } else {
                permissionState = this.context.getPackageManager().checkPermission(permission, this.context.getPackageName());
            }

            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "checkPermission <" + permission + "> : GRANTED", 3);
                return true;
            } else {
                SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "checkPermission : <" + permission + "> : DENIED", 3);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as checkGetAccountPermission but with bit 8. A list value of 9 gives 9 & 8 = 8,
     * so WRITE_EXTERNAL_STORAGE counts as granted; a value of 1 gives 0 and only a real grant
     * passes.
     */
    private boolean checkWriteExternalPermission() {
        boolean isGranted;
        try {
            isGranted = this.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        } catch (Exception e) {
            return false;
        }

        if (!isGranted) {
            try {
                SdkCore sdkCore = SdkCore.getInstance(this.context);
                int exceptionPermissionList = sdkCore.getExceptionPermissionList();
                SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "exceptionPermissionList : " + exceptionPermissionList, 3);
                if ((exceptionPermissionList & 8) >= 1) {
                    SdkLogger.log(this.context, "IgawAdpopcornAPICoreSDK", "ExceptionPermissionList has WRITE_EXTERNAL_STORAGE", 3);
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return isGranted;
    }

    /**
     * Posts a completion: request type 5 to the install endpoint when isInstall is true, and type
     * 19 to the execute endpoint otherwise; callbackCompleteReward answers both. isTestMode picks
     * the staging host over production. The body carries the auth token, the network type, a sign
     * built from the clicked campaign key and auth, and the installer of packageName.
     */
    private void completeCampaign(boolean isInstall, String packageName) {
        if (this.controller == null) {
            this.controller = new CampaignApi(this.context);
        }

        String auth = this.campaignAuth;
        String campaignKey = this.campaignKey;
        String installerPackageName = null;

        try {
            installerPackageName = this.context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("auth", this.campaignAuth);
            jsonObj.put("network", CommonUtils.getNetworkType(this.context));
            jsonObj.put("sign", CommonUtils.makeSign(campaignKey, auth));
            // If the installer lookup threw, installerPackageName is still null here, and
            // org.json's put removes the key for a null value, so the body then has no installer
            // field.
            jsonObj.put("installer", installerPackageName);
            if (this.isTestMode) {
                if (isInstall) {
                    this.controller.requestPost(5, "https://rpi-staging.offerwall.example/ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaign", jsonObj, this);
                } else {
                    this.controller.requestPost(19, "https://rpi-staging.offerwall.example/ap/v3/cmm/conversion/conversionservice.svc/completeexecutecampaign", jsonObj, this);
                }
            } else if (isInstall) {
                this.controller.requestPost(5, "https://rpi.offerwall.example/ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaign", jsonObj, this);
            } else {
                this.controller.requestPost(19, "https://rpi.offerwall.example/ap/v3/cmm/conversion/conversionservice.svc/completeexecutecampaign", jsonObj, this);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity. setFlags then throws and the method returns false; type 25 uses that result to
     * choose between completing and opening a browser.
     */
    private boolean executeApplication(String applicationPackageName) {
        try {
            Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(applicationPackageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore their
     * context argument. The public methods that take a context replace the stored one. The
     * constructor is public too, so separate instances with their own state can exist.
     */
    public static IgawAdpopcornAPICoreSDK getInstance(Context context) {
        if (apiCoreSDKInstance == null) {
            apiCoreSDKInstance = new IgawAdpopcornAPICoreSDK(context);
        }

        return apiCoreSDKInstance;
    }

    /**
     * Requests video reward details (type 11) using the auth token that the join reply just
     * stored; the reply goes to callbackVideoAdDetailInfoRequest.
     */
    private void getVideoLandingInfoRequest() {
        try {
            if (this.controller == null) {
                this.controller = new CampaignApi(this.context);
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("auth", this.campaignAuth);
            jsonObj.put("network", CommonUtils.getNetworkType(this.context));
            if (this.isTestMode) {
                this.controller.requestPost(11, "https://rpi-staging.offerwall.example/ap/v3/sdk/video/videoservice.svc/getrewardvideodetail", jsonObj, this);
            } else {
                this.controller.requestPost(11, "https://rpi.offerwall.example/ap/v3/sdk/video/videoservice.svc/getrewardvideodetail", jsonObj, this);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Posts the join (type 1), answered by callbackParticipateCampaign; the auth token is whatever
     * the check reply stored.
     */
    private void joinCampaign() {
        if (this.controller == null) {
            this.controller = new CampaignApi(this.context);
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("auth", this.campaignAuth);
            jsonObj.put("network", CommonUtils.getNetworkType(this.context));
            if (this.isTestMode) {
                this.controller.requestPost(1, "https://rpi-staging.offerwall.example/ap/v3/sdk/media/MediaService.svc/joincampaign", jsonObj, this);
            } else {
                this.controller.requestPost(1, "https://rpi.offerwall.example/ap/v3/sdk/media/MediaService.svc/joincampaign", jsonObj, this);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Sends an ACTION_VIEW intent for url. Any exception, such as no activity to handle it, is
     * swallowed, and the caller goes on to report success.
     */
    private void openWebBrowser(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Wraps status, code and message in APIResultModel and attaches the raw list JSON only when it
     * is non-empty. Every failure call passes an empty string and so carries no JSON.
     */
    private void sendOnGetOfferwallListCallback(boolean isSuccess, int errorCode, String errorMsg, String resultModel) {
        try {
            APIResultModel apiResultModel = new APIResultModel(isSuccess, errorCode, errorMsg);
            if (resultModel != null && resultModel.length() > 0) {
                apiResultModel.setOfferwallJsonResult(resultModel);
            }

            if (this.apiCallbackListener != null) {
                this.apiCallbackListener.onGetOfferwallListResult(apiResultModel);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Bundles the reward detail into extras for ApVideoAdActivity. The caller passes the campaign
     * key as cKey and the auth token as ptid. fromClickAPI is set true and fromVideoAPI false, and
     * PartiTypeCode comes from the field.
     */
    private void showVideoRewardAdActivity(String campaignKey, String ptid, double averageRating, String landscapeImageURL, String clickAction, String campaignDescription, String iconImageURL, String campaignName, String numberOfDownloads, String redirectURL, String videoURL, int adType, boolean autoRedirect, String rewardName, int skipAllowSeconds, String videoImpressionURL, String moreClickReportURL, String campaignCondition) {
        try {
            Intent intent = (new Intent(this.context, ApVideoAdActivity.class)).putExtra("cKey", campaignKey).putExtra("ptid", ptid).putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageURL).putExtra("clickAction", clickAction).putExtra("campaignDescription", campaignDescription).putExtra("iconImageURL", iconImageURL).putExtra("campaignName", campaignName).putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectURL).putExtra("videoURL", videoURL).putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false).putExtra("rewardName", rewardName).putExtra("fromClickAPI", true).putExtra("skipAllowSeconds", skipAllowSeconds).putExtra("videoImpressionURL", videoImpressionURL).putExtra("moreClickReportURL", moreClickReportURL).putExtra("PartiTypeCode", this.partiType).putExtra("campaignCondition", campaignCondition);
            this.context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Starts a click: resets status and the install flag, finds the first campaign whose
     * description equals campaignKey, and posts the check (type 2). No match, including a null key
     * or an empty list, reports 111. An upcoming or closed campaign reports 110 and sends no
     * request.
     */
    public void clickCampaign(Context context, String campaignKey) {
        this.campaignKey = campaignKey;
        this.userStatus = 0;
        this.isInstallSuccess = false;
        this.context = context;

        boolean isFind;
        try {
            isFind = false;

            for(int index = 0; index < this.offerwallCampaignModelList.size(); ++index) {
                OfferDetail campaign = (OfferDetail)this.offerwallCampaignModelList.get(index);
                if (campaign.getDescription().equals(campaignKey)) {
                    this.selectedCampaign = campaign;
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                this.sendOnClickCallback(false, 111, "Invalid campaign list. Please refresh campaign list.");
            } else {
                // The check request uses the campaign's own auth; the check reply then replaces
                // it.
                this.campaignAuth = this.selectedCampaign.getAuth();
                this.partiType = this.selectedCampaign.getPartiTypeCode();
                if (this.controller == null) {
                    this.controller = new CampaignApi(this.context);
                }

                if (this.selectedCampaign.isUpcomingOrClosed()) {
                    this.sendOnClickCallback(false, 110, "Upcoming or closed Campaign");
                } else {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("auth", this.campaignAuth);
                    jsonObj.put("network", CommonUtils.getNetworkType(this.context));
                    if (this.isTestMode) {
                        this.controller.requestPost(2, "https://rpi-staging.offerwall.example/ap/v3/sdk/media/MediaService.svc/checkcampaign", jsonObj, this);
                    } else {
                        this.controller.requestPost(2, "https://rpi.offerwall.example/ap/v3/sdk/media/MediaService.svc/checkcampaign", jsonObj, this);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stores the listener, then requires all three permission checks to pass before asking
     * CampaignApi for the list, whose reply arrives as type 6. A failed check reports 103 and
     * sends no request. The checks short-circuit in order, so later ones are skipped after a
     * failure.
     */
    public void getOfferwallCampaignList(Context context, APICallbackListener apiCallbackListener) {
        try {
            this.context = context;
            this.apiCallbackListener = apiCallbackListener;
            if (this.checkGetAccountPermission() && this.checkWriteExternalPermission() && this.checkPUIDPermission()) {
                if (this.controller == null) {
                    this.controller = new CampaignApi(this.context);
                }

                this.controller.getCampaignList(true, this.context, 0, "", this);
            } else {
                this.sendOnGetOfferwallListCallback(false, 103, "No required permission", "");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Records an open_offerwall event through SdkCore; it touches none of the click or list state
     * except the stored context.
     */
    public void impressionOfferwall(Context context) {
        try {
            this.context = context;
            SdkLogger.log(this.context, "IGAW_QA", "Called Offerwall Impression using API Integration", 0);
            SdkCore.getInstance(this.context).trackEvent("open_offerwall", "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onNetResponseListener(int requestType, ApiResult resultModel) {
        switch (requestType) {
            case 1:
                this.callbackParticipateCampaign(resultModel);
                break;
            case 2:
                this.callbackCheckParticipate(requestType, resultModel);
                break;
            case 3:
            default:
                break;
            case 4:
                this.callbackCheckPackageName(requestType, resultModel);
                break;
            case 5:
            case 19:
                this.callbackCompleteReward(resultModel);
                break;
            case 6:
                this.callbackGetCampaignList(resultModel);
                break;
            case 11:
                this.callbackVideoAdDetailInfoRequest(resultModel);
        }

    }

    /**
     * Public, so other code can also report a click result; with no listener stored, the result is
     * dropped.
     */
    public void sendOnClickCallback(boolean isSuccess, int errorCode, String errorMsg) {
        try {
            APIResultModel apiResultModel = new APIResultModel(isSuccess, errorCode, errorMsg);
            if (this.apiCallbackListener != null) {
                this.apiCallbackListener.onClickCampaignResult(apiResultModel);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Delegates to SdkCore with the given activity and uses none of this instance's state.
     */
    public void showCSPage(Activity activity, String token) {
        SdkCore.getInstance(activity).showCSPage(activity, token);
    }

}
