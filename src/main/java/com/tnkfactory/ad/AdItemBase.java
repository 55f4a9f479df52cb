/*
 * Holds one ad's fields and runs its server round trips. Each request method fetches a ValueObject
 * through the shared AdRequester, copies selected keys into the fields and returns retCode, with
 * 99 for a missing response or any thrown error. applyResponse fills the item from a detail
 * response, and the market-info and CPC requests store cpcUrl, marketType, apkKey and webviewYn.
 * resolveOpenUrl reads those fields, so one of those requests must run before it. Several calls
 * read campaigns.get(0), so they need at least one campaign loaded.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class AdItemBase {
	/**
	 * Read only by toString here.
	 */
	protected long genMills = 0;
	
	protected long appId = 0;
	protected String title = "";
	protected String subtitle = "";
	protected String description = null;
	protected String developerName = null;
	protected int starRate = 0;
	protected int styleInfo = 0;
	
	protected String clickUrl = null;
	
	protected int adType = 0;
	protected int adForm = 0;
	protected int campaignType = 0; // 캠페인 타입
	protected boolean flag = false;
	/**
	 * Ad validity period in hours; 168 hours is seven days.
	 */
	protected int validHours = 168; // 광고 유효시간(default:168)
	protected String osType = "A";
	protected String freeYn = "Y"; // 무료여부
	protected String trType = "P"; //리워드 타입
	protected String appPackage = null; // 앱 패키지
	protected String extInfo = null; // 부가정보
	/**
	 * Never null: applyResponse clears and refills it, and the copy constructor adds to it.
	 */
	protected List<AdCampaignItem> campaigns = new ArrayList<AdCampaignItem>(); // 광고 목록
	protected long updateDate = 0;
	
	protected String noInstall = "N";
	protected int badgeTag = 0;	// 배지
	protected String bannerImageUrl = null;	// 배너이미지url
	protected String imageUrl = null;  	// image url
	protected long imageDate = 0;  	// img_dt
	protected String videoUrl = null;  	// video url
	protected String installedApps = null;
	protected int retCode = 0;
	protected String retMessage = null;
	
	protected String leftHour = null;
	protected long attendDate = 0;
	
	protected String cpcUrl = null;
	protected String marketType = null;
	protected String apkKey = null;
	protected String webviewYn = "Y";
	
	protected int weight = 1;
	protected int slot = 0;
	
	protected AdItemBase() {}
	
	/**
	 * A null source leaves a blank item with appId 0. A source whose retCode is nonzero passes on
	 * only its code and message, so every other field keeps its default. cpcUrl, marketType,
	 * apkKey, leftHour, attendDate, genMills, flag and slot are never copied.
	 */
	protected AdItemBase(AdItemBase src) {
		if (src == null) {
			this.appId = 0;
			return;
		}
		retCode = src.retCode;
		retMessage = src.retMessage;
		if (retCode != 0)
			return;

		this.appId = src.appId; 
		this.title = src.title; 
		this.subtitle = src.subtitle;
		this.osType = src.osType;
		this.appPackage = src.appPackage;
		this.description = src.description; 
		this.extInfo = src.extInfo; 
		
		this.developerName = src.developerName; 
		this.starRate = src.starRate; 
		this.styleInfo = src.styleInfo; 
		this.updateDate = src.updateDate; 
		
		this.badgeTag = src.badgeTag;
		this.noInstall = src.noInstall;
		this.bannerImageUrl = src.bannerImageUrl;
		this.imageUrl = src.imageUrl; 
		this.imageDate = src.imageDate;
		this.videoUrl = src.videoUrl;
		this.clickUrl = src.clickUrl; 
		this.freeYn = src.freeYn;
		this.installedApps = src.installedApps;
		this.validHours = src.validHours;
		this.trType = src.trType; //리워드 타입
		
		this.adType = src.adType; 
		this.adForm = src.adForm;
		this.campaignType = src.campaignType;
		
		// Each campaign becomes a new AdCampaignItem built from the source's and goes into this
		// item's own list, so adding or removing campaigns here leaves the source list unchanged.
		for (int i=0;i<src.campaigns.size();i++) {
			AdCampaignItem item = src.campaigns.get(i);
			item = new AdCampaignItem(item);
			campaigns.add(item);
		}

		this.weight = src.weight;
		this.webviewYn = src.webviewYn;
	}
	
	/**
	 * Reports attendance for the first campaign, sending its order id and point, the app's install
	 * time and the elapsed time kept for this appId. On success it stores left_hour and attnd_dt.
	 * An empty campaign list throws inside the try and ends as 99.
	 */
	protected int requestAttendance(Context context) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			long orderId = campaigns.get(0).orderId;
			int point = campaigns.get(0).point;
			long randomInt = ViewUtils.getInstallTime(context, appPackage);
			long timeMsec = AdIntervalChecker.getElapsedTime(context, this.appId);
			ValueObject vo = server.requestPayment(context, appId, orderId,point,randomInt,timeMsec);
			// A null or empty response gives code 99 and leaves retMessage and the attendance
			// fields unchanged.
			if (vo == null || vo.size() == 0) {
				retCode = 99;
				return retCode;
			}
			
			retCode = vo.getInt("ret_cd");
			retMessage = vo.getString("ret_msg");
			
			leftHour = vo.getString("left_hour");
			attendDate = vo.getLong("attnd_dt");
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	/**
	 * Refreshes the item through applyResponse, then refreshes the icon cache when it holds no
	 * icon for this appId at the new updateDate. The icon check runs even when the response
	 * carried a nonzero ret_cd.
	 */
	protected int loadDetail(Context context, int appStatus) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestAdAction(context, appId,appStatus);
			if (vo == null || vo.size() == 0) {
				retCode = 99;
				return retCode;
			}
			
			applyResponse(vo);

			if (IconCache.getInstance().get(context, appId, this.updateDate) == null)
				IconCache.getInstance().refresh(context, appId);
				
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		
		return retCode;
	}
	
	/**
	 * mkt_app_id goes to cpcUrl and mkt_id to marketType, which resolveOpenUrl switches on. A null
	 * response fails on the first read and returns 99, and webview_yn falls back to "Y".
	 */
	protected int requestMarketInfo(Context context, int timestamp, int reqcnt, String seq) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestAdEvent(context, appId,timestamp, reqcnt,seq);

			retCode = vo.getInt("ret_cd");
			retMessage = vo.getString("ret_msg");

			cpcUrl = vo.getString("mkt_app_id");
			marketType = vo.getString("mkt_id");
			apkKey = vo.getString("apk_key");
			webviewYn = vo.getString("webview_yn", "Y");
			
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	/**
	 * Null or empty input zeroes appId and leaves retCode untouched, and a nonzero ret_cd stores
	 * only the code and message. Most keys fall back to the current value when absent, but
	 * clck_url and inst_apps are read without a fallback.
	 */
	void applyResponse(ValueObject vo) {
		if (vo == null || vo.size() == 0) {
			appId = 0;
			return;
		}
		
		retCode = vo.getInt("ret_cd");
		retMessage = vo.getString("ret_msg");
		if (retCode != 0)
			return;
		
		appId = vo.getLong("app_id", appId); 
		title = vo.getString("app_nm", title); 
		subtitle = vo.getString("corp_desc", subtitle);
		osType = vo.getString("os_type", osType);
		appPackage = vo.getString("app_pkg", appPackage);
		description = vo.getString("app_desc", description); 
		extInfo = vo.getString("ext_info", extInfo); 
		
		developerName = vo.getString("dev_nm",developerName); 
		starRate = vo.getInt("star_rate", starRate); 
		styleInfo = vo.getInt("style_info", styleInfo); 
		updateDate = vo.getLong("updt_dt", updateDate); 
		badgeTag = vo.getInt("badge_tag", badgeTag);
		noInstall = vo.getString("no_inst", noInstall);
		bannerImageUrl = vo.getString("bimg_url", bannerImageUrl);
		imageUrl = vo.getString("img_url", imageUrl);
		// fad_url, when present, wins over img_url, because it is read second into the same field.
		imageUrl = vo.getString("fad_url", imageUrl);
		imageDate = vo.getLong("img_dt", imageDate);
		videoUrl = vo.getString("vdo_url", videoUrl);
		this.clickUrl = vo.getString("clck_url"); 
		freeYn = vo.getString("free_yn", freeYn);
		installedApps = vo.getString("inst_apps");
		validHours = vo.getInt("valid_hour", validHours);
		trType = vo.getString("tr_type", trType); //리워드 타입
		adType = vo.getInt("ad_type", adType); 
		adForm = vo.getInt("ad_form", adForm);
		campaignType = vo.getInt("cmpn_type", campaignType);
		
		// The response rows replace the campaign list. Each row is built with the adType just
		// read, so adType must be set before this loop.
		campaigns.clear();
		for (int i = 0; i < vo.size(); i++) {
			ValueObject item = vo.getRowAsVo(i);
			AdCampaignItem campaign = new AdCampaignItem(adType, item);
			campaigns.add(campaign);
		}

		weight = vo.getInt("weight", weight);
		webviewYn = vo.getString("webview_yn", webviewYn);
	}
	
	/**
	 * Opens the landing URL from buildUrl. With no parent layout it goes to the browser, counts a
	 * non-null return message as success and then fires the delayed completion callback. With a
	 * parent layout it shows an overlay that holds the listener and always returns true.
	 */
	protected boolean openAd(Context context, ViewGroup parentLayout, AdLayout.OnCompleteListener listener) {
		String url = buildUrl(context);
		if (parentLayout == null) {
			String retMsg = ViewUtils.openBrowser(context, url, false);
			if (retMsg != null && listener != null)
				listener.onCompleteDelayed();
			return (retMsg != null) ? true : false;
		}
		AdOverlayView.show(AdConfig.getInstance().webViewTitle, url, parentLayout, listener, true);
		return true;
	}
	
	/**
	 * Parses the response the same way as requestMarketInfo, but the request goes through
	 * requestInstallAd.
	 */
	protected int requestMarketInfoWeb(Context context, int timestamp, int reqcnt, String seq) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestInstallAd(context, appId, timestamp, reqcnt, seq);

			retCode = vo.getInt("ret_cd");
			retMessage = vo.getString("ret_msg");

			cpcUrl = vo.getString("mkt_app_id");
			marketType = vo.getString("mkt_id");
			apkKey = vo.getString("apk_key");
			webviewYn = vo.getString("webview_yn", "Y");
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	// cpcUrl, marketType 값을 이용하여 마켓이나 광고url을 연다.
	// 결과 문자열을 반환한다. 
	protected String resolveOpenUrl(Context context, ViewGroup parentLayout, AdLayout.OnCompleteListener listener) {
		String url = null;
		
		if ("W".equals(marketType)) {
			url = getAdUrlWithKey();
			if (url == null) {
				ViewUtils.showToast(context, AdConfig.getInstance().marketErrorMessage);
				return null;
			}

			// Web-only ads (osType "W") and calls without a container go to the browser. Otherwise
			// an http or https URL opens in the overlay, and any other scheme goes to openUri.
			if ("W".equals(osType) || parentLayout == null) {
				url = ViewUtils.openBrowser(context, url, false);
			} else {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					AdOverlayView.show(AdConfig.getInstance().webViewTitle, url, parentLayout, listener, true);
					return "V" + url;
				}
				url = ViewUtils.openUri(context, url, false);
			}
		} else if ("T".equals(marketType)) {
			// Store markets get cpcUrl as is, without the adkey parameter that web URLs get.
			url = ViewUtils.openMarketT(context, cpcUrl, false);
		} else if ("G".equals(marketType)) {
			url = ViewUtils.openMarketG(context, cpcUrl, false);
		} else if ("K".equals(marketType)) {
			url = ViewUtils.openMarketK(context, cpcUrl, false);
		} else if ("O".equals(marketType)) {
			url = ViewUtils.openMarketO(context, cpcUrl, false);
		} else {
			ViewUtils.showToast(context, AdConfig.getInstance().marketErrorMessage);
			return null;
		}
		
		// The delayed completion callback fires only when the open call returned a non-null
		// result.
		if (url != null && listener != null)
			listener.onCompleteDelayed();

		return url;
	}
	
	/**
	 * Checks install history for the first campaign's order and stores only ret_cd and ret_msg.
	 */
	protected int requestInstallCheck(Context context) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			long orderId = campaigns.get(0).orderId;
			ValueObject vo = server.requestAdHistory(context, appId, orderId);
			if (vo == null || vo.size() == 0) {
				retCode = 99;
				return retCode;
			}
			
			retCode = vo.getInt("ret_cd");
			retMessage = vo.getString("ret_msg");
			
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	/**
	 * When the server answers 0 or 4, an install record for this appId is saved through
	 * AdIntervalChecker under the "__tnk_install_" prefix, with the same arguments in both cases.
	 */
	protected int reportInstall(Context context) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestAdDetail(context, appId);
			if (vo == null || vo.size() == 0) {
				retCode = 99;
				return retCode;
			}
			
			retCode = vo.getInt("ret_cd");
			retMessage = vo.getString("ret_msg");
			
			// This local String shadows the long appId field, because AdIntervalChecker.save takes
			// the id as text.
			String appId = String.valueOf(this.appId);
			if (retCode == 0)
				AdIntervalChecker.save(context, appId, 3, "__tnk_install_", null);
			else if (retCode == 4)
				AdIntervalChecker.save(context, appId, 3, "__tnk_install_", null);
			
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	/**
	 * Forces marketType to "W", so a following resolveOpenUrl takes the web branch. retCode is set
	 * to 0 without reading ret_cd, so only a thrown error, including one from a null response,
	 * gives 99.
	 */
	protected int requestCpcUrl(Context context, int timestamp, int reqcnt, String seq) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestPointHistory(context, appId, timestamp,reqcnt,seq);
			
			retCode = 0;
			cpcUrl = vo.getString("cpc_url"); 
			marketType = "W";
			webviewYn = vo.getString("webview_yn", "Y");
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}
	
	/**
	 * Same as requestCpcUrl, but the request carries only the appId.
	 */
	protected int requestCpcUrlSimple(Context context) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestCompleteStatus(context, appId);
			
			retCode = 0;
			cpcUrl = vo.getString("cpc_url"); 
			marketType = "W";
			webviewYn = vo.getString("webview_yn", "Y");
		} catch (Throwable e) {
			retCode = 99;
			retMessage = e.toString();
			Logger.e(e.toString());
		}
		return retCode;
	}

	/**
	 * Reports adType 1 or 2 using the first campaign's point, and type 2 also says whether a video
	 * URL is set. Any other adType sends nothing. Errors are only logged, and retCode is never
	 * changed.
	 */
	protected void reportImpression(Context context, int timestamp, int reqcnt, String seq) {
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			if (adType == 1) {
				int point = campaigns.get(0).point;
				server.reportAdClick(context, appId, point, timestamp, reqcnt, seq);
			} else if (adType == 2) {
				int point = campaigns.get(0).point;
				String hasVideo = videoUrl != null ? "Y" : "N";
				server.reportAdComplete(context, appId, point, timestamp, reqcnt, seq,hasVideo);
			}
		} catch (Exception e) {
			Logger.e("SIP " + e.toString());
		}
	}

	/**
	 * The hash covers appName, appId, adId and AdSettings.signKey concatenated, and the path
	 * repeats the first three before the hash. For appName "demo", appId 42 and adId "x", the
	 * result is baseUrl + "demo/42/x/" + hash + suffix. When cpmFlag is set, an http base becomes
	 * https by replacing its first 7 characters.
	 */
	protected String buildUrl(Context context) {
		RequestParams params = AdSettings.getInstance(context).getRequestParams();
		
		StringBuilder sb = new StringBuilder();
		sb.append(params.appName).append(appId).append(params.adId);
		String secVal = ViewUtils.makeHash(sb.append(AdSettings.signKey).toString());

		String baseUrl = UrlConstants.getUrl(UrlConstants.LANDING);
		if (params.cpmFlag && baseUrl.startsWith("http://"))
			baseUrl = "https://" + baseUrl.substring(7);
		
		// The builder is cleared and reused here, so the hash has to be computed before this
		// point.
		sb.delete(0, sb.length());
		sb.append(baseUrl);
		sb.append(params.appName).append("/").append(appId).append("/").append(params.adId).append("/").append(secVal);
		sb.append(getUrlSuffix());
		return sb.toString();
	}
	
	/**
	 * Appends apkKey as an adkey parameter, using "&" when cpcUrl already has a query and "?"
	 * otherwise. For example, "a?b=1" becomes "a?b=1&adkey=k" and "a" becomes "a?adkey=k". A null
	 * cpcUrl returns null, and cpcUrl comes back unchanged when ViewUtils.isEmpty reports apkKey
	 * empty.
	 */
	protected String getAdUrlWithKey() {
		String url = cpcUrl;
		if (url == null || ViewUtils.isEmpty(apkKey))
			return url;
		
		if (url.contains("?"))
			return new StringBuilder().append(url).append("&adkey=").append(apkKey).toString();
		else
			return new StringBuilder().append(url).append("?adkey=").append(apkKey).toString();
	}

	/**
	 * Adds nothing here, so buildUrl ends at the hash unless a subclass overrides this.
	 */
	protected String getUrlSuffix() {
		return "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{(").append(adType).append(") app_id=").append(appId).append(",title=").append(title).append(",subtitle=").append(subtitle);
		for (AdCampaignItem item : campaigns)
			sb.append(item.toString());
		sb.append(",gen_mills=").append(genMills).append("}");
		return sb.toString();
	}
}
