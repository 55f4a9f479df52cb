/*
 * Builds one horizontal list row for the ad grid, with one equal-width cell per column, each a
 * RelativeLayout wrapping an AdItemView whose id is ITEM_VIEW plus its column, which is how
 * getItemView finds it. createRow adds list layout params and then either the divider colour as
 * the row background or the layout's padding. The row's measured height is written to the shared
 * ListMetrics.rowHeight that SpacerView reads.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
class AdRowView extends LinearLayout {

	/**
	 * Base view id for the cells: with 3 columns the item views get ids 300, 301 and 302.
	 */
	private static final int ITEM_VIEW = 300;
	
	public AdRowView(Context context, int columns, TnkAdItemLayout layout) {
		super(context);
		initCells(context, columns, layout);
	}
	
	public static AdRowView createRow(Context context, int columns, TnkAdItemLayout layout) {
		AdRowView newRow = new AdRowView(context, columns, layout);
		newRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		if(layout == null) {
			newRow.setBackgroundColor(TnkStyle.AdWall.dividerColor);
		}
		else {
			newRow.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom);
		}
		return newRow;
	}
	
	private void initCells(Context context, int columns, TnkAdItemLayout layout) {
		
		for(int i=0; i<columns; i++) {
			// All cells share the same small base width and weight 1, so the remaining width is
			// split evenly between them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			
			if(i>0)
				params.leftMargin = 1;
			
			RelativeLayout cell = new RelativeLayout(context);
			cell.setLayoutParams(params);
			if(layout == null || layout.colorBg == 0) {
				cell.setBackgroundColor(TnkStyle.AdWall.Item.backgroundColor);
			}
			else {
				cell.setBackgroundColor(layout.colorBg);
			}
			AdItemView itemView = AdItemView.create(context, layout);
			itemView.setId(ITEM_VIEW + i);
			cell.addView(itemView);
			this.addView(cell);
		}
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public AdItemView getItemView(int index) {
		return (AdItemView) this.findViewById(index + ITEM_VIEW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		ListMetrics.rowHeight = h;
	}

}
