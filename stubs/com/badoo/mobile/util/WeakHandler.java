// Stand-in for badoo's android-weak-handler WeakHandler (not on Maven Central): here a plain
// wrapper of an android.os.Handler on the constructing thread's looper.
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {

    private final Handler handler;

    public WeakHandler() {
        this(null);
    }

    /** Messages are passed to callback.handleMessage. */
    public WeakHandler(Handler.Callback callback) {
        handler = new Handler(callback);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /** A null token removes every pending callback and message. */
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
