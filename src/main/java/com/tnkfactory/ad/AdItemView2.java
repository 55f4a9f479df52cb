/*
 * Builds one 79dp-tall grid cell in code. An icon sits on the left with a small badge pinned to
 * its top-left corner, a price label sits on the right, and a two-line title over a subtitle fills
 * the space between. Children get fixed ids 1 to 5 so the adapter can find them. setEmptyItem
 * switches the cell between a blank white filler and a pressable item.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdItemView2 extends RelativeLayout {
	
	/**
	 * Every cell uses these same ids, and both the RelativeLayout rules and the adapter's lookups
	 * depend on these values.
	 */
	static final int ID_ICON = 3;
	static final int ID_BADGE = 4;
	static final int ID_PRICE = 5;
	static final int ID_TITLE = 1;
	static final int ID_SUBTITLE = 2;
	
	/**
	 * Filled in by initViews after the children exist; setEmptyItem finds the children through
	 * them.
	 */
	private int iconViewId = 0;
	private int badgeViewId = 0;
	private int priceViewId = 0;
	private int titleViewId = 0;
	private int subtitleViewId = 0;
	
	public AdItemView2(Context context) {
		super(context);
		initViews(context);
	}

	public static AdItemView2 create(Context context) {
		// Sizes are in dp scaled by density. At density 2 the cell is 158 px tall with 20 px of
		// padding on each side.
		float dpi = AdSettings.getInstance(context).getDisplayInfo().density;

		AdItemView2 itemView = new AdItemView2(context);
		// Uses AbsListView params because the adapter hands this view straight to a GridView.
		itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (79 * dpi)));
		
		int paddingSize = (int) (10 * dpi);
		itemView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		
		return itemView;
	}

	private void initViews(Context context) {
		AdSettings setting = AdSettings.getInstance(context);
		float dpi = setting.getDisplayInfo().density;

		// 아이콘
		LayoutParams ivParams = new LayoutParams((int) (60 * dpi), (int) (66 * dpi));
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView icon = AdViewFactory.newImageView(context, ivParams, ID_ICON);

		// 뱃지 아이콘
		int badgeSize = (int) (20 * dpi);
		LayoutParams ib2Params = new LayoutParams(badgeSize, badgeSize);
		ib2Params.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
		ib2Params.addRule(RelativeLayout.ALIGN_TOP, ID_ICON);
		ImageView ib2 = AdViewFactory.newImageView(context, ib2Params, ID_BADGE);

		// 가격 / 버튼
		LayoutParams tvPriceParams = new LayoutParams((int) (46 * dpi), (int) (24 * dpi));
		tvPriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvPriceParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tvPrice = AdViewFactory.newTextView(context, tvPriceParams, ID_PRICE);

		tvPrice.setLines(1);
		tvPrice.setGravity(Gravity.CENTER);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so text sizes here are in dp.
		tvPrice.setTextSize(1, 10);
		
		// 타이틀
		LayoutParams tvTitleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Title and subtitle both stretch between the icon and the price label, so their text
		// stays in that gap.
		tvTitleParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		tvTitleParams.addRule(RelativeLayout.LEFT_OF, ID_PRICE);

		TextView tvTitle = AdViewFactory.newTextView(context, tvTitleParams, ID_TITLE);
		tvTitle.setLines(2);
		// The left padding is 15 raw pixels while the other sides scale with density. The negative
		// top padding pulls the title up by 2dp.
		tvTitle.setPadding(15, (int) (-2 * dpi), (int) (2 * dpi), 0);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(0xFF010101); // 아이템 타이틀 색깔
		tvTitle.setTextSize(1, 14);
		
		// 서브타이틀
		LayoutParams tvSubtitleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tvSubtitleParams.addRule(RelativeLayout.BELOW, ID_TITLE);
		tvSubtitleParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		tvSubtitleParams.addRule(RelativeLayout.LEFT_OF, ID_PRICE);

		TextView tvSubtitle = AdViewFactory.newTextView(context, tvSubtitleParams, ID_SUBTITLE);
		tvSubtitle.setGravity(Gravity.CENTER_VERTICAL);
		tvSubtitle.setPadding(15, 0, (int) (2 * dpi), 0);
		tvSubtitle.setMaxLines(2);
		// This replaces the CENTER_VERTICAL gravity set above, so subtitle text is top-aligned.
		tvSubtitle.setGravity(Gravity.TOP);
		tvSubtitle.setTextColor(0xFF868686); // 아이템 서브타이틀 색깔
		tvSubtitle.setTextSize(1, 10);
		
		addView(icon);
		addView(ib2);
		addView(tvPrice);
		addView(tvTitle);
		addView(tvSubtitle);
		
		iconViewId = ID_ICON;
		badgeViewId = ID_BADGE;
		priceViewId = ID_PRICE;
		titleViewId = ID_TITLE;
		subtitleViewId = ID_SUBTITLE;
	}

	/**
	 * The pressed state must be added before the empty state set. A StateListDrawable uses the
	 * first matching entry, and the empty set matches every state.
	 */
	private Drawable createBackground(Context context) {
		StateListDrawable out = new StateListDrawable();
		out.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFE0E0EF));
		out.addState(new int[] { }, new ColorDrawable(Color.WHITE));
		return out;
	}
	
	public void setEmptyItem(boolean empty) {
		// INVISIBLE keeps the children measured and placed, so a blank cell keeps the same layout
		// as a real one.
		int vis = empty ? View.INVISIBLE : View.VISIBLE;
		if (empty) {
			// Blank cells get a plain white background with no pressed color.
			ViewUtils.setBackground(this, new ColorDrawable(Color.WHITE));
		} else {
			ViewUtils.setBackground(this, createBackground(getContext()));
		}
		findViewById(iconViewId).setVisibility(vis);
		findViewById(badgeViewId).setVisibility(vis);
		findViewById(priceViewId).setVisibility(vis);
		findViewById(titleViewId).setVisibility(vis);
		findViewById(subtitleViewId).setVisibility(vis);
	}
	
}
