package com.igaworks.adpopcorn.cores.model;

/**
 * 서버에서 받아온 리워드정보를 클라이언트로 전달하기 위한 인터페이스
 */
public interface APClientRewardItem {
	String getCampaignTitle(); 		// 캠페인 타이틀 
	String getCampaignKey();   		// 캠페인키
	String getItemName();      		// 아이템 이름
	String getItemKey();  	   		// 아이템키
	/**
	 * Returned as a long, so callers that narrow it to int must handle values beyond the int
	 * range.
	 */
	long getRewardQuantity();  		// 리워드 수량
	String getRTID();
	String getCV();
	void didGiveRewardItem(); 		// 이 메소드는 클라이언트가 리워드 지급을 완료한 다음에 리워드 지급이 성공적으로 완료되었음을 서버에 알리기 위한 메소드이다. 
}
