/*
 * Drives the rating prompt through real StartActivity and VideoPlayerActivity launches. The tests
 * steer it by writing the counters in the prompt's preferences file and read them back afterwards.
 * Each launch() builds a fresh start screen and reports whether a dialog is showing.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import fb.video.downloader.plus.R;

public class AppRaterTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000, used to backdate stored timestamps.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs = app.getSharedPreferences("fb.video.downloader.plus.appirater", 0);
    private Activity activity;

    /** Starts the app's start screen once; returns the rating dialog it shows, if any. */
    private Dialog launch() {
        // Clearing first keeps a dialog from an earlier launch from being taken for this one. A
        // dialog that exists but is not showing counts as no prompt.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void due() {
        // Leaves the counters one launch short: the next launch raises launch_count from 4 to 5,
        // and with 5 events already stored it prompts.
        prefs.edit().putLong("launch_count", 4).putLong("event_count", 5).commit();
    }

    @Test
    public void dueLaunchPromptsAndRateOpensTheStore() {
        due();
        Dialog dialog = launch();
        assertEquals("If you enjoy using Video Downloader Plus, would you mind taking a moment to rate it?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=fb.video.downloader.plus"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("rateclicked", false));
        // Same counters as before, but after Rate no further prompt appears.
        assertNull(launch());
    }

    @Test
    public void promptWaitsForEnoughLaunchesThenDaysOrEvents() {
        // The count goes from 3 to 4, then to 5, with no prompt, since neither enough days nor
        // enough events have passed. Backdating the first launch by three days lets the sixth
        // launch prompt.
        prefs.edit().putLong("launch_count", 3).commit();
        assertNull(launch());
        assertNull(launch());
        assertEquals(5, prefs.getLong("launch_count", 0));
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        assertNotNull(launch());
    }

    @Test
    public void laterWaitsForTheReminderInterval() {
        due();
        launch().findViewById(R.id.cancel).performClick();
        assertTrue(prefs.getLong("date_reminder_pressed", 0) > 0);
        assertNull(launch());
        // Right after Later nothing shows; backdating the press by two days brings the prompt
        // back.
        prefs.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - 2 * DAY).commit();
        assertNotNull(launch());
    }

    @Test
    public void dislikeAsksForFeedbackAndEndsPrompts() {
        due();
        launch().findViewById(R.id.dislikedIt_button).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertTrue(prefs.getBoolean("dontshow", false));
        assertNull(launch());
        // The count is still 5 after two launches, so launches stop being counted once No was
        // chosen.
        assertEquals(5, prefs.getLong("launch_count", 0));
    }

    @Test
    public void noPromptWithoutNetwork() {
        due();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(launch());
        // Without a network the launch is still counted, from 4 to 5, yet no prompt appears.
        assertEquals(5, prefs.getLong("launch_count", 0));
    }

    @Test
    public void playedVideosReachingTheEventThresholdPrompt() {
        // No launches are recorded here. Opening the player adds one event, from 4 to 5, and that
        // alone brings up the dialog.
        prefs.edit().putLong("event_count", 4).commit();
        Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("videoUrl", "/sdcard/clip.mp4")).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, prefs.getLong("event_count", 0));
    }
}
