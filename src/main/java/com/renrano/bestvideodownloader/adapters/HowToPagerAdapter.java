/*
 * Pages through a list of image resource ids for a how-to screen, one inflated slide per id. Each
 * slide has a close button that resets HowtnloadAct's static page index to 0 and finishes the
 * hosting activity, so the context passed in must be an Activity.
 */
package com.renrano.bestvideodownloader.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.HowtnloadAct;

import java.util.ArrayList;

public class HowToPagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private ArrayList<Integer> imageIds;
    private LayoutInflater inflater;



    public HowToPagerAdapter(Context context, ArrayList<Integer> imageIds) {

        this.context = context;
        this.imageIds = imageIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the exact view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }


    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View imageLayout = inflater.inflate(R.layout.slidiges_layout, view, false);
        // Assertions are usually disabled on Android, so this line does not check anything at run
        // time.
        assert imageLayout != null;
        ImageView imageView = imageLayout.findViewById(R.id.image);
        ImageView close = imageLayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the static index to 0 makes the next launch start from the first
                // slide.
                HowtnloadAct.currentPage = 0;
                ((Activity)context).finish();
            }
        });


        imageView.setImageResource(imageIds.get(position));
        // Inserted at index 0 of the container. The pager finds the page by the returned object,
        // not by child order.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view.equals(object);
    }

}
