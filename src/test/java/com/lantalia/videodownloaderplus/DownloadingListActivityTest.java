/*
 * Checks the in-progress downloads screen against the Robolectric DownloadManager. Only requests
 * whose destination lies in the app folder are listed, by file name. A row's cancel button removes
 * its request, a download-complete broadcast reloads the list, and home finishes the screen. A
 * shadow that blanks the local URI covers downloads that have no file yet.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;

import fb.video.downloader.plus.R;

public class DownloadingListActivityTest extends AppTest {
    private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    private long enqueue(Uri destination) {
        // All requests share one source URL, so only the destination tells them apart.
        return manager.enqueue(new DownloadManager.Request(Uri.parse("https://video.example/v.mp4"))
                .setDestinationUri(destination));
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.video_name_textView)).getText().toString();
    }

    @Test
    public void listsThisAppsDownloadsCancelsOneAndReloadsOnCompletion() throws Exception {
        enqueue(Uri.fromFile(appFile("first.mp4", 0)));
        enqueue(Uri.fromFile(appFile("second.mp4", 0)));
        // This destination is outside the app folder, so of three requests the list shows two.
        enqueue(Uri.parse("file:///sdcard/Download/other.mp4"));
        DownloadingListActivity activity = Robolectric.buildActivity(DownloadingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.current_downloads_listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("first.mp4", rowText(list, 0));
        assertEquals("second.mp4", rowText(list, 1));

        // Cancelling first.mp4 shrinks the adapter at once, without waiting, and leaves two
        // requests in the manager.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_download_imagebutton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, shadowOf(manager).getRequestCount());

        enqueue(Uri.fromFile(appFile("third.mp4", 0)));
        // The broadcast carries no id and only triggers a reload, which finds second.mp4 and
        // third.mp4.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> list.getAdapter().getCount() == 2);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    /** DownloadManager as a device answers for a download that has no local file yet. */
    @Implements(DownloadManager.class)
    public static class NoLocalFileYet extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    // Only the local-URI column changes. The row's id finds its request, and a
                    // request without a destination reads null, while every other column and
                    // request passes through unchanged.
                    boolean localUri = column == getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    return localUri && shadowOf(getRequest(getLong(getColumnIndex(DownloadManager.COLUMN_ID))))
                            .getDestination() == null ? null : super.getString(column);
                }
            };
        }
    }

    @Test
    @Config(shadows = NoLocalFileYet.class)
    public void downloadWithoutLocalFileIsUnknown() throws Exception {
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://video.example/v.mp4")));
        DownloadingListActivity activity = Robolectric.buildActivity(DownloadingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.current_downloads_listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A row with no local file falls back to this label.
        assertEquals("Unknown file", rowText(list, 0));
    }
}
