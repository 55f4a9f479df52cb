/*
 * Builds one shared set of texts on first use. getInstance creates the Korean subclass, runs
 * applyNames to copy numbered texts into the named fields the screens read, and only then
 * publishes the object, so callers never see unmapped names. The named fields hold the same String
 * references as their sources, so changing a numbered text afterwards does not change its name.
 * formatPoint is where amounts become display text.
 */
package com.tnkfactory.ad;

/**
 * The SDK's texts. A subclass (AdWallStrings, the Korean set) fills the numbered texts; the
 * named fields that the screens read are then taken from them, and formatPoint writes amounts
 * with the subclass's formatter.
 */
public class AdConfig {

	/**
	 * Stays null until the first getInstance call; the synchronized getter means only one instance
	 * is built even when threads race.
	 */
	private static AdConfig instance = null;

	/**
	 * Filled by the subclass; only the numbers read in applyNames reach the named fields, and a
	 * text left unset makes its named fields null.
	 */
	public String text01, text02, text03, text04, text05, text06, text07, text08, text09, text10;
	public String text11, text12, text13, text14, text15, text16, text17, text18, text19, text20;
	public String text21, text22, text23, text24, text25, text26, text27, text28, text29, text30;
	public String text31, text32, text33, text34, text35, text36, text37, text38, text39, text40;
	public String text41, text42, text43, text44, text45, text46, text47, text48, text49, text50;
	public String text51, text52, text53, text54, text55, text56, text57, text58, text59, text60;
	public String text61, text62, text63, text65, text66, text67, text68, text69, text70, text71;
	public String text73, text74, text75, text76, text77, text78, text79, text81, text82, text83;
	public String text84, text85, text86, text87, text88, text89, text90, text91, text92, text93;
	public String text94, text95, text96, text97, text98, text99, text100, text101, text102, text104;
	public String text105, text106, text107, text108, text109, text110, text111, text112, text113;
	/**
	 * poweredByLabel and snsLabel are sources too: applyNames copies them into versionPrefix, and
	 * into snsLabel299 and campnTypeLabel299.
	 */
	public String userIdTooLongMessage, poweredByLabel, privacyPolicyUrl, snsLabel;

	/**
	 * When left null, formatPoint falls back to plain decimal digits.
	 */
	AmountFormatter formatter = null;

	// buttons and titles
	public String okText, cancelText, closeText, moreText, installText, launchText, storeText, reloadText;
	public String installCheckText, defaultButtonText, adWallTitle, infoTitle, versionPrefix, webViewTitle;
	// list and detail messages
	public String titleLongClickMessage, longClickMessage, longClickRetryText, longClickNeutralText;
	public String phonePermissionMessage, openAppMessage, notInstalledMessage, launchFailedMessage;
	public String marketUnavailableMessage, marketOpenFailedMessage, installMessage;
	public String extraDescription, webExtraDescription, confirmLabelFormat;
	public String privacyTitle, privacyMessage, privacyDeviceIdText, privacyAgreeText, privacyDisagreeText;
	// opening markets and pages
	public String marketErrorMessage, noActivityMessage, browserMissingMessage, googlePlayMissingMessage;
	public String tStoreMissingMessage, ollehMarketMissingMessage, uplusMarketMissingMessage;
	// server answers
	public String notMediaAppMessage, badRequestMessage, alreadyPaidMessage, systemErrorMessage;
	public String adEndedMessage, notRewardedMessage, rewardFailedMessage, notJoinedMessage, attendWaitMessage;
	// campaign actions
	public String videoActionText, installCheckActionText, installActionText, runActionText, attendActionText;
	public String freePriceText, paidPriceText, webPriceText;
	// interstitial and video ads
	public String defaultHintText, actionHintText, rewardButtonText, goButtonText, closeConfirmMessage;
	public String downloadLabel, launchLabel;
	// campaign types, by item label and by detail label
	public String installLabel, runLabel, actionLabel102, actionLabel103, joinLabel104, actionLabel105;
	public String actionLabel106, reservationLabel107, actionLabel108, actionLabel199, snsLabel200;
	public String snsLabel201, snsLabel202, snsLabel203, joinLabel204, joinLabel205, snsLabel299;
	public String videoLabel300, videoLabel301, videoLabel302, videoLabel399, etcLabel;
	public String campnTypeLabel100, campnTypeLabel101, campnTypeLabel102, campnTypeLabel103;
	public String campnTypeLabel104, campnTypeLabel105, campnTypeLabel106, campnTypeLabel107;
	public String campnTypeLabel108, campnTypeLabel199, campnTypeLabel200, campnTypeLabel201;
	public String campnTypeLabel202, campnTypeLabel203, campnTypeLabel204, campnTypeLabel205;
	public String campnTypeLabel299, campnTypeLabel300, campnTypeLabel301, campnTypeLabel302;
	public String campnTypeLabel399, campnTypeLabelEtc;

