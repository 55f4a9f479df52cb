// Stand-in for the Appnext SDK's AppnextAdRequest (outside ad service; not on Maven Central).
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    public AppnextAdRequest() {
    }

    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
