package com.renrano.bestvideodownloader.listener;

import com.renrano.bestvideodownloader.model.VideoFormat;

import java.util.ArrayList;

/**
 * Hears FormatFetchTask's result, on the UI thread, only when the list is not empty.
 */
public interface FormatsListener {
    void onFormatsLoaded(ArrayList<VideoFormat> formats);
}
