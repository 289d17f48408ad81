/*
 * Turns the app's download broadcasts into snackbars on one activity, and also starts downloads
 * itself. onReceive reads the action. A success broadcast with a file path leads to a snackbar
 * whose Play action opens VideoPlayerActivity on that file. A failure broadcast carrying both a
 * path and a URL leads to a retry snackbar. Its action calls the static download, which queues the
 * URL with the system DownloadManager and announces the start with a broadcast, or hands the URL
 * to FileDownloadTask when queuing throws.
 */
package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import fb.video.downloader.plus.R;

import java.io.File;

public class DownloadResultReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor; onReceive passes it to both snackbar helpers.
     */
    Activity activity;

    public DownloadResultReceiver(Activity activity) {
        this.activity = activity;
    }

    private void showRetrySnackbar(final Activity activity, final String fileUrl) {
        // Anchored to the activity's root content view, so the snackbar shows over whatever layout
        // the activity uses.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.download_failed_snack, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            public void onClick(View view) {
                // Retry starts a fresh download of the same URL under a new timestamp name rather
                // than resuming the failed one.
                download(activity, fileUrl);
            }
        });
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Saves fileUrl into the app folder through DownloadManager, announcing the start, or through
     * FileDownloadTask when that fails.
     */
    static void download(final Activity activity, final String fileUrl) {
        // Each download gets a new name made from the current milliseconds plus ".mp4", so a
        // retry does not reuse the failed file's name.
        final String fileName = System.currentTimeMillis() + ".mp4";
        try {
            DownloadManager downloadManager = (DownloadManager) activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setMimeType("video/mp4");
            // The target is external storage root, then package name, then the millisecond name; a
            // parse or enqueue failure anywhere in this block lands in the catch below.
            request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator + activity.getPackageName() + "/" + fileName));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
            // Sent only after enqueue returns, so an enqueue failure skips the announcement and
            // goes to the fallback.
            activity.sendBroadcast(new Intent("fb.video.downloader.DOWNLOAD_STARTED"));
        } catch (Exception e) {
            // fall back to the app's own download task
            new FileDownloadTask(activity.getApplicationContext(), fileUrl, fileName).execute();
        }
    }

    private void showFinishedSnackbar(final Activity activity, final String filePath) {
        File downloadedFile = new File(filePath);
        // A missing or zero-length file gets no snackbar, so such a success broadcast is dropped
        // without notice.
        if (downloadedFile.exists() && downloadedFile.length() != 0) {
            // The message starts with the name after the last separator, e.g.
            // "/storage/pkg/1700.mp4" gives "1700.mp4", followed by the finished text.
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), filePath.substring(filePath.lastIndexOf(File.separator) + 1) + activity.getString(R.string.finished_downloading), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.Play, new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.putExtra("videoUrl", filePath);
                    // Tells the player the path is a local file, not a stream.
                    intent.putExtra("streamed", false);
                    activity.startActivity(intent);
                }
            });
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    public void onReceive(Context context, Intent intent) {
        // Any exception here, such as from a null action or missing extras, is logged to
        // Crashlytics instead of escaping the receiver.
        try {
            String intentAction = intent.getAction();
            if (intentAction.equals("fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL")) {
                String downloadedFilePath = intent.getExtras().getString("filePath");
                // Only an empty path is filtered here; a null path throws and ends in the catch.
                if (!downloadedFilePath.equals("")) {
                    showFinishedSnackbar(this.activity, downloadedFilePath);
                }
            } else if (intentAction.equals("fb.video.downloader.plus.DOWNLOAD_FAILED")) {
                String downloadedFilePath = intent.getExtras().getString("filePath");
                String downloadFileUrl = intent.getExtras().getString("fileUrl");
                // Both extras must be present and non-empty, though only the URL is used for the
                // retry.
                if (downloadFileUrl != null && downloadedFilePath != null && !downloadedFilePath.equals("") && !downloadFileUrl.equals("")) {
                    showRetrySnackbar(this.activity, downloadFileUrl);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
