package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's start (an ad service, not rebuilt): nothing to set up.
 */
public class MobileAds {
    /**
     * Both arguments are ignored.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
