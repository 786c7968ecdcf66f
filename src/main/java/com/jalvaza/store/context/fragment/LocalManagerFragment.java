/*
 * Runs a three-tab local manager screen: a ViewPager shows three child fragments, a row of
 * clickable titles sits above it, and a cursor image slides under the selected title. Title clicks
 * only move the ViewPager. The resulting page change then sets the title highlight, the batch and
 * delete views and the cursor animation through switchTab. These paths share currentPage and
 * currentTab. The static getInstance exposes the most recently created instance. The root view is
 * cached, so a repeated onCreateView reuses and refreshes it instead of rebuilding it.
 */
package com.jalvaza.store.context.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalThemeFragment;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalWallpaperFragment;
import com.jalvaza.store.context.localmanager.livewallpaper.WallpaperListFragment;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalManagerFragment extends Fragment implements OnClickListener {

  /**
   * Assigned in onCreate, so it is null before any instance is created and refers to the newest
   * instance afterwards.
   */
  private static LocalManagerFragment mFragment;
  
  private View rootView;

  /**
   * Callers must null-check the result, because it stays null until some instance's onCreate has
   * run.
   */
  public static LocalManagerFragment getInstance() {
    return mFragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragment = this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The first call inflates and wires the views. Later calls reuse the cached view, detach it
    // from its old parent because a view can have only one parent, refresh the pager and the local
    // wallpaper list, and replay the cursor offset for currentTab.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.new_local_manager, container, false);
      initViews();
    } else {
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
      adapter.notifyDataSetChanged();
      if (LocalWallpaperFragment.getInstance() != null){
        LocalWallpaperFragment.getInstance().refreshAdapter();
      }
      animateCursor(currentTab);
    }
    return rootView;
  }

  private void initViews() {
    ImageView imageViewPadding = (ImageView) rootView.findViewById(R.id.image_padding_local);
    // The spacer image is given the status bar's height, so the content below it starts under the
    // status bar.
    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(getActivity()));
    imageViewPadding.setLayoutParams(params);

    batchLayout = (RelativeLayout)rootView.findViewById(R.id.batch_layout);
    okButton = (Button)rootView.findViewById(R.id.ok);
    cancelButton = (Button)rootView.findViewById(R.id.cancle);
    wallpaperTitle = (TextView)rootView.findViewById(R.id.tv_wallpaper_title);
    liveWallpaperTitle = (TextView)rootView.findViewById(R.id.tv_livewallpaper_title);
    themeTitle = (TextView)rootView.findViewById(R.id.tv_theme_title);
    deleteButton = (ImageView)rootView.findViewById(R.id.local_delete_image);
    // The listener returns false, so it does not consume the touch. Every touch event on the icon
    // (down, move and up) asks the list fragment, if one exists, to enter select mode.
    deleteButton.setOnTouchListener(new OnTouchListener() {

		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (WallpaperListFragment.getInstance() != null){
				WallpaperListFragment.getInstance().startSelectMode();
			}
			return false;
		}
	});
    menuButton = (ImageView)rootView.findViewById(R.id.local_top_title_menu);
    menuButton.setOnClickListener(this);
    showDeleteIcon();
    wallpaperTitle.setOnClickListener(this);
    liveWallpaperTitle.setOnClickListener(this);
    themeTitle.setOnClickListener(this);

    // initCursor must run before initViewPager, because switchTab(0) at the end of initViewPager
    // reads cursor, tabSpacing and cursorWidth.
    initCursor();
    initViewPager();
  }

  /**
   * Fragment order 0, 1, 2 is the tab numbering that onClick, performTabAction and refreshFirstTab
   * rely on, including their casts. The child fragment manager makes the pages belong to this
   * fragment.
   */
  private void initViewPager() {
    viewPager = (ViewPager) rootView.findViewById(R.id.localmanager_view_pager);
    fragments.add(new WallpaperListFragment());
    fragments.add(new LocalWallpaperFragment());
    fragments.add(new LocalThemeFragment());
    adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new TabPageChangeListener());
    viewPager.setCurrentItem(currentPage);
    // Sets the title colours for tab 0. Because currentTab is still 0, no animation branch matches
    // and the cursor stays where initCursor placed it.
    switchTab(0);
  }

  private void initCursor() {
    cursor = (ImageView) rootView.findViewById(R.id.cursor);
    LayoutParams cursorParams = cursor.getLayoutParams();
    // The cursor width is capped at one third of the screen width. tabSpacing is the margin that
    // centres the cursor inside one third of the title bar; for example, a 900 px title and a 100
    // px cursor give (300 - 100) / 2 = 100.
    if (cursorParams.width > (StorageConfig.screenWidth / 3) ){
      cursorWidth = StorageConfig.screenWidth / 3;
    } else {
      cursorWidth = cursorParams.width;
    }
    View layoutTitle = rootView.findViewById(R.id.ll_title);
    LayoutParams paramsTitle = layoutTitle.getLayoutParams();
    int layoutTitleLength = paramsTitle.width > StorageConfig.screenWidth ? StorageConfig.screenWidth : paramsTitle.width;
    tabSpacing = ((layoutTitleLength / 3) - cursorWidth) / 2;
    Matrix matrix = new Matrix();
    
    // With currentTab at 0 this shifts the cursor right by exactly one tabSpacing, into the centre
    // of the first slot.
    matrix.postTranslate(tabSpacing * (currentTab + 1), 0);
    cursor.setImageMatrix(matrix);
  }

  public void showDeleteIcon() {
    deleteButton.setBackgroundResource(R.drawable.wallpaper_delete_select);
    deleteButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_wallpaper_title) {
      switch (currentTab) {
      case 0:
        break;
      case 1:
        viewPager.setCurrentItem(currentPage - 1);
        break;
      case 2:
        viewPager.setCurrentItem(currentPage - 2);
        break;
      }
      return;
    } else if (v.getId() == R.id.tv_livewallpaper_title) {
      switch (currentTab) {
      case 0:
        viewPager.setCurrentItem(currentPage + 1);
        break;
      case 1:
        break;
      case 2:
        viewPager.setCurrentItem(currentPage - 1);
        break;
      }
      return;
    } else if (v.getId() == R.id.tv_theme_title) {
      switch (currentTab) {
      case 0:
        viewPager.setCurrentItem(currentPage + 2);
        break;
      case 1:
        viewPager.setCurrentItem(currentPage + 1);
        break;
      case 2:
        break;
      }
      return;
    } else if (v.getId() == R.id.local_top_title_menu) {
      // Opens or closes the drawer that the activity holds in a static field.
      ShowWallpaperFragmentActivty.menuDrawer.toggleMenu();
    } else if (v.getId() == R.id.title_tv) {
      performTabAction();
    }
  }

  /**
   * Each case casts the fragment at currentTab to the class placed at that index in initViewPager,
   * then scrolls it to the top.
   */
  private void performTabAction() {
    switch (currentTab) {
    case 0:
      WallpaperListFragment f0 = (WallpaperListFragment) fragments.get(currentTab);
      f0.scrollToTop();
      break;
    case 1:
      LocalWallpaperFragment f1 = (LocalWallpaperFragment) fragments.get(currentTab);
      f1.scrollToTop();
      break;
    case 2:
      LocalThemeFragment f2 = (LocalThemeFragment) fragments.get(currentTab);
      f2.scrollToTop();
      break;
    }
  }

  @Override
  public void onDestroy() {
    // After the list is cleared, performTabAction and refreshFirstTab would throw
    // IndexOutOfBoundsException, so they must not be called once this fragment is destroyed.
    fragments.clear();
    super.onDestroy();
  }
  
  
  /**
   * 第一个Fragment界面的按钮
   * */
  public View deleteButton;
  public ImageView menuButton;
  public RelativeLayout batchLayout;
  public Button okButton;
  public Button cancelButton;
  
  private TextView wallpaperTitle;
  private TextView liveWallpaperTitle;
  private TextView themeTitle;
  
  private ImageView cursor; // 动画图片
  private int tabSpacing = 0; // 动画图片在单个Tab中的偏移量
  private int cursorWidth; // 动画图片宽度
  /**
   * currentPage keeps the raw pager position, and currentTab keeps that position modulo 3.
   */
  private int currentPage = 0; // 当前页卡编号
  private int currentTab = 0; // 当前Tab
  private ViewPager viewPager;
  private TabPagerAdapter adapter;
  private List<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * Read by updateBatchVisibility to choose between the batch bar and the delete icon.
   */
  public boolean batchMode = false;


  /**
   * On the first tab the batch bar and the delete icon are shown alternately, never both at once.
   */
  public void updateBatchVisibility() {
    if (batchMode){
      batchLayout.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.GONE);
    } else{
      batchLayout.setVisibility(View.GONE);
      deleteButton.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Used for tabs 1 and 2, where neither the batch controls nor the delete icon apply.
   */
  public void hideBatchViews(){
    batchLayout.setVisibility(View.GONE);
    deleteButton.setVisibility(View.GONE);
  }
  
  public void refreshFirstTab(){
    // Assumes index 0 still holds the WallpaperListFragment, which is only true before onDestroy
    // clears the list.
    WallpaperListFragment f = (WallpaperListFragment) fragments.get(0);
    f.cancelSelect();
  }
  
  public class TabPageChangeListener implements OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // Records the page, maps it to a tab with % 3, and then updates the views. switchTab runs
      // last because it compares the new tab against the old currentTab to pick the cursor
      // animation.
      currentPage = position;
      int tab = position % 3;
      if (tab == 0) {
        updateBatchVisibility();
        highlightTitle(wallpaperTitle);
      } else if (tab == 1) {
        hideBatchViews();
        highlightTitle(liveWallpaperTitle);
      } else if (tab == 2) {
        hideBatchViews();
        highlightTitle(themeTitle);
      }
      switchTab(tab);
    }

  }
  
  private void animateCursor(int index) {
    // step is the width of one tab slot: two margins plus the cursor. With tabSpacing 100 and
    // cursorWidth 100, step is 300, so index 2 animates from 0 to 600.
    int step = tabSpacing * 2 + cursorWidth;
    Animation animation = new TranslateAnimation(0 ,step * index, 0, 0);
    animation.setFillAfter(true);
    animation.setDuration(300);
    cursor.startAnimation(animation);
  }
 
  /**
   * Colours the selected title and builds a translation from the old tab's position to the new
   * one; for example, with step 300, going from tab 2 to tab 1 animates from 600 to 300. Moves
   * that start at tab 0 start from tabSpacing, and moves to tab 0 end at 0. If the tab does not
   * change, no animation is made.
   */
  private void switchTab(int tab) {
    int step = tabSpacing * 2 + cursorWidth;
    int step2 = step * 2;
    Animation animation = null;
    Resources resources = getActivity().getResources();
    ColorStateList selectCol = resources.getColorStateList(R.color.title_selector_color);
    ColorStateList normalCol = resources.getColorStateList(R.color.title_normal_color);
    if (tab == 0) {
      wallpaperTitle.setTextColor(selectCol);
      liveWallpaperTitle.setTextColor(normalCol);
      themeTitle.setTextColor(normalCol);
      if (currentTab == 1) {
        animation = new TranslateAnimation(step, 0, 0, 0);
      } else if (currentTab == 2) {
        animation = new TranslateAnimation(step2, 0, 0, 0);
      }
    } else if (tab == 1) {
      wallpaperTitle.setTextColor(normalCol);
      liveWallpaperTitle.setTextColor(selectCol);
      themeTitle.setTextColor(normalCol);
      if (currentTab == 0) {
        animation = new TranslateAnimation(tabSpacing, step, 0, 0);
      } else if (currentTab == 2) {
        animation = new TranslateAnimation(step2, step, 0, 0);
      }
    } else if (tab == 2) {
      wallpaperTitle.setTextColor(normalCol);
      liveWallpaperTitle.setTextColor(normalCol);
      themeTitle.setTextColor(selectCol);
      if (currentTab == 0) {
        animation = new TranslateAnimation(tabSpacing, step2, 0, 0);
      } else if (currentTab == 1) {
        animation = new TranslateAnimation(step, step2, 0, 0);
      }
    }
    // Assigned only after the branches, because they test the previous tab to pick the starting
    // offset.
    currentTab = tab;
    if (animation != null) {
      // A TranslateAnimation only moves the drawing, not the view. setFillAfter keeps the cursor
      // drawn at the end offset once the animation finishes.
      animation.setFillAfter(true);
      animation.setDuration(300);
      cursor.startAnimation(animation);
    }
  }
  
  private void highlightTitle(TextView textView) {
    // All three backgrounds are reset first, so only the title passed in keeps the highlight.
    wallpaperTitle.setBackgroundColor(Color.parseColor("#ffffff"));
    liveWallpaperTitle.setBackgroundColor(Color.parseColor("#ffffff"));
    themeTitle.setBackgroundColor(Color.parseColor("#ffffff"));
    textView.setBackgroundColor(Color.parseColor("#ededed"));
  }
  
  /**
   * Maps every requested position back into the list range before delegating to
   * FragmentPagerAdapter. That class tags each fragment by its item id, which by default is the
   * position. POSITION_NONE makes notifyDataSetChanged treat every page as changed.
   */
  public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int pageDrift;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
      super(fm);
      fragmentManager = fm;
      this.fragments = fragments;
      // A counter that starts at the list size, goes up when a position wraps past the end and
      // goes down for negative positions.
      pageDrift = fragments.size();
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public int getItemPosition(Object obj) {
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      System.out.println("sdfsff" + position);
      // For example, with 3 fragments, position 4 becomes 1 and position -1 becomes 1.
      if (position >= fragments.size()) {
        position = position % fragments.size();
        pageDrift++;
      }
      if (position < 0) {
        position = -position;
        pageDrift--;
      }
      return super.instantiateItem(container, position);
    }
    
    // 按位置返回对应的Fragment
    @Override
    public Fragment getItem(int position) {

      if (position >= fragments.size()) {

        position = position % fragments.size();
      }

      if (position < 0) {
        position = -position;
      }

      return fragments == null ? null : fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      if (position >= fragments.size()) {
        position = position % fragments.size();
      }
      if (position < 0) {
        position = -position;
      }

      super.destroyItem(container, position, object);
    }

  }
  


}
