/*
 * Plain key and value string pair, set through the constructor.
 */
package com.privinex.sdk.rest.model;

public class Sort {

    public String key;
    public String value;

    public Sort(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
