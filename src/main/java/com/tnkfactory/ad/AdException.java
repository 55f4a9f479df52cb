/*
 * Unchecked exception that carries a message and, optionally, the cause it wraps.
 */
package com.tnkfactory.ad;

public class AdException extends RuntimeException
{
	public AdException(String message) {
		super(message);
	}
	public AdException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
