/*
 * Shows a help screen that loops a four-frame image animation, with an OK button that closes it.
 * InterstitialAds.showInterstitial is called once on create, and again on leaving by the back key
 * or the OK button only when the "show" intent extra is true. If setting up the screen throws, the
 * error is logged, StartActivity is opened and this activity finishes.
 */
package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;

import fb.video.downloader.plus.R;

public class HelpActivity extends Activity {
    /**
     * Read from the "show" extra in onCreate; false when the extra is absent.
     */
    boolean showOnExit = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (showOnExit) {
            InterstitialAds.showInterstitial(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // AppBrain.init runs before any interstitial call in this activity.
        AppBrain.init(this);

        showOnExit = this.getIntent().getBooleanExtra("show", false);

        InterstitialAds.showInterstitial(this);

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Frame drawables load on a background thread; only attaching and starting the
                    // animation need the UI thread. Frames last 2000, 2500, 2500 and 2500 ms, so
                    // one cycle takes 9.5 s.
                    final AnimationDrawable animation = new AnimationDrawable();
                    animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.first1, null), 2000);
                    animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.second2, null), 2500);
                    animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.third3, null), 2500);
                    animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.fourth4, null), 2500);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView helpImageView = findViewById(R.id.help_imageView);

                            helpImageView.setImageDrawable(animation);
                            // With oneShot false the cycle repeats until the view goes away.
                            animation.setOneShot(false);
                            animation.start();
                        }
                    });
                }
            }).start();


            findViewById(R.id.ok_finish_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (showOnExit) {
                        InterstitialAds.showInterstitial(HelpActivity.this);
                    }
                }
            });


        } catch (Exception e) {
            startActivity(new Intent(HelpActivity.this, StartActivity.class));
            Crashlytics.logException(e);
            finish();
        }
    }
}
