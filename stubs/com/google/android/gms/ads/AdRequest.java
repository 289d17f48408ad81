package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request (an ad service, not rebuilt): it carries nothing.
 */
public class AdRequest {
    /**
     * This Builder takes no options, unlike AdMob's.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
