/*
 * Main callback for the media activity, with shared state kept through AdIntervalChecker's saved
 * last item id. Video start saves the item id and sends the action. Show records the view, starts
 * an impression thread and reports whether this item matches the saved id. Dismiss and close both
 * clear the saved id and may report. Dismiss then opens the market, while close finishes the
 * activity.
 */
package com.tnkfactory.ad;

class AdMediaCallbackImpl implements AdMediaCallback {
	final AdMediaActivity activity;
	AdMediaCallbackImpl(AdMediaActivity aThis) {
		this.activity = aThis;
	}
	
	@Override
	public void onDismiss() {
		if (activity.listener != null) {
			activity.listener.onClose(1);
		}

		// Resetting the saved id to 0 means a later onShow returns false unless the item's id is
		// itself 0.
		AdIntervalChecker.saveLastItemId(activity, 0);
		
		// A report is sent only when reporting is enabled and both the media item and the reporter
		// exist.
		if (activity.reportEnabled && activity.mediaItem != null && activity.reporter != null) {
			activity.reporter.report(activity, activity.mediaItem, activity.listener,true);
		}					
		
		// The activity finishes only through AdMediaCompleteListenerB.onComplete; a cancel leaves
		// it open.
		activity.layout.gotoMarket(activity, activity.marketId,
				new AdMediaCompleteListenerB(this));
	}

	@Override
	public void onClose(int coseCode) {
		if (activity.listener != null) {
			activity.listener.onClose(0);
		}	
		
		if (activity.reportEnabled && activity.mediaItem != null && activity.reporter != null) {
			activity.reporter.report(activity, activity.mediaItem, activity.listener, true);
		}						

		AdIntervalChecker.saveLastItemId(activity, 0);
		
		activity.finish();
	}

	@Override
	public boolean onShow(ImageAdItem item) {
		if (activity.listener != null) {
			activity.listener.onShow();
		}

		if (activity.mediaItem != null) {
			AdIntervalChecker.recordShow(activity, activity.mediaItem);
		}				

		// True only when this item is the one whose video start was saved last. Example: a saved
		// id of 42 with item.id 42 gives true, while after any dismiss or close the saved id is 0,
		// so the result is false.
		boolean hasNext = item.id == AdIntervalChecker.getLastItemId(activity);

		AdImageShowThread t = new AdImageShowThread(this, item);
		t.start();

		return hasNext;
	}

	@Override
	public void onVideoStart(ImageAdItem item) {
		if (activity.listener != null) {
			activity.listener.onVideoCompleted(false);
		}

		// Saved before the action thread starts, so a following onShow for this item sees the
		// match.
		AdIntervalChecker.saveLastItemId(activity, item.id);

		AdVideoClickThread t = new AdVideoClickThread(this, item);
		t.start();
	}

	@Override
	public void onItemClick(ImageAdItem item) {

	}
}
