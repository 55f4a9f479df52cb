// Stand-in for MoPub's NativeAd (outside ad service; not on Maven Central). The stand-in MoPubNative never delivers one.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public View createAdView(Context context, ViewGroup parent) {
        return null;
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
