/*
 * Supplies the fragments for the status view pager: position 0 gives a new StatusFragment and
 * position 1 a WhatsAppStatusFragment, while the page count is set by the caller.
 */
package com.renrano.bestvideodownloader.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renrano.bestvideodownloader.fragments.StatusFragment;
import com.renrano.bestvideodownloader.fragments.WhatsAppStatusFragment;

public final class StatusPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;
    int pageCount;

    public StatusPagerAdapter(Context context, android.support.v4.app.FragmentManager fm, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StatusFragment();
            case 1:
                return new WhatsAppStatusFragment();
        }

        // Any position other than 0 or 1 yields null, so a pageCount above 2 asks for pages that
        // this adapter cannot build.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
