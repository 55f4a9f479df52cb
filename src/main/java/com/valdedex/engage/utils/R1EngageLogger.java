package com.valdedex.engage.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging helper that prefixes each message with its level, a timestamp and the thread id,
 * tags it with the class name, and can be switched off completely, even for errors.
 */

public class R1EngageLogger {


    public final static int    TRACE                = 0;
    public final static int    DEBUG                = 1;
    public final static int    INFO                 = 2;
    public final static int    WARN                 = 3;
    public final static int    ERROR                = 4;    

    // Map the external levels to Android levels
    private final static int[] android_level_map    = {
        android.util.Log.VERBOSE, 
        android.util.Log.DEBUG, 
        android.util.Log.INFO, 
        android.util.Log.WARN, 
        android.util.Log.ERROR
    };
    
    /**
     * One lock covers both the shared SimpleDateFormat, which is not thread-safe, and the Log
     * output, so lines from different threads do not interleave.
     */
    private static Object outputLock = new Object();
    
    private final static String blank_padding = " ";
    
    /**
     * When this is false, doLog returns straight away and drops every message, errors included.
     */
    private static boolean IsDebugMode = true;
    
    public static void trace(final String classname, String msg) {
        doLog(classname, msg, TRACE);
    }

    public static void debug(final String classname, String msg) {
        doLog(classname, msg, DEBUG);
    }

    public static void info(final String classname, String msg) {
        doLog(classname, msg, INFO);
    }

    public static void warn(final String classname, String msg) {
        doLog(classname, msg, WARN);
    }

    public static void error(final String classname, String msg) {
        doLog(classname, msg, ERROR);
    }

    
    /**
     * Main method that handles the logging requirements.  
     * 
     * <p> All logging flows through here so we do all timestamp formatting here.
     * 
     * @param classname The "tag"
     * @param msg The message to log.
     * @param level The log level, one of R1EngageLogger.TRACE, DEBUG, INFO, WARN, ERROR
     */
    private static void doLog(final String classname, String msg, final int level) {

        if(true == IsDebugMode) {
            // Level prefix
            final String tsdf = R1EngageLogger.level_strings[level];
            Date curDate = new Date();
    
            String ts = "";
    
            synchronized(outputLock) {
            	ts = tsf.format(curDate);
            }
    
            String paddedClassname = "";

            // blank_padding is one character long, so padding is added only for an empty
            // classname, and then it is a single space.
            if (classname.length() < blank_padding.length()) {
                paddedClassname = blank_padding.substring(classname.length());
            }
            
            // The literal "000" after the millisecond field makes the fraction look like
            // microseconds, for example "...12:00:00.123000".
            final String completeMsg = tsdf + ts + "000 | [" + Thread.currentThread().getId() + "] " + paddedClassname + " | " + msg;
            synchronized(outputLock) {
                android.util.Log.println(android_level_map[level], R1_TAG+"|" + classname, completeMsg);
            }
        }
    }
    
	// Define these in ascending order.
    public final static String[] level_strings  = {"TRACE ", "DEBUG ", "INFO  ", "WARN  ", "ERROR "};
	
	private static final String R1_TAG 			= "R1EngageSDK";
	private static SimpleDateFormat tsf 		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
}
