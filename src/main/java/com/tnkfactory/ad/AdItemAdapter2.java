/*
 * Supplies the ad wall's grid with one AdItemView2 per AdItem, and pads the list with blank items
 * so the last row is full. Blank items (app id 0) show as empty white cells. Real items get a
 * title, subtitle, icon, badge and price. The icon comes from an AdImageLoader, which callers
 * pause and resume around scrolling.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdItemAdapter2 extends BaseAdapter {

	private Context context = null;
	private AdItemList items = new AdItemList();
	private AdImageLoader imageLoader = null;
	/**
	 * Must be at least 1, because setItems takes the list size modulo this value.
	 */
	private int columnCount = 1;
	
	public AdItemAdapter2(Context context, int columnCount) {
		super();

		this.context = context;
		this.columnCount = columnCount;
		imageLoader = new AdImageLoader(context);
	}
	
	/**
	 * 스크롤 중에 그리드뷰 이미지 가져오는 것을 잠시 멈춘다.
	 */
	public void pauseImages() {
		imageLoader.pause();
	}

	/**
	 * Changes the given list in place by appending blank AdItems, so the list must be non-null.
	 * Example: 7 items and 3 columns give 7 % 3 = 1, then (3 - 1) % 3 = 2 blanks. With 6 items, (3
	 * - 0) % 3 = 0, so the outer modulo leaves full rows unpadded.
	 */
	public void setItems(AdItemList items) {
		this.items = items;
		
		// 한 행을 꽉 채우기 위해서 빈 아이템을 추가한다.
		int emptyCount = items.size() % columnCount;
		emptyCount = (columnCount - emptyCount) % columnCount;

		for (int i = 0; i < emptyCount; i++) {
			items.add(new AdItem());
		}
		
		notifyDataSetChanged();
	}

	/**
	 * pauseImages()로 멈춘 이미지 로딩을 재시작한다.
	 */
	public void resumeImages() {
		imageLoader.resume();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is a single view type, so any recycled view is an AdItemView2 and the casts below
		// hold.
		if (convertView == null) {
			convertView = AdItemView2.create(context);
		}
		
		AdItem item = (AdItem) getItem(position);
		long appId = item.getAppId(); 

		// Blank padding items carry app id 0 and only hide the cell's children.
		if (appId == 0) {
			((AdItemView2) convertView).setEmptyItem(true);
		} else {
			((AdItemView2) convertView).setEmptyItem(false);

			// 타이틀, 서브타이틀
			TextView titleView = (TextView) AdViewFactory.findView(convertView, AdItemView2.ID_TITLE);
			titleView.setText(item.getTitle().replace(" ", "\u00A0")); // 공백을 nbsp로 바꿈으로써 공백에서 자동줄바꿈이 일어나질 않게 한다!!
			TextView subtitleView = (TextView) AdViewFactory.findView(convertView, AdItemView2.ID_SUBTITLE);
			subtitleView.setText(item.getSubtitle().replace(" ", "\u00A0"));

			// 아이콘 이미지
			long updateMillis = item.getUpdateMillis();
			convertView.setTag(appId);
			ImageView iconView = (ImageView) AdViewFactory.findView(convertView, AdItemView2.ID_ICON);
			imageLoader.load(iconView, appId, updateMillis);

			// 뱃지 이미지
			ImageView badgeView = (ImageView) AdViewFactory.findView(convertView, AdItemView2.ID_BADGE);
			// Badge type 1 shows the new badge and 2 the best badge; anything else shows none. A
			// style resource of 0 also clears the badge.
			int badgeIndex = item.getBadgeType();
			if (badgeIndex == 1) {
				if (TnkStyle.AdWall.Item.badgeNewDrawable == 0) {
					badgeView.setImageDrawable(null);
				} else {
					badgeView.setImageResource(TnkStyle.AdWall.Item.badgeNewDrawable);
				}
			} else if (badgeIndex == 2) {
				if (TnkStyle.AdWall.Item.badgeBestDrawable == 0) {
					badgeView.setImageDrawable(null);
				} else {
					badgeView.setImageResource(TnkStyle.AdWall.Item.badgeBestDrawable);
				}
			} else {
				badgeView.setImageDrawable(null);
			}

			// 가격
			boolean adult = item.isWebContents();
			// Web contents map to style index 2, free contents to 0 and all others to 1. The same
			// index picks the price text, its color and its background.
			int priceIndex = adult ? 2 : (item.isFreeContents() ? 0 : 1);

			TextView priceView = (TextView) AdViewFactory.findView(convertView, AdItemView2.ID_PRICE);
			priceView.setTextColor(AdStyleHelper.getPriceTextColor(priceIndex));
			priceView.setText(AdStyleHelper.getPriceText(priceIndex));
			ViewUtils.setBackground(priceView, AdStyleHelper.createPriceBackground(context, priceIndex));
		}
		
		
		return convertView;
	}

}
