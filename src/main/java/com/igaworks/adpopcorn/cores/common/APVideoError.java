package com.igaworks.adpopcorn.cores.common;

/**
 * Pairs a numeric error code with a message. Only some codes have a matching message constant.
 */
public class APVideoError {

	public final static int EXCEPTION = 200;					// 예외
	public final static int CAN_NOT_FIND_AVAILABLE_CAMPAIGN = 1000;		// 참여 가능한 캠페인이 없음. 
	public final static int TERMINATED_OR_INVALID_CAMPAIGN = 999;		// 종료 된 캠페인. 
	public final static String TERMINATED_OR_INVALID_CAMPAIGN_MESSAGE = "Terminated or invalid campaign";		// 종료 된 캠페인. 
	public final static int ALREADY_COMPLETED_CAMPAIGN = 2000;			// 이미 완료된 캠페인.
	public final static String ALREADY_COMPLETED_CAMPAIGN_MESSAGE = "Already completed campaign";			// 이미 완료된 캠페인.
	public final static int SERVER_TIMEOUT = 5000;
	public final static String SERVER_TIMEOUT_MESSAGE = "Server Timeout";
	public final static int ALL_LOADED_VIDEO_SHOWN = 5005;				// 모든 캠페인을 완료하였음. 이제 보여줄 광고가 없슴.
	public final static String ALL_LOADED_VIDEO_SHOWN_MESSAGE = "All loaded video shown";			// 모든 캠페인을 완료하였음. 이제 보여줄 광고가 없슴.
	public final static int USER_IDENTIFIER_MISSING = 2250;				// memberid, adid 둘 다 없는 경우
	
	public final static int ADID_ABUSING = 500;			// ADID Abusing 발생 한 경우
	
	public final static int INVALID_MEDIA_KEY = 1400;						// 매체키가 설정되어 있지 않거나 적합하지 않은 경우

	public final static int UNKNWON_EXCEPTION = 9999;					// 알수없는 오류.
	public final static String UNKNWON_EXCEPTION_MESSAGE = "Unknwon excepton";					// 알수없는 오류.

	private int errorCode;
	private String errorMessage = "";

	/**
	 * Both values are stored as given. A null message replaces the "" default.
	 */
	public APVideoError(int errCode, String errMessage) {
		errorCode = errCode;
		errorMessage = errMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorCode(int errCode) {
		errorCode = errCode;
	}

	public void setErrorMessage(String errMessage) {
		errorMessage = errMessage;
	}
}
