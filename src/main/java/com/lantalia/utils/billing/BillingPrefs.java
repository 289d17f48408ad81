/*
 * Persists one boolean, key "remove_ads", in the private preferences file "appLock_pref" (mode 0
 * is MODE_PRIVATE); reads return false until a value is set.
 */
package com.lantalia.utils.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPrefs {
    public static boolean isAdsRemoved(Context context) {
        SharedPreferences settings = context.getSharedPreferences("appLock_pref", 0);
        return settings.getBoolean("remove_ads", false);
    }


    public static void setAdsRemoved(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("appLock_pref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("remove_ads", value);
        // commit() writes synchronously before returning.
        editor.commit();
    }
}
