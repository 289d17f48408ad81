/*
 * Runs the application's onCreate against prepared state and checks its three effects. Billing is
 * connected, the download-complete receiver is registered, and files already in the app folder are
 * handed to the media scanner.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import com.lantalia.utils.billing.BillingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class AppStartTest extends AppTest {
    @Test
    public void startInitialisesBillingRegistersReceiverAndScansAppFolder() throws Exception {
        File video = appFile("a.mp4", 3);
        File image = appFile("b.jpg", 3);
        // Clearing the singleton makes the check below see only what this onCreate call did.
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);

        app.onCreate();

        assertTrue(BillingManager.getInstance().isInitialized());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.broadcastReceiver instanceof DownloadCompleteReceiver
                        && wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        // Scanning finishes on other threads, so the paths are polled for.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().containsAll(
                Arrays.asList(video.getAbsolutePath(), image.getAbsolutePath())));
    }
}
