/*
 * Entry screen that gates the main screen behind storage permissions. Tapping the start view calls
 * checkStoragePermissions: when both read and write are granted, or the OS is older than Android
 * 6.0, MainActivity opens and this screen finishes. Otherwise a dialog explains the need and
 * offers the runtime request, whose answer arrives in onRequestPermissionsResult and either opens
 * MainActivity or shows a toast. onCreate also calls InterstitialAds.loadInterstitial and
 * startRatingCheck on PromoManagerProvider's instance.
 */
package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lantalia.PromoManagerProvider;

import fb.video.downloader.plus.R;

public class StartActivity extends Activity {
    /**
     * A pure check with no UI; before API 23, permissions are granted at install, so it returns
     * true.
     */
    public boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * True only when MainActivity may open right away; false means a dialog is showing, and the
     * outcome comes later in onRequestPermissionsResult, or not at all if the user picks No.
     */
    public boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            new AlertDialog.Builder(this)
                    .setTitle("Permission")
                    .setMessage("This app asks for external storage permission to be able to save/download/display videos to your storage.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
                            // Asks for both permissions in one request with request code 1;
                            // onRequestPermissionsResult does not read the code.
                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        InterstitialAds.loadInterstitial(this);

        PromoManagerProvider.getInstance(this.getApplicationContext()).startRatingCheck(this);


        findViewById(R.id.facebookView_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermissions()) {
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the live permission state instead of grantResults, so both must be granted; an
        // empty grantResults, as when the request is cancelled, goes to the toast branch.
        if (grantResults.length > 0 && hasStoragePermissions()) {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Permission is needed to access videos downloaded through the app", Toast.LENGTH_LONG).show();
        }
    }


}
