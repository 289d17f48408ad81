/*
 * Both entry points do nothing here.
 */
package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK's entry points (an ad service, not rebuilt): {@code initApp}
 * starts the SDK for the app and {@code init} for an activity; neither shows anything.
 */
public class AppBrain {
    public static void init(Context context) {
    }

    public static void initApp(Context context) {
    }
}
