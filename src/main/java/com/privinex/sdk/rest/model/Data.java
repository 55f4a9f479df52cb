/*
 * Marker interface with no members; Survey implements it so it can be handled as a Data value.
 */
package com.privinex.sdk.rest.model;

public interface Data {

}
