package com.appnext.base.operations;

import com.appnext.base.OperationError;

/**
 * callbacks for the end of an operation run
 */
public final class OperationCallbacks {

    private OperationCallbacks() {
    }

    public interface Listener {
        void onError(OperationError error);

        void onDone();
    }
}
