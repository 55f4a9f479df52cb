/*
 * Holds the style settings for the ad list screen, with nested styles for the header, footer,
 * section label, list item, detail screen and close button, and passes them as a Parcel. The
 * default constructor fills each nested style with preset sizes and colors and sets this object as
 * its parent. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two must always change together. The five flags travel as one boolean array.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 광고 목록 화면의 스타일 클래스다.
 * TnkAdWallStyle를 사용하면 광고 목록 화면의 스타일을 설정할 수 있다. <br>
 */
public class TnkAdWallStyle extends TnkStyle implements Parcelable {

	// 헤더 스타일
	public TnkStyle Header = null;

	// 푸터 스타일
	public TnkStyle Footer = null;

	// 구분자 스타일 (구분자 라벨 )
	public TnkStyle Section = null;

	// 아이템 스타일 (광고목록 Row 단위 )
	public TnkAdItemStyle Item = null;

	// 광고상세 화면 스타일
	public TnkAdDetailStyle Detail = null;

	// 닫기버튼 스타일
	public TnkStyle CloseButton = null;

	// 구분자 높이
	public int dividerHeight;

	// 구분자 색상
	public int dividerColor;

	// 포인트 아이콘 타입
	public int iconType = 0;

	// 동의화면 하단 추가문구
	public String privacyExtraText = "";

	// 동의화면 동의버튼 배경색
	public int privacyAgreeBtnColor = 0;

	// 동의화면 동의버튼 텍스트 색
	public int privacyAgreeBtnTextColor = 0;
	
	// 푸터 보여질 여부
	public boolean showFooter = true;

	// 광고 로딩 프로그래스 보여질 여부
	public boolean showProgress = true;

	// 닫기 버튼 보여질 여부
	public boolean showCloseButton = true;

	// 통화화페 포멧 적용 여부 
	public boolean enableCurrencyFormat = true;
	
	// 푸터 위치가 상단에 위치할 여부. 기본값은 하단임.
	public boolean footerShowAtTop = false;

	/**
	 * Android rebuilds Parcelable objects through a static field with this exact name.
	 */
	public static final Parcelable.Creator CREATOR = new TnkAdWallStyleCreator();

	public TnkAdWallStyle() {
		super();

		// Colors are ARGB ints; the leading 0xFF alpha byte makes each one fully opaque.
		this.textColor = 0xFF000000;

		this.Header = new TnkStyle();
		// Each nested style gets this object as parent, and the Parcel constructor sets the same
		// link again after reading.
		this.Header.parent = this;
		this.Header.textSize = 16;
		this.Header.textColor = 0xFF010101;
		this.Header.height = 40;
		
		this.Footer = new TnkStyle();
		this.Footer.parent = this;
		this.Footer.textSize = 12;
		this.Footer.textColor = 0xFF868686;
		this.Footer.height = 34;

		this.Section = new TnkStyle();
		this.Section.parent = this;
		this.Section.textSize = 12;
		this.Section.textColor = 0xFF010101;

		this.Item = new TnkAdItemStyle();
		this.Item.parent = this;

		this.Detail = new TnkAdDetailStyle();
		this.Detail.parent = this;

		this.CloseButton = new TnkStyle();
		this.CloseButton.parent = this;

		this.dividerHeight = 1;
		this.dividerColor = 0xFFD0D0D0;
		this.iconType = 0;
		this.privacyExtraText = "";
		this.privacyAgreeBtnColor = 0;
		this.privacyAgreeBtnTextColor = 0;
		this.showFooter = true;
		this.showProgress = true;
		this.showCloseButton = true;
		this.enableCurrencyFormat = true;
		this.footerShowAtTop = false;
	}

	public TnkAdWallStyle(Parcel in) {
		// The inherited fields come first, matching super.writeToParcel at the start of
		// writeToParcel.
		super(in);

		// Nested styles are read in the fixed order Header, Footer, Section, Item, Detail,
		// CloseButton, the same order writeToParcel uses.
		this.Header = new TnkStyle(in);
		this.Header.parent = this;

		this.Footer = new TnkStyle(in);
		this.Footer.parent = this;

		this.Section = new TnkStyle(in);
		this.Section.parent = this;

		this.Item = new TnkAdItemStyle(in);
		this.Item.parent = this;

		this.Detail = new TnkAdDetailStyle(in);
		this.Detail.parent = this;

		this.CloseButton = new TnkStyle(in);
		this.CloseButton.parent = this;

		this.dividerHeight = in.readInt();
		this.dividerColor = in.readInt();
		this.iconType = in.readInt();
		// If a null string was written, this reads back null rather than an empty string.
		this.privacyExtraText = in.readString();
		this.privacyAgreeBtnColor = in.readInt();
		this.privacyAgreeBtnTextColor = in.readInt();
		
		// The array length must equal the written length of 5, or readBooleanArray throws.
		boolean[] values = new boolean[5];
		in.readBooleanArray(values);
		this.showFooter = values[0];
		this.showProgress = values[1];
		this.showCloseButton = values[2];
		this.enableCurrencyFormat = values[3];
		this.footerShowAtTop = values[4];
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The flags argument is ignored, and 0 is passed to every nested write.
		super.writeToParcel(out, 0);

		// The nested style fields are public and can be set to null, and a null one throws
		// NullPointerException here.
		this.Header.writeToParcel(out, 0);
		this.Footer.writeToParcel(out, 0);
		this.Section.writeToParcel(out, 0);
		this.Item.writeToParcel(out, 0);
		this.Detail.writeToParcel(out, 0);
		this.CloseButton.writeToParcel(out, 0);

		out.writeInt(this.dividerHeight);
		out.writeInt(this.dividerColor);
		out.writeInt(this.iconType);
		out.writeString(this.privacyExtraText);
		out.writeInt(this.privacyAgreeBtnColor);
		out.writeInt(this.privacyAgreeBtnTextColor);
		
		// The slot order must match the reads in the Parcel constructor; for example, slot 4 is
		// footerShowAtTop on both sides.
		boolean[] values = new boolean[5];
		values[0] = this.showFooter;
		values[1] = this.showProgress;
		values[2] = this.showCloseButton;
		values[3] = this.enableCurrencyFormat;
		values[4] = this.footerShowAtTop;
		out.writeBooleanArray(values);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

}
