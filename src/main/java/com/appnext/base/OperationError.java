package com.appnext.base;

/**
 * why an operation failed, handed to OperationCallbacks.Listener.onError
 */
public class OperationError {
    private final String message;

    public OperationError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
