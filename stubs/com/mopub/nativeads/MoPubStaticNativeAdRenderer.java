// Stand-in for MoPub's MoPubStaticNativeAdRenderer (outside ad service; not on Maven Central).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
