/*
 * Fetches interstitial ads per unit id and later shows them as an image popup or a video screen.
 * prepareAd checks the display interval, registers an active request and asks the server, with
 * AdResponseHandler tied to that request's key. The public showAd either hands the listener to a
 * still-loading request or takes the fetched pending one. The private showAd then validates the
 * item and image orientation before showPopupAd picks the video activity or a popup class.
 * Failures reach the listener as negative codes.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class InterstitialAdManager extends AdLauncher {

	InterstitialAdManager(Context context, AdRequester adRequester,
			RequestParams reqp) {
		super(context, adRequester, reqp);
	}

	/**
	 * ad 구좌를 guard 체크하지 않는다.
	 */
	private void showAd(Activity activity, AdRequest2 req2,
			com.tnkfactory.ad.TnkAdListener privacyCallbackListener) {
		// No fetched request gives -5, the same code the public showAd uses when nothing was
		// prepared.
		if (req2 == null) {
			if (privacyCallbackListener != null)
				privacyCallbackListener.onFailure(-5);
			return;
		}

		// A listener given at show time replaces the one stored by prepareAd, so callbacks go to
		// the latest caller.
		if (privacyCallbackListener != null) {
			req2.listener = privacyCallbackListener;
		}

		// A missing item or an app id of 0 means the server returned no ad, reported as -1.
		if (req2.adItem == null || req2.adItem.getAppId() == 0L) {
			Logger.d("showInterstitialAd() : no ad from server.");
			if (req2.listener != null) {
				req2.listener.onFailure(-1);
			}
			return; // no hit
		}

		if (req2.adItem.adImage == null) { // no image
			Logger.d("showInterstitialAd() : no ad image.");
			if (req2.listener != null) {
				req2.listener.onFailure(-2);
			}
			return;
		}

		// info[2] is compared with the image shape: 1 when the image is no wider than tall, 2 when
		// wider. For example, a 600x800 image maps to 1 and shows only when info[2] is 1. A
		// mismatch is reported as -2, like a missing image.
		int[] info = ViewUtils.getPopupSize(activity, TnkStyle.AdInterstitial.useWindowMode);
		if(info[2] != (req2.adItem.adImage.getWidth() <= req2.adItem.adImage.getHeight() ? 1 : 2)){
			Logger.d("showInterstitialAd() : no ad image.");
			if (req2.listener != null) {
				req2.listener.onFailure(-2);
			}
			return;
		}

		Logger.d("showInterstitialAd() : show-up now.");
		showPopupAd(activity, req2.adItem, req2.headerView, req2.footerView, req2.listener);
	}

	@Override
	protected void showPopupAd(Activity activity, InterstitialAdItem adItem,
			View topView, View bottomView, TnkAdListener privacyCallbackListener) {

		int[] info = ViewUtils.getPopupSize(activity, TnkStyle.AdInterstitial.useWindowMode);
		int popWidth = info[0];
		int popHeight = info[1];

		if (adItem.getVideoUrl() != null) {

			// Video
			Intent i = new Intent(activity, AdMediaActivity.class);
			i.putExtra("extra_aditem", adItem);
			i.putExtra("extra_ivideo", "Y");
			i.putExtra("extra_video_rect", adItem.videoRect);
			// Orientation follows the popup size: wider than tall sends 2, otherwise 1.
			if (popWidth > popHeight) {
				i.putExtra("extra_orientation", 2); // landscape
			} else {
				i.putExtra("extra_orientation", 1); // portrait
			}
			// A popupStyle from 1 to 511 selects two-button mode here. The same range selects
			// CpcPopupAdSimple for image ads below.
			if (adItem.popupStyle > 0 && adItem.popupStyle < 512) {
				i.putExtra("extra_2button", "Y"); // 2버튼 모드
			}

			// The listener is stored statically on AdMediaActivity before starting it, wrapped so
			// video callbacks reach the TnkAdListener.
			AdMediaActivity.setVideoAdListener(new VideoAdListenerAdapter(
					privacyCallbackListener));
			activity.startActivity(i);
		} else {

			// Image
			AdPopup popup = null;

			int adType = adItem.adType;
			// adType 10 forces popupStyle 0, which in the non-point branch leads to CpcPopupAd.
			if (adType == 10) {
				adItem.popupStyle = 0; // cpc-style
			}

			// campaignType 1 uses point popups whose action text ends with the point amount and
			// unit in brackets; for example, amount 100 with unit "P" appends " (100P)".
			if (adItem.campaignType == 1) {
				Logger.d("popupIntestitialAd for PPI");

				// adType 0 or 100 gets the simple point popup regardless of popupStyle.
				if(adType==0 || adType==100){
					//Simple Style
					PointPopupAdSimple simple = PointPopupAdSimple.create(activity,
							popWidth, popHeight);
					popup = simple;
					simple.setAdImage(adItem.adImage);
					simple.setActionText(adItem.getActionText(activity) + " ("
							+ adItem.getPointAmount() + adItem.getPointUnit()
							+ ")");
					simple.setButton(adItem.mainButton);
				}else{
					// popupStyle 2000 uses the point popup with a hint line. Any other style uses
					// the large point popup built with that style.
					if (adItem.popupStyle == 2000) {
						// point-style
						PointPopupAd ppa = PointPopupAd.create(activity, popWidth,
								popHeight);
						popup = ppa;
						ppa.setAdImage(adItem.adImage);
						ppa.setActionText(adItem.getActionText(activity) + " ("
								+ adItem.getPointAmount() + adItem.getPointUnit()
								+ ")");

						// set hint-text
						String hintText = AdConfig.getInstance().defaultHintText;
						// Action type 2 shows the action hint instead of the default hint.
						if(adItem.getActionType() == 2){
							hintText = AdConfig.getInstance().actionHintText;
						}
						ppa.setHintText(hintText);
						ppa.setButtons(adItem.mainButton, adItem.subButton);
					} else {
						PointPopupAdLarge large = PointPopupAdLarge.create(activity, popWidth, popHeight,
								adItem.popupStyle);
						popup = large;
						large.setAdImage(adItem.adImage);
						large.setActionText(adItem.getActionText(activity) + " ("
								+ adItem.getPointAmount() + adItem.getPointUnit()
								+ ")");
						large.setButtons(adItem.mainButton, adItem.subButton);
					}
				}
			} else { // Not PPI

				Logger.d("popupIntestitialAd for CPC");
				if (adItem.popupStyle > 0 && adItem.popupStyle < 512) {
					// style and simple button.
					CpcPopupAdSimple simple = CpcPopupAdSimple.create(activity, popWidth, popHeight,
							adItem.popupStyle);
					popup = simple;
					simple.setAdImage(adItem.adImage);
					simple.setButton(adItem.mainButton);
				} else {
					CpcPopupAd cpc = CpcPopupAd.create(activity, popWidth, popHeight,
							adItem.popupStyle);
					cpc.setAdImage(adItem.adImage);
					cpc.setButtons(adItem.mainButton, adItem.subButton);
					cpc.setTopView(topView);
					cpc.setBottomView(bottomView);
					popup = cpc;
				}
			}

			// Stored statically before the popup shows, so shared screen code can see which ad is
			// up.
			com.tnkfactory.ad.BaseAdScreen.currentAppId = adItem.getAppId();
			popup.setAdItem(adItem);
			// Loading starts after the item is set and before the listener, animation and show
			// calls.
			popup.startAdLoad();
			popup.setListener(privacyCallbackListener);
			popup.setAnimationType(adItem.animationType, adItem.animationOption);
			popup.show(activity);

		}
	}

	public void prepareAd(Activity activity, String unitId,
			View topView, View bottomView,
			com.tnkfactory.ad.TnkAdListener privacyCallbackListener) {

		// A failed interval check for this unit reports -4 without contacting the server.
		boolean bRet = AdIntervalChecker.checkInterval(activity, unitId);
		if (!bRet) {
			Logger.d("prepareInterstitialAd() : interval check and canceled.");
			if (privacyCallbackListener != null) {
				privacyCallbackListener.onFailure(-4);
			}

			return;
		}
		// While a fetch for this unit is still active, the call also reports -4 and sends no
		// second request.
		if (this.requests.findActiveKey(unitId) != null) {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
			if (privacyCallbackListener != null) {
				privacyCallbackListener.onFailure(-4);
			}

			// do nothing. wait for next time and request again.
		} else {
			Logger.d("prepareInterstitialAd() : ad-fetching from server.");
			AdRequest2 req2 = new AdRequest2(this, unitId);
			req2.headerView = topView;
			req2.footerView = bottomView;
			req2.listener = privacyCallbackListener;
			// Registered as active before the request goes out, so a later prepareAd or showAd
			// finds it while loading.
			this.requests.addActive(req2);
			int sessionHash = ViewUtils.getSessionHash(activity);
			AdServer.requestAd(activity, sessionHash, unitId, new AdResponseHandler(
					this, req2.getKey()));
		}
	}

	public void showAd(Activity activity, String unitId, TnkAdListener privacyCallbackListener, long delayMills ) {

		// Continues only when a fetch for the unit is still running or a fetched result is
		// pending. Otherwise it reports -5.
		AdRequest2 req2 = null;

		// 응답도 없고 로딩중이지도 않으면 그냥 끝낸다.
		if (this.requests.findActiveKey(unitId) != null || this.requests.findPendingKey(unitId) != null) {
			// 대기체크. 이미 로딩중일 경우에는 대기 한다.
			if (this.requests.findPendingKey(unitId) == null) {
				// While still loading, the listener is handed to the request through acquireItem
				// and the call returns. With a positive delayMills, the request is also posted to
				// the handler to run after that delay. If acquireItem returns null, control falls
				// through to takePending as a retry.
				this.activity = activity;
				req2 = (AdRequest2) this.requests.acquireItem(unitId, privacyCallbackListener);
				if (req2 != null) {
					Logger.d("showInterstitialAd() : wait until ads arrives.");
					if(delayMills>0){
						this.handler.postDelayed(req2, delayMills);
					}
					return;
				}
				Logger.d("showInterstitialAd() : retry...");
			}

			// 새롭게 검색된것이거나, 로딩중에서 전환된것..
			req2 = (AdRequest2) this.requests.takePending(unitId);
			// A null result from takePending makes the private showAd report -5.
			showAd(activity, req2, privacyCallbackListener);
		} else {
			// 얻지 못했으면 그냥 끝낸다.
			if (privacyCallbackListener != null) {
				privacyCallbackListener.onFailure(-5);
			}
		}
	}

	public boolean isAdReady() {
		return isAdReady(null);
	}

	/**
	 * Ready only when a fetched result is pending for the unit. The no-argument form checks with a
	 * null unit id.
	 */
	public boolean isAdReady(String unitId) {
		if (this.requests.findPendingKey(unitId) != null)
			return true;
		return false;
	}

}
