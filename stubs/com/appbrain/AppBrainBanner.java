/*
 * Never loads or draws an ad.
 */
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AppBrain banner (an ad service, not rebuilt): a plain view usable in layouts.
 */
public class AppBrainBanner extends View {
    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
