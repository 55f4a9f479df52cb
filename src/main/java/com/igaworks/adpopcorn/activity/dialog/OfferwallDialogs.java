package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * The SDK's code-built dialogs: a card centred on a dimmed full-window dialog, in the theme of
 * the window it opens over, with the COMMON_DIALOG_* colours for its buttons.
 */
public class OfferwallDialogs {

	/**
	 * android.R.style.Theme_Translucent_NoTitleBar_Fullscreen when the activity's window is
	 * fullscreen, else Theme_Translucent_NoTitleBar.
	 */
	public static int getDialogStyle(Context context) {
		try {
			if (context instanceof Activity) {
				int flags = ((Activity) context).getWindow().getAttributes().flags;
				if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
					return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			}
		} catch (Exception e) {
		}
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	public static int getDialogTheme(Context context) {
		return getDialogStyle(context);
	}

	// ─── Shared building blocks of the SDK's dialogs ────────────────────

	static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	static GradientDrawable shape(int fill, int line, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(fill);
		drawable.setCornerRadius(radius);
		if (line != 0)
			drawable.setStroke(2, line);
		return drawable;
	}

	/**
	 * ratio of the screen width in landscape, 85 % of it in portrait.
	 */
	static int cardWidth(Context context, boolean landscape, float ratio) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return (int) (screenWidth * (landscape ? ratio : 0.85f));
	}

	/**
	 * Puts the card in the middle of a dimmed root that fills the dialog's window.
	 */
	static void setCard(Dialog dialog, View card, int width) {
		FrameLayout root = new FrameLayout(dialog.getContext());
		root.setBackgroundColor(Color.parseColor("#99000000"));
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		root.addView(card, cardParams);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	static LinearLayout card(Context context) {
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundDrawable(shape(Color.WHITE, 0, dp(context, 10)));
		return card;
	}

	static TextView text(Context context, String value, float sizeSp, int color, boolean bold) {
		TextView view = new TextView(context);
		view.setText(value == null ? "" : value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTextColor(color);
		view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}

	/**
	 * A button in the colours of stylePrefix ("COMMON_DIALOG" or "CAMPAIGN_DIALOG"). A null
	 * listener dismisses the dialog.
	 */
	static TextView button(final Dialog dialog, String label, boolean positive, String stylePrefix, final View.OnClickListener listener) {
		Context context = dialog.getContext();
		StyleConfig style = StyleConfig.getInstance();
		String kind = positive ? "_POSITIVE_BTN_" : "_NEGATIVE_BTN_";
		int fill = style.getColor(stylePrefix + kind + "BG_COLOR");
		int line = positive ? 0 : style.getColor(stylePrefix + kind + "LINE_COLOR");
		TextView button = text(context, label, 15, style.getColor(stylePrefix + kind + "TEXT_COLOR"), positive);
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setBackgroundDrawable(shape(fill, line, dp(context, 6)));
		int padding = dp(context, 10);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				else
					dialog.dismiss();
			}
		});
		return button;
	}

	/**
	 * A row of buttons that share the width equally.
	 */
	static LinearLayout buttonRow(Context context, TextView... buttons) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int gap = dp(context, 8);
		for (int i = 0; i < buttons.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			if (i > 0)
				params.leftMargin = gap;
			row.addView(buttons[i], params);
		}
		return row;
	}

	/**
	 * A scroll view no taller than 55 % of the screen, for long texts.
	 */
	static ScrollView boundedScroll(final Context context) {
		return new ScrollView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int max = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.55f);
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
			}
		};
	}

	/**
	 * Title, message and one or two buttons (left: negative, right: positive). Each button runs
	 * its listener, which dismisses the dialog when it wants to.
	 */
	public static class ConfirmDialog extends Dialog {

		/**
		 * Two buttons. The last argument is null at every caller and not used.
		 */
		public ConfirmDialog(Context context, int theme, String title, String message, float widthRatio,
				String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener,
				boolean landscape, Object unused) {
			super(context, theme);
			build(title, message, widthRatio, landscape,
					button(this, leftText, false, "COMMON_DIALOG", leftListener),
					button(this, rightText, true, "COMMON_DIALOG", rightListener));
		}

		/**
		 * One button.
		 */
		public ConfirmDialog(Context context, int theme, String title, String message, float widthRatio,
				String buttonText, View.OnClickListener listener, boolean landscape, Object unused) {
			super(context, theme);
			build(title, message, widthRatio, landscape, button(this, buttonText, true, "COMMON_DIALOG", listener));
		}

		/**
		 * One button; buttonCount is 1 at every caller (one text and one listener are given).
		 */
		public ConfirmDialog(Context context, int theme, String title, String message, int buttonCount, float widthRatio,
				String buttonText, View.OnClickListener listener, boolean landscape, Object unused) {
			this(context, theme, title, message, widthRatio, buttonText, listener, landscape, unused);
		}

		private void build(String title, String message, float widthRatio, boolean landscape, TextView... buttons) {
			Context context = getContext();
			LinearLayout card = card(context);
			int padding = dp(context, 20);
			card.setPadding(padding, padding, padding, padding);

			TextView titleView = text(context, title, 18, Color.parseColor("#212529"), true);
			card.addView(titleView);

			ScrollView scroll = boundedScroll(context);
			TextView messageView = text(context, message, 15, Color.parseColor("#495057"), false);
			messageView.setLineSpacing(0, 1.2f);
			scroll.addView(messageView);
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollParams.topMargin = dp(context, 12);
			scrollParams.bottomMargin = dp(context, 18);
			card.addView(scroll, scrollParams);

			card.addView(buttonRow(context, buttons));
			setCard(this, card, cardWidth(context, landscape, widthRatio));
		}
	}

	/**
	 * A spinner over the dimmed window while a request runs.
	 */
	public static class ProgressDialog2 extends Dialog {

		public ProgressDialog2(Context context, int theme) {
			super(context, theme);
			FrameLayout root = new FrameLayout(context);
			root.setBackgroundColor(Color.parseColor("#66000000"));
			ProgressBar progress = new ProgressBar(context);
			root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			setContentView(root);
			Window window = getWindow();
			if (window != null) {
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}
}
