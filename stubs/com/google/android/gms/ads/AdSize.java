// Stand-in for Google Mobile Ads' AdSize (outside ad service; Play services, not on Maven Central).
package com.google.android.gms.ads;

public class AdSize {

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
