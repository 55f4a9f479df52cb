/*
 * Holds every user-facing text of the offerwall, its dialogs and the video screen as public String
 * fields of one shared object, so screens read a field directly instead of looking up app
 * resources. The single instance is created lazily by getInstance, and its constructor runs load,
 * which assigns English defaults to all fields. The fields are public and writable, so any caller
 * may replace a text. A later call to load or initialize puts every field back to its default,
 * including any text a caller replaced. No field depends on the device locale or on the host app's
 * resources.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

/**
 * The texts of the offerwall, its dialogs and the video screen, built in code like the screens
 * themselves. rewardMessageFormat takes the reward name (%s), skipCountdownFormat the seconds left
 * (%d).
 */
public class LanguageResource {

	/**
	 * Created on the first getInstance call and then shared by every caller for the life of the
	 * process; getInstance is synchronized so two threads asking at once still get the same
	 * object.
	 */
	private static LanguageResource instance;

	// Offerwall
	public String offerwallTitle;
	public String defaultTitle;
	public String listLoadingMessage;
	public String participateLoading;
	public String helpText;
	public String privacyText;
	public String aboutText;
	public String aboutMessage;
	public String aboutCancelButton;
	public String aboutLinkButton;
	public String infoTitle;
	public String infoMessage;

	// Titles and buttons
	public String alertTitle;
	public String noticeTitle;
	public String errorTitle;
	public String failTitle;
	public String okButton;
	public String cancelButton;
	public String confirmButton;
	public String retryButton;
	public String settingsButton;
	public String launchButton;
	public String faqButton;
	public String addAccountButton;
	public String participateButton;

	// Terms, permissions, account
	public String termsTitle;
	public String termsMessage;
	public String termsPhoneMessage;
	public String termsAgreeButton;
	public String termsDeclineButton;
	public String permissionTitle;
	public String permissionMessage;
	public String permissionLegacyMessage;
	public String accountMessage;

	// List and participation results
	public String noAdMessage;
	public String restrictedNoAdMessage;
	public String faqGuideMessage;
	public String blockedMessage;
	public String networkErrorMessage;
	public String serverErrorMessage;
	public String loadFailMessage;
	public String participateErrorMessage;
	public String participateFailMessage;
	public String openFailMessage;
	public String alreadyDoneMessage;
	public String alreadyParticipatedMessage;
	public String completedMessage;
	public String installedMessage;
	public String duplicateMessage;
	public String lateMessage;
	public String retryParticipateMessage;
	public String launchAppMessage;
	public String purchaseGuideMessage;
	public String mediationConfirmMessage;
	public String completeCampaignToastMessage;

	// Campaign cards
	public String comingSoonLabel;
	public String singleComingSoonLabel;
	public String participatedLabel;
	public String completedLabel;
	public String installTypeLabel;
	public String executeTypeLabel;
	public String videoTypeLabel;
	public String otherTypeLabel;

	// Video screen
	public String dialogTitle;
	public String dialogMessage;
	public String positiveButtonText;
	public String negativeButtonText;
	public String confirmButtonText;
	public String exitMessage;
	public String exitMessageClickType;
	public String exitPositiveText;
	public String exitNegativeText;
	public String rewardMessageFormat;
	public String skipCountdownFormat;
	public String skipLabel;
	public String clickBeforeSkipMessage;
	public String rewardActionText;
	public String visitActionText;
	public String bottomNoticeText;
	public String videoMissingMessage;
	public String playbackErrorMessage;
	public String unsupportedErrorMessage;
	public String timeoutErrorMessage;

	/**
	 * Running load here means no field is still null by the time getInstance hands the object out.
	 */
	private LanguageResource() {
		load();
	}

	/**
	 * The context argument is never read, so the texts are the same whichever context is passed.
	 */
	public static synchronized LanguageResource getInstance(Context context) {
		if (instance == null)
			instance = new LanguageResource();
		return instance;
	}

	/**
	 * Same as load().
	 */
	public void initialize() {
		// Useful after a caller has changed some fields, because load overwrites each field with
		// its built-in text.
		load();
	}

