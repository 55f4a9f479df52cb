// Stand-in for the Appnext SDK's ExceptionLogger (outside ad service; not on Maven Central). Logs locally.
package com.appnext.core;

import android.util.Log;

public class ExceptionLogger {

    public static void log(Throwable t) {
        Log.w("Appnext", "exception", t);
    }
}
