/*
 * Builds VideoPlayerActivity from an intent carrying videoUrl and streamed, and checks how it
 * plays. A local path goes to setVideoPath with the AdMob banner, and a streamed URL goes to
 * setVideoURI with the AppBrain banner. A missing URL finishes the activity at once, and a
 * playback error shows cannot_play_vid in a dialog whose positive button finishes it. Preparation
 * and errors are driven by calling the listeners that ShadowVideoView captured, since the shadow
 * plays nothing.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import fb.video.downloader.plus.R;

public class VideoPlayerActivityTest extends AppTest {
    /**
     * Puts both extras the activity reads into the intent and runs the full setup lifecycle.
     */
    private VideoPlayerActivity play(String videoUrl, boolean streamed) {
        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putExtra("videoUrl", videoUrl).putExtra("streamed", streamed);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void localVideoPlaysOncePreparedWithAdMobBannerAndCountsAnEvent() {
        VideoPlayerActivity activity = play("/sdcard/fb.video.downloader.plus/clip.mp4", false);
        VideoView videoView = activity.findViewById(R.id.myVideo);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals("/sdcard/fb.video.downloader.plus/clip.mp4", video.getVideoPath());
        // Local playback shows adView1 and hides appBrainBanner1; streamed playback does the
        // reverse.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appBrainBanner1).getVisibility());
        View spinner = activity.findViewById(R.id.videoprogressbar);
        // The spinner stays visible until the player reports that it is prepared.
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // a device's VideoView hands itself to its controller once the player opens
        ((MediaController) ReflectionHelpers.getField(videoView, "mMediaController")).setMediaPlayer(videoView);
        // null is passed as the MediaPlayer, so the prepared handling must not use its argument.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // START is the shadow's record that start() was called after preparation.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // One prepared video adds one to event_count in the appirater preferences, counted from 0.
        assertEquals(1, app.getSharedPreferences("fb.video.downloader.plus.appirater", 0).getLong("event_count", 0));
    }

    @Test
    public void streamedVideoPlaysFromUriWithAppBrainBanner() {
        VideoPlayerActivity activity = play("https://video.example/clip.mp4", true);
        assertEquals("https://video.example/clip.mp4",
                shadowOf((VideoView) activity.findViewById(R.id.myVideo)).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBrainBanner1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
    }

    @Test
    public void withoutUrlItFinishes() {
        // With a null videoUrl, the activity finishes during setup.
        assertTrue(play(null, false).isFinishing());
    }

    @Test
    public void playErrorShowsDialogThatCloses() {
        VideoPlayerActivity activity = play("/sdcard/broken.mp4", false);
        VideoView video = activity.findViewById(R.id.myVideo);
        // The error listener must return true, taking the error as handled, and raise the dialog.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        assertEquals(activity.getString(R.string.cannot_play_vid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
