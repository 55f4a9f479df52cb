package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A screen the SDK lays over the publisher's activity (its content view), or over the window
 * when there is no activity. show attaches it (with the enter animation, if one is set) and
 * reports onShow; removeFromParent detaches it (with the exit animation) and reports onClose with
 * closeCode. Subclasses hook in: onInit before attaching, onShow / onShown when it has appeared,
 * onHide / onHidden when it starts to go, onDismiss when it is gone.
 */
abstract class AdBaseView extends AdLayout {

	/** The context the screen was made for; the same as context. */
	Context hostContext = null;
	TnkAdListener listener = null;
	/** How the screen closed, as the listener's onClose gets it. */
	int closeCode = 0;
	/** When the screen was shown; 1 in clickState once a click is being handled. */
	long clickTime = 0;
	int clickState = 0;

	private int animationIn = 0;
	private int animationOut = 0;
	private ViewGroup containerView = null;
	private WindowOverlay overlay = null;

	AdBaseView(Context context) {
		super(context);
		this.hostContext = context;
	}

	@Override
	public AdLayout parentLayout() {
		return null;
	}

	@Override
	public void removeFromParent() {
		removeFromParent(false);
	}

	protected void onInit() {
	}

	protected void onShow() {
	}

	protected void onShown() {
	}

	protected void onHide() {
	}

	protected void onHidden() {
	}

	protected void onDismiss() {
	}

	public void setListener(TnkAdListener listener) {
		this.listener = listener;
	}

	/** AnimationFactory codes of the enter and exit animations; 0 shows and removes at once. */
	public void setAnimationType(int in, int out) {
		this.animationIn = in;
		this.animationOut = out;
	}

	public void show(Activity activity) {
		if (activity != null) {
			this.activity = activity;
		}
		onInit();
		clickTime = System.currentTimeMillis();
		ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null) {
			containerView = content;
			content.addView(this);
		} else {
			overlay = new WindowOverlay(this, context);
			overlay.show(this);
		}
		if (animationIn > 0) {
			Animation animation = AnimationFactory.getEnterAnimation(animationIn);
			animation.setAnimationListener(new AdAnimationListener(this));
			startAnimation(animation);
		} else {
			requestFocus();
			onAppear();
		}
	}

	void onAppear() {
		onShow();
		onShown();
		if (listener != null) {
			listener.onShow();
		}
	}

	public void removeFromParent(boolean animate) {
		onHide();
		onHidden();
		if (animate && animationOut > 0) {
			Animation animation = AnimationFactory.getExitAnimation(animationOut);
			animation.setAnimationListener(new AdAnimationEndListener(this));
			startAnimation(animation);
		} else {
			hideContent();
			release();
			onDisappear();
		}
	}

	public void removeFromParentWithCloseEvent(boolean animate, int code) {
		closeCode = code;
		removeFromParent(animate);
	}

	void hideContent() {
		setVisibility(View.GONE);
	}

	/** Detaches the screen from its container or window. */
	void release() {
		hideProgress();
		if (overlay != null) {
			overlay.dismiss();
			overlay = null;
		} else if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		containerView = null;
		recycle();
	}

	/** Frees what the screen holds (its bitmaps) once it is gone. */
	protected void recycle() {
	}

	/** A click is being followed up (asking the server where the ad opens): shows the spinner. */
	void startTracking(Context context) {
		showLoading(context);
	}

	/** The follow-up of a click is done: the spinner goes. */
	void prepareAd() {
		hideLoading();
	}

	void onDisappear() {
		onDismiss();
		if (listener != null) {
			listener.onClose(closeCode);
		}
	}

	/** The activity view the screen was added to; null when it sits in its own window. */
	ViewGroup getContainerView() {
		return containerView;
	}

	View findView(int id) {
		return findViewById(id);
	}

	void showLoading(Context context) {
		showProgress(context);
	}

	void hideLoading() {
		hideProgress();
	}
}
