/*
 * Holds a download's numeric id and title, set in the constructor and read through getters.
 */
package com.lantalia.videodownloaderplus;

public class DownloadInfo {
	
	long id;
	
	String title;
	
	public DownloadInfo(long id, String title)
	{
		this.id = id;
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public long getId()
	{
		return this.id;
	}
}
