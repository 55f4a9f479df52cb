/*
 * Holds the SDK version string in a static, non-final field that any code can read or reassign.
 */
package com.igaworks.adpopcorn.cores.common;

public class APUpdateLog {
	public static String SDK_VERSION = "5.1.6a";
}
