/*
 * Keeps a DownloadResultReceiver registered for the two download result broadcast actions only
 * while the activity is resumed. It is registered in onResume and unregistered in onPause, onStop
 * and onDestroy. After the first of those unregisters it, later unregister calls throw, and the
 * empty catches absorb that.
 */
package com.lantalia.videodownloaderplus;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per activity instance, reused by every resume and pause cycle.
        receiver = new DownloadResultReceiver(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
        unregisterReceiver(receiver);
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
        unregisterReceiver(receiver);
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fb.video.downloader.plus.DOWNLOAD_SUCCESSFUL");
        filter.addAction("fb.video.downloader.plus.DOWNLOAD_FAILED");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
        unregisterReceiver(receiver);
        }catch (Exception e){}
    }
}
