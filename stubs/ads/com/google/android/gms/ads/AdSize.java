// Stand-in for Google Mobile Ads (AdMob), which is not rebuilt here: a banner's height in dp.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp here; the real smart banner's height depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
