/*
 * Downloads a URL on a background thread into a file named fileName, inside a folder named after
 * the package on external storage, while a ProgressNotifier shows a notification. onPreExecute
 * opens the notification; doInBackground copies the stream and publishes percentages, which
 * onProgressUpdate forwards to the notifier. onPostExecute then sends a success broadcast (after a
 * media scan) or a failure broadcast, and cancels the notification. A null result from
 * doInBackground is what signals failure.
 */
package com.lantalia.videodownloaderplus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Integer, Integer, File> {
	String fileName;
	String url;
	Context context;
	private ProgressNotifier notifier;
	String targetDir;

	public FileDownloadTask(Context context, String fileUrl, String fileName) {
		notifier = new ProgressNotifier(context);
		this.fileName = fileName;
		this.url = fileUrl;
		this.context = context;
		Log.i("download...", "");
	}

	@Override
	protected File doInBackground(Integer... params) {
		File outFile = null;
		try {
			URL url = new URL(this.url);
			URLConnection connection = url.openConnection();
			connection.connect();
			int lengthOfFile = connection
					.getContentLength();
			// The body is read through a second request from url.openStream; the first connection
			// only supplies the content length.
			InputStream input = new BufferedInputStream(url.openStream());
			targetDir = Environment.getExternalStorageDirectory()
					+ File.separator + context.getPackageName();
			File targetDirFile = new File(targetDir);
			targetDirFile.mkdirs();
			outFile = new File(targetDirFile, fileName);
			OutputStream output = null;
			try {
				output = new FileOutputStream(outFile);

				// Each read of up to 25600 bytes is added to total before the bytes are written.
				byte data[] = new byte[25600];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The long multiply avoids int overflow: 51200 of 204800 bytes gives 5120000 /
					// 204800 = 25 percent. An unknown length (-1) or 0 gives no percent.
					if (lengthOfFile > 0)
						publishProgress((int) (total * 100 / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();
			} catch (Exception exio) {
				exio.printStackTrace();
				// A copy that fails midway is a failed download: the streams are closed and the
				// partial file removed, so onPostExecute reports the failure.
				try {
					if (output != null) output.close();
					input.close();
				} catch (Exception ignore) {
				}
				outFile.delete();
				outFile = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return outFile;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifier.updateProgress(values[0]);
	}

	@Override
	protected void onPreExecute() {
		notifier.showNotification(fileName);
	}

	@Override
	protected void onPostExecute(File result) {

		if (result != null)
		{
			MediaScanHelper.scanFile(context, result.getPath());

			Intent downloadSuccess = new Intent("fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL");
			downloadSuccess.putExtra("filePath", result.getAbsolutePath());
			context.sendBroadcast(downloadSuccess);
		}
		else
		{
			// Download failed
			Intent downloadFailed = new Intent("fb.video.downloader.plus.DOWNLOAD_FAILED");
			downloadFailed.putExtra("fileUrl", url);
			// The failure path is rebuilt from the same parts as targetDir, so it can be sent even
			// when doInBackground failed before assigning targetDir.
			downloadFailed.putExtra("filePath", Environment.getExternalStorageDirectory()
					+ File.separator + context.getPackageName() + File.separator + fileName);
			context.sendBroadcast(downloadFailed);
		}

		notifier.cancelNotification();
	}
}
