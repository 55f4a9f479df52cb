package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the five interstitial popups (InterstitialAdManager picks one per ad): the popup of
 * InterstitialAdView with a bar along its bottom that holds what the popup sets, each part shown
 * only once set: the action text (21), a hint (22) and one or two buttons (24 the ad's action,
 * which acts like a tap on the image; 25 closes). The ad's frame and close button images come with
 * the ad (setAdItem); without a close image the close button gets the SDK's.
 */
abstract class AdPopup extends InterstitialAdView {

	AdPopup(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
		RelativeLayout popUpFrame = (RelativeLayout) findView(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout bar = AdViewFactory.newLinearLayout(context, params, 20);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(8);
		bar.setPadding(pad, pad, pad, pad);
		bar.setBackgroundColor(Color.argb(200, 0, 0, 0));
		bar.setVisibility(View.GONE);

		TextView action = AdViewFactory.newTextView(context, new LinearLayout.LayoutParams(-2, -2), 21);
		action.setTextColor(Color.WHITE);
		action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		action.setGravity(Gravity.CENTER);
		action.setVisibility(View.GONE);
		bar.addView(action);

		TextView hint = AdViewFactory.newTextView(context, new LinearLayout.LayoutParams(-2, -2), 22);
		hint.setTextColor(Color.LTGRAY);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		hint.setGravity(Gravity.CENTER);
		hint.setVisibility(View.GONE);
		bar.addView(hint);

		LinearLayout buttons = AdViewFactory.newLinearLayout(context, new LinearLayout.LayoutParams(-1, -2), 23);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		Button main = AdViewFactory.newButton(context, new LinearLayout.LayoutParams(0, -2, 1), 24);
		main.setOnClickListener(this);
		main.setVisibility(View.GONE);
		buttons.addView(main);
		Button sub = AdViewFactory.newButton(context, new LinearLayout.LayoutParams(0, -2, 1), 25);
		sub.setOnClickListener(new PopupDismissListener(this));
		sub.setVisibility(View.GONE);
		buttons.addView(sub);
		bar.addView(buttons);

		popUpFrame.addView(bar);
	}

	private int dp(int value) {
		return (int) (getResources().getDisplayMetrics().density * value + 0.5f);
	}

	private void showText(int id, CharSequence text) {
		if (text == null || text.length() == 0) {
			return;
		}
		TextView view = (TextView) findView(id);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		findView(20).setVisibility(View.VISIBLE);
	}

	@Override
	public void setAdItem(InterstitialAdItem adItem) {
		super.setAdItem(adItem);
		Bitmap close = adItem.closeImage != null ? adItem.closeImage : EndCardResources.getCloseBitmap();
		if (adItem.frameImage != null) {
			setAdBitmaps(adItem.frameImage, close);
		} else {
			ImageButton closeButton = (ImageButton) findView(3);
			closeButton.setBackgroundColor(0);
			closeButton.setImageBitmap(close);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/** What to do for the points (HTML allowed). */
	public void setActionText(String text) {
		showText(21, text == null ? null : Html.fromHtml(text));
	}

	public void setHintText(String text) {
		showText(22, text);
	}

	/** The action button alone. */
	public void setButton(String text) {
		showText(24, text);
	}

	/** The action button and the close button. */
	public void setButtons(String mainText, String subText) {
		showText(24, mainText);
		showText(25, subText);
	}
}
