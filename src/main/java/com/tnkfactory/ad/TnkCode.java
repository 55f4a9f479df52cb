/*
 * Wraps a short gender code string; MALE and FEMALE are shared instances, and the public
 * constructor accepts any other code.
 */
package com.tnkfactory.ad;

/**
 * 사용자 성별을 정의한다.
 */
public final class TnkCode {

	/**
	 * 남성
	 */
	public static final TnkCode MALE = new TnkCode("M");

	/**
	 * 여성
	 */
	public static final TnkCode FEMALE = new TnkCode("F");

	private String code = null;

	public TnkCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
}
