/*
 * Extends plain View here, not ViewGroup like AdMob's AdView, and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob banner (an ad service, not rebuilt): a plain view usable in layouts;
 * loading an ad fetches nothing.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
