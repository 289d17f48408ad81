/*
 * Exercises the remove-ads purchase through AppStoreBilling, which answers unpaid unless a test
 * calls setPaid(true). An unpaid answer must show the purchase_failed toast and leave BillingPrefs
 * unset and every ad in place. A paid answer must store the flag and hide the main banner, the
 * toolbar's remove_ads item, the player's adView1, drawer entry 9's label and any interstitial.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lantalia.utils.billing.BillingPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fb.video.downloader.plus.R;

import host.AppStoreBilling;

public class RemoveAdsTest extends AppTest {
    @Test
    public void unpaidAnswerIsShownAndAdsStay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Drawer position 9 is the remove-ads entry, and clicking it starts the purchase.
        drawer.performItemClick(null, 9, 9);
        idle();

        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingPrefs.isAdsRemoved(app));
        // While ads are on, entry 9 still renders its drawer_item_text label.
        assertNotNull(drawer.getAdapter().getView(9, null, drawer).findViewById(R.id.drawer_item_text));
        assertEquals(View.VISIBLE, activity.currentFragment.getView().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void paidPurchaseIsStoredAndHidesEveryAd() {
        MainActivity activity = mainWithDownloads();
        // The player is built before the purchase, so the test also covers a screen that already
        // exists when ads are removed.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("videoUrl", "/sdcard/clip.mp4")).setup().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.remove_ads).isVisible());

        // A static flag; set before the menu action, it makes purchase answer RESULT_OK.
        AppStoreBilling.setPaid(true);
        menu.performIdentifierAction(R.id.remove_ads, 0);
        idle();

        assertTrue(BillingPrefs.isAdsRemoved(app));
        assertEquals(View.GONE, activity.currentFragment.getView().findViewById(R.id.adView).getVisibility());
        assertFalse(menu.findItem(R.id.remove_ads).isVisible());
        assertEquals(View.GONE, player.findViewById(R.id.adView1).getVisibility());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // With ads removed, entry 9 no longer has a drawer_item_text view.
        assertNull(drawer.getAdapter().getView(9, null, drawer).findViewById(R.id.drawer_item_text));
        // Even a fresh load does not let an interstitial show once ads are removed.
        InterstitialAds.loadInterstitial(activity);
        assertFalse(InterstitialAds.showInterstitial(activity));
    }
}
