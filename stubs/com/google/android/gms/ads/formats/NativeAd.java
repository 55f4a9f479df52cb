// Stand-in for Google Mobile Ads' formats.NativeAd (outside ad service; Play services, not on Maven Central).
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
