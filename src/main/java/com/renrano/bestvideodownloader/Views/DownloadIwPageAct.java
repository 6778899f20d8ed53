/*
 * Opens a pager over ImageListFragment.imageList through ImagePagerAdapter, with a circle
 * indicator below it, and jumps to the static startPosition. The list is read from the fragment's
 * static field when the activity is created. The caller must fill that list and set startPosition
 * before starting this activity.
 */
package com.renrano.bestvideodownloader.Views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.ImagePagerAdapter;
import com.renrano.bestvideodownloader.fragments.ImageListFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DownloadIwPageAct extends AppCompatActivity {

    private ArrayList<Integer> imageIds = new ArrayList<>();
    private static final Integer[] helpScreens = {
            R.drawable.helpscreen1,
            R.drawable.helpscreen2,
            R.drawable.helpscreen3,
            R.drawable.helpscreen4,
            R.drawable.helpscreen5
    };
    private static ViewPager viewPager;
    private static int pageCount;
    /**
     * Page index to open on, set by the caller before launch. It is read once, in onCreate.
     */
    public static int startPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_imageviewpage);

        for (int i = 0; i < helpScreens.length; i++){
            imageIds.add(helpScreens[i]);
        }

        viewPager = findViewById(R.id.imagepager);
        viewPager.setAdapter(new ImagePagerAdapter(DownloadIwPageAct.this, ImageListFragment.imageList));
        CirclePageIndicator indicator = findViewById(R.id.indicator);

        indicator.setViewPager(viewPager);
        float density =  getResources().getDisplayMetrics().density;
        // Radius of 5 dp turned into pixels. At a density of 3.0 this gives 15 px.
        indicator.setRadius(5 * density);
        pageCount = helpScreens.length;
        // Called after setAdapter, so ViewPager clamps the index to the adapter's range. For
        // example, 9 on a 4-item list opens the last page.
        viewPager.setCurrentItem(startPosition);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {

            }
        });
    }
}
