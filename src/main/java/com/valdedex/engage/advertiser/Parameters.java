package com.valdedex.engage.advertiser;

import android.content.Context;
import android.net.Uri;

/**
 * Where the advertiser app reports its goal: the engage API server's goal path for this app's
 * package name.
 */
class Parameters {

    private static final String GOAL_PATH = "v3/goal/";

    private final String packageName;

    Parameters(Context context) {
        packageName = context.getPackageName();
    }

    String getUrl() {
        return com.valdedex.engage.publisher.R1Defines.R1_ENGAGE_SERVER + GOAL_PATH + Uri.encode(packageName);
    }
}
