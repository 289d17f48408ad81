/*
 * Listens for the system download manager's completion broadcast, looks up the finished download
 * by its id, and turns it into an app-level success or failure broadcast carrying the file path,
 * plus the source URL on failure. Only downloads whose lowercased local path contains the package
 * name are reported, so downloads saved elsewhere are ignored. On success the file is first passed
 * to MediaScanHelper.scanFile. Exceptions are logged to Crashlytics instead of being thrown.
 */
package com.lantalia.videodownloaderplus;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	/**
	 * Turns a download manager local URI string into an absolute file path by taking the URI's
	 * path part; a null URI gives null, which both callers treat as nothing to report.
	 */
	private String getFilePathFromUri(String localUri)
	{
		if (localUri != null) {
            Uri uri = Uri.parse(localUri);
            File file = new File(uri.getPath());
            return file.getAbsolutePath();
        }
		else
			return null;
	}
	
	public void onReceive(Context context, Intent intent) {

		try {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Bundle extras = intent.getExtras();

				DownloadManager.Query q = new DownloadManager.Query();
				// The id extra narrows the query to the single row for the download that just
				// finished.
				q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
				DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = manager.query(q);

				if (c != null) {
					try {
						if (c.moveToFirst()) {
							if (c.getCount() > 0) {
								int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
								if (status == DownloadManager.STATUS_SUCCESSFUL) {
									String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									String filePath = getFilePathFromUri(localUri);

									if (filePath != null && filePath.toLowerCase().contains(context.getPackageName())) {
										MediaScanHelper.scanFile(context, filePath);

										Intent downloadSuccess = new Intent("fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL");
										downloadSuccess.putExtra("filePath", filePath);
										context.sendBroadcast(downloadSuccess);
									}
								} else if (status == DownloadManager.STATUS_FAILED) {
									String fileUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
									String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									String filePath = getFilePathFromUri(localUri);

									if (filePath != null && fileUrl != null && !fileUrl.equals("") && filePath.toLowerCase().contains(context.getPackageName())) {
										Intent downloadFailed = new Intent("fb.video.downloader.plus.DOWNLOAD_FAILED");
										downloadFailed.putExtra("fileUrl", fileUrl);
										downloadFailed.putExtra("filePath", filePath);
										context.sendBroadcast(downloadFailed);
									}
								}
							}
						}
					} catch (Exception e) {
						com.crashlytics.android.Crashlytics.logException(e);
					} finally {
						if (c != null && !c.isClosed())
							c.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}
}
