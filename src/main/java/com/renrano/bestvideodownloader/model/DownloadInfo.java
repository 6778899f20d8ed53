/*
 * Holds a download's title, file extension and location, with the byte counter starting at zero;
 * only location is public.
 */
package com.renrano.bestvideodownloader.model;

public final class DownloadInfo
{

    private String title;
    private String extension;
    public String location;
    private long bytesDone;

    public DownloadInfo(String title, String location, String extension)
    {
        this.title = title;
        this.location = location;
        this.extension = extension;
        bytesDone = 0;
    }

}
