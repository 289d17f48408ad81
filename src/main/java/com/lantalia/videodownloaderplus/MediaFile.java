package com.lantalia.videodownloaderplus;

import java.io.File;

/**
 * A File that also carries a display name and a timestamp. FileListAdapter uses the timestamp as
 * the item id.
 */
public class MediaFile extends File {
    long timestamp;
    String displayName;
    String filePath;
    public MediaFile(long timestamp,String displayName, String path) {
        super(path);
        this.timestamp=timestamp;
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

    public long getTimestamp(){
        return timestamp;
    }

}
