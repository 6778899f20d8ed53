/*
 * Shows three tabs, Progress, Download Videos and Download Images, over pages from
 * DownloadsPagerAdapter, using the bookmaistory layout. Selecting a tab moves the pager, and
 * swiping the pager moves the tab indicator, so either one drives the screen. With no start page
 * set, the pager opens on the first page.
 */
package com.renrano.bestvideodownloader.Views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.DownloadsPagerAdapter;

public class DownogessActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmaistory);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText("Progress"));
        tabLayout.addTab(tabLayout.newTab().setText("Download Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Download Images"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The count is read after the three addTab calls, so the adapter is built for 3 pages.
        // Adding or removing a tab above changes it.
        final DownloadsPagerAdapter downloadsPagerAdapter = new DownloadsPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(downloadsPagerAdapter);
        // Carries swipes back to the tab strip. The tab listener below carries taps to the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


}
