/*
 * AdLayout completion callback that removes the detail view once completion is reported; an error
 * leaves the view in place.
 */
package com.tnkfactory.ad;

class DetailCompleteListener implements AdLayout.OnCompleteListener {
	
	final AdListDetailView detailView; 
	
	DetailCompleteListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	@Override
	public void onComplete() {
		detailView.removeFromParent();
	}

	@Override
	public void onError() {
	}
}
