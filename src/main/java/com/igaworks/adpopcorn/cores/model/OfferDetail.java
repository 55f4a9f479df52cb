/*
 * Mutable bean describing one offerwall campaign: strings default to empty, ints to 0 and flags to
 * false, so an unfilled instance reads as blank rather than null. Callers fill it through the
 * setters and read it back either through the matching getters or through the alias getters at the
 * end. Those aliases return several of the same fields under other names, so one setter call feeds
 * both readers at once.
 */
package com.igaworks.adpopcorn.cores.model;

public class OfferDetail {

	private String campaignKey = ""; 
	private String campaignTitle = ""; 
	private String iconUrl = ""; 
	private String description = ""; 
	private String rewardText = ""; 
	private String termsText = ""; 
	private int rewardAmount = 0; 
	private String imageUrl = ""; 
	private String badgeText = ""; 
	private String requirement = ""; 
	private boolean installable = false; 
	private boolean playable = false; 
	private String ctaText = ""; 
	private boolean installed = false; 
	private boolean completed = false; 
	private int progress = 0; 
	private boolean verified = false; 
	private int maxCount = 0; 
	private String extraData = ""; 
	private String rewardName = "";
	private boolean mediation = false;

	public String getCampaignKey() {
		return this.campaignKey;
	}

	public void setRewardAmount(int rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setCampaignTitle(String campaignTitle) {
		this.campaignTitle = campaignTitle;
	}

	public void setInstallable(boolean installable) {
		this.installable = installable;
	}

	public String getDescription() {
		return this.description;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	public String getRewardText() {
		return this.rewardText;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getTermsText() {
		return this.termsText;
	}

	public void setRewardText(String rewardText) {
		this.rewardText = rewardText;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isInstalled() {
		return this.installed;
	}

	public void setTermsText(String termsText) {
		this.termsText = termsText;
	}

	public String getRequirement() {
		return this.requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public boolean isInstallable() {
		return this.installable;
	}

	public void setCtaText(String ctaText) {
		this.ctaText = ctaText;
	}

	public int getRewardAmount() {
		return this.rewardAmount;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public String getCtaText() {
		return this.ctaText;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBadgeText() {
		return this.badgeText;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public boolean isPlayable() {
		return this.playable;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public int getProgress() {
		return this.progress;
	}

	public boolean isVerified() {
		return this.verified;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public String getExtraData() {
		return this.extraData;
	}

	public String getRewardName() {
		return this.rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public boolean isMediation() {
		return this.mediation;
	}

	public void setMediation(boolean mediation) {
		this.mediation = mediation;
	}

	// Names IgawAdpopcornAPICoreSDK reads; each returns the field the offerwall reads for the same value.
	public String getAuth() {
		// Returns the campaign key, so after setCampaignKey("abc") both getCampaignKey() and
		// getAuth() return "abc".
		return this.campaignKey;
	}

	/**
	 * Reuses rewardAmount: after setRewardAmount(3) this returns 3, and getRewardAmount() also
	 * returns 3.
	 */
	public int getPartiTypeCode() {
		return this.rewardAmount;
	}

	/**
	 * The package name is the rewardText string, so setRewardText also changes what this returns.
	 */
	public String getPackageName() {
		return this.rewardText;
	}

	/**
	 * Reads the verified flag, so this is true exactly when isVerified() is true, and false by
	 * default.
	 */
	public boolean isUpcomingOrClosed() {
		return this.verified;
	}

	/**
	 * Tied to the playable flag; isPlayable() and this always return the same value.
	 */
	public boolean hasLandingUrl() {
		return this.playable;
	}

	/**
	 * Returns ctaText, so setCtaText sets the landing URL too; the default empty string comes back
	 * when it was never set.
	 */
	public String getLandingUrl() {
		return this.ctaText;
	}

}
