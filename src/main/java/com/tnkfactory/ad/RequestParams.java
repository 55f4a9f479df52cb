/*
 * Holds the device, app and user attributes that a requester shares across its requests, and turns
 * them into request ValueObjects. buildBaseRequest writes phone fields, app and market fields,
 * fixed flags rendered as "Y" or "N", and user fields. buildRequest adds session and install data
 * to that base. buildFullRequest carries only phone, user, session and install fields. User fields
 * not set through the setters are loaded from AdIntervalChecker and kept here once found.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Build;

import com.tnkfactory.framework.vo.ValueObject;

class RequestParams {
	
	String appName = null;
	String appPackage = null;
	String appVersion = null;
	String osVersion = null;
	
	String phoneModel = null;
	String phoneOs = null;
	String phoneCountry = null;
	String phoneLanguage = null;
	int phoneTimezone = 0;

	String deviceId = null;
	String deviceKey = null;
	
	String adId = null;
	String advertiserId = null;
	long prevAppId = 0;
	/** The ad being shown, for the video screens. */
	long appId = 0;
	boolean tabletYn = false;
	String phoneTelco = null;
	
	String userAgent = null;
	
	String userSex = null;
	/**
	 * -1 means unknown; fillUserInfo treats any value of 0 or below as unset and looks up the
	 * stored birth.
	 */
	int userBirth = -1;
	String userCategory = null;
	String userCategoryExt = null;
	
	boolean hasTmarket = false;
	boolean hasKmarket = false;
	boolean hasOmarket = false;
	
	// trace log
	boolean doTrace = false;
	boolean adidLimit = false;
	
	boolean cpmFlag = false;
	
	boolean pkgrYn = false;
	boolean ivYn = false;
	
	String instMarket = null;
	
	/**
	 * Sent unchanged as root_yn and vm_yn, with "N" as the default for both.
	 */
	String rootYn = "N";
	String vmYn = "N";
	
	int resCode = 0;
	
	float scaleX = 1;
	float scaleY = 1;
	float screenDp = 320;
	
	String errorMessage = null;
	
	private void fillPhoneInfo(ValueObject vo) {
		vo.set("ph_mdl", phoneModel);
		vo.set("ph_os", phoneOs);
		vo.set("ph_ntn", phoneCountry);
		vo.set("ph_lang", phoneLanguage);
		vo.set("ph_telco", phoneTelco);
		vo.set("ph_tz", phoneTimezone);
		// Booleans go out as the strings "Y" or "N", not as boolean values.
		vo.set("tblt_yn", tabletYn ? "Y" : "N");
	}
	
	private void fillUserInfo(Context context, ValueObject vo) {
		
		// A null field is reloaded from storage on every build until a value is found; after that
		// it stays cached here and later builds skip the lookup. A key whose value stays null, or
		// for birth not positive, is left out of the request.
		if (userSex == null) {
			userSex = AdIntervalChecker.getUserSex(context);
		}
		if (userSex != null) vo.set("user_sex", userSex);
		
		if (userBirth <= 0) {
			userBirth = AdIntervalChecker.getUserBirth(context);
		}
		if (userBirth > 0) vo.set("user_brth", userBirth);
		
		if (userCategory == null) {
			userCategory = AdIntervalChecker.getUserCategory(context);
		}
		if (userCategory != null) vo.set("user_cat", userCategory);
		
		if (userCategoryExt == null) {
			userCategoryExt = AdIntervalChecker.getUserCategoryExt(context);
		}
		if (userCategoryExt != null) vo.set("user_cat_ext", userCategoryExt);
	}
	
	/**
	 * 설치된 마켓 플래그를 '|'로 이어 돌려준다. 없으면 null.
	 */
	public String getMarketFlags() {
		
		// With T and O present the builder holds "|T|O", and dropping the leading bar gives "T|O".
		StringBuilder marketFlag = new StringBuilder();
		if (hasTmarket) {
			marketFlag.append("|").append("T");
		}
		if (hasKmarket) {
			marketFlag.append("|").append("K");
		}
		if (hasOmarket) {
			marketFlag.append("|").append("O");
		}
		String s = marketFlag.toString();
		if (s.length() > 0) {
			s = s.substring(1);
		}
		else {
			s = null;
		}
		return s;
	}
	
	public ValueObject buildBaseRequest(Context context) {
		ValueObject vo = new ValueObject();
		
		fillPhoneInfo(vo);
		
		vo.set("res_cd", resCode);
		
		vo.set("app_ver", appVersion);
		vo.set("app_pkg", appPackage);
		vo.set("os_type", "A");
		
		// When no market is flagged, getMarketFlags passes null here.
		vo.set("all_ext_mkt", getMarketFlags());
		
		vo.set("vdo_yn", "Y");
		
		vo.set("root_yn", rootYn);
		vo.set("vm_yn", vmYn);
		
		vo.set("os_ver", osVersion);
		
		// prev_app_id is sent only for a positive previous app id, so the default of 0 leaves it
		// out.
		if (prevAppId > 0) {
			vo.set("prev_app_id", prevAppId);
		}
		
		String dspYn = "Y";
		vo.set ("dsp_yn", dspYn);
		
		vo.set("do_trace", doTrace ? "Y" : "N");
		
		// Besides filling vo, this call can also update this object's cached user fields.
		fillUserInfo(context, vo);
		
		vo.set("cpm_yn", "Y");
		
		if (errorMessage != null) vo.set("err_msg", errorMessage);
		vo.set("adid_limit", adidLimit ? "Y" : "N");
		
		vo.set("bld_osv", System.getProperty("os.version"));
		vo.set("bld_prd", Build.PRODUCT);
		vo.set("jcp", System.getProperty("java.class.path"));
		
		vo.set("pkgr_yn", pkgrYn ? "Y" : "N");
		
		vo.set("inst_mkt", instMarket);
		
		vo.set("iv_yn", ivYn ? "Y" : "N");
		
		return vo;
	}
	
	public ValueObject buildRequest(Context context) {
		ValueObject vo = buildBaseRequest(context);
		
		AdIntervalChecker.appendSessionInfo(context, vo);
		
		AdIntervalChecker.appendInstallInfo(context, vo);
		
		return vo;
	}
	
	public ValueObject buildFullRequest(Context context) {
		// Starts from an empty object instead of buildBaseRequest, so app, market and flag fields
		// such as res_cd and os_type are absent here.
		ValueObject vo = new ValueObject();
		
		fillPhoneInfo(vo);
		
		fillUserInfo(context, vo);
		
		AdIntervalChecker.appendSessionInfo(context, vo);
		
		AdIntervalChecker.appendInstallInfo(context, vo);
		
		return vo;
	}
	
	/**
	 * These setters only replace the cached value. A null, or a birth of 0 or below, makes the
	 * next build reload the value from storage.
	 */
	public void setUserSex(String sex) {
		userSex = sex;
	}
	
	public void setUserBirth(int birth) {
		userBirth = birth;
	}
	
	public void setUserCategory(String category) {
		userCategory = category;
	}
	
	public void setUserCategoryExt(String category) {
		userCategoryExt = category;
	}
	
}
