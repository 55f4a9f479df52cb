package com.igaworks.adpopcorn.style;

import java.util.HashMap;

/**
 * Custom Style 관리 클래스
 */
public class ApStyleManager {

	/**
	 * Opaque ARGB colors (high byte 0xFF) that can be passed to setThemeColor or stored under
	 * OFFERWALL_THEME_COLOR.
	 */
	public class ThemeStyle {
		public static final int BLUE_THEME = 0xFF3D7CAF;
		public static final int RED_THEME = 0xFF9D261C;
		public static final int YELLOW_THEME = 0xFFFFBA03;
	}

	/**
	 * Keys for the map passed to setCustomOfferwallStyle. Each value equals its constant name, so
	 * a raw string key matches the constant. Renaming a value breaks callers that use the raw
	 * string.
	 */
	public class CustomStyle {
		/**
		 * 오퍼월 테마 컬러 변경
		 */
		public static final String OFFERWALL_THEME_COLOR = "OFFERWALL_THEME_COLOR";
		public static final String TERMS_OF_USE_OFFERWALL = "TERMS_OF_USE_OFFERWALL";
		/**
		 * 오퍼월 화면 상단 텍스트 변경
		 */
		public static final String OFFERWALL_TITLE_TEXT = "OFFERWALL_TITLE_TEXT";
		/**
		 * 오퍼월 타이틀 영역의 텍스트 Bold 설정
		 */
		public static final String TOP_BAR_TEXT_BOLD = "TOP_BAR_TEXT_BOLD";

		/**
		 * 오퍼월 타이틀 영역 텍스트 컬러 변경
		 */
		public static final String TOP_BAR_TEXT_COLOR = "TOP_BAR_TEXT_COLOR";
		/**
		 * 오퍼월 타이틀 영역 텍스트 크기 변경 (dp)
		 */
		public static final String TOP_BAR_TEXT_SIZE_DP = "TOP_BAR_TEXT_SIZE_DP";
		/**
		 * 오퍼월 타이틀 영역 높이 변경
		 */
		public static final String TOP_BAR_HEIGHT = "TOP_BAR_HEIGHT";
		/**
		 * 오퍼월 타이틀 영역 배경 컬러 변경
		 */
		public static final String TOP_BAR_BG_COLOR = "TOP_BAR_BG_COLOR";

		/**
		 * 오퍼월 타이틀 영역 하단 그림자 여부 설정
		 */
		public static final String TOP_BAR_SHADOW = "TOP_BAR_SHADOW";
		/**
		 * 오퍼월 화면 상단 타이틀 영역의 닫기버튼 변경
		 */
		public static final String TOP_BAR_CLOSE_BTN_RESOURCE_ID = "TOP_BAR_CLOSE_BTN_RESOURCE_ID";
		/**
		 * 오퍼월 화면 상단 타이틀 영역의 닫기버튼 Width 변경
		 */
		public static final String TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH = "TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH";
		/**
		 * 오퍼월 화면 상단 타이틀 영역의 닫기버튼 Height 변경
		 */
		public static final String TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT = "TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT";
		/**
		 * 오퍼월 화면 상단 로고 변경
		 */
		public static final String OFFERWALL_TITLE_LOGO_RESOURCE_ID = "OFFERWALL_TITLE_LOGO_RESOURCE_ID";
		/**
		 * 오퍼월 화면 하단 바 아이콘 컬러 변경
		 */
		public static final String BOTTOM_BAR_ICON_COLOR = "BOTTOM_BAR_ICON_COLOR";
		/**
		 * 오퍼월 화면 하단 바 배경 컬러 변경
		 */
		public static final String BOTTOM_BAR_BG_COLOR = "BOTTOM_BAR_BG_COLOR";
		/**
		 * 오퍼월 화면 하단 바 텍스트 컬러 변경
		 */
		public static final String BOTTOM_BAR_TEXT_COLOR = "BOTTOM_BAR_TEXT_COLOR";
		/**
		 * 오퍼월 화면 하단 바 높이 변경
		 */
		public static final String BOTTOM_BAR_HEIGHT = "BOTTOM_BAR_HEIGHT";

