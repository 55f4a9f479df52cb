/*
 * Static helpers for display lookup, hashing and network status. sha1 and hmacMd5 hash a string
 * and turn the digest into lowercase hex through their own private converters, and makeSign hands
 * straight through to hmacMd5. isNetworkConnected and getNetworkType both query
 * ConnectivityManager through the given Context, and nothing is kept between calls.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {
	
	public static Display getDisplay(Context context){
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		return d;
	}
	
	/**
	 * Hashes the UTF-8 bytes of value with SHA-1 and returns 40 lowercase hex characters, two for
	 * each of the 20 digest bytes.
	 */
	public static String sha1(String value) {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.reset();
			bytes = md.digest(value.getBytes("UTF-8"));
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytesToHex(bytes);
	}

	/**
	 * Keys HMAC-MD5 with the bytes of macKey and signs the bytes of value, both in the platform
	 * default charset; the 16-byte result becomes 32 lowercase hex characters. Key and algorithm
	 * errors reach the caller instead of being caught.
	 */
	public static String hmacMd5(String macKey, String value) throws InvalidKeyException,NoSuchAlgorithmException{
		SecretKeySpec key = new SecretKeySpec(macKey.getBytes(), "HmacMD5");
    	Mac mac = Mac.getInstance("HmacMD5");
    	mac.init(key);
    	byte[] raw = mac.doFinal(value.getBytes());
    	return byteArrayToHex(raw);
	}

	/**
	 * The request sign of IgawAdpopcornAPICoreSDK: the same hmacMd5(campaign key, auth) that
	 * ApOfferWallLayout sends.
	 */
	public static String makeSign(String key, String auth) throws InvalidKeyException,NoSuchAlgorithmException{
		return hmacMd5(key, auth);
	}
    
	private static String bytesToHex(byte[] data) {
		int len = data.length;
		String str = "";
		for (int i=0; i<len; i++) {
			// Masking with 0xFF turns the signed byte into 0..255; values below 16 would print as
			// one digit, so a zero is prefixed, e.g. 0x0A becomes "0a".
			if ((data[i]&0xFF)<16) {
				str = str + "0" + Integer.toHexString(data[i]&0xFF);
			} else {
				str = str + Integer.toHexString(data[i]&0xFF);
			}
		}
		return str;
	}
    
	/**
	 * True only when an active network exists and reports connected; a SecurityException counts as
	 * connected, while any other exception gives false.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null)
				return false;
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni == null)
				return false;
			
			if(!ni.isConnected())
				return false;
		}
		catch(SecurityException e){
			return true;
		
		}
		catch(Exception e){
			return false;
		}
		
		

		return true;
	}
	
	public static String getNetworkType(Context context){
		String result = "";
		if (context == null) {
			result = "unKnown";
		}else{
			try {
				
				ConnectivityManager conectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				if(conectivityManager == null){
					result = "unKnown";
				}else{
					
					NetworkInfo mobile = conectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi = conectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					
					// Mobile is tested first, so when mobile and Wi-Fi are both connected or
					// connecting the result is "mobile".
					if (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING)) { 
						result = "mobile"; 
						
					}else if (wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED || wifi.getState() == NetworkInfo.State.CONNECTING)) { 
						result = "wifi";
					
					}else{
						// Lower-case "unknown" means neither network is up, unlike "unKnown",
						// which comes from a null context, a missing manager or an exception.
						result = "unknown";
					}
				}
			} catch(Exception e) {
				SdkLogger.log(context, "[ADPOPCORN]", "Get Custom Network Info Error", 0);
				e.printStackTrace();
				result = "unKnown";
			} 
		}
		
		return result;
	}
	
	private static String byteArrayToHex(byte[] a) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < a.length; i++){
			// Adding 256 to a negative byte maps it into 0..255, e.g. -1 becomes 255 and prints as
			// "ff"; values under 16 get a leading zero.
			int b = a[i] + (a[i] < 0 ? 256 : 0);
			if(b < 16)
				sb.append("0");
			sb.append(Integer.toString(b, 16));
		}
		return sb.toString();
	}
}
