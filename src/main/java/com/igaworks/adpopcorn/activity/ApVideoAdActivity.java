/*
 * Shows a reward video, follows its playback to drive a skip/landing bar, and asks a conversion
 * endpoint to grant the reward, then acts on the server's answer. onCreate reads the launch Intent
 * and builds either a full-screen landscape overlay or a portrait card around a VideoPlayerView.
 * The player's prepared, completion and error listeners move the screen through its stages. A
 * self-reposting Runnable polls the playback position to update the remaining-time badge or
 * progress bar and to switch the skip bar between countdown and ready. Reward requests go out
 * through CampaignApi and return in onNetResponseListener, where the JSON reply decides toasts,
 * dialogs, landing-page launches and click callbacks, with shared flags such as rewardGranted,
 * skipEnabled, skipAvailable and currentState tying these paths together.
 */
package com.igaworks.adpopcorn.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.igaworks.adpopcorn.activity.dialog.OfferwallDialogs;
import com.igaworks.adpopcorn.activity.widget.ToastPopup;
import com.igaworks.adpopcorn.activity.widget.VideoPlayerView;
import com.igaworks.adpopcorn.api.IgawAdpopcornAPICoreSDK;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.cores.model.ApiResult;
import com.igaworks.adpopcorn.cores.network.CampaignApi;
import com.igaworks.adpopcorn.style.StyleConfig;

import org.json.JSONObject;

/**
 * Plays a reward video ad and reports its conversion.
 */

public class ApVideoAdActivity extends Activity implements CampaignApi.NetResponseListener {

	//  ─── State Constants ────────────────────────────────────────────
	// IDLE:      skip bar hidden
	// COUNTDOWN: counting down remaining skip seconds
	// READY:     countdown finished, skip is possible
	// COMPLETED: video ended
	private final int STATE_IDLE = 0;
	private final int STATE_COUNTDOWN = 1;
	private final int STATE_READY = 2;
	private final int STATE_COMPLETED = 3;

	// ─── Video UI ───────────────────────────────────────────────────
	private VideoPlayerView videoView;
	private TextView timerText;
	private ImageView logoImage;
	private LinearLayout bottomBar;
	private TextView countdownText;
	private TextView skipLabelText;
	private TextView actionText;
	private ImageView arrowImage;
	private ImageView landscapeImageView;
	private ImageView closeImage;

	// ─── Dialogs ────────────────────────────────────────────────────
	private OfferwallDialogs.ConfirmDialog alertDialog;
	private OfferwallDialogs.ProgressDialog2 progressDialog;

	// ─── Campaign data (read from Intent) ───────────────────────────
	private String videoUrl = "";
	private String clientKey = "";
	private String participantId = "";
	private String conversionUrl = "";
	private String campaignName = "";
	private String iconImageUrl = "";
	private String redirectUrl = "";
	private String landscapeImageUrl = "";
	private String clickAction = "";
	private String impressionUrl = "";
	private String moreClickReportUrl = "";

	// ─── Flags ──────────────────────────────────────────────────────
	private boolean videoUrlMissing;
	/**
	 * Set once the reward question is settled for this screen: on any parsed server reply, or up
	 * front when no participant id arrived. While true, completion sends no reward request, and
	 * the skip bar's completed branch opens the landing page instead of requesting.
	 */
	private boolean rewardGranted;
	/**
	 * True from onPrepared until onCompletion. onResume restarts playback only while it holds, so
	 * a paused video resumes but a finished one is not replayed.
	 */
	private boolean playbackStarted;
	/**
	 * Marks that the pending reward request came from a skip-bar click, so handleRewardResponse
	 * opens the landing page and closes; onCompletion clears it before sending its own request.
	 */
	private boolean skipEnabled;
	private boolean landscapeMode;
	private boolean hasLandscapeImage;
	/**
	 * Read from the saved-state bundle; a recreated instance finishes in onResume instead of
	 * resuming.
	 */
	private boolean appRestarted;
	/**
	 * Latched true by the progress Runnable once elapsed seconds reach skipAllowSeconds; nothing
	 * here resets it.
	 */
	private boolean skipAvailable;
	/**
	 * When true, onDestroy releases the SdkCore instance.
	 */
	private boolean fromVideoApi;
	/**
	 * When true, reward outcomes are also reported through sendOnClickCallback.
	 */
	private boolean fromClickApi;

	// ─── Playback timing ────────────────────────────────────────────
	private int videoDuration;
	/**
	 * -1 (the Intent default) means no skip countdown: while playing, the bar is kept in
	 * STATE_IDLE.
	 */
	private int skipAllowSeconds;

	// ─── Campaign descriptor ────────────────────────────────────────
	private int adType = 1;
	/**
	 * The class branches on 16, 26 and 27, which the log lines label VIDEO_AD_VC_TYPE,
	 * VIDEO_AD_CLICK_TYPE and VIDEO_AD_WEB_CPA_TYPE; only 16 requests the reward automatically at
	 * completion.
	 */
	private int partiTypeCode;
	private String rewardName = "";
	private String campaignCondition = "";
	/**
	 * -1 matches no state constant, so the first applyState call always goes through.
	 */
	private int currentState = -1;

	// ─── Portrait UI extras ─────────────────────────────────────────
	private ProgressBar progressBar;
	/**
	 * onPause sets this to null, and each tick reposts itself only while the field is non-null,
	 * which is what ends the polling loop.
	 */
	private Runnable progressUpdater;

	// ─── UI helpers ─────────────────────────────────────────────────
	private LanguageResource adConfig;
	private FrameLayout rootLayout;
	private Context context;
	private Context appContext;

	// ─── Network & tracking ─────────────────────────────────────────
	private CampaignApi requestHelper;
	private SdkCore activityTracker;

	// ─── Orientation / scaling ──────────────────────────────────────
	private double widthScale;
	private double heightScale;
	/**
	 * Display width in pixels, the base for both 720-wide video height ratios.
	 */
	private int screenWidth;

	// ─── Drawables ──────────────────────────────────────────────────
	private GradientDrawable roundedBorderDrawable;
	/**
	 * Backdrop for the landscape remaining-time badge.
	 */
	private GradientDrawable dimBackground;

	private final String logTag = "ApVideoAdActivity";

	// onCreate → initialize
	private void initialize() {
		// Strings must be loaded before any view is built, since the layout builders and dialogs
		// read their text from adConfig.
		adConfig = LanguageResource.getInstance(context);
		adConfig.load();

		videoUrlMissing = false;
		activityTracker = SdkCore.getInstance(context);

		roundedBorderDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[2]);
		roundedBorderDrawable.setShape(GradientDrawable.RECTANGLE);
		roundedBorderDrawable.setCornerRadius(8.0f);
		roundedBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		roundedBorderDrawable.setStroke(2, Color.parseColor("#ffffffff"));

