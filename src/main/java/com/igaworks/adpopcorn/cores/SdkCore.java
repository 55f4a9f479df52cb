package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.cores.model.ApiResult;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.cores.model.RewardDetail;
import com.igaworks.adpopcorn.cores.network.CampaignApi;
import com.igaworks.adpopcorn.cores.parser.CampaignListParser;
import com.igaworks.adpopcorn.cores.parser.VideoAdDetailParser;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's shared state for one process: the user id and settings the host gives, the open
 * state of the offerwall and its close listener, event statistics, the video ad of the
 * load/show calls, and the client-mode rewards. It talks to the offer server through CampaignApi
 * (whose address is the app's "igaw_offer_server" string).
 */
public class SdkCore {

	/**
	 * The staging switch, read under three names (IgawPackageReceiver, ApOfferWallLayout,
	 * ApVideoAdActivity). Nothing sets it; the server address setting replaces both hosts anyway.
	 */
	public static boolean staging = false;
	public static boolean testMode = false;
	public static boolean useStaging = false;

	static final String TRACK_PATH = "ap/v3/sdk/media/MediaService.svc/trackevent";
	static final String PENDING_REWARD_PATH = "ap/v3/sdk/media/MediaService.svc/getclientpendingrewarditems";
	static final String DID_GIVE_REWARD_PATH = "ap/v3/sdk/media/MediaService.svc/didgiverewarditem";
	static final String CS_PAGE_PATH = "ap/v3/sdk/media/cspage";
	static final String CHECK_CAMPAIGN_PATH = "ap/v3/sdk/media/MediaService.svc/checkcampaign";
	static final String JOIN_CAMPAIGN_PATH = "ap/v3/sdk/media/MediaService.svc/joincampaign";
	static final String VIDEO_DETAIL_PATH = "ap/v3/sdk/video/videoservice.svc/getrewardvideodetail";

	private static final String PARAMETER_PREF = "adpopcorn_parameter";
	private static final String USER_ID_ITEM = "adpopcorn_user_id";
	private static final String MARKET_ITEM = "adpopcorn_sdk_market";

	private static SdkCore instance;

	private final Context context;
	private final CampaignApi api;
	private final OfferwallState offerwallState = new OfferwallState();
	private final HashMap<String, String> userFilters = new HashMap<>();
	private DeviceStatus deviceStatus;

	private String userId;
	private String marketPlace;
	private boolean cashRewardApp;
	private int exceptionPermissionList = 0;
	private boolean foreground;

	private IAdPOPcornEventListener eventListener;
	private IAPClientRewardCallbackListener clientRewardListener;

	private VideoAdLoader videoAdLoader;
	private LoadedVideoAd loadedVideoAd;
	private IAPShowVideoAdEventListener shownVideoListener;

	/**
	 * Whether the offerwall activity is open; set by prepareOfferwall, cleared by onOfferwallClosed.
	 */
	public static class OfferwallState {
		private boolean opened;

		public boolean isOpened() {
			return opened;
		}
	}

	private SdkCore(Context context) {
		this.context = context;
		this.api = new CampaignApi(context);
	}

	public static synchronized SdkCore getInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new SdkCore(appContext != null ? appContext : context);
		}
		return instance;
	}

	// ─── Offerwall ──────────────────────────────────────────────────────

	public OfferwallState getOfferwallState() {
		return offerwallState;
	}

	/**
	 * Marks the offerwall open, so a second open call is ignored until it closes.
	 */
	public void prepareOfferwall(Context context) {
		offerwallState.opened = true;
	}

	/**
	 * Called when the offerwall activity is destroyed: marks it closed and tells the host.
	 */
	public void onOfferwallClosed() {
		offerwallState.opened = false;
		if (eventListener != null) {
			try {
				eventListener.OnClosedOfferWallPage();
			} catch (Exception e) {
				SdkLogger.log(context, "SdkCore", "OnClosedOfferWallPage : " + e, 3);
			}
		}
	}

	public void setEventListener(IAdPOPcornEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Same as trackEvent.
	 */
	public void sendEvent(String eventName, String campaignKey) {
		trackEvent(eventName, campaignKey);
	}

	/**
	 * Reports a statistics event (an offerwall impression, a click on a campaign ...) to the offer
	 * server; the answer is not read.
	 */
	public void trackEvent(String eventName, String campaignKey) {
		try {
			JSONObject body = new JSONObject();
			body.put("usn", getUserId());
			body.put("event", eventName);
			body.put("campaign_key", campaignKey == null ? "" : campaignKey);
			body.put("network", CommonUtils.getNetworkType(context));
			String url = CampaignApi.serverUrl(context, TRACK_PATH);
			if (url != null)
				api.request(-1, url, body, null);
		} catch (Exception e) {
		}
	}

	// ─── Settings from the host ─────────────────────────────────────────

	/**
	 * persist also keeps the id for later processes (IgawCommon.setUserId); otherwise it holds for
	 * this process (IgawAdpopcorn.setUserId).
	 */
	public void setUserId(Context context, String userId, boolean persist) {
		this.userId = userId;
		if (persist)
			InstallCampaignStore.getInstance().putString(this.context, PARAMETER_PREF, USER_ID_ITEM, userId);
	}

	/**
	 * The id set in this process, else the stored one, else "".
	 */
	public String getUserId() {
		if (userId != null)
			return userId;
		String stored = InstallCampaignStore.getInstance().getString(context, PARAMETER_PREF, USER_ID_ITEM, "");
		return stored == null ? "" : stored;
	}

	public void setCashRewardAppFlag(boolean cashRewardApp) {
		this.cashRewardApp = cashRewardApp;
	}

	public boolean isCashRewardApp() {
		return cashRewardApp;
	}

	public void setUserFilter(String key, String filterChar) {
		if (key == null)
			return;
		synchronized (userFilters) {
			if (filterChar == null)
				userFilters.remove(key);
			else
				userFilters.put(key, filterChar);
		}
	}

	public HashMap<String, String> getUserFilters() {
		synchronized (userFilters) {
			return new HashMap<>(userFilters);
		}
	}

	/**
	 * Bits of APPermissionConst whose permission the offerwall goes on without.
	 */
	public void setExceptionPermissionList(int exceptionPermissionList) {
		this.exceptionPermissionList = exceptionPermissionList;
	}

	public int getExceptionPermissionList() {
		return exceptionPermissionList;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	/**
	 * The market set in this process, else the one IgawAdpopcornExtension stored, else "".
	 */
	public String getMarketPlace() {
		if (marketPlace != null)
			return marketPlace;
		String stored = InstallCampaignStore.getInstance().getString(context, PARAMETER_PREF, MARKET_ITEM, "");
		return stored == null ? "" : stored;
	}

	// ─── Device and screen ──────────────────────────────────────────────

	public synchronized DeviceStatus getDeviceStatus() {
		if (deviceStatus == null)
			deviceStatus = new DeviceStatus();
		return deviceStatus;
	}

	/**
	 * This SDK reads no phone identifier, so READ_PHONE_STATE is never needed.
	 */
	public boolean isPhoneStateRequired() {
		return false;
	}

	public boolean isPuidRequired() {
		return isPhoneStateRequired();
	}

	/**
	 * Whether the activity is showing in landscape now.
	 */
	public boolean isLandscapeMode(Activity activity) {
		Configuration configuration = activity.getResources().getConfiguration();
		return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean checkLandscape(Activity activity) {
		return isLandscapeMode(activity);
	}

	// ─── Life cycle of the SDK's screens ────────────────────────────────

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public void pause() {
		setForeground(false);
	}

	/**
	 * On every offerwall resume and after a reward: in client reward mode, fetches the rewards now
	 * waiting.
	 */
	public void refresh() {
		if (clientRewardListener != null)
			requestPendingRewardItems();
	}

	/**
	 * Called when an SDK screen is torn down: a video ad of showVideoAd that was showing reports
	 * OnVideoAdClose.
	 */
	public void release() {
		IAPShowVideoAdEventListener listener = shownVideoListener;
		shownVideoListener = null;
		if (listener != null) {
			try {
				listener.OnVideoAdClose();
			} catch (Exception e) {
				SdkLogger.log(context, "SdkCore", "OnVideoAdClose : " + e, 3);
			}
		}
	}

	// ─── Customer service page ──────────────────────────────────────────

	/**
	 * Opens the offer server's customer-service page for this user in the browser.
	 */
	public void openCSPage(Activity activity, String rewardKey) {
		String url = CampaignApi.serverUrl(context, CS_PAGE_PATH);
		if (url == null) {
			SdkLogger.log(context, "SdkCore", "openCSPage : no offer server address", 3);
			return;
		}
		try {
			url = url + "?usn=" + URLEncoder.encode(getUserId(), "UTF-8")
					+ "&reward_key=" + URLEncoder.encode(rewardKey == null ? "" : rewardKey, "UTF-8");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			SdkLogger.log(context, "SdkCore", "openCSPage : " + e, 3);
		}
	}

	public void showCSPage(Activity activity, String token) {
		openCSPage(activity, token);
	}

	// ─── Client reward mode ─────────────────────────────────────────────

	public void setClientRewardCallbackListener(IAPClientRewardCallbackListener listener) {
		this.clientRewardListener = listener;
	}

	/**
	 * Asks the offer server for the rewards waiting for this user and hands them to the client
	 * reward listener (nothing is asked without one).
	 */
	public void requestPendingRewardItems() {
		final IAPClientRewardCallbackListener listener = clientRewardListener;
		if (listener == null)
			return;
		try {
			JSONObject body = new JSONObject();
			body.put("usn", getUserId());
			body.put("network", CommonUtils.getNetworkType(context));
			api.request(20, CampaignApi.serverUrl(context, PENDING_REWARD_PATH), body, new CampaignApi.NetResponseListener() {
				@Override
				public void onNetResponseListener(int type, ApiResult result) {
					if (result.isSuccess() || result.getMessage().length() == 0) {
						listener.onGetRewardInfo(false, "Server Timeout", new APClientRewardItem[0]);
						return;
					}
					try {
						JSONObject answer = new JSONObject(result.getMessage());
						JSONArray list = answer.optJSONArray("RewardList");
						int count = list == null ? 0 : list.length();
						APClientRewardItem[] items = new APClientRewardItem[count];
						for (int i = 0; i < count; i++)
							items[i] = new ClientRewardItem(list.getJSONObject(i));
						listener.onGetRewardInfo(answer.optBoolean("Result", false), answer.optString("ResultMsg", ""), items);
					} catch (Exception e) {
						listener.onGetRewardInfo(false, "Unknown Server Error", new APClientRewardItem[0]);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Tells the offer server that the host has given the reward rtid (checked with cv); the answer
	 * goes to onDidGiveRewardItemResult.
	 */
	public void didGiveRewardItem(final String rtid, String cv) {
		try {
			JSONObject body = new JSONObject();
			body.put("usn", getUserId());
			body.put("rtid", rtid);
			body.put("cv", cv);
			body.put("network", CommonUtils.getNetworkType(context));
			api.request(21, CampaignApi.serverUrl(context, DID_GIVE_REWARD_PATH), body, new CampaignApi.NetResponseListener() {
				@Override
				public void onNetResponseListener(int type, ApiResult result) {
					IAPClientRewardCallbackListener listener = clientRewardListener;
					if (listener == null)
						return;
					if (result.isSuccess() || result.getMessage().length() == 0) {
						listener.onDidGiveRewardItemResult(false, "Server Timeout", APVideoError.SERVER_TIMEOUT, rtid);
						return;
					}
					try {
						JSONObject answer = new JSONObject(result.getMessage());
						listener.onDidGiveRewardItemResult(answer.optBoolean("Result", false), answer.optString("ResultMsg", ""),
								answer.optInt("ResultCode", 0), rtid);
					} catch (Exception e) {
						listener.onDidGiveRewardItemResult(false, "Unknown Server Error", APVideoError.UNKNWON_EXCEPTION, rtid);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * One waiting reward of a RewardList entry: CampaignTitle, CampaignKey, ItemName, ItemKey,
	 * RewardQuantity, RTID, CV.
	 */
	private class ClientRewardItem implements APClientRewardItem {
		private final String campaignTitle, campaignKey, itemName, itemKey, rtid, cv;
		private final long quantity;

		ClientRewardItem(JSONObject item) {
			campaignTitle = item.optString("CampaignTitle", "");
			campaignKey = item.optString("CampaignKey", "");
			itemName = item.optString("ItemName", "");
			itemKey = item.optString("ItemKey", "");
			quantity = item.optLong("RewardQuantity", 0);
			rtid = item.optString("RTID", "");
			cv = item.optString("CV", "");
		}

		public String getCampaignTitle() { return campaignTitle; }
		public String getCampaignKey() { return campaignKey; }
		public String getItemName() { return itemName; }
		public String getItemKey() { return itemKey; }
		public long getRewardQuantity() { return quantity; }
		public String getRTID() { return rtid; }
		public String getCV() { return cv; }

		public void didGiveRewardItem() {
			SdkCore.this.didGiveRewardItem(rtid, cv);
		}
	}

	// ─── Video ad (IgawAdpopcorn.loadVideoAd / showVideoAd) ─────────────

	/**
	 * Prepares one video campaign: the first video campaign (types 16, 26, 27) of the list that is
	 * open and not completed is checked and joined, and its video detail fetched.
	 */
	public void loadVideoAd(Context context, IAPLoadVideoAdEventListener listener) {
		if (getUserId().length() == 0) {
			if (listener != null)
				listener.OnLoadVideoAdFailure(new APVideoError(APVideoError.USER_IDENTIFIER_MISSING, "User identifier missing"));
			return;
		}
		videoAdLoader = new VideoAdLoader(listener);
		videoAdLoader.start();
	}

	/**
	 * Shows the loaded video ad (once); OnVideoAdClose follows when its screen closes.
	 */
	public void showVideoAd(Context context, IAPShowVideoAdEventListener listener) {
		LoadedVideoAd ad = loadedVideoAd;
		if (ad == null) {
			if (listener != null)
				listener.OnShowVideoAdFailure(new APVideoError(APVideoError.ALL_LOADED_VIDEO_SHOWN, APVideoError.ALL_LOADED_VIDEO_SHOWN_MESSAGE));
			return;
		}
		loadedVideoAd = null;
		try {
			RewardDetail d = ad.detail;
			Intent intent = new Intent(this.context, ApVideoAdActivity.class).putExtra("cKey", ad.campaign.getDescription())
					.putExtra("ptid", ad.auth).putExtra("averageRating", d.getAverageRating())
					.putExtra("landscapeImageURL", d.getLandscapeImageURL()).putExtra("clickAction", d.getClickAction())
					.putExtra("campaignDescription", d.getCampaignDescription()).putExtra("iconImageURL", d.getIconImageURL())
					.putExtra("campaignName", d.getCampaignName()).putExtra("numberOfDownloads", d.getNumberOfDownloads())
					.putExtra("redirectURL", d.getRedirectURL()).putExtra("videoURL", d.getVideoURL()).putExtra("ADType", d.getAdType())
					.putExtra("AutoRedirect", d.isAutoRedirect()).putExtra("fromVideoAPI", true)
					.putExtra("rewardName", ad.campaign.getRewardName()).putExtra("fromClickAPI", false)
					.putExtra("skipAllowSeconds", d.getSkipAllowSeconds()).putExtra("videoImpressionURL", d.getVideoImpressionURL())
					.putExtra("moreClickReportURL", d.getMoreClickReportURL()).putExtra("PartiTypeCode", ad.campaign.getPartiTypeCode())
					.putExtra("campaignCondition", d.getCampaignCondition().length() > 0 ? d.getCampaignCondition() : ad.campaign.getBadgeText());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			(context != null ? context : this.context).startActivity(intent);
			shownVideoListener = listener;
			if (listener != null)
				listener.OnShowVideoAdSuccess();
		} catch (Exception e) {
			if (listener != null)
				listener.OnShowVideoAdFailure(new APVideoError(APVideoError.EXCEPTION, String.valueOf(e.getMessage())));
		}
	}

	private static class LoadedVideoAd {
		final OfferDetail campaign;
		final String auth;
		final RewardDetail detail;

		LoadedVideoAd(OfferDetail campaign, String auth, RewardDetail detail) {
			this.campaign = campaign;
			this.auth = auth;
			this.detail = detail;
		}
	}

	/**
	 * list (6) -> checkcampaign (2) -> joincampaign (1) -> getrewardvideodetail (11).
	 */
	private class VideoAdLoader implements CampaignApi.NetResponseListener {
		private final IAPLoadVideoAdEventListener listener;
		private OfferDetail campaign;
		private String auth;

		VideoAdLoader(IAPLoadVideoAdEventListener listener) {
			this.listener = listener;
		}

		void start() {
			api.getCampaignList(false, context, 1, InstallCampaignStore.getInstance().getCampaignKeys(context), this);
		}

		private void post(int type, String path) throws Exception {
			JSONObject body = new JSONObject();
			body.put("auth", auth);
			body.put("network", CommonUtils.getNetworkType(context));
			api.request(type, CampaignApi.serverUrl(context, path), body, this);
		}

		private void fail(int code, String message) {
			if (videoAdLoader == this)
				videoAdLoader = null;
			if (listener != null)
				listener.OnLoadVideoAdFailure(new APVideoError(code, message));
		}

		@Override
		public void onNetResponseListener(int type, ApiResult result) {
			if (videoAdLoader != this)
				return;
			if (result == null || result.isSuccess()) {
				fail(APVideoError.SERVER_TIMEOUT, APVideoError.SERVER_TIMEOUT_MESSAGE);
				return;
			}
			try {
				if (type == 6) {
					List list = CampaignListParser.parse(context, result.getMessage());
					for (Object item : list) {
						OfferDetail offer = (OfferDetail) item;
						int parti = offer.getPartiTypeCode();
						if ((parti == 16 || parti == 26 || parti == 27) && !offer.isUpcomingOrClosed()
								&& !InstallCampaignStore.getInstance().hasCampaignKey(context, offer.getDescription())) {
							campaign = offer;
							break;
						}
					}
					if (campaign == null) {
						fail(APVideoError.CAN_NOT_FIND_AVAILABLE_CAMPAIGN, "No available video campaign");
						return;
					}
					auth = campaign.getAuth();
					post(2, CHECK_CAMPAIGN_PATH);
					return;
				}
				JSONObject answer = new JSONObject(result.getMessage());
				if (!answer.optBoolean("Result", false)) {
					int code = answer.optInt("ResultCode", APVideoError.UNKNWON_EXCEPTION);
					fail(code, code == APVideoError.ALREADY_COMPLETED_CAMPAIGN ? APVideoError.ALREADY_COMPLETED_CAMPAIGN_MESSAGE
							: answer.optString("ResultMsg", APVideoError.TERMINATED_OR_INVALID_CAMPAIGN_MESSAGE));
					return;
				}
				if (type == 2 || type == 1) {
					auth = answer.getString("Auth");
					post(type == 2 ? 1 : 11, type == 2 ? JOIN_CAMPAIGN_PATH : VIDEO_DETAIL_PATH);
					return;
				}
				if (type == 11) {
					RewardDetail detail = VideoAdDetailParser.parse(result.getMessage());
					if (detail == null || detail.getVideoURL().length() == 0) {
						fail(APVideoError.TERMINATED_OR_INVALID_CAMPAIGN, APVideoError.TERMINATED_OR_INVALID_CAMPAIGN_MESSAGE);
						return;
					}
					videoAdLoader = null;
					loadedVideoAd = new LoadedVideoAd(campaign, auth, detail);
					if (listener != null)
						listener.OnLoadVideoAdSuccess();
				}
			} catch (Exception e) {
				fail(APVideoError.EXCEPTION, String.valueOf(e.getMessage()));
			}
		}
	}
}
