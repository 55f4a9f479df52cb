/*
 * Blank list row sized to fill the list height left below the ad rows, computed from the shared
 * ListMetrics values; size is the number of rows above it.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;

class SpacerView extends LinearLayout {

	public SpacerView(Context context) {
		super(context);
	}
	
	public static SpacerView createSpacer(Context context, int size) {
		
		int total = size * (ListMetrics.rowHeight - ListMetrics.rowSpacing);
		// Example: rowHeight 120, rowSpacing 20 and size 4 give total 400; if the other terms
		// leave 300, remain is -100 and clamps to 0.
		int remain = ListMetrics.listHeight - ListMetrics.headerHeight - (ListMetrics.itemHeight * ListMetrics.rowCount) - total;

		if(remain < 0) {
			remain = 0;
		}
		
		SpacerView self = new SpacerView(context);
		self.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, remain));
		return self;
	}
}
