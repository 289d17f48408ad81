package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting SDK (a remote service, not rebuilt): a reported
 * throwable goes to the Android log instead of the service.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        // Nothing is uploaded; the exception is only logged locally.
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
