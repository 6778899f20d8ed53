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
        // Uses the same layout as BookstoryActivity; only the tab titles and the pager adapter
        // differ.
        setContentView(R.layout.bookmaistory);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.a(tabLayout.a().a("Progress"));
        tabLayout.a(tabLayout.a().a("Download Videos"));
        tabLayout.a(tabLayout.a().a("Download Images"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The page count is the three tabs added above, so adding or removing a tab changes it.
        final DownloadsPagerAdapter downloadsPagerAdapter = new DownloadsPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(downloadsPagerAdapter);
        viewPager.a(new TabLayout.f(tabLayout));
        tabLayout.a(new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e tab) {
                viewPager.setCurrentItem(tab.e);
                new StringBuilder().append(tab.e);
            }
        });
    }


}
