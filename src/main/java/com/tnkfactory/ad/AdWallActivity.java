package com.tnkfactory.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * 광고 목록을 전체 화면으로 보여주는 Activity. The list fills the screen (the publisher's default
 * layout if one is set); its close button finishes the activity.
 */
public class AdWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		TnkLayout layout = AdSettings.getInstance(this).isDefaultLayout() ? ViewUtils.getDefaultLayout(this) : null;
		AdListView listView = layout != null ? AdListView.inflate(this, layout) : AdListView.inflate(this, false);
		listView.show(this);
		Button close = listView.getCloseButton();
		if (close != null) {
			close.setOnClickListener(new AdWallCloseListener(this));
		}
	}
}
