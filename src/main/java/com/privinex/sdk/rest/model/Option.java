/*
 * Holds one string value, set through the constructor and left public and mutable.
 */
package com.privinex.sdk.rest.model;

public class Option {

    public String value;

    public Option(String value) {
        this.value = value;
    }

}
