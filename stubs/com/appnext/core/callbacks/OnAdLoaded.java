// Stand-in for the Appnext SDK's OnAdLoaded (outside ad service; not on Maven Central).
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String bannerId);
}
