package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK host (a remote service, not rebuilt): starting it with its kits
 * does nothing.
 */
public class Fabric {
    /**
     * No kit is started.
     */
    public static void with(Context context, Object... kits) {
    }
}
