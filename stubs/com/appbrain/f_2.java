package com.appbrain;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK's entry points (an ad service, not rebuilt): {@code b} starts
 * the SDK for the app and {@code a} for an activity; neither shows anything.
 */
public class f_2 {
    public static void a(Activity activity) {
    }

    public static void b(Context context) {
    }
}
