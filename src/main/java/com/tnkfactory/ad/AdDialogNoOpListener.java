package com.tnkfactory.ad;

import android.content.DialogInterface;

/**
 * 아무 처리도 하지 않는 Dialog 단추의 이벤트처리 클라스
 *
 *
 */
class AdDialogNoOpListener implements DialogInterface.OnClickListener {
	final AdListView adListView;
	
	AdDialogNoOpListener(AdListView listView) {
		adListView = listView;
	}
	/**
	 * Empty handler, so pressing this button triggers no extra action.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
