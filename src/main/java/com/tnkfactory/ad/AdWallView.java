/*
 * Shows a centered ad-wall panel over a dimmed backdrop. The panel has a title bar, a grid of ad
 * items, and a bottom bar with a right button plus, in landscape, a left button. Showing the wall
 * starts ItemLoadThread, which fills items on a background thread and then signals handler; that
 * message calls onItemsLoaded, which hands the list to the adapter. A scroll fling pauses icon
 * loading, and other scroll states resume it. Each way out sets closeCode first: 0 for the right
 * button, 2 for the left, 1 for opening an item.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class AdWallView extends AdBaseView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * create gives the wall this id, and findIn and closeFrom use it to locate the wall in an
	 * activity.
	 */
	private static final int ID_WALL = 98;

	private static final int ID_TITLE = 1;
	private static final int ID_TITLE_BAR = 100;
	private static final int ID_BUTTON_LEFT = 7;
	private static final int ID_BUTTON_RIGHT = 8;
	private static final int ID_BOTTOM_BAR = 101;
	private static final int ID_GRID = 9;
	private static final int ID_BODY = 102;
	
	/**
	 * Written by ItemLoadThread off the UI thread, and read in onItemsLoaded after the handler
	 * message arrives.
	 */
	AdItemList items = null;
	/**
	 * Created during construction, so it binds to the constructing thread's Looper, and
	 * onItemsLoaded runs on that thread.
	 */
	final Handler handler = new AdWallHandler(this);
	private AdItemAdapter2 adapter = null;
	/**
	 * Set by buildLayout from computeSizes before the adapter is built, so the grid's column count
	 * and the adapter's row padding agree.
	 */
	private int columnCount = 1;
	
	AdWallView(Context context, int width, int height, boolean landscape, int offset) {
		super(context);
		
		setId(offset);
		// buildLayout must run first, because it sets columnCount for the adapter and creates the
		// grid that getGridView looks up.
		buildLayout(context, width, height, landscape);
		
		adapter = new AdItemAdapter2(context, columnCount);
		getGridView().setAdapter(adapter);
	}

	public static AdWallView findIn(Activity activity) {
		return (AdWallView) AdViewFactory.findView(activity, ID_WALL);
	}

	public static AdWallView create(Context context, int width, int height, boolean landscape) {
		ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		AdWallView out = new AdWallView(context, width, height, landscape, ID_WALL);
		out.setLayoutParams(rp);
		out.setOnClickListener(new EmptyClickListener()); // 뒤쪽 뷰로 클릭이 전달되지 않게 한다.

		return out;
	}
	
	/**
	 * Returns pixel sizes at indexes 0 to 5 and the column count at index 6; the other slots stay
	 * 0. Portrait (h > w): 3 columns if the width exceeds 600dp, else 2, and the panel is 0.825h
	 * wide and 0.667 of that tall. Landscape: 2 columns if the height exceeds 600dp, else 1, with
	 * width 0.889h and height 1.5 times the width. Example: 1080 x 1920 at density 3 is 360dp
	 * wide, so 2 columns, width 1584 and height 1057. Header is 120, footer 150, index 4 is 360 -
	 * 50 = 310 and index 5 is 94.
	 */
	private int[] computeSizes(float w, float h, float dpi) {
		int[] out = new int[20];
		int col;
		float mainWidth;
		float mainHeight;
		
		if (h > w) {
			col = (w / dpi > 600) ? 3 : 2;
			mainWidth = 0.825f * h; 
			mainHeight = 0.667f * mainWidth;
		} else {
			col = (h / dpi > 600) ? 2 : 1;
			mainWidth = 0.889f * h;
			mainHeight = 1.5f * mainWidth;
		}
		
		float headerHeight = 40f * dpi;
		float footerHeight = 50f * dpi;
		float bodyHeight = 120f * dpi - 50;
		float buttonHeight = bodyHeight * 0.304f;
		
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel.
		out[0] = (int) (mainWidth + 0.5f);
		out[1] = (int) (mainHeight + 0.5f);
		out[2] = (int) (headerHeight + 0.5f);
		out[3] = (int) (footerHeight + 0.5f);
		out[4] = (int) (bodyHeight + 0.5f);
		out[5] = (int) (buttonHeight + 0.5f);	
		out[6] = col;
		
		return out;
	}
	
	static final int BUTTON_CANCEL = 2;
	
	/**
	 * Does nothing if the activity has no view with the wall id.
	 */
	public static void closeFrom(Activity activity) {
		AdWallView w = findIn(activity);
		if (w != null) {
			w.removeFromParentWithCloseEvent(true, 0);
		}
	}

	private void loadItems() {
		// The loading indicator is shown before the thread starts, and onItemsLoaded hides it.
		showLoading(hostContext);
		new ItemLoadThread(this).start();
	}
	
	private void buildLayout(Context context, int w, int h, boolean landscape) {
		float dpi = AdSettings.getInstance(context).getDisplayInfo().density;
		// A half-transparent gray that dims whatever lies behind the panel.
		setBackgroundColor(0x80505050);

		int[] params = computeSizes(w, h, dpi);
		int mainWidth = params[0];
		int mainHeight = params[1];
		int headerHeight = params[2];
		int footerHeight = params[3];
		// Both buttons take their width from index 4, the 120dp-minus-50px value. Their height
		// comes from index 5, which is 30.4 percent of it.
		int buttonWidth = params[4];
		int buttonHeight = params[5];
		columnCount = params[6];

		// root layout
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout rl = AdViewFactory.newRelativeLayout(context, lp, -1);

		// 타이틀 바
		RelativeLayout.LayoutParams barP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		barP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout barLayout = AdViewFactory.newRelativeLayout(context, barP, ID_TITLE_BAR);
		ViewUtils.setBackground(barLayout, AdStyleHelper.createTitleBarBackground(context, dpi));

		// 타이틀
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView titleView = AdViewFactory.newTextView(context, tvTitleParams, ID_TITLE);
		titleView.setLines(1);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xFF010101); // 제목 색상
		titleView.setTextSize(1, 16);
		
		barLayout.addView(titleView);
		
		// 하단 바
		RelativeLayout.LayoutParams botParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
		botParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout bottomBar = AdViewFactory.newRelativeLayout(context, botParams, ID_BOTTOM_BAR);
		ViewUtils.setBackground(bottomBar, AdStyleHelper.createBottomBarBackground(getContext(), dpi));

		RelativeLayout.LayoutParams botLPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		botLPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		botLPar.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout bottomLeft = AdViewFactory.newLinearLayout(context, botLPar, -1);
		bottomLeft.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.addView(bottomLeft);
		
		// Two halves with equal weight over the same 10px base width split the bar evenly, and
		// each half centers its own button.
		LinearLayout.LayoutParams bl1 = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
		bl1.weight = 1;
		RelativeLayout brel = AdViewFactory.newRelativeLayout(context, bl1, -1);
		bottomLeft.addView(brel);

		LinearLayout.LayoutParams bl2 = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
		bl2.weight = 1;
		RelativeLayout brer = AdViewFactory.newRelativeLayout(context, bl2, -1);
		bottomLeft.addView(brer);

		// Only landscape gets a left button; in portrait the left half stays empty.
		if (landscape) {
			// 왼쪽 버튼
			RelativeLayout.LayoutParams blessParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			blessParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			Button blButton = AdViewFactory.newButton(context, blessParams, ID_BUTTON_LEFT);
			blButton.setPadding(0, 0, 0, 0);
			blButton.setGravity(Gravity.CENTER);
			blButton.setTextColor(0xFFFCFCFC);
			blButton.setTextSize(1, 14);
			
			ViewUtils.setBackground(blButton, AdStyleHelper.createButtonBackground(getContext(), 11, 14));
			blButton.setOnClickListener(new LeftButtonClickListener(this));
			
			brel.addView(blButton);			
		}

		// 오른쪽 버튼
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Button brButton = AdViewFactory.newButton(context, btnParams, ID_BUTTON_RIGHT);
		brButton.setPadding(0, 0, 0, 0);
		brButton.setGravity(Gravity.CENTER);
		brButton.setTextColor(0xFF030303);
		brButton.setTextSize(1, 14);
		ViewUtils.setBackground(brButton, AdStyleHelper.createButtonBackground(getContext(), 10, 13));
		brButton.setOnClickListener(new RightButtonClickListener(this));
		
		brer.addView(brButton);
		
		// 아이템 뷰
		RelativeLayout.LayoutParams vwip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The body fills the space between the title bar and the bottom bar, so both bars must
		// carry these ids.
		vwip.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		vwip.addRule(RelativeLayout.ABOVE, ID_BOTTOM_BAR);
		RelativeLayout centerLayout = AdViewFactory.newRelativeLayout(context, vwip, ID_BODY);
		ViewUtils.setBackground(centerLayout, AdStyleHelper.createBodyBackground(getContext(), dpi));
		
		RelativeLayout.LayoutParams lvip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lvip.addRule(RelativeLayout.CENTER_HORIZONTAL);

		GridView listView = AdViewFactory.newGridView(context, lvip, ID_GRID);
		listView.setPadding(0, 0, 0, 0);
		listView.setNumColumns(columnCount);
		listView.setBackgroundColor(Color.WHITE);
		listView.setSelector(getGridViewSelector());
		// The 1px gaps let the grid's background show between cells, and onItemsLoaded darkens
		// that background into divider lines.
		listView.setVerticalSpacing(1);
		listView.setHorizontalSpacing(1);
		listView.setCacheColorHint(Color.WHITE);
		listView.setOnScrollListener(this); // for pause/resume adapter
		listView.setOnItemClickListener(this);
		centerLayout.addView(listView);
		
		rl.addView(barLayout);
		rl.addView(bottomBar);
		rl.addView(centerLayout);
		addView(rl);
	}

	@Override
	protected void onInit() {
	}

	@Override
	protected void onShow() {
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();
		// The wall takes touch focus and then starts a new item load.
		loadItems();
	}

	final void onItemsLoaded() {
		hideLoading();
		
		// setItems pads the list with blank items so the last row is full, then refreshes the
		// grid.
		adapter.setItems(items);
		getGridView().setBackgroundColor(0xFFD0D0D0);
	}

	private Button getLeftButton() {
		return (Button)findChildView(ID_BUTTON_LEFT);
	}
	
	private Button getRightButton() {
		return (Button)findChildView(ID_BUTTON_RIGHT);
	}
	
	private TextView getTitleView() {
		return (TextView) findChildView(ID_TITLE);
	}
	
	private GridView getGridView() {
		return (GridView) findChildView(ID_GRID);
	}
	private Drawable getGridViewSelector() {
		StateListDrawable drw = new StateListDrawable();

		return drw;
	}
	
	@Override
	protected void onHide() {
		if (adapter != null) {
			// Image loading stays paused after hiding. In this class, only a scroll state change
			// other than a fling resumes it.
			adapter.pauseImages();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling pauses icon loading; idle or touch scrolling resumes it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (adapter != null) {
				adapter.pauseImages();
			}
		} else {
			if (adapter != null) {
				adapter.resumeImages();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AdItem item = (AdItem) adapter.getItem(position);
		long appId = item.getAppId();
		// Blank padding items have app id 0 and are ignored. close code 1 is recorded before the
		// item is opened.
		if (appId > 0) {
			closeCode = 1;
			openItem(item);
		}
	}

	private void openItem(AdItem item) {
		item.gotoMarket(hostContext, this);
	}


	public void setLeftButtonText(String text) {
		Button button = getLeftButton();
		if (button != null) {
			button.setText(text);
		}
	}

	public void setRightButtonText(String text) {
		Button button = getRightButton();
		if (button != null) {
			button.setText(text);
		}
	}
	
	/**
	 * Unlike the button setters, this has no null check, because buildLayout always builds the
	 * title view.
	 */
	public void setTitle(String title) {
		getTitleView().setText(title);
	}

}
