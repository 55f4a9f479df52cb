package com.cyratra.android.utils;

import android.util.Log;

import com.cyratra.android.MonitorManager;

/**
 * The SDK's log. A line is written to logcat when its level is at or above the level set with
 * setLogLevel (android.util.Log levels: VERBOSE < DEBUG < INFO < WARN < ERROR). While an SDK
 * monitor is connected, every written line is also sent to it.
 */
public class Logger {

    private static int sLogLevel = Log.WARN;
    private static MonitorManager sSdkMonitorManager;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void setSdkMonitorManager(MonitorManager monitorManager) {
        sSdkMonitorManager = monitorManager;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (level < sLogLevel) {
            return;
        }
        Log.println(level, tag, String.valueOf(msg));
        MonitorManager monitorManager = sSdkMonitorManager;
        if (monitorManager != null) {
            monitorManager.sendLogMessage(level, tag, String.valueOf(msg));
        }
    }
}
