/*
 * Shows, in a grid, the external video table rows whose stored path contains the app's package
 * name, newest first. Each item opens a dialog to play, share, rename or delete it, and to convert
 * it when its name does not end in .jpg. Once storage permission is held, onResume registers a
 * content observer on that table and starts a load, and every change notification starts a fresh
 * background load that interrupts the previous one. loadVideos queries, drops rows whose file is
 * gone and posts the list to the adapter on the UI thread, skipping the rebuild when the row count
 * and first _ID match the last posted load. Pause, stop and destroy unregister the observer and
 * interrupt the loader.
 */
package com.lantalia.videodownloaderplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantalia.PromoManagerProvider;
import com.lantalia.utils.billing.BillingManager;
import com.lantalia.utils.billing.BillingPrefs;

import fb.video.downloader.plus.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment {

    GridView gridView;
    FileListAdapter videoAdapter;
    MenuItem removeAdsItem;
    private ContentObserver mediaObserver;
    /**
     * Count and first _ID of the most recent query, written by hasCursorChanged on the loader
     * thread. They are volatile because loader threads and the UI thread both touch this snapshot
     * state.
     */
    private volatile int lastCount = -1;
    private volatile long lastId = -1;


    /**
     * Count and first _ID of the last load that was posted to the adapter. The start value -2 is
     * one that lastCount and lastId never take here, since a count is at least 0 and an empty
     * result sets the id to -1, so the first load always counts as changed. renameFile and a
     * failed adapter update reset these to -2 to force a repost.
     */
    private volatile int prevCount = -2;
    private volatile long prevId = -2;

    /**
     * The current loader; restartLoading interrupts it before replacing it with a new thread.
     */
    private Thread loadThread;

    /** Set once the storage permission was asked for, so a refusal is not asked again on resume. */
    private boolean permissionRequested;

    /**
     * Returns _ID and DATA for video-table rows whose DATA path contains the package name
     * anywhere, sorted newest DATE_ADDED first. The name is passed as a bound LIKE argument
     * between % wildcards. The query can yield null, which loadVideos retries once.
     */
    private Cursor queryVideos(){
        final String[] columns = { BaseColumns._ID, MediaStore.Video.Media.DATA};

        Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor videoCursor = getActivity().getContentResolver().query(media, columns, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + getActivity().getPackageName() + "%"}, MediaStore.Video.Media.DATE_ADDED + " DESC");

        return videoCursor;

    }

    /**
     * Builds the observer only once, so onPause and the other callbacks unregister the same
     * instance that onResume registered. The no-argument Handler binds to the calling thread's
     * looper; onResume calls this on the main thread, so notifications arrive there.
     */
    private void registerObserver() {
        if(mediaObserver == null) {

            mediaObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    restartLoading();
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    restartLoading();
                }

                @Override
                public boolean deliverSelfNotifications() {
                    // Changes made by this app itself, such as rename updates and row deletes,
                    // also trigger a reload.
                    return true;
                }
            };
        }
    }

    /**
     * Interrupting only asks the old loader to stop, which it does at its next sleep or
     * isInterrupted check. loadVideos is synchronized, so the new thread waits for the old one to
     * leave it before querying.
     */
    private void restartLoading() {
        try {
            if (loadThread != null) {
                loadThread.interrupt();
            }
        } catch (Exception ignore) {
        }


        // Each restart uses a fresh thread, since a finished or interrupted Thread cannot be
        // started again.
        loadThread = new Thread(new Runnable() {
            Cursor cursor = null;

            @Override
            protected void finalize() throws Throwable {
                super.finalize();

                closeCursor(cursor);
            }

            @Override
            public void run() {
                loadVideos(cursor);
            }
        });

        loadThread.start();
    }

    public void showExitDialog(){
        showExitDialog(getActivity());
    }

    /**
     * Asks whether to leave; yes finishes the activity. WebViewFragment asks the same way.
     */
    static void showExitDialog(final Activity activity){

        InterstitialAds.showInterstitial(activity);

        AlertDialog.Builder build = new AlertDialog.Builder(activity);

        build.setIcon(android.R.drawable.ic_dialog_alert);
        build.setTitle(activity.getString(R.string.exit_title));
        build.setMessage(activity.getString(R.string.confirm_exit));
        build.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // The No button has no listener, so it only closes the dialog and the activity stays.
        build.setNegativeButton(activity.getString(R.string.confirm_no), null).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);
        // Kept so hideAds can hide the item later; it is null until this method runs.
        removeAdsItem = menu.findItem(R.id.remove_ads);

        try {
            // Hides the item here as well, because an earlier hideAds call from onResume may have
            // run before the menu existed.
            if (BillingPrefs.isAdsRemoved(getActivity().getApplicationContext()))
                removeAdsItem.setVisible(false);
        }catch (Exception e){
            Crashlytics.logException(e);}

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_grid, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pause, stop and destroy all run this. The catch absorbs a failure when onResume
            // returned before the observer was created.
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        }catch(Exception e){

        }

        if (loadThread != null) {
            // Asks any running load to stop before the fragment goes away.
            loadThread.interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to consume the click; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                return true;
            case R.id.action_currently_downloading:
                // An interstitial is requested before opening the list of downloads in progress.
                InterstitialAds.showInterstitial(getActivity());
                startActivity(new Intent(getActivity(), DownloadingListActivity.class));
                return true;

            case R.id.action_privacy_policy:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.sample-developer.example/privacy"));
                startActivity(i);
                return true;

            case R.id.action_more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));

                return true;

            case R.id.action_share:
                // The shared text is the store listing link built from this app's package name,
                // and the link also serves as the chooser title.
                String link = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                Intent sharingintent = new Intent(android.content.Intent.ACTION_SEND);
                sharingintent.setType("text/plain");
                sharingintent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingintent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sharingintent, link));
                return true;

            case R.id.remove_ads:
                try {
                    // Starts the purchase flow for the remove-ads product; a failure to start it
                    // is logged rather than crashing the menu.
                    BillingManager.getInstance().purchase(getActivity(), "fb.video.downloader.plus.removeads");
                }catch (Exception e){
                    Crashlytics.logException(e);
                }

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same unregister-and-interrupt as onDestroy, so no reloads run while the fragment is not
        // in the foreground.
        try {
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        }catch(Exception e){

        }

        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without permission nothing is registered or loaded. The first miss asks for permission,
        // and once it is granted the fragment resumes again and this check passes. A refusal
        // leaves the grid empty without asking again.
        if (!hasWritePermission()) {
            return;
        }
        try {
            // Checked on every resume, so a purchase recorded since the last resume takes effect
            // here.
            if (BillingPrefs.isAdsRemoved(getActivity().getApplicationContext())) {
                hideAds();
            }
        }catch (Exception e){Crashlytics.logException(e);}

        registerObserver();
        // notifyForDescendants is true, so changes to individual row URIs under the video table
        // fire the observer too. restartLoading then loads at once instead of waiting for a
        // change.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        restartLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        }catch(Exception e){

        }

        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PromoManagerProvider.getInstance(getActivity().getApplicationContext());
        try {
            AdView adView = view.findViewById(R.id.adView);
            // A failed ad load is logged, and the grid setup below still runs.
            adView.loadAd(new AdRequest.Builder().build());

        }catch(Exception e){Crashlytics.logException(e);}

        gridView = view.findViewById(R.id.PhoneVideoList);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every tap calls InterstitialAds.tick before the item menu opens; a failure in
                // the menu is logged instead of crashing.
                InterstitialAds.tick(getActivity());
                try {
                    showItemMenu(position);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });

        // The adapter starts empty and is filled by loadVideos on the UI thread.
        videoAdapter = new FileListAdapter(getActivity(), new ArrayList<MediaFile>());
        gridView.setAdapter(videoAdapter);
    }




    /**
     * The row is found by getMediaId(). A missing path always goes to the video table. Otherwise a
     * ".jpg" path goes to the images table and anything else to the video table.
     */
    private void deleteMedia(MediaFile mf){
        // The empty-path check sits inside the try. If it throws, the exception is logged and the
        // extension test below decides the table.
        try{
            if(mf.getAbsolutePath() == null || mf.getAbsolutePath().length() == 0){
                getActivity().getContentResolver()
                        .delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mf.getMediaId()), null, null);
                return;
            }
        }catch(Exception e){ Crashlytics.logException(e); }
        // Lowercased, so /a/b/photo.JPG also goes to the images table, while /a/b/clip.mp4 goes to
        // the video table.
        if(mf.getFilePath().toLowerCase().endsWith(".jpg")){
            getActivity().getContentResolver()
                    .delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mf.getMediaId()), null, null);
        }else {
            getActivity().getContentResolver()
                    .delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mf.getMediaId()), null, null);
        }
    }

    /**
     * The menu depends on the display name. A name ending in .jpg in any case gets five entries;
     * any other name gets six, with convert inserted at index 1, so every later index is one
     * higher. The which checks in each listener must match its own array order.
     */
    public void showItemMenu(final int position) {
        if(videoAdapter.getItem(position).getDisplayName().toLowerCase().endsWith(".jpg")){
            final CharSequence[] items = {
                    getResources().getString(R.string.Play), getResources().getString(R.string.Share), getResources().getString(R.string.rename), getResources().getString(R.string.Delete), getResources().getString(R.string.Cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The item is read again by position when an entry is picked, not when the
                        // menu opened.
                        MediaFile mf = videoAdapter.getItem(position);
                        String type;
                        if(mf.getAbsolutePath().endsWith(".mp4")){
                            type = "video/*";
                        }else{
                            type = "image/*";
                        }
                        if(which == 0) {
                            // A .mp4 file plays in VideoPlayerActivity, with the local path as
                            // videoUrl and streamed set to false. Anything else goes to whatever
                            // app handles ACTION_VIEW for the file Uri and type.
                            if(mf.getAbsolutePath().endsWith(".mp4")) {
                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", mf.getAbsolutePath());
                                intent.putExtra("streamed", false);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(mf), type);
                                startActivity(intent);
                            }
                        }
                        if(which == 1){
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            Uri uri = Uri.fromFile(mf);
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            sharingIntent.setType(type);
                            startActivity(Intent.createChooser(sharingIntent, "Send video via:"));
                        }

                        if(which == 2){
                            showRenameDialog(mf);
                        }
                        // Deletion is confirmed first through confirmDelete.
                        if(which == 3){
                            confirmDelete(mf, position);
                        }

                        if (which == 4) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            builder.show();
        }else {
            final CharSequence[] items = {
                    getResources().getString(R.string.Play), getResources().getString(R.string.convert_to_mp3), getResources().getString(R.string.Share), getResources().getString(R.string.rename), getResources().getString(R.string.Delete), getResources().getString(R.string.Cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        MediaFile mf = videoAdapter.getItem(position);
                        String type;
                        // Same type rule as the .jpg branch, with the extension test made
                        // case-insensitive, so clip.MP4 counts as video.
                        if(mf.getAbsolutePath().toLowerCase().endsWith(".mp4")){
                            type = "video/*";
                        }else{
                            type = "image/*";
                        }
                        if(which == 0) {
                            if(mf.getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", mf.getAbsolutePath());
                                intent.putExtra("streamed", false);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(mf), type);
                                startActivity(intent);
                            }
                        }
                        // Converting hands the path to an external converter app. If its package
                        // is installed, its activity is looked up by class name and started
                        // explicitly with ACTION_VIEW and the path as data; otherwise the user is
                        // offered its store page.
                        if(which == 1){
                            //send to converter
                            boolean installed = isPackageInstalled("video.to.mp3", getActivity().getApplicationContext());
                            if(installed){
                                final ActivityInfo converterActivity = findConverterActivity("video.to.mp3");
                                ComponentName componentToStart= new ComponentName(converterActivity.applicationInfo.packageName,
                                        converterActivity.name);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // FLAG_ACTIVITY_NEW_TASK starts the converter in its own task
                                // rather than on this app's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse(mf.getAbsolutePath()), "video/*");
                                intent.setComponent(componentToStart);
                                startActivity(intent);

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getResources().getString(R.string.converter_not_installed));
                                builder.setPositiveButton(getResources().getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //goes to Google Play
                                        try {
                                            // The market: scheme opens the store app. When no app
                                            // handles it, ActivityNotFoundException falls back to
                                            // the web listing.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=video.to.mp3"));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=video.to.mp3"));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                builder.show();

                            }
                        }
                        // Share sends the file Uri as EXTRA_STREAM with the type chosen above.
                        if(which == 2){
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            Uri uri = Uri.fromFile(mf);
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            sharingIntent.setType(type);
                            startActivity(Intent.createChooser(sharingIntent, "Send video via:"));
                        }

                        if(which == 3){
                            showRenameDialog(mf);
                        }
                        if(which == 4){
                            confirmDelete(mf, position);
                        }

                        // Cancel just dismisses the dialog; any index not matched above does
                        // nothing.
                        if (which == 5) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            builder.show();
        }

    }
    /**
     * Has a side effect: when the permission is missing on API 23 and later, it asks for it once
     * with request code 1 and returns false. Below API 23 the permission is granted at install.
     */
    public boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (!permissionRequested) {
                    permissionRequested = true;
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                // Returns false both right after asking and after a refusal, so onResume skips
                // loading in either case.
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Synchronized on the fragment, so only one loader runs the body at a time. Each change
     * notification interrupts the previous loader, and an interrupted thread's sleep throws at
     * once, so loaders superseded during their 300 ms wait end without querying. The cursor
     * argument is replaced by the query result, and every exit path closes it.
     */
    private synchronized void loadVideos(Cursor videoCursor) {
        try {
            Thread.sleep(300);
            videoCursor = queryVideos();

            // A null cursor gets one retry after another 300 ms. A second null throws, and the
            // catch below logs it.
            if (videoCursor == null) {
                Thread.sleep(300);
                videoCursor = queryVideos();
                if (videoCursor == null) {
                    throw new Exception("Cursor is still null");
                }
            }

            // Moves to the first row so hasCursorChanged can read its _ID. On an empty cursor this
            // returns false, and hasCursorChanged reads no row.
            videoCursor.moveToFirst();

            // Skips the rebuild when the count and first _ID match the last posted load. For
            // example, after posting 5 rows with first _ID 42, a new query of 5 rows starting at
            // 42 is skipped, while a newly added row that sorts first gives 6 rows and a different
            // first _ID and is loaded.
            if (hasCursorChanged(videoCursor)) {
                if (Thread.currentThread().isInterrupted()) {
                    closeCursor(videoCursor);
                    return;
                }

                final ArrayList<MediaFile> mediaFiles = new ArrayList<>();

                // The do-while reads the current row before moving, so it needs at least one row.
                // An empty result posts an empty list.
                if (videoCursor != null && videoCursor.getCount() > 0 ) {
                    int id  = videoCursor.getColumnIndex(BaseColumns._ID);
                    int path  = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String name;
                    MediaFile mediaFile;


                    do {
                        if (Thread.currentThread().isInterrupted()) {
                            closeCursor(videoCursor);
                            return;
                        }

                        // The display name is the text after the last separator, so /a/b/clip.mp4
                        // gives clip.mp4.
                        name = videoCursor.getString(path).substring(videoCursor.getString(path).lastIndexOf(File.separator) + 1);
                        mediaFile = new MediaFile(videoCursor.getInt(id), name, videoCursor.getString(path));
                        // Rows whose file is gone from disk are not shown, and their MediaStore
                        // row is deleted. That delete can notify the observer and start another
                        // load.
                        if(mediaFile.exists()){
                            mediaFiles.add(mediaFile);
                        }else{
                            deleteMedia(mediaFile);
                        }

                    }while (videoCursor.moveToNext());
                }

                // A load interrupted by this point does not post its list, so an older result does
                // not replace a newer one.
                if (Thread.currentThread().isInterrupted()) {
                    closeCursor(videoCursor);
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If setFiles throws, prevCount and prevId are reset to -2, so the next
                        // load counts as changed and posts again.
                        try {
                        videoAdapter.setFiles(mediaFiles);
                        }catch(Exception e){ prevCount = -2; prevId = -2;}
                    }
                });

                // Marks this snapshot as the one posted to the adapter.
                prevCount = lastCount;
                prevId = lastId;
            }

            closeCursor(videoCursor);
        }catch(Exception e){
            closeCursor(videoCursor);
            // InterruptedException is the normal end of a superseded load and is not logged. Sleep
            // clears the interrupt flag, so it is restored here.
            if(!(e instanceof InterruptedException)) {
                Crashlytics.logException(e);
            }else{
                Thread.currentThread().interrupt();
            }
        }finally {
            // closeCursor skips an already closed cursor, so closing again here after the paths
            // above is harmless.
            closeCursor(videoCursor);
        }
    }
    private void closeCursor(Cursor videoCursor) {
        if (videoCursor != null && !videoCursor.isClosed()) {
            videoCursor.close();
        }
    }

    /**
     * Rewrites the DATA path of the row whose _ID equals getMediaId(). The row keeps its _ID.
     */
    void updateMediaPath(MediaFile mediaFile, String newPath) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Video.Media.DATA, newPath);

        // The row is matched in the video table only, by a numeric _ID concatenated into the
        // selection, through the application context.
        getActivity().getApplicationContext().getContentResolver()
                .update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, BaseColumns._ID + "=" + mediaFile.getMediaId(), null);
    }


    /**
     * The package counts as installed when getPackageInfo finds it; NameNotFoundException maps to
     * false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the package's activity whose class name equals the expected converter class. It
     * returns null when the package is missing or no activity matches.
     */
    private ActivityInfo findConverterActivity(String packagename){
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        for (ActivityInfo a : pi.activities) {
            if (a.name.equals("com.lantalia.videotomp3.MainActivity")) {
                return a;
            }
        }
        return null;
    }

    public void confirmDelete(final MediaFile mediaFile, int position){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delet1));
            builder.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // On yes, the MediaStore row is deleted first and then the file, whose failure
                    // is ignored. The entry is removed from the adapter right away instead of
                    // waiting for the observer's reload.
                    deleteMedia(mediaFile);
                    try {
                        mediaFile.delete();
                    }catch(Exception e){}
                    videoAdapter.removeFile(mediaFile);
                }
            });
            builder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // Nothing is shown for a null file.
            if (mediaFile != null){
                builder.show();
            }
    }
    /**
     * Stores the count and first-row _ID in lastCount and lastId, then reports a change when
     * either differs from prevCount and prevId. The caller must already have moved to the first
     * row. An empty result records count 0 and id -1, so going from empty to empty is no change,
     * while the very first load, compared against -2 and -2, always is.
     */
    private boolean hasCursorChanged(Cursor videoCursor) {
        lastCount = videoCursor.getCount();
        if (lastCount > 0) {
            lastId = videoCursor.getLong(videoCursor.getColumnIndex(BaseColumns._ID));

        }else{
            lastId = -1;
        }

        return !(lastCount == prevCount && lastId == prevId);
    }

    /**
     * Each step has its own try. A missing ad view does not stop the menu item from hiding, and a
     * menu item that is still null before onCreateOptionsMenu does not stop the view from hiding.
     */
    public void hideAds(){
        try {
            getView().findViewById(R.id.adView).setVisibility(View.GONE);
        }catch(Exception e){Crashlytics.logException(e);}
        try {
            removeAdsItem.setVisible(false);
        }catch(Exception e){Crashlytics.logException(e);}
    }

    /**
     * Builds the new path from the old directory, the typed name and the old extension, so
     * /a/b/clip.mp4 renamed to trip gives /a/b/trip.mp4. An existing target is refused with a
     * toast.
     */
    void renameFile(MediaFile mf, String newName) {
        String oldPath = mf.getAbsolutePath();

        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName;

        String fileExtension = oldPath.substring(oldPath.lastIndexOf("."), oldPath.length());
        newPath += fileExtension;
        File to = new File(newPath);
        if(to.exists()){
            Toast.makeText(getActivity().getApplicationContext(), R.string.file_name_exists, Toast.LENGTH_LONG).show();
            return;
        }
        // When renameTo returns false, nothing else changes.
        boolean success = mf.renameTo(to);
        if(success){
            updateMediaPath(mf,newPath);
            mf.setDisplayName(newName+fileExtension);
            // A rename keeps the row count and first _ID, so hasCursorChanged would see no change.
            // Resetting prevId to -2 forces the reload to post the new name.
            prevId = -2;
            restartLoading();

        }
    }

    void showRenameDialog(MediaFile mf) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.rename_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);

        final EditText editText = promptView.findViewById(R.id.rename_edittext);
        // prefill with the name without its extension
        String displayName = mf.getDisplayName();
        // The field is prefilled without the extension because renameFile adds the old one back.
        // clip.mp4 shows clip, and a name with no dot shows whole.
        int extensionStart = displayName.lastIndexOf(".");
        editText.setText(extensionStart >= 0 ? displayName.substring(0, extensionStart) : displayName);
        // setup a dialog window
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton(R.string.rename_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = editText.getText().toString();
                        renameFile(mf, newName);
                        // The interstitial is requested after the rename attempt, whether or not
                        // the rename succeeded.
                        InterstitialAds.showInterstitial(getActivity());
                    }
                })
                .setNegativeButton(R.string.rename_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        final AlertDialog alertD = alertDialogBuilder.create();

        // When the field gains focus, the dialog window is told to keep the soft keyboard visible.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertD.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertD.show();
        // Focus is requested after show, so the listener above fires on a dialog that is already
        // on screen and the keyboard opens; a failure is logged.
        try{
        editText.requestFocus();}catch(Exception e){Crashlytics.logException(e);}
    }
}
