/*
 * Holds three public string constants named as encoding keys, read statically without an instance.
 */
package com.igaworks.core;

public class SDKConfig {

    public static final String ENCODE_SUPER_KEY = "YOUR_ENCODE_SUPER_KEY";
    public static final String ENCODE_MHOWS_UTIL_KEY = "YOUR_ENCODE_MHOWS_UTIL_KEY";
    public static final String ENCODE_TRACKING_SUPER_KEY = "YOUR_ENCODE_TRACKING_SUPER_KEY";
}
