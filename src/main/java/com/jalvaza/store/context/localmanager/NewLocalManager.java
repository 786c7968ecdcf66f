/*
 * Hosts three local-content pages in a ViewPager below three title tabs, with a cursor image under
 * the active title that slides between tab positions. Title clicks and page swipes both reach
 * onPageSelected, which recolors the titles, shows or hides the batch-delete bar and moves the
 * cursor. The static instance, the public bar views and isEditing let the page fragments drive
 * batch editing. The bar appears only on the first page, where updateBottomBar chooses between the
 * ok/cancel layout and the delete icon.
 */
package com.jalvaza.store.context.localmanager;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalThemeFragment;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalWallpaperFragment;
import com.jalvaza.store.context.localmanager.livewallpaper.WallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

public class NewLocalManager extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created activity; null before any onCreate.
     */
    private static NewLocalManager instance;
    public RelativeLayout batchLayout;
    public Button okButton;
    public Button cancelButton;
    public ImageView deleteIcon;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TextView wallpaperTitle;
    private TextView liveWallpaperTitle;
    private TextView themeTitle;
    private ImageView cursorView;
    private int cursorWidth;
    private int cursorOffset = 0;
    private int currentTab = 0;
    /**
     * Read by updateBottomBar; it is public so pages can change it and then call updateBottomBar.
     */
    public boolean isEditing = false;

    public static NewLocalManager getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView, which is why it comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        setContentView(R.layout.new_local_manager);
        initViews();
    }

    private void initViews() {
        batchLayout = (RelativeLayout) findViewById(R.id.batch_layout);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancle);
        deleteIcon = (ImageView) findViewById(R.id.delete);
        wallpaperTitle = (TextView) findViewById(R.id.tv_wallpaper_title);
        liveWallpaperTitle = (TextView) findViewById(R.id.tv_livewallpaper_title);
        themeTitle = (TextView) findViewById(R.id.tv_theme_title);
        wallpaperTitle.setOnClickListener(this);
        liveWallpaperTitle.setOnClickListener(this);
        themeTitle.setOnClickListener(this);
        initCursor();
        initViewPager();

    }

    /**
     * 初始化指针
     */
    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        ViewGroup.LayoutParams params = cursorView.getLayoutParams();
        // The cursor width is capped at a third of the screen width so it fits under one tab.
        if (params.width > StorageConfig.screenWidth / 3) {
            cursorWidth = StorageConfig.screenWidth / 3;
        } else {
            cursorWidth = params.width;
        }
        View title = findViewById(R.id.ll_title);
        ViewGroup.LayoutParams titleParams = title.getLayoutParams();
        int titleWidth = 0;
        if (titleParams.width > StorageConfig.screenWidth) {
            titleWidth = StorageConfig.screenWidth;
        } else {
            titleWidth = titleParams.width;
        }
        // Centers the cursor within its third of the title bar. Example: a 720 px title and a 120
        // px cursor give (240 - 120) / 2 = 60 px on each side.
        cursorOffset = (titleWidth / 3 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The offset is applied through the image matrix, so the view itself stays in place and
        // later animations translate it from there.
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.localmanager_view_pager);
        fragments = new ArrayList<Fragment>();
        fragments.add(new WallpaperListFragment());
        fragments.add(new LocalWallpaperFragment());
        fragments.add(new LocalThemeFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // moveCursor(0) sets the initial title colors; because currentTab is still 0, it starts no
        // animation.
        viewPager.setCurrentItem(0);
        moveCursor(0);
    }

    @Override
    public void onClick(View v) {
        // Each title selects its own page, and the ViewPager calls onPageSelected when the page
        // changes.
        if (v.getId() == R.id.tv_wallpaper_title) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.tv_livewallpaper_title) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.tv_theme_title) {
            viewPager.setCurrentItem(2);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * onPageSelected calls this only on the first page and hides both views on the other pages.
     */
    public void updateBottomBar()
    {
        if(isEditing)
        {
            batchLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }else {
            batchLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomBar() {
        batchLayout.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.GONE);
    }

    private void moveCursor(int position) {
        int i = position % 3;
        // one is the distance from one tab's cursor slot to the next, a full third of the title
        // width, and two spans two tabs. With an offset of 60 and a width of 120, one is 240 and
        // two is 480.
        int one = (cursorOffset * 2) + cursorWidth;
        int two = one * 2;
        // Stays null when the tab does not change, so no animation runs in that case.
        Animation animation = null;
        if (i == 0) {
            wallpaperTitle.setTextColor(Color.parseColor("#ffffff"));
            liveWallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
            themeTitle.setTextColor(Color.parseColor("#50c4d3"));
            // The start position comes from currentTab, the tab before this move, which is why
            // currentTab is updated only after the animation is chosen.
            if (currentTab == 1) {
                animation = new TranslateAnimation(one, 0, 0, 0);
            } else if (currentTab == 2) {
                animation = new TranslateAnimation(two, 0, 0, 0);
            }

        } else if (i == 1) {
            wallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
            liveWallpaperTitle.setTextColor(Color.parseColor("#ffffff"));
            themeTitle.setTextColor(Color.parseColor("#50c4d3"));
            if (currentTab == 0) {
                animation = new TranslateAnimation(cursorOffset, one, 0, 0);
            } else if (currentTab == 2) {
                animation = new TranslateAnimation(two, one, 0, 0);
            }

        } else if (i == 2) {
            wallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
            liveWallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
            themeTitle.setTextColor(Color.parseColor("#ffffff"));
            if (currentTab == 0) {
                animation = new TranslateAnimation(cursorOffset, two, 0, 0);
            } else if (currentTab == 1) {
                animation = new TranslateAnimation(one, two, 0, 0);
            }
        }
        currentTab = i;
        if (animation != null) {
            // FillAfter keeps the cursor at its end position after the 300 ms slide instead of
            // letting it snap back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            //开始动画
            cursorView.startAnimation(animation);
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // initViewPager adds three fragments, so positions run 0 to 2 and position % 3 in
            // getItem leaves them unchanged.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            int current = position % 3;
            return fragments.get(current);
        }

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tab 0 sets the bottom bar to match isEditing; tabs 1 and 2 hide both the batch
            // layout and the delete icon.
            int i = position % 3;
            if (i == 0) {
                wallpaperTitle.setTextColor(Color.parseColor("#ffffff"));
                liveWallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
                themeTitle.setTextColor(Color.parseColor("#50c4d3"));
                updateBottomBar();
            } else if (i == 1) {
                wallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
                liveWallpaperTitle.setTextColor(Color.parseColor("#ffffff"));
                themeTitle.setTextColor(Color.parseColor("#50c4d3"));
                hideBottomBar();
            } else if (i == 2) {
                wallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
                liveWallpaperTitle.setTextColor(Color.parseColor("#50c4d3"));
                themeTitle.setTextColor(Color.parseColor("#ffffff"));
                hideBottomBar();
            }
            // Called after the bar update with the raw position; moveCursor sets the same colors
            // again and animates from the previous tab.
            moveCursor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
