// Stand-in for Crashlytics (outside crash-reporting service; not on Maven Central). Reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
