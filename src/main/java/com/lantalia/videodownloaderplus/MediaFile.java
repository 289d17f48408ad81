package com.lantalia.videodownloaderplus;

import java.io.File;

/**
 * A File that also carries a display name and its media store _ID. FileListAdapter uses the _ID as
 * the item id.
 */
public class MediaFile extends File {
    long mediaId;
    String displayName;
    String filePath;
    public MediaFile(long mediaId,String displayName, String path) {
        super(path);
        this.mediaId=mediaId;
        this.displayName=displayName;
        // Keeps the path string exactly as it was passed in.
        this.filePath=path;
    }

    public void setDisplayName(String displayName){
        this.displayName=displayName;
    }

    public String getDisplayName(){
        return displayName;
    }

    public String getFilePath(){
        return filePath;
    }

    public long getMediaId(){
        return mediaId;
    }

}
