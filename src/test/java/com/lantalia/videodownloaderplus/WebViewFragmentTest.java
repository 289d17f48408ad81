/*
 * Checks the browsing screen inside MainActivity: which URLs its WebViewClient takes over, the
 * play-or-download dialog those URLs raise, and how back moves through web history before asking
 * to exit. The positive button plays the video streamed in VideoPlayerActivity. The negative
 * button queues it with the system DownloadManager into the app folder under a numeric .mp4 name.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

public class WebViewFragmentTest extends AppTest {
    /**
     * Its query holds an encoded space, so the test shows the URL comes out unchanged after being
     * wrapped and unwrapped.
     */
    private static final String VIDEO = "https://video.example/v/clip.mp4?token=a%20b";

    @Test
    public void videoLinksAskToPlayStreamedOrDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomWebView webView = ((WebViewFragment) activity.currentFragment).webView;
        assertEquals("http://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Ordinary pages are left to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/groups"));
        // Uri.encode turns %20 into %2520 inside src; the player must still receive VIDEO with
        // token=a%20b, so the app decodes src exactly once.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://m.facebook.com/video_redirect/?src=" + Uri.encode(VIDEO)));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(VIDEO, play.getStringExtra("videoUrl"));
        assertTrue(play.getBooleanExtra("streamed", false));

        // A direct .mp4 link is taken over as well and raises the same dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, VIDEO));
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(VIDEO, request.getUri().toString());
        // The destination name is a run of digits plus .mp4, not the name taken from the URL.
        assertTrue(request.getDestination().getPath().matches(
                Environment.getExternalStorageDirectory() + "/fb.video.downloader.plus/\\d+\\.mp4"));
        assertEquals("video/mp4", request.getMimeType().toString());
    }

    @Test
    public void backWalksHistoryThenAsksToExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        CustomWebView webView = ((WebViewFragment) activity.currentFragment).webView;
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With no history left, back raises the exit dialog, whose positive button finishes the
        // activity.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
