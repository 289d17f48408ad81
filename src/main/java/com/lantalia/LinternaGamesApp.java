/*
 * Application subclass whose onCreate starts Crashlytics, Mobile Ads, a StrictMode relaxation on
 * Android N and later, AppBrain and billing, registers a receiver for finished downloads, then
 * media-scans an external storage folder on a worker thread. The application context is kept in a
 * static field for getAppContext and must be set before initBilling, which reads it.
 */
package com.lantalia;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.lantalia.utils.billing.BillingManager;
import com.lantalia.videodownloaderplus.DownloadCompleteReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LinternaGamesApp extends Application {
    /**
     * Null until onCreate stores the application context, so getAppContext returns null if called
     * earlier.
     */
    private static Context appContext;

    private void initBilling() {
        BillingManager billingManager = BillingManager
                .getInstance();
        billingManager.initialize(appContext);
    }


    public static Context getAppContext() {
        return LinternaGamesApp.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Fabric.with(this, new Crashlytics());
        } catch (final Exception e) {

        }

        try {
            MobileAds.initialize(getApplicationContext(),
                    "ca-app-pub-0000000000000000~0000000000");
        } catch (final Exception e) {


        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be shared with other apps
            try {
                // The method is looked up by name through reflection and invoked with a null
                // receiver because it is static; a failure is only logged, so startup continues.
                final Method disableDeathOnFileUriExposureMethod = StrictMode.class.
                        getMethod("disableDeathOnFileUriExposure");
                disableDeathOnFileUriExposureMethod.invoke(null);
            } catch (final Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        AppBrain.initApp(getApplicationContext());

        try {

            // Must run before initBilling, which passes this static context to BillingManager.
            LinternaGamesApp.setAppContext(getApplicationContext());

            this.initBilling();

        } catch (final Exception e) {
            Crashlytics.logException(e);

        }

        registerReceiver(
                new DownloadCompleteReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Scanning does file I/O, so it runs off the main thread; any exception is only reported
        // to Crashlytics.
        new Thread(new Runnable() {
            public void run() {
                try {
                    scanExternalFiles();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }).start();

    }

    /**
     * Only direct children of <external storage>/<package name> are scanned, not subfolders; a
     * missing or empty folder returns without calling the scanner.
     */
    private void scanExternalFiles() {
        File destinationDir = new File(Environment.getExternalStorageDirectory(), getPackageName());

        if (destinationDir.isDirectory() == false) {
            return;
        }

        if (destinationDir.listFiles().length == 0) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        File[] filesToScan = destinationDir.listFiles();

        for (File file : filesToScan) {
            paths.add(file.getAbsolutePath());
        }

        String[] array = paths.toArray(new String[paths.size()]);
        // Null MIME types let the scanner infer types from the file names, and the null listener
        // means completion is not reported back.
        MediaScannerConnection.scanFile(getApplicationContext(), array, null, null);
    }

    private static void setAppContext(final Context mAppContext) {
        LinternaGamesApp.appContext = mAppContext;

    }
}
