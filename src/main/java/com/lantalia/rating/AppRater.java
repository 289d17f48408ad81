/*
 * Decides when to show a rate-this-app dialog, keeping its state in a private SharedPreferences
 * file named after the package plus ".appirater". shouldShowRating counts a launch on each call,
 * stamps the first launch time and may show the dialog; recordEvent counts user events and may
 * show it once the event threshold from resources is reached. The dialog's buttons write back
 * through the same Editor: rating sets rateclicked and disliking sets dontshow, either of which
 * stops later prompts unless test mode is on, while cancelling stamps date_reminder_pressed to
 * postpone the next prompt.
 */
package com.lantalia.rating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import fb.video.downloader.plus.R;

public class AppRater {

    /**
     * getActiveNetworkInfo returns null when no network is active, so that case counts as offline.
     */
    private boolean isNetworkAvailable(final Activity activity) {
        final ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void recordEvent(final Activity activity) {
        final boolean testmode = activity.getResources().getBoolean(
                R.bool.appirator_test_mode);

        final SharedPreferences prefs = activity.getSharedPreferences(
                activity.getPackageName() + ".appirater", Context.MODE_PRIVATE);

        // Outside test mode, a user who rated or chose dislike is never counted or prompted again.
        if (!testmode && (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))) {
            return;
        }

        long event_count = prefs.getLong("event_count", 0);
        event_count++;

        final Editor ed = prefs.edit();
        // The new count is saved at once; the same Editor goes to the dialog, whose buttons later
        // add their own flags and apply again.
        ed.putLong("event_count", event_count).apply();

        // With appirator_events_until_prompt at 5, the fifth call reaches the threshold and so
        // does every later one, so the dialog can return on each event until a button sets a flag
        // or a reminder date.
        if (event_count >= activity.getResources().getInteger(
                R.integer.appirator_events_until_prompt)) {
            final long date_reminder_pressed = prefs.getLong(
                    "date_reminder_pressed", 0);
            if (date_reminder_pressed == 0) {
                showRateDialog(activity, ed);
            } else {
                // Days become milliseconds: 3 days gives 3 * 86,400,000 = 259,200,000 ms after the
                // cancel press before prompting again.
                final long time_before_reminding = activity.getResources()
                        .getInteger(R.integer.appirator_days_before_reminding) * 24 * 60 * 60 * 1000L;
                if (System.currentTimeMillis() >= date_reminder_pressed
                        + time_before_reminding) {
                    showRateDialog(activity, ed);
                }
            }
        }
    }

    /**
     * Returns true when showRateDialog was called; that call can still show nothing if the device
     * is offline, and test mode returns false even though it shows the dialog.
     */
    public boolean shouldShowRating(final Activity activity) {
        final boolean testmode = activity.getResources().getBoolean(
                R.bool.appirator_test_mode);

        final SharedPreferences prefs = activity.getSharedPreferences(
                activity.getPackageName() + ".appirater", Context.MODE_PRIVATE);

        if (!testmode
                && (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))) {
            return false;
        }

        final Editor ed = prefs.edit();

        if (testmode) {
            // In test mode the dialog opens on every call and no counters are written.
            showRateDialog(activity, ed);
            return false;
        }

        long launch_count = prefs.getLong("launch_count", 0);
        final long event_count = prefs.getLong("event_count", 0);
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        final long date_reminder_pressed = prefs.getLong(
                "date_reminder_pressed", 0);
        try {
            final int currentVersionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;

            // The installed version code is stored alongside the counters; a lookup failure is
            // only logged and the launch is still counted.
            ed.putInt("versioncode", currentVersionCode);
        } catch (final Exception e) {
            Crashlytics.logException(e);
        }

        launch_count++;
        ed.putLong("launch_count", launch_count);

