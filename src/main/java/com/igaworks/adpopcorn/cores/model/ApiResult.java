package com.igaworks.adpopcorn.cores.model;

/**
 * Outcome of one network call, delivered to CampaignApi.NetResponseListener. Unlike the other
 * models, its strings start as null, so getMessage() and getRedirectUrl() may return null.
 */
public class ApiResult {
	private boolean success;
	/**
	 * completed is stored apart from success. Nothing here links them, so one does not imply the
	 * other.
	 */
	private boolean completed;
	private String message;
	private String errorCode;
	private String redirectUrl;
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public String getMessage() {
		return message;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public boolean isCompleted() {
		return completed;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
	
	
	// Names IgawAdpopcornAPICoreSDK reads. success is set by CampaignApi when the call failed or
	// timed out (the callers show their error dialogs for it), so isTimeout() returns it.
	public boolean isTimeout() {
		return this.success;
	}

	public String getResult() {
		return message;
	}

	public boolean isPackageInstalled() {
		return completed;
	}
	
}
