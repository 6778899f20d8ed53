/*
 * A downloadable format: the link from a table row and its first-cell label.
 */
package com.renrano.bestvideodownloader.model;

public final class VideoFormat
{
    public String url;
    public String label;

    public VideoFormat(String url, String label)
    {
        this.url = url;
        this.label = label;
    }
}
