package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Drives the static InterstitialAds helper and records, as a string of S and - built by show,
 * which showInterstitial calls actually show an ad. The expected strings pin three rules: an ad
 * shows on alternate calls starting with the first, tick brings the next slot forward, and a load
 * that fails for lack of network is retried one minute later.
 */
public class InterstitialAdsTest extends AppTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** One letter per showInterstitial call: S when an ad was shown, - when not. */
    private String show(int calls) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            shown.append(InterstitialAds.showInterstitial(activity) ? 'S' : '-');
        }
        return shown.toString();
    }

    @Test
    public void showsOnEverySecondCall() {
        InterstitialAds.loadInterstitial(activity);
        // Calls 1, 3, 5 and 7 show and calls 2, 4 and 6 do not, so an ad is ready again by every
        // slot after one has been shown.
        assertEquals("S-S-S-S", show(7));
    }

    @Test
    public void tickMovesOntoTheNextSlotButNeverPastIt() {
        InterstitialAds.loadInterstitial(activity);
        assertEquals("S", show(1));
        // Without ticks the next two calls would read "-S", as in the test above. Two ticks move
        // the slot up to the first call only, and the second call still shows nothing.
        InterstitialAds.tick(activity);
        InterstitialAds.tick(activity);
        assertEquals("S-", show(2));
    }

    @Test
    public void failedLoadIsRetriedAfterAMinuteWhileTheSlotWaits() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, InterstitialAd's loadAd reports a failure, so nothing is loaded
        // when the first slot comes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InterstitialAds.loadInterstitial(activity);
        assertEquals("-", show(1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // 59 seconds after the failure the retry has not run yet, so the call still finds no ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("-", show(1));
        // The 60th second runs the retried load; the missed slot is still open, so the very next
        // call shows, and the alternation resumes from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("S-S", show(3));
    }
}
