/*
 * Exercises what happens when DownloadManager reports a finished download while MainActivity is
 * shown. A successful file in the app folder yields a snackbar whose action plays it locally, and
 * the file reaches the media store. A failure yields a retry snackbar that enqueues the URL again.
 * Downloads outside the folder, or of empty files, show nothing.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import fb.video.downloader.plus.R;

import java.io.File;

public class DownloadResultTest extends AppTest {
    private static final String URL = "https://video.example/clip.mp4";
    private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** DownloadManager finishes a download into the file with the given status. */
    private void complete(File file, int status) {
        // The request's status is set before the broadcast, so it is in place when the broadcast
        // is handled; idle then delivers the broadcast.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(URL)).setDestinationUri(Uri.fromFile(file)));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private String snackbarText() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void finishedDownloadIsScannedAndOffersPlay() throws Exception {
        File file = appFile("clip.mp4", 10);
        complete(file, DownloadManager.STATUS_SUCCESSFUL);

        assertEquals("clip.mp4 finished downloading", snackbarText());
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), play.getStringExtra("videoUrl"));
        // The default is true, so reading false proves the extra was set to false.
        assertFalse(play.getBooleanExtra("streamed", true));
        waitFor(() -> rowsWithPath(file.getAbsolutePath()) == 1);
    }

    @Test
    public void failedDownloadOffersRetryThatEnqueuesTheUrlAgain() throws Exception {
        // appFile("x", 0) only creates the app folder so a path inside it can be named; clip.mp4
        // itself is never written.
        complete(new File(appFile("x", 0).getParent(), "clip.mp4"), DownloadManager.STATUS_FAILED);

        assertEquals(activity.getString(R.string.download_failed_snack), snackbarText());
        activity.findViewById(R.id.snackbar_action).performClick();
        ShadowDownloadManager shadow = shadowOf(manager);
        // Two requests: the original and the one the retry enqueued with the same URL.
        assertEquals(2, shadow.getRequestCount());
        assertEquals(URL, shadowOf(shadow.getRequest(1)).getUri().toString());
    }

    @Test
    public void downloadOutsideAppFolderIsIgnored() {
        complete(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), DownloadManager.STATUS_FAILED);
        assertNull(snackbarText());
    }

    @Test
    public void emptyDownloadedFileGetsNoSnackbar() throws Exception {
        // A zero-byte file gets no snackbar even when the status is successful.
        complete(appFile("empty.mp4", 0), DownloadManager.STATUS_SUCCESSFUL);
        assertNull(snackbarText());
    }
}
