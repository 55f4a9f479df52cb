// Stand-in for Facebook Audience Network's Ad (outside ad service; not on Maven Central).
package com.facebook.ads;

public interface Ad {
}
