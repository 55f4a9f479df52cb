package com.igaworks.adpopcorn.style;

import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Offerwall style values keyed by the ApStyleManager.CustomStyle names: the defaults, overlaid by
 * what the host set through ApStyleManager. Colours are stored as ARGB Integers; getString gives
 * them as "#AARRGGBB" for Color.parseColor. Keys without their own value follow the theme colour.
 */
public class StyleConfig {

	private static StyleConfig instance;

	private final HashMap<String, Object> defaults = new HashMap<>();
	private final HashMap<String, Object> custom = new HashMap<>();

	/**
	 * Keys whose default is the current OFFERWALL_THEME_COLOR, so setThemeColor recolours them.
	 */
	private static final Set<String> THEME_KEYS = new HashSet<>(Arrays.asList(
			"TOP_BAR_BG_COLOR",
			"REWARD_VIEW_LINE_COLOR",
			"REWARD_VIEW_TEXT_COLOR",
			"COMMON_DIALOG_POSITIVE_BTN_BG_COLOR",
			"CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR",
			"CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR",
			"CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR"));

	private StyleConfig() {
		defaults.put("OFFERWALL_THEME_COLOR", ApStyleManager.ThemeStyle.BLUE_THEME);
		defaults.put("TERMS_OF_USE_OFFERWALL", "");
		defaults.put("OFFERWALL_TITLE_TEXT", "");
		defaults.put("TOP_BAR_TEXT_BOLD", true);
		defaults.put("TOP_BAR_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("TOP_BAR_TEXT_SIZE_DP", 18);
		defaults.put("TOP_BAR_HEIGHT", 50);
		defaults.put("TOP_BAR_SHADOW", true);
		defaults.put("TOP_BAR_CLOSE_BTN_RESOURCE_ID", -100);
		defaults.put("TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH", 24);
		defaults.put("TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT", 24);
		defaults.put("OFFERWALL_TITLE_LOGO_RESOURCE_ID", -100);
		defaults.put("BOTTOM_BAR_ICON_COLOR", 0xFFFFFFFF);
		defaults.put("BOTTOM_BAR_BG_COLOR", 0xFF343A40);
		defaults.put("BOTTOM_BAR_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("BOTTOM_BAR_HEIGHT", 40);
		defaults.put("COMMON_DIALOG_NEGATIVE_BTN_TEXT_COLOR", 0xFF495057);
		defaults.put("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR", 0xFFFFFFFF);
		defaults.put("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR", 0xFFCED4DA);
		defaults.put("COMMON_DIALOG_POSITIVE_BTN_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR", 0xFF212529);
		defaults.put("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR", 0xFFFFFFFF);
		defaults.put("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR", 0xFFF1F3F5);
		defaults.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR", 0xFFFFFFFF);
		defaults.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR", 0xFFCED4DA);
		defaults.put("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR", 0xFF495057);
		defaults.put("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("INSTALL_TYPE_BADGE_COLOR", 0xFF2F9E44);
		defaults.put("INSTALL_TYPE_BADGE_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("EXECUTE_TYPE_BADGE_COLOR", 0xFFE8590C);
		defaults.put("EXECUTE_TYPE_BADGE_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("OTHER_TYPE_BADGE_COLOR", 0xFF7048E8);
		defaults.put("OTHER_TYPE_BADGE_TEXT_COLOR", 0xFFFFFFFF);
		defaults.put("COMING_SOON_BADGE_LINE_COLOR", 0xFF868E96);
		defaults.put("COMING_SOON_BADGE_TEXT_COLOR", 0xFF868E96);
		defaults.put("REWARD_VIEW_CHECKED_TEXT_COLOR", 0xFFFFFFFF);
	}

	public static synchronized StyleConfig getInstance() {
		if (instance == null)
			instance = new StyleConfig();
		return instance;
	}

	private synchronized Object get(String key) {
		if (custom.containsKey(key))
			return custom.get(key);
		if (THEME_KEYS.contains(key))
			return get("OFFERWALL_THEME_COLOR");
		return defaults.get(key);
	}

	/**
	 * Numbers as they are; a colour given as a "#rrggbb" string is parsed; true is 1. Unknown keys
	 * and unparsable values give 0.
	 */
	public int getInt(String key) {
		Object value = get(key);
		try {
			if (value instanceof Number)
				return ((Number) value).intValue();
			if (value instanceof Boolean)
				return ((Boolean) value) ? 1 : 0;
			if (value instanceof String) {
				String text = ((String) value).trim();
				return text.startsWith("#") ? Color.parseColor(text) : Integer.parseInt(text);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Text values as they are; a number (a colour) as "#AARRGGBB"; unknown keys give "".
	 */
	public String getString(String key) {
		Object value = get(key);
		if (value == null)
			return "";
		if (value instanceof Number)
			return toHex(((Number) value).intValue());
		return String.valueOf(value);
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		if (value instanceof String)
			return Boolean.parseBoolean((String) value);
		return false;
	}

	public int getColor(String key) {
		return getInt(key);
	}

	public String getColorHex(String key) {
		return toHex(getInt(key));
	}

	private static String toHex(int color) {
		return String.format("#%08X", color);
	}

	/**
	 * Adds the given keys over the current custom values; a key set earlier and not given here
	 * keeps its value.
	 */
	public synchronized void setCustomStyle(HashMap styles) {
		if (styles == null)
			return;
		for (Object entry : styles.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			if (e.getKey() != null)
				custom.put(String.valueOf(e.getKey()), e.getValue());
		}
	}

	public synchronized void clearCustomStyle() {
		custom.clear();
	}
}