	/**
	 * Assigns instance only after applyNames has run, so a second caller waiting on the lock gets
	 * a fully mapped object.
	 */
	public static synchronized AdConfig getInstance() {
		if (instance == null) {
			AdConfig config = new AdWallStrings();
			config.applyNames();
			instance = config;
		}
		return instance;
	}

	/** The amount as the formatter writes it, e.g. 12000 as "1만2000". */
	public String formatPoint(long point) {
		// Without a formatter, 12000 comes back as "12000".
		return formatter != null ? formatter.format(point) : String.valueOf(point);
	}

	/**
	 * Copies references one by one onto the constructed subclass, which getInstance passes in
	 * before publishing it. Several names share one source, so they start equal.
	 */
	private void applyNames() {
		okText = text01;
		cancelText = text02;
		closeText = text03;
		moreText = text07;
		installText = text09;
		launchText = text10;
		storeText = text11;
		reloadText = text12;
		installCheckText = text13;
		// The default button and the close button both show text03.
		defaultButtonText = text03;
		adWallTitle = text31;
		infoTitle = text71;
		// The only title taken from a named field rather than a numbered text.
		versionPrefix = poweredByLabel;
		webViewTitle = text69;

		titleLongClickMessage = text53;
		longClickMessage = text50;
		longClickRetryText = text51;
		longClickNeutralText = text52;
		phonePermissionMessage = text82;
		openAppMessage = text62;
		notInstalledMessage = text39;
		launchFailedMessage = text60;
		marketUnavailableMessage = text40;
		marketOpenFailedMessage = text58;
		installMessage = text32;
		extraDescription = text27;
		webExtraDescription = text28;
		confirmLabelFormat = text68;
		privacyTitle = text109;
		privacyMessage = text110;
		privacyDeviceIdText = text111;
		privacyDisagreeText = text112;
		privacyAgreeText = text113;

		marketErrorMessage = text38;
		noActivityMessage = text61;
		browserMissingMessage = text59;
		// Shares text58 with marketOpenFailedMessage above.
		googlePlayMissingMessage = text58;
		tStoreMissingMessage = text55;
		ollehMarketMissingMessage = text56;
		uplusMarketMissingMessage = text57;

		notMediaAppMessage = text33;
		badRequestMessage = text34;
		alreadyPaidMessage = text35;
		systemErrorMessage = text36;
		adEndedMessage = text37;
		notRewardedMessage = text42;
		rewardFailedMessage = text43;
		notJoinedMessage = text44;
		attendWaitMessage = text45;

		videoActionText = text73;
		installCheckActionText = text74;
		installActionText = text75;
		runActionText = text76;
		attendActionText = text77;
		freePriceText = text65;
		paidPriceText = text66;
		webPriceText = text67;

		defaultHintText = text48;
		actionHintText = text49;
		rewardButtonText = text70;
		goButtonText = text86;
		closeConfirmMessage = text81;
		downloadLabel = text83;
		launchLabel = text84;

		// Each chained assignment gives the detail label and the item label the same string; for
		// example, campnTypeLabel100 and installLabel both get text87.
		campnTypeLabel100 = installLabel = text87;
		campnTypeLabel101 = runLabel = text88;
		campnTypeLabel102 = actionLabel102 = text89;
		campnTypeLabel103 = actionLabel103 = text90;
		campnTypeLabel104 = joinLabel104 = text91;
		campnTypeLabel105 = actionLabel105 = text92;
		campnTypeLabel106 = actionLabel106 = text93;
		campnTypeLabel107 = reservationLabel107 = text94;
		campnTypeLabel108 = actionLabel108 = text95;
		campnTypeLabel199 = actionLabel199 = text96;
		campnTypeLabel200 = snsLabel200 = text97;
		campnTypeLabel201 = snsLabel201 = text98;
		campnTypeLabel202 = snsLabel202 = text99;
		campnTypeLabel203 = snsLabel203 = text100;
		campnTypeLabel204 = joinLabel204 = text101;
		campnTypeLabel205 = joinLabel205 = text102;
		// Taken from snsLabel instead of a numbered text.
		campnTypeLabel299 = snsLabel299 = snsLabel;
		campnTypeLabel300 = videoLabel300 = text104;
		campnTypeLabel301 = videoLabel301 = text105;
		campnTypeLabel302 = videoLabel302 = text106;
		campnTypeLabel399 = videoLabel399 = text107;
		campnTypeLabelEtc = etcLabel = text108;
	}
}
