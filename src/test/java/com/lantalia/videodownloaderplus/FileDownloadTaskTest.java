/*
 * Runs FileDownloadTask against a real HTTP server bound to the loopback interface and checks what
 * the task leaves behind. The checks cover the progress notification with id 1, the success or
 * failure broadcast with its filePath and fileUrl extras, and the file under the
 * fb.video.downloader.plus folder of external storage. Each test starts its own server through
 * serveClip and stops it in a finally block, so a failed assertion does not leave the port bound.
 * Results are read from Robolectric's shadows of the application and the notification manager, not
 * from the task.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

public class FileDownloadTaskTest extends AppTest {
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Textual loopback address put into the URLs, so they reach the servers that serveClip and the
     * ServerSocket bind to that same interface.
     */
    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * Waits until some broadcast with this action has been sent, then returns the first such
     * intent; get() cannot fail because the wait already saw a match.
     */
    private Intent awaitBroadcast(String action) throws Exception {
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    /** A loopback server that answers /clip.mp4 with the given handler. */
    private static HttpServer serveClip(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which clipUrl reads back through getAddress;
        // backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp4", handler);
        server.start();
        return server;
    }

    private String clipUrl(HttpServer server) {
        return "http://" + loopback + ":" + server.getAddress().getPort() + "/clip.mp4";
    }

    @Test
    public void downloadsIntoAppFolderWithProgressThenBroadcastsSuccess() throws Exception {
        HttpServer server = serveClip(exchange -> {
            // Declares a length of 60000 and sends exactly that many zero bytes, so the download
            // ends normally.
            exchange.sendResponseHeaders(200, 60000);
            exchange.getResponseBody().write(new byte[60000]);
            exchange.close();
        });
        try {
            // The notification is read straight after execute(), so its title and "0% complete"
            // text must already be posted by the time execute returns.
            new FileDownloadTask(app, clipUrl(server), "clip.mp4").execute();
            Notification progress = shadowOf(notifications).getNotification(1);
            assertEquals("clip.mp4", shadowOf(progress).getContentTitle().toString());
            assertEquals("0% complete", shadowOf(progress).getContentText().toString());

            Intent success = awaitBroadcast("fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL");
            // Expected target: the file name given to the task, inside fb.video.downloader.plus
            // under the external storage root.
            File file = new File(Environment.getExternalStorageDirectory(), "fb.video.downloader.plus/clip.mp4");
            assertEquals(file.getAbsolutePath(), success.getStringExtra("filePath"));
            assertEquals(60000, file.length());
            // By the time the success broadcast is out, the progress notification must be gone.
            assertEquals(0, shadowOf(notifications).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bodyCutShortBroadcastsFailureAndKeepsNoPartialFile() throws Exception {
        HttpServer server = serveClip(exchange -> {
            // Chunked, and the connection drops before the last chunk.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            // The flush pushes the 1000 bytes out before the drop, so the task has data to write,
            // and the no-partial-file check below has something to catch.
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try {
            new FileDownloadTask(app, clipUrl(server), "cut.mp4").execute();

            awaitBroadcast("fb.video.downloader.plus.DOWNLOAD_FAILED");
            // Failure must be the only outcome: no success broadcast may appear as well.
            assertFalse(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL".equals(i.getAction())));
            assertFalse(new File(Environment.getExternalStorageDirectory(), "fb.video.downloader.plus/cut.mp4").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionBroadcastsFailureWithUrlAndPath() throws Exception {
        // Binding to port 0 picks a free loopback port; closing the socket straight away leaves a
        // port that nothing listens on, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://" + loopback + ":" + socket.getLocalPort() + "/clip.mp4";
        socket.close();

        new FileDownloadTask(app, url, "clip.mp4").execute();

        Intent failed = awaitBroadcast("fb.video.downloader.plus.DOWNLOAD_FAILED");
        assertEquals(url, failed.getStringExtra("fileUrl"));
        // Only the suffix is pinned; the prefix is whatever the external storage root is.
        assertTrue(failed.getStringExtra("filePath").endsWith("/fb.video.downloader.plus/clip.mp4"));
    }
}
