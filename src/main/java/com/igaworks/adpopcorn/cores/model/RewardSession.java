/*
 * Mutable holder for a reward session's keys, extra data and count; the strings start empty and
 * the count at zero, so unset values read as "" or 0.
 */
package com.igaworks.adpopcorn.cores.model;

public class RewardSession {
	private String sessionKey = "";
	private String rewardKey = "";
	private String extraData = "";
	private int rewardCount = 0;
	
	public String getSessionKey() {
		return sessionKey;
	}
	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getRewardKey() {
		return rewardKey;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	public int getRewardCount() {
		return rewardCount;
	}
	public void setRewardKey(String key) {
		this.rewardKey = key;
	}
	
	
	

}
