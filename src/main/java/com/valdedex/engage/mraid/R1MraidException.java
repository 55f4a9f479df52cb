package com.valdedex.engage.mraid;

/**
 * An MRAID command that can't be carried out; its message goes back to the ad as an error event.
 */
public class R1MraidException extends Exception {

    public R1MraidException(String message) {
        super(message);
    }
}