        // Zero means no launch was recorded yet, so the first call stamps the current time once
        // and later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            ed.putLong("date_firstlaunch", date_firstLaunch);
        }

        boolean shown = true;
        // Prompting needs enough launches and then either enough days since the first launch or
        // enough events. With 3 launches and 2 days, a third launch one day in with few events
        // returns false, while a launch after day two goes on to the reminder check.
        if (launch_count >= activity.getResources().getInteger(
                R.integer.appirator_launches_until_prompt)) {
            final long launch_time = activity.getResources().getInteger(
                    R.integer.appirator_days_until_prompt)
                    * 24 * 60 * 60 * 1000L;
            if (System.currentTimeMillis() >= date_firstLaunch + launch_time || event_count >= activity.getResources().getInteger(R.integer.appirator_events_until_prompt)) {
                // A cancel press delays the prompt until appirator_days_before_reminding days
                // after it; before then the method returns false.
                if (date_reminder_pressed == 0) {
                    showRateDialog(activity, ed);
                } else {
                    final long time_before_reminding = activity
                            .getResources()
                            .getInteger(
                                    R.integer.appirator_days_before_reminding)
                            * 24 * 60 * 60 * 1000L;
                    if (System.currentTimeMillis() >= date_reminder_pressed
                            + time_before_reminding) {
                        showRateDialog(activity, ed);
                    } else {
                        shown = false;
                    }
                }
            } else {
                shown = false;
            }
        } else {
            shown = false;
        }
        // Commits the launch count, first launch time and version code in one write; button
        // handlers apply their flags later through this same editor.
        ed.apply();
        return shown;
    }

    @SuppressLint("NewApi")
    private void showRateDialog(final Activity activity, final Editor editor) {
        // Offline, the dialog is skipped and nothing is written, so the next qualifying launch or
        // event tries again.
        if (isNetworkAvailable(activity) == false) {
            // Rating needs a network connection
            return;
        }

        final String appName = activity.getString(R.string.app_name);
        final Dialog dialog = new Dialog(activity);

        // No title on Android release names starting 1., 2.0 or 2.1, nor on low or medium density
        // screens rotated by 90 or 270 degrees; every other case gets a title with the app name.
        if (Build.VERSION.RELEASE.startsWith("1.")
                || Build.VERSION.RELEASE.startsWith("2.0")
                || Build.VERSION.RELEASE.startsWith("2.1")) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else if (activity.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW
                || activity.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            final int orientation = ((WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation();
            if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                dialog.setTitle(String.format(
                        activity.getString(R.string.rate_title), appName));
            }
        } else {
            dialog.setTitle(String.format(
                    activity.getString(R.string.rate_title), appName));
        }

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.appirater, null);

        final TextView tv = layout.findViewById(R.id.message);
        tv.setText(String.format(activity.getString(R.string.rate_message),
                appName));

        final Button rateButton = layout.findViewById(R.id.rate);
        rateButton.setText(String.format(activity.getString(R.string.rate),
                appName));

        rateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // openMarket records rateclicked itself, so this handler only needs to close the
                // dialog.
                openMarket(activity, editor);
                dialog.dismiss();
            }

        });

        final Button dislikeButton = layout
                .findViewById(R.id.dislikedIt_button);
        dislikeButton.setText(activity
                .getString(R.string.dislikedit_string));
        dislikeButton.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(final View v) {
                // Both callers pass prefs.edit(), so the editor is non-null here; the email
                // chooser opens first, then dontshow ends future prompts outside test mode.
                if (editor != null) {
                    final Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{"feedback@app.example"});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            activity.getString(R.string.app_name));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "");
                    intent.setType("message/rfc822");
                    activity.startActivity(Intent.createChooser(intent,
                            "Choose an Email client :"));
                    editor.putBoolean("dontshow", true);

                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        final Button cancelButton = layout
                .findViewById(R.id.cancel);

        cancelButton.setText(activity.getString(R.string.rate_cancel));

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (editor != null) {
                    // The time of this press starts the reminder delay that recordEvent and
                    // shouldShowRating read back.
                    editor.putLong("date_reminder_pressed",
                            System.currentTimeMillis());
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        // The inflated layout with its three wired buttons becomes the dialog content before it is
        // shown.
        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * Opens the store page from the appirator_market_url format filled with the package name,
     * falls back to a Play Store web link if that start throws, then sets rateclicked so prompts
     * stop.
     */
    private void openMarket(final Activity activity, final Editor editor) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(String.format(
                            activity.getString(R.string.appirator_market_url),
                            activity.getPackageName()))));
        } catch (final Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }

        if (editor != null) {
            editor.putBoolean("rateclicked", true);
            editor.apply();
        }
    }

}
