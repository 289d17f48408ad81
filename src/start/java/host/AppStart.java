/*
 * Launches the app headlessly inside a JUnit test and writes the visible text of its first screen
 * to standard output.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the host: Robolectric creates the Application named in the
 * manifest, the media store stand-in is registered for authority "media", then the launcher
 * activity is started as Android starts it, and the texts its screen shows are printed.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest, so changing the launcher activity needs no
        // edit here. If no launcher is declared, launch is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its views exist and are
        // laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first. A hidden or gone view skips its whole subtree, and empty
     * texts are not printed. Buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
