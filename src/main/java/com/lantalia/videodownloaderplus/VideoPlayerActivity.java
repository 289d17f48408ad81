/*
 * Plays one video whose location comes in the videoUrl intent extra, and closes at once when that
 * extra is missing. The streamed extra picks both how the source is set (a URI versus a file path)
 * and which banner is shown, an AppBrain banner or an AdMob AdView. A receiver registered in
 * onResume and unregistered in onPause hides both banners when a remove-ads purchase broadcast
 * arrives, and onResume also hides them if billing preferences already record the purchase.
 * Creation also counts a promo event, may show an interstitial and initializes billing once.
 */
package com.lantalia.videodownloaderplus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appbrain.AppBrainBanner;
import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantalia.PromoManagerProvider;
import com.lantalia.utils.billing.BillingManager;
import com.lantalia.utils.billing.BillingPrefs;

import fb.video.downloader.plus.R;

public class VideoPlayerActivity extends AppCompatActivity {

	/**
	 * Created in onCreate and registered only between onResume and onPause.
	 */
	AdsRemovedReceiver adReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		adReceiver = new AdsRemovedReceiver();

		AppBrain.init(this);

		Toolbar toolbar = findViewById(R.id.videoPlayerToolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);
		PromoManagerProvider.getInstance(getApplicationContext()).countEvent(this);

		InterstitialAds.showInterstitial(VideoPlayerActivity.this);

		final VideoView videoView = findViewById(R.id.myVideo);
		final ProgressBar progressBar = findViewById(R.id.videoprogressbar);
		progressBar.setVisibility(View.VISIBLE);

		String videoUrl = getIntent().getStringExtra("videoUrl");
		// Defaults to false, so a missing extra makes the URL be treated as a local file path.
		boolean streamed = getIntent().getBooleanExtra("streamed", false);

		final MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		// Ads
		if (streamed) {
			final AppBrainBanner mAppBrainBanner = findViewById(R.id.appBrainBanner1);
			mAppBrainBanner.setVisibility(View.VISIBLE);
			mAppBrainBanner.bringToFront();
		}
		else {
			try {
				AdView mAdView = findViewById(R.id.adView1);
				mAdView.setVisibility(View.VISIBLE);
				mAdView.bringToFront();
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
			catch (Exception e)
			{ com.crashlytics.android.Crashlytics.logException(e); }
		}

		if (videoUrl != null) {

			// Returning true stops VideoView from showing its own error dialog, so only this one
			// appears; OK dismisses it and closes the player, and a failure to show the dialog is
			// ignored.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

					try {
						AlertDialog.Builder cannotPlayVideo = new AlertDialog.Builder(VideoPlayerActivity.this);
						cannotPlayVideo.setMessage(VideoPlayerActivity.this.getString(R.string.cannot_play_vid));
						cannotPlayVideo.setPositiveButton(VideoPlayerActivity.this.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								VideoPlayerActivity.this.finish();
							}
						});
						cannotPlayVideo.show();
					}
					catch (Exception e) {}
					return true;
				}
			});

			// Playback starts only once the source is prepared; the spinner made visible earlier
			// is hidden then and the controls are shown.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progressBar.setVisibility(View.INVISIBLE);
					videoView.start();
					mediaController.show();
				}
			});

			Uri videoDataUri = Uri.parse(videoUrl);
			if (streamed) {
				videoView.setVideoURI(videoDataUri);
			}
			else {
				videoView.setVideoPath(videoUrl);
			}
		}
		else
		{
			// No URL means nothing to play, so the activity ends; the billing setup below still
			// runs in this call.
			finish();
		}

		try {
			// Skipped when the shared BillingManager is already initialized; errors are logged,
			// not thrown.
			if (!BillingManager.getInstance().isInitialized()) {
				BillingManager.getInstance().initialize(getApplicationContext());
			}
		} catch (Exception e) {
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		try {
			// Pairs with the registration in onResume; an unregister that throws is logged instead
			// of interrupting the pause.
			unregisterReceiver(adReceiver);
		}
		catch (Exception e)
		{ com.crashlytics.android.Crashlytics.logException(e); }
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter removeAdsPurchased = new IntentFilter("android.action.ACTION_REMOVE_ADS_PURCHASED");
		registerReceiver(adReceiver, removeAdsPurchased);

		if (BillingPrefs.isAdsRemoved(getApplicationContext()))
			hideAds();
	}

	/**
	 * Both banners are hidden whichever one was shown.
	 */
	private void hideAds()
	{
		try {
			findViewById(R.id.adView1).setVisibility(View.GONE);
			findViewById(R.id.appBrainBanner1).setVisibility(View.GONE);
		}
		catch (Exception e)
		{ com.crashlytics.android.Crashlytics.logException(e); }
	}

	// BroadcastReceivers

	class AdsRemovedReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast matching the filter set in onResume hides the banners; the intent's
		 * contents are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			hideAds();
		}
	};
}
