// Stand-in for the Facebook SDK's FacebookException (outside sign-in service; not on Maven Central).
package com.facebook;

public class FacebookException extends RuntimeException {
}
