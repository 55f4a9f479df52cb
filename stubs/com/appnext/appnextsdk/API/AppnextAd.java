// Stand-in for the Appnext SDK's AppnextAd (outside ad service; not on Maven Central). The stand-in API never delivers one.
package com.appnext.appnextsdk.API;

public class AppnextAd {

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getImageURL() {
        return null;
    }

    public String getWideImageURL() {
        return null;
    }
}
