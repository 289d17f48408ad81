/*
 * Lists this app's unfinished system downloads and refreshes the list whenever a download
 * completes. onResume registers a completion receiver and calls restartLoading, which interrupts
 * any previous worker thread and starts a new one. That thread queries DownloadManager, builds
 * DownloadInfo entries off the UI thread, then hands them to the adapter on the UI thread. onPause
 * and onDestroy unregister the receiver and interrupt the worker, so a running load stops at its
 * next interrupt check.
 */
package com.lantalia.videodownloaderplus;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;

import fb.video.downloader.plus.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadingListActivity extends BaseActivity {
    private DownloadsAdapter adapter;
    /**
     * The current worker thread; replaced on every restartLoading call.
     */
    private Thread downloadThread;

    BroadcastReceiver completionReceiver;

    /**
     * Synchronized, so a new worker started by restartLoading waits here until an interrupted one
     * returns, and two loads never walk cursors at the same time.
     */
    private synchronized void loadUnfinishedDownloads() {

        final ArrayList<DownloadInfo> infos = new ArrayList<>();

        DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The status constants are bit flags, so OR-ing them matches any of the three; successful
        // and failed downloads are left out.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PAUSED);

        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_ID);
                    do {
                        // Checked once per row so an interrupted load stops early; the cursor is
                        // closed here because this return skips the close below.
                        if (Thread.currentThread().isInterrupted()) {
                            c.close();
                            return;
                        }
                        long id = c.getLong(columnIndex);

                        // COLUMN_LOCAL_URI can be null before a destination exists; toFilePath
                        // maps that to null, which takes the "Unknown file" branch.
                        String filePath = toFilePath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

                        if (filePath != null) {
                            // Keeps only files whose lower-cased path contains the package name;
                            // downloads stored elsewhere are skipped.
                            if (filePath.toLowerCase().contains(this.getPackageName())) {
                                // Takes the text after the last separator: "/a/b/clip.mp4" gives
                                // "clip.mp4".
                                String fileName = filePath
                                        .substring(filePath.lastIndexOf(File.separator)
                                                + 1);
                                DownloadInfo info = new DownloadInfo(id,
                                        fileName);
                                infos.add(info);
                            }
                        } else {
                            // Entries without a local URI are always listed, since there is no
                            // path to filter on.
                            DownloadInfo info = new DownloadInfo(id,
                                    "Unknown file");
                            infos.add(info);
                        }

                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
                // An exception can come before the normal close, so the cursor is closed here if
                // still open; whatever entries were collected are still posted below.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                Crashlytics.logException(e);
            }
        }

        // An interrupted load does not publish its list.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // Adapter changes must happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.setItems(infos);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading_list);

        Toolbar toolbar = findViewById(R.id.downloadingToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);

        // Every completion broadcast, for any download, triggers a full reload so finished items
        // drop off the list.
        completionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartLoading();
            }
        };

        ListView downloadsListView = findViewById(R.id.current_downloads_listView);
        // Starts empty; the first load fills it.
        adapter = new DownloadsAdapter(new ArrayList<DownloadInfo>(), DownloadingListActivity.this);
        downloadsListView.setAdapter(adapter);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, as
            // after onPause already did it; that exception is swallowed.
            unregisterReceiver(completionReceiver);
        } catch (Exception e) {
        }
        if (downloadThread != null && !downloadThread.isInterrupted()) {
            downloadThread.interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(completionReceiver);
        } catch (Exception e) {
        }
        if (downloadThread != null && !downloadThread.isInterrupted()) {
            downloadThread.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register for download finished events
        registerReceiver(completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        restartLoading();
    }

    /**
     * Called from onResume and from the completion receiver; each call interrupts the old thread
     * and starts a fresh one.
     */
    public void restartLoading() {
        // Stop any previous threads first.
        if (downloadThread != null && !downloadThread.isInterrupted()) {
            downloadThread.interrupt();
        }

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadUnfinishedDownloads();
            }
        });
        downloadThread.start();
    }

    private String toFilePath(String uri) {
        return uri != null ? new File(Uri.parse(uri).getPath()).getAbsolutePath() : null;
    }
}
