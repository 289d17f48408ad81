/*
 * Shows a single shared interstitial ad on at most every other eligible call and never for users
 * who have purchased. loadInterstitial resets all static counters and loads an ad that reloads
 * itself after being closed, or a minute after a failed load. showInterstitial and tick both
 * initialize lazily on first use. tick advances the counter so that the next showInterstitial call
 * falls on a showing turn.
 */
package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fb.video.downloader.plus.R;

public class InterstitialAds {
    private static InterstitialAd interstitialAd;
    private static int adCount = 0;
    private static int shownCount = 0;
    private static int lastShownCount = 0;
    private static Context appContext;
    private static int adInterval = 2;

    public static void loadInterstitial(Activity activity) {
        try {
            interstitialAd = null;
            adCount = 0;
            shownCount = 0;
            lastShownCount = 0;
            appContext = activity.getApplicationContext();
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(activity.getString(R.string.admob_intersitials));
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Load retries are posted to the main thread's looper.
            final Handler handler = new Handler(appContext.getMainLooper());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // retry loading after one minute
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd(adRequest);
                        }
                    }, 60000L);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(adRequest);
                }
            });
            interstitialAd.loadAd(adRequest);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public static boolean showInterstitial(Activity activity) {
        boolean returnValue = false;
        if (appContext == null){
            loadInterstitial(activity);
            return false;
        }
        if (com.lantalia.utils.billing.PurchaseChecker.isPurchased(activity.getApplicationContext())) {
            return false;
        }
        try{
        // A show is due when adCount is an even step past lastShownCount; with both at 0, call 1
        // shows, call 2 skips and call 3 shows.
        if (interstitialAd != null && (adCount - lastShownCount) % adInterval == 0 && 9999 > shownCount) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                returnValue = true;
                shownCount += 1;
            }else{
                // Cancels the increment below, so an unloaded ad leaves adCount unchanged and the
                // next call is still due.
                adCount--;
            }
        }
        adCount += 1;
        // After every second show the baseline moves. Once the third call leaves adCount at 3,
        // lastShownCount becomes 2. This keeps the even/odd rhythm and stops shownCount from
        // growing.
        if (shownCount > 0 && shownCount % 2 == 0) {
            shownCount = 0;
            lastShownCount = adCount - 1;
        }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return returnValue;
    }
    public static void tick(Activity activity) {
        try{
            if (appContext == null){
                loadInterstitial(activity);
            }
            // Only an odd difference is bumped: adCount 1 with lastShownCount 0 becomes 2, so the
            // next showInterstitial call shows. An even difference is left alone.
            if ((adCount - lastShownCount) % adInterval != 0){
                adCount += 1;
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }
}
