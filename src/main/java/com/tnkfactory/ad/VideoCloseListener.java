/*
 * Video ad listener that, when the video closes for any reason, logs it and asks the detail view's
 * list view to update its ad list; every other event is ignored.
 */
package com.tnkfactory.ad;

class VideoCloseListener implements VideoAdListener {
	final AdListDetailView detailView;

	VideoCloseListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClose(int reason) {

		Logger.d("############## onClose by detail view");
		detailView.listView.updateAdList();
	}

	@Override
	public void onFailure(int errcode) {
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onVideoCompleted(boolean videoCompleted) {
	}

}
