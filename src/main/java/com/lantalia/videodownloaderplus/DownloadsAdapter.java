/*
 * Adapts a list of DownloadInfo entries for a list view, showing each entry's title with a cancel
 * button. Cancelling removes the entry from the list and its download from the system
 * DownloadManager by id, then refreshes the rows. setItems swaps in a whole new list.
 */
package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import fb.video.downloader.plus.R;

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter{

    LayoutInflater inflater;
    ArrayList<DownloadInfo> items;
    DownloadManager downloadManager;

    public DownloadsAdapter(ArrayList<DownloadInfo> items, Activity activity) {
        this.items = items;
        inflater = LayoutInflater.from(activity);
        downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setItems(ArrayList<DownloadInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the download ids, the same values passed to DownloadManager.remove on
        // cancel.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is rebound as it is; only a missing view is inflated.
        if (view == null)
            view = inflater.inflate(R.layout.downloads_listview_item, parent, false);

        final DownloadInfo info = (DownloadInfo) getItem(position);

        TextView textView = view.findViewById(R.id.video_name_textView);

        textView.setText(info.getTitle());

        // The listener captures this binding's position and entry. notifyDataSetChanged rebinds
        // the visible rows, so their listeners get fresh positions after a removal.
        view.findViewById(R.id.cancel_download_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list entry is removed first. If either step throws, the catch still
                // refreshes the rows and logs the exception to Crashlytics.
                try {
                    items.remove(position);
                    downloadManager.remove(info.getId());
                    notifyDataSetChanged();
                }catch(Exception e){
                    notifyDataSetChanged();
                    Crashlytics.logException(e);
                }

            }
        });
        return view;
    }


}
