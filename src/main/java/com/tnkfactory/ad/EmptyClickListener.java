package com.tnkfactory.ad;

import android.view.View;

/**
 * 클릭 이벤트를 소비하기만 하는 리스너
 */
final class EmptyClickListener implements View.OnClickListener {

	/**
	 * Doing nothing is intended: setting any listener makes the view clickable, so the tap is
	 * consumed here.
	 */
	@Override
	public void onClick(View view) {
	}
	
}
