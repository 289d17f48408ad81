/*
 * Walks MainActivity's navigation drawer: its item count and labels, what selecting items 6, 8 and
 * 10 opens, and how back behaves with the drawer open and then closed.
 */
package com.lantalia.videodownloaderplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import fb.video.downloader.plus.R;

public class MainActivityTest extends AppTest {
    @Test
    public void drawerListsElevenItemsThatOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(11, drawer.getAdapter().getCount());
        TextView title = drawer.getAdapter().getView(8, null, drawer).findViewById(R.id.drawer_item_text);
        assertEquals("Downloads", title.getText().toString());

        // The drawer starts open, and back pressed while it is open brings up no exit dialog.
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        drawer.performItemClick(null, 6, 6);
        // Runs the work the click queued on the main looper before the page is checked.
        shadowOf(activity.getMainLooper()).idle();
        // Item 6 loads the friends center page into the current WebViewFragment's web view.
        assertEquals("https://m.facebook.com/friends/center/friends",
                shadowOf(((WebViewFragment) activity.currentFragment).webView).getLastLoadedUrl());

        drawer.performItemClick(null, 8, 8);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof DownloadsFragment);

        // Item 10 starts HelpActivity as a separate activity, so the test reads the started intent
        // instead of a fragment.
        drawer.performItemClick(null, 10, 10);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Closed without animation so the drawer is shut at once; back then raises the
        // confirm_exit dialog.
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.confirm_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