		/**
		 * 공통 다이얼로그 Negative 버튼 텍스트 컬러 변경
		 */
		public static final String COMMON_DIALOG_NEGATIVE_BTN_TEXT_COLOR = "COMMON_DIALOG_NEGATIVE_BTN_TEXT_COLOR";
		/**
		 * 공통 다이얼로그 Negative 버튼 배경 컬러 변경
		 */
		public static final String COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR = "COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR";
		/**
		 * 공통 다이얼로그 Negative 버튼 라인 컬러 변경
		 */
		public static final String COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR = "COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR";
		/**
		 * 공통 다이얼로그 Positive 버튼 텍스트 컬러 변경
		 */
		public static final String COMMON_DIALOG_POSITIVE_BTN_TEXT_COLOR = "COMMON_DIALOG_POSITIVE_BTN_TEXT_COLOR";
		/**
		 * 공통 다이얼로그 Positive 버튼 배경 컬러 변경
		 */
		public static final String COMMON_DIALOG_POSITIVE_BTN_BG_COLOR = "COMMON_DIALOG_POSITIVE_BTN_BG_COLOR";

		/**
		 * 캠페인 다이얼로그 타이틀 텍스트 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_TITLE_TEXT_COLOR = "CAMPAIGN_DIALOG_TITLE_TEXT_COLOR";
		/**
		 * 캠페인 다이얼로그 상단 배경 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR = "CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR";
		/**
		 * 캠페인 다이얼로그 하단 배경 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR = "CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR";
		/**
		 * 캠페인 다이얼로그 리워드 영역 텍스트 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR = "CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR";
		/**
		 * 캠페인 다이얼로그 리워드 영역 라인 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR = "CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR";
		/**
		 * 캠페인 다이얼로그 Negative 버튼 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR = "CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR";
		/**
		 * 캠페인 다이얼로그 Negative 버튼 라인 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR = "CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR";
		/**
		 * 캠페인 다이얼로그 Negative 버튼 텍스트 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR = "CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR";
		/**
		 * 캠페인 다이얼로그 Positive 버튼 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR = "CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR";
		/**
		 * 캠페인 다이얼로그 Positive 버튼 텍스트 컬러 변경
		 */
		public static final String CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR = "CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR";
		/**
		 * 캠페인 Install type Badge 배경 컬러 변경
		 */
		public static final String INSTALL_TYPE_BADGE_COLOR = "INSTALL_TYPE_BADGE_COLOR";
		/**
		 * 캠페인 Install type Badge 텍스트 컬러 변경
		 */
		public static final String INSTALL_TYPE_BADGE_TEXT_COLOR = "INSTALL_TYPE_BADGE_TEXT_COLOR";
		/**
		 * 캠페인 Execute type Badge 배경 컬러 변경
		 */
		public static final String EXECUTE_TYPE_BADGE_COLOR = "EXECUTE_TYPE_BADGE_COLOR";
		/**
		 * 캠페인 Execute type Badge 텍스트 컬러 변경
		 */
		public static final String EXECUTE_TYPE_BADGE_TEXT_COLOR = "EXECUTE_TYPE_BADGE_TEXT_COLOR";
		/**
		 * 캠페인 Other type Badge 배경 컬러 변경
		 */
		public static final String OTHER_TYPE_BADGE_COLOR = "OTHER_TYPE_BADGE_COLOR";
		/**
		 * 캠페인 Other type Badge 텍스트 컬러 변경
		 */
		public static final String OTHER_TYPE_BADGE_TEXT_COLOR = "OTHER_TYPE_BADGE_TEXT_COLOR";
		/**
		 * 곧 만나요 Badge 라인 컬러 변경
		 */
		public static final String COMING_SOON_BADGE_LINE_COLOR = "COMING_SOON_BADGE_LINE_COLOR";
		/**
		 * 곧 만나요 Badge 텍스트 컬러 변경
		 */
		public static final String COMING_SOON_BADGE_TEXT_COLOR = "COMING_SOON_BADGE_TEXT_COLOR";
		/**
		 * 리워드 영역 라인 컬러 변경
		 */
		public static final String REWARD_VIEW_LINE_COLOR = "REWARD_VIEW_LINE_COLOR";
		/**
		 * 리워드 영역 텍스트 컬러 변경
		 */
		public static final String REWARD_VIEW_TEXT_COLOR = "REWARD_VIEW_TEXT_COLOR";
		/**
		 * 리워드 영역 체크된 텍스트 컬러 변경
		 */
		public static final String REWARD_VIEW_CHECKED_TEXT_COLOR = "REWARD_VIEW_CHECKED_TEXT_COLOR";
	}

