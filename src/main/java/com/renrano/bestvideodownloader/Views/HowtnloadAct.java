/*
 * Walks through the five help screens in a pager with a circle indicator and a button that reads
 * Next or Got It. The static currentPage is shared by the button and the page listener. The button
 * advances it and moves the pager, while onPageSelected copies the shown page into it and sets the
 * label. A press on the last page resets currentPage to 0 and closes the activity.
 */
package com.renrano.bestvideodownloader.Views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.HowToPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HowtnloadAct extends AppCompatActivity {

    /**
     * Filled from helpScreens in onCreate. The adapter pages through this list, so its five
     * entries are the five pages.
     */
    private ArrayList<Integer> pageImages = new ArrayList<>();
    private static final Integer[] helpScreens = {
            R.drawable.helpscreen1,
            R.drawable.helpscreen2,
            R.drawable.helpscreen3,
            R.drawable.helpscreen4,
            R.drawable.helpscreen5
    };
    static  ViewPager pager;
    /**
     * Static, so the value outlives this activity; onCreate sets it back to 0, the page the pager
     * opens on.
     */
    public static int currentPage;
    private static int pageCount;
    TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtodownload);
        // pageImages is an instance field that starts empty, so each new activity holds exactly
        // the five ids.
        for ( int i = 0; i < helpScreens.length; i ++){
            pageImages.add(helpScreens[i]);
        }
        pager = findViewById(R.id.pager);
        currentPage = 0;
        nextButton = findViewById(R.id.gotit);
        // The first page is never the last one, so the button starts as Next. onPageSelected
        // changes it on the last page.
        nextButton.setText("Next");
        pager.setAdapter(new HowToPagerAdapter(HowtnloadAct.this, pageImages));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        float density =  getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        pageCount = helpScreens.length;
        // Trace from page 3: a press makes currentPage 4 and shows the last page.
        // onPageSelected(4) then sets "Got It", and the next press resets the page and finishes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4 is the last index of the five helpScreens pages. Adding or removing a screen
                // means updating this check and the one in onPageSelected.
                if(currentPage >= 4){
                    nextButton.setText("Got It");
                    currentPage = 0;
                    finish();
                }else{
                    currentPage++;
                    pager.setCurrentItem(currentPage);
                }
            }
        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps currentPage matched to swipes as well as to button presses, so the next
                // press moves on from the page on screen.
                currentPage = pos;
                if(currentPage >= 4){
                    nextButton.setText("Got It");
                }else{
                    nextButton.setText("Next");
                }
            }
        });
    }
}