		// Both gradient stops are the same 40%-alpha black (0x66 of 0xff), so the oval is a flat
		// translucent disc with a 3 px white ring.
		dimBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x66000000, 0x66000000 });
		dimBackground.setShape(GradientDrawable.OVAL);
		dimBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		dimBackground.setStroke(3, Color.parseColor("#ffffffff"));

		// The screen size is refreshed before the scales are read, because every size in the
		// layouts multiplies by them.
		ScreenScale.updateScreenSize(this);
		widthScale = ScreenScale.getWidthScale();
		heightScale = ScreenScale.getHeightScale();

		// The staging flag selects which conversion endpoint sendRewardRequest posts to.
		if (SdkCore.useStaging) {
			conversionUrl = "https://rpi-staging.adservice.example/ap/v3/cmm/conversion/conversionservice.svc/completerewardvideocampaign";
		} else {
			conversionUrl = "https://rpi.adservice.example/ap/v3/cmm/conversion/conversionservice.svc/completerewardvideocampaign";
		}
	}

	/**
	 * Reconfigures the skip bar for a state and records it. The early return matters because the
	 * progress Runnable calls this on every 100 or 500 ms tick, and would otherwise redo the
	 * layout each time.
	 */
	private void applyState(int newState) {  //  ─── State Machine ───────────────────────────────────────────────
		if (currentState == newState)
			return;

		if (newState == STATE_COUNTDOWN) {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.bringToFront();
			// While counting down, the bar has no background and shows the number, the skip label
			// and the action text, with the arrow hidden until skipping is possible.
			bottomBar.setBackgroundColor(Color.parseColor("#00000000"));

			if (landscapeMode) {
				LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-2, -1);
				cp.leftMargin = (int) (widthScale * 22.0);
				cp.rightMargin = (int) (widthScale * 70.0);
				actionText.setLayoutParams(cp);
				actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 40.0));
			} else {
				LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-2, -1);
				cp.leftMargin = (int) (widthScale * 13.0);
				cp.rightMargin = (int) (widthScale * 40.0);
				actionText.setLayoutParams(cp);
				actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 26.0));
			}

			actionText.setTypeface(Typeface.SANS_SERIF, 0);
			countdownText.setVisibility(View.VISIBLE);
			skipLabelText.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);

		} else if (newState == STATE_READY || newState == STATE_COMPLETED) {
			// Ready and completed look the same: a 60%-black (0x99) backing, the countdown number
			// and label removed, and bold yellow action text next to the arrow, so the bar reads
			// as a button.
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.bringToFront();
			bottomBar.setBackgroundColor(Color.parseColor("#99000000"));

			if (landscapeMode) {
				LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-2, -1);
				cp.leftMargin = (int) (widthScale * 68.0);
				cp.rightMargin = (int) (widthScale * 45.0);
				actionText.setLayoutParams(cp);
				actionText.setTextColor(Color.parseColor("#ffe066"));
				actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 45.0));
			} else {
				LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-2, -1);
				cp.leftMargin = (int) (widthScale * 40.0);
				cp.rightMargin = (int) (widthScale * 27.0);
				actionText.setLayoutParams(cp);
				actionText.setTextColor(Color.parseColor("#ffe066"));
				actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 30.0));
			}

			actionText.setTypeface(Typeface.SANS_SERIF, 1);
			countdownText.setVisibility(View.GONE);
			skipLabelText.setVisibility(View.GONE);
			actionText.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.VISIBLE);

		} else {
			// STATE_IDLE, or any other value, hides the bar with GONE so it takes no space.
			bottomBar.setVisibility(View.GONE);
		}

		currentState = newState;
	}

	/**
	 * Offers a retry after a failed or unreadable reward reply. Positive shows a non-cancelable
	 * spinner and resends the request, whose reply comes back through handleRewardResponse again.
	 * Negative closes the dialog and, for click-API launches, reports failure with the given code
	 * and message.
	 */
	private void showCallbackDialog(final int resultCode, final String resultMessage) {
		try {
			dismissAlertDialog();
			String title = adConfig.dialogTitle;
			String msg = adConfig.dialogMessage;
			String positiveText = adConfig.positiveButtonText;
			String negativeText = adConfig.negativeButtonText;

			alertDialog = new OfferwallDialogs.ConfirmDialog(context,
					OfferwallDialogs.getDialogTheme(context), title, msg, 0.7f, positiveText,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
							showProgressDialog(false);
							sendRewardRequest();
						}
					}, negativeText, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
							if (fromClickApi) {
								IgawAdpopcornAPICoreSDK.getInstance(context).sendOnClickCallback(false,
										resultCode, resultMessage);
							}
						}
					}, true, null);
			// Not cancelable, so the user has to choose retry or give up; back cannot dismiss it
			// silently.
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Interprets the conversion reply. A reply whose message is non-empty is parsed as JSON with
	 * Result, ResultCode and ResultMsg fields. A null reply, an empty message or a parse failure
	 * leads to the retry dialog with code 100.
	 */
	private void handleRewardResponse(ApiResult result) {  // ─── Network Response ──────────────────────────────────────────────
		// Closes the spinner that the caller of sendRewardRequest showed.
		dismissProgressDialog();
		if (result != null && result.isSuccess()) {
			this.showCallbackDialog(102, "Server Timeout");
		} else if (result != null && result.getMessage().length() > 0) {
			try {
				SdkLogger.log(context, logTag, "callbackRewardRequest return = " + result.getMessage(),
						3);
				JSONObject json = new JSONObject(result.getMessage());
				// getBoolean, getInt and getString throw when a field is missing, which lands in
				// the catch below and offers a retry.
				boolean success = json.getBoolean("Result");
				int code = json.getInt("ResultCode");
				String message = json.getString("ResultMsg");

				if (success) {
					// Set before any navigation, so a later completion or back press treats the
					// reward as done.
					this.rewardGranted = true;
					String toastMsg;
					if (this.rewardName != null && this.rewardName.length() > 0) {

						// rewardMessageFormat from adConfig is filled with the reward name through
						// String.format.
						toastMsg = String.format(this.adConfig.rewardMessageFormat, this.rewardName);
						new ToastPopup(this.context).show(toastMsg, 1, this.heightScale,
								Gravity.BOTTOM);
					}

					// A skip-triggered request leaves for the landing page as soon as the reward
					// is confirmed. Otherwise only type 26 navigates here; type 16 stays on screen
					// and reaches its landing page from the skip bar.
					if (this.skipEnabled) {
						SdkLogger.log(this.context, this.logTag,
								"callbackRewardRequest skipEnable redirectURL = " + this.redirectUrl, 3);
						openLandingPage(this.redirectUrl, true);
						this.finish();
						this.skipEnabled = false;
					} else if (this.partiTypeCode == 26) {
						SdkLogger.log(this.context, this.logTag,
								"callbackRewardRequest success, VIDEO_AD_CLICK_TYPE = " + this.redirectUrl,
								3);

						openLandingPage(this.redirectUrl, true);
						this.finish();
					}

					// Click-API launches get a success callback with code 11 whichever navigation
					// branch ran.
					if (this.fromClickApi) {
						IgawAdpopcornAPICoreSDK.getInstance(this.context).sendOnClickCallback(true, 11,
								"Your reward was delivered successfully. It may take up to 5 minutes to receive your reward depending on the network conditions.");
					}

				} else if (code == 2000) {
					// Code 2000 sets rewardGranted and navigates like success, but shows the
					// already-participated toast and reports failure code 107.
					this.rewardGranted = true;

					try {
						new ToastPopup(this.context).show(this.adConfig.alreadyParticipatedMessage,
								1, this.heightScale, Gravity.BOTTOM);
					} catch (Exception e) {
					}

					if (this.skipEnabled) {
						SdkLogger.log(this.context, this.logTag,
								"callbackRewardRequest skipEnable redirectURL = " + this.redirectUrl, 3);
						openLandingPage(this.redirectUrl, true);
						this.finish();
						this.skipEnabled = false;
					} else if (this.partiTypeCode == 26) {
						SdkLogger.log(this.context, this.logTag,
								"callbackRewardRequest Already Participate, VIDEO_AD_CLICK_TYPE = " + this.redirectUrl,
								3);

						openLandingPage(this.redirectUrl, true);
						this.finish();
					}

					if (this.fromClickApi) {
						IgawAdpopcornAPICoreSDK.getInstance(this.context).sendOnClickCallback(false, 107,
								"You have already participated in this campaign.");
					}
				} else {
					// Codes 999 and 1000 end with a plain message dialog and no retry; the return
					// keeps them out of the retry path below.
					if (code == 999 || code == 1000) {
						this.rewardGranted = true;
						this.showMessageDialog(this.adConfig.dialogTitle, message);
						if (this.fromClickApi) {
							IgawAdpopcornAPICoreSDK.getInstance(this.context).sendOnClickCallback(false, 109, message);
						}
						return;
					}

					// Any other failure code still marks the reward settled, then offers the retry
					// dialog with the server's message and code 109.
					this.rewardGranted = true;
					this.showCallbackDialog(109, message);
				}
			} catch (Exception e) {
				// JSON or field errors are offered a retry with the generic code 100.
				this.showCallbackDialog(100, "Unknown Server Error");
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			this.showCallbackDialog(100, "Unknown Server Error");
		}
	}

	/**
	 * Single-button dialog whose confirm closes the activity; playback errors use it because
	 * nothing can continue after them.
	 */
	private void showFinishDialog(String msg) {
		try {
			dismissAlertDialog();
			String title = adConfig.alertTitle;
			String confirmText = adConfig.confirmButtonText;

			this.alertDialog = new OfferwallDialogs.ConfirmDialog(this.context,
					OfferwallDialogs.getDialogTheme(this.context), title, msg, 0.7f, confirmText,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
							finish();
						}
					}, true, null);
			this.alertDialog.setCancelable(false);
			this.alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Single-button dialog that only closes itself and leaves the player screen open.
	 */
	private void showMessageDialog(String title, String msg) {
		try {
			dismissAlertDialog();
			String confirmText = adConfig.confirmButtonText;

			this.alertDialog = new OfferwallDialogs.ConfirmDialog(this.context,
					OfferwallDialogs.getDialogTheme(this.context), title, msg, 0.7f, confirmText,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
						}
					}, true, null);

			this.alertDialog.setCancelable(false);
			this.alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Reports the landing click when a report URL was supplied, then opens redirectUrl with an
	 * ACTION_VIEW Intent. The report is sent as request id 14, which onNetResponseListener
	 * ignores. fromSkip becomes click_skip=true or false: handleRewardResponse passes true,
	 * onSkipBarClicked passes false. Any exception, such as no app to handle the URL, is
	 * swallowed.
	 */
	private void openLandingPage(String redirectUrl, boolean fromSkip) {
		try {
			if (this.moreClickReportUrl != null && this.moreClickReportUrl.length() > 0) {
				if (this.requestHelper == null) {
					this.requestHelper = new CampaignApi(this.context);
				}

				if (fromSkip) {
					this.requestHelper.request(14, this.moreClickReportUrl, "&click_skip=true", this);
				} else {
					this.requestHelper.request(14, this.moreClickReportUrl, "&click_skip=false", this);
				}
			}

			SdkLogger.log(this.context, this.logTag, "landingByBrowser url = " + redirectUrl, 3);
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(redirectUrl));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.context.startActivity(browserIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * A checkPermission result of 0 (PackageManager.PERMISSION_GRANTED) means granted; any failure
	 * during the query counts as not granted.
	 */
	private boolean hasPermission(Context ctx, String permission) {
		try {
			if (ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == 0) {
				return true;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return false;
	}

	/**
	 * Copies launch parameters into fields and derives flags from them: missing video URL, missing
	 * participant and landscape image present. It must run after initialize, which resets
	 * videoUrlMissing, and before the layout builders, which read screenWidth, skipAllowSeconds,
	 * adType, clickAction and hasLandscapeImage. An exception is logged and leaves the remaining
	 * fields at their defaults.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = this.getIntent();
			this.clientKey = intent.getStringExtra("cKey");
			this.participantId = intent.getStringExtra("ptid");
			this.landscapeImageUrl = intent.getStringExtra("landscapeImageURL");
			this.clickAction = intent.getStringExtra("clickAction");
			this.iconImageUrl = intent.getStringExtra("iconImageURL");
			this.campaignName = intent.getStringExtra("campaignName");
			this.redirectUrl = intent.getStringExtra("redirectURL");
			this.videoUrl = intent.getStringExtra("videoURL");
			this.adType = intent.getIntExtra("ADType", 1);
			this.fromVideoApi = intent.getBooleanExtra("fromVideoAPI", false);
			this.rewardName = intent.getStringExtra("rewardName");
			this.fromClickApi = intent.getBooleanExtra("fromClickAPI", false);
			// -1 when absent turns off the skip countdown.
			this.skipAllowSeconds = intent.getIntExtra("skipAllowSeconds", -1);
			this.skipEnabled = false;
			this.impressionUrl = intent.getStringExtra("videoImpressionURL");
			this.moreClickReportUrl = intent.getStringExtra("moreClickReportURL");

			// Defaults to 16, so a launch without this extra gets the automatic reward at
			// completion.
			this.partiTypeCode = intent.getIntExtra("PartiTypeCode", 16);
			this.campaignCondition = intent.getStringExtra("campaignCondition");
			if (this.videoUrl != null && this.videoUrl.length() >= 1) {
				// Below API 14 the video URL is switched from https to http before playback.
				if (Build.VERSION.SDK_INT < 14 && this.videoUrl.contains("https://")) {
					this.videoUrl = this.videoUrl.replace("https://", "http://");
				}
			} else {
				// loadVideo then does nothing, and onResume shows a dialog that closes the screen.
				this.videoUrlMissing = true;
			}

			// Without a participant id no reward can be claimed, so the reward is marked settled
			// up front: completion skips the request, and after completion the skip bar opens the
			// landing page.
			if (this.participantId == null || this.participantId.length() < 1) {
				this.rewardGranted = true;
			}

			if (this.requestHelper == null) {
				this.requestHelper = new CampaignApi(this.context);
			}

			this.screenWidth = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
			if (this.campaignCondition != null) {
				// Newlines become <br> because buildPortraitContent renders this text with
				// Html.fromHtml, which collapses plain newlines.
				this.campaignCondition = this.campaignCondition.replaceAll("\n", "<br>");
			}

			// The literal text "null" counts as no image.
			if (this.landscapeImageUrl != null && this.landscapeImageUrl.length() > 0
					&& !this.landscapeImageUrl.contentEquals("null")) {
				this.hasLandscapeImage = true;
			}

			// Logging only; behaviour branches on partiTypeCode elsewhere.
			if (this.partiTypeCode == 16) {
				SdkLogger.log(this.context, this.logTag, "partiType : " + this.partiTypeCode
						+ ", VIDEO_AD_VC_TYPE", 3);
			} else if (this.partiTypeCode == 26) {
				SdkLogger.log(this.context, this.logTag, "partiType : " + this.partiTypeCode
						+ ", VIDEO_AD_CLICK_TYPE", 3);
			} else {
				SdkLogger.log(this.context, this.logTag, "partiType : " + this.partiTypeCode
						+ ", VIDEO_AD_WEB_CPA_TYPE", 3);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Posts auth (the participant id), the network type and sign (hmacMd5 of clientKey and
	 * participantId) to conversionUrl as request id 12. The reply arrives in onNetResponseListener
	 * and goes to handleRewardResponse, which dismisses the spinner that each caller shows first.
	 * A JSON or request error is only logged, leaving that spinner up.
	 */
	private void sendRewardRequest() {
		try {
			JSONObject reward = new JSONObject();
			reward.put("auth", this.participantId);
			reward.put("network", CommonUtils.getNetworkType(this.context));
			reward.put("sign", CommonUtils.hmacMd5(this.clientKey, this.participantId));
			this.requestHelper.request(12, this.conversionUrl, reward, this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Builds the full-screen overlay layout. applyOrientation runs before setContentView so the
	 * window flags and orientation are in place when content attaches. The cancelable spinner
	 * covers buffering until onPrepared dismisses it.
	 */
	private void buildLandscapeLayout() { // onCreate → buildLandscapeLayout
		this.rootLayout = new FrameLayout(this.appContext);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, -1);
		rootParams.gravity = 48;
		this.rootLayout.setLayoutParams(rootParams);
		this.rootLayout.setBackgroundResource(android.R.color.transparent);
		this.applyOrientation();
		this.setContentView(this.rootLayout);
		this.addOverlayViews();
		this.showProgressDialog(true);
	}

	/**
	 * Same transparent root and ordering as the landscape builder, but filled by
	 * buildPortraitContent.
	 */
	private void buildPortraitLayout() {
		this.rootLayout = new FrameLayout(this.appContext);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, -1);
		rootParams.gravity = 48;
		this.rootLayout.setLayoutParams(rootParams);
		this.rootLayout.setBackgroundResource(android.R.color.transparent);
		this.applyOrientation();
		this.setContentView(this.rootLayout);
		this.buildPortraitContent();
		this.showProgressDialog(true);
	}

	/**
	 * Landscape gets a fullscreen window and orientation 6 (sensor landscape) when the stored
	 * landscape_sensor flag is true, its default, and the API level is 9 or more; otherwise 0
	 * (fixed landscape), which is also the fallback if reading the store fails. Portrait uses 1
	 * (portrait).
	 */
	private void applyOrientation() {
		if (this.landscapeMode) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			try {
				boolean sensorFlag = InstallCampaignStore.getInstance().getBoolean(this.context,
						"adpopcorn_sdk_flag", "landscape_sensor", true);
				if (sensorFlag && Build.VERSION.SDK_INT >= 9) {
					this.setRequestedOrientation(6);
				} else {
					this.setRequestedOrientation(0);
				}
			} catch (Exception e) {
				this.setRequestedOrientation(0);
			}
		} else {
			this.setRequestedOrientation(1);
		}

	}

	/**
	 * Child order sets drawing order: video first, then the timer badge and logo, the skip bar,
	 * and finally the end image and the header with the close button on top. buildSkipBar runs
	 * before setupPlayerListeners, so the bar views exist when the listeners call applyState.
	 */
	private void addOverlayViews() {
		this.videoView = new VideoPlayerView(this.appContext, null);
		this.videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		this.rootLayout.addView(this.videoView);
		this.timerText = new TextView(this.appContext);
		this.timerText.setTextColor(-1);
		this.timerText.setGravity(17);
		this.timerText.setBackgroundDrawable(this.dimBackground);
		this.timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 24.0));
		// Starts INVISIBLE; the progress Runnable shows it once the playback position is positive.
		this.timerText.setVisibility(View.INVISIBLE);
		this.logoImage = new ImageView(this.appContext);
		AssetImageLoader.loadAsset(this.appContext,
				"com/igaworks/adpopcorn/res/logo_adpopcorn_video.png", this.logoImage, false);
		this.rootLayout.addView(this.timerText);
		this.rootLayout.addView(this.logoImage);
		this.buildSkipBar();
		this.layoutTimerAndLogo();
		this.buildCloseControls();
		this.setupPlayerListeners();
	}

	/**
	 * Pins the 44x44 badge to the bottom-left (gravity 83 = BOTTOM|LEFT) and the 127x44 logo to
	 * the bottom-right (85 = BOTTOM|RIGHT). The badge uses widthScale for both sides so it stays
	 * square under its oval background.
	 */
	private void layoutTimerAndLogo() {
		FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams((int) (this.widthScale * 44.0),
				(int) (this.widthScale * 44.0));
		timerParams.leftMargin = (int) (this.widthScale * 15.0);
		timerParams.bottomMargin = (int) (this.heightScale * 10.0);
		timerParams.gravity = 83;
		this.timerText.setLayoutParams(timerParams);
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams((int) (this.widthScale * 127.0),
				(int) (this.heightScale * 44.0));
		logoParams.rightMargin = (int) (this.widthScale * 15.0);
		logoParams.bottomMargin = (int) (this.heightScale * 10.0);
		logoParams.gravity = 85;
		this.logoImage.setLayoutParams(logoParams);
	}

	/**
	 * Adds a full-screen black view for the end image, hidden until completion, and a header row
	 * in which a weighted spacer pushes the close icon to the right edge.
	 */
	private void buildCloseControls() {
		this.landscapeImageView = new ImageView(this.appContext);
		this.landscapeImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		this.landscapeImageView.setScaleType(ImageView.ScaleType.FIT_START);
		this.landscapeImageView.setBackgroundColor(-16777216);
		this.landscapeImageView.setVisibility(View.INVISIBLE);
		// Loaded only when readIntentExtras found a usable URL.
		if (this.hasLandscapeImage) {
			ImageCache.loadImage(this.context, this.landscapeImageUrl, this.landscapeImageView,
					0, 0, new ImageCache.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							ApVideoAdActivity.this.landscapeImageView.setImageBitmap(bitmap);
						}
					});
		}

		this.rootLayout.addView(this.landscapeImageView);
		LinearLayout headerBar = new LinearLayout(this.appContext);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
		headerBar.setPadding((int) (this.widthScale * 10.0), (int) (this.heightScale * 10.0),
				(int) (this.widthScale * 15.0), (int) (this.heightScale * 10.0));
		headerBar.setLayoutParams(headerParams);
		headerBar.setOrientation(0);
		TextView spacer = new TextView(this.appContext);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (this.heightScale * 44.0), 1.0f));
		this.closeImage = new ImageView(this.appContext);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int) (this.widthScale * 44.0),
				(int) (this.widthScale * 44.0));
		closeParams.gravity = 16;
		this.closeImage.setLayoutParams(closeParams);
		AssetImageLoader.loadAsset(this.context,
				"com/igaworks/adpopcorn/res/ic_close_video.png", this.closeImage, false);
		this.closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close goes through onBackPressed so it follows the same exit rules as the back
				// key.
				ApVideoAdActivity.this.onBackPressed();
			}
		});
		headerBar.addView(spacer);
		headerBar.addView(this.closeImage);
		this.rootLayout.addView(headerBar);
	}

	/**
	 * Wires the three playback callbacks that drive the screen. Both layouts share it, so it must
	 * run after videoView is created.
	 */
	private void setupPlayerListeners() {
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					ApVideoAdActivity.this.dismissProgressDialog();
					// The bar stays hidden until the first progress tick picks countdown, ready or
					// idle.
					ApVideoAdActivity.this.applyState(STATE_IDLE);
					if (ApVideoAdActivity.this.impressionUrl != null
							&& ApVideoAdActivity.this.impressionUrl.length() > 0) {
						// The impression is reported once the video is ready, as request id 14
						// with no extra parameters.
						ApVideoAdActivity.this.requestHelper.request(14, ApVideoAdActivity.this.impressionUrl,
								"", ApVideoAdActivity.this);
					}

					// Read before start so the Runnable's remaining-time math has the total from
					// its first tick.
					ApVideoAdActivity.this.videoDuration = ApVideoAdActivity.this.videoView.getDuration();
					ApVideoAdActivity.this.landscapeImageView.setVisibility(View.INVISIBLE);
					ApVideoAdActivity.this.videoView.start();
					ApVideoAdActivity.this.startProgressUpdates();
					ApVideoAdActivity.this.playbackStarted = true;
					if (ApVideoAdActivity.this.progressBar != null) {
						// Using the duration as max lets ticks pass millisecond positions straight
						// to setProgress.
						ApVideoAdActivity.this.progressBar.setMax(ApVideoAdActivity.this.videoDuration);
					}
				} catch (Exception e) {
				}
			}
		});
		this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// Closes any exit or retry dialog still open when the video ends.
					ApVideoAdActivity.this.dismissAlertDialog();
					// Cleared so onResume does not restart a finished video.
					ApVideoAdActivity.this.playbackStarted = false;
					ApVideoAdActivity.this.applyState(STATE_COMPLETED);
					// Only type 16 requests the reward automatically here, and only if nothing
					// settled it earlier; other types wait for a skip-bar click.
					if (ApVideoAdActivity.this.rewardGranted) {
						SdkLogger.log(ApVideoAdActivity.this.context, ApVideoAdActivity.this.logTag,
								"onCompletion Already participated", 3);
					} else {
						// Cleared so the reply takes the normal branch, not the skip-navigation
						// one.
						ApVideoAdActivity.this.skipEnabled = false;
						SdkLogger.log(ApVideoAdActivity.this.context, ApVideoAdActivity.this.logTag,
								"onCompletion video ad type : " + ApVideoAdActivity.this.partiTypeCode, 3);
						if (ApVideoAdActivity.this.partiTypeCode == 16) {
							ApVideoAdActivity.this.showProgressDialog(false);
							ApVideoAdActivity.this.sendRewardRequest();
						}
					}

					// When an end image exists, it replaces the video.
					if (ApVideoAdActivity.this.hasLandscapeImage) {
						ApVideoAdActivity.this.videoView.setVisibility(View.INVISIBLE);
						ApVideoAdActivity.this.landscapeImageView.setVisibility(View.VISIBLE);
					}

					if (ApVideoAdActivity.this.progressBar != null) {
						// Ticks stop once less than a whole second remains, so the bar is filled
						// to the full duration here.
						ApVideoAdActivity.this.progressBar.setProgress(ApVideoAdActivity.this.videoDuration);
					}
				} catch (Exception e) {
					// Even on failure, the spinner is removed.
					ApVideoAdActivity.this.dismissProgressDialog();
				}
			}
		});
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Chooses a user message from the extra code: MEDIA_ERROR_IO gives the network
				// message, UNSUPPORTED and TIMED_OUT their own, and MALFORMED or anything else the
				// generic playback message. The finish dialog then closes the activity, and
				// returning true reports the error as handled.
				SdkLogger.log(ApVideoAdActivity.this.context, ApVideoAdActivity.this.logTag,
						"onError : what : " + what + ", extra : " + extra, 3);
				ApVideoAdActivity.this.dismissProgressDialog();
				// Hides the landscape badge so no stale countdown stays on screen behind the
				// dialog.
				if (ApVideoAdActivity.this.landscapeMode && ApVideoAdActivity.this.timerText != null) {
					ApVideoAdActivity.this.timerText.setVisibility(View.GONE);
				}

				String message;

				if (extra == MediaPlayer.MEDIA_ERROR_IO) {
					message = ApVideoAdActivity.this.adConfig.networkErrorMessage;
				} else if (extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
					if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
						message = ApVideoAdActivity.this.adConfig.unsupportedErrorMessage;
					} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
						message = ApVideoAdActivity.this.adConfig.timeoutErrorMessage;
					} else {
						message = ApVideoAdActivity.this.adConfig.playbackErrorMessage;
					}
				} else {
					message = ApVideoAdActivity.this.adConfig.playbackErrorMessage;
				}
				ApVideoAdActivity.this.showFinishDialog(message);
				return true;
			}
		});
	}

	/**
	 * Builds the clickable bar from the countdown number, the skip label, the action text and an
	 * arrow. In landscape it is 140 units tall at the bottom-right, 70 units up. In portrait it is
	 * right-aligned, and its topMargin of 100 + video height - 54 units places it over the lower
	 * part of the video; for example, heightScale 1 and screenWidth 720 give 100 + 405 - 54 = 451
	 * px.
	 */
	private void buildSkipBar() {
		this.bottomBar = new LinearLayout(this.context);
		this.bottomBar.setOrientation(0);
		this.bottomBar.setGravity(16);
		if (this.landscapeMode) {
			FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2,
					(int) (this.heightScale * 140.0));
			barParams.bottomMargin = (int) (this.heightScale * 70.0);
			barParams.gravity = 85;
			this.bottomBar.setLayoutParams(barParams);
		} else {
			FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, (int) (this.heightScale * 84.0));
			barParams.topMargin = (int) (this.heightScale * 100.0)
					+ this.getLandscapeVideoHeight() - (int) (this.heightScale * 54.0);
			barParams.gravity = 5;
			this.bottomBar.setLayoutParams(barParams);
		}

		this.bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap is routed to onSkipBarClicked, which decides by state whether to skip,
				// warn or land.
				ApVideoAdActivity.this.onSkipBarClicked();
			}
		});
		this.countdownText = new TextView(this.context);
		this.countdownText.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
		this.countdownText.setTextColor(Color.parseColor("#ffe066"));
		this.countdownText.setGravity(16);
		if (this.landscapeMode) {
			this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 50.0));
		} else {
			this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 36.0));
		}

		this.countdownText.setTypeface(Typeface.SANS_SERIF, 1);
		this.countdownText.setGravity(16);
		this.countdownText.setIncludeFontPadding(false);
		this.countdownText.setSingleLine();
		// With no skip seconds the number stays empty; the bar is kept in IDLE anyway.
		if (this.skipAllowSeconds > -1) {
			this.countdownText.setText(String.valueOf(this.skipAllowSeconds));
		}

		this.skipLabelText = new TextView(this.context);
		this.skipLabelText.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
		this.skipLabelText.setTextColor(Color.parseColor("#ffffff"));
		this.skipLabelText.setGravity(16);
		if (this.landscapeMode) {
			this.skipLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 45.0));
		} else {
			this.skipLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 30.0));
		}

		this.skipLabelText.setTypeface(Typeface.SANS_SERIF, 1);
		this.skipLabelText.setGravity(16);
		this.skipLabelText.setSingleLine();
		this.skipLabelText.setTextColor(Color.parseColor("#ffffff"));
		this.skipLabelText.setIncludeFontPadding(false);
		this.skipLabelText.setText(this.adConfig.skipLabel);
		this.actionText = new TextView(this.context);
		// These starting margins match the portrait countdown values; applyState replaces them on
		// each state change.
		LinearLayout.LayoutParams landscapeParams = new LinearLayout.LayoutParams(-2, -1);
		landscapeParams.leftMargin = (int) (this.widthScale * 13.0);
		landscapeParams.rightMargin = (int) (this.widthScale * 40.0);
		this.actionText.setLayoutParams(landscapeParams);
		// Starts grey; applyState turns it yellow once skipping is possible.
		this.actionText.setTextColor(Color.parseColor("#999999"));
		this.actionText.setGravity(16);
		this.actionText.setSingleLine();
		this.actionText.setIncludeFontPadding(false);
		if (this.landscapeMode) {
			this.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 40.0));
		} else {
			this.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 26.0));
		}

		this.actionText.setTypeface(Typeface.SANS_SERIF, 0);
		// Type 1 gets the reward wording, anything else the visit wording.
		if (this.adType == 1) {
			this.actionText.setText(this.adConfig.rewardActionText);
		} else {
			this.actionText.setText(this.adConfig.visitActionText);
		}

		// A non-empty clickAction from the Intent overrides both default texts.
		if (this.clickAction != null && this.clickAction.length() > 0) {
			this.actionText.setText(this.clickAction);
		}

		this.arrowImage = new ImageView(this.context);
		if (this.landscapeMode) {
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) (this.widthScale * 24.0),
					(int) (this.heightScale * 41.0));
			AssetImageLoader.loadAsset(this.context,
					"com/igaworks/adpopcorn/res/btn_clamp_big.png", this.arrowImage, false);
			arrowParams.rightMargin = (int) (this.widthScale * 75.0);
			arrowParams.gravity = 17;
			this.arrowImage.setLayoutParams(arrowParams);
		} else {
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) (this.widthScale * 17.0),
					(int) (this.heightScale * 29.0));
			AssetImageLoader.loadAsset(this.context, "com/igaworks/adpopcorn/res/btn_clamp.png",
					this.arrowImage, false);
			arrowParams.rightMargin = (int) (this.widthScale * 40.0);
			arrowParams.gravity = 17;
			this.arrowImage.setLayoutParams(arrowParams);
		}

		this.bottomBar.addView(this.countdownText);
		this.bottomBar.addView(this.skipLabelText);
		this.bottomBar.addView(this.actionText);
		this.bottomBar.addView(this.arrowImage);
		this.rootLayout.addView(this.bottomBar);
		// Kept invisible until the first applyState call decides its visibility.
		this.bottomBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Height of a 720:405 (16:9) frame at the screen width; e.g. 1080 px gives 1080/720*405 =
	 * 607.5, truncated to 607.
	 */
	private int getLandscapeVideoHeight() {
		return (int) ((double) this.screenWidth / 720.0 * 405.0);
	}

	/**
	 * Same idea at 720:376; e.g. 1080 px gives 1080/720*376 = 564.
	 */
	private int getPortraitVideoHeight() {
		return (int) ((double) this.screenWidth / 720.0 * 376.0);
	}

	/**
	 * Does nothing when the URL was missing, since onResume handles that case. With storage
	 * permission, a cached file for the URL is played when ImageCache returns a path; otherwise
	 * the URL is streamed and ImageCache.downloadVideo is called for it. Without the permission
	 * the URL is always streamed. Errors are swallowed.
	 */
	private void loadVideo() {
		try {
			if (this.videoUrlMissing) {
				return;
			}

			if (this.hasPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String cachedPath = ImageCache.getCacheFilePath(this.context, this.videoUrl, true);
				if (cachedPath != null) {
					SdkLogger.log(this.context, this.logTag, "isLocalFileExist path : " + cachedPath, 3);
					this.videoView.setVideoPath(cachedPath);
				} else {
					SdkLogger.log(this.context, this.logTag, "isLocalFileExist : FALSE", 3);
					this.videoView.setVideoURI(Uri.parse(this.videoUrl));
					ImageCache.downloadVideo(this.context, this.videoUrl);
				}
			} else {
				SdkLogger.log(this.context, this.logTag, "checkPermission : FALSE", 3);
				Uri videoUri = Uri.parse(this.videoUrl);
				this.videoView.setVideoURI(videoUri);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Creates a Runnable that reads the position, updates the badge (landscape) or progress bar
	 * (portrait), picks the skip-bar state, and reposts itself on videoView every 500 ms
	 * (landscape) or 100 ms (portrait) while at least one whole second remains and progressUpdater
	 * is still set. It runs once synchronously at the end.
	 */
	private void startProgressUpdates() { // ─── Video Playback ────────────────────────────────────────────────
		if (this.progressUpdater != null) {
			this.progressUpdater = null;
		}

		this.progressUpdater = new Runnable() {
			@Override
			public void run() {
				try {
					int currentMs = ApVideoAdActivity.this.videoView.getCurrentPosition();
					// Example: duration 30000 and position 12400 give 17600 ms remaining, so the
					// badge shows 17 and 12 seconds have elapsed.
					int remainingMs = ApVideoAdActivity.this.videoDuration - currentMs;
					int remainingSecs = remainingMs / 1000;
					int elapsedSecs = currentMs / 1000;
					// With skipAllowSeconds 5 and position 2300 ms: elapsed 2, skipRemaining 3,
					// and the bar counts down from "3". From 5000 ms on, elapsed reaches 5 and the
					// bar turns ready.
					int skipRemaining = ApVideoAdActivity.this.skipAllowSeconds - elapsedSecs;
					if (ApVideoAdActivity.this.landscapeMode) {
						if (ApVideoAdActivity.this.timerText != null) {
							// Hidden at the end, and also before the player reports a positive
							// position.
							if (remainingSecs <= 0 || currentMs <= 0) {
								ApVideoAdActivity.this.timerText.setVisibility(View.GONE);
							} else {
								ApVideoAdActivity.this.timerText.setText(String.valueOf(remainingSecs));
								ApVideoAdActivity.this.timerText.setVisibility(View.VISIBLE);
								ApVideoAdActivity.this.timerText.bringToFront();
								ApVideoAdActivity.this.logoImage.setVisibility(View.VISIBLE);
								ApVideoAdActivity.this.logoImage.bringToFront();
							}

							ApVideoAdActivity.this.layoutTimerAndLogo();
						}

						// Stops reposting when under a second is left, or once onPause has nulled
						// the field.
						if (ApVideoAdActivity.this.progressUpdater != null && remainingSecs > 0) {
							ApVideoAdActivity.this.videoView.postDelayed(ApVideoAdActivity.this.progressUpdater,
									500L);
						}
					} else {
						if (ApVideoAdActivity.this.progressBar != null
								&& ApVideoAdActivity.this.videoView.getCurrentPosition() > 0) {
							ApVideoAdActivity.this.progressBar
									.setProgress(ApVideoAdActivity.this.videoView.getCurrentPosition());
						}

						if (ApVideoAdActivity.this.progressUpdater != null && remainingSecs > 0) {
							ApVideoAdActivity.this.videoView.postDelayed(ApVideoAdActivity.this.progressUpdater,
									100L);
						}
					}

					// Clamped so the countdown never shows a negative number.
					if (skipRemaining <= 0) {
						skipRemaining = 0;
					}

					if (ApVideoAdActivity.this.skipAllowSeconds > -1) {
						if (elapsedSecs >= ApVideoAdActivity.this.skipAllowSeconds) {
							// Latched here; onSkipBarClicked relies on it rather than recomputing
							// the position.
							ApVideoAdActivity.this.skipAvailable = true;
							ApVideoAdActivity.this.applyState(STATE_READY);
						} else {
							ApVideoAdActivity.this.countdownText
									.setText(String.valueOf(skipRemaining));
							ApVideoAdActivity.this.applyState(STATE_COUNTDOWN);
						}
					} else {
						// No skip configured: the bar stays hidden during playback.
						ApVideoAdActivity.this.applyState(STATE_IDLE);
					}
				} catch (Exception e) {
				}

			}
		};
		this.progressUpdater.run();
	}

	/**
	 * Three paths. If skipping is ready and the video has not finished, skipEnabled is set; type
	 * 27 then opens the landing page and closes, and any other type requests the reward, whose
	 * reply navigates. If skipping is not ready and the video is still running, a toast shows the
	 * seconds left, or a generic message when there is no countdown. After completion, type 16,
	 * already-rewarded and type 27 campaigns open the landing page and close, and the rest request
	 * the reward. Any exception closes the activity.
	 */
	private void onSkipBarClicked() { // ─── Skip Bar ──────────────────────────────────────────────────────
		try {
			if (this.skipAvailable && this.currentState != STATE_COMPLETED) {
				this.skipEnabled = true;
				if (this.partiTypeCode == 27) {
					SdkLogger.log(this.context, this.logTag,
							"clickLandingBtn VIDEO_AD_WEB_CPA_TYPE", 3);
					this.openLandingPage(this.redirectUrl, false);
					this.finish();
					return;
				}

				this.showProgressDialog(true);
				this.sendRewardRequest();
			} else {
				if (this.currentState != STATE_COMPLETED) {
					if (this.skipAllowSeconds > -1) {
						int elapsedSecs = this.videoView.getCurrentPosition() / 1000;
						int remainingSecs = this.skipAllowSeconds - elapsedSecs;
						// The position can pass the limit before the next tick sets skipAvailable,
						// giving 0 or less; e.g. limit 5 at 5200 ms gives 0, which is shown as 1.
						if (remainingSecs <= 0) {
							remainingSecs = 1;
						}

						String msg = String.format(this.adConfig.skipCountdownFormat, remainingSecs);
						new ToastPopup(this.context).show(msg, 1, this.heightScale,
								Gravity.BOTTOM);
					} else {
						String msg = this.adConfig.clickBeforeSkipMessage;
						new ToastPopup(this.context).show(msg, 1, this.heightScale,
								Gravity.BOTTOM);
					}
					return;
				}

				if (this.partiTypeCode == 16) {
					SdkLogger.log(this.context, this.logTag,
							"clickLandingBtn VIDEO_AD_VC_TYPE = " + this.redirectUrl, 3);
					this.openLandingPage(this.redirectUrl, false);
					this.finish();
				} else if (this.rewardGranted) {
					SdkLogger.log(this.context, this.logTag,
							"clickLandingBtn VIDEO_AD_CLICK_TYPE = " + this.redirectUrl, 3);
					this.openLandingPage(this.redirectUrl, false);
					this.finish();
				} else if (this.partiTypeCode == 27) {
					SdkLogger.log(this.context, this.logTag,
							"clickLandingBtn VIDEO_AD_WEB_CPA_TYPE", 3);
					this.openLandingPage(this.redirectUrl, false);
					this.finish();
				} else {
					SdkLogger.log(this.context, this.logTag,
							"clickLandingBtn VIDEO_AD_CLICK_TYPE sendRewardRequest", 3);
					this.showProgressDialog(true);
					this.sendRewardRequest();
				}
			}
		} catch (Exception e) {
			this.finish();
		}
	}

	/**
	 * Confirms leaving: positive closes the activity, negative only closes the dialog and keeps
	 * the screen open. A completed type-26 campaign gets exitMessageClickType instead of the usual
	 * message.
	 */
	private void showExitDialog() {
		try {
			dismissAlertDialog();
			String title = adConfig.alertTitle;
			String positiveText = adConfig.exitPositiveText;
			String negativeText = adConfig.exitNegativeText;
			String msg;

			if (partiTypeCode == 26 && currentState == STATE_COMPLETED) {
				msg = adConfig.exitMessageClickType;
			} else {
				msg = adConfig.exitMessage;
			}

			alertDialog = new OfferwallDialogs.ConfirmDialog(context,
					OfferwallDialogs.getDialogTheme(context), title, msg, 0.7f, positiveText,
					new View.OnClickListener() { // exitPositiveText
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
							finish();
						}
					}, negativeText, new View.OnClickListener() { // exitNegativeText
						@Override
						public void onClick(View v) {
							dismissAlertDialog();
						}
					}, true, null);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Nulled after dismissing, so a second call does nothing; exceptions, such as from an already
	 * detached window, are swallowed.
	 */
	private void dismissProgressDialog() {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field is cleared even when the dialog was not showing, so every show method starts from
	 * null.
	 */
	private void dismissAlertDialog() {
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}
		this.alertDialog = null;
	}

	/**
	 * Builds the portrait bar's progress drawable from three ClipDrawable layers tagged with the
	 * background, secondaryProgress and progress ids, which ProgressBar looks up to set clip
	 * levels. The two lower layers are white (-1); the progress layer uses the
	 * OFFERWALL_THEME_COLOR style colour.
	 */
	public Drawable buildRatingBarDrawables() {
		int[] ids = new int[] { android.R.id.background, android.R.id.secondaryProgress,
				android.R.id.progress };
		Drawable[] drawables = new Drawable[ids.length];

		for (int i = 0; i < ids.length; ++i) {
			if (i == 0) {
				ShapeDrawable backgroundShape = new ShapeDrawable();
				backgroundShape.getPaint().setColor(-1);
				drawables[i] = new ClipDrawable(backgroundShape, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			} else if (i == 1) {
				ShapeDrawable secondaryShape = new ShapeDrawable();
				secondaryShape.getPaint().setColor(-1);
				drawables[i] = new ClipDrawable(secondaryShape, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			} else if (i == 2) {
				ShapeDrawable progressShape = new ShapeDrawable();
				progressShape.getPaint().setColor(
						Color.parseColor(StyleConfig.getInstance().getColorHex("OFFERWALL_THEME_COLOR")));
				drawables[i] = new ClipDrawable(progressShape, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			}
		}

		LayerDrawable layerDrawable = new LayerDrawable(drawables);

		for (int j = 0; j < ids.length; ++j) {
			// Ids are assigned by layer index, so the order of ids must match the order of the
			// drawables array.
			layerDrawable.setId(j, ids[j]);
		}

		return layerDrawable;
	}

	/**
	 * Closes directly only after a completed type-16 video whose reward is settled; every other
	 * case asks first through showExitDialog.
	 */
	@Override
	public void onBackPressed() {  // ─── onBackPressed ─────────────────────────────────────────────────
		if (this.currentState == STATE_COMPLETED && this.partiTypeCode == 16 && this.rewardGranted) {
			this.finish();
		} else {
			this.showExitDialog();
		}

	}

	/**
	 * The translucent, no-title theme is set before super.onCreate so the window is created with
	 * it. Order matters after that: initialize loads strings, scales and drawables;
	 * readIntentExtras sets the flags and screenWidth that the builders read; the layout creates
	 * videoView; and loadVideo needs that videoView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {  // ─── onCreate ──────────────────────────────────────────────────
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		this.context = this;
		this.appContext = this.getApplicationContext();
		this.appRestarted = false;
		this.playbackStarted = false;
		this.skipAvailable = false;
		this.hasLandscapeImage = false;

		// The landscape decision comes from SdkCore.checkLandscape and picks which layout is
		// built.
		this.landscapeMode = SdkCore.getInstance(this.context).checkLandscape(this);
		SdkLogger.log(this.context, this.logTag, "landscapeMode : " + this.landscapeMode, 3);

		// A bundle written by onSaveInstanceState makes appRestarted true, and onResume then
		// closes this instance.
		if (savedInstanceState != null) {
			this.appRestarted = savedInstanceState.getBoolean("app_restart", false);
		}

		// A stored flag can let the ad show over the lock screen.
		if (InstallCampaignStore.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag",
				"use_flag_show_When_locked_sp", false)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		this.initialize();
		this.readIntentExtras();
		if (this.landscapeMode) {
			this.buildLandscapeLayout();
		} else {
			this.buildPortraitLayout();
		}

		this.loadVideo();
	}

	/**
	 * Stops playback and detaches views; for video-API launches it also releases the SdkCore
	 * instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.dismissAlertDialog();
		if (this.videoView != null) {
			this.videoView.stopPlayback();
			this.videoView = null;
		}

		if (this.rootLayout != null) {
			this.rootLayout.removeAllViews();
			this.rootLayout.removeAllViewsInLayout();
		}

		if (this.fromVideoApi && this.activityTracker != null) {
			this.activityTracker.release();
		}

	}

	/**
	 * Only id 12, the conversion reply, is handled; the id-14 impression and click reports also
	 * arrive here and are ignored.
	 */
	@Override
	public void onNetResponseListener(int requestId, ApiResult result) {
		switch (requestId) {
		case 12: // Conversion API
			this.handleRewardResponse(result);
			break;
		}
	}

	/**
	 * Dismisses dialogs, pauses the player and ends the polling loop, since a tick reposts only
	 * while progressUpdater is set. It reports background state to SdkCore and turns off the
	 * transition animation with overridePendingTransition(0, 0).
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			this.dismissAlertDialog();
			if (this.videoView != null) {
				this.videoView.pause();
			}

			if (this.timerText != null) {
				this.timerText.removeCallbacks(this.progressUpdater);
			}

			if (this.progressUpdater != null) {
				this.progressUpdater = null;
			}

			this.activityTracker.setForeground(false);
			super.overridePendingTransition(0, 0);
		} catch (Exception e) {
		}

	}

	/**
	 * A recreated instance finishes at once. Otherwise a missing video URL gets a dialog whose
	 * confirm closes the screen, foreground state is reported, and a video that was playing before
	 * a pause restarts with a fresh polling loop, because onPause nulled the old one.
	 */
	@Override
	protected void onResume() { // ─── onResume ──────────────────────────────────────────────────
		super.onResume();

		try {
			if (this.appRestarted) {
				this.finish();
			} else {
				if (this.videoUrlMissing) {
					this.dismissAlertDialog();
					String title = this.adConfig.alertTitle;
					String msg = this.adConfig.videoMissingMessage;
					String confirmText = this.adConfig.confirmButtonText;
					this.alertDialog = new OfferwallDialogs.ConfirmDialog(this.context,
							OfferwallDialogs.getDialogTheme(this.context), title, msg, 0.7F, confirmText,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ApVideoAdActivity.this.dismissAlertDialog();
									ApVideoAdActivity.this.finish();
								}
							}, true, null);
					this.alertDialog.setCancelable(false);
					this.alertDialog.show();
				}

				this.activityTracker.setForeground(true);
				if (this.playbackStarted && this.videoView != null) {
					this.videoDuration = this.videoView.getDuration();
					this.videoView.start();
					this.startProgressUpdates();
					this.playbackStarted = true;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Marks every saved state, so any recreated instance closes itself in onResume instead of
	 * rebuilding playback.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("app_restart", true);
	}

	/**
	 * Replaces any current spinner, and is skipped when the activity is finishing, since a dialog
	 * cannot be shown on a finishing activity. Callers pass true while buffering and after
	 * skip-bar clicks, and false for requests from the retry dialog or from completion.
	 */
	public void showProgressDialog(boolean cancelable) {
		try {
			this.dismissProgressDialog();
			if (!((Activity) this.context).isFinishing()) {
				this.progressDialog = new OfferwallDialogs.ProgressDialog2(this.context, OfferwallDialogs.getDialogTheme(this.context));
				this.progressDialog.setCancelable(cancelable);
				this.progressDialog.show();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the portrait card as a vertical column: a header row (icon, campaign name,
	 * theme-tinted close button), the video at screen width and 720:405 height, a theme-coloured
	 * progress bar, the condition text as HTML, and a notice line. It then overlays the end-image
	 * view and the skip bar on rootLayout.
	 */
	private void buildPortraitContent() {
		LinearLayout contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(1);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		LinearLayout posterLayout = new LinearLayout(this.context);
		posterLayout.setOrientation(0);
		LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(-1, (int) (this.widthScale * 100.0));
		posterParams.topMargin = (int) (this.heightScale * 40.0);
		posterParams.bottomMargin = (int) (this.heightScale * 17.0);
		posterParams.leftMargin = (int) (this.widthScale * 40.0);
		posterParams.rightMargin = (int) (this.widthScale * 40.0);
		posterLayout.setLayoutParams(posterParams);
		posterLayout.setGravity(17);
		contentLayout.addView(posterLayout);
		final ImageView iconView = new ImageView(this.context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (this.widthScale * 100.0),
				(int) (this.widthScale * 100.0));
		iconParams.rightMargin = (int) (this.widthScale * 25.0);
		iconView.setLayoutParams(iconParams);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is requested only for a non-empty URL, and the callback ignores a null bitmap.
		if (this.iconImageUrl != null && this.iconImageUrl.length() > 0) {
			ImageCache.loadImage(this.context, this.iconImageUrl, iconView,
					(int) (this.widthScale * 100.0), (int) (this.widthScale * 100.0),
					new ImageCache.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								iconView.setImageBitmap(bitmap);
							}
						}
					});
		}

		posterLayout.addView(iconView);
		LinearLayout titleLayout = new LinearLayout(this.context);
		titleLayout.setOrientation(1);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, (int) (this.heightScale * 100.0), 1.0F);
		titleParams.rightMargin = (int) (this.widthScale * 25.0);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setGravity(17);
		TextView titleText = new TextView(this.context);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
		titleText.setText(this.campaignName);
		titleText.setSingleLine();
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 32.0));
		titleText.setTypeface(Typeface.SANS_SERIF, 1);
		titleText.setGravity(16);
		titleText.setTextColor(Color.parseColor("#ffffff"));
		titleLayout.addView(titleText);
		posterLayout.addView(titleLayout);
		ImageView closeButton = new ImageView(this.context);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int) (this.widthScale * 50.0),
				(int) (this.widthScale * 50.0));
		closeParams.gravity = 17;
		closeButton.setLayoutParams(closeParams);
		AssetImageLoader.loadAsset(this.context, "com/igaworks/adpopcorn/res/ic_close.png",
				closeButton, false);
		// MULTIPLY tints the close icon with the theme colour.
		closeButton.setColorFilter(StyleConfig.getInstance().getColor("OFFERWALL_THEME_COLOR"), PorterDuff.Mode.MULTIPLY);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same exit rules as the back key.
				ApVideoAdActivity.this.onBackPressed();
			}
		});
		posterLayout.addView(closeButton);
		// An explicit pixel size goes to both the player and its params; e.g. a width of 1080
		// gives 1080x607.
		this.videoView = new VideoPlayerView(this.appContext, this.screenWidth,
				this.getLandscapeVideoHeight());
		this.videoView.setLayoutParams(
				new FrameLayout.LayoutParams(this.screenWidth, this.getLandscapeVideoHeight()));
		// Attached before loadVideo runs in onCreate; the listeners null-check progressBar, which
		// is created just below.
		this.setupPlayerListeners();
		contentLayout.addView(this.videoView);
		this.progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, (int) (this.heightScale * 10.0));
		barParams.bottomMargin = (int) (this.heightScale * 17.0);
		this.progressBar.setLayoutParams(barParams);
		this.progressBar.setBackgroundColor(-1);
		// The custom layers replace the default horizontal style's look.
		this.progressBar.setProgressDrawable(this.buildRatingBarDrawables());
		this.progressBar.setProgress(0);
		contentLayout.addView(this.progressBar);
		TextView conditionText = new TextView(this.context);
		LinearLayout.LayoutParams conditionParams = new LinearLayout.LayoutParams(-1, -2);
		conditionParams.leftMargin = (int) (this.widthScale * 40.0);
		conditionParams.rightMargin = (int) (this.widthScale * 25.0);
		conditionText.setLayoutParams(conditionParams);
		conditionText.setTextColor(Color.parseColor(StyleConfig.getInstance().getColorHex("OFFERWALL_THEME_COLOR")));
		conditionText.setGravity(16);
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 28.0));
		conditionText.setTypeface(Typeface.SANS_SERIF, 0);

		try {
			// Null check for a missing extra; fromHtml errors are swallowed and leave the text
			// empty.
			if (this.campaignCondition != null) {
				conditionText.setText(Html.fromHtml(this.campaignCondition));
			}
		} catch (Exception e) {
		}

		contentLayout.addView(conditionText);
		TextView noticeText = new TextView(this.context);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-1, -2);
		noticeParams.topMargin = (int) (this.heightScale * 10.0);
		noticeParams.leftMargin = (int) (this.widthScale * 40.0);
		noticeParams.rightMargin = (int) (this.widthScale * 25.0);
		noticeText.setLayoutParams(noticeParams);
		noticeText.setTextColor(Color.parseColor("#ffffff"));
		noticeText.setGravity(16);
		noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.heightScale * 26.0));
		noticeText.setTypeface(Typeface.SANS_SERIF, 0);
		noticeText.setText(this.adConfig.bottomNoticeText);
		contentLayout.addView(noticeText);
		this.rootLayout.addView(contentLayout);
		this.landscapeImageView = new ImageView(this.context);
		FrameLayout.LayoutParams landscapeParams = new FrameLayout.LayoutParams(this.screenWidth,
				this.getPortraitVideoHeight());
		landscapeParams.gravity = 48;
		// The top margin equals everything above the video in the column: the header row height of
		// 100 widthScale units plus its 40 and 17 heightScale margins, so the image lands over the
		// video.
		landscapeParams.topMargin = (int) (this.widthScale * 100.0)
				+ (int) (this.heightScale * 57.0);
		this.landscapeImageView.setLayoutParams(landscapeParams);
		this.landscapeImageView.setScaleType(ImageView.ScaleType.FIT_START);
		this.landscapeImageView.setBackgroundColor(-16777216);
		this.landscapeImageView.setVisibility(View.INVISIBLE);
		if (this.hasLandscapeImage) {
			ImageCache.loadImage(this.context, this.landscapeImageUrl, this.landscapeImageView,
					(int) (this.widthScale * 100.0), (int) (this.widthScale * 100.0),
					new ImageCache.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								ApVideoAdActivity.this.landscapeImageView.setImageBitmap(bitmap);
							}
						}
					});
		}

		this.rootLayout.addView(this.landscapeImageView);
		// Built last so the bar draws above the column and the end image; its portrait position
		// uses the same video height.
		this.buildSkipBar();
	}
}
