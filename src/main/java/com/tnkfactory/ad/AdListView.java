/*
 * Builds and runs a full-screen ad list view. One constructor draws the screen in code
 * (buildLayout). The other inflates a TnkLayout resource (applyLayout). Both then register list
 * listeners and bind an AdItemAdapter to the ListView that getListView finds through idList.
 * loadAdList first requires privacy agreement and, where needed, the phone-state permission, then
 * shows progress and starts an AdItemListLoader. refreshAdList later pushes adItemList into the
 * header and adapter. Item taps start an AdDetailLoadThread, and onDetailLoaded attaches an
 * AdListDetailView to the first available host. The ids, adapter and adItemList are shared state,
 * so the build step must run before any lookup by id.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

/**
 * ViewConstructor lint is suppressed because instances are only created through the static inflate
 * factories, which pass the extra constructor arguments.
 */
@SuppressLint("ViewConstructor")
public class AdListView extends AdBaseView implements
		android.view.View.OnClickListener,
		android.view.View.OnLongClickListener, android.widget.AbsListView.OnScrollListener {

	/**
	 * View id given to every list built by the inflate factories; getCurrentView finds the live
	 * list by searching an activity for this id.
	 */
	public static final int ID = 97;

	/**
	 * 광고 상세페이지를 띄워줄때 사용됨 (광고를 클릭하지 않고 바로 상세페이지로 넘어가는 기능)
	 */
	private long popupAppId = 0;

	/**
	 * 상단 헤더 부분
	 */
	private AdHeaderView headerView = null;

	/**
	 * ListView 관련 Row 에 해당하는 데이터 및 생성을 위한 정보
	 */
	AdItemAdapter adapter = null;

	/**
	 * spot 등을 떠야할 때를 대비하여 현재 창의 Width 정보를 가지고 있음
	 */
	private int screenWidth = 0;
	/**
	 * spot 등을 떠야할 때를 대비하여 현재 창의 Height 정보를 가지고 있음
	 */
	private int screenHeight = 0;

	/**
	 * Column count handed to the adapter. buildLayout takes it from computeLayoutSizes and
	 * applyLayout takes it from the TnkLayout column settings; the constructor reads it after
	 * either has run.
	 */
	private int numColumns = 1;
	int iconType = 3;
	int imgType = 0;

	/**
	 * Set by both build paths before setupListView and the adapter binding run, because
	 * getListView, getCloseButton and getTitleView look views up by these ids.
	 */
	private int idList = 0; // layout id for main-list
	private int idTitle = 0; // layout id for dialog title

	private int idClose = 0; // layout id for close-button

	/**
	 * Set only by applyLayout, so on the coded path it stays 0 and updateEmptyState returns early.
	 */
	private int idEmptySign = 0; // resource id for empty sign (no data)

	/**
	 * 광고리스트
	 */
	AdItemList adItemList = null;

	/**
	 * 본 리스트를 생성한 Activity
	 */
	Activity activity = null;

	/**
	 * Layout passed to AdListDetailView.create. It stays null on the coded path.
	 */
	TnkAdDetailLayout detailLayout = null;

	/**
	 * The handlers are built per view around this instance and are final, so every handler wraps
	 * the same list for its whole life.
	 */
	final Handler detailHandler = new AdListMessageHandler(this);

	final Handler listLoadHandler = new AdListViewHandler(this);

	final Handler adListHandler = new AdListRefreshHandler(this);
	
	/*
	 * READ_PHONE_STATE 권한이 필요한지 여부
	 */
	private boolean needPhonePermission = false;

	/**
	 * 기본 Layout 생성
	 *
	 * @param ctxt
	 */
	AdListView(Context ctxt, boolean imageMode, int listStyle) {
		// setId must run first so that getCurrentView and AdViewFactory.findView can locate this
		// view by its style id.
		super(ctxt);
		setId(listStyle);
		buildLayout(imageMode);
		// setupListView and setAdapter run only after buildLayout has added the header and footer
		// views. On older Android versions, header views must be added before setAdapter.
		setupListView();
		adapter = new AdItemAdapter(ctxt, this.numColumns, null);
		adapter.setItemClickListener(this);
		adapter.setItemLongClickListener(this);
		this.getListView().setAdapter(adapter);
	}

	/**
	 * Same sequence as the coded constructor, but the adapter also gets the item layout from
	 * tnkLayout.adwall.item.
	 */
	AdListView(Context ctxt, TnkLayout tnkLayout, int listStyle) {
		super(ctxt);
		setId(listStyle);
		applyLayout(ctxt, tnkLayout);
		setupListView();
		adapter = new AdItemAdapter(ctxt, this.numColumns, tnkLayout.adwall.item);
		adapter.setItemClickListener(this);
		adapter.setItemLongClickListener(this);
		this.getListView().setAdapter(adapter);
	}

	private Drawable createStateDrawable(byte[] defBytes, byte[] pressedBytes) {
		// Create state drawable.
		StateListDrawable stateDrawable = new StateListDrawable();
		// The pressed state is added before the catch-all empty state set. StateListDrawable uses
		// the first matching entry, and an empty set matches every state, so reversing the order
		// would hide the pressed image.
		stateDrawable.addState(
				new int[] { android.R.attr.state_pressed },
				AdStyleHelper.createDrawable(getContext(), pressedBytes)
		);
		stateDrawable.addState(
				new int[] {},
				AdStyleHelper.createDrawable(getContext(), defBytes)
		);
		return stateDrawable;
	}

	/**
	 * TnkLayout 에 지정된 Layout 으로 생성
	 *
	 * @param ctxt
	 * @param tnkLayout
	 */
	private void applyLayout(Context ctxt, TnkLayout tnkLayout) {
		// Copies icon, image and empty-sign settings from the layout. These values replace the
		// class defaults used by the coded path.
		this.iconType = tnkLayout.adwall.iconType;
		this.idEmptySign = tnkLayout.adwall.idEmptySign;
		this.imgType = tnkLayout.adwall.imgType;
		int[] wh = ViewUtils.getScreenSize(ctxt);
		this.screenWidth = wh[0];
		this.screenHeight = wh[1];
		int orientation = wh[2];
		// Picks one of four column counts by device class and current orientation. For example, a
		// phone in portrait uses numColumnsPortrait, and a tablet in landscape uses
		// numColumnsLandscapeTablet.
		if (ViewUtils.isTablet(ctxt)) {
			this.numColumns = 
					orientation == Configuration.ORIENTATION_PORTRAIT 
						? tnkLayout.adwall.numColumnsPortraitTablet  
						: tnkLayout.adwall.numColumnsLandscapeTablet;
		} else
			this.numColumns = 
					orientation == Configuration.ORIENTATION_PORTRAIT 
						? tnkLayout.adwall.numColumnsPortrait  
						: tnkLayout.adwall.numColumnsLandscape;

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT
		);
		// The inflated resource becomes the whole content of this view. The list, title and close
		// views are found inside it later through the ids copied below.
		View contentView = ((LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				tnkLayout.adwall.layout, null);

		contentView.setLayoutParams(layoutParams1);
		this.addView(contentView);		

		// These ids come from the layout definition, so the title, close button and list are each
		// optional. Every lookup below checks for null.
		this.idList = tnkLayout.adwall.idList;
		this.idTitle = tnkLayout.adwall.idTitle;
		this.idClose = tnkLayout.adwall.idClose;

		// set title text
		TextView labelTitle = this.getTitleView();
		if (labelTitle != null) {
			labelTitle.setText(AdConfig.getInstance().adWallTitle);
			labelTitle.setOnLongClickListener(new AdTitleLongClickListener(this));
		}

		// adjust close button
		Button btnClose = this.getCloseButton();
		if (btnClose != null) {
			btnClose.setOnClickListener(new AdCloseClickListener(this));
		}

		// create and add header view.
		headerView = AdHeaderView.create(ctxt, tnkLayout.adwall.header);
		// headerView is added first, so a footer placed at the top with addHeaderView appears
		// below the header message row.
		ListView lv = getListView();
		if (lv != null) {
			getListView().addHeaderView(headerView);
			if (tnkLayout.adwall.showFooter) {
				// create and add footer view.
				AdFooterItemView footerView = AdFooterItemView.create(ctxt, tnkLayout.adwall.footer);
				// set listeners
				setFooterViewOnClickListeners(footerView);
				// add to list based on style option value.
				if (TnkStyle.AdWall.footerShowAtTop) {
					lv.addHeaderView(footerView);
				} else {
					lv.addFooterView(footerView);
				}
			}
		}

		// Kept for showDetailView, which passes it to AdListDetailView.create.
		this.detailLayout = tnkLayout.adwall.detail;
	}


	
	/**
	 * 광고를 클릭하게 되면 발생하는 이벤트를 처리
	 */
	@Override
	public void onClick(View v) {
		// Relies on the adapter setting each clickable item's tag to its position as an Integer.
		// Items with an app id of 0 are ignored.
		int position = (Integer) v.getTag();
		AdItem item = (AdItem) this.adapter.getItem(position);
		if (item == null) {
			return;
		} else {
			long appId = item.getAppId();
			if (appId != 0) {
				this.showDetail(item);
			}
		}
	}

	/**
	 * 이 리스트가 팝업되는 경우 그 Method
	 */
	@Override
	protected void onShown() {
		// Takes focus so that onKeyDown receives the back key, then starts a load. If
		// this.activity is still null, loadAdList keeps the current activity field.
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();

		loadAdList(this.activity);
	}

	@Override
	protected void onDismiss() {
	}

	/**
	 * Stops image loading and feature image playback while the view is hidden.
	 * onScrollStateChanged resumes them once scrolling goes idle.
	 */
	@Override
	protected void onHidden() {
		// 화면이 보이지 않는 경우 모든 애니메이션과 이미지로딩을 중지
		if (adapter != null) {
			adapter.pauseImages();
			adapter.stopFeatureImages();
		}
	}

	// -----------------------------------------------------------------
	// setup configurations
	// -----------------------------------------------------------------
	private static final float COLUMN_ADJUST_RATIO = 1.5F;
	/**
	 * Scale factors used by computeLayoutSizes for the dialog-style layout when the device is not
	 * flagged as landscape-native: width as a fraction of the screen, and height as a multiple of
	 * that width.
	 */
	private static final float COLUMN_ADJUST_RATIO_LAND = 0.667F;
	private static final float COLUMN_ADJUST_WIDTH = 0.949F;
	private static final float COLUMN_ADJUST_WIDTH_LAND = 0.825F;

	// FOOTER_MARGIN for padding(w*h) of footer in full layout
	private static final float FOOTER_MARGIN = 5F;

	/**
	 * 리스트뷰의 레이아웃 리스너를 등록하고 크기 정보를 기록
	 */
	private void setupListView() {
		// Both build paths must have created the ListView with id idList before this point;
		// otherwise no layout listener is registered.
		ListView lv = getListView();
		if (lv == null) {
			return;
		}
		lv.getViewTreeObserver().addOnGlobalLayoutListener(new AdListLayoutListener(this));
		// ListMetrics holds static fields, so the last list set up overwrites them. footerCount
		// is read after the header and footer views have been added.
		ListMetrics.dividerHeight = lv.getDividerHeight();
		ListMetrics.footerCount = lv.getFooterViewsCount();
	}

	/**
	 * 기본 Layout 생성
	 *
	 * @param imageMode
	 */
	private void buildLayout(boolean imageMode) {
		// Density scales the header, footer and close button sizes. The landscape flag from the
		// device info selects the size factors in computeLayoutSizes.
		float ratio = AdSettings.getInstance(context).getDeviceInfo().density;
		boolean isLandscape = AdSettings.getInstance(context).getDeviceInfo().landscape;
		this.iconType = TnkStyle.AdWall.iconType;
		this.imgType = 0;
		int[] wh = ViewUtils.getScreenSize(context);
		this.screenWidth = wh[0];
		this.screenHeight = wh[1];

		// Semi-transparent black backdrop around the centered dialog container.
		setBackgroundColor(0x80000000);
		// The height is passed as the first argument and the width as the second, which matches
		// computeLayoutSizes' parameter order (height, width).
		int[] sizes = this.computeLayoutSizes(this.screenHeight,
				this.screenWidth, ratio, imageMode, isLandscape);
		final int width = sizes[0];
		final int height = sizes[1];
		final int headerBarHeight = sizes[2];
		final int footerBarHeight = sizes[3];
		final int closeButtonWidth = sizes[4];
		this.numColumns = sizes[5];

		final RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(containerLayoutParams);

		{ // title bar
			// The title bar gets id 100. The list container below is positioned relative to it
			// with RelativeLayout.BELOW 100, so the two ids must stay in step.
			RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) headerBarHeight);
			titleBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout titleBar = AdViewFactory.newRelativeLayout(context, titleBarLayoutParams, 100);
			// A TnkStyle header background takes priority. The built-in drawable is used only when
			// applyBackground returns false.
			if (!TnkStyle.AdWall.Header.applyBackground(titleBar)) {
				final Drawable d = 
						imageMode 
							? AdStyleHelper.createHeaderBackground(getContext(), ratio) 
							: AdStyleHelper.createPlainHeaderBackground(getContext());
				ViewUtils.setBackground(titleBar, d);
			}

			{ // title
				RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				TextView titleView = AdViewFactory.newTextView(context, titleLayoutParams, 1);
				titleView.setLines(1);
				titleView.setGravity(Gravity.CENTER);
				titleView.setText(AdConfig.getInstance().adWallTitle);
				titleView.setOnLongClickListener(new AdTitleLongClickListener(this));
				TnkStyle.AdWall.Header.applyTextStyle(titleView);
				titleBar.addView(titleView);
			}

			if (TnkStyle.AdWall.showCloseButton) {
				RelativeLayout.LayoutParams closeLayoutParam = new RelativeLayout.LayoutParams(closeButtonWidth, RelativeLayout.LayoutParams.FILL_PARENT);
				closeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				closeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				RelativeLayout closePannel = new RelativeLayout(context);
				closePannel.setLayoutParams(closeLayoutParam);
				titleBar.addView(closePannel);

				// Close button style.
				{ // 닫기 버튼
					// The button is 60 percent of the panel width and square. For example, a 104
					// px panel gives a 62 px button.
					int bw = (int) (closeButtonWidth * 0.6);
					RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(bw, bw);
					buttonLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
					Button button = AdViewFactory.newButton(context, buttonLayoutParam, 8);
					// set click listener to close button.
					button.setOnClickListener(new AdCloseClickListener(this));
					// other styles.
					if (!TnkStyle.AdWall.CloseButton.applyBackground((View) button)) {
						ViewUtils.setBackground(button, this.createStateDrawable(CloseButtonImages.normal, CloseButtonImages.pressed));
					}
					// add to parent.
					closePannel.addView(button);
				}
			}

			container.addView(titleBar);
		}

		// Image mode adds a bottom bar with id 101, which the list container anchors above.
		// Without image mode, the list container extends to the parent bottom instead.
		if (imageMode) { // bottom bar
			RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) footerBarHeight);
			bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout bottomBar = AdViewFactory.newRelativeLayout(context, bottomBarLayoutParams, 101);
			if (!TnkStyle.AdWall.Footer.applyBackground(bottomBar)) {
				final Drawable d = AdStyleHelper.createFooterBackground(getContext(), ratio);
				ViewUtils.setBackground(bottomBar, d);
			}

			RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			RelativeLayout footer = new RelativeLayout(context);
			footer.setLayoutParams(footerLayoutParams);
			bottomBar.addView(footer);

			{ // Add AdItem footer view.
				if (TnkStyle.AdWall.showFooter) {
					RelativeLayout.LayoutParams iflayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iflayoutParam.addRule((int) RelativeLayout.CENTER_IN_PARENT);
					iflayoutParam.leftMargin = iflayoutParam.rightMargin = (int)(ratio * FOOTER_MARGIN);
					AdFooterItemView itemView = new AdFooterItemView(context);
					this.setFooterViewOnClickListeners(itemView);
					itemView.setLayoutParams(iflayoutParam);
					// The footer item is transparent, so the bottom bar's background shows
					// through.
					itemView.setBackgroundColor(0x00FFFFFF); // transparent footer item background
					footer.addView(itemView);
				}
			}

			container.addView(bottomBar);
		}

		ListView lv;
		{ // list
			RelativeLayout.LayoutParams listContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Ids 100, 101 and 102 are the title bar, bottom bar and list container.
			// RelativeLayout resolves these rules by id, so they depend on the ids given to
			// AdViewFactory above.
			listContainerLayoutParams.addRule(RelativeLayout.BELOW,100);
			if (imageMode) 
				listContainerLayoutParams.addRule(RelativeLayout.ABOVE, 101);
			else
				listContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout listContainer = 
					AdViewFactory.newRelativeLayout(context, listContainerLayoutParams, 102);
			if (!TnkStyle.AdWall.applyBackground(listContainer)) {
				final Drawable d =
						imageMode 
							? AdStyleHelper.createListBackground(getContext(), ratio) 
							: new ColorDrawable(Color.WHITE);
				ViewUtils.setBackground(listContainer, d);
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Id 9 becomes idList at the end of this method, which is how getListView finds this
			// ListView later.
			lv = AdViewFactory.newListView(context, layoutParams, 9);
			lv.setPadding(0, 0, 0, 0);
			lv.setCacheColorHint(TnkStyle.AdWall.backgroundColor);
			lv.setDivider(new ColorDrawable(TnkStyle.AdWall.dividerColor));
			lv.setDividerHeight(TnkStyle.AdWall.dividerHeight);
			lv.setOnScrollListener(this);
			lv.setBackgroundColor(TnkStyle.AdWall.Item.backgroundColor);

			listContainer.addView(lv);
			container.addView(listContainer);
		}

		addView(container);

		// create and add header view.
		headerView = AdHeaderView.create(context, null);
		// The header message row is always the first list header. refreshAdList writes into it
		// through this.headerView.
		lv.addHeaderView(headerView);

		// also, add footer view item for non full-screen style.
		if (!imageMode && TnkStyle.AdWall.showFooter) {
			// create and add footer view.
			AdFooterItemView footerView = AdFooterItemView.create(context, null);
			// set listeners
			setFooterViewOnClickListeners(footerView);
			// ...fill background.
			if (TnkStyle.AdWall.backgroundColor != 0) {
				footerView.setBackgroundColor(TnkStyle.AdWall.backgroundColor);
			}
			// add to list based on style option value.
			if (TnkStyle.AdWall.footerShowAtTop) {
				lv.addHeaderView(footerView);
			} else {
				lv.addFooterView(footerView);
			}
		}

		// These ids match those given to the ListView, title and close button above. getListView,
		// getTitleView and getCloseButton depend on them.
		this.idList = 9;
		this.idTitle = 1;
		this.idClose = 8;
	}

	/**
	 * Returns an int array with six used slots: width, height, title bar height, footer height,
	 * close button size and column count. The array is 20 long, and the slots past index 5 stay 0.
	 * Without image mode, the container fills its parent, the footer height is a fixed 40, and the
	 * close panel is 90 percent of the header height. For example, a header height of 48 at
	 * density 2 gives 96 and 86.
	 */
	private int[] computeLayoutSizes(
			final float height,
			final float width,
			final float ratio,
			final boolean imageMode,
			final boolean isLandscape) {
		int[] sizes = new int[20];

		// number of columns
		int orientation;
		// The column count is 1 or 2 in portrait and 2 or 3 in landscape, plus one when the device
		// is flagged as landscape-native. For example, a 1080 by 1920 phone without the flag gets
		// 1.
		if (width > height) {
			orientation = 2 + (isLandscape ? 1 : 0);
		} else {
			orientation = 1 + (isLandscape ? 1 : 0);
		}

		if (!imageMode) {
			sizes[0] = RelativeLayout.LayoutParams.FILL_PARENT;
			sizes[1] = RelativeLayout.LayoutParams.FILL_PARENT;
			sizes[2] = (int) (TnkStyle.AdWall.Header.height * ratio);
			sizes[3] = 40;
			sizes[4] = (int) (sizes[2] * 0.90);
			sizes[5] = orientation;
			return sizes;
		}

		float w, h, bh, fh, cw;

		// Example for a portrait phone 1080 wide and 1920 high without the landscape flag: w =
		// 1080 * 0.949 = 1024.92 and h = 1537.38, which round to 1025 and 1537. In landscape at
		// 1920 by 1080, w = 1584 and h = 1056.53, which round to 1584 and 1057.
		if (width > height) { // landscape
			if (isLandscape) {
				w = width * 0.895F;
				h = w * 0.647F;
			} else {
				w = width * COLUMN_ADJUST_WIDTH_LAND;
				h = w * COLUMN_ADJUST_RATIO_LAND;
			}
		} else { // portrait
			if (isLandscape) {
				w = width * 0.909F;
				h = w * 1.4F;
			} else {
				w = width * COLUMN_ADJUST_WIDTH;
				h = w * COLUMN_ADJUST_RATIO;
			}
		}

		bh = TnkStyle.AdWall.Header.height * ratio; // title-bar and item height
		fh = TnkStyle.AdWall.Footer.height * ratio; // footer height
		// The close button grows slightly faster than density. At density 3, cw = 99 + 5 = 104. At
		// density 2 the extra term is 0, giving 66.
		cw = 33.0F * ratio + (ratio - 2.0F) * 5.0F; // close button width

		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		sizes[0] = (int) (w + 0.5F); // dialog width
		sizes[1] = (int) (h + 0.5F); // dialog height
		sizes[2] = (int) (bh + 0.5F); // title bar height
		sizes[3] = (int) (fh + 0.5F); // footer height
		sizes[4] = (int) (cw + 0.5F); // close button width and height
		sizes[5] = orientation;

		return sizes;
	}

	/**
	 * 개인정보 제공에 대한 고지항목 및 동의항목에 대한 다이얼로그 표시 상태
	 */
	boolean privacyShown = false;
	/**
	 * Holds the overlay that is currently shown, so onConfigurationChanged can detach it from
	 * whichever host received it.
	 */
	RelativeLayout privacyOverlay = null;

	private void showPrivacyDialog(int orientation) {
		// Guard that keeps a second overlay from stacking when loadAdList is called again before
		// the user answers.
		if (this.privacyShown) {
			return;
		}

		// NOTE : 디스플레이 특성에 맞추기

		int width = screenWidth;
		int height = screenHeight;
		// Swaps the stored screen sizes when they disagree with the requested orientation. For
		// example, 1920 by 1080 stored with a portrait request becomes width 1080 and height 1920.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (width > height) {
				width = screenHeight;
				height = screenWidth;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (height > width) {
				width = screenHeight;
				height = screenWidth;
			}
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// default values...
		int dw = (int) (height * 0.5F); // 대화상자의 가로길이
		int dh = (int) (height * 0.65F); // ScrollView 의 세로길이
		float titleTextSize = 17F;
		float messageTextSize = 15F;
		float buttonTextSize = 16F;

		boolean isTablet = ViewUtils.isTablet(context);
		if (isTablet) {
			titleTextSize = 25F;
			messageTextSize = 23F;
			buttonTextSize = 24F;
		} else {
			// landscape-mode calculating for phone
			if (width > height) {
				dw = (int) (width * 0.5F);
				dh = (int) (height * 0.55F);
				messageTextSize = 14.5F;
				titleTextSize = 16F;
				buttonTextSize = 15.5F;
			}
		}

		// Overlay Stack Structure
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout overlayLayout = new RelativeLayout(context);
		overlayLayout.setLayoutParams(overlayLayoutParams);
		overlayLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00)); // TP
																				// black
		overlayLayout.setOnClickListener(null);
		this.privacyOverlay = overlayLayout;

		RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(dw, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setLayoutParams(dialogLayoutParams);
		dialogLayout.setBackgroundColor(Color.WHITE);
		// Padding, margins and button sizes all scale from the dialog width. For dw = 960: pad =
		// 52, mg = 46, the button gap is 9 and the button height is 139.
		int pad = (int) (dw * 0.055F);
		dialogLayout.setPadding(pad, pad, pad, pad);
		overlayLayout.addView(dialogLayout);

		int mg = (int) (pad * 0.9F); // 좌우여백

		// Dialog contents
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayoutParams.bottomMargin = mg;
		TextView titleView = AdViewFactory.newTextView(context, titleLayoutParams, 200);
		titleView.setLines(1);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
		titleView.setText(AdConfig.getInstance().privacyTitle);
		dialogLayout.addView(titleView);

		RelativeLayout.LayoutParams contentsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentsLayoutParams.addRule(RelativeLayout.BELOW, 200);
		contentsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView contentsView = AdViewFactory.newTextView(context, contentsLayoutParams, 201);
		// A long message is capped at dh and scrolls inside the TextView through
		// ScrollingMovementMethod.
		contentsView.setMaxHeight(dh);
		contentsView.setVerticalScrollBarEnabled(true);
		contentsView.setMovementMethod(new ScrollingMovementMethod());
		contentsView.setGravity(Gravity.LEFT | Gravity.TOP); // top-left
		contentsView.setTextColor(0xFF7D7D7D); // gray text
		contentsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
		String extra = "";
		// The {device_id} placeholder is filled with privacyDeviceIdText only when marketCode
		// equals "u"; otherwise the placeholder is removed from the message.
		if ("u".equals(UrlConstants.marketCode)) {
			extra = AdConfig.getInstance().privacyDeviceIdText;
		}
		String message = AdConfig.getInstance().privacyMessage;
		message = message.replace("{device_id}",extra);
		if (!ViewUtils.isEmpty(TnkStyle.AdWall.privacyExtraText)) {
			message += "\n" + TnkStyle.AdWall.privacyExtraText;
		}
		contentsView.setText(message);
		dialogLayout.addView(contentsView);

		// Button area
		int bw = (int) (pad * 0.19F); // 버튼 사이 여백
		int bh = (int) (dw * 0.145F); // 버튼 세로길이
		RelativeLayout.LayoutParams buttonPannelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bh);
		buttonPannelLayoutParams.addRule(RelativeLayout.BELOW, 201);
		buttonPannelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonPannelLayoutParams.topMargin = mg;
		LinearLayout buttonPannel = AdViewFactory.newLinearLayout(context, buttonPannelLayoutParams, 202);
		buttonPannel.setGravity(Gravity.CENTER);
		// Two children with weight 0.5 in a weight sum of 1 split the panel into equal halves,
		// separated by the left and right margins.
		buttonPannel.setWeightSum(1F);
		dialogLayout.addView(buttonPannel);

		// disagree button
		LinearLayout.LayoutParams buttonLayoutParams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonLayoutParams1.weight = 0.5F;
		buttonLayoutParams1.rightMargin = bw;
		Button button1 = AdViewFactory.newButton(context, buttonLayoutParams1, 203);
		button1.setPadding(0, 0, 0, 0);
		button1.setGravity(Gravity.CENTER);
		button1.setTextColor(ViewUtils.createColorStateList(0xFF808080, Color.WHITE)); // gray/white
		button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		button1.setText(AdConfig.getInstance().privacyDisagreeText); // 메시지 번역 적용
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, getResources().getDisplayMetrics()));
		int bwv1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, getResources().getDisplayMetrics());
		gd1.setStroke(bwv1, Color.WHITE);
		// Color state lists on GradientDrawable and setStateListAnimator need Lollipop. Older
		// versions get a single flat color, and setBackground needs Jelly Bean.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			gd1.setColor(ViewUtils.createColorStateList(0xFFE5E5E5, 0xFFACACAC)); // background-color for button
			button1.setStateListAnimator(null);
		} else {
			gd1.setColor(0xFFE5E5E5); // background-color for button
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button1.setBackground(gd1);
		} else {
			button1.setBackgroundDrawable(gd1);
		}
		// Disagree closes the overlay through a listener that is given the overlay and the
		// WindowManager, so the same listener can handle both hosting cases below.
		button1.setOnClickListener(new AdOverlayCloseListener(this, overlayLayout, wm));

		// agree button
		LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonLayoutParams2.weight = 0.5F;
		buttonLayoutParams2.leftMargin = bw;
		Button button2 = AdViewFactory.newButton(context, buttonLayoutParams2, 204);
		button2.setPadding(0, 0, 0, 0);
		button2.setGravity(Gravity.CENTER);
		ColorStateList tcsl;
		// Derives a second text color by lowering the first channel above 30 by 30, in red, green,
		// blue order, or by raising all three by 70 if none is above 30. For example, 0xFF1E90FF
		// has red 30, so green drops from 144 to 114, giving 0xFF1E72FF.
		if (TnkStyle.AdWall.privacyAgreeBtnTextColor != 0x0) {
			int textColor = TnkStyle.AdWall.privacyAgreeBtnTextColor;
			int ta = Color.alpha(textColor);
			int tr = Color.red(textColor);
			int tg = Color.green(textColor);
			int tb = Color.blue(textColor);
			if (tr > 30) {
				tr -= 30;
			} else if (tg > 30) {
				tg -= 30;
			} else if (tb > 30) {
				tb -= 30;
			} else {
				tr += 70;
				tg += 70;
				tb += 70;
			}
			tcsl = ViewUtils.createColorStateList(textColor, Color.argb(ta, tr, tg, tb));
		} else {
			tcsl = ViewUtils.createColorStateList(Color.WHITE, 0xFF808080);
		}
		button2.setTextColor(tcsl); // white/gray
		button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		button2.setText(AdConfig.getInstance().privacyAgreeText); // 메시지 번역 적용
		GradientDrawable gd2 = new GradientDrawable();
		gd2.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, getResources().getDisplayMetrics()));
		int bwv2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, getResources().getDisplayMetrics());
		gd2.setStroke(bwv2, Color.WHITE);
		int bgColor = 0xFF00AAE9;
		if (TnkStyle.AdWall.privacyAgreeBtnColor != 0x0) {
			bgColor = TnkStyle.AdWall.privacyAgreeBtnColor;
		}
		// Same derivation for the background with a +40 fallback. The default 0xFF00AAE9 has red
		// 0, so green 170 becomes 140, giving 0xFF008CE9.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int ba = Color.alpha(bgColor);
			int br = Color.red(bgColor);
			int bg = Color.green(bgColor);
			int bb = Color.blue(bgColor);
			if (br > 30) {
				br -= 30;
			} else if (bg > 30) {
				bg -= 30;
			} else if (bb > 30) {
				bb -= 30;
			} else {
				br += 40;
				bg += 40;
				bb += 40;
			}
			gd2.setColor(ViewUtils.createColorStateList(bgColor, Color.argb(ba, br, bg, bb))); // background-color for button
			button2.setStateListAnimator(null);
		} else {
			gd2.setColor(bgColor); // background-color for button
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button2.setBackground(gd2);
		} else {
			button2.setBackgroundDrawable(gd2);
		}

		button2.setOnClickListener(new AdOverlayReloadListener(this, overlayLayout, wm));
		buttonPannel.addView(button1);
		buttonPannel.addView(button2);

		// With no container view, the overlay is added as an application window through the
		// WindowManager. onConfigurationChanged removes it from the same place.
		if (this.getContainerView() != null) {
			this.getContainerView().addView(overlayLayout);
		} else {
			// Add to window manager because we don't have a context view.
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			mLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			wm.addView(overlayLayout, mLayoutParams);
		}

		// Set last, so the guard at the top only blocks after an overlay has actually been
		// attached.
		this.privacyShown = true;
	}

	/**
	 * 상세페이지를 노출한다.
	 *
	 * @param item
	 */
	private void showDetail(AdItem item) {
		this.loadDetail(item);
	}

	/**
	 * internal
	 *
	 * @param item
	 */
	private void loadDetail(AdItem item) {
		// The progress indicator is hidden again by onDetailLoaded or onAdLoaded when the
		// background thread reports back.
		showProgress(context);
		AdDetailLoadThread thread = new AdDetailLoadThread(this, item);
		thread.start();
	}

	/**
	 * 로딩 결과 메시지 처리 (오류 메시지 표시 후 리스트 갱신)
	 *
	 * @param msg
	 */
	void onAdLoaded(Message msg) {
		// The message bundle may carry an AdItem under "aditem". Its error text is shown as a
		// toast, and the list is redrawn either way.
		hideProgress();

		// Handles error messages
		AdItem aditem = null;
		if (msg.getData() != null) {
			aditem = msg.getData().getParcelable("aditem");
		}
		if (aditem != null) {
			String errMsg = aditem.getErrorMessage();
			if (errMsg != null) {
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			}
		}

		this.adapter.refreshItems();
	}

	/**
	 * 타이틀을 길게 눌렀을 때 확인 다이얼로그를 띄운다.
	 */
	boolean onTitleLongClick(View v) {
		String message = AdConfig.getInstance().titleLongClickMessage;
		// The builder uses the tapped view's context. Returning true consumes the long press, so
		// no click follows.
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setMessage(message);
		builder.setPositiveButton(AdConfig.getInstance().okText, new AdDialogReloadListener(this).setContext(v.getContext()));
		builder.setNegativeButton(AdConfig.getInstance().cancelText, new AdDialogNoOpListenerB(this));
		builder.show();
		return true;
	}

	/**
	 * 광고리스트 요청 성공시 화면에 업데이트 되도록 한다.
	 */
	final void refreshAdList() {
		// Records the load time read by onWindowVisibilityChanged, which reloads only after 10
		// seconds have passed or when AdIntervalChecker asks for it.
		hideProgress();
		AdIntervalChecker.updateLoadTime( this.context );
		
		this.headerView.setHeaderMessage(this.adItemList.getHeaderMessage());
		this.adapter.setItems(this.adItemList);
		// A pending popupAppId opens that item's detail once. The id is cleared even when the item
		// is not in the list, so a later refresh will not retry.
		if (this.popupAppId > 0) {
			AdItem item = this.adItemList.findAdItem(this.popupAppId);
			if (item != null) {
				this.loadDetail(item);
			}
			this.popupAppId = 0;
		}

		this.updateEmptyState();
	}

	/**
	 * 상세페이지가 성공적으로 로딩되었을 때 화면에 표시하기 위한 핸들러
	 *
	 * @param msg
	 */
	void onDetailLoaded(Message msg) {
		hideProgress();
		// Expects the "aditem" parcelable that the detail loader puts in the bundle.
		this.showDetailView((AdItem) msg.getData().getParcelable("aditem"));
	}

	/**
	 * 상세페이지를 화면에 띄운다.
	 *
	 * @param item
	 */
	private void showDetailView(AdItem item) {
		String errMsg = item.getErrorMessage();
		// When loading failed, the error message replaces the detail view and the list is redrawn.
		if (errMsg != null) {
			ViewUtils.showMessage(context, errMsg);
			this.adapter.refreshItems();
			return;
		}

		AdListDetailView dv = AdListDetailView.create(context, item, screenWidth, screenHeight, this.detailLayout);
		dv.setListView(this);

		// The detail view is attached to the first available host: the container view, then the
		// stored activity's content view, then this view's parent ViewGroup. With none of these,
		// it is created but never attached.
		if (this.getContainerView() != null) {
			this.getContainerView().addView(dv);
		} else {
			if (this.activity != null) {
				ViewGroup.LayoutParams wl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				this.activity.addContentView(dv, wl);
			} else if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
				((ViewGroup) this.getParent()).addView(dv);
			}
		}

		dv.setFocusableInTouchMode(true);
		dv.setFocusable(true);
		dv.requestFocus();
	}

	/**
	 * Toggles between the empty-sign view and the list. INVISIBLE keeps the list's space in the
	 * layout, so the surrounding layout does not shift.
	 */
	private void updateEmptyState() {
		if (this.idEmptySign == 0) {
			return;
		}
		View viewEmpty = this.findViewById(this.idEmptySign);
		if (viewEmpty == null) {
			return;
		}

		View view = this.findViewById(this.idList);
		if (this.adapter.getAdCount() == 0) {
			viewEmpty.setVisibility(View.VISIBLE);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		} else {
			viewEmpty.setVisibility(View.INVISIBLE);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Before the first load (adItemList is null), a full load is started. After that, the existing
	 * items are only redrawn.
	 */
	public void updateAdList() {
		if (this.adItemList == null) {
			loadAdList();
		} else {
			this.adapter.refreshItems();
			this.updateEmptyState();
		}
	}

	public void loadAdList() {
		loadAdList(null);
	}

	/**
	 * Returns early without showing progress while privacy is not agreed, or while a permission
	 * request is pending. The activity argument replaces the stored one only when it is non-null.
	 */
	public void loadAdList(Activity activity) {
		if (!AdIntervalChecker.isPrivacyAgreed(context)) {
			this.showPrivacyDialog(this.getResources().getConfiguration().orientation);
			return;
		}
		if (!checkPhonePermission()) {
			return;
		}
		showProgress(context);
		if (activity != null) {
			this.activity = activity;
		}
		AdItemListLoader thread = new AdItemListLoader(this);
		thread.start();
	}

	/**
	 * 현재 표시되어 있는 AdListView 를 구해서 리턴되도록 한다
	 *
	 * @param activity
	 * @return
	 */
	public static AdListView getCurrentView(Activity activity) {
		return (AdListView) AdViewFactory.findView(activity, AdListView.ID);
	}

	public static AdListDetailView getCurrentDetailView(Activity activity) {
		// Searches for id 96, the same id onKeyDown searches for when removing a detail view.
		return (AdListDetailView) AdViewFactory.findView(activity, 96);
	}

	final ListView getListView() {
		return (ListView) this.findViewById(this.idList);
	}

	public Button getCloseButton() {
		return (Button) this.findViewById(this.idClose);
	}

	/**
	 * for Dialog configuration
	 */
	private TextView getTitleView() {
		return (TextView) this.findViewById(this.idTitle);
	}

	/**
	 * Removes the list through removeFromParentWithCloseEvent with the arguments true and 0.
	 */
	public static void removeCurrentView(Activity activity) {
		AdListView listView = AdListView.getCurrentView(activity);
		if (listView != null) {
			listView.removeFromParentWithCloseEvent(true, 0);
		}
	}

	public static void removeCurrentDetailView(Activity activity) {
		AdListDetailView v = AdListView.getCurrentDetailView(activity);
		if (v != null) {
			v.removeFromParent();
		}
	}

	/**
	 * creator
	 *
	 * @param ctxt
	 */
	public static AdListView inflate(Context ctxt, boolean imageMode) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		AdListView tnkHome = new AdListView(ctxt, imageMode, AdListView.ID);
		tnkHome.setLayoutParams(layoutParams);
		// Taps on the view itself are swallowed, here and on the TnkLayout path below.
		tnkHome.setOnClickListener(new EmptyClickListener());
		tnkHome.setFocusableInTouchMode(true);
		tnkHome.setFocusable(true);

		return tnkHome;
	}

	/**
	 * creator
	 *
	 * @param ctxt
	 * @param tnkLayout
	 */
	public static AdListView inflate(Context ctxt, TnkLayout tnkLayout) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		AdListView tnkLayoutHome;
		// A missing TnkLayout or a layout resource of 0 falls back to the coded plain layout,
		// which is the same build inflate(ctxt, false) uses.
		if (tnkLayout == null || tnkLayout.adwall.layout == 0) {
			Logger.e("TnkLayout.layout is not assigned, using default style...");
			tnkLayoutHome = new AdListView(ctxt, false, AdListView.ID);
		} else {
			tnkLayoutHome = new AdListView(ctxt, tnkLayout, AdListView.ID);
		}		

		tnkLayoutHome.setLayoutParams(layoutParams);
		tnkLayoutHome.setOnClickListener(new EmptyClickListener());
		tnkLayoutHome.setFocusableInTouchMode(true);
		tnkLayoutHome.setFocusable(true);

		return tnkLayoutHome;
	}

	final void onInfo() {
		AdConfig config = AdConfig.getInstance();
		String title = config.infoTitle;
		String contents = ViewUtils.getDeviceInfoText(
				this.context);
		this.showPopup(title, contents);
	}

	final void onFooterAction() {
	}

	/**
	 * The popup is added to this view's parent only when the parent is a ViewGroup; otherwise
	 * nothing is shown. Title and content are set after attaching.
	 */
	private void showPopup(String title, String contents) {
		InfoPopupView popup = InfoPopupView.create(this, false);
		if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
			((ViewGroup) this.getParent()).addView(popup);
			popup.setFocusableInTouchMode(true);
			popup.setFocusable(true);
			popup.requestFocus();
			popup.setTitle(title);
			popup.setBottomText(AdConfig.getInstance().versionPrefix + "6.43" + UrlConstants.marketCode);
			popup.setContent(contents);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first removes an open detail view (id 96) in the parent and consumes the key. If no
		// detail is open, the key goes to the base class. Other keys, or a parent that is not a
		// ViewGroup, return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
				ViewGroup root = (ViewGroup) this.getParent();// detail 부분을 삭제해 줌
				AdListDetailView dv = (AdListDetailView) AdViewFactory.findView(root, 96);
				if (dv != null) {
					dv.removeFromParent();
				} else {
					return super.onKeyDown(keyCode, event);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 개인정보 동의 창이 열려 있으면 방향에 맞게 다시 표시
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 개인정보 동의 창이 열려 있을 때
		if (this.privacyShown && this.privacyOverlay != null) {
			try {
				if (this.getContainerView() != null) {
					this.getContainerView().removeView(this.privacyOverlay);
				} else {
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(this.privacyOverlay);
				}
			} catch (IllegalArgumentException e) {
				// ignore exception for detached
			}
			this.privacyOverlay.removeAllViews();
			this.privacyOverlay = null;
			// Clearing the flag lets showPrivacyDialog pass its guard. The overlay is rebuilt only
			// if the user still has not agreed.
			this.privacyShown = false;
			if (!AdIntervalChecker.isPrivacyAgreed(context)) {
				this.showPrivacyDialog(newConfig.orientation);
			}
		}

	}

	public void setTitle(String title) {
		TextView titleView = this.getTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 상세 정보 ID 옵션 처리
	 */
	public void setPopupAppId(long appId) {
		// Read by the next refreshAdList, which opens this app's detail once the list arrives.
		this.popupAppId = appId;
	}

	@Override
	public void show(Activity activity) {
		// Stores the activity before the base show runs, so that onShown's load and showDetailView
		// can use it.
		if (activity != null) {
			this.activity = activity;
		}
		super.show(activity);
	}

	@Override
	public boolean onLongClick(View v) {
		int position = (Integer) v.getTag();
		AdItem item = (AdItem) this.adapter.getItem(position);
		if (item != null) {
			if (item.getAppId() != 0) {
				String titleFormat = AdConfig.getInstance().longClickMessage;
				// MessageFormat puts the item title into {0} of longClickMessage. For example,
				// "Retry {0}?" with the title X gives "Retry X?".
				String title = new MessageFormat(titleFormat).format(new Object[] { item.getTitle() });
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setMessage(title);
				builder.setPositiveButton(AdConfig.getInstance().longClickRetryText, new AdDialogRetryListener(this).setArguments(v.getContext(), item.getAppId()));
				builder.setNeutralButton(AdConfig.getInstance().longClickNeutralText, new AdDialogLoadListener(this).setContext(v.getContext()));
				builder.setNegativeButton(AdConfig.getInstance().cancelText, new AdDialogNoOpListenerC(this));
				builder.show();
				return true;
			} else {
				// Returning false for items without an app id lets the long press fall through to
				// default handling.
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 스크롤 상태에 따른 이미지 로딩 처리
		if (scrollState == SCROLL_STATE_FLING) {
			if (adapter != null) {
				adapter.pauseImages();
				adapter.stopFeatureImages();
			}
		} else {
			if (adapter != null) {
				adapter.resumeImages();
				adapter.startFeatureImages();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 화면 크기 사이즈가 변경되었을 때 호출되어 그 크기를 기록하도록 한다.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores this view's size in the static ListMetrics fields, which every list instance
		// shares.
		ListMetrics.width = w;
		ListMetrics.height = h;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == AdListView.VISIBLE) { // 보여질 때 (현재 이 위젯을 가진 화면을 볼때마다 호출됨)
			// Reloads from the network when AdIntervalChecker asks for it or more than 10000 ms
			// have passed since refreshAdList last recorded a load. Otherwise only the cached list
			// is redrawn.
			if (AdIntervalChecker.needsReload( this.getContext() ) || System.currentTimeMillis() - AdIntervalChecker.getLastLoadTime( this.getContext() ) > 10000) {
				this.loadAdList();
			} else {
				this.updateAdList();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// needPhonePermission is set only when checkPhonePermission launched a request from an
			// Activity context. It is cleared before checking, so the follow-up runs once when
			// focus returns after the permission dialog.
			if(this.needPhonePermission) {
				this.needPhonePermission = false;
				try {
					if(ViewUtils.hasPermission(this.context.getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
	                	AdSettings.getInstance(this.context.getApplicationContext()).updateDeviceInfo(this.context.getApplicationContext());
	                	// The cast holds because the flag is set only when context is an Activity.
	                	loadAdList((Activity)context);
	                } else {
	                	 // When permission is still denied, a dialog offers the app settings
	                	 // (AppSettingsClickListener) or a no-op choice, and no load is started.
	                	 ViewUtils.showDialog(this.context, 
	        					  null, 
	        					  AdConfig.getInstance().phonePermissionMessage,
	        					  null,
	        					  new AppSettingsClickListener(this),
	        					  null,
	        					  new AdDialogNoOpListener(this)
	        				);
	        	     }
				} catch(ClassNotFoundException e) {
					Logger.e(e.toString());
				} catch(NoClassDefFoundError e) {
					Logger.e(e.toString());
				}
			}
		}
	}
	
	final void sendSupportMail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", 
				"support@adsdk.example", null));
		// NEW_TASK lets the mail intent start from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * The same three listeners are attached to the footer view on every build path.
	 */
	private void setFooterViewOnClickListeners(AdFooterItemView itemView) {
		itemView.setClickListener(new AdFooterClickListener(this));
		itemView.setLongClickListener(new AdFooterLongClickListener(this));
		itemView.setTouchListener(new AdFooterTouchListener(this));
	}
	
	/**
	 * Returns true to let the load continue, and false when a permission request was launched or a
	 * class lookup failed. The check applies only when marketCode equals "u" on Android M or
	 * later. A context that is not an Activity cannot request permission, so loading goes ahead
	 * without it.
	 */
	private boolean checkPhonePermission() {
		this.needPhonePermission = false;
		if(context==null){
			return true;
		}
		try {
			if("u".equals(UrlConstants.marketCode) && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
				// READ_PHONE_STATE 퍼미션을 가지고 있는지 체크하고 없으면 퍼미션 요청
				if(!ViewUtils.hasPermission(context.getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
					if(context instanceof Activity) {
						this.needPhonePermission = true;
		                ViewUtils.requestPermission((Activity)context, "android.permission.READ_PHONE_STATE", 0);
		                return false;
					} else {
						return true;
					}
				}
				
				// 기기 정보가 비어 있으면 다시 갱신
				if(ViewUtils.isEmpty(AdSettings.getInstance(this.context.getApplicationContext()).getDeviceInfo().deviceId)) {
					AdSettings.getInstance(this.context.getApplicationContext()).updateDeviceInfo(this.context.getApplicationContext());
				}
			}
			return true;
		} catch(ClassNotFoundException e) {
			Logger.e(e.toString());
		} catch(NoClassDefFoundError e) {
			Logger.e(e.toString());
		}
		// Reached only after a caught class error. The flag is cleared so onWindowFocusChanged
		// does not act on a request that never happened.
		this.needPhonePermission = false;
		return false;
	}
}
