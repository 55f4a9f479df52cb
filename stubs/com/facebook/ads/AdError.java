// Stand-in for Facebook Audience Network's AdError (outside ad service; not on Maven Central).
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
