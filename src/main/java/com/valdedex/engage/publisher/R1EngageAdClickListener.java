package com.valdedex.engage.publisher;

/**
 * Receives the url to open after a click has been reported to the server.
 */
public interface R1EngageAdClickListener {

    void onAdClickListener(String url);
}
