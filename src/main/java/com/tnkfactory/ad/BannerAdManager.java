/*
 * Runs a rotating banner ad inside a caller-supplied ViewGroup. loadAds2 asks the requester for a
 * list of banner rows, and BannerLoadCallback stores them in adList and reports back.
 * showNextBanner then turns each row into a BannerAdItem view and animates it over the previous
 * one. Two helper threads started in the constructor receive delayed load, stop and roll requests,
 * while handleMessage runs the show, load and swap steps on the Handler's thread. displayState (0
 * paused, 1 active, 2 destroyed) and loadState (0 idle, 1 requesting, 2 loaded) decide which of
 * these steps proceed.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

class BannerAdManager implements Handler.Callback {

	/**
	 * Message codes dispatched by handleMessage: 0 shows the next banner, 1 repeats the request
	 * with the stored key and placement, and 2 re-renders the rolling banner already on screen.
	 */
	static int MESSAGE_SHOW_BANNER = 0;
	static int MESSAGE_LOAD_AD = 1;
	static int MESSAGE_SWAP_BANNER = 2;

	/**
	 * 0 before any request or after a failed or empty load, 1 while a request is in flight
	 * (loadAds2 refuses another), and 2 after BannerLoadCallback stores a non-empty list.
	 */
	int loadState;
	/**
	 * 1 after construction and resume, 0 after pause (showNextBanner and swapBanner then return
	 * early), and 2 after destroy (loadAds2 and the callback then return early).
	 */
	int displayState;
	/**
	 * Set by addCloseButton for the latest wrapper; activateCloseButton does nothing while it is
	 * null.
	 */
	private ImageButton closeButton = null;

	Context context = null;
	/**
	 * Banners are nested as container > FrameLayout > RelativeLayout > banner frame, and
	 * showNextBanner and swapBanner cast child 0 along that chain; destroy empties and nulls it.
	 */
	ViewGroup container = null;
	/**
	 * Receives onLoaded, or onLoadFailed with -4 for an interval refusal, -9 for a request error
	 * and -1 for an empty result.
	 */
	BannerLoadListener eventListener = null;
	/**
	 * Gets onShow for each recorded impression and is handed to every BannerAdImageView built
	 * here.
	 */
	private BannerAdListener bannerListener = null;
	private String requestKey;

	/**
	 * Both threads are quit on destroy, and delayHandler also when placement 90 is requested;
	 * every later use is guarded by a null check.
	 */
	BannerAdLoaderThread refreshHandler = null;
	BannerAdRollerThread delayHandler = null;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the manager, and handleMessage runs there.
	 */
	Handler handler = null;

	/**
	 * Holds the placement passed to the requester; 26 is the only value for which resume schedules
	 * a roll.
	 */
	private int refreshInterval = 26;
	/**
	 * Read by resume, which skips its work while it is true; pause, and showNextBanner and
	 * swapBanner when paused, clear it.
	 */
	boolean loadingFlag;
	/**
	 * True while a roll from delayHandler is scheduled, so that resume does not schedule a second
	 * one.
	 */
	private boolean delayedFlag;
	ValueObject adList = null;
	Animation showAnimation = null;
	Animation hideAnimation = null;
	/**
	 * Next row to show; reset to 0 by each accepted load and by showBanner, and advanced by
	 * nextItem only when a row yields an item.
	 */
	private int itemIndex;
	/**
	 * Display time of the banner on screen, 0 before the first one. swapBanner only runs above 0
	 * and rolls again above 2, resume rolls above 3, and checkVisible lets a hidden container show
	 * while it is 0.
	 */
	long displayTime;
	/**
	 * Time of the last non-empty load; 0 means never, and then any failure clears the container.
	 */
	long lastLoadTime;
	/**
	 * Moment the banner was paused or found hidden, 0 while showing; only the first such moment is
	 * kept, so the elapsed time covers the whole absence.
	 */
	private long pauseTime;
	/**
	 * 0 until the first accepted loadAds2, then 30 minutes or the first item's refresh seconds
	 * times 1000; an absence this long stops the loader instead of resuming.
	 */
	long adRefreshMillis;
	
	private AdRequester adLoader = null;
	
	/**
	 * One callback reused by every request; it writes loadState, adList, lastLoadTime and
	 * adRefreshMillis back into this manager.
	 */
	private final ServiceCallback loadCallback = new BannerLoadCallback(this);
	
	// 디폴트 이미지 (닫기 버튼 아이콘)
	private static final Bitmap defaultImage = BitmapFactory.decodeByteArray(
			ResourceBytes.CLOSE_BUTTON, 0, ResourceBytes.CLOSE_BUTTON.length);
	
	/**
	 * Starts both helper threads at once, so they live from construction; destroy quits both.
	 */
	public BannerAdManager(Context context, ViewGroup container) {
		loadingFlag = false;
		delayedFlag = false;
		itemIndex = 0;
		displayTime = 0;
		lastLoadTime = 0;
		pauseTime = 0;
		adRefreshMillis = 0;
		this.context = context;
		this.container = container;
		loadState = 0;
		displayState = 1;
		adLoader = AdSettings.getInstance(context).getRequester();
		// 쓰레드 생성
		refreshHandler = new BannerAdLoaderThread(this);
		delayHandler = new BannerAdRollerThread(this);
		handler = new Handler(this);
		// 쓰레드 시작
		refreshHandler.setPriority(Thread.NORM_PRIORITY + 1);
		refreshHandler.start();
		delayHandler.start();
	}
	
	public boolean hasItems() {
		return (getItemCount() > 0);
	}
	
	/**
	 * True in state 1, false for state 0 (set by pause) and state 2 (set by destroy).
	 */
	public boolean isActive() {
		return displayState == 1;
	}
	
	public void setBannerListener(BannerAdListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	public void setEventListener(BannerLoadListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Starts a fresh request unless the manager is destroyed, a request is already in flight or
	 * the interval check refuses. Refusals return before loadState becomes 1, because only the
	 * callback resets it and a stuck 1 would block every later load. An accepted call drops the
	 * old list and both threads' pending work, and the answer arrives through loadCallback.
	 */
	public void loadAds2(String reqKey, int placement) {
		this.requestKey = reqKey;
		// The placement is kept in refreshInterval so that handleMessage and showNextBanner can
		// repeat the same request.
		this.refreshInterval = placement;

		// 'destroy' state
		if (displayState == 2) {
			Logger.e("BannerAdManager : Banner has been destroyed.");
			return;
		}
		// duplicated load
		if (loadState == 1) {
			Logger.e("BannerAdManager : Ad already requested.");
			return;
		}

		// 광고노출제어
		if (!AdIntervalChecker.isRequestAllowed(context.getApplicationContext(), reqKey)) {
			Logger.d("BannerAdManager loadAds() : interval check and canceled.");
			if (refreshHandler != null) {
				refreshHandler.requestStopDelayed(20000);
			}
			if (eventListener != null) {
				eventListener.onLoadFailed(-4);
			}
			return;
		}

		loadState = 1;
		adList = null;
		itemIndex = 0;
		displayTime = 0;
		// 기본 30분
		adRefreshMillis = 1800000; 

		// cancel timer
		if (delayHandler != null) {
			delayHandler.cancelPending();
		}
		if (refreshHandler != null) {
			refreshHandler.cancelPending();
		}
		// For placement 90 the roller thread is quit for good; later roll requests then find
		// delayHandler null and are skipped.
		if (placement == 90) {
			releaseDelayHandler();
		}
		// 광고 서버 요청(콜백 함수 이용)
		adLoader.requestNativeAd(context, placement, reqKey, loadCallback);
	}

	/**
	 * Loads the zone's banners for a later showBanner, after timeout ms (the wait the caller gives,
	 * as the video ads wait their zone's timeout). Until shown the manager is paused, so the loaded
	 * banners wait. The listener hears onLoad or onFailure(code).
	 */
	public void loadAd(Activity activity, String zone, TnkAdListener listener, long timeout) {
		this.requestKey = zone;
		this.refreshInterval = 26;
		setEventListener(new BannerListenerAdapter(this, listener));
		// pause sets displayState 0, so the delayed load still runs (loadAds2 only rejects state
		// 2), but showNextBanner displays nothing until resume.
		pause();
		// After timeout ms handleMessage runs loadAds2 with the zone stored above.
		handler.sendEmptyMessageDelayed(MESSAGE_LOAD_AD, timeout);
	}

	/**
	 * Shows the zone's banners in view (a ViewGroup), from the first loaded one, loading them unless
	 * loaded or loading. closeView, if given, closes the banner. The listener hears onLoad or
	 * onFailure, onShow for each banner shown and onClose(0) when the banner is closed.
	 */
	public void showBanner(Activity activity, String zone, View view, View closeView, TnkAdListener listener) {
		BannerListenerAdapter adapter = new BannerListenerAdapter(this, listener);
		setEventListener(adapter);
		setBannerListener(adapter);
		// The view must be a ViewGroup, or this cast throws ClassCastException.
		container = (ViewGroup) view;
		if (closeView != null) {
			closeView.setOnClickListener(adapter);
		}
		// A new zone drops the old list, so the next showNextBanner finds no item and requests the
		// new zone.
		if (!zone.equals(requestKey)) {
			requestKey = zone;
			refreshInterval = 26;
			adList = null;
		}
		itemIndex = 0;
		resume();
	}

	/**
	 * Builds a fresh BannerAdItem from row index on each call; an absent or empty list, or any
	 * exception from the row lookup or the constructor, gives null.
	 */
	BannerAdItem getItem(int index) {
		if (adList == null) {
			return null;
		}
		if (adList.size() == 0) {
			return null;
		}
		try {
			ValueObject row = adList.getRowAsVo(index);
			return new BannerAdItem(context, row);
		} catch (Exception e) {
			return null;
		}
	}

	private int getItemCount() {
		if (adList == null) {
			return 0;
		}
		return adList.size();
	}

	/**
	 * Advances itemIndex only on success, so once the rows run out the index stays put and
	 * showNextBanner reloads; an accepted loadAds2 then resets it to 0.
	 */
	private BannerAdItem nextItem() {
		try {
			BannerAdItem i = getItem(itemIndex);
			if (i != null) {
				itemIndex++;
			}
			return i;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Nests the banner frame as FrameLayout > RelativeLayout > contentsFrame, the exact shape that
	 * showNextBanner and swapBanner cast back, and layers the close button at the banner's height.
	 */
	private FrameLayout wrapWithFrame(RelativeLayout contentsFrame) {
		FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams flLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.setLayoutParams(flLayoutParams);

		RelativeLayout rlLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlLayout.setLayoutParams(rlLayoutParams);
		rlLayout.addView(contentsFrame);
		frameLayout.addView(rlLayout);

		addCloseButton(frameLayout, contentsFrame.getLayoutParams().height);
		return frameLayout;
	}

	/**
	 * Gives the banner frame the smaller of a scaled target height and the container's height,
	 * then derives a width from that height: by the bitmap's aspect ratio when a live bitmap
	 * exists, else by 720 over baseHeight. Orientation 1 scales baseHeight by screen width over
	 * 720 and sets the image view's width; other orientations use 50 dp (100 dp for placement type
	 * 90) and set the frame's width. Example for orientation 1, type not 90, 1080 px wide:
	 * 100*1080/720 = 150, a 120 px container gives height 120, and a 640x100 bitmap gives width
	 * 120*640/100 = 768.
	 */
	private RelativeLayout createBannerLayout(BannerAdItem item,
			BannerAdImageView imageView, Bitmap bitmapImage) {
		RelativeLayout contentsFrame = new RelativeLayout(context);
		contentsFrame.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// This id is how showNextBanner and swapBanner find the banner frame inside the wrapper.
		contentsFrame.setId(R.id.tnk_banner_container);

		int adHeight;
		float baseHeight;
		float dpHeight = 100f;

		if (item.getPlacementType() == 90) {
			baseHeight = 200f;
		} else {
			baseHeight = 100f;
			dpHeight = 50f;
		}

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		if (ViewUtils.getOrientation(context) == 1) {
			adHeight = (int) (baseHeight * displayMetrics.widthPixels / 720f);

			if (container.getHeight() > adHeight) {
				contentsFrame.getLayoutParams().height = adHeight;
			} else {
				contentsFrame.getLayoutParams().height = container.getHeight();
			}

			// adHeight is reused for the width here; with no bitmap, a height of 120 and
			// baseHeight 100 give 864.
			adHeight = (int) (contentsFrame.getLayoutParams().height * 720f / baseHeight);
			if (bitmapImage != null && !bitmapImage.isRecycled()) {
				adHeight = (contentsFrame.getLayoutParams().height
						* bitmapImage.getWidth() / bitmapImage.getHeight());
			}
			imageView.getLayoutParams().width = adHeight;
		} else {
			adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dpHeight, displayMetrics);

			if (container.getHeight() > adHeight) {
				contentsFrame.getLayoutParams().height = adHeight;
			} else {
				contentsFrame.getLayoutParams().height = container.getHeight();
			}

			adHeight = (int) (contentsFrame.getLayoutParams().height * 720f / baseHeight);
			if (bitmapImage != null && !bitmapImage.isRecycled()) {
				adHeight = (contentsFrame.getLayoutParams().height
						* bitmapImage.getWidth() / bitmapImage.getHeight());
			}
			contentsFrame.getLayoutParams().width = adHeight;
		}

		// The image must be child 0, because showNextBanner and swapBanner read it back with
		// getChildAt(0), and addSwipeSlots derives its tags from the child count after it.
		contentsFrame.addView(imageView);
		addSwipeSlots(contentsFrame);
		addTextBadge(contentsFrame, imageView);

		return contentsFrame;
	}

	/** 화면 켜짐 및 배너 노출 여부 확인 */
	synchronized boolean checkVisible(boolean isRetry) {
		boolean displayCondition = false;
		boolean scrns = false;

		try {
			PowerManager pMgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// isInteractive exists from API 21; older releases only have isScreenOn.
			if (Build.VERSION.SDK_INT >= 21) {
				scrns = pMgr.isInteractive();
			} else {
				scrns = pMgr.isScreenOn();
			}
		} catch (Exception e) {
		}

		if (!scrns) {
			if (pauseTime == 0) {
				pauseTime = System.currentTimeMillis();
			}
			if (isRetry) {
				if (delayHandler != null) {
					delayHandler.rollDelayed(2000);
				}
			} else {
				if (refreshHandler != null) {
					refreshHandler.requestLoadDelayed(1000);
				}
			}
		} else {
			Rect visiblePixels = new Rect();
			if (container != null
					&& container.getLocalVisibleRect(visiblePixels)) {
				if (pauseTime > 0) {
					long now = System.currentTimeMillis();
					long diff = now - pauseTime;
					if (diff >= adRefreshMillis) {
						if (refreshHandler != null) {
							refreshHandler.requestStop();
						}
					} else {
						displayCondition = true;
					}
				} else {
					displayCondition = true;
				}
				pauseTime = 0;
			} else {
				// Before the first banner (displayTime 0), a container with no visible area is
				// still allowed to show.
				if (displayTime == 0) {
					displayCondition = true;
				} else {
					if (pauseTime == 0) {
						pauseTime = System.currentTimeMillis();
					}
					if (isRetry) {
						if (delayHandler != null) {
							delayHandler.rollDelayed(2000);
						}
					} else {
						if (refreshHandler != null) {
							refreshHandler.requestLoadDelayed(1000);
						}
					}
				}
			}
		}

		return displayCondition;
	}

	/**
	 * Shows the next item from adList, or requests a new list when none is left. When a banner is
	 * already in the container it swaps the banner frame inside the existing wrapper under paired
	 * exit and enter animations; otherwise it builds the wrapper. Either way it records an
	 * impression, stores the item's display time, calls requestLoadDelayed(1000) on the loader
	 * and, for a rolling item, asks the roller for a roll in 2 s.
	 */
	private void showNextBanner() {
		if (displayState == 0) {
			// 중단 상태
			loadingFlag = false;
			return;
		}

		// Clearing delayedFlag and the roller's pending work lets the new item decide on its own
		// whether to roll.
		delayedFlag = false;
		if (delayHandler != null) {
			delayHandler.cancelPending();
		}
		BannerAdItem item = nextItem();
		if (item == null) {
			// This is also the path when adList is null or empty, which is how a first show or a
			// zone change turns into a request.
			loadAds2(requestKey, refreshInterval);
			return;
		}

		// 컨테이너 뷰 없으면 리턴
		if (container == null) {
			return;
		}

		long nextDispTime = 0;
		int childCount = container.getChildCount();
		if (childCount >= 1) { // 뷰 변경
			View contentRoot = container.getChildAt(0);
			if (contentRoot != null) {
				RelativeLayout wrapper = (RelativeLayout) ((FrameLayout) contentRoot).getChildAt(0);
				// 뷰 전환 애니메이션 작업 시작
				RelativeLayout bannerContainer = null;
				// Drops leading children until child 0 carries the banner frame id, so the old
				// frame is found even when other views sit before it.
				while (true) {
					View view = wrapper.getChildAt(0);
					if (view.getId() != R.id.tnk_banner_container) {
						wrapper.removeViewAt(0);
						continue;
					}
					bannerContainer = (RelativeLayout) view;
					break;
				}
				BannerAdImageView prevImageView = (BannerAdImageView) bannerContainer.getChildAt(0);
				BannerAdItem prevItem = prevImageView.getItem();
				if (prevItem != null) {
					prevItem.onReplaced();
				}
				
				BannerAdImageView mainImage = new BannerAdImageView(context, item, bannerListener);
				Bitmap bitmap = item.getBitmap();
				mainImage.setImageBitmap(bitmap);
				nextDispTime = item.getDisplayTime();
				int type = item.getAnimationType();

				RelativeLayout contentsFrame = createBannerLayout(item, mainImage, bitmap);
				View cSlotLeft = contentsFrame.findViewWithTag(2);
				if (cSlotLeft != null) {
					cSlotLeft.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 2, 10));
				}
				View cSlotRight = contentsFrame.findViewWithTag(3);
				if (cSlotRight != null) {
					cSlotRight.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 3, 10));
				}
				if (type == 1) {
					// 에니메이션 적용 안함
				} else {
					if (type == 0) {
						// Type 0 picks a type from 1 to 10 from the clock; a time ending in 7
						// gives 8.
						type = (int) (System.currentTimeMillis() % 10) + 1;
					}
					hideAnimation = AnimationFactory.getExitAnimationAlt(type);
					hideAnimation.setAnimationListener(new ExitAnimationListener(this, bannerContainer));
					bannerContainer.setAnimation(hideAnimation);

					showAnimation = AnimationFactory.getEnterAnimationAlt(type);
					// The enter animation is 5 ms shorter than the exit, so the new frame finishes
					// first.
					showAnimation.setDuration(hideAnimation.getDuration() - 5);
					showAnimation.setAnimationListener(new EnterAnimationListener(this, mainImage));

					contentsFrame.setAnimation(showAnimation);
				}

				// ExitAnimationListener empties the old frame when its animation ends.
				wrapper.removeView(bannerContainer);
				wrapper.addView(contentsFrame);

				recordImpression(item);
			}
		} else { // 뷰생성
			BannerAdImageView mainImage = new BannerAdImageView(context, item, bannerListener);
			Bitmap bitmap = item.getBitmap();
			mainImage.setImageBitmap(bitmap);
			nextDispTime = item.getDisplayTime();
			int type = item.getAnimationType();
			RelativeLayout contentsFrame = createBannerLayout(item, mainImage, bitmap);
			View cSlotLeft = contentsFrame.findViewWithTag(2);
			if (cSlotLeft != null) {
				cSlotLeft.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 2, 10));
			}
			View cSlotRight = contentsFrame.findViewWithTag(3);
			if (cSlotRight != null) {
				cSlotRight.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 3, 10));
			}
			if (type == 1) {
				// 에니메이션 적용 안함
			} else {
				if (type == 0) {
					type = (int) (System.currentTimeMillis() % 10) + 1;
				}
				showAnimation = AnimationFactory.getEnterAnimationAlt(type);
				showAnimation.setAnimationListener(new EnterAnimationListener2(this, contentsFrame));

				contentsFrame.setAnimation(showAnimation);
			}
			// 프레임으로 감싸서 컨테이너에 추가
			container.addView(wrapWithFrame(contentsFrame));

			recordImpression(item);
		}
		// When child 0 of the container is null, nothing is shown and displayTime becomes 0, which
		// stops swapBanner.
		displayTime = nextDispTime;

		// 리프레시 핸들러에 갱신 요청함
		if (refreshHandler != null) {
			refreshHandler.requestLoadDelayed(1000);

			if (!delayedFlag) { // 현재 롤링 쓰레드 관련이 아니면...
				if (item.isRolling()) {
					if (delayHandler != null) {
						delayedFlag = true;
						delayHandler.rollDelayed(2000);
					}
				}
			}
		}
	}

	/**
	 * Re-renders the banner already on screen with the fixed animation type 3, only for a rolling
	 * item and only while active with a positive displayTime; a displayTime of 0 or less clears
	 * delayedFlag and ends the roll chain. After a swap it asks the roller for another roll in 2 s
	 * while displayTime exceeds 2, and otherwise ends the chain.
	 */
	private void swapBanner() {
		if (displayState == 0) {
			// 중단 상태
			loadingFlag = false;
			return;
		}

		if (displayTime <= 0) {
			// 스왑 막음
			delayedFlag = false;
			return;
		}

		// 컨테이너 뷰 없으면 자체 리턴
		if (container == null) {
			return;
		}

		int childCount = container.getChildCount();
		if (childCount < 1) {
			return;
		} else {
			View contentRoot = container.getChildAt(0);
			if (contentRoot == null) {
				return;
			}

			RelativeLayout wrapper = (RelativeLayout) ((FrameLayout) contentRoot).getChildAt(0);
			// 뷰 전환 애니메이션 작업 시작
			RelativeLayout bannerContainer = null;
			while (true) {
				View view = wrapper.getChildAt(0);
				if (view.getId() != R.id.tnk_banner_container) {
					wrapper.removeViewAt(0);
					continue;
				}
				bannerContainer = (RelativeLayout) view;
				break;
			}

			BannerAdImageView prevImageView = (BannerAdImageView) bannerContainer.getChildAt(0);
			// The item comes from the view itself, not from adList, so a swap never advances
			// itemIndex.
			BannerAdItem item = prevImageView.getItem();

			// 롤링 광고가 있을 때만...
			if (item.isRolling()) {
				BannerAdImageView mainImage = new BannerAdImageView(context, item, bannerListener);

				Bitmap bitmap = item.getBitmap();
				mainImage.setImageBitmap(bitmap);

				RelativeLayout contentsFrame = createBannerLayout(item, mainImage, bitmap);
				View cSlotLeft = contentsFrame.findViewWithTag(2);
				if (cSlotLeft != null) {
					cSlotLeft.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 2, 10));
				}
				View cSlotRight = contentsFrame.findViewWithTag(3);
				if (cSlotRight != null) {
					cSlotRight.setBackgroundColor(ViewUtils.getEdgeColor(bitmap, 3, 10));
				}
				hideAnimation = AnimationFactory.getExitAnimationAlt(3);
				hideAnimation.setAnimationListener(new ExitAnimationListener2(this, bannerContainer));
				bannerContainer.setAnimation(hideAnimation);

				showAnimation = AnimationFactory.getEnterAnimationAlt(3);
				showAnimation.setDuration(hideAnimation.getDuration() - 5);
				showAnimation.setAnimationListener(new ExitAnimationListener3(this, contentsFrame));
				contentsFrame.setAnimation(showAnimation);
				wrapper.removeView(bannerContainer);
				wrapper.addView(contentsFrame);

				if (displayTime > 2 && delayHandler != null) {
					delayedFlag = true;
					delayHandler.rollDelayed(2000);
				} else {
					delayedFlag = false;
				}
			}
		}
	}

	/**
	 * Adds a close button at the bottom right of the wrapper, sized from the screen width: 5.16%
	 * in landscape and 8.33% in portrait. Example for portrait at 1080 px: 89.96 gives width 89,
	 * height 40 and a left margin of -44, which pulls the button half its width to the left until
	 * activateCloseButton sets the margin to 0.
	 */
	private void addCloseButton(FrameLayout frameLayout, int layoutHeight) {
		// 닫기 버튼
		if (!TnkStyle.AdBanner.showCloseButton) {
			return;
		}

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int w_pixels = displayMetrics.widthPixels;
		int h_pixels = displayMetrics.heightPixels;

		closeButton = new ImageButton(context);
		float buttonHeight;
		if (w_pixels > h_pixels) { // 가로모드
			buttonHeight = w_pixels * 0.0516f;
		} else { // 세로모드
			buttonHeight = w_pixels * 0.0833f;
		}

		int buttonWidth = (int) buttonHeight;

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(buttonWidth, (int) (buttonHeight * 0.45f));
		lParams.leftMargin = (int) (buttonWidth * -0.5);
		closeButton.setLayoutParams(lParams);
		// The one decoded bitmap is shared by every button, each through its own drawable.
		Drawable dImage = new BitmapDrawable(context.getResources(), defaultImage);
		ViewUtils.setBackgroundCompat(closeButton, dImage);
		closeButton.setOnClickListener(new BannerClickListener(this));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, layoutHeight));
		linearLayout.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
		linearLayout.addView(closeButton);

		frameLayout.addView(linearLayout);
	}

	/**
	 * Adds left and right fill views and tags each with the child count right after it is added.
	 * Because this runs after the image view is added, the left view gets tag 2 and the right one
	 * tag 3, the tags that showNextBanner and swapBanner look up to paint them with the bitmap's
	 * edge colors; adding a child before this call would shift both tags.
	 */
	private void addSwipeSlots(RelativeLayout contentsFrame) {
		// 왼쪽 빈 영역 슬롯
		RelativeLayout cSlotLeft = new RelativeLayout(context);
		RelativeLayout.LayoutParams cSlotLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		cSlotLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cSlotLeftParams.addRule(RelativeLayout.LEFT_OF, R.id.container);
		cSlotLeft.setLayoutParams(cSlotLeftParams);
		contentsFrame.addView(cSlotLeft);
		int lastIndex = contentsFrame.getChildCount();
		cSlotLeft.setTag(lastIndex);

		// 오른쪽 빈 영역 슬롯
		RelativeLayout cSlotRight = new RelativeLayout(context);
		RelativeLayout.LayoutParams cSlotRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		cSlotRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cSlotRightParams.addRule(RelativeLayout.RIGHT_OF, R.id.container);
		cSlotRight.setLayoutParams(cSlotRightParams);
		contentsFrame.addView(cSlotRight);
		int prevIndex = contentsFrame.getChildCount();
		cSlotRight.setTag(prevIndex);
	}

	/**
	 * Only for items with a text button: the image stops taking clicks, a hidden green text view
	 * is added at the right, the first tap on the frame reveals it through BannerTagClickListener,
	 * and taps on the text go to a ClickForwardListener that holds the image view.
	 */
	private void addTextBadge(final RelativeLayout contentsFrame, BannerAdImageView imageView) {
		if (imageView.getItem().hasTextButton()) {
			// 텍스트 클릭바 있는 광고일 경우 하부 배너 클릭 비활성화
			imageView.setClickable(false);

			final TextView textView = new TextView(context);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			textView.setLayoutParams(textParams);
			textView.setPadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()),
					0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()),
					0);
			textView.setGravity(Gravity.CENTER);
			textView.setMaxEms(7);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textView.setTextColor(ViewUtils.createPressedColorList(Color.parseColor("#FFFFFF"), Color.parseColor("#006B00")));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			textView.setText(imageView.getItem().getButtonText());
			
			GradientDrawable drawable = new GradientDrawable();
			// setColor with a ColorStateList needs API 21; older releases get a flat color with no
			// pressed state.
			if (Build.VERSION.SDK_INT >= 21) {
				drawable.setColor(ViewUtils.createPressedColorList(Color.parseColor("#00BF00"), Color.parseColor("#008F00")));
			} else {
				drawable.setColor(Color.parseColor("#00BF00"));
			}
			
			// setBackground exists from API 16; older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				textView.setBackground(drawable);
			} else {
				textView.setBackgroundDrawable(drawable);
			}

			textView.setVisibility(View.INVISIBLE);
			contentsFrame.addView(textView);

			contentsFrame.setOnClickListener(new BannerTagClickListener(this, textView, contentsFrame));
			textView.setOnClickListener(new ClickForwardListener(this, imageView));
		}
	}

	/** 닫기 버튼 여백 제거 후 랜딩 페이지 열기로 전환 */
	final void activateCloseButton() {
		// Does nothing when no button was built, as when the style flag turns the close button
		// off.
		if (closeButton == null) {
			return;
		}
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
		lParams.leftMargin = 0;
		closeButton.setLayoutParams(lParams);
		closeButton.setOnClickListener(new BannerCloseClickListener(this));
	}

	final void openLandingPage() {
		// The landing URL is the CLOSE_LANDING base with the app's refTag appended.
		String refTag = AdSettings.getInstance(context).getRequester().appInfo.refTag;
		String lUrl = UrlConstants.get(UrlConstants.CLOSE_LANDING) + refTag;
		ViewUtils.openUrl(context, lUrl, false);
	}

	/**
	 * Marks the manager paused, keeps the first pause time, drops both threads' pending work and
	 * stops the current banner's animation; a request already sent still completes through
	 * loadCallback.
	 */
	public void pause() {
		displayState = 0;

		if(pauseTime == 0) {
			pauseTime = System.currentTimeMillis();
		}
		
		loadingFlag = false;
		delayedFlag = false;
		
		if (delayHandler != null) {
			delayHandler.cancelPending();
		}

		if(refreshHandler != null) {
			refreshHandler.cancelPending();
		}

		// 현재 이미지 애니메이션 중단
		if(container != null) 
		if(container.getChildAt(0) != null) {
			container.getChildAt(0).clearAnimation();
		}
	}

	/**
	 * Re-activates the manager and, unless a load is in flight, asks the loader to act in 300 ms,
	 * or to stop if the absence reached adRefreshMillis. Before any accepted loadAds2,
	 * adRefreshMillis is 0, so any recorded pauseTime takes the stop path. For refreshInterval 26
	 * it also asks for a roll in 300 ms when displayTime exceeds 3 and no roll is pending.
	 */
	public void resume() {
		displayState = 1;
		// resume 진입할 때 광고 로딩 중이지 않으면 갱신 요청
		if (!loadingFlag && loadState != 1) {
			if (refreshHandler != null) {
				if (pauseTime > 0) {
					if ((System.currentTimeMillis() - pauseTime) >= adRefreshMillis) {
						refreshHandler.requestStop();
					} else {
						refreshHandler.requestLoadDelayed(300);

						// start delayed thread for swapping
						if (refreshInterval == 26 && !delayedFlag) {
							if (displayTime > 3) {
								if (delayHandler != null) {
									delayedFlag = true;
									delayHandler.rollDelayed(300);
								}
							} else {
								delayedFlag = false;
							}
							
						} else {
							delayedFlag = false;
						}

					}
				} else {
					refreshHandler.requestLoadDelayed(300);

					// start delayed thread for swapping
					if (refreshInterval == 26 && !delayedFlag) {
						if (displayTime > 3) {
							if (delayHandler != null) {
								delayedFlag = true;
								delayHandler.rollDelayed(300);
							}
						} else {
							delayedFlag = false;
						}
						
					} else {
						delayedFlag = false;
					}
				}

				// pauseTime is cleared only when the loader exists and no load is in flight.
				pauseTime = 0;
			}
		}
	}

	/**
	 * After this, displayState 2 makes loadAds2 and the callback ignore further work; queued
	 * messages are dropped, both threads quit, and the container is emptied and released.
	 */
	public void destroy() {
		displayState = 2; // goto dead state
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		releaseRefreshHandler();
		releaseDelayHandler();
		if (eventListener != null) {
			eventListener = null;
		}

		if (container != null) {
			container.removeAllViews();
			container = null;
		}
	}

	private void releaseRefreshHandler() {
		if (refreshHandler != null) {
			// quitSafely exists from API 18; older releases fall back to quit.
			if (Build.VERSION.SDK_INT >= 18) {
				refreshHandler.quitSafely();
			} else {
				refreshHandler.quit();
			}
			refreshHandler = null;
		}
	}

	private void releaseDelayHandler() {
		if (delayHandler != null) {
			if (Build.VERSION.SDK_INT >= 18) {
				delayHandler.quitSafely();
			} else {
				delayHandler.quit();
			}
			delayHandler = null;
		}
	}

	/**
	 * Skips null items and adId 0; otherwise runs sendImpression on its own ImpressionThread so it
	 * leaves this thread, then reports onShow here.
	 */
	public void recordImpression(BannerAdItem item) {
		if (item == null || item.adId == 0) {
			return;
		}

		//--  노출시작(imp) 결과 전송 --//
		ImpressionThread impThread = new ImpressionThread(this, item);
		impThread.start();
		
		if (bannerListener != null) {
			bannerListener.onShow();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MESSAGE_SHOW_BANNER) {
			showNextBanner();
			return true;
		} else if (msg.what == MESSAGE_LOAD_AD) {
			loadAds2(requestKey, refreshInterval);
			return true;
		} else if (msg.what == MESSAGE_SWAP_BANNER) {
			swapBanner();
			return true;
		}
		return false;
	}

}
