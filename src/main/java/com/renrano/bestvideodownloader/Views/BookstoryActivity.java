/*
 * Shows a two-tab screen, Bookmark and History, over pages from HomePagerAdapter, and keeps the
 * tab strip and the pager in step both ways. Tapping a tab moves the pager, and swiping the pager
 * moves the selected tab through TabLayoutOnPageChangeListener. The static startTab, set by the
 * caller before launch, picks the page the screen opens on.
 */
package com.renrano.bestvideodownloader.Views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.HomePagerAdapter;

public class BookstoryActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Read once in onCreate: 0 opens the first page and 1 the second. Any other value leaves the
     * pager on the page it already shows.
     */
    public static int startTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmaistory);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText("Bookmark"));
        tabLayout.addTab(tabLayout.newTab().setText("History"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab count is read after both addTab calls, so the adapter is built for 2 pages.
        // Adding a tab above raises it.
        final HomePagerAdapter homePagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(homePagerAdapter);
        // This listener carries swipes back to the tab strip, and the tab listener below carries
        // taps to the pager. Without both, one of the two would fall out of step.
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

        if (startTab == 0) {
            viewPager.setCurrentItem(0);
        } else if (startTab == 1) {
            viewPager.setCurrentItem(1);
        }
    }
}
