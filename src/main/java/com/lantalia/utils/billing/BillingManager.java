/*
 * Holds one process-wide billing state. initialize records whether AppStoreBilling could connect,
 * and isInitialized reports that. purchase asks the store to buy a sku and wraps the response code
 * in an IabResult: success saves the ads-removed flag and broadcasts it, and failure shows a
 * toast.
 */
package com.lantalia.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import fb.video.downloader.plus.R;

import host.AppStoreBilling;

/**
 * Buys the remove-ads item from the app store. One instance per process.
 */
public class BillingManager {
    private static BillingManager instance;
    private boolean initialized = false;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void initialize(final Context context) {
        initialized = AppStoreBilling.connect(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A completed purchase is recorded and announced with ACTION_REMOVE_ADS_PURCHASED, which
     * hides the ads. Any other answer is shown to the user and changes nothing.
     */
    public void purchase(final Activity activity, final String sku) {
        // The message is always purchase_failed, and it is shown only when the code is not 0.
        IabResult result = new IabResult(AppStoreBilling.purchase(activity, sku),
                activity.getString(R.string.purchase_failed));
        if (result.isSuccess()) {
            BillingPrefs.setAdsRemoved(activity.getApplicationContext(), true);
            activity.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
        } else {
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
