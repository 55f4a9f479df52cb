package com.igaworks.adpopcorn.cores.common;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * Text styling of the code-built views (sizes are design pixels at 720x1280, multiplied by the
 * scale given), and the colours and labels of a campaign's type badge.
 */
public class TextStyler {

	/**
	 * Size used when 0 is given.
	 */
	private static final int DEFAULT_SIZE = 20;

	/**
	 * maxLines 0 leaves the line count open; 1 makes a single line. gravity 0 keeps the view's
	 * gravity. bold overrides style.
	 */
	public static void applyStyle(TextView view, String text, int size, int gravity, int color, Typeface typeface,
			int style, int maxLines, TextUtils.TruncateAt truncateAt, boolean bold, double scale) {
		if (view == null)
			return;
		view.setText(text == null ? "" : text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((size > 0 ? size : DEFAULT_SIZE) * scale));
		if (gravity != 0)
			view.setGravity(gravity);
		view.setTextColor(color);
		view.setTypeface(typeface != null ? typeface : Typeface.DEFAULT, bold ? Typeface.BOLD : style);
		if (maxLines == 1) {
			view.setSingleLine(true);
		} else if (maxLines > 1) {
			view.setMaxLines(maxLines);
		}
		if (maxLines > 0 && truncateAt != null)
			view.setEllipsize(truncateAt);
	}

	/**
	 * applyStyle with gravity third and size fourth.
	 */
	public static void apply(TextView view, String text, int gravity, int size, int color, Typeface typeface,
			int style, int maxLines, TextUtils.TruncateAt truncateAt, boolean bold, double scale) {
		applyStyle(view, text, size, gravity, color, typeface, style, maxLines, truncateAt, bold, scale);
	}

	/**
	 * Install types (the app is checked on the device), execute types (an app is opened), video
	 * types, and the rest.
	 */
	private static boolean isInstallType(int type) {
		return type == 6 || type == 7 || type == 23;
	}

	private static boolean isExecuteType(int type) {
		return type == 10 || type == 25;
	}

	private static boolean isVideoType(int type) {
		return type == 16 || type == 26 || type == 27;
	}

	public static int getTextColor(int type) {
		if (isInstallType(type))
			return StyleConfig.getInstance().getColor("INSTALL_TYPE_BADGE_TEXT_COLOR");
		if (isExecuteType(type))
			return StyleConfig.getInstance().getColor("EXECUTE_TYPE_BADGE_TEXT_COLOR");
		return StyleConfig.getInstance().getColor("OTHER_TYPE_BADGE_TEXT_COLOR");
	}

	public static int getBadgeColor(int type) {
		if (isInstallType(type))
			return StyleConfig.getInstance().getColor("INSTALL_TYPE_BADGE_COLOR");
		if (isExecuteType(type))
			return StyleConfig.getInstance().getColor("EXECUTE_TYPE_BADGE_COLOR");
		return StyleConfig.getInstance().getColor("OTHER_TYPE_BADGE_COLOR");
	}

	public static String getRewardLabel(LanguageResource labels, int type) {
		if (labels == null)
			return "";
		if (isInstallType(type))
			return labels.installTypeLabel;
		if (isExecuteType(type))
			return labels.executeTypeLabel;
		if (isVideoType(type))
			return labels.videoTypeLabel;
		return labels.otherTypeLabel;
	}
}
