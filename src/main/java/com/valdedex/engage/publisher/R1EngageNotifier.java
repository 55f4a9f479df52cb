package com.valdedex.engage.publisher;

/**
 * Callbacks for offer availability, closing, errors and rewards.
 */
public interface R1EngageNotifier {

	/**
	 * Notifies when offers are available
	 *
	 * @param offerwallUrl The url of the offer wall to show
	 */
	void didAdHasOffers(String offerwallUrl);
	
	/**
	 * Notifies when no offers are available
	 */
	void didAdHasNoOffers();
	
	/**
	 * Notifies when the ad has been closed
	 */
	void didAdClosed();
	
	/**
	 * Notifies when some error on load place was made
	 */
	void didAdError();
	
	/**
	 * Notifies when a new reward has been notified
	 * @param rewardCount The number of rewards notifed
	 */
	void didAdReceiveNewReward(int rewardCount);
}
