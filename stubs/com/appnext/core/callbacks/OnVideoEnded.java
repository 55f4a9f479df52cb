// Stand-in for the Appnext SDK's OnVideoEnded (outside ad service; not on Maven Central).
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
