/*
 * Checks StartActivity's start button. With storage permission already granted, it opens
 * MainActivity and finishes. Without it, an explanation dialog leads to a request for both
 * external storage permissions, and refusing them only shows a toast and keeps the activity open.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import fb.video.downloader.plus.R;

public class StartActivityTest extends AppTest {
    @Test
    public void startButtonOpensMainScreenWithStoragePermission() {
        // The permission must be in place before the activity is built and the button clicked.
        grantStorage();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.facebookView_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionIsExplainedAskedForAndToasted() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.facebookView_start).performClick();
        // The explanation dialog's positive button is what sends the permission request checked
        // next.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);

        // Robolectric records the request but never answers it, so the result is delivered by
        // hand: request code 1, with both permissions denied.
        activity.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is needed to access videos downloaded through the app",
                ShadowToast.getTextOfLatestToast());
        // A refusal leaves the user on this screen instead of moving on.
        assertFalse(activity.isFinishing());
    }
}
