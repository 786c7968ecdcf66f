/*
 * Shows the full-size pictures named in the intent in a swipeable black pager and opens it at the
 * requested index. The activity reads all three extras once in onCreate, and the anonymous adapter
 * captures the lists from there. For each page the adapter builds one ImageView, starts its loads
 * and returns the view itself as the page key. Tapping any picture finishes the activity.
 */
package com.nordenex.quwensdk.ui.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;

/**
 * The plain photo viewer the web pages open: pages through the pictures of extra "extra_pic" (showing
 * "extra_small_pic" first, while the original loads), starting at "extra_position"; a tap closes it.
 */
public class PhotoViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> pics = getIntent().getStringArrayListExtra("extra_pic");
        final ArrayList<String> smallPics = getIntent().getStringArrayListExtra("extra_small_pic");
        // Defaults to the first page when the extra is absent.
        int position = getIntent().getIntExtra("extra_position", 0);
        // Without a picture list there is nothing to page through, so the activity closes at once.
        // A missing small list is allowed and only skips the previews.
        if (pics == null) {
            finish();
            return;
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Both loads target the same view, and the small one is started first. It runs
                // only when smallPics has an entry at this index, so a shorter or missing list
                // simply skips the preview.
                if (smallPics != null && position < smallPics.size()) {
                    ImageLoader.loadImage(PhotoViewActivity.this, ImageLoader.formatUrl(smallPics.get(position)), imageView);
                }
                ImageLoader.loadImage(PhotoViewActivity.this, ImageLoader.formatUrl(pics.get(position)), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view is added to the container and returned as the page object.
                // isViewFromObject relies on this when it compares view == object.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page object is the ImageView itself, so casting it back and removing it
                // undoes instantiateItem.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // The position is applied only after the adapter is set, so the pager knows its count.
        // ViewPager clamps an out-of-range index to the first or last page.
        pager.setCurrentItem(position);
    }
}
