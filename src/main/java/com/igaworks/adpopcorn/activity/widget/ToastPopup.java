package com.igaworks.adpopcorn.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with the SDK's rounded dark look.
 */
public class ToastPopup {

	private final Context context;

	public ToastPopup(Context context) {
		this.context = context;
	}

	/**
	 * duration is a Toast length (1 = long); heightScale is the screen's design scale (1280 high);
	 * gravity places it (with a margin from that edge).
	 */
	public void show(String message, int duration, double heightScale, int gravity) {
		TextView view = new TextView(context);
		view.setText(message);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * heightScale));
		view.setGravity(Gravity.CENTER);
		int padding = (int) (24 * heightScale);
		view.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#d9212529"));
		background.setCornerRadius((int) (40 * heightScale));
		view.setBackgroundDrawable(background);

		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, (int) (120 * heightScale));
		toast.show();
	}
}
