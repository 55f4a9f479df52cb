/*
 * Process-wide singleton holding one mutable key string. It is created lazily with double-checked
 * locking on a volatile field, and its getter and setter are synchronized on the instance.
 */
package com.appnext.base.services;

import com.appnext.base.operations.OperationManager;

/**
 * a helper class to hold operation keys
 */
public final class OperationKeyHolder {


    private static volatile OperationKeyHolder instance = null;

    public static OperationKeyHolder getInstance() {
        if (instance == null) {
            // The lock taken here is OperationManager's class object, not this class.
            synchronized (OperationManager.class) {
                if (instance == null) {
                    instance = new OperationKeyHolder();
                }
            }
        }
        return instance;
    }

    private String key;

    private OperationKeyHolder() {

    }

    public final synchronized void setKey(final String key) {
        this.key = key;
    }

    public final synchronized String getKey() {
        return this.key;
    }

}
