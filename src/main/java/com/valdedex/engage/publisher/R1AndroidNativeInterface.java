/*
 * Bridges JavaScript in an ad web view to native code. The page calls execute with a call name, a
 * call id and JSON parameters; the matching branch does the native work and answers through
 * R1InternalSocialBridge.nativeCallComplete with the same id. Answers are posted to the web view's
 * thread, because JavascriptInterface methods are invoked off it. Depending on the call, the
 * handler notifies the NativeAdListener of load, failure, click or close, records click sids with
 * the transaction manager, or returns profile, segmentation or cached ad-list data. It can also
 * show a native alert and send back the name of the button chosen.
 */
package com.valdedex.engage.publisher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.valdedex.engage.publisher.storage.R1AdListStorage;
import com.valdedex.engage.utils.R1EngageLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1AndroidNativeInterface {

	private R1NativeWebView webView;
	/**
	 * When true, getProfile adds the requested width and height. A bannerType below 7 also marks
	 * the size as predefined.
	 */
	private final boolean sendViewSize;
	private final int bannerType;
	/**
	 * Ad type 3 makes close reset the cached video list.
	 */
	private int mAdType;
	private String mTrackId;
	private Activity mContext;
	private R1NativeController.NativeAdListener mListener;

	public R1AndroidNativeInterface(Activity context, int adType, R1NativeWebView webView, boolean sendViewSize,
			final int bannerType, String trackId, R1NativeController.NativeAdListener listener) {
		this.webView = webView;
		this.sendViewSize = sendViewSize;
		this.bannerType = bannerType;
		mAdType = adType;
		mTrackId = trackId;
		mContext = context;
		mListener = listener;
	}

	@JavascriptInterface
	public void available() {
		R1EngageLogger.info("!", "available");
	}

	@JavascriptInterface
	public void execute(String bridgeVersion, final String callName, final String callId, String jsParameters) {

		JSONObject params = null;

		// An empty string, the literal "null" or unparsable JSON all leave params null, which the
		// branches treat as no parameters.
		if (!TextUtils.isEmpty(jsParameters) && !"null".equals(jsParameters)) {

			try {
				params = new JSONObject(jsParameters);
			} catch (JSONException ignored) {
			}
		}

		// This check stands outside the else-if chain below. No name in that chain equals it, so
		// this call still gets exactly one answer.
		if ("registerConnectionCallback".equals(callName)) {
			webView.registerConnectionCallback(false);
			completeWithEmptyAnswer(callId);
		}

		if ("unregisterConnectionCallback".equals(callName)) {
			webView.unregisterConnectionCallback();
			completeWithEmptyAnswer(callId);
		} else if ("close".equals(callName)) {
			// The page is answered first. Then, only if a web view is present: the video list is
			// reset for ad type 3, the listener is told, and the hosting activity is finished.
			completeWithEmptyAnswer(callId);
			if (webView != null) {
				if (mAdType == 3) {
					R1AdListStorage.getInstance().resetVideolList();
				}
				if (mListener != null) {
					mListener.onAdClose();
				}
				mContext.finish();
			}

		} else if ("click".equals(callName)) {
			completeWithEmptyAnswer(callId);
			// Without a sid parameter, the click is answered but is neither recorded nor reported.
			// An empty sid is reported to the listener but not recorded.
			if (params != null && params.has("sid")) {
				String sid;
				try {
					sid = params.getString("sid");
					R1EngageLogger.info("TEST CLICK", " TEST Click triggered with SID " + sid);
					if(!TextUtils.isEmpty(sid) && webView != null && webView.getContext() != null) {
						R1TransactionManager.getInstance().addSid(webView.getContext(), sid);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (mListener != null) {
					  mListener.onAdClick();
				}
			}
		} else if ("notifyNoOffers".equals(callName)) {
			completeWithEmptyAnswer(callId);
		} else if ("notifyLoadError".equals(callName)) {
			completeWithEmptyAnswer(callId);
			if (webView != null && webView.getContext() != null && mListener != null) {
				mListener.onAdFailedToLoad();
			}
		} else if ("notifyOffersAvailable".equals(callName)) {
			completeWithEmptyAnswer(callId);
			if (webView != null && webView.getContext() != null && mListener != null) {
				mListener.onAdLoaded(webView);
			}
		} else if ("complete".equals(callName)) {
			// The whole params object goes to the transaction manager. Null params are still
			// answered but skipped.
			if (params != null) {
				R1TransactionManager.getInstance().completeWithSid(params);
			}
			completeWithEmptyAnswer(callId);
		} else if ("getProfile".equals(callName)) {
			// The profile is built on the calling thread and serialized only when the posted
			// runnable runs. A JSONException while adding sizes sends whatever fields were added
			// before it.
			final JSONObject object = R1ProfileInfo.getInstance().createProfile();
			try {
				if (sendViewSize) {
					if (bannerType < 7) {
						object.put("bannerSize", "predefined");
					}
					object.put("width", webView.getRequestWidth());
					object.put("height", webView.getRequestHeight());
				}
			} catch (JSONException ignored) {
			}
			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});
		} else if ("offerCompleted".equals(callName)) {
			completeWithEmptyAnswer(callId);
		} else if ("alert".equals(callName)) {
			// The title is always the fixed text offerCompleted. The answer comes later from a
			// dialog button. With no buttons parameter, nothing is ever sent back for this call
			// id.
			showAlert(callId, "offerCompleted", params);
		} else if ("registerBackCallback".equals(callName)) {
			webView.registerBackCallback();
			completeWithEmptyAnswer(callId);
		} else if ("unregisterBackCallback".equals(callName)) {
			webView.unregisterBackCallback();
			completeWithEmptyAnswer(callId);
		} else if ("getSegmentationData".equals(callName)) {

			final JSONObject object = new JSONObject();

			try {
				// A JSONException here sends whatever tags were written before it, possibly just
				// {}.
				R1ProfileInfo.getInstance().createTagsObject(object);
			} catch (JSONException ignored) {
			}

			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});

		} else if ("checkCachedInterstitial".equals(callName)) {

			// Each cached-list branch sends the storage's current JSONObject to the page as is.
			final JSONObject object = R1AdListStorage.getInstance().getInterstitialList();

			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});

		} else if ("checkCachedBanner".equals(callName)) {

			final JSONObject object = R1AdListStorage.getInstance().getBannerList();

			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});
		} else if ("checkCachedOfferwall".equals(callName)) {

			final JSONObject object = R1AdListStorage.getInstance().getOfferwallList();

			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});
		} else if ("checkCachedVideo".equals(callName)) {

			final JSONObject object = R1AdListStorage.getInstance().getVideoList();

			webView.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(callId, object.toString());
				}
			});
		}
	}

	/**
	 * Posting keeps the script call on the web view's thread. {} is the result for calls that
	 * return no data.
	 */
	private void completeWithEmptyAnswer(final String callId) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				executeJavascript(callId, "{}");
			}
		});
	}

	/**
	 * The result is spliced in as raw JavaScript, so it must already be a literal: JSON text, a
	 * quoted string, or null (a null String concatenates as null). For example, id 7 with {} runs
	 * R1InternalSocialBridge.nativeCallComplete(7, {});
	 */
	private void executeJavascript(String callId, String result) {
		String callIdLiteral = toCallIdLiteral(callId);
		// evaluateJavascript exists from API 19. Older versions run the same call through a
		// javascript: URL.
		if (Build.VERSION.SDK_INT > 18) {
			webView.evaluateJavascript("R1InternalSocialBridge.nativeCallComplete(" + callIdLiteral + ", " + result + ");", null);

		} else {
			webView.loadUrl("javascript:R1InternalSocialBridge.nativeCallComplete(" + callIdLiteral + ", " + result + ");");
		}
	}

	/**
	 * Integer ids such as -12 pass through as number literals. Any other text is JSON-quoted, so
	 * abc becomes "abc", and a null id becomes the null literal.
	 */
	private static String toCallIdLiteral(String callId) {
		if (callId == null) {
			return "null";
		}
		if (callId.matches("-?\\d+")) {
			return callId;
		}
		return JSONObject.quote(callId);
	}

	/**
	 * Maps button positions to dialog slots: the first is negative, the second neutral, the third
	 * positive.
	 */
	private int[] DIALOG_BUTTONS_CONSTANTS = new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_POSITIVE};

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showAlert(final String callId, String name, JSONObject params) {
		if (webView == null) { return; }

		String[] buttons = null;
		String message = null;

		// No params shows the text null. Params without buttons show their whole JSON. With
		// buttons, the message field is read; a JSONException stops reading and leaves message
		// null.
		if (params == null) {
			message = "null";
		} else if (params.has("buttons")) {

			try {
				Object object = params.get("buttons");

				if (object instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) object;

					int length = jsonArray.length();

					buttons = new String[length];

					for (int i = 0; i < length; i++) {
						buttons[i] = jsonArray.getString(i);
					}

				}

				message = (String) params.get("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			message = params.toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());

		builder.setTitle(name).setMessage(message).setCancelable(true);

		final AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false);

		if (buttons != null) {
			int length = buttons.length;
			// Only three dialog slots exist, so names beyond the third are dropped.
			if (length > 3) {
				length = 3;
			}
			for (int i = 0; i < length; i++) {
				final String buttonName = buttons[i];
				dialog.setButton(DIALOG_BUTTONS_CONSTANTS[i], buttonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								// The clicked button's name goes back as a quoted JSON string.
								executeJavascript(callId, JSONObject.quote(buttonName));
							}
						});
						dialog.dismiss();
					}
				});
			}
		} else {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		// A back-press cancel answers with null so the page still gets a result. Touches outside
		// cannot cancel, since canceled-on-touch-outside is false.
		if (buttons != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					webView.post(new Runnable() {
						@Override
						public void run() {
							executeJavascript(callId, null);
						}
					});
				}
			});
		}

		// The cast requires the web view's context to be an Activity.
		dialog.setOwnerActivity((Activity) webView.getContext());

		dialog.show();
	}

}
