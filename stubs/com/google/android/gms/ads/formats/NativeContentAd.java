// Stand-in for Google Mobile Ads' NativeContentAd (outside ad service; Play services, not on Maven Central). The stand-in loader never makes one.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getCallToAction();
}
