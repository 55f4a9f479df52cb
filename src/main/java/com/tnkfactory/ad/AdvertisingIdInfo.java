package com.tnkfactory.ad;

/**
 * The device's advertising id and whether the user limited ad tracking.
 */
class AdvertisingIdInfo {

	private final String id;
	private final boolean limited;

	AdvertisingIdInfo(String id, boolean limited) {
		this.id = id;
		this.limited = limited;
	}

	String getId() {
		return id;
	}

	boolean isLimited() {
		return limited;
	}
}
