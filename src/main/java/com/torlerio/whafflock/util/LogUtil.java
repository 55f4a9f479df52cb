package com.torlerio.whafflock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * @description 디버그 가능(debuggable) 빌드일 때만 로그를 기록합니다.
 */
public class LogUtil {

    public static final String TAG = "torlerio_locker";
    /**
     * Cached debuggable flag: -1 means not yet read, 1 debuggable, 0 not. Read once from the first
     * context passed in and reused for every later call.
     */
    public static int debuggableStatus = -1;

    public static boolean isDebug(Context ctx){
        if(debuggableStatus == -1){
            boolean isDebug = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            debuggableStatus = (isDebug) ? 1 : 0;
        }
        return  (debuggableStatus == 1) ? true : false;
    }

    /**
     * Logs under TAG only when the app is debuggable; the first call of any of these loggers fixes
     * the cached flag.
     */
    public static void D(Context ctx, String txt){
        if(isDebug(ctx)){
            Log.d(TAG, txt);
        }
    }
    public static void W(Context ctx, String txt){
        if(isDebug(ctx)){
            Log.w(TAG, txt);
        }
    }
    public static void I(Context ctx, String txt){
        if(isDebug(ctx)){
            Log.i(TAG, txt);
        }
    }
    public static void E(Context ctx, String txt){
        if(isDebug(ctx)){
            Log.e(TAG, txt);
        }
    }

    /**
     * Loggers for callers without a context: they follow the flag cached by the context loggers
     * and log while it is not yet known.
     */
    public static void D(String txt){
        if(debuggableStatus != 0){
            Log.d(TAG, txt);
        }
    }
    public static void E(String txt){
        if(debuggableStatus != 0){
            Log.e(TAG, txt);
        }
    }
}
