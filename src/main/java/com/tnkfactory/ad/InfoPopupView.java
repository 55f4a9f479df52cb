/*
 * Builds a dimmed full-screen overlay holding a white panel with a title bar (title and close
 * button), a scrolling text area and a small right-aligned footer line, and hands focus back to
 * the owning list when it closes. Callers fill it after creation through setTitle, setBottomText
 * and setContent, which look the text views up by the fixed ids below.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A text popup over the ad list, like the web overlay but with text: a title bar with a close
 * button, the content and a line at the bottom. Back or close removes it.
 */
@SuppressLint("ViewConstructor")
class InfoPopupView extends RelativeLayout implements View.OnClickListener {

	/**
	 * These ids tie the RelativeLayout rules (LEFT_OF, BELOW, ABOVE) to their views and let the
	 * setters find them, so they must stay distinct within the popup.
	 */
	private static final int ID_TITLE_BAR = 1;
	private static final int ID_TITLE = 2;
	private static final int ID_CLOSE = 3;
	private static final int ID_BOTTOM = 4;
	private static final int ID_CONTENT = 5;

	final AdListView owner;

	InfoPopupView(AdListView owner, boolean requestFocus) {
		super(owner.getContext());
		this.owner = owner;
		Context context = owner.getContext();
		float dp = AdSettings.getInstance(context).getDisplayInfo().density;
		setBackgroundColor(0x80000000);
		// Giving the dimmed backdrop a click listener makes it clickable, so taps outside the
		// panel are consumed here and never reach the list underneath.
		setOnClickListener(new EmptyClickListener());

		int[] wh = ViewUtils.getScreenSize(context);
		// The panel is 90% of the screen wide and 70% tall, centred: a 1080x1920 screen gives
		// 972x1344 pixels.
		LayoutParams lp = new LayoutParams((int) (wh[0] * 0.9f), (int) (wh[1] * 0.7f));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout panel = AdViewFactory.newRelativeLayout(context, lp, -1);
		panel.setBackgroundColor(Color.WHITE);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (TnkStyle.AdWall.Header.height * dp));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout bar = AdViewFactory.newRelativeLayout(context, lp, ID_TITLE_BAR);
		ViewUtils.setBackground(bar, AdStyleHelper.createPlainHeaderBackground(context));
		panel.addView(bar);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button close = AdViewFactory.newButton(context, lp, ID_CLOSE);
		close.setText(AdConfig.getInstance().closeText);
		close.setOnClickListener(this);
		bar.addView(close);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The title fills only the space left of the close button, so its centring is within that
		// remaining width.
		lp.addRule(RelativeLayout.LEFT_OF, ID_CLOSE);
		TextView title = AdViewFactory.newTextView(context, lp, ID_TITLE);
		title.setGravity(Gravity.CENTER);
		TnkStyle.AdWall.Header.applyTextStyle(title);
		bar.addView(title);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView bottom = AdViewFactory.newTextView(context, lp, ID_BOTTOM);
		bottom.setGravity(Gravity.RIGHT);
		bottom.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
		bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		TnkStyle.AdWall.Footer.applyTextStyle(bottom);
		panel.addView(bottom);

		// The scroll area sits between the title bar and the footer, so long content scrolls
		// without covering either.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		lp.addRule(RelativeLayout.ABOVE, ID_BOTTOM);
		ScrollView scroll = new ScrollView(context);
		scroll.setLayoutParams(lp);
		TextView content = AdViewFactory.newTextView(context, null, ID_CONTENT);
		int pad = (int) (12 * dp);
		content.setPadding(pad, pad, pad, pad);
		content.setTextColor(0xFF404040);
		scroll.addView(content);
		panel.addView(scroll);

		addView(panel);
		// Focus is what lets the back key reach onKeyDown; touch mode needs
		// setFocusableInTouchMode or the request is refused.
		if (requestFocus) {
			setFocusableInTouchMode(true);
			requestFocus();
		}
	}

	static InfoPopupView create(AdListView owner, boolean requestFocus) {
		InfoPopupView popup = new InfoPopupView(owner, requestFocus);
		// Match-parent params make the overlay cover the whole parent it is added to.
		popup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return popup;
	}

	void setTitle(String title) {
		((TextView) findViewById(ID_TITLE)).setText(title);
	}

	void setBottomText(String text) {
		((TextView) findViewById(ID_BOTTOM)).setText(text);
	}

	void setContent(String text) {
		((TextView) findViewById(ID_CONTENT)).setText(text);
	}

	/**
	 * The parent check makes a second close harmless, and focus goes back to the owner so it
	 * receives key events again.
	 */
	private void close() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		owner.requestFocus();
	}

	@Override
	public void onClick(View v) {
		close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back press closes the popup; every other key returns false and passes on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			close();
			return true;
		}
		return false;
	}
}
