/*
 * Reports whether ads are removed by reading the flag that BillingPrefs keeps.
 */
package com.lantalia.utils.billing;

import android.content.Context;

public class PurchaseChecker {
    /**
     * True once the remove-ads purchase is recorded.
     */
    public static boolean isPurchased(Context context) {
        return BillingPrefs.isAdsRemoved(context);
    }
}
