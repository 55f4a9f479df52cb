/*
 * Keeps an in-memory, process-wide list of timestamped SDK events and spills it to a text file on
 * external storage. Constructing an event records it: the constructor stamps the time and passes
 * the event to addEvent. addEvent appends it to the shared list under the list's lock. Once the
 * list holds more than 1000 entries, addEvent first appends every held event to the file and
 * empties the list. Callers read the list directly, filter it by type or remove entries.
 */
package com.valdedex.engage.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class R1EngageLogEvent {
	
	/**
	 * These constants are type or title labels passed to the constructor. getFilteredLogs matches
	 * the type with equals, so spelling and spacing must match exactly, including the leading
	 * space in the impression label.
	 */
	public static final String LOG_LIST_CALL 			    	= "Ad List Call";
	public static final String LOG_LIST_RESPONSE					= "Ad List Response";
	
	public static final String LOG_IMPRESSION_CALL				    = " Impression Fired";
	public static final String LOG_CHECK_CALL						= "Ad check call";
	
	public static final String LOG_CHECK_RESPONSE					= "Ad Check Response";
	public static final String LOG_CLICKED_FIRED					= "Ad Click Fired";
	public static final String LOG_CLICK_RESPONSE					= "Ad Click Response";
	public static final String LOG_LIST_RESPONSE_ERROR				= "List Call Error Response";
	
	public static final String LOG_MEDIATION_LIST_CALL 		    	= "Mediation List Call Fired:";
	public static final String LOG_MEDIATION_LIST_RESPONSE			= "Mediation List Response:";

	
	/**
	 * addEvent flushes only when the list already holds more than this. With 1000, the list
	 * reaches 1001 entries, and the next add writes those 1001 to the file and leaves just the new
	 * event.
	 */
	private static final int MAX_LOG_SIZE							= 1000;
	/**
	 * This list is shared by all threads, and its own monitor is the lock that every mutating
	 * method and the flush take. filterLog is scratch space that each filter call reuses under the
	 * same lock.
	 */
	private static ArrayList<R1EngageLogEvent> eventLog				= new ArrayList<R1EngageLogEvent>();
	private static ArrayList<R1EngageLogEvent> filterLog			= new ArrayList<R1EngageLogEvent>();
	/**
	 * The path is resolved once, when the class loads, at the root of external storage.
	 */
	private static File eventFile 									= new File(Environment.getExternalStorageDirectory()
																				+File.separator + "geofence.txt");
	private String mTimeStamp, mEventType, mEventTitle, mEventDetail;
	
	static{
		try {
			// createNewFile does nothing when the file already exists. An IOException is only
			// printed, and class loading continues.
			eventFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The constructor adds the event to the shared list, so callers need not call addEvent
	 * themselves. Calling addEvent again would store the event twice.
	 */
	public R1EngageLogEvent(final String type, final String title, final String detail){
		mEventType = type;
		mEventTitle = title;
		mEventDetail = detail;
		mTimeStamp = com.valdedex.geofence_sdk.R1Utils.getFormattedLogTime();
		addEvent(this);
	}
	
	public static void addEvent(R1EngageLogEvent event){
		Log.i("Event", "Event Size is "+eventLog.size());
        synchronized (eventLog) {
            // The size check and the add happen under one lock, so two threads can't both see a
            // full list and flush twice.
            if(!isFlushToFileReq()){
            	eventLog.add(event);
            }else{
                flushEventsToFile();
                eventLog.add(event);
            }
        }
	}

	/**
	 * Returns the shared list itself, not a copy, so later adds, removals and flushes show through
	 * to the caller.
	 */
	public static ArrayList<R1EngageLogEvent> getLogEventList(){
	    return eventLog;
    }

    private static boolean isFlushToFileReq(){
	    return (eventLog.size() > MAX_LOG_SIZE);
    }

    /**
     * Matching is by identity, since equals isn't overridden. An event that isn't in the list is
     * ignored.
     */
    public static void removeEvent(R1EngageLogEvent event){
	    synchronized (eventLog){
	        eventLog.remove(event);
        }
    }

    /**
     * ArrayList.remove(int) throws IndexOutOfBoundsException for an index outside 0 to size minus
     * 1.
     */
    public static void removeEventFromIndex(int index){
	    synchronized (eventLog){
	        eventLog.remove(index);
        }
    }
	
	public static void clearEventList(){
        synchronized (eventLog) {
            eventLog.clear();
        }
	}
	
	public static ArrayList<R1EngageLogEvent> getFilteredLogs(String type){
	  synchronized (eventLog) {
	  // filterLog is cleared and refilled under the list lock, then copied, so the caller gets its
	  // own list that later filter calls won't change. Every stored event needs a non-null type,
	  // because equals is called on it; a null argument simply matches nothing.
	  filterLog.clear();
	  for(R1EngageLogEvent event: eventLog){
		  final String currentType = event.mEventType;
		  if(currentType.equals(type)){
			  filterLog.add(event);
		  }
	  }
	  return new ArrayList<R1EngageLogEvent>(filterLog);
	  }
	}

    public String getLogTime(){
        return mTimeStamp;
    }

    public String getLogType(){
        return mEventType;
    }

    public String getLogDetail(){
        return mEventDetail;
    }

    /**
     * Returns only the title followed by one space. For example, the title "Ad Click Fired" gives
     * "Ad Click Fired ".
     */
    public String getDemoLogEvent(){

        String logEvent = "";
        final String event = mEventTitle + " ";
        logEvent += event;
        return logEvent;

    }

	@Override
	public String toString() {
		String logEvent = "";
		
        final String ts = mTimeStamp + " ";
        logEvent += ts;
        
        final String type = mEventType + " ";
        logEvent += type;
        
        final String title = mEventTitle + " ";
        logEvent += title;
        
        final String detail = mEventDetail + " ";
        logEvent += detail;
		return logEvent;
	}
	
	
	/**
	 * The FileWriter is opened in append mode, so each flush adds to the previous contents of
	 * the file instead of overwriting them.
	 */
	private static void flushEventsToFile(){
		try {
            synchronized (eventLog) {
                // This runs inside addEvent's lock. The monitor is reentrant, so taking it again
                // here and in clearEventList does not block.
                FileWriter writer = new FileWriter(eventFile, true);
                try {
                    for (R1EngageLogEvent lve : eventLog) {
                        writer.append(lve.toString());
                    }
                } finally {
                    writer.close();
                }
                // Clearing only after the writer is closed means written events are dropped from
                // memory once they are in the file.
                R1EngageLogEvent.clearEventList();
            }
		} catch (IOException e) {
			e.printStackTrace();
			// Events that can't be written are dropped too, so the list can't grow past its limit.
			R1EngageLogEvent.clearEventList();
		}

	}

}
