/*
 * Tests the downloads grid in MainActivity end to end against media store rows and real files. The
 * grid lists only rows under the app folder, newest date_added first, deletes rows whose file is
 * gone, and reloads after a scan. Each item opens a menu whose order the tests rely on: Play,
 * Convert, Share, Rename, Delete for videos, with Convert absent for .jpg items. Storage
 * permission prompts, the toolbar menu and back-to-exit are covered too.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fb.video.downloader.plus.R;

import java.io.File;

public class DownloadsFragmentTest extends AppTest {
    /**
     * Set by openDownloads and used by the tests to read the activities started from it.
     */
    private MainActivity activity;

    /** Opens the downloads grid from the drawer and waits until it shows the given count. */
    private DownloadsFragment openDownloads(int count) throws Exception {
        activity = mainWithDownloads();
        DownloadsFragment fragment = (DownloadsFragment) activity.currentFragment;
        // The adapter may still be null while loading; waiting for the exact count ensures the
        // load has finished before items are read.
        waitFor(() -> fragment.videoAdapter != null && fragment.videoAdapter.getCount() == count);
        return fragment;
    }

    private DownloadsFragment openWith(File file) throws Exception {
        // The date 100 is arbitrary; with one row, the grid count is 1.
        insertVideo(file.getPath(), 100);
        return openDownloads(1);
    }

    private static void chooseItem(int index) {
        // Picks the menu entry at that index in the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void gridListsAppVideosNewestFirstAndReloadsOnScan() throws Exception {
        File older = appFile("older.mp4", 5);
        File newer = appFile("newer.mp4", 5);
        String gone = new File(older.getParent(), "gone.mp4").getPath();
        // With dates 100, 150, 200 and 300, the grid shows newer (200) then older (100). other.mp4
        // is left out despite the newest date because it is outside the folder. gone.mp4 is left
        // out because no file exists, which also removes its row.
        insertVideo(older.getPath(), 100);
        insertVideo(gone, 150);
        insertVideo(newer.getPath(), 200);
        insertVideo("/sdcard/Movies/other.mp4", 300);

        DownloadsFragment fragment = openDownloads(2);
        assertEquals("newer.mp4", fragment.videoAdapter.getItem(0).getDisplayName());
        assertEquals("older.mp4", fragment.videoAdapter.getItem(1).getDisplayName());
        assertEquals(0, rowsWithPath(gone));

        // Scanning a new file in the folder triggers a reload, and the new file comes first.
        MediaScanHelper.scanFile(app, appFile("added.mp4", 5).getPath());
        waitFor(() -> fragment.videoAdapter.getCount() == 3);
        assertEquals("added.mp4", fragment.videoAdapter.getItem(0).getDisplayName());
    }

    @Test
    public void refusedStorageIsAskedForOnceNotOnEveryResume() {
        // No grantStorage() here, so opening the downloads entry must request storage permission.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        idle();
        Object asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(asked);

        // The user refuses: the prompt closes and the screen resumes.
        controller.pause().resume();
        // Pausing and resuming stands for the user closing the refused prompt. Getting the same
        // request object back shows no second request was made.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void itemMenuPlaysSharesRenamesAndDeletes() throws Exception {
        File clip = appFile("clip.mp4", 5);
        DownloadsFragment fragment = openWith(clip);

        fragment.showItemMenu(0);
        // Index 0 is Play, which opens VideoPlayerActivity with the absolute path.
        chooseItem(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("videoUrl"));

        fragment.showItemMenu(0);
        // Index 2 is Share for videos, because index 1 is Convert. The share intent sits inside a
        // chooser, so it is read from EXTRA_INTENT.
        chooseItem(2);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        fragment.showItemMenu(0);
        // Index 3 is Rename. The typed name keeps the old extension, and the file, the media store
        // row and the grid item all follow.
        chooseItem(3);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edittext)).setText("trip");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        File trip = new File(clip.getParent(), "trip.mp4");
        assertTrue(trip.exists());
        assertEquals(1, rowsWithPath(trip.getPath()));
        assertEquals("trip.mp4", fragment.videoAdapter.getItem(0).getDisplayName());
        // The item must also equal the renamed File, which waits out any reload the rename
        // started.
        waitFor(() -> trip.equals(fragment.videoAdapter.getItem(0)));

        fragment.showItemMenu(0);
        chooseItem(4);
        // Index 4 is Delete, confirmed with the positive button; the file, its row and the grid
        // entry all go.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(trip.exists());
        assertEquals(0, rowsWithPath(trip.getPath()));
        assertEquals(0, fragment.videoAdapter.getCount());
    }

    @Test
    public void renameOntoAnExistingNameIsRefused() throws Exception {
        File clip = appFile("clip.mp4", 5);
        appFile("taken.mp4", 5);
        DownloadsFragment fragment = openWith(clip);

        // Called directly: taken.mp4 already exists, so a toast is shown and neither the file nor
        // its row changes.
        fragment.renameFile(fragment.videoAdapter.getItem(0), "taken");
        assertEquals(activity.getString(R.string.file_name_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertEquals(1, rowsWithPath(clip.getPath()));
    }

    @Test
    public void convertWithoutTheConverterOffersItsStorePage() throws Exception {
        DownloadsFragment fragment = openWith(appFile("clip.mp4", 5));

        fragment.showItemMenu(0);
        // Index 1 is Convert; with no converter installed, a dialog offers the converter's store
        // page.
        chooseItem(1);
        assertEquals(activity.getString(R.string.converter_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=video.to.mp3"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void jpgItemsHaveNoConvertAndPlayAsImages() throws Exception {
        DownloadsFragment fragment = openWith(appFile("photo.jpg", 5));

        fragment.showItemMenu(0);
        assertArrayEquals(new CharSequence[]{"Play", "Share", "Rename", "Delete", "Cancel"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        chooseItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void menuOpensItsScreensAndBackAsksToExit() throws Exception {
        openDownloads(0);
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();

        // getNextStartedActivity consumes each started intent, so each action is checked against
        // the intent it started.
        menu.performIdentifierAction(R.id.action_currently_downloading, 0);
        assertEquals(DownloadingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_help, 0);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_privacy_policy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=fb.video.downloader.plus",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back on the downloads screen shows the exit dialog, and confirming it finishes the
        // activity.
        activity.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
