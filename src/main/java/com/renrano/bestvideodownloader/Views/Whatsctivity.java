/*
 * Status browser with two tabs, "Videos" then "Images", backed by a ViewPager fed by
 * StatusPagerAdapter. Two listeners keep them in step: swiping a page selects its tab, and
 * selecting a tab moves the pager to that page.
 */
package com.renrano.bestvideodownloader.Views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.StatusPagerAdapter;

public class Whatsctivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmaistory);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Tabs are added before the adapter is built because it receives getTabCount, which is 2
        // here.
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final StatusPagerAdapter adapter = new StatusPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping pages updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position is used directly as the page index, so tab order must match the
                // adapter's page order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            // Unselecting or reselecting a tab needs no action.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
    }
}
