// Stand-in for Google Mobile Ads' NativeAppInstallAd (outside ad service; Play services, not on Maven Central). The stand-in loader never makes one.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getCallToAction();
}