	/**
	 * Assigns every field declared above; a field added to the class but left out here stays null
	 * and would reach the screens as null.
	 */
	public void load() {
		// The title starts as the same text as listLoadingMessage, so the offerwall title reads as
		// a loading notice until a screen sets something else.
		offerwallTitle = "Loading offers...";
		defaultTitle = "Free Rewards";
		listLoadingMessage = "Loading offers...";
		participateLoading = "Please wait...";
		helpText = "Help";
		privacyText = "Privacy";
		aboutText = "About";
		aboutMessage = "This offerwall is run by the offer network. Open its site for details?";
		aboutCancelButton = "Close";
		aboutLinkButton = "Open site";
		infoTitle = "How to earn";
		// The "\n" breaks put each numbered step on its own line when the text is shown in a
		// multi-line text view.
		infoMessage = "1. Pick an offer from the list.\n2. Tap it and complete the task it names.\n3. The reward is added to your account once the offer network confirms it; this can take a few minutes.\nInstall offers only count for apps that were not installed before.";

		// alertTitle, noticeTitle and dialogTitle hold equal but separate strings, so changing one
		// of them leaves the other two as they are.
		alertTitle = "Notice";
		noticeTitle = "Notice";
		errorTitle = "Error";
		failTitle = "Failed";
		okButton = "OK";
		cancelButton = "Cancel";
		confirmButton = "Confirm";
		retryButton = "Retry";
		settingsButton = "Settings";
		launchButton = "Open app";
		faqButton = "FAQ";
		addAccountButton = "Add account";
		participateButton = "Participate";

		termsTitle = "Terms of use";
		// termsMessage and termsPhoneMessage differ only in that the second also names a device
		// identifier among the data sent.
		termsMessage = "To pay rewards, the offerwall sends your user ID, the offers you open and your network type to the offer network. Do you agree?";
		termsPhoneMessage = "To pay rewards, the offerwall sends your user ID, a device identifier, the offers you open and your network type to the offer network. Do you agree?";
		termsAgreeButton = "Agree";
		termsDeclineButton = "Decline";
		permissionTitle = "Permission needed";
		permissionMessage = "The offerwall needs the account and storage permissions. Allow them in the app settings.";
		permissionLegacyMessage = "The offerwall needs the account and storage permissions, which this app does not have.";
		accountMessage = "Add a Google account on this device to take part in offers.";

		noAdMessage = "There are no offers right now.";
		restrictedNoAdMessage = "No offers are available for this device or account.";
		faqGuideMessage = "See the FAQ for more.";
		blockedMessage = "The offerwall is not available on this device or for this account.";
		networkErrorMessage = "Check your network connection and try again.";
		serverErrorMessage = "The server did not answer. Try again later.";
		loadFailMessage = "The offers could not be loaded.";
		participateErrorMessage = "This offer cannot be joined right now.";
		participateFailMessage = "The daily limit of this offer has been reached, or it has ended.";
		openFailMessage = "The offer page could not be opened.";
		alreadyDoneMessage = "You have already completed this offer.";
		alreadyParticipatedMessage = "You have already taken part in this offer.";
		completedMessage = "This offer is completed.";
		// installedMessage and completeCampaignToastMessage tell of the same reward request; this
		// one adds that the reward may take minutes to arrive.
		installedMessage = "Your reward has been requested. It may take a few minutes to arrive.";
		duplicateMessage = "The app is already installed. Remove it and join again to earn the reward.";
		lateMessage = "This offer has ended.";
		retryParticipateMessage = "Please join the offer again.";
		launchAppMessage = "Open the installed app to complete the offer.";
		purchaseGuideMessage = "The app is not installed yet. Install it from the offer page first.";
		mediationConfirmMessage = "This offer is run by a partner network. Continue?";
		completeCampaignToastMessage = "Your reward has been requested.";

		comingSoonLabel = "Coming soon";
		singleComingSoonLabel = "Coming soon (1 left)";
		participatedLabel = "Joined";
		completedLabel = "Done";
		installTypeLabel = "Install";
		executeTypeLabel = "Run";
		videoTypeLabel = "Video";
		otherTypeLabel = "Action";

		dialogTitle = "Notice";
		dialogMessage = "The reward could not be requested. Try again?";
		positiveButtonText = "Retry";
		negativeButtonText = "Cancel";
		confirmButtonText = "OK";
		exitMessage = "If you close the video now you will not get the reward. Close it?";
		exitMessageClickType = "Tap the button under the video to get the reward. Close anyway?";
		exitPositiveText = "Close";
		exitNegativeText = "Keep watching";
		// Meant for String.format: with the reward name "100 coins",
		// String.format(rewardMessageFormat, "100 coins") gives "You earned 100 coins.".
		rewardMessageFormat = "You earned %s.";
		// %d needs an integer argument: String.format(skipCountdownFormat, 5) gives "You can skip
		// in 5 seconds.", while passing a String throws IllegalFormatConversionException.
		skipCountdownFormat = "You can skip in %d seconds.";
		// The leading space lets the label be appended straight after a number: 5 + skipLabel
		// gives "5 sec".
		skipLabel = " sec";
		clickBeforeSkipMessage = "Watch the video to the end for the reward.";
		rewardActionText = "Get reward";
		visitActionText = "Visit";
		bottomNoticeText = "The reward is paid once the video has played to the end.";
		videoMissingMessage = "This video is not available.";
		playbackErrorMessage = "The video could not be played.";
		unsupportedErrorMessage = "This video format is not supported on this device.";
		timeoutErrorMessage = "The video took too long to load.";
	}
}
