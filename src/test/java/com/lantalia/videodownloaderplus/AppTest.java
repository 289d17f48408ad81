/*
 * Shared base for the app's Robolectric tests. Every test gets the Robolectric application, a
 * media store backed by MediaStoreProvider, and an unpaid store afterwards. The helpers create
 * files in the app folder and media store rows, open the downloads screen and click dialogs. They
 * also pump the main looper, since the app posts work to it and to background threads.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fb.video.downloader.plus.R;

import host.AppStoreBilling;
import host.MediaStoreProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The host as a device gives it: the media store registered, the store unpaid. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerMediaStore() {
        // Registered under authority "media" before each test, so MediaStore URIs resolve to the
        // provider for both the app and the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void storeUnpaid() {
        // setPaid is called on the class, so the paid state outlives a test; resetting it keeps
        // one test's purchase from reaching the next.
        AppStoreBilling.setPaid(false);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The main screen with the downloads grid opened from the drawer. */
    protected MainActivity mainWithDownloads() {
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        // Clicking drawer row 8 above, the downloads entry, posts work to the main looper, and
        // idling runs it before the activity is returned.
        idle();
        return activity;
    }

    /** A file of the given size in the app's folder on external storage. */
    protected static File appFile(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "fb.video.downloader.plus");
        dir.mkdirs();
        File file = new File(dir, name);
        // Writes size zero bytes, so a size of 0 yields an existing empty file.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Adds a media store row only and writes no file, so rows for missing files can be made.
     */
    protected Uri insertVideo(String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest alert dialog, as a user would. */
    protected static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected int rowsWithPath(String path) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{path}, null)) {
            return rows.getCount();
        }
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 400 rounds with a 25 ms sleep, about 10 seconds, before failing. A condition
        // that is already true returns after one idle with no sleep, and an exception from the
        // condition propagates.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
