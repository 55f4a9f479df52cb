// Stand-in for Play services' ConnectionResult (outside Google service; not on Maven Central).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
