/*
 * Asks the system media scanner to index one file and tells content observers about the resulting
 * media Uri. scanFile builds a client that owns its own MediaScannerConnection and connects it.
 * Once connected, the client scans the path. On completion it notifies the Uri, retries through
 * the static scan API if no Uri came back, and then disconnects.
 */
package com.lantalia.videodownloaderplus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public class MediaScanHelper {
    public static void scanFile(Context context, String filePath) {
        MediaScanClient mediaScanClient = new MediaScanClient(filePath, context);
        mediaScanClient.connect();
    }

    private static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private final MediaScannerConnection connection;
        private final String path;
        private final Context context;

        public MediaScanClient(String filePath, Context context) {
            this.path = filePath;
            this.context = context;
            this.connection = new MediaScannerConnection(context, this);
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            try {
                if (uri != null) {
                    // Notifying the Uri lets content observers, such as cursors over the media
                    // store, refresh.
                    context.getContentResolver().notifyChange(uri, null);
                } else {
                    // retry the scan with the static API when the connection gave no uri
                    MediaScannerConnection.scanFile(context,
                            new String[] {path}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (uri != null) {
                                        try {
                                            context.getContentResolver().notifyChange(uri, null);
                                        } catch (Exception ex) {
                                            Crashlytics.logException(ex);
                                        }
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // Runs after the catch, so the connection is closed even when notifying fails; the
            // static retry uses its own connection and is not affected.
            connection.disconnect();
        }

        public void connect() {
            connection.connect();
        }
    }

}
