/*
 * Builds HelpActivity and checks that its help image runs a four-frame animation lasting 9500 ms
 * in all, and that the OK button finishes the activity.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fb.video.downloader.plus.R;

public class HelpActivityTest extends AppTest {
    @Test
    public void showsFourFrameAnimationAndOkCloses() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.help_imageView);
        // The drawable is waited for rather than read at once, so the cast happens only once an
        // AnimationDrawable is in place.
        waitFor(() -> image.getDrawable() instanceof AnimationDrawable);
        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        assertEquals(4, animation.getNumberOfFrames());
        assertEquals(9500, animation.getDuration(0) + animation.getDuration(1)
                + animation.getDuration(2) + animation.getDuration(3));
        assertTrue(animation.isRunning());

        activity.findViewById(R.id.ok_finish_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
