/*
 * Hosts an offer wall as a FrameLayout: it builds a top bar, a banner header, a campaign grid and
 * a bottom bar, loads campaign pages through CampaignApi, and runs each participation through a
 * chain of server calls. Every request passes this view as its listener, and onNetResponseListener
 * routes replies by request type to callbacks. Those callbacks share participateCampaign,
 * campaignType, orderStatus and participateAuth, so the fields set when a campaign is tapped steer
 * every later step. Callers set the orientation, dialog and custom-view modes before
 * initOfferwallLayout, because buildLayout reads them once. resume then gates on user agreement,
 * permissions and accounts before the first list load, and pause, destroy and
 * onCustomConfigurationChanged cover the rest of the lifecycle.
 */
package com.igaworks.adpopcorn.activity.layout;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.activity.campaign.view.CampaignAdapter;
import com.igaworks.adpopcorn.activity.campaign.view.FloatingBanner;
import com.igaworks.adpopcorn.activity.dialog.ChoiceAdDialog;
import com.igaworks.adpopcorn.activity.dialog.InfoDialog;
import com.igaworks.adpopcorn.activity.dialog.OfferwallDialogs;
import com.igaworks.adpopcorn.activity.dialog.ParticipateDialog;
import com.igaworks.adpopcorn.activity.grid.CampaignGridView;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.DeviceStatus;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.CommonUtils;
import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.cores.common.SdkHelper;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.ApiResult;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.cores.model.RewardDetail;
import com.igaworks.adpopcorn.cores.network.CampaignApi;
import com.igaworks.adpopcorn.cores.parser.CampaignListParser;
import com.igaworks.adpopcorn.cores.parser.VideoAdDetailParser;
import com.igaworks.adpopcorn.style.APCustomOfferwallLayout;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.util.RecycleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CampaignApi.NetResponseListener so it can pass itself as the callback of every
 * request. The request type numbers used at the call sites (0, 1, 2, 3, 4, 5, 11, 19, plus the
 * list request) must match the cases in onNetResponseListener, or the reply is silently dropped by
 * its default branch.
 */
public class ApOfferWallLayout extends FrameLayout implements CampaignApi.NetResponseListener {
	// UI · debug
	private final String TAG = "ApOfferWallLayout";
	/**
	 * The context passed to the constructor. ScreenScale, permission requests, the progress dialog
	 * and isLandscapeMode(…, true) all cast it to Activity, so it must be an Activity for those
	 * steps to run; otherwise the cast throws inside the surrounding try blocks and the step is
	 * skipped.
	 */
	private Context context;
	/**
	 * Application context, used to create most child views and as the store context for the
	 * participateFlag writes.
	 */
	private Context appContext;
	/**
	 * Activity that closeActivity finishes and that starts the account chooser. It may stay null:
	 * closeActivity then does nothing, and the chooser falls back to casting context.
	 */
	private Activity offerwallActivity;

	// Result status codes
	private final int NORMAL_CODE = 0;
	/**
	 * Values compared with orderStatus, which comes from the Status field of the check response.
	 * handleParticipateResponse and callbackCheckAppInstall branch only on these three; any other
	 * status either ends the flow quietly or shows the installed message (code 1004).
	 */
	private final int PART_STATUS = 50;
	private final int COMPLETE_STATUS = 125;

	/**
	 * Intent action that opens the system app-details screen; it is used with a "package:" URI
	 * built from this app's package name.
	 */
	private final String APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
	/**
	 * Request code passed to startActivityForResult for the account chooser; onActivityResult
	 * reacts only to this code.
	 */
	private final int ACCOUNT_REQUEST_CODE = 10026;

	// Services & data
	private SdkCore sdkCore;
	/**
	 * Source of the blocked, restricted-device, restricted-user and sign-check flags read before
	 * and after list loads.
	 */
	private DeviceStatus deviceStatus;
	/**
	 * Localized texts for every title, message and button label in this layout; strings.load()
	 * runs once in initDependencies before any text is used.
	 */
	private LanguageResource strings;
	/**
	 * Created lazily in initDependencies and reused for every request; requestRewardVideoDetail
	 * recreates it if it is null.
	 */
	private CampaignApi campaignApi;

	// Layout dimensions
	private int screenWidth;
	/**
	 * Multipliers from ScreenScale applied to design sizes. For example, a padding of 17 units at
	 * scaleW 1.5 becomes (int)(17 * 1.5) = 25 px. Both values are refreshed in initDependencies
	 * and in onCustomConfigurationChanged.
	 */
	private double scaleW;
	private double scaleH;

	// Offer wall mode
	private int dialogStyle = 0;
	/**
	 * Set by setApOfferWallOrientation and returned by isLandscapeMode when inConfiguration is
	 * false. It chooses the landscape grid, header tiles and padding when the layout is built,
	 * independent of the device's actual orientation.
	 */
	private boolean landscapeMode;
	/**
	 * In dialog mode the layout gets a translucent dark background and scaled insets, and
	 * screenWidth shrinks by both side insets.
	 */
	private boolean dialogMode = false;
	/**
	 * When true, the body view with the back buttons is not added, the floating banner offset
	 * ignores the top bar height, and closeActivity never finishes the activity.
	 */
	private boolean embeddedMode = false;
	/**
	 * When true, both back controls are made INVISIBLE, so they keep their space but cannot be
	 * seen.
	 */
	private boolean hideNavButtons = false;
	/**
	 * Only in this mode does showStatusText show messages, and callbackGetCampaignList derives a
	 * custom scale from the root width.
	 */
	private boolean customViewMode = false;

	// Views
	private FrameLayout rootLayout;
	/**
	 * Vertical column under the bars. Its bottom padding equals the bottom bar height, so the grid
	 * ends above the bar that rootLayout draws at the bottom.
	 */
	private LinearLayout contentLayout;
	private TextView mTesterMsg;
	private TextView mStatusMsg;
	/**
	 * Loading bar found in the top bar. setLoadingVisible inverts its argument, so true hides the
	 * bar and false shows it.
	 */
	private LinearLayout mLoading;
	/**
	 * Exists only in portrait without a custom layout resource; otherwise it stays null, which is
	 * why every use checks for null first.
	 */
	private FloatingBanner floatingBanner;
	/**
	 * First flipper slot, reserved for the choice campaign in portrait. Its image is loaded only
	 * after the choice dialog is dismissed or skipped.
	 */
	private ImageView mSlideImageView;
	/**
	 * Hidden WebView created on first use by showWebBrowser and destroyed in destroy.
	 */
	private WebView browserView;

	// List state
	private CampaignAdapter adapter;
	/**
	 * Only one of the two grids is built per layout pass, chosen by landscapeMode; the other stays
	 * null or keeps an old instance.
	 */
	private CampaignGridView geridView;
	private CampaignGridView geridViewLandscape;
	/**
	 * Raw campaigns from all loaded pages. Page 1 replaces it and later pages append to it, and
	 * refreshCampaigns sorts it into the display lists.
	 */
	private List campaignList;
	/**
	 * The adapter's backing list. refreshCampaigns clears and refills this same instance, so
	 * notifyDataSetChanged shows the new order without a new adapter.
	 */
	private ArrayList<OfferDetail> partiCampaignList;
	/**
	 * Verified campaigns collected during sorting and appended after all others.
	 */
	private ArrayList<OfferDetail> endCampaignList;
	/**
	 * Keys seen in the current refreshCampaigns pass, used by isNewCampaign to drop duplicates.
	 * destroy sets it to null, after which every key counts as new.
	 */
	private HashMap<String, String> participateCampaigns = new HashMap<>();

	// Slide banner state
	private OfferDetail topBanner;
	/**
	 * The installable campaign shown in the daily choice dialog and the floating banner; the last
	 * one found in a pass wins, because each is inserted at the front.
	 */
	private OfferDetail choiceCampaign;
	/**
	 * Campaigns rotated in the slide banner; index 0 is the choice campaign when one exists.
	 */
	private ArrayList<OfferDetail> topBannerArray;
	/**
	 * In landscape, the first two sorted campaigns, moved out of the grid into the header tiles.
	 */
	private ArrayList<OfferDetail> landscapeCampaigns;
	/**
	 * Position of the flipper in topBannerArray; refreshCampaigns resets it to 0 and
	 * showNextMyImage advances it with wrap-around.
	 */
	private int topBannerIndex = 0;
	/**
	 * Once true, the choice dialog is not offered again and refreshCampaigns loads the first slot
	 * image directly. onCustomConfigurationChanged resets it.
	 */
	private boolean isSetBanner;
	/**
	 * Remembers whether the floating banner was already shown, so scrolling does not reapply
	 * VISIBLE on every callback.
	 */
	private boolean topFlag;
	/**
	 * Descriptions already reported as banner impressions; each banner is reported at most once
	 * per layout instance.
	 */
	private ArrayList<String> impImageList;
	/**
	 * Campaign ids whose header click has already been tracked, so click_special_campaign is sent
	 * once per campaign.
	 */
	private ArrayList<String> clickTopBanners;
	/**
	 * Header view holding slideLayout and the flipper; it also receives landscapeCampaigns.
	 */
	private RewardListView slideListView;
	private LinearLayout slideLayout;
	/**
	 * The flipper holding one ImageView per entry of topBannerArray, in the same order.
	 */
	private ViewFlipper vFlipper;
	/**
	 * Main-looper handler that posts runnable every 5 seconds to rotate the banner.
	 */
	private Handler m_VFHandler;
	private Runnable runnable; // Banner rolling task

	// Participation state
	private OfferDetail participateCampaign = new OfferDetail();
	/**
	 * Taken from getRewardAmount of the chosen offer. Its value picks the branch in every
	 * participation callback, for example the 6, 7 and 23 app-check path and the 16, 26 and 27
	 * video path.
	 */
	private int campaignType;
	/**
	 * Status from the check response, compared with NORMAL_CODE, PART_STATUS and COMPLETE_STATUS.
	 */
	private int orderStatus;
	/**
	 * Campaign key sent as "auth" in the check request; participateAuth replaces it for the join
	 * request.
	 */
	private String orderKey;
	/**
	 * The offer's description, used as the tracking id and as the key for participateFlag and
	 * mediation records.
	 */
	private String campaignId;
	/**
	 * Auth from the check response, overwritten by the Auth of the join response. Join, completion
	 * and video-detail requests all send it.
	 */
	private String participateAuth;
	private String redirectUrl;
	/**
	 * Read from HideBrowser in the join response; when true, redirect URLs open in the hidden
	 * WebView instead of an external app.
	 */
	private boolean useHiddenBrowser = false;
	/**
	 * Set just before the join request when the app is already installed with COMPLETE_STATUS.
	 * callbackParticipateCampaign then sends the install completion instead of opening the
	 * campaign, and clears the flag.
	 */
	private boolean proceedParticipate = false;
	/**
	 * Copied from the campaign on every check response; participateClickListener asks for an extra
	 * confirmation when it is true.
	 */
	private boolean isMediation;
	/**
	 * Sent as channel_code in join requests: 1 for grid taps, 2 for the choice dialog and floating
	 * banner, and 3 for header taps.
	 */
	private int participateChannel = 1;

	// Paging state
	private int pageIndex = 0;
	/**
	 * Page count reported by the parser; a load sets isEndList once pageIndex reaches it.
	 */
	private int maxPage = 1;
	/**
	 * List key from the last parsed response, saved to the store after each load.
	 */
	private String campaignListKey = "";
	/**
	 * False while a page request is in flight and true once its callback finishes, so the scroll
	 * listener does not request the same page twice.
	 */
	private boolean isCampaignLoad;
	/**
	 * True after the last page has loaded; the scroll listener then only hides the loading bar.
	 */
	private boolean isEndList;
	/**
	 * Once set, the scroll listener stops loading more pages. Only initDependencies clears it.
	 */
	private boolean mServerError;

	// URLs
	private String checkCampaignUrl;
	/**
	 * All five endpoints share one base chosen by SdkCore.testMode; initServerUrls rebuilds them
	 * after every list response so that a test-mode change takes effect.
	 */
	private String joinCampaignUrl;
	private String completeInstallUrl;
	private String getRewardVideoDetailUrl;
	private String completeExecuteUrl;

	// Dialogs
	private Dialog participateDialog;
	/**
	 * Info dialog from the bottom bar; it is dismissed on configuration change and in destroy.
	 */
	private Dialog infoDialog;
	private ChoiceAdDialog choiceAdDialog;
	/**
	 * The shared confirm dialog. Most show methods call dismissCurrentDialog first and then assign
	 * a new instance here, so at most one confirm dialog is open at a time.
	 */
	private OfferwallDialogs.ConfirmDialog dialog;
	private OfferwallDialogs.ConfirmDialog commonDialog;
	/**
	 * Spinner shown during requests; showProgressDialog replaces it and dismissProgressDialog
	 * clears it.
	 */
	private OfferwallDialogs.ProgressDialog2 progressDialog;

	// Click listeners
	View.OnClickListener participateClickListener = new View.OnClickListener() {

		// Positive button of ParticipateDialog: sends the join request (type 1) with the auth from
		// the check response, whose reply lands in callbackParticipateCampaign.
		@Override
		public void onClick(View v) {
			// Mediation campaigns ask for one more confirmation; that dialog's confirm button
			// sends the same join request and closes the participate dialog.
			if (isMediation) {
				showMediationConfirmDialog();
				return;
			}

			// For these two types, participateFlag is stored as true before joining and the
			// adapter is refreshed after the write. callbackRewardAppInstall and
			// callbackRewardAppExecute set the flag back to false on result code 2050.
			if (campaignType == 7 || campaignType == 23) {
				InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, true);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			// Click Stats - participate campaign
			sdkCore.trackEvent("click_participate_campaign", campaignId);

			// A JSONException only logs; the participate dialog below is still dismissed, leaving
			// no pending request.
			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("auth", participateAuth);
				jsonobj.put("network", CommonUtils.getNetworkType(context));
				jsonobj.put("channel_code", participateChannel);
				campaignApi.request(1, joinCampaignUrl, jsonobj, ApOfferWallLayout.this);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

			// The dialog is closed after the request is sent, and its field is cleared so later
			// calls do not dismiss a stale dialog.
			if (participateDialog != null) {
				participateDialog.dismiss();
				participateDialog = null;
			}
		}
	};

