/*
 * Supplies the fragments for a downloads view pager: position 0 gives a new DownloadsFragment, 1 a
 * VideoListFragment and 2 an ImageListFragment, while the number of pages comes from the caller.
 */
package com.renrano.bestvideodownloader.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renrano.bestvideodownloader.fragments.DownloadsFragment;
import com.renrano.bestvideodownloader.fragments.ImageListFragment;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

public final class DownloadsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;
    /**
     * Reported by getCount as is; getItem only fills positions 0 to 2, so a value above 3 asks for
     * pages this adapter cannot build.
     */
    int pageCount;

    public DownloadsPagerAdapter(Context context, android.support.v4.app.FragmentManager fm, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DownloadsFragment();
            case 1:
                return new VideoListFragment();
            case 2:
                return new ImageListFragment();
        }

        // Reached for any position other than 0, 1 or 2, for example 3 or -1.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
