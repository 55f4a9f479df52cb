/*
 * Holds the preference file and key for the sent flag, plus the OS name and SDK version sent in
 * the URL.
 */
package com.valdedex.engage.advertiser;

public class R1Defines {

    static final boolean DEBUG = false;

    static final String ADVERTISER_SDK_PREF = "com.valdedex.engage.prefs";
    static final String SENT_PREF_NAME = "sent";

    static final String OS_NAME = "Android";

    static final String SDK_VERSION = "3.1";

    static String SERVER_URL_PARAMS = "?sdk=%s";

}
