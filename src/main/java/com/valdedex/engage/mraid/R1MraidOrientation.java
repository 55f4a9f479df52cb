package com.valdedex.engage.mraid;

import android.content.pm.ActivityInfo;

/**
 * Screen orientations an MRAID ad can ask for (setOrientationProperties' forceOrientation) or that
 * the device is in (R1Utils.getCurrentDeviceOrientation), each with the activity orientation that
 * holds it; NONE leaves the orientation free.
 */
public enum R1MraidOrientation {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    PORTRAIT_REVERSE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    LANDSCAPE_REVERSE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int screenOrientation;

    R1MraidOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * The value for Activity.setRequestedOrientation.
     */
    int getScreenOrientation() {
        return screenOrientation;
    }
}
