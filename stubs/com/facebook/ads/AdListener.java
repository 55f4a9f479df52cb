// Stand-in for Facebook Audience Network's AdListener (outside ad service; not on Maven Central).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
