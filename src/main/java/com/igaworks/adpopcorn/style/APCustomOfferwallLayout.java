package com.igaworks.adpopcorn.style;

/**
 * 오퍼월 레이아웃 설정 클래스
 *
 */
public class APCustomOfferwallLayout {
	/**
	 * 오퍼월 높이 설정
	 */
	public static int height;
	/**
	 * 오퍼월 그리드 세로모드 Column 설정
	 */
	public static int portraitNumColumns = 1;
	/**
	 * 오퍼월 그리드 가로모드 Column 설정
	 */
	public static int landscapeNumColumns = 2;
	/**
	 * 그리드 아이템 세로모드 세로 Margin 설정
	 */
	public static int portraitVerticalSpacing;
	/**
	 * 그리드 아이템 세로모드 가로 Margin 설정
	 */
	public static int portraitHorizontalSpacing;
	/**
	 * 그리드 아이템 가로모드 세로 Margin 설정
	 */
	public static int landscapeVerticalSpacing;
	/**
	 * 그리드 아이템 가로모드 가로 Margin 설정
	 */
	public static int landscapeHorizontalSpacing;

	/**
	 * 오퍼월 레이아웃 Resource 설정
	 */
	public static int layoutResId;
	/**
	 * Resource ids for custom grid item views. 0 means unset, the value that init() restores.
	 */
	public static int backgroundLayoutResId;
	public static int campaignIconIvResId;
	public static int videoIconIvResId;
	public static int badgeIconIvResId;
	public static int titleTvResId;
	public static int scheduleTvResId;
	public static int rewardTvResId;
	public static int partiTypeTvResId;
	public static int conditionTvResId;
	public static boolean specialOfferVisibility;


	/**
	 * 오퍼월 커스터마이징 설정정보 초기화
	 */
	public static void init() {
		// Restores every field to its declared default: 1 portrait column and 2 landscape columns,
		// everything else 0 or false. Keep this in sync with the field initializers.
		height = 0;
		portraitNumColumns = 1;
		landscapeNumColumns = 2;
		portraitVerticalSpacing = 0;
		portraitHorizontalSpacing = 0;
		landscapeVerticalSpacing = 0;
		landscapeHorizontalSpacing = 0;
		layoutResId = 0;
		backgroundLayoutResId = 0;
		campaignIconIvResId = 0;
		videoIconIvResId = 0;
		badgeIconIvResId = 0;
		titleTvResId = 0;
		scheduleTvResId = 0;
		rewardTvResId = 0;
		partiTypeTvResId = 0;
		conditionTvResId = 0;
		specialOfferVisibility = false;
	}
}