	/**
	 * 오퍼월 화면의 스타일을 초기화.
	 */
	public static void clearCustomOfferwallStyle() {
		// Acts on the shared StyleConfig instance, so it affects every caller, not a single
		// screen.
		StyleConfig.getInstance().clearCustomStyle();
	}

	/**
	 * 오퍼월 화면의 스타일을 변경.
	 * @param styles 변경할 스타일
	 */
	public static void setCustomOfferwallStyle(HashMap styles) {
		// Passes the map straight to StyleConfig. It is a raw HashMap, so this method checks
		// neither keys nor value types. Use CustomStyle constants as keys.
		StyleConfig.getInstance().setCustomStyle(styles);
	}

	/**
	 * @deprecated
	 * setCustomOfferwallStyle 함수 사용으로 대체
	 */
	@Deprecated
	public static void setOfferwallTitle(String title) {
		// Each deprecated setter builds a new map that holds only its own key and hands it to
		// setCustomStyle. The title goes in as a String, while colors and resource ids go in as
		// boxed Integers.
		HashMap styleMap = new HashMap();
		styleMap.put(ApStyleManager.CustomStyle.OFFERWALL_TITLE_TEXT, title);
		StyleConfig.getInstance().setCustomStyle(styleMap);
	}

	/**
	 * @deprecated
	 * setCustomOfferwallStyle 함수 사용으로 대체
	 */
	@Deprecated
	public static void setOfferwallTitleBackgroundColor(int color) {
		HashMap styleMap = new HashMap();

		// One color sets both the top and bottom bar backgrounds, so the two bars cannot differ
		// through this method.
		styleMap.put(ApStyleManager.CustomStyle.TOP_BAR_BG_COLOR, color);

		styleMap.put(ApStyleManager.CustomStyle.BOTTOM_BAR_BG_COLOR, color);

		StyleConfig.getInstance().setCustomStyle(styleMap);
	}

	/**
	 * @deprecated
	 * setCustomOfferwallStyle 함수 사용으로 대체
	 */
	@Deprecated
	public static void setOfferwallTitleColor(int color) {
		HashMap styleMap = new HashMap();
		styleMap.put(ApStyleManager.CustomStyle.TOP_BAR_TEXT_COLOR, color);
		StyleConfig.getInstance().setCustomStyle(styleMap);
	}

	/**
	 * @deprecated
	 * setCustomOfferwallStyle 함수 사용으로 대체
	 */
	@Deprecated
	public static void setOfferwallTitleLogo(int drawableRes) {
		HashMap styleMap = new HashMap();
		// drawableRes is stored as a drawable resource id under the logo key.
		styleMap.put(ApStyleManager.CustomStyle.OFFERWALL_TITLE_LOGO_RESOURCE_ID, drawableRes);
		StyleConfig.getInstance().setCustomStyle(styleMap);
	}

	/**
	 * @deprecated
	 * setCustomOfferwallStyle 함수 사용으로 대체
	 */
	@Deprecated
	public static void setThemeColor(int themeColor) {
		HashMap styleMap = new HashMap();
		// themeColor is autoboxed to Integer. ThemeStyle values or any ARGB int can be passed.
		styleMap.put(ApStyleManager.CustomStyle.OFFERWALL_THEME_COLOR, themeColor);
		StyleConfig.getInstance().setCustomStyle(styleMap);
	}
}
