// Stand-in for the Appnext SDK's OnAdError (outside ad service; not on Maven Central).
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