	/**
	 * Grid taps start the participation flow with a check request (type 0) on channel 1; the reply
	 * goes to handleParticipateResponse.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				// The tapped offer becomes participateCampaign, which every following callback
				// reads; position is used directly as an index into partiCampaignList.
				participateCampaign = (OfferDetail) partiCampaignList.get(position);

				// Verified campaigns ignore taps: no tracking event and no request.
				if (participateCampaign.isVerified()) {
					return;
				}

				campaignType = participateCampaign.getRewardAmount();
				orderKey = ((OfferDetail) partiCampaignList.get(position)).getCampaignKey();
				campaignId = ((OfferDetail) partiCampaignList.get(position)).getDescription();
				// The spinner stays up until a callback dismisses it.
				showProgressDialog(strings.participateLoading, false);

				// Click Stats - campaign
				sdkCore.trackEvent("click_campaign", campaignId);
				participateChannel = 1;
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("auth", orderKey);
				jsonobj.put("network", CommonUtils.getNetworkType(context));
				campaignApi.request(0, checkCampaignUrl, jsonobj, ApOfferWallLayout.this);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	};

	/**
	 * Shows the floating banner once the list scrolls past its first row and starts the next page
	 * request when the last item becomes visible.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The floating banner applies only when a choice campaign exists and the layout is in
			// portrait. It hides while row 0 is visible and shows once row 1 or later is first;
			// topFlag prevents repeating the same change.
			if (choiceCampaign != null) {
				if (firstVisibleItem < 1 && !isLandscapeMode(context, false)) {
					topFlag = false;
					if (floatingBanner != null)
						floatingBanner.setVisibility(View.GONE);
				} else if (firstVisibleItem >= 1 && !topFlag && !isLandscapeMode(context, false)) {
					topFlag = true;
					if (floatingBanner != null)
						floatingBanner.setVisibility(View.VISIBLE);
				}
			}
			// Pages load one at a time: nothing happens while a request is in flight or after a
			// load error.
			if (!isCampaignLoad || mServerError)
				return;

			// With no more pages, setLoadingVisible(true) hides the loading bar.
			if (isEndList || pageIndex > maxPage) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						setLoadingVisible(true);
					}
				});
			} else {
				// Load the next page once the last item is visible
				if (totalItemCount >= 1
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					// The request runs from a posted Runnable rather than inside onScroll; the
					// loading bar is shown first.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							setLoadingVisible(false);

							if (CommonUtils.isNetworkConnected(context)) {
								// isCampaignLoad goes false before the request so further scroll
								// callbacks do nothing until callbackGetCampaignList sets it back
								// to true.
								isCampaignLoad = false;
								isEndList = false;

								sdkCore.trackEvent("load_mediation_campaign", campaignId);
								campaignApi.getCampaignList(true, context, pageIndex,
										InstallCampaignStore.getInstance().getCampaignKeys(context), ApOfferWallLayout.this);
								return;
							}
							// Without a network, the error flag stops paging and the loading bar
							// is hidden again.
							mServerError = true;
							setLoadingVisible(true);
						}
					});
				}
			}
		}

	};

	/**
	 * Programmatic constructor: the view fills its parent. Nothing is built until
	 * initOfferwallLayout runs.
	 */
	public ApOfferWallLayout(Context context) {
		super(context);
		this.context = context;
		this.appContext = this.context.getApplicationContext();
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflation constructor: no layout params are set here, so they come from the inflating
	 * parent.
	 */
	public ApOfferWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.appContext = this.context.getApplicationContext();
	}

	/**
	 * Parameter, campaign, and resource initialization.
	 */
	private void initialize() {
		// Runs the three steps in order, and any exception silently stops the rest. For example,
		// if context is not an Activity, the cast in initDependencies throws and no layout is
		// built.
		try {
			initDependencies();
			initServerUrls();
			buildLayout();
		} catch (Exception e) {
		}
	}

