package com.valdedex.engage.utils;

/**
 * Receives the SDK's log events (server calls and their responses).
 */
public interface R1EngageEventLogListener {

    void onLogEventReceived(R1EngageLogEvent event);
}
