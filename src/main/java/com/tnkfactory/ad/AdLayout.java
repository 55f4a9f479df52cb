package com.tnkfactory.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Base of the SDK's screens built in code. A screen may sit inside a parent screen (a detail page
 * in its list); refreshAdList goes up to the parent. The progress spinner is one shared dialog, so
 * whichever screen hides it hides the one a child showed.
 */
public abstract class AdLayout extends RelativeLayout {

	/** What a screen opened for an ad tells when it is done. */
	public interface OnCompleteListener {
		default void onComplete() {
		}

		default void onCompleteDelayed() {
		}

		default void onError() {
		}

		default void onCancel() {
		}
	}

	private static Dialog progress = null;

	Context context = null;
	Activity activity = null;

	AdLayout(Context context) {
		super(context);
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	public abstract AdLayout parentLayout();

	public abstract void removeFromParent();

	View findChildView(int id) {
		return findViewById(id);
	}

	void refreshAdList() {
		AdLayout parent = parentLayout();
		if (parent != null) {
			parent.refreshAdList();
		}
	}

	/** Loads what the screen shows (images and such); called off the main thread. */
	void loadContent(Activity activity) {
	}

	/**
	 * Opens the market page of the ad the screen shows (marketId: its id in the market, the
	 * package); the listener hears onComplete once it is open, onError when nothing could open it.
	 */
	void gotoMarket(Activity activity, String marketId, OnCompleteListener listener) {
		String opened = ViewUtils.openMarket(activity, marketId, false);
		if (listener != null) {
			if (opened != null) {
				listener.onComplete();
			} else {
				listener.onError();
			}
		}
	}

	/** Shows the spinner over the context's window (unless the list style turns it off). */
	void showProgress(Context context) {
		if (!TnkStyle.AdWall.showProgress || progress != null || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return;
		}
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		RelativeLayout frame = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar bar = new ProgressBar(context);
		bar.setLayoutParams(lp);
		frame.addView(bar);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(frame);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			dialog.show();
			progress = dialog;
		} catch (Exception e) {
			Logger.e("progress : " + e);
		}
	}

	void hideProgress() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				// the window is already gone
			}
			progress = null;
		}
	}
}
