// Stand-in for MoPub's NativeErrorCode (outside ad service; not on Maven Central).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
