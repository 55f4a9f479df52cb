// Stand-in for the Fast Android Networking library's ANError: a failed request (HTTP error status,
// I/O failure or a body that is not the JSON asked for).
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;

    public ANError(String errorBody, Throwable cause) {
        super(errorBody, cause);
        this.errorBody = errorBody;
    }

    /** The response body of an HTTP error, or the failure's message. */
    public String getErrorBody() {
        return errorBody;
    }
}
