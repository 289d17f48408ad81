/*
 * Thin wrapper around AppRater: startRatingCheck runs the launch check on a new rater, while
 * countEvent records a user event on the existing rater, creating one if no check has run yet.
 */
package com.lantalia;

import android.app.Activity;
import android.content.Context;

import com.lantalia.rating.AppRater;

import java.util.Locale;

public class PromoManager {

    private AppRater rater;

    public PromoManager(final Context context) {
        String url = "http://promo.example/android/get_promotions.php?app_package="
                + context.getPackageName() + "&device_locale=" + Locale.getDefault().getLanguage()
                + "&is_important=";
        String marketUrl = "https://market.android.com/details?id="
                + context.getPackageName();

    }

    public void startRatingCheck(final Activity activity) {

        // Replacing the rater loses nothing, since AppRater keeps its counters in
        // SharedPreferences rather than in fields.
        rater = new AppRater();
        rater.shouldShowRating(activity);
    }

    public void countEvent(final Activity activity) {
        if (rater == null) {
            rater = new AppRater();
        }
        rater.recordEvent(activity);
    }


    public void setPromoVisible(final boolean isVisible) {

    }

}
