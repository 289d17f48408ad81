package com.lantalia.videodownloaderplus;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fb.video.downloader.plus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows MediaFile rows with a name and a Glide thumbnail. The list passed in is kept as is, so
 * direct changes to it need notifyDataSetChanged or setFiles.
 */
public final class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<MediaFile> files;
    private final Activity activity;

    public FileListAdapter(Activity activity, ArrayList<MediaFile> files) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.files = files;
    }

    public void setFiles(ArrayList<MediaFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public long getItemId(int location) {
        // The item id is the file's media store _ID.
        return getItem(location).getMediaId();
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {

        final MediaFile m = getItem(position);
        final ViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.listitem, p, false);
            holder = new ViewHolder();
            holder.nameView = v.findViewById(R.id.media_display_name);
            holder.thumbnail = v.findViewById(R.id.media_thumbnail);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            // The recycled row already shows this item, so only the name is refreshed and the
            // thumbnail reload is skipped.
            if (holder.id == m.getMediaId()) {
                holder.nameView.setText(m.getDisplayName());
                return v;
            }
        }

        // store the ID in the holder so we know later if it's the ID we want
        holder.id = m.getMediaId();

        final TextView nameView = holder.nameView;
        final ImageView thumbnail = holder.thumbnail;

        // set the text name of the media so we know what we're looking at in the list
        nameView.setText(m.getDisplayName());

        // Clears the old bitmap so a recycled row does not show the previous file's picture while
        // Glide loads.
        thumbnail.setImageBitmap(null);
        // Uses the application context. thumbnail(0.1f) shows a preview at one tenth of the size
        // first.
        Glide.with(activity.getApplicationContext())
                .load(Uri.fromFile(new File(m.getPath()))).thumbnail(0.1f)
                .into(thumbnail);

        return v;
    }

    @Override
    public MediaFile getItem(int location) {
        return files.get(location);
    }

    public void removeFile(MediaFile m) {
        // Matches by File.equals, which compares paths.
        files.remove(m);
        notifyDataSetChanged();
    }

    /**
     * Static object that keeps the view layers for a single video in the list.
     * These are built once and later swapped out when reusing a view for a new
     * list position.
     */
    private static class ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        long id;
    }


}
