package com.igaworks.adpopcorn.cores;

import android.os.Build;

import org.json.JSONObject;

import java.io.File;

/**
 * What the SDK knows about this device and user. Emulator and root are checked on the device;
 * the restrictions, the block and the expected app signature are the offer server's word, taken
 * from each campaign-list answer (update) before the list is shown.
 */
public class DeviceStatus {

	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
			"/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su" };

	private final boolean emulator;
	private final boolean rooted;
	private boolean restrictedDevice;
	private boolean restrictedUser;
	private boolean blocked;
	private String appSignature = "";

	public DeviceStatus() {
		emulator = checkEmulator();
		rooted = checkRooted();
	}

	private static boolean checkEmulator() {
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		String product = String.valueOf(Build.PRODUCT);
		return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
				|| model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
				|| hardware.contains("goldfish") || hardware.contains("ranchu")
				|| product.equals("sdk") || product.startsWith("sdk_") || product.contains("emulator");
	}

	private static boolean checkRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		for (String path : SU_PATHS) {
			try {
				if (new File(path).exists())
					return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Reads "RestrictedDevice", "RestrictedUser", "Blocked" and "AppSignature" of a list answer;
	 * a missing field clears that flag.
	 */
	public synchronized void update(JSONObject listAnswer) {
		restrictedDevice = listAnswer.optBoolean("RestrictedDevice", false);
		restrictedUser = listAnswer.optBoolean("RestrictedUser", false);
		blocked = listAnswer.optBoolean("Blocked", false);
		appSignature = listAnswer.isNull("AppSignature") ? "" : listAnswer.optString("AppSignature", "");
	}

	/**
	 * A blocked SDK sends no list request.
	 */
	public synchronized boolean isBlocked() {
		return blocked;
	}

	public synchronized void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isEmulator() {
		return emulator;
	}

	public boolean isRooted() {
		return rooted;
	}

	public synchronized boolean isRestrictedDevice() {
		return restrictedDevice;
	}

	public synchronized boolean isRestrictedUser() {
		return restrictedUser;
	}

	/**
	 * True when the server named the signing certificate the app must have.
	 */
	public synchronized boolean isSignCheckEnabled() {
		return appSignature.length() > 0;
	}

	public synchronized String getAppSignature() {
		return appSignature;
	}
}