	/**
	 * Init dependencies, UI state
	 */
	private void initDependencies() {

		// Core dependencies
		sdkCore = SdkCore.getInstance(this.context);
		// Device flags are read from the shared SdkCore instance, so a refresh there is visible
		// here.
		deviceStatus = sdkCore.getDeviceStatus();

		ImageCache.init(this.context);

		// Layout & text resources
		ScreenScale.updateScreenSize((Activity) this.context);
		// ScreenScale must be updated from the Activity before these reads, or the scales would
		// reflect an earlier screen.
		scaleW = ScreenScale.getWidthScale();
		scaleH = ScreenScale.getHeightScale();
		strings = LanguageResource.getInstance(this.context);
		strings.load();

		// Paging starts at 1; callbackGetCampaignList increments pageIndex after each successful
		// page.
		pageIndex = 1;
		isEndList = false;
		isMediation = false;
		mServerError = false;
		isSetBanner = false;
		participateChannel = 1;

		// Campaign and banner state
		partiCampaignList = new ArrayList<>();
		endCampaignList = new ArrayList<>();
		topBannerArray = new ArrayList<>();
		topBanner = new OfferDetail();
		landscapeCampaigns = new ArrayList<>();
		impImageList = new ArrayList<>();
		clickTopBanners = new ArrayList<>();

		// Screen sizing
		WindowManager window = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		// screenWidth sizes the slide header and the choice dialog; in dialog mode it is reduced
		// below.
		screenWidth = window.getDefaultDisplay().getWidth();

		// Dialog mode adjustments
		if (dialogMode) {
			// Dialog mode insets the view by 18 units at the sides and 30 at the top and bottom,
			// and takes both side insets (2 × 18 = 36) off the usable width. At scaleW 1.5 the
			// side padding is 27 px and screenWidth loses 54 px.
			setPadding(
					(int) (18 * scaleW),
					(int) (30 * scaleH),
					(int) (18 * scaleW),
					(int) (30 * scaleH));
			screenWidth = screenWidth - (int) (36 * scaleW);
		}

		// API client
		if (this.campaignApi == null)
			this.campaignApi = new CampaignApi(context);

		// Dialog theme and user flag
		dialogStyle = OfferwallDialogs.getDialogStyle(context);
		// Marks in the store that the offer wall has been opened.
		InstallCampaignStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag", "isAdPopcornUser", true);

		// The rotation handler must exist before any banner scheduling, since scheduleCopyImages
		// does nothing while m_VFHandler is null.
		initRotationHandler();

		// Reset the daily choice-ad impressions on a new day
		try {
			// Compares today's day-of-year with the stored last visit day. On a change, for
			// example stored 45 and today 46, the per-campaign choice impression records are
			// cleared and 46 is stored, so each choice dialog may appear again.
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_YEAR);
			if (day != InstallCampaignStore.getInstance().getInt(this.context,
					"adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1)) {
				InstallCampaignStore.getInstance().clearPreferences(this.context, "adpopcorn_choice_impression_sp");
				InstallCampaignStore.getInstance().putInt(this.context,
						"adpopcorn_sdk_flag", "adpopcorn_last_visit_day", day);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Init server URLs based on mode (test / prod)
	 */
	private void initServerUrls() {
		// testMode selects the base address and all endpoints below append fixed paths to it.
		String serverUrl = SdkCore.testMode ? "https://api-staging.offerwall.example"
				: "https://api.offerwall.example";

		this.checkCampaignUrl = serverUrl + "/ap/v3/sdk/media/MediaService.svc/checkcampaign";
		this.joinCampaignUrl = serverUrl + "/ap/v3/sdk/media/MediaService.svc/joincampaign";
		this.completeInstallUrl = serverUrl + "/ap/v3/cmm/conversion/conversionservice.svc/completeinstallcampaign";
		this.getRewardVideoDetailUrl = serverUrl + "/ap/v3/sdk/video/videoservice.svc/getrewardvideodetail";
		this.completeExecuteUrl = serverUrl + "/ap/v3/cmm/conversion/conversionservice.svc/completeexecutecampaign";
	}

	/**
	 * Layout build : root, list, banners
	 */
	private void buildLayout() {

		// Dialog mode draws a translucent dark backdrop behind the inset content.
		if (dialogMode) {
			setBackgroundColor(Color.parseColor("#a6000000"));
		}

		// Children are added in drawing order: content column, top bar, floating banner, bottom
		// bar, so each later one is drawn above the earlier ones.
		rootLayout = new FrameLayout(appContext);
		FrameLayout.LayoutParams rootParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_THEME_COLOR")));  //Apply theme color

		contentLayout = new LinearLayout(appContext);
		FrameLayout.LayoutParams contentParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
		contentLayout.setLayoutParams(contentParams);

		// Bottom padding equal to the bottom bar height keeps the last grid rows clear of the bar
		// drawn over the content.
		float bottomBarHeight = StyleConfig.getInstance().getInt("BOTTOM_BAR_HEIGHT");
		contentLayout.setPadding(0, 0, 0, (int) ScreenScale.dpToPx(this.context, Float.valueOf(bottomBarHeight)));

		rootLayout.addView(contentLayout);
		rootLayout.addView(createTopBar());
		boolean topBarShadowVisible = StyleConfig.getInstance().getBoolean("TOP_BAR_SHADOW");

		// The floating banner exists only in portrait and only when no custom layout resource is
		// set.
		if (!isLandscapeMode(context, false) && APCustomOfferwallLayout.layoutResId == 0) {
			FloatingBanner banner;
			if (embeddedMode) {
				// In embedded mode there is no top bar offset. The top position is the optional 5
				// dp shadow plus 16 scaled units, for example 10 + 16 = 26 px at density 2 and
				// scaleH 1.
				banner = topBarShadowVisible
						? FloatingBanner.create(context, (int) ScreenScale.dpToPx(this.context, Float.valueOf(5.0F)) + (int) (16 * scaleH))
						: FloatingBanner.create(context, (int) (16 * scaleH));
			} else {
				// With a top bar, its height is added to the offset. For example, a 50 dp bar at
				// density 2 with the shadow and scaleH 1 gives 10 + 100 + 15 = 125 px.
				float topBarHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
				banner = topBarShadowVisible
						? FloatingBanner.create(this.context,
								(int) ScreenScale.dpToPx(this.context, Float.valueOf(5.0F))
								+ (int) ScreenScale.dpToPx(this.context, Float.valueOf(topBarHeight))
								+ (int) (15 * scaleH))
						: FloatingBanner.create(this.context,
								(int) ScreenScale.dpToPx(this.context, Float.valueOf(topBarHeight)) + (int) (15 * scaleH));
			}
			this.floatingBanner = banner;
			this.floatingBanner.setPadding((int) (17 * scaleW), 0, (int) (17 * scaleW), 0);
			// Starts hidden; the scroll listener shows it once the list scrolls past its first
			// row.
			this.floatingBanner.setVisibility(View.GONE);
			rootLayout.addView(this.floatingBanner);
		}

		rootLayout.addView(createBottomBar());

		// The body view with the back controls is left out in embedded mode.
		if (!embeddedMode)
			contentLayout.addView(createOfferwallBodyView());
		if (topBarShadowVisible)
			contentLayout.addView(createShadowView());

		FrameLayout.LayoutParams gridViewParam =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Only one grid is built, with the slide header attached, the item and scroll listeners
		// set, and an adapter over partiCampaignList.
		if (isLandscapeMode(this.context, false)) {

			geridViewLandscape = new CampaignGridView(appContext);
			geridViewLandscape.setLayoutParams(gridViewParam);
			geridViewLandscape.setSelector(new StateListDrawable());
			geridViewLandscape.setPadding((int) (15 * scaleW), (int) (15 * scaleH), (int) (15 * scaleW), 0);

			// With a custom layout resource, landscape uses the configured column count only when
			// it is above 2, so 0, 1 or 2 all give 2 columns. A spacing of 0 means the default.
			if (APCustomOfferwallLayout.layoutResId != 0) {
				if (APCustomOfferwallLayout.landscapeNumColumns > 2)
					geridViewLandscape.setNumColumns(APCustomOfferwallLayout.landscapeNumColumns);
				else
					geridViewLandscape.setNumColumns(2);

				if (APCustomOfferwallLayout.landscapeHorizontalSpacing != 0)
					geridViewLandscape.setHorizontalSpacing(APCustomOfferwallLayout.landscapeHorizontalSpacing);
				else
					geridViewLandscape.setHorizontalSpacing((int) (15 * scaleW));

				if (APCustomOfferwallLayout.landscapeVerticalSpacing != 0)
					geridViewLandscape.setVerticalSpacing(APCustomOfferwallLayout.landscapeVerticalSpacing);
				else
					geridViewLandscape.setVerticalSpacing(0);

			} else {
				geridViewLandscape.setNumColumns(2);
				geridViewLandscape.setHorizontalSpacing((int) (15 * scaleW));
				geridViewLandscape.setVerticalSpacing(0);
			}

			// The slide banner sits in the grid header, so it scrolls with the list.
			geridViewLandscape.setHeaderView(createSlideBannerView());
			contentLayout.addView(geridViewLandscape);

			// The adapter wraps partiCampaignList itself; refreshCampaigns changes that list in
			// place. The adapter is attached to the grid only in refreshCampaignView on page 1.
			adapter = new CampaignAdapter(appContext, partiCampaignList, strings, true, dialogMode);
			geridViewLandscape.setOnItemClickListener(itemClickListener);
			geridViewLandscape.setOnScrollListener(scrollListener);

		} else {
			geridView = new CampaignGridView(appContext);
			geridView.setVerticalScrollBarEnabled(false);
			geridView.setLayoutParams(gridViewParam);
			geridView.setSelector(new StateListDrawable());

			if (APCustomOfferwallLayout.layoutResId != 0) {

				// With a custom layout resource, portrait uses the configured column count only
				// when it is above 1; otherwise 1 column.
				if (APCustomOfferwallLayout.portraitNumColumns > 1)
					geridView.setNumColumns(APCustomOfferwallLayout.portraitNumColumns);
				else
					geridView.setNumColumns(1);

				if (APCustomOfferwallLayout.portraitHorizontalSpacing != 0)
					geridView.setHorizontalSpacing(APCustomOfferwallLayout.portraitHorizontalSpacing);
				else
					geridView.setHorizontalSpacing(0);

				if (APCustomOfferwallLayout.portraitVerticalSpacing != 0)
					geridView.setVerticalSpacing(APCustomOfferwallLayout.portraitVerticalSpacing);
				else
					geridView.setVerticalSpacing(0);
			} else {
				geridView.setNumColumns(1);
				geridView.setHorizontalSpacing(0);
				geridView.setVerticalSpacing(0);
			}

			geridView.setHeaderView(createSlideBannerView());
			contentLayout.addView(geridView);

			adapter = new CampaignAdapter(appContext, partiCampaignList, strings, false, dialogMode);

			geridView.setSelector(new StateListDrawable());
			geridView.setOnItemClickListener(itemClickListener);
			geridView.setOnScrollListener(scrollListener);
			// Side padding of 17 units and top padding of 16 units frame the portrait list.
			geridView.setPadding((int) (17 * scaleW), (int) (16 * scaleH), (int) (17 * scaleW), 0);
		}

		addView(rootLayout);
	}

	/**
	 * Inverted flag: true sets the loading bar to GONE and false to VISIBLE. Callers pass true
	 * when paging stops and false when a page request starts.
	 */
	private void setLoadingVisible(boolean isVisible) {
		mLoading.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Create top bar (title, loading bar)
	 * @return top bar view
	 */
	private BottomBarView createTopBar() {

		// The top bar exposes its children under ids 0 and 1; the casts below require a
		// LinearLayout and a TextView under those ids.
		BottomBarView v = new BottomBarView(appContext, scaleW, scaleH);

		mLoading = (LinearLayout) v.findViewById(0);
		TextView titleTv = (TextView) v.findViewById(1);

		mLoading.setVisibility(View.GONE);
		titleTv.setText(strings.offerwallTitle);

		return v;
	}

	/**
	 * Create the bar holding the back buttons
	 * @return bar view
	 */
	private RelativeLayout createOfferwallBodyView() {
		// Both the back icon and its surrounding layout close the hosting activity, giving a
		// larger touch area.
		WallView v = new WallView(appContext, scaleW, scaleH);
		ImageView btnBack = (ImageView) v.findViewById(0);
		LinearLayout btnBackLayout = (LinearLayout) v.findViewById(1);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		btnBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}

		});

		// INVISIBLE rather than GONE keeps the bar's layout unchanged when the controls are
		// hidden.
		if (hideNavButtons) {
			btnBack.setVisibility(View.INVISIBLE);
			btnBackLayout.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Build bottom bar (help, terms, about link)
	 * @return Bottom bar
	 */
	private LinearLayout createBottomBar() {
		// Used below to give Japanese and English texts a fixed size.
		String language = Locale.getDefault().getLanguage();

		int textColor = StyleConfig.getInstance().getInt("BOTTOM_BAR_TEXT_COLOR");
		int iconColor = StyleConfig.getInstance().getInt("BOTTOM_BAR_ICON_COLOR");

		LinearLayout bottomLayout = new LinearLayout(appContext);
		float bottomBarHeight = StyleConfig.getInstance().getInt("BOTTOM_BAR_HEIGHT");

		// The bar height is given in dp in StyleConfig and converted to px, matching the content
		// padding set in buildLayout.
		FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				(int) ScreenScale.dpToPx(appContext, Float.valueOf(bottomBarHeight)));
		layout_params.gravity = Gravity.BOTTOM;

		bottomLayout.setLayoutParams(layout_params);
		bottomLayout.setBackgroundColor(StyleConfig.getInstance().getInt("BOTTOM_BAR_BG_COLOR"));

		int paddingLeft;
		int paddingRight;

		// Landscape uses slightly different side padding (25 and 27 units) than portrait (26 and
		// 26).
		if (isLandscapeMode(context, false)) {
			paddingLeft = (int) (25 * scaleW);
			paddingRight = (int) (27 * scaleW);
		} else {
			paddingLeft = (int) (26 * scaleW);
			paddingRight = (int) (26 * scaleW);
		}

		bottomLayout.setPadding(paddingLeft, 0, paddingRight, 0);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);

		// icon
		ImageView icon = new ImageView(context);
		// Square icon sized from scaleW on both axes, so it stays square in any aspect ratio.
		LinearLayout.LayoutParams bottom_icon_param =
				new LinearLayout.LayoutParams((int) (21 * scaleW), (int) (21 * scaleW));
		bottom_icon_param.rightMargin = (int) (7 * scaleW);
		icon.setLayoutParams(bottom_icon_param);
		// The help icon and the help text both open the info dialog.
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOfferwallInfoDialog();
			}
		});
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_ques.png", icon, false);
		// MULTIPLY tints the asset with the configured icon color.
		icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

		// message
		TextView msg = new TextView(appContext);
		LinearLayout.LayoutParams msg_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		msg_param.rightMargin = (int) (17 * scaleW);
		msg.setLayoutParams(msg_param);
		msg.setGravity(Gravity.CENTER);
		TextStyler.apply(msg, strings.helpText, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				0, textColor, null, 0, 1, TextUtils.TruncateAt.END,
				true, scaleH);
		msg.setIncludeFontPadding(false);
		// For Japanese or English locales the text size is set after TextStyler.apply, to 16
		// scaled px, so this value wins.
		if (language.contains("ja") || language.contains("en")) {
			msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16 * scaleH));
		}
		msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOfferwallInfoDialog();
			}
		});

		// separate line
		TextView separate = new TextView(appContext);
		// Thin vertical divider, 2 by 17 scaled units, between the help and privacy groups.
		LinearLayout.LayoutParams separate_param = new LinearLayout.LayoutParams(
				(int) (2 * scaleW),
				(int) (17 * scaleH));
		separate.setLayoutParams(separate_param);
		separate.setBackgroundColor(Color.parseColor("#ffffff"));

		// icon
		ImageView icon2 = new ImageView(appContext);
		LinearLayout.LayoutParams icon_param2 = new LinearLayout.LayoutParams(
				(int) (21 * scaleW),
				(int) (21 * scaleW)
				);
		icon_param2.leftMargin = (int) (14 * scaleW);
		icon_param2.rightMargin = (int) (9 * scaleW);
		icon2.setLayoutParams(icon_param2);
		// The privacy icon and text both open the same external terms page through
		// openExternalUrl.
		icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openExternalUrl("http://www.offerwall.example/ko/rule_member.html");
			}
		});
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_lock.png", icon2, false);
		icon2.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

		// message
		TextView msg2 = new TextView(appContext);
		LinearLayout.LayoutParams msg2_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		msg2.setLayoutParams(msg2_param);
		msg2.setGravity(Gravity.CENTER);
		TextStyler.apply(msg2,
				strings.privacyText,
				Gravity.CENTER_VERTICAL | Gravity.LEFT,
				0,
				textColor,
				null,
				0,
				1,
				TextUtils.TruncateAt.END,
				true,
				scaleH);

		if (language.contains("ja") || language.contains("en")) {
			msg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16 * scaleH));
		}
		msg2.setIncludeFontPadding(false);
		msg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openExternalUrl("http://www.offerwall.example/ko/rule_member.html");
			}
		});

		// etc
		TextView etc = new TextView(appContext);
		// Weight 1 with zero width lets the about text take all remaining width at the end of the
		// bar.
		LinearLayout.LayoutParams etc_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);
		etc.setLayoutParams(etc_param);
		etc.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		etc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The about link replaces any open confirm dialog with one whose right button
				// opens the service page and whose left button only closes it.
				try {
					dismissCurrentDialog();
					String title = strings.noticeTitle;
					String message = strings.aboutMessage;
					String leftTitle = strings.aboutCancelButton;
					String rightTitle = strings.aboutLinkButton;

					dialog = new OfferwallDialogs.ConfirmDialog(context, dialogStyle, title, message, 0.4f,
							leftTitle,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissCurrentDialog();
								}
							},
							rightTitle,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissCurrentDialog();
									openExternalUrl("http://www.offerwall.example");
								}
							}, isLandscapeMode(context, false), null);
					// This dialog, unlike most in this class, can be cancelled with Back.
					dialog.setCancelable(true);
					dialog.show();
				} catch (Exception e) {}

			}
		});

		TextStyler.apply(etc, strings.aboutText, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, textColor, null,
				0, 1, TextUtils.TruncateAt.END, true, scaleH);
		etc.setIncludeFontPadding(false);

		// layout add
		bottomLayout.addView(icon);
		bottomLayout.addView(msg);
		bottomLayout.addView(separate);
		bottomLayout.addView(icon2);
		bottomLayout.addView(msg2);
		bottomLayout.addView(etc);

		return bottomLayout;
	}

	/**
	 * Pauses the banner rotation while the info dialog is open; its dismiss listener calls
	 * showNextMyImage, which advances one banner and schedules the rotation again.
	 */
	private void showOfferwallInfoDialog() {
		try {
			// The info dialog is told to be full screen when the dialog theme is the translucent
			// full-screen system theme.
			boolean isFullscreen = dialogStyle == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			infoDialog = new InfoDialog(context, dialogStyle, isLandscapeMode(context, false), strings, scaleW, scaleH, isFullscreen);
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					showNextMyImage();
				}
			});
			infoDialog.show();
			// Called after show(), so a failure while building or showing the dialog leaves the
			// rotation running.
			stopCopyRotation();
		} catch (Exception e) {
		}
	}

	/**
	 * Title bar shadow image.
	 * @return ImageView
	 */
	private View createShadowView() {
		// 5 dp strip drawn under the top bar when TOP_BAR_SHADOW is set; FIT_XY stretches the
		// asset to the full width.
		ImageView titleBarShadow = new ImageView(context);
		LinearLayout.LayoutParams titleBarShadowParam =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) ScreenScale.dpToPx(context, Float.valueOf(5.0F))
						);
		titleBarShadow.setLayoutParams(titleBarShadowParam);

		try {
			AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/shadow.png", titleBarShadow, true);
			titleBarShadow.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return titleBarShadow;
	}

	/**
	 * Create slide banner view used as the grid header.
	 * @return RewardListView
	 */
	private View createSlideBannerView() {
		try {
			// On a rebuild, the old header layout is emptied before a new header replaces it.
			if (slideLayout != null) {
				slideLayout.removeAllViews();
				slideLayout = null;
			}

			// Header click handler. The view tag holds a position: 0 means the banner currently
			// shown (topBanner, which the rotation updates), and n above 0 means
			// landscapeCampaigns.get(n − 1); for example, tag 2 picks the second header tile.
			slideListView = new RewardListView(appContext, screenWidth, scaleW, scaleH, isLandscapeMode(context, false),
					dialogMode, strings, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								int position = (Integer) v.getTag();

								if (CommonUtils.isNetworkConnected(context)) {

									if (position == 0) {
										participateCampaign = topBanner;
									} else {
										ArrayList<OfferDetail> list = landscapeCampaigns;
										position--;
										participateCampaign = (OfferDetail) list.get(position);
									}

									campaignType = participateCampaign.getRewardAmount();
									orderKey = participateCampaign.getCampaignKey();
									campaignId = participateCampaign.getDescription();
									showProgressDialog(strings.participateLoading, false);

									// Header clicks join on channel 3 but use the normal check
									// request type 0, so the participate dialog follows.
									participateChannel = 3;
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("auth", orderKey);
									jsonobj.put("network", CommonUtils.getNetworkType(context));
									campaignApi.request(0, checkCampaignUrl, jsonobj, ApOfferWallLayout.this);

									// click_special_campaign is tracked once per campaign id.
									if (clickTopBanners != null && !clickTopBanners.contains(campaignId)) {
										sdkCore.trackEvent("click_special_campaign", campaignId);
										clickTopBanners.add(campaignId);
										return;
									}
								} else {
									// Offline, nothing is requested; an alert explains and leaves
									// the wall open.
									showAlertDialog(strings.networkErrorMessage, strings.okButton, false);
								}
							} catch (Exception e) {
							}
						}
					});

			ViewFlipper flipper;
			// Both orientations read the same child ids from the header view.
			if (isLandscapeMode(context, false)) {
				slideLayout = (LinearLayout) slideListView.findViewById(0);
				flipper = (ViewFlipper) slideListView.findViewById(1);
			} else {
				slideLayout = (LinearLayout) slideListView.findViewById(0);
				flipper = (ViewFlipper) slideListView.findViewById(1);
			}
			vFlipper = flipper;

			// New banners slide in from the right edge (x from 1.0 to 0.0 of their width) while
			// the old one slides out to the left (0.0 to −1.0), each over 1000 ms.
			TranslateAnimation anim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim1.setFillAfter(true);
			anim1.setDuration(1000);

			TranslateAnimation anim2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim2.setFillAfter(false);
			anim2.setDuration(1000);

			vFlipper.setInAnimation(anim1);
			vFlipper.setOutAnimation(anim2);

			return slideListView;

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			View tmpview = new View(appContext);
			tmpview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
			return tmpview;
		}
	}

	/**
	 * Sort the loaded campaigns into list, banners and verified campaigns.
	 */
	private void refreshCampaigns() {
		// Every call rebuilds the banner and list state from campaignList from scratch, so it can
		// run after every page load and every reward result.
		try {
			// Remove old data.
			if (topBanner != null)
				topBanner = null;
			if (choiceCampaign != null)
				choiceCampaign = null;
			if (topBannerArray != null)
				topBannerArray.clear();
			if (partiCampaignList.size() != 0)
				partiCampaignList.clear();
			if (endCampaignList.size() != 0)
				endCampaignList.clear();
			if (participateCampaigns != null)
				participateCampaigns.clear();

			// Worked trace with [A installed, B installable, C other, D verified]: A becomes
			// topBanner and the list is [A]; B becomes the choice campaign, so banners are [B, A]
			// and the list [B, A]; C gives [B, A, C]; D goes to the end, for [B, A, C, D].
			// isNewCampaign records a key on its first call, so it must run once per campaign.
			for (int i = 0; i < this.campaignList.size(); i++) {
				OfferDetail obj = (OfferDetail) this.campaignList.get(i);
				// Campaigns whose key the store already holds, such as keys saved by the reward
				// callbacks, are left out entirely.
				if (!InstallCampaignStore.getInstance().hasCampaignKey(context, obj.getDescription())) {
					ArrayList<OfferDetail> targetList;
					if (!obj.isVerified()) {
						// An installable campaign becomes the choice campaign and heads both the
						// banner array and the list.
						if (obj.isInstallable()) {
							if (!isNewCampaign(obj.getDescription()))
								continue;
							// Choice campaign heads both the banners and the list
							topBannerArray.add(0, obj);
							choiceCampaign = obj;
							topBanner = obj;
							partiCampaignList.add(0, obj);
							continue;
						}
						// Installed-type campaigns always join the banner array. When the array
						// has one entry after the add and no choice campaign exists, the campaign
						// becomes topBanner and heads the list.
						if (obj.isInstalled()) {
							topBannerArray.add(obj);
							if (topBannerArray != null && topBannerArray.size() <= 1) {
								if (!isNewCampaign(obj.getDescription()))
									continue;
								if (choiceCampaign == null) {
									topBanner = obj;
									partiCampaignList.add(0, obj);
									continue;
								}
								targetList = partiCampaignList;
							} else {
								if (!isNewCampaign(obj.getDescription()))
									continue;
								targetList = partiCampaignList;
							}
						} else {
							if (!isNewCampaign(obj.getDescription()))
								continue;
							targetList = partiCampaignList;
						}
					} else {
						if (!isNewCampaign(obj.getDescription()))
							continue;
						targetList = endCampaignList;
					}
					targetList.add(obj);
				}
			}
			// Verified campaigns go to the end of the list
			if (endCampaignList != null && endCampaignList.size() > 0) {
				partiCampaignList.addAll(endCampaignList);
			}

			// In landscape mode the first two campaigns are shown in the grid header.
			if (isLandscapeMode(context, false)) {
				if (landscapeCampaigns != null)
					landscapeCampaigns.clear();
				if (topBanner != null) {
					if (partiCampaignList != null && partiCampaignList.size() > 0) {
						landscapeCampaigns.add((OfferDetail) partiCampaignList.get(0));
						partiCampaignList.remove(0);
					}

					if (partiCampaignList != null && partiCampaignList.size() > 0) {
						landscapeCampaigns.add((OfferDetail) partiCampaignList.get(0));
						partiCampaignList.remove(0);
					}
					slideListView.setLandscapeCampaigns(landscapeCampaigns);
				}
			}

			// Banner images
			if (topBannerArray != null) {
				topBannerIndex = 0;

				if (vFlipper != null)
					vFlipper.removeAllViews();

				for (int imgIndex = 0; imgIndex < topBannerArray.size(); imgIndex++) {
					// In portrait, before the choice dialog has run, the first slot gets an empty
					// ImageView. showChoiceAdDialog loads its image only after the dialog is
					// dismissed or skipped.
					if (imgIndex == 0 && choiceCampaign != null
							&& !isLandscapeMode(context, false)
							&& !isSetBanner) {
						mSlideImageView = new ImageView(context);
						FrameLayout.LayoutParams imgViewParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						mSlideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mSlideImageView.setLayoutParams(imgViewParams);
						vFlipper.addView(mSlideImageView);
					} else {
						ImageView tempImg = new ImageView(context);
						FrameLayout.LayoutParams imgViewParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						tempImg.setScaleType(ImageView.ScaleType.FIT_XY);
						tempImg.setLayoutParams(imgViewParams);
						vFlipper.addView(tempImg);
						ImageCache.loadImage(
								context,
								((OfferDetail) topBannerArray.get(imgIndex)).getRequirement(),
								tempImg,
								0,
								0,
								null);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Show the choice campaign dialog once a day, then start the banner rolling.
	 */
	private void showChoiceAdDialog() {
		// Offers the choice campaign at most once per day per campaign, then starts the banner
		// rotation and binds the floating banner. It expects choiceCampaign to be non-null;
		// otherwise the first call throws and the catch skips everything.
		try {
			if (choiceAdDialog != null)
				choiceAdDialog.dismiss();

			// The campaign description is the key under which the day of the last showing is
			// stored.
			String daykey = choiceCampaign.getDescription();
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_YEAR);

			// The dialog shows only if the stored day differs from today: stored 100 and today 100
			// goes to the else branch, while stored −1 (never shown) or 99 shows it.
			if (InstallCampaignStore.getInstance().getInt(context,
					"adpopcorn_choice_impression_sp", daykey, -1) != day) {
				// Accepting in the dialog checks the campaign with request type 2 on channel 2.
				// handleParticipateResponse then skips the participate dialog and joins at once,
				// or first runs the app check for types 6, 7 and 23.
				choiceAdDialog = new ChoiceAdDialog(context, dialogStyle,
						screenWidth, choiceCampaign, embeddedMode, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if (choiceAdDialog != null)
										choiceAdDialog.dismiss();

									participateCampaign = choiceCampaign;
									campaignType = participateCampaign.getRewardAmount();
									orderKey = participateCampaign.getCampaignKey();
									campaignId = participateCampaign.getDescription();
									showProgressDialog(strings.participateLoading, false);

									//Choice Click Stats
									sdkCore.trackEvent("click_adpopcorn_choice_campaign", campaignId);
									participateChannel = 2;
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("auth", orderKey);
									jsonobj.put("network", CommonUtils.getNetworkType(context));

									campaignApi.request(2, checkCampaignUrl, jsonobj, ApOfferWallLayout.this);
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
						});
				choiceAdDialog.show();
				//Choice Stats - impression campaign
				sdkCore.trackEvent("impression_adpopcorn_choice_campaign", daykey);
				choiceAdDialog.setCancelable(true);
				// Banner work waits for the dialog to close: it starts the rotation, loads the
				// first slot image, refreshes the floating banner and invalidates the adapter.
				choiceAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						try {
							if (topBannerArray != null
									&& topBannerArray.size() > 0) {
								scheduleCopyImages();
								if (mSlideImageView != null)
									ImageCache.loadImage(
											context,
											((OfferDetail) topBannerArray.get(0)).getRequirement(),
											mSlideImageView, 0, 0, null);

								if (floatingBanner != null)
									floatingBanner.refresh(floatingBanner, choiceCampaign);
							}

							if (adapter != null)
								adapter.notifyDataSetInvalidated();

						} catch (Exception e) {
						}
					}
				});
			} else {
				// Already shown today: the same banner work runs at once.
				SdkLogger.log(context, TAG, "Today ChoiceAd already showed", 3);

				try {
					if (topBannerArray != null && topBannerArray.size() > 0) {
						scheduleCopyImages();
						if (mSlideImageView != null)
							ImageCache.loadImage(
									context,
									((OfferDetail) topBannerArray.get(0)).getRequirement(),
									mSlideImageView,
									0, 0,
									null);

						if (floatingBanner != null)
							floatingBanner.refresh(floatingBanner, choiceCampaign);
					}

					if (adapter != null)
						adapter.notifyDataSetInvalidated();

				} catch (Exception e) {
				}
			}

			// Marks the banner as set so later pages and refreshes neither reshow the dialog nor
			// leave the first slot empty.
			isSetBanner = true;

			// Today is recorded for this campaign whether or not the dialog was shown.
			InstallCampaignStore.getInstance().putInt(
					context,
					"adpopcorn_choice_impression_sp",
					daykey, day);

			// The floating banner offers the same choice campaign but uses request type 0, so a
			// participate dialog follows the check.
			if (floatingBanner != null && !isLandscapeMode(context, false)) {
				floatingBanner.bind(floatingBanner, context, choiceCampaign, false);

				floatingBanner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							participateCampaign = choiceCampaign;
							campaignType = participateCampaign.getRewardAmount();
							orderKey = participateCampaign.getCampaignKey();
							campaignId = participateCampaign.getDescription();
							showProgressDialog(strings.participateLoading, false);
							//Banner Click Stats - campaign
							sdkCore.trackEvent("click_campaign", campaignId);

							participateChannel = 2;

							JSONObject jsonobj = new JSONObject();
							jsonobj.put("auth", orderKey);
							jsonobj.put("network", CommonUtils.getNetworkType(context));
							campaignApi.request(0, checkCampaignUrl, jsonobj, ApOfferWallLayout.this);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Start campaign list load
	 */
	private void startCampaignLoading() {
		// Every start reloads from page 1 and clears the end and loading flags.
		isCampaignLoad = false;
		isEndList = false;

		pageIndex = 1;

		// With isEndList just cleared and pageIndex set to 1, this branch runs only when maxPage
		// is below 1.
		if (isEndList || pageIndex > maxPage) {
			setLoadingVisible(true);
			return;
		}

		SdkLogger.log(context, TAG, "initCampaignLoading", 3);
		// Offline, the alert's OK button closes the activity, because actFinish is true.
		if (!CommonUtils.isNetworkConnected(context)) {
			showAlertDialog(strings.networkErrorMessage, strings.okButton, true);
			return;
		}

		// A blocked device makes no request and shows no dialog.
		if (!deviceStatus.isBlocked()) {
			showProgressDialog(strings.listLoadingMessage, false);
			campaignApi.getCampaignList(true, context, pageIndex, InstallCampaignStore.getInstance().getCampaignKeys(context), this);
		}
	}

	/**
	 * Render campaign views after the list is loaded
	 */
	private void refreshCampaignView(boolean restricted) {
		// Renders the state after a list response or a reward result. restricted, set for parser
		// result code 500, switches the empty-list dialog to its restricted message.
		try {

			dismissProgressDialog();
			// An empty or missing list shows the no-ad dialog and status text and stops before the
			// grid is touched.
			if (campaignList == null || campaignList.size() == 0) {
				showNoAdDialog(restricted);
				showStatusText(strings.noAdMessage, true);
				return;
			}

			showStatusText("", false);

			// The signature check runs only when the device status enables it.
			if (deviceStatus != null && deviceStatus.isSignCheckEnabled()) {
				SdkLogger.log(context, TAG, "sign1 : true", 3);
				SdkHelper.checkSign(context);
			}

			refreshCampaigns();

			// Choice campaign, top banner
			if (choiceCampaign != null) {
				// The choice dialog is offered only on page 1, before the banner is set, and in
				// portrait; landscape starts the rotation directly. In portrait with the banner
				// already set, the running rotation is left as it is.
				if (pageIndex == 1 && !isSetBanner && !isLandscapeMode(context, false)) {
					showChoiceAdDialog();
				} else if (isLandscapeMode(context, false)) {
					scheduleCopyImages();
				}
			} else {
				// Banner rolling start
				isSetBanner = true;
				scheduleCopyImages();
			}

			// The header is visible only when a top banner exists, and with a custom layout only
			// when specialOfferVisibility allows it.
			if (topBanner != null) {
				if (APCustomOfferwallLayout.layoutResId != 0) {
					if (!APCustomOfferwallLayout.specialOfferVisibility)
						slideLayout.setVisibility(View.GONE);
					else
						slideLayout.setVisibility(View.VISIBLE);
				} else {
					slideLayout.setVisibility(View.VISIBLE);
				}
			} else {
				slideLayout.setVisibility(View.GONE);
			}

			if (isLandscapeMode(context, false)) {
				// The adapter is attached only on page 1; later pages only notify it, which keeps
				// the scroll position.
				if (pageIndex == 1)
					geridViewLandscape.setAdapter(adapter);

				if (adapter == null)
					return;
				adapter.notifyDataSetChanged();
			} else {
				if (pageIndex == 1)
					geridView.setAdapter(adapter);

				if (adapter == null)
					return;
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			dismissProgressDialog();
		}
	}

	/**
	 * Page 1 clears the old list and adopts the new list object; later pages append. A null or
	 * empty page 1 clears the current list, while an empty later page leaves it unchanged.
	 */
	private void updateCampaignList(List _campaignList, int calledPageIndex) {
		try {
			if (_campaignList == null) {
				if (campaignList != null && calledPageIndex == 1)
					campaignList.clear();
				return;
			}
			if (_campaignList == null || _campaignList.size() <= 0) {
				if (calledPageIndex == 1 && campaignList != null)
					campaignList.clear();
				return;
			}

			if (calledPageIndex == 1) {
				if (campaignList != null)
					campaignList.clear();
				campaignList = _campaignList;
			} else {
				campaignList.addAll(_campaignList);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Prepare the banner rolling handler
	 */
	private void initRotationHandler() {
		// Handler and Runnable are created once and reused by every schedule and stop call;
		// destroy later nulls runnable.
		if (m_VFHandler == null)
			m_VFHandler = new Handler(Looper.getMainLooper());

		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					showNextMyImage();
				}
			};
		}
	}

	/**
	 * Advances the banner with wrap-around. With 3 banners, index 2 becomes 3, which wraps to 0.
	 * With one banner or none, nothing is shown and no new step is scheduled, so the rotation
	 * ends.
	 */
	private void showNextMyImage() {
		try {
			topBannerIndex++;
			if (topBannerArray != null && topBannerArray.size() > 1) {
				if (topBannerIndex >= topBannerArray.size()) {
					topBannerIndex = 0;
				}

				// topBanner follows the visible banner, so a header click at position 0 joins
				// whichever banner is on screen.
				topBanner = (OfferDetail) topBannerArray.get(topBannerIndex);
				if (topBanner != null) {
					vFlipper.showNext();
					scheduleCopyImages();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Track banner impression and schedule the next banner in 5 seconds.
	 */
	private void scheduleCopyImages() {
		// Reports an impression for the current banner at most once, and only while this view is
		// shown; then queues the next step.
		try {
			if (m_VFHandler != null) {
				if (isShown() && impImageList != null && !impImageList.contains(topBanner.getDescription())) {
					sdkCore.trackEvent("impression_special_campaign", topBanner.getDescription());
					impImageList.add(topBanner.getDescription());
				}
				// Removing the pending step before posting keeps a single pending rotation, so
				// repeated calls reset the 5000 ms timer instead of stacking steps.
				m_VFHandler.removeCallbacks(runnable);
				m_VFHandler.postDelayed(runnable, 5000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stop the handler.
	 */
	private void stopCopyRotation() {
		// Removes the pending rotation step; a later scheduleCopyImages or showNextMyImage call
		// restarts it.
		if (m_VFHandler != null) {
			m_VFHandler.removeCallbacks(runnable);
		}
	}

	private void noOp() {}

	/**
	 * Returns true the first time a key is seen in the current pass and records it, and false
	 * after that. Once destroy has nulled the map, every key counts as new.
	 */
	private boolean isNewCampaign(String campaignKey) {
		if (participateCampaigns != null && participateCampaigns.containsKey(campaignKey)) {
			return false;
		}
		if (participateCampaigns != null) {
			participateCampaigns.put(campaignKey, campaignKey);
		}
		return true;
	}

	/**
	 * Handles the check replies for request types 0 and 2. An ApiResult whose isSuccess() is true
	 * takes the server-error dialog path here; the JSON body is parsed only when isSuccess() is
	 * false and the message is non-empty.
	 */
	private void handleParticipateResponse(int requestType, ApiResult apiResult) {
		String title;
		String message;
		if (apiResult != null && apiResult.isSuccess()) {
			dismissProgressDialog();
			title = strings.errorTitle;
			message = strings.serverErrorMessage;
		} else {
			if (apiResult != null && apiResult.getMessage().length() > 0) {
				try {
					SdkLogger.log(context, TAG, "callbackParticipate result = " + apiResult.getMessage(), 3);
					JSONObject jsonObject = new JSONObject(apiResult.getMessage());

					// ResultCode, Result, Auth and Status are read with getters that throw when a
					// key is missing; that lands in the JSONException branch, which shows an
					// alert.
					int resultCode = jsonObject.getInt("ResultCode");
					boolean result = jsonObject.getBoolean("Result");

					// isMediation is refreshed for every check, so the participate dialog's button
					// knows whether to ask again.
					isMediation = participateCampaign.isMediation();

					if (result) {
						participateAuth = jsonObject.getString("Auth");
						orderStatus = jsonObject.getInt("Status");
						campaignType = participateCampaign.getRewardAmount();
						// Type 2 comes from the choice dialog: types other than 6, 7 and 23 join
						// at once, while those three first run the app check as request type 4,
						// using getRewardText as the package name.
						if (requestType == 2) {
							if (campaignType != 6 && campaignType != 7 && campaignType != 23) {
								// Click Stats - participate campaign
								sdkCore.trackEvent("click_participate_campaign", campaignId);
								try {
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("auth", participateAuth);
									jsonobj.put("network", CommonUtils.getNetworkType(context));
									jsonobj.put("channel_code", participateChannel);
									campaignApi.request(1, joinCampaignUrl, jsonobj, this);
									return;
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
									return;
								}
							}
							campaignApi.requestAppCheck(4, participateCampaign.getRewardText(), "", this);
							return;
						}

						// From grid, banner and header taps, types 1 and 2 with a status outside
						// 0, 50 and 125 show the installed message (1004). Types 6, 7 and 23 run
						// the app check as request type 3. All other types open the participate
						// dialog.
						switch (campaignType) {
						case 1:
						case 2:
							dismissProgressDialog();
							if (orderStatus != NORMAL_CODE && orderStatus != PART_STATUS && orderStatus != COMPLETE_STATUS) {
								showDialogForResultCode(1004);
								return;
							}
							break;
						case 6:
						case 7:
						case 23:
							campaignApi.requestAppCheck(3, participateCampaign.getRewardText(), "", this);
							return;
						default:
							break;
						}
						showParticipateDialog();
						return;
					}
					// Result false with ResultCode 2000 saves the campaign key, except for types
					// 24 and 25, and re-renders, so the campaign drops out of the list.
					dismissProgressDialog();
					if (resultCode == 2000) {
						if (campaignType != 25 && campaignType != 24)
							InstallCampaignStore.getInstance().saveCampaignKey(context, participateCampaign.getDescription());
						showInfoDialog(strings.noticeTitle, strings.alreadyDoneMessage, true);
						refreshCampaignView(false);
						return;
					}
					showInfoDialog(strings.errorTitle, strings.participateErrorMessage, true);
					return;
				} catch (JSONException e) {
					dismissProgressDialog();
					showInfoDialog(strings.alertTitle, strings.errorTitle, true);
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}
			// A null result or an empty message is reported as a network error.
			dismissProgressDialog();
			title = strings.alertTitle;
			message = strings.networkErrorMessage;
		}
		showInfoDialog(title, message, true);
	}

	/**
	 * Handles the join reply (request type 1). As in the check handler, an ApiResult whose
	 * isSuccess() is true takes the server-error path; the JSON body is parsed only when it is
	 * false and non-empty.
	 */
	private void callbackParticipateCampaign(ApiResult apiResult) {
		String title;
		String message;
		if (apiResult != null && apiResult.isSuccess()) {
			dismissProgressDialog();
			title = strings.errorTitle;
			message = strings.serverErrorMessage;
		} else {
			if (apiResult != null && apiResult.getMessage().length() > 0) {
				try {
					SdkLogger.log(context, TAG, "callbackParticipateCampaign result = " + apiResult.getMessage(), 3);

					JSONObject jsonObject = new JSONObject(apiResult.getMessage());

					boolean result = jsonObject.getBoolean("Result");
					String msg = jsonObject.getString("ResultMsg");
					int resultCode = jsonObject.getInt("ResultCode");
					// RedirectURL defaults to an empty string and HideBrowser to false when they
					// are missing or null.
					redirectUrl = jsonObject.has("RedirectURL") && !jsonObject.isNull("RedirectURL") ? jsonObject.getString("RedirectURL") : "";

					if (jsonObject.has("HideBrowser") && !jsonObject.isNull("HideBrowser")) {
						useHiddenBrowser = jsonObject.getBoolean("HideBrowser");
					} else {
						useHiddenBrowser = false;
					}

					if (result) {
						noOp();

						SdkLogger.log(context, TAG,
								"callbackParticipateCampaign success, useHiddenBrowser = "
										+ useHiddenBrowser + ", redirectURL = "
										+ redirectUrl, 3);

						participateAuth = jsonObject.getString("Auth");

						// Set by callbackCheckAppInstall when the app is already installed with
						// COMPLETE_STATUS: the install completion is sent instead of opening
						// anything, and the flag is cleared.
						if (proceedParticipate) {
							sendCompleteRewardRequest(true, participateCampaign.getRewardText());
							proceedParticipate = false;
							return;
						}

						// Type 10 treats redirectUrl as a package name and launches that app.
						if (campaignType == 10) {
							dismissProgressDialog();
							launchAppByPackage(redirectUrl);
							return;
						}

						// Types 16, 26 and 27 skip these branches and request the video detail
						// below.
						if (campaignType != 16 && campaignType != 26 && campaignType != 27) {
							// Type 25 launches the app named by getRewardText. If it starts, the
							// execute completion (request type 19) follows; if not,
							// participateFlag is stored and a guide dialog offers to open
							// redirectUrl.
							if (campaignType == 25) {
								dismissProgressDialog();

								try {
									if (launchAppByPackage(participateCampaign.getRewardText())) {
										sendCompleteRewardRequest(false, participateCampaign.getRewardText());
										return;
									}
									dismissCurrentDialog();
									InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, true);
									String dialogTitle = strings.alertTitle;
									String msgString = strings.purchaseGuideMessage;
									String leftTitle = strings.cancelButton;
									String rightTitle = strings.confirmButton;
									dialog = new OfferwallDialogs.ConfirmDialog(context, dialogStyle, dialogTitle, msgString, 0.4f,
											leftTitle,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dismissCurrentDialog();
												}
											},
											rightTitle,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														if (useHiddenBrowser) {
															showWebBrowser(redirectUrl);
															return;
														}
														Intent intent = new Intent(Intent.ACTION_VIEW);
														intent.setData(Uri.parse(redirectUrl));
														context.startActivity(intent);
													} catch (Exception e) {
													}
												}
											}, isLandscapeMode(context, false), null);
									dialog.setCancelable(false);
									dialog.show();
									return;
								} catch (Exception e) {
									return;
								}
							}

							dismissProgressDialog();
							try {
								// For type 7, the mediation info is stored with a signature from
								// CommonUtils.hmacMd5(campaignId, auth) before the campaign opens.
								if (campaignType == 7) {
									String auth = participateAuth;
									String sign = CommonUtils.hmacMd5(campaignId, auth);
									InstallCampaignStore.getInstance().saveMediationInfo(context, participateCampaign.getRewardText(), participateAuth, sign, campaignId);
								}
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}

							// Playable campaigns open getCtaText instead of redirectUrl, in the
							// hidden WebView when HideBrowser is set.
							if (useHiddenBrowser) {
								showWebBrowser(participateCampaign.isPlayable() ? participateCampaign.getCtaText() : redirectUrl);
								return;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(participateCampaign.isPlayable() ? participateCampaign.getCtaText() : redirectUrl));
							try {
								// The click is recorded before startActivity. If no activity
								// handles the URI, the record stays and a failure dialog is shown.
								InstallCampaignStore.getInstance().saveClickedCampaign(context, participateCampaign.getDescription());
								context.startActivity(intent);
								return;
							} catch (Exception e) {
								showInfoDialog(strings.failTitle, strings.openFailMessage, true);
								ThrowableExtension.printStackTrace(e);
								return;
							}
						}
						// Video campaigns load their detail first
						requestRewardVideoDetail(false);
						return;
					}

					dismissProgressDialog();
					// Result false with codes 999 or 1000 shows the generic failure text; any
					// other code shows the server's ResultMsg.
					if (resultCode != 999 && resultCode != 1000) {
						showInfoDialog(strings.failTitle, msg, true);
						return;
					}
					showInfoDialog(strings.failTitle, strings.participateFailMessage, true);
					return;

				} catch (JSONException e) {
					dismissProgressDialog();
					showInfoDialog(strings.errorTitle, strings.serverErrorMessage, false);
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}
			dismissProgressDialog();
			title = strings.noticeTitle;
			message = strings.networkErrorMessage;
		}
		showInfoDialog(title, message, false);
	}

	/**
	 * Requests the video detail (request type 11) with the current participateAuth. showDialog is
	 * true only from the retry button, because the first call comes while the spinner is already
	 * up.
	 */
	private void requestRewardVideoDetail(boolean showDialog) {
		try {
			if (showDialog) showProgressDialog(strings.participateLoading, false);
			if (campaignApi == null) this.campaignApi = new CampaignApi(this.context);
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("auth", participateAuth);
			jsonobj.put("network", CommonUtils.getNetworkType(context));
			campaignApi.request(11, getRewardVideoDetailUrl, jsonobj, this);
		} catch (Exception e) {
			dismissProgressDialog();
		}
	}

	/**
	 * A result with isSuccess() true shows the load-failure dialog with retry. A Result true that
	 * parses into a detail starts the video activity. Any other outcome, including a JSON error,
	 * shows the server-error dialog with retry.
	 */
	private void callbackGetRewardVideoDetail(ApiResult apiResult) {
		if (apiResult != null && apiResult.isSuccess()) {
			showCompleteDialog(true);
			return;
		} else if (apiResult != null && apiResult.getMessage().length() > 0) {
			try {
				SdkLogger.log(context, TAG, "callbackVideoAdDetailInfoRequest result = " + apiResult.getMessage(), 3);

				if (new JSONObject(apiResult.getMessage()).getBoolean("Result")) {
					RewardDetail videoDetail = VideoAdDetailParser.parse(apiResult.getMessage());
					if (videoDetail != null) {
						// Arguments are passed by position into startVideoAdActivity, whose
						// parameter names decide the extra keys; for example, getRating fills
						// averageRating and getFooter fills landscapeImageURL.
						startVideoAdActivity(participateCampaign.getDescription(), participateAuth, videoDetail.getRating(), videoDetail.getFooter(), videoDetail.getSubtitle(), videoDetail.getThumbnail(),
								videoDetail.getCaption(), videoDetail.getNote(), videoDetail.getHint(), videoDetail.getTooltip(), videoDetail.getBadge(), videoDetail.getTotalCount(), videoDetail.isHighlighted(), participateCampaign.getRewardName(), videoDetail.getRank(), videoDetail.getLinkText(), videoDetail.getFooterText(), participateCampaign.getBadgeText());
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		showCompleteDialog(false);
	}

	/**
	 * Packs the detail into extras for ApVideoAdActivity; PartiTypeCode carries the current
	 * campaignType and fromVideoAPI is fixed to false. A failing startActivity is ignored.
	 */
	private void startVideoAdActivity(String campaignKey, String ptid, double averageRating, String landscapeImageUrl, String clickAction,
			String campaignDescription, String iconImageUrl, String campaignName, String numberOfDownloads, String redirectUrl,
			String videoUrl, int adType, boolean autoRedirect, String rewardName, int skipAllowSeconds, String videoImpressionUrl,
			String moreClickReportUrl, String campaignCondition) {

		try {
			Intent ssvAdIntent = new Intent(context, ApVideoAdActivity.class).putExtra("cKey", campaignKey).putExtra("ptid", ptid)
					.putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageUrl).putExtra("clickAction", clickAction)
					.putExtra("campaignDescription", campaignDescription).putExtra("iconImageURL", iconImageUrl).putExtra("campaignName", campaignName)
					.putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectUrl).putExtra("videoURL", videoUrl)
					.putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false)
					.putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipAllowSeconds).putExtra("videoImpressionURL", videoImpressionUrl)
					.putExtra("moreClickReportURL", moreClickReportUrl).putExtra("PartiTypeCode", campaignType).putExtra("campaignCondition", campaignCondition);
			context.startActivity(ssvAdIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes the host activity only outside embedded mode and only when one was set through
	 * setOfferwallActivity.
	 */
	private void closeActivity() {
		try {
			if (!embeddedMode && offerwallActivity != null) {
				offerwallActivity.finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plain resume entry point; the gate below is the same for a configuration change.
	 */
	public void resume() {
		resume(false);
	}

	/**
	 * Gate order: user agreement, then permissions (or their exceptions), then on Android O and
	 * later a com.google account, and only then startCampaignLoading. Each failing step builds one
	 * dialog that is shown at the end.
	 */
	public void resume(final boolean configChanged) {
		try {
			if (sdkCore != null)
				sdkCore.refresh();

			InstallCampaignStore store = InstallCampaignStore.getInstance();
			// Without the stored agreement, a terms dialog appears. Accepting stores the flag and
			// calls resume again, so the gate continues; declining closes the activity.
			if (!store.getBoolean(this.context, "adpopcorn_parameter", "check_user_agreement", false)) {
				dismissCurrentDialog();

				String title = strings.termsTitle;
				String msgString = StyleConfig.getInstance().getString("TERMS_OF_USE_OFFERWALL");
				// Custom terms text from StyleConfig wins; otherwise the text depends on whether
				// phone state is required.
				if (msgString == null || msgString.length() <= 0) {
					if (!sdkCore.isPhoneStateRequired()) {
						msgString = strings.termsMessage;
					} else {
						msgString = strings.termsPhoneMessage;
					}
				}
				String leftTitle = strings.termsDeclineButton;
				String rightTitle = strings.termsAgreeButton;

				dialog = new OfferwallDialogs.ConfirmDialog(this.context,
						dialogStyle, title, msgString, 0.4f,
						leftTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								closeActivity();
							}
						},
						rightTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								InstallCampaignStore.getInstance().putBoolean(
										context,
										"adpopcorn_parameter",
										"check_user_agreement", true);
								resume(configChanged);
							}
						}, isLandscapeMode(this.context, false), null);
				dialog.setCancelable(false);

			} else if (hasAccountPermission() && hasStoragePermission() && hasPhoneStatePermission()) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				// Below Android O the list loads at once and no account is needed.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					startCampaignLoading();
					return;
				}
				// An empty account array falls through to the add-account dialog.
				Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
				if (accounts != null && accounts.length > 0) {
					startCampaignLoading();
					return;
				}
				// A Google account is needed on Android O and later
				dismissCurrentDialog();

				String title = strings.alertTitle;
				String msgString = strings.accountMessage;
				String leftTitle = strings.okButton;
				String rightTitle = strings.addAccountButton;

				dialog = new OfferwallDialogs.ConfirmDialog(this.context,
						dialogStyle, title, msgString, 0.4f,
						leftTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								closeActivity();
							}
						},
						rightTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								// The chooser is limited to com.google accounts, and its result
								// returns with ACCOUNT_REQUEST_CODE; onActivityResult only logs
								// the outcome.
								Intent intent = AccountManager
										.newChooseAccountIntent(null, null,
												new String[] { "com.google" }, null,
												null, null, null);
								Activity activity = offerwallActivity != null ? offerwallActivity : (Activity) context;
								activity.startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
							}
						}, isLandscapeMode(this.context, false), null);
				dialog.setCancelable(false);

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean asked = store.getBoolean(this.context, "adpopcorn_parameter", "asked_get_account_permission", false);

				Activity tmpContext = (Activity) this.context;

				if (!asked) {
					store.putBoolean(this.context, "adpopcorn_parameter", "asked_get_account_permission", true);

					// READ_PHONE_STATE is requested only when SdkCore requires it; results arrive
					// in onRequestPermissionsResult.
					tmpContext.requestPermissions(sdkCore.isPhoneStateRequired()
							? new String[] { "android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE" }
							: new String[] { "android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
					return;
				}
				dismissCurrentDialog();

				String title = strings.permissionTitle;
				String msgString = strings.permissionMessage;
				String leftTitle = strings.okButton;
				String rightTitle = strings.settingsButton;

				dialog = new OfferwallDialogs.ConfirmDialog(this.context,
						dialogStyle, title, msgString, 0.4f,
						leftTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								closeActivity();
							}
						},
						rightTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();

								try {
									// Opens this app's details page in system settings; if that
									// fails, the FAQ page opens instead.
									Intent intent = new Intent(APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (Exception e) {
									openExternalUrl("https://static.offerwall.example/faq.html?v=1");
								}
							}
						}, isLandscapeMode(this.context, false), null);
				dialog.setCancelable(false);

			} else {
				dismissCurrentDialog();

				String title = strings.permissionTitle;
				String msgString = strings.permissionLegacyMessage;
				String leftTitle = strings.okButton;
				dialog = new OfferwallDialogs.ConfirmDialog(this.context,
						dialogStyle,
						title,
						msgString,
						0.4f,
						leftTitle,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								closeActivity();
							}
						},
						isLandscapeMode(this.context, false), null);
				dialog.setCancelable(false);
			}

			// Shows whichever dialog the branch built; the branches that load or request
			// permissions have already returned.
			dialog.show();

		} catch (Exception e) {
		}
	}

	/**
	 * With inConfiguration true, the activity's current configuration decides; otherwise the flag
	 * set by setApOfferWallOrientation does. Only showParticipateDialog asks for the
	 * configuration.
	 */
	public boolean isLandscapeMode(Context context, boolean inConfiguration) {
		if (inConfiguration) {
			Configuration configuration = ((Activity) context).getResources()
					.getConfiguration();

			return (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		return landscapeMode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the account chooser result is handled: OK logs the accounts found and cancel logs
		// the cancel; the list is not reloaded here.
		if (requestCode == ACCOUNT_REQUEST_CODE) {
			try {
				SdkLogger.log(context, TAG, "onActivityResult REQUEST_CODE_PICK_ACCOUNT", 3);

				if (resultCode == Activity.RESULT_OK) {
					try {
						Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

						for (int i = 0; i < accounts.length; i++)
							SdkLogger.log(context, TAG, "onActivityResult >> name : " + accounts[i].name + ", type : "
									+ accounts[i].type, 3);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				}
				if (resultCode == Activity.RESULT_CANCELED) {
					SdkLogger.log(context, TAG, "onActivityResult >> RESULT_CANCELED", 3);
				}
			} catch (SecurityException e) {
			}
		}
	}

	/**
	 * Rebuild the whole layout after a configuration change.
	 */
	public void onCustomConfigurationChanged(Configuration newConfig) {

		// Width and scales are recomputed for the new configuration before anything is rebuilt.
		screenWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();

		ScreenScale.updateScreenSize((Activity) context);

		scaleW = ScreenScale.getWidthScale();
		scaleH = ScreenScale.getHeightScale();

		// Same dialog-mode inset as in initDependencies, applied to the new width and scales.
		if (dialogMode) {
			this.setPadding(
					(int) (18 * scaleW),
					(int) (30 * scaleH),
					(int) (18 * scaleW),
					(int) (30 * scaleH));
			screenWidth = screenWidth - (int) (36 * scaleW);
		}

		// Paging, banner and channel state restart, so resume reloads from page 1 and the choice
		// dialog logic runs again, subject to its daily record.
		pageIndex = 1;
		isEndList = false;
		isSetBanner = false;
		topFlag = false;
		participateChannel = 1;

		initServerUrls();

		// Dialogs built for the old layout are closed, so no dialog keeps pointing at removed
		// views.
		if (participateDialog != null && participateDialog.isShowing()) {
			participateDialog.dismiss();
			participateDialog = null;
		}

		if (choiceAdDialog != null && choiceAdDialog.isShowing()) {
			choiceAdDialog.dismiss();
			choiceAdDialog = null;
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		// The rotation stops before the flipper is removed, so no step runs against a detached
		// view.
		stopCopyRotation();

		removeAllViewsInLayout();
		removeAllViews();
		invalidate();

		// Rebuilds grid, header, adapter and floating banner from the current modes, then
		// resume(true) runs the full gate and reloads.
		buildLayout();

		resume(true);
	}

	@Override
	public void onNetResponseListener(int requestType, ApiResult apiResult) {
		// Routes each reply by request type: 0 and 2 to the check handler, 1 to the join handler,
		// 3 and 4 to the app check, 5 and 19 to the completions, 6 to the list, and 11 to the
		// video detail. Other types are ignored.
		switch (requestType) {
		case 0:
		case 2:
			handleParticipateResponse(requestType, apiResult);
			return;
		case 1:
			callbackParticipateCampaign(apiResult);
			return;
		case 3:
		case 4:
			callbackCheckAppInstall(requestType, apiResult);
			return;
		case 5:
			callbackRewardAppInstall(apiResult);
			return;
		case 6:
			callbackGetCampaignList(apiResult);
			return;
		case 11:
			callbackGetRewardVideoDetail(apiResult);
			return;
		case 19:
			callbackRewardAppExecute(apiResult);
			return;
		default:
			return;
		}
	}

	/**
	 * Tears down in order: spinner and rotation, dialogs, the key map, adapter resources, the
	 * WebView, image caches, the SdkCore release, and finally recycling of the view tree. An
	 * exception at any step skips the rest.
	 */
	public void destroy() {
		try {
			dismissProgressDialog();
			stopCopyRotation();
			// Nulling runnable after removing its callbacks prevents any later rotation step from
			// running.
			if (runnable != null)
				runnable = null;

			if (participateDialog != null && participateDialog.isShowing()) {
				participateDialog.dismiss();
				participateDialog = null;
			}
			if (commonDialog != null && commonDialog.isShowing()) {
				commonDialog.dismiss();
				commonDialog = null;
			}
			if (infoDialog != null && infoDialog.isShowing()) {
				infoDialog.dismiss();
				infoDialog = null;
			}
			if (choiceAdDialog != null && choiceAdDialog.isShowing()) {
				choiceAdDialog.dismiss();
				choiceAdDialog = null;
			}
			// The map is nulled only when it holds entries; afterwards isNewCampaign accepts every
			// key.
			if (participateCampaigns != null && participateCampaigns.size() > 0) {
				participateCampaigns.clear();
				participateCampaigns = null;
			}

			if (adapter != null) {
				adapter.release();
			}

			if (browserView != null) {
				browserView.destroy();
				browserView = null;
			}

			AssetImageLoader.clear();
			ImageCache.clearCache(context);
			sdkCore.release();
			RecycleUtils.recursiveRecycle(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Entry point that builds the UI. The setters below must run before it, because initialization
	 * reads landscapeMode and dialogMode once.
	 */
	public void initOfferwallLayout(boolean embeddedMode, boolean hideNavButtons) {
		this.embeddedMode = embeddedMode;
		this.hideNavButtons = hideNavButtons;
		initialize();
	}

	/**
	 * Sends the install completion (request type 5) or the execute completion (type 19) for the
	 * current campaign, signed with CommonUtils.hmacMd5(campaignId, participateAuth).
	 */
	private void sendCompleteRewardRequest(boolean installComplete, String packageName) {

		String auth = participateAuth;
		String id = campaignId;
		String installer = null;

		try {
			// Asks which installer delivered the package. If the lookup throws, for example
			// because the package is not installed, installer stays null.
			installer = context.getPackageManager().getInstallerPackageName(packageName);
		} catch (Exception e) {
		}

		try {
			SdkLogger.log(context, TAG, "sendCompleteRewardRequest installer = " + installer, 3);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("auth", participateAuth);
			jsonObject.put("network", CommonUtils.getNetworkType(context));
			jsonObject.put("sign", CommonUtils.hmacMd5(id, auth));
			// With org.json, putting a null value removes the key, so a null installer leaves the
			// field out of the request.
			jsonObject.put("installer", installer);

			if (installComplete) {
				// install complete
				campaignApi.request(5, completeInstallUrl, jsonObject, this);
			} else {
				// execute complete
				campaignApi.request(19, completeExecuteUrl, jsonObject, this);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Uses checkSelfPermission on Android M and later and the PackageManager check before; any
	 * exception counts as not granted.
	 */
	private boolean checkPermission(String permission) {
		try {
			int permissionResult;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permissionResult = context.checkSelfPermission(permission);
			} else {
				permissionResult = context.getPackageManager().checkPermission(permission, context.getPackageName());
			}

			if (permissionResult == PackageManager.PERMISSION_GRANTED) {
				SdkLogger.log(context, TAG, "checkPermission <" + permission + "> : GRANTED", 3);
				return true;
			}
			SdkLogger.log(context, TAG, "checkPermission : <" + permission + "> : DENIED", 3);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * A denied permission still passes when bit value 1 of the server's exception list is set. For
	 * example, list 9 gives 9 & 1 = 1, so the check passes.
	 */
	private boolean hasAccountPermission() {
		boolean granted;
		try {
			granted = checkPermission("android.permission.GET_ACCOUNTS");
		} catch (Exception e) {
			return false;
		}
		if (!granted) {
			try {
				int exceptionList = SdkCore.getInstance(context).getExceptionPermissionList();
				SdkLogger.log(context, TAG, "exceptionPermissionList : " + exceptionList, 3);
				if ((exceptionList & 1) >= 1) {
					SdkLogger.log(context, TAG, "ExceptionPermissionList has GET_ACCOUNT", 3);
					return true;
				}
			} catch (Exception e) {
			}
		}
		return granted;
	}

	/**
	 * Same rule with bit value 8: list 9 gives 9 & 8 = 8, which is at least 1, so storage counts
	 * as granted.
	 */
	private boolean hasStoragePermission() {
		boolean granted;
		try {
			granted = checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		} catch (Exception e) {
			return false;
		}
		if (!granted) {
			try {
				int exceptionList = SdkCore.getInstance(context).getExceptionPermissionList();
				SdkLogger.log(context, TAG, "exceptionPermissionList : " + exceptionList, 3);
				if ((exceptionList & 8) >= 1) {
					SdkLogger.log(context, TAG, "ExceptionPermissionList has WRITE_EXTERNAL_STORAGE", 3);
					return true;
				}
			} catch (Exception e) {
			}
		}
		return granted;
	}

	/**
	 * Phone state is checked only when SdkCore requires it; otherwise it counts as granted.
	 */
	private boolean hasPhoneStatePermission() {
		try {
			if (!sdkCore.isPhoneStateRequired()) {
				return true;
			}
			return checkPermission("android.permission.READ_PHONE_STATE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces any open dialog. OK closes the activity. The FAQ button opens the stored no-ad
	 * landing URL, falling back to the default page when the stored value is empty.
	 */
	private void showNoAdDialog(boolean restricted) {
		try {
			dismissProgressDialog();
			dismissCurrentDialog();
			String title = this.strings.alertTitle;
			String defaultMessage = this.strings.noAdMessage + "\n" + this.strings.faqGuideMessage;
			String leftTitle = this.strings.okButton;
			String rightTitle = this.strings.faqButton;
			String msgString = restricted ? this.strings.restrictedNoAdMessage + "\n" + this.strings.faqGuideMessage : defaultMessage;
			dialog = new OfferwallDialogs.ConfirmDialog(context,
					dialogStyle, title, msgString, 0.4f,
					leftTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
							closeActivity();
						}
					},
					rightTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
							String landingUrl = InstallCampaignStore.getInstance()
									.getString(context, "adpopcorn_sdk_flag", "no_ad_landingurl",
											"https://static.offerwall.example/faq.html?v=1");
							String targetUrl = landingUrl == null || landingUrl.length() <= 0
									? "https://static.offerwall.example/faq.html?v=1" : landingUrl;
							openExternalUrl(targetUrl);
						}
					},
					isLandscapeMode(context, false), null);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces any current spinner and skips showing when the activity is finishing; the title
	 * argument is not displayed.
	 */
	public void showProgressDialog(String title, boolean cancelable) {
		try {
			dismissProgressDialog();

			if (!((Activity) this.context).isFinishing()) {
				progressDialog = new OfferwallDialogs.ProgressDialog2(context, dialogStyle);
				progressDialog.setCancelable(cancelable);
				progressDialog.show();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Opens the offer's detail dialog with participateClickListener as its action. The orientation
	 * comes from the live configuration, and the dismiss listener clears the field so later
	 * dismiss calls skip it.
	 */
	private void showParticipateDialog() {
		dismissProgressDialog();

		try {
			if (isLandscapeMode(context, true)) {

				participateDialog = new ParticipateDialog(
						context,
						dialogStyle,
						participateCampaign,
						strings,
						participateClickListener,
						true);
				participateDialog.show();
				participateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (participateDialog != null) participateDialog = null;
					}
				});
			} else {
				participateDialog = new ParticipateDialog(
						context,
						dialogStyle,
						participateCampaign,
						strings,
						participateClickListener,
						false);
				participateDialog.show();

				participateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (participateDialog != null) participateDialog = null;
					}
				});
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Replaces any open dialog with a single-button notice that only closes itself and cannot be
	 * cancelled with Back or an outside touch.
	 */
	private void showInfoDialog(String title, String message,
			final boolean actFinish) {
		dismissProgressDialog();
		dismissCurrentDialog();
		String leftTitle = strings.okButton;
		try {
			dialog = new OfferwallDialogs.ConfirmDialog(context,
					dialogStyle, title, message, 0.4f,
					leftTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
						}
					}, isLandscapeMode(context, false), null);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Error dialog for the video detail: networkError true shows the load-failure text and false
	 * the server-error text; Retry asks for the detail again with a spinner.
	 */
	private void showCompleteDialog(boolean networkError) {
		try {
			dismissProgressDialog();
			dismissCurrentDialog();
			String title = strings.alertTitle;
			String leftTitle = strings.okButton;
			String rightTitle = strings.retryButton;
			String msgString = networkError ? strings.loadFailMessage : strings.serverErrorMessage;
			dialog = new OfferwallDialogs.ConfirmDialog(context,
					dialogStyle, title, msgString, 0.4f,
					leftTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
						}
					},
					rightTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The retry request shows its spinner before this dialog is dismissed;
							// the two use separate fields, so the spinner stays up.
							requestRewardVideoDetail(true);
							dismissCurrentDialog();
						}
					}, isLandscapeMode(context, false), null);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Handles the app check (request type 3 from a normal check, type 4 from the choice dialog).
	 * isCompleted() true routes to the installed branch. For types 7 and 23 there: status 0 shows
	 * 1002, status 50 launches (23) or completes (7), and status 125 joins with proceedParticipate
	 * set.
	 */
	private void callbackCheckAppInstall(int requestType, ApiResult apiResult) {
		try {
			if (apiResult != null && apiResult.isCompleted()) {
				if (campaignType != 6) {
					if (campaignType != 7 && campaignType != 23) {
						return;
					}
					if (orderStatus == NORMAL_CODE) {
						dismissProgressDialog();
						showDialogForResultCode(1002);
						return;
					}
					if (orderStatus == PART_STATUS) {
						if (campaignType == 23) {
							dismissProgressDialog();
							showDialogForResultCode(1013);
							return;
						}
						sendCompleteRewardRequest(true, participateCampaign.getRewardText());
						return;
					}
					if (orderStatus != COMPLETE_STATUS) {
						return;
					}
					// The join reply will then send the install completion instead of opening the
					// campaign.
					proceedParticipate = true;
					//Click Stats - participate campaign
					sdkCore.trackEvent("click_participate_campaign", campaignId);
					try {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("auth", participateAuth);
						jsonobj.put("network", CommonUtils.getNetworkType(context));
						jsonobj.put("channel_code", participateChannel);
						campaignApi.request(1, joinCampaignUrl, jsonobj, this);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				}
				// Installed type 6: status 0 shows 1002; status 50 or 125 joins at once on request
				// type 4, or falls through to the participate dialog on type 3.
				dismissProgressDialog();
				if (orderStatus == NORMAL_CODE) {
					showDialogForResultCode(1002);
					return;
				}
				if (orderStatus != PART_STATUS && orderStatus != COMPLETE_STATUS) {
					return;
				}
				if (requestType == 4) {
					sdkCore.trackEvent("click_participate_campaign", campaignId);
					try {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("auth", participateAuth);
						jsonobj.put("network", CommonUtils.getNetworkType(context));
						jsonobj.put("channel_code", participateChannel);
						campaignApi.request(1, joinCampaignUrl, jsonobj, this);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				}
			} else {
				// Not installed on the choice path: join at once with no dialog.
				if (requestType == 4) {
					sdkCore.trackEvent("click_participate_campaign", campaignId);
					try {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("auth", participateAuth);
						jsonobj.put("network", CommonUtils.getNetworkType(context));
						jsonobj.put("channel_code", participateChannel);
						campaignApi.request(1, joinCampaignUrl, jsonobj, this);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				}
				dismissProgressDialog();

				// Not installed from a normal check: type 6 with a known status, or types 7 and 23
				// with status 0, open the participate dialog. Types 7 and 23 with status 50 or 125
				// show code 1003, which also opens it.
				if (campaignType == 6) {
					if (orderStatus != NORMAL_CODE && orderStatus != PART_STATUS && orderStatus != COMPLETE_STATUS) {
						return;
					}
				} else {
					if (campaignType != 7 && campaignType != 23) {
						return;
					}
					if (orderStatus != NORMAL_CODE) {
						if (orderStatus != PART_STATUS && orderStatus != COMPLETE_STATUS) {
							return;
						}
						showDialogForResultCode(1003);
						return;
					}
				}
			}
			showParticipateDialog();
		} catch (Exception e) {
			dismissProgressDialog();
		}
	}

	/**
	 * Handles the install completion (request type 5). Type 23 runs without any dialogs, only
	 * updating store state. Other types show an installed, already-done or failure notice.
	 */
	private void callbackRewardAppInstall(ApiResult apiResult) {
		dismissProgressDialog();
		String title;
		String message;
		if (apiResult != null && apiResult.isSuccess()) {
			if (campaignType == 23) {
				return;
			}
			title = strings.errorTitle;
			message = strings.serverErrorMessage;
		} else {
			if (apiResult != null && apiResult.getMessage().length() > 0) {
				try {
					SdkLogger.log(this.context, TAG, "callbackRewardAppInstall result = " + apiResult.getMessage(), 3);
					JSONObject jsonObject = new JSONObject(apiResult.getMessage());

					boolean result = jsonObject.getBoolean("Result");
					int resultCode = jsonObject.getInt("ResultCode");
					String msg = jsonObject.getString("ResultMsg");

					// Result true saves the campaign key and re-renders, so the campaign leaves
					// the list; for types other than 23 it also shows the installed message and
					// refreshes SdkCore.
					if (result) {
						if (campaignType != 23) {
							showDialogForResultCode(1004);
							InstallCampaignStore.getInstance().saveCampaignKey(this.context, participateCampaign.getDescription());
							refreshCampaignView(false);
							if (sdkCore != null) {
								sdkCore.refresh();
							}
							return;
						}
						InstallCampaignStore.getInstance().saveCampaignKey(this.context, participateCampaign.getDescription());
						return;
					}

					// Result false, other types: 2000 shows already done and saves the key, 2050
					// resets participateFlag, and any other code shows the server message. 2000
					// and 2050 both re-render the list.
					if (campaignType != 23) {
						if (resultCode == 2000) {
							showDialogForResultCode(1005);
							InstallCampaignStore.getInstance().saveCampaignKey(this.context, participateCampaign.getDescription());
						} else {
							if (resultCode != 2050) {
								showInfoDialog(strings.failTitle, msg, true);
								return;
							}
							InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
						}
						refreshCampaignView(false);
						return;
					}
					// Type 23 with result false: 2000 saves the key, 2050 resets participateFlag,
					// and other codes do nothing.
					if (resultCode != 2000) {
						if (resultCode == 2050) {
							InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
						}
						return;
					}
					InstallCampaignStore.getInstance().saveCampaignKey(this.context, participateCampaign.getDescription());
					return;
				} catch (JSONException e) {
					if (campaignType != 23) {
						showInfoDialog(strings.alertTitle, strings.errorTitle, true);
					}
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}
			if (campaignType == 23) {
				return;
			}
			title = strings.alertTitle;
			message = strings.networkErrorMessage;
		}
		showInfoDialog(title, message, false);
	}

	/**
	 * Handles the execute completion (request type 19). Result true shows the installed message,
	 * re-renders and refreshes SdkCore; result false follows the same 2000, 2050 and other-code
	 * rules as the install completion, without a type 23 case.
	 */
	private void callbackRewardAppExecute(ApiResult apiResult) {
		dismissProgressDialog();
		String title;
		String message;
		if (apiResult != null && apiResult.isSuccess()) {
			title = strings.errorTitle;
			message = strings.serverErrorMessage;
		} else {
			if (apiResult != null && apiResult.getMessage().length() > 0) {
				try {
					SdkLogger.log(context, TAG, "callbackRewardAppExecute result = " + apiResult.getMessage(), 3);
					JSONObject jsonObject = new JSONObject(apiResult.getMessage());

					boolean result = jsonObject.getBoolean("Result");
					int resultCode = jsonObject.getInt("ResultCode");
					String msg = jsonObject.getString("ResultMsg");

					if (!result) {
						if (resultCode == 2000) {
							showDialogForResultCode(1005);
						} else {
							if (resultCode != 2050) {
								showInfoDialog(strings.failTitle, msg, true);
								return;
							}
							InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
						}
						refreshCampaignView(false);
						return;
					}
					showDialogForResultCode(1004);
					refreshCampaignView(false);
					if (sdkCore != null) {
						sdkCore.refresh();
					}
					return;
				} catch (JSONException e) {
					showInfoDialog(strings.alertTitle, strings.errorTitle, true);
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}
			title = strings.alertTitle;
			message = strings.networkErrorMessage;
		}
		showInfoDialog(title, message, false);
	}

	/**
	 * Handles each list page. The stored campaign keys are reset before page 1 is parsed. The rest
	 * is posted to the main looper so all view work runs there, whichever thread delivered the
	 * reply.
	 */
	private void callbackGetCampaignList(final ApiResult apiResult) {

		if (pageIndex == 1)
			InstallCampaignStore.getInstance().resetCampaignKeys(context);

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				boolean error = false;

				// Remove Loading Text
				showStatusText("", false);
				// Custom view mode scales from the root's measured width; otherwise any custom
				// scale is reset.
				if (customViewMode) ScreenScale.updateCustomScale((Activity) context, rootLayout.getWidth());
				else ScreenScale.resetCustomScale();

				// Restricted devices or users get a blocking alert that closes the activity, and
				// nothing is parsed.
				if (deviceStatus != null && (deviceStatus.isRestrictedDevice() || deviceStatus.isRestrictedUser())) {
					showAlertDialog(strings.blockedMessage, strings.okButton, true);
					showStatusText(strings.blockedMessage, true);
					return;
				}

				// A result with isSuccess() true counts as a failed load: page 1 shows a closing
				// alert, and later pages show a server error and stop paging.
				if (apiResult != null && apiResult.isSuccess()) {
					if (pageIndex == 1) {
						showAlertDialog(strings.loadFailMessage, strings.okButton, true);

						if (campaignList == null
								|| (campaignList != null && campaignList.size() == 0))
							showStatusText(strings.loadFailMessage, true);
					} else {
						showInfoDialog(strings.errorTitle, strings.serverErrorMessage, false);
						mServerError = true;
						if (campaignList == null
								|| (campaignList != null && campaignList.size() == 0))
							showStatusText(strings.loadFailMessage, true);
					}

				} else if (apiResult != null && apiResult.getMessage() != null && apiResult.getMessage().length() > 0) {

					try {
						// The parser exposes resultCode, maxPage and listKey as static fields, so
						// they are read right after parse, before another parse could overwrite
						// them.
						updateCampaignList(CampaignListParser.parse(context, apiResult.getMessage()), pageIndex);
						int resultCode = CampaignListParser.resultCode;
						maxPage = CampaignListParser.maxPage;
						campaignListKey = CampaignListParser.listKey;

						SdkLogger.log(context, "SDK_QA",
								"callbackGetCampaignList: resultCode : "
										+ resultCode, 3);

						// With maxPage 3, pages 1 and 2 leave isEndList false and page 3 sets it;
						// pageIndex then becomes 4.
						if (pageIndex >= maxPage)
							isEndList = true;

						initServerUrls();
						updateTestModeLabel();

						InstallCampaignStore.getInstance().saveCampaignKey(context, campaignListKey);

						// Result code 500 switches the empty-list dialog to its restricted
						// message.
						if (resultCode == 500)
							refreshCampaignView(true);
						else
							refreshCampaignView(false);

						// pageIndex advances only after rendering, so refreshCampaignView sees the
						// page just loaded, and page 1 attaches the adapter.
						pageIndex++;

						dismissProgressDialog();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
						error = true;
					}

				} else
					error = true;

				// Set after every reply, including errors, so scrolling may try again unless
				// mServerError is set.
				isCampaignLoad = true;

				if (error) {
					// A failed first page shows an alert that closes the activity; a failed later
					// page only hides the loading bar, and mServerError stops further paging.
					if (pageIndex == 1) {
						showAlertDialog(strings.loadFailMessage, strings.okButton, true);

						if (campaignList == null
								|| (campaignList != null && campaignList.size() == 0))
							showStatusText(strings.loadFailMessage, true);
					} else {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								setLoadingVisible(true);
							}
						});
					}
					mServerError = true;
					dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Opens the URL with ACTION_VIEW; if no app can handle it, the exception is ignored.
	 */
	private void openExternalUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Any denied account or storage permission, or a denied phone state permission when it is
	 * required, shows the settings dialog. When everything is granted, nothing happens here.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			boolean isGranted = true;

			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals("android.permission.GET_ACCOUNTS") || permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {

					SdkLogger.log(context, TAG, "onRequestPermissionsResult >> " + permissions[i] + " : " + grantResults[i], 3);

					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						isGranted = false;
						break;
					}
				}

				if (sdkCore.isPhoneStateRequired() && permissions[i].equals("android.permission.READ_PHONE_STATE")) {
					SdkLogger.log(context, TAG, "onRequestPermissionsResult >> " + permissions[i] + " : " + grantResults[i], 3);

					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						isGranted = false;
						break;
					}
				}
			}

			if (!isGranted) {
				dismissCurrentDialog();

				String title = strings.permissionTitle;
				String msgString = strings.permissionMessage;
				String leftTitle = strings.okButton;
				String rightTitle = strings.settingsButton;

				dialog = new OfferwallDialogs.ConfirmDialog(context,
						dialogStyle, title, msgString, 0.4f,
						leftTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();
								closeActivity();
							}
						},
						rightTitle,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissCurrentDialog();

								try {
									// On Android M and later this opens the app details settings;
									// earlier versions, and any failure, open the FAQ page
									// instead.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										Intent intent = new Intent(APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										return;
									}
									openExternalUrl("https://static.offerwall.example/faq.html?v=1");
								} catch (Exception e) {
									openExternalUrl("https://static.offerwall.example/faq.html?v=1");
								}
							}
						}, isLandscapeMode(context, false), null);
				dialog.setCancelable(false);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses and clears the shared confirm dialog only while it is showing; a dialog that was
	 * never shown stays referenced until the next assignment replaces it.
	 */
	private void dismissCurrentDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launchable activity; setFlags
	 * then throws, and the method returns false.
	 */
	private boolean launchAppByPackage(String packageName) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
			return true;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Maps internal codes to notices: 1000, 1001, 1002, 1004 and 1005 show an OK dialog, 1003 and
	 * 1012 reopen the participate dialog, and 1013 offers to launch the app. Other codes show
	 * nothing.
	 */
	private void showDialogForResultCode(final int resultCode) {
		try {
			dismissCurrentDialog();
			dismissProgressDialog();

			String cAlert = strings.noticeTitle;
			String msg = "";

			if (resultCode == 1000)
				msg = strings.lateMessage;
			else if (resultCode == 1001)
				msg = strings.completedMessage;
			else if (resultCode == 1002)
				msg = strings.alreadyParticipatedMessage;
			else if (resultCode == 1004)
				msg = strings.installedMessage;
			else if (resultCode == 1003)
				msg = strings.duplicateMessage;
			else if (resultCode == 1005)
				msg = strings.alreadyDoneMessage;
			else if (resultCode == 1012)
				msg = strings.retryParticipateMessage;
			else if (resultCode == 1013)
				msg = strings.launchAppMessage;

			if (resultCode == 1000
					|| resultCode == 1001
					|| resultCode == 1002
					|| resultCode == 1004
					|| resultCode == 1005) {
				String cBtn = strings.okButton;
				// Confirming the already-participated notice (1002) is tracked separately.
				if (resultCode == 1002)
					sdkCore.trackEvent("click_already_installed_application_ok_btn", campaignId);
				try {
					dialog = new OfferwallDialogs.ConfirmDialog(context, dialogStyle, cAlert, msg, 0.4f, cBtn, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Reload the list after an install reward
								if (resultCode == 1004) {
									if (CommonUtils.isNetworkConnected(context)) {
										showProgressDialog(strings.listLoadingMessage, false);
										campaignApi.getCampaignList(true, context,
												pageIndex, InstallCampaignStore.getInstance().getCampaignKeys(context), ApOfferWallLayout.this);
									} else
										showAlertDialog(strings.networkErrorMessage, strings.okButton, false);
								}
								if (adapter != null)
									adapter.notifyDataSetChanged();

								dismissCurrentDialog();

							} catch (Exception e) {
							}
						}
					}, isLandscapeMode(context, false), null);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else if (resultCode == 1003
					|| resultCode == 1012) {
				try {
					showParticipateDialog();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else if (resultCode == 1013) {
				try {
					String leftTitle = strings.cancelButton;
					String rightTitle = strings.launchButton;

					dialog = new OfferwallDialogs.ConfirmDialog(context,
							dialogStyle, cAlert, msg, 0.4f,
							leftTitle,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissCurrentDialog();
								}
							},
							rightTitle,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Launch starts the app named by getRewardText and then
										// sends the install completion; if the launch throws, no
										// completion is sent.
										Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(participateCampaign.getRewardText());
										launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(launchIntent);
										sendCompleteRewardRequest(true, participateCampaign.getRewardText());
									} catch (Exception e) {
										ThrowableExtension.printStackTrace(e);
									}

									dismissCurrentDialog();
								}
							}, isLandscapeMode(context, false), null);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Extra confirmation for mediation campaigns. Both buttons track confirm_mediation_campaign,
	 * but only the right button sends the join request and closes the participate dialog.
	 */
	private void showMediationConfirmDialog() {

		try {
			dismissCurrentDialog();

			String title = strings.alertTitle;
			String msgString = strings.mediationConfirmMessage;
			String leftTitle = strings.cancelButton;
			String rightTitle = strings.confirmButton;

			dialog = new OfferwallDialogs.ConfirmDialog(context,
					dialogStyle, title, msgString, 0.4f,
					leftTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();

							// Click Stats - confirm mediation campaign
							sdkCore.trackEvent("confirm_mediation_campaign", campaignId);
						}
					},
					rightTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same participateFlag rule as participateClickListener: types 7 and
							// 23 store the flag and refresh the adapter before joining.
							if (campaignType == 7 || campaignType == 23) {
								InstallCampaignStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, true);
								if (adapter != null) adapter.notifyDataSetChanged();
							}
							// Click Stats - confirm mediation campaign
							sdkCore.trackEvent("confirm_mediation_campaign", campaignId);

							try {
								JSONObject jsonobj = new JSONObject();
								jsonobj.put("auth", participateAuth);
								jsonobj.put("network", CommonUtils.getNetworkType(context));
								jsonobj.put("channel_code", participateChannel);

								campaignApi.request(1, joinCampaignUrl, jsonobj, ApOfferWallLayout.this);
							} catch (JSONException e) {
								ThrowableExtension.printStackTrace(e);
							}

							if (participateDialog != null) {
								participateDialog.dismiss();
								participateDialog = null;
							}

							dismissCurrentDialog();
						}
					},
					isLandscapeMode(context, false), null);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Pauses SdkCore and the banner rotation; resume does not restart the rotation by itself, but
	 * the next banner schedule does.
	 */
	public void pause() {
		try {
			if (sdkCore != null)
				sdkCore.pause();
			stopCopyRotation();
		} catch (Exception e) {
		}
	}

	/**
	 * Single-button alert that replaces any open dialog; with actFinish true, OK also closes the
	 * activity.
	 */
	private void showAlertDialog(String msg, String btntitle, final boolean actFinish) {
		try {
			dismissProgressDialog();
			dismissCurrentDialog();

			String title = strings.alertTitle;

			dialog = new OfferwallDialogs.ConfirmDialog(context,
					dialogStyle, title, msg, 1, 0.4f, btntitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
							if (actFinish)
								closeActivity();
						}
					}, isLandscapeMode(context, false), null);

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Works only in custom view mode. The text view is created on first use, centered over the
	 * root, and later calls only change its text and visibility.
	 */
	private void showStatusText(String msg, boolean isVisible) {
		try {
			if (!customViewMode) return;

			if (mStatusMsg == null) {
				mStatusMsg = new TextView(appContext);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER;
				mStatusMsg.setLayoutParams(p);
				mStatusMsg.setGravity(Gravity.CENTER);
				mStatusMsg.setText(msg);
				mStatusMsg.setTextColor(Color.parseColor("#000000"));
				mStatusMsg.setTextSize(15);
				rootLayout.addView(mStatusMsg);
			} else
				mStatusMsg.setText(msg);
			mStatusMsg.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

		} catch (Exception e) {
		}
	}

	/**
	 * The label is created once, centered over the root, and shown only while SdkCore.testMode is
	 * on.
	 */
	private void updateTestModeLabel() {
		try {
			if (mTesterMsg == null) {
				mTesterMsg = new TextView(appContext);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER;
				mTesterMsg.setLayoutParams(p);
				mTesterMsg.setGravity(Gravity.CENTER);
				mTesterMsg.setText("Test Mode");
				mTesterMsg.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_THEME_COLOR"));
				mTesterMsg.setTextSize(20);
				rootLayout.addView(mTesterMsg);
			}
			mTesterMsg.setVisibility(SdkCore.testMode ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Load the url in a hidden web view; store links are opened externally.
	 */
	private void showWebBrowser(String url) {
		// One hidden WebView is created and reused, with JavaScript enabled. Each call loads the
		// given URL into it, and followed links stay in it unless they are store links.
		try {
			if (browserView == null) {
				browserView = new WebView(appContext);
				browserView.getSettings().setJavaScriptEnabled(true);
				browserView.setWebChromeClient(new WebChromeClient());
				addView(browserView);
				browserView.setVisibility(INVISIBLE);
				browserView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						try {
							SdkLogger.log(context, TAG, "shouldOverrideUrlLoading = " + url, 3);

							if (url != null && url.startsWith("http://play.google.com/store/apps/")) {
								url = url.replace("http://play.google.com/store/apps/", "market://");
							} else if (url != null && url.startsWith("https://play.google.com/store/apps/")) {
								url = url.replace("https://play.google.com/store/apps/", "market://");
							}
							if (url != null && url.contains("market://")) {
								openExternalUrl(url);
								return false;
							}
							view.loadUrl(url);
						} catch (Exception ex) {
							ThrowableExtension.printStackTrace(ex);
						}
						return true;
					}
				});
			}

			SdkLogger.log(context, TAG, "openWebViewBrowser = " + url, 3);
			browserView.loadUrl(url);
		} catch (Exception ex) {
		}
	}

	/**
	 * Read when the layout is built, so it must be set before initOfferwallLayout or before a
	 * configuration change rebuild.
	 */
	public void setApOfferWallOrientation(boolean landscapeMode) {
		this.landscapeMode = landscapeMode;
	}

	/**
	 * Controls the status text and custom scaling; it is read on each list response.
	 */
	public void setCustomViewMode(boolean customViewMode) {
		this.customViewMode = customViewMode;
	}

	/**
	 * Read by initDependencies and buildLayout, so it must be set before initOfferwallLayout.
	 */
	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	/**
	 * Optional host activity for closeActivity and the account chooser; without it, closeActivity
	 * does nothing.
	 */
	public void setOfferwallActivity(Activity offerwallActivity) {
		this.offerwallActivity = offerwallActivity;
	}
}
