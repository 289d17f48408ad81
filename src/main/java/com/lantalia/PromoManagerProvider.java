/*
 * Lazily creates one shared PromoManager from the first caller's context, ignoring later contexts,
 * and calls setPromoVisible(false) on every request.
 */
package com.lantalia;

import android.content.Context;

public class PromoManagerProvider {

    private static PromoManager instance;

    public static PromoManager getInstance(final Context context) {
        if (instance == null) {
            instance = new PromoManager(context);
        }
        instance.setPromoVisible(false);

        return instance;

    }
}
