package com.igaworks.adpopcorn.api;

/**
 * One result of IgawAdpopcornAPICoreSDK for the host app: success, the result code (1 list,
 * 10 participated, 11 reward delivered, 100 and up errors) with its message, and for the list the
 * server's campaign-list JSON.
 */
public class APIResultModel {
	private final boolean success;
	private final int resultCode;
	private final String resultMessage;
	private String offerwallJsonResult = "";

	public APIResultModel(boolean isSuccess, int resultCode, String resultMessage) {
		this.success = isSuccess;
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setOfferwallJsonResult(String offerwallJsonResult) {
		this.offerwallJsonResult = offerwallJsonResult;
	}

	public String getOfferwallJsonResult() {
		return offerwallJsonResult;
	}
}
