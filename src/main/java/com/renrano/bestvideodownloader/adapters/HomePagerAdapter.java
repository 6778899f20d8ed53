/*
 * Supplies the fragments for the home view pager: position 0 gives a new BookmarkFragment and
 * position 1 a HistoryFragment, while the page count is whatever the caller passes.
 */
package com.renrano.bestvideodownloader.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renrano.bestvideodownloader.fragments.BookmarkFragment;
import com.renrano.bestvideodownloader.fragments.HistoryFragment;

public final class HomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;
    int pageCount;

    public HomePagerAdapter(Context context, android.support.v4.app.FragmentManager fm, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BookmarkFragment();
            case 1:
                return new HistoryFragment();
        }

        // Any position other than 0 or 1 gets null, so a pageCount above 2 asks for pages this
        // adapter cannot build.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
