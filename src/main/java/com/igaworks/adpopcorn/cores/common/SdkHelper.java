package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.igaworks.adpopcorn.cores.DeviceStatus;
import com.igaworks.adpopcorn.cores.SdkCore;

import java.security.MessageDigest;

public class SdkHelper {

	/**
	 * Compares the SHA-1 of the app's signing certificate with the one the offer server named
	 * (DeviceStatus.getAppSignature, hex with or without colons). A mismatch blocks the SDK, so the
	 * next list request is not sent.
	 */
	public static void checkSign(Context context) {
		try {
			DeviceStatus status = SdkCore.getInstance(context).getDeviceStatus();
			String expected = status.getAppSignature().replace(":", "").toLowerCase();
			if (expected.length() == 0)
				return;
			boolean match = false;
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					byte[] digest = md.digest(signature.toByteArray());
					StringBuilder hex = new StringBuilder();
					for (byte b : digest)
						hex.append(String.format("%02x", b));
					if (hex.toString().equals(expected))
						match = true;
				}
			}
			SdkLogger.log(context, "SdkHelper", "checkSign : " + match, 3);
			if (!match)
				status.setBlocked(true);
		} catch (Exception e) {
			SdkLogger.log(context, "SdkHelper", "checkSign error : " + e, 3);
		}
	}
}
