/*
 * Builds the SDK's view backgrounds and text colours from fixed colour constants: the bar and body
 * getters hand out rounded or flat shapes, buttons and the close button get pressed/normal state
 * lists, and tags get an outlined shape in the style's colour. Most create* and get* methods only
 * forward to a few builders, so a look change made in shape, topRounded, bottomRounded,
 * buttonBackground or tagBackground reaches every alias. Each call returns a new drawable, so
 * callers may change one without touching others.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The SDK's own backgrounds and colours: plain shapes in flat colours for the bars, bodies,
 * buttons and point tags of the list, detail, wall and web overlay, and drawables from embedded
 * image bytes. Tag and price styles: 0 free, 1 normal (paid), 2 web, 3 confirm.
 */
class AdStyleHelper {

	/** Button colours by index: 10-12 normal (grey, dark, blue), 13-15 the same pressed. */
	private static final int[] BUTTON_COLORS = {
		0xFFE4E4E4, 0xFF5A5A5A, 0xFF1F88D8, 0xFFC4C4C4, 0xFF3A3A3A, 0xFF1566A8
	};
	/**
	 * Indexed directly by style, so a style outside 0 to 3 throws ArrayIndexOutOfBoundsException;
	 * text colour and outline both come from here.
	 */
	private static final int[] TAG_COLORS = { 0xFF2E9E3E, 0xFF1F6FD0, 0xFFE07000, 0xFFD02020 };

	private static final int HEADER_COLOR = 0xFFE9EEF3;
	private static final int FOOTER_COLOR = 0xFFF1F1F1;
	private static final int BODY_COLOR = 0xFFFFFFFF;
	private static final int LIST_COLOR = 0xFFF7F7F7;

	private static GradientDrawable shape(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}

	private static GradientDrawable topRounded(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// GradientDrawable takes x,y radius pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so only the first four values round the top corners and the bar meets the
		// body squarely below.
		d.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		return d;
	}

	private static GradientDrawable bottomRounded(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// The mirror of topRounded: the last four values round only the bottom-right and
		// bottom-left corners.
		d.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });
		return d;
	}

	// ---- bars and bodies ---------------------------------------------------------------------------

	static Drawable headerBackground(Context context, float scale) {
		// The radius is in pixels: 6 times the caller's scale, so a scale of 2 gives 12 px
		// corners.
		return topRounded(HEADER_COLOR, 6 * scale);
	}

	static Drawable footerBackground(Context context, float scale) {
		return bottomRounded(FOOTER_COLOR, 6 * scale);
	}

	static Drawable bodyBackground(Context context, float scale) {
		// A flat colour without corners, so the body sits flush between the rounded header and
		// footer.
		return new ColorDrawable(BODY_COLOR);
	}

	static Drawable contentBackground(Context context, float scale) {
		return bodyBackground(context, scale);
	}

	static Drawable createHeaderBackground(Context context, float scale) {
		return headerBackground(context, scale);
	}

	static Drawable createPlainHeaderBackground(Context context) {
		return new ColorDrawable(HEADER_COLOR);
	}

	static Drawable createFooterBackground(Context context, float scale) {
		return footerBackground(context, scale);
	}

	static Drawable createListBackground(Context context, float scale) {
		return new ColorDrawable(LIST_COLOR);
	}

	static Drawable createTitleBarBackground(Context context, float scale) {
		return headerBackground(context, scale);
	}

	static Drawable createBottomBarBackground(Context context, float scale) {
		return footerBackground(context, scale);
	}

	static Drawable createBodyBackground(Context context, float scale) {
		return bodyBackground(context, scale);
	}

	// ---- buttons -------------------------------------------------------------------------------------

	/** A rounded button in colour normal, colour pressed while pressed (indices 10 to 15). */
	static Drawable buttonBackground(Context context, int normal, int pressed) {
		// Unlike the bars, the radius comes from the context's density rather than a passed scale:
		// density 3 gives 12 px.
		float radius = 4 * context.getResources().getDisplayMetrics().density;
		StateListDrawable d = new StateListDrawable();
		// The pressed entry must come before the empty state set, because StateListDrawable uses
		// the first entry that matches and the empty set matches every state. Example: normal 12
		// and pressed 15 give BUTTON_COLORS[2] and BUTTON_COLORS[5].
		d.addState(new int[] { android.R.attr.state_pressed }, shape(BUTTON_COLORS[pressed - 10], radius));
		d.addState(new int[] {}, shape(BUTTON_COLORS[normal - 10], radius));
		return d;
	}

	static Drawable createButtonBackground(Context context, int normal, int pressed) {
		return buttonBackground(context, normal, pressed);
	}

	static Drawable closeButtonDrawable(Context context) {
		StateListDrawable d = new StateListDrawable();
		// The same order as buttonBackground: pressed first, the empty-state default last.
		d.addState(new int[] { android.R.attr.state_pressed }, createDrawable(context, CloseButtonImages.pressed));
		d.addState(new int[] {}, createDrawable(context, CloseButtonImages.normal));
		return d;
	}

	/** A drawable from embedded image bytes. */
	static Drawable createDrawable(Context context, byte[] bytes) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	// ---- point tags and prices -----------------------------------------------------------------------

	static int tagTextColor(int style) {
		return TAG_COLORS[style];
	}

	static int getTextColor(int style) {
		return tagTextColor(style);
	}

	/** An outlined tag in the style's colour. */
	static Drawable tagBackground(Context context, int style) {
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable d = shape(0xFFFFFFFF, 3 * density);
		// The outline is at least 1 px; fractional densities are truncated, so density 0.75 gives
		// 1 px and 2.5 gives 2 px.
		d.setStroke((int) Math.max(1, density), TAG_COLORS[style]);
		return d;
	}

	static Drawable getBackground(Context context, int style) {
		return tagBackground(context, style);
	}

	static Drawable createPriceBackground(Context context, int style) {
		return tagBackground(context, style);
	}

	static int getPriceTextColor(int style) {
		return tagTextColor(style);
	}

	static String getPriceText(int style) {
		AdConfig config = AdConfig.getInstance();
		// Only styles 0 and 1 have their own text; every other style, 3 included, gets
		// webPriceText.
		return style == 0 ? config.freePriceText : style == 1 ? config.paidPriceText : config.webPriceText;
	}
}
