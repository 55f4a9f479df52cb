/*
 * Builds and sends the SDK's server calls. Each method picks a service and method name from
 * UrlConstants, packs its arguments (most with the base request from params.buildBaseRequest) and
 * calls the inherited invokeService. Synchronous methods cast and return the reply. Callback
 * methods hand the call to a ServiceTask or HandledServiceTask; there a result handler
 * (BannerResponseHandler, FrameResponseHandler, NativeResponseHandler or PendingCountParser)
 * reshapes the reply in the background before the ServiceCallback sees it. Nearly every request
 * first runs resolveAdvertisingId, which fills and caches params.adId, and the list methods throw
 * when it stays empty. The three display handlers call back into checkInstallCondition to filter
 * rows.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class AdRequester extends BaseRequester {
	
	AdRequester(RequestParams p, FlagStore s, boolean debug) {
		super(p, s, debug);
	}
	
	/**
	 * Asks the config service for an integer code, with no arguments. A returned Throwable, a
	 * thrown exception, a non-Integer reply and a null reply (whose unboxing throws) all map to
	 * -1, so callers get -1 on any failure.
	 */
	int fetchResultCode(Context context) {
		// The returned id is ignored here; the call only fills params.adId before the request, as
		// in most methods below.
		resolveAdvertisingId(context, params);
		int ret;
		try {
			Object sret = (Object) invokeService(
					UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
					UrlConstants.get(UrlConstants.CONFIG_METHOD), 
					new Object[]{});
			if(sret instanceof Throwable) {
				ret = -1;
			} else {
				ret = (Integer) sret;
			}
		} catch(Throwable t) {
			ret = -1;
		}
		return ret;
	}
	
	ValueObject requestAdImages(Context context, int ic_type, int img_type) {
		// Throws NullPointerException when the resolved id is empty, for example when the platform
		// gave no id and params.adId became ""; ic_type and img_type then travel inside the base
		// request rather than as separate arguments.
		if(ViewUtils.isEmpty(AdRequester.this.resolveAdvertisingId(context, params))) { throw new NullPointerException("no adid"); }
		ValueObject baseVo = params.buildBaseRequest(context);
		baseVo.set("ic_type", ic_type);
		baseVo.set("img_type", img_type);

		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.ACTION_SERVICE), 
				UrlConstants.get(UrlConstants.LIST_METHOD), 
				new Object[]{baseVo});
	}
	
	/**
	 * Sends the base request and app_id as two arguments to the ad service; unlike
	 * requestAdImages, an empty advertising id does not stop the call.
	 */
	ValueObject requestAdDetail(Context context, long app_id) {
		resolveAdvertisingId(context, params);
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.AD_DETAIL_METHOD), 
				new Object[]{params.buildBaseRequest(context), app_id});
	}
	
	/**
	 * The argument order differs from requestAdDetail: app_id and ret come first and the base
	 * request last, as in the other action-service calls below.
	 */
	ValueObject requestAdAction(Context context, long app_id, int ret) {
		resolveAdvertisingId(context, params);
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.ACTION_SERVICE), 
				UrlConstants.get(UrlConstants.AD_ACTION_METHOD), 
				new Object[]{app_id, ret, params.buildBaseRequest(context)});
	}
	
	ValueObject requestAdEvent(Context context, long app_id, int evt_id, int ret, String url) {
		resolveAdvertisingId(context, params);
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.ACTION_SERVICE), 
				UrlConstants.get(UrlConstants.AD_EVENT_METHOD), 
				new Object[]{app_id, evt_id, ret, url, params.buildBaseRequest(context)});
	}
	
	ValueObject requestAdHistory(Context context, long sYmd, long eYmd) {
		resolveAdvertisingId(context, params);

		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.ACTION_SERVICE), 
				UrlConstants.get(UrlConstants.AD_HISTORY_METHOD), 
				new Object[]{sYmd, eYmd, params.buildBaseRequest(context)});
	}
	
	/**
	 * Unlike the other calls, the service and method names are literals, not UrlConstants lookups;
	 * the two dates go into the base request, while the ids and the amount are positional
	 * arguments ahead of it.
	 */
	ValueObject requestPayment(Context context, long action_id, long app_id, int total_amount, long inst_dt, long attnd_dt) {
		resolveAdvertisingId(context, params);
		
		ValueObject baseVo = params.buildBaseRequest(context);
		baseVo.set("inst_dt", inst_dt);
		baseVo.set("attnd_dt", attnd_dt);
		
		return (ValueObject) 
		invokeService("ad.p2", "requestPayForAttend", 
			new Object[]{action_id, app_id, total_amount, baseVo});
	}
	
	/**
	 * The ad list of the wall: the same request as requestBannerList, answered as rows.
	 */
	ValueObject requestAdList(Context context) {
		if(ViewUtils.isEmpty(AdRequester.this.resolveAdvertisingId(context, params))) { throw new NullPointerException("no adid"); }
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.LIST_METHOD), 
				new Object[]{params.buildBaseRequest(context)});
	}
	
	/**
	 * The image ad list: like requestAdImages, with the image type and app type in the base
	 * request.
	 */
	ValueObject requestImageAdList(Context context, int img_type, String app_type) {
		if(ViewUtils.isEmpty(AdRequester.this.resolveAdvertisingId(context, params))) { throw new NullPointerException("no adid"); }
		ValueObject baseVo = params.buildBaseRequest(context);
		baseVo.set("img_type", img_type);
		baseVo.set("app_type", app_type);
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.ACTION_SERVICE), 
				UrlConstants.get(UrlConstants.LIST_METHOD), 
				new Object[]{baseVo});
	}
	
	/**
	 * This overload asks the video service for one page (pi, limit) and runs the reply through
	 * VideoAdResultHandler on the calling thread before returning it.
	 */
	ValueObject requestAdList(Context context, String pi, int limit) {
		resolveAdvertisingId(context, params);
		Object obj = invokeService(
				UrlConstants.get(UrlConstants.VIDEO_SERVICE), 
				UrlConstants.get(UrlConstants.AD_LIST_METHOD), 
				new Object[]{params.buildBaseRequest(context), pi, limit});
		return (ValueObject) new VideoAdResultHandler(this).onResult(context, obj);
	}
	
	/**
	 * Fills p.adId once and returns it; any non-null value, even "", is returned as is on later
	 * calls. A platform id such as "AB12-CD34" is stored as "ab12cd34" and saved through
	 * AdIntervalChecker, while a null id becomes "", which the empty checks elsewhere reject. If
	 * getAdvertisingIdInfo returns null, p.adId stays null and the next call tries again. On an
	 * exception the message is kept in p.errorMessage and the id last saved is loaded instead.
	 */
	public String resolveAdvertisingId(Context context, RequestParams p) {
		if (p.adId == null) {
			try {
				AdvertisingIdInfo adInfo = AdvertisingIdFetcher.getAdvertisingIdInfo(context);
				if(adInfo != null) {
					String raw = adInfo.getId();
					if(raw != null) {
						p.adId = raw.replaceAll("-", "").toLowerCase();
						AdIntervalChecker.saveAdId(context, p.adId);
					} else {
						p.adId = "";
					}
					p.adidLimit = adInfo.isLimited();
				}
			} catch(Exception e) {
				Logger.e("GAID " + context.getPackageName() + ": " + e.getMessage());
				p.errorMessage = e.getMessage();
				p.adId = AdIntervalChecker.loadAdId(context);
			}
		}
		return p.adId;
	}
	
	void setRetryCount(int count) {
		params.setUserBirth(count);
	}
	
	/**
	 * Runs in the background without a progress dialog; FrameResponseHandler turns the reply into
	 * one frame row with its bitmaps, and that row, null or the error goes to callback.
	 */
	void requestVerify(Context context, int phoneType, String number, ServiceCallback callback) {
		ResultCallback at = new FrameResponseHandler(AdRequester.this);
		HandledServiceTask t = new HandledServiceTask(AdRequester.this, context, false, at, callback);
		t.executeRequest(
				UrlConstants.get(UrlConstants.FRAME_SERVICE), 
				UrlConstants.get(UrlConstants.VERIFY_METHOD), 
				new Object[] {params.buildBaseRequest(context), phoneType, number});
	}

	/**
	 * Sends no base request: the point, trackId and the key from setSessionKey (params.userAgent)
	 * are the only arguments.
	 */
	void requestItem(Context context, int point, String trackId, ServiceCallback callback, boolean progressShow) {
		new ServiceTask(AdRequester.this, context, progressShow, callback)
		.executeRequest(
				UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
				UrlConstants.get(UrlConstants.ITEM_METHOD), 
				new Object[] {point, trackId, params.userAgent});
	}

	/**
	 * Runs on the calling thread and discards the reply; no base request is sent, so resolving the
	 * id here only keeps params.adId current. The other report methods follow the same pattern.
	 */
	void reportEvent(Context context, long evt_id, int entpld, int publd) {
		resolveAdvertisingId(context, params);
		
		invokeService(
				UrlConstants.get(UrlConstants.REPORT_SERVICE), 
				UrlConstants.get(UrlConstants.REPORT_EVENT_METHOD), 
				new Object[] {evt_id, entpld, publd});
	}

	void reportAdClick(Context context, long evt_id, int entpld, int publd, int advIsec, String trackId) {
		resolveAdvertisingId(context, params);
		
		invokeService(
				UrlConstants.get(UrlConstants.FRAME_SERVICE), 
				UrlConstants.get(UrlConstants.AD_CLICK_METHOD), 
				new Object[] {evt_id, entpld, publd, advIsec, trackId});
	}

	void reportAdComplete(Context context, long evt_id, int entpld, int publd, int advPlayTm, String trackId, String imgUntyByte) {
		resolveAdvertisingId(context, params);
		
		invokeService(
				UrlConstants.get(UrlConstants.REPORT_SERVICE), 
				UrlConstants.get(UrlConstants.AD_COMPLETE_METHOD), 
				new Object[] {evt_id, entpld, publd, advPlayTm, trackId, imgUntyByte});
	}

	/**
	 * Asynchronous form of the call that fetchResultCode makes; callback receives the raw reply.
	 */
	void requestConfig(Context context, ServiceCallback callback, boolean progressShow) {
		new ServiceTask(AdRequester.this, context, progressShow, callback)
		.executeRequest(
				UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
				UrlConstants.get(UrlConstants.CONFIG_METHOD), 
				new Object[] {});
	}

	/**
	 * Starts BackgroundRequestThread only when params.doTrace is set; otherwise nothing is sent.
	 */
	void startBackgroundCheck(Context context, String bannerTrack) {
		if(params.doTrace) {
			Thread th = new BackgroundRequestThread(AdRequester.this, context, bannerTrack);
			th.start();
		}
	}

	/**
	 * step is both sent to the server and used as NativeResponseHandler's flag bits, and adv_id is
	 * both sent and used as the handler's row limit, so changing either value also changes how the
	 * reply is parsed.
	 */
	void requestAdDownload(Context context, String trackid, int step, int adv_id, ServiceCallback callback) {
		NativeResponseHandler at = new NativeResponseHandler(AdRequester.this, step, adv_id);
		HandledServiceTask t = new HandledServiceTask(AdRequester.this, context, false, at, callback);
		t.executeRequest(
				UrlConstants.get(UrlConstants.NATIVE_SERVICE), 
				UrlConstants.get(UrlConstants.NATIVE_AD_METHOD), 
				new Object[] {params.buildBaseRequest(context), step, trackid, adv_id});
	}
	
	/**
	 * Same call as requestAdDownload but without adv_id; the handler keeps at most one row.
	 */
	void requestAdOpen(Context context, String trackid, int step, ServiceCallback callback) {
		NativeResponseHandler at = new NativeResponseHandler(AdRequester.this, step);
		HandledServiceTask t = new HandledServiceTask(AdRequester.this, context, false, at, callback);
		t.executeRequest(
				UrlConstants.get(UrlConstants.NATIVE_SERVICE), 
				UrlConstants.get(UrlConstants.NATIVE_AD_METHOD), 
				new Object[] {params.buildBaseRequest(context), step, trackid});
	}

	/**
	 * Asynchronous form of getPendingCount's call, with the same service, method and arguments.
	 */
	void requestNotice(Context context, String category, ServiceCallback callback, boolean progressShow) {
		new ServiceTask(AdRequester.this, context, progressShow, callback)
		.executeRequest(
				UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
				UrlConstants.get(UrlConstants.NOTICE_METHOD), 
				new Object[] {category, params.userAgent});
	}
	
	/**
	 * InstallLogThread gets true here and false in sendOpenLog, which also passes no package name.
	 */
	void sendInstallLog(Context context, String trackid, String packageName) {
		InstallLogThread t = new InstallLogThread(AdRequester.this, context, true, trackid, packageName);
		t.start();
	}

	/**
	 * PayAlarmThread gets true here and false in sendClickLog, which passes null as the last
	 * argument.
	 */
	void sendAdLog(Context context, String trackid, String packageName, String install_time) {
		PayAlarmThread t = new PayAlarmThread(AdRequester.this, context, true, trackid, packageName, install_time);
		t.start();
	}
	
	/**
	 * The stored key is sent as the last argument by requestItem, requestNotice, requestPoints and
	 * getPendingCount.
	 */
	void setSessionKey(String key) {
		params.userAgent = key;
	}

	/**
	 * Does not resolve the advertising id; img_dt is the only argument.
	 */
	byte[] requestImageBytes(long img_dt) {
		return (byte[]) invokeService(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.IMAGE_BYTES_METHOD), 
				new Object[] {img_dt});
	}
	
	/**
	 * Synchronous form of requestItem's call; any failure, thrown or returned, yields {0, -1}.
	 */
	long[] requestPoints(Context context, int step, String trackid) {
		resolveAdvertisingId(context, params);
		
		Object ret;
		try {
			ret = invokeService(
					UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
					UrlConstants.get(UrlConstants.ITEM_METHOD), 
					new Object[] {step, trackid, params.userAgent});
			if(ret instanceof Throwable) {
				return new long[]{0, -1};
			}
			return (long[]) ret;
		} catch (Throwable th) {
			return new long[]{0, -1};
		}
	}
	
	ValueObject requestRewardList(Context context) {
		if(ViewUtils.isEmpty(AdRequester.this.resolveAdvertisingId(context, params))) { throw new NullPointerException("no adid");}
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.REWARD_SERVICE), 
				UrlConstants.get(UrlConstants.REWARD_LIST_METHOD), 
				new Object[] {params.buildBaseRequest(context), false});
	}
	
	ValueObject requestBannerAd(Context context, int view_type, String option) {
		if(ViewUtils.isEmpty(AdRequester.this.resolveAdvertisingId(context, params))) { throw new NullPointerException("no adid");}
		
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.FRAME_SERVICE), 
				UrlConstants.get(UrlConstants.BANNER_AD_METHOD), 
				new Object[] {params.buildBaseRequest(context), view_type, option});
	}
	
	/**
	 * Shares its service and method with requestPointHistory. This form sends app_id and a fixed 0
	 * after the base request, while that one sends sYmd, pi, limit and category.
	 */
	ValueObject requestCompleteStatus(Context context, long app_id) {
		resolveAdvertisingId(context, params);
			
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.REWARD_SERVICE), 
				UrlConstants.get(UrlConstants.COMPLETE_STATUS_METHOD), 
				new Object[] {params.buildBaseRequest(context), app_id, 0});
	}
	
	ValueObject requestInstallAd(Context context, long app_id, int view_type, int step, String trackid) {
		resolveAdvertisingId(context, params);
		
		// Read before the base request is built and sent as the third argument.
		String marketFlags = params.getMarketFlags();
			
		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.INSTALL_AD_METHOD), 
				new Object[] {params.buildBaseRequest(context), app_id, marketFlags, view_type, step, trackid});
	}
	
	/**
	 * Decides whether an ad row may be shown on this device. With no_inst set to "Y", an installed
	 * app_pkg rejects the row. An empty inst_apps accepts it; otherwise the comma list needs one
	 * installed entry, and an installed "!"-prefixed package rejects the row at once. Example:
	 * "com.a,!com.b" gives true when only com.a is installed and false once com.b is installed
	 * too.
	 */
	boolean checkInstallCondition(Context context, ValueObject vo) {
		
		boolean isInstallStatus = "Y".equals(vo.getString("no_inst", "N"));
		if (isInstallStatus) {
			if (ViewUtils.isInstalled(context, vo.getString("app_pkg"))) {
				return false;
			}
		}
		String instApps = vo.getString("inst_apps");
		if (ViewUtils.isEmpty(instApps)) {

			return true;
		} else {
			String[] packageNames = instApps.split(",");	
			boolean isInstalled = false;
		
			for (String packageName : packageNames) {
				packageName = packageName.trim();
				// An entry shorter than two characters after trimming, such as the empty entry
				// between adjacent commas in "x,,y", rejects the whole row.
				if (packageName.length() < 2)
					return false;
		
				boolean isNot = false;
				if (packageName.startsWith("!")) {
					isNot = true;
				}
				// an installed "!"-prefixed package excludes the ad
				if (isNot && ViewUtils.isInstalled(context, packageName.substring(1))) {
					isInstalled = false;
					break;
				}
				// Once an installed entry is found, later entries are not looked up again, but
				// they are still scanned for the length and "!" checks.
				if (!isInstalled) {
					isInstalled = ViewUtils.isInstalled(context, packageName);
				}
			}
			
			return isInstalled;
		}
	}
	
	/**
	 * view_type is sent to the server and also stamped on each returned row as bnr_ad_type by
	 * BannerResponseHandler.
	 */
	void requestNativeAd(Context context, int view_type, String option, ServiceCallback callback) {
		ResultCallback at = new BannerResponseHandler(AdRequester.this, view_type);
		HandledServiceTask t = new HandledServiceTask(AdRequester.this, context, false, at, callback);
		t.executeRequest(
				UrlConstants.get(UrlConstants.BANNER_SERVICE), 
				UrlConstants.get(UrlConstants.NATIVE_BANNER_METHOD), 
				new Object[] {params.buildBaseRequest(context), view_type, option});
	}

	void reportAdPlay(Context context, long track_id, int entpld, int publd, int advIsec, String option) {
		resolveAdvertisingId(context, params);
		
		invokeService(
				UrlConstants.get(UrlConstants.REPORT_SERVICE), 
				UrlConstants.get(UrlConstants.AD_PLAY_METHOD), 
				new Object[] {track_id, entpld, publd, advIsec, option});
	}

	void requestCategories(Context context, ServiceCallback callback, boolean isShow) {
		new ServiceTask(AdRequester.this, context, isShow, callback)
		.executeRequest(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.CATEGORIES_METHOD), 
				new Object[] {});
	}

	void sendOpenLog(Context context, String trackId) {
		InstallLogThread t = new InstallLogThread(AdRequester.this, context, false, trackId, null);
		t.start();
	}

	void sendClickLog(Context context, String stream, String category) {
		PayAlarmThread t = new PayAlarmThread(AdRequester.this, context, false, stream, category, null);
		t.start();
	}
	
	void setServerUrl(String url) {
		params.setUserSex(url);
	}

	/**
	 * Synchronous form of requestNotice's call, expecting an Integer; a returned Throwable, a
	 * thrown exception, or a null or non-Integer reply all give 0.
	 */
	int getPendingCount(Context context, String category) {
		resolveAdvertisingId(context, params);
		try {
			Object ret = invokeService(
					UrlConstants.get(UrlConstants.CONFIG_SERVICE),
					UrlConstants.get(UrlConstants.NOTICE_METHOD), new Object[]{category, params.userAgent});
			if(ret instanceof Throwable) {
				return 0;
			}
			return (Integer)ret;
		} catch(Throwable th) {
			return 0;
		}
	}

	ValueObject requestPointHistory(Context context, long sYmd, int pi, int limit, String category) {
		resolveAdvertisingId(context, params);

		return (ValueObject) invokeService(
				UrlConstants.get(UrlConstants.REWARD_SERVICE), 
				UrlConstants.get(UrlConstants.COMPLETE_STATUS_METHOD), 
				new Object[]{params.buildBaseRequest(context), sYmd, pi, limit, category});
	}

	/**
	 * Shows the progress dialog but passes no callback, so ServiceTask.onPostExecute returns
	 * without reporting the result or the error.
	 */
	void requestSignOut(Context context) {
		new ServiceTask(AdRequester.this, context, true, null)
		.executeRequest(
				UrlConstants.get(UrlConstants.CONFIG_SERVICE), 
				UrlConstants.get(UrlConstants.SIGN_OUT_METHOD), 
				new Object[] {});
	}

	void reportAdAbort(Context context, long track_id, int entpld, int publd, int advIsec, String option) {
		resolveAdvertisingId(context, params);
		
		invokeService(
				UrlConstants.get(UrlConstants.REPORT_SERVICE), 
				UrlConstants.get(UrlConstants.AD_ABORT_METHOD), 
				new Object[] {track_id, entpld, publd, advIsec, option});
	}

	void requestDeviceInfo(Context context, ServiceCallback callback, boolean progressShow) {
		new ServiceTask(AdRequester.this, context, progressShow, callback)
		.executeRequest(
				UrlConstants.get(UrlConstants.DEVICE_SERVICE), 
				UrlConstants.get(UrlConstants.DEVICE_INFO_METHOD), 
				new Object[] {});
	}
	
	void setAdvertiseKey(String adSecretKey) {
		params.setUserCategory(adSecretKey);
	}

	/**
	 * Synchronous form of requestBannerList: PendingCountParser turns the list into {count,
	 * point}. Any Exception, including the cast failing on a returned Throwable, gives {0, 0}.
	 */
	int[] fetchBannerCounts(Context context) {
		resolveAdvertisingId(context, params);
		
		try {
			ValueObject obj = (ValueObject) invokeService(
					UrlConstants.get(UrlConstants.AD_SERVICE), 
					UrlConstants.get(UrlConstants.LIST_METHOD), 
					new Object[]{params.buildBaseRequest(context)});
	
			ResultCallback multires = new PendingCountParser(AdRequester.this);
			Object ret = multires.onResult(context, obj);
			return (int[]) ret;
		} catch(Exception e) {
			return new int[] {0, 0};
		}
	}

	void requestBanners(Context context, ServiceCallback callback, boolean progressShow) {
		// Sends the same request as requestBannerList, with the same parser.
		ResultCallback multires = new PendingCountParser(AdRequester.this);
		HandledServiceTask t = new HandledServiceTask(AdRequester.this, context, progressShow, multires, callback);
		t.executeRequest(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.LIST_METHOD), 
				new Object[]{params.buildBaseRequest(context)});
	}
	
	void setUserAgent(String userAgent) {
		params.setUserCategoryExt(userAgent);
	}

	/**
	 * The callback receives the int[] {count, point} from PendingCountParser, not the list rows.
	 */
	void requestBannerList(Context context, ServiceCallback callback, boolean progressShow) {
		ResultCallback t = new PendingCountParser(AdRequester.this);
		HandledServiceTask r = new HandledServiceTask(AdRequester.this, context, progressShow, t, callback);
		r.executeRequest(
				UrlConstants.get(UrlConstants.AD_SERVICE), 
				UrlConstants.get(UrlConstants.LIST_METHOD), 
				new Object[]{params.buildBaseRequest(context)});
	}
}
