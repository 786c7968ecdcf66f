/*
 * Shows one wallpaper category as swipeable pages, one per sub-category, with a tab strip kept in
 * step with the pager. The static addCategories call must fill the shared category list before the
 * activity is created, because onCreate builds one fragment per entry and the adapter's page count
 * reads that same static list. The first two entries are fixed tabs carrying the parent class id,
 * so an incoming start index is shifted past them. onDestroy empties the static list and resets
 * the flag so the next launch begins empty.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.fragment.WallpaperListFragment;
import com.jalvaza.store.model.WallpaperSubClassCategory;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.HSViewTab;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WallpaperListTwo extends FragmentActivity implements HSViewTab.OnSelectChangeListener {
	private static WallpaperListTwo instance;
	private String categoryName;
	private String categoryId;
	private CategoryPagerAdapter pagerAdapter;
	private HSViewTab tabView;
	private ViewPager viewPager;
	private int startIndex;
	private static List<WallpaperSubClassCategory> categories = new ArrayList<WallpaperSubClassCategory>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	public RequestQueue requestQueue;
	public static boolean hasCategories = false;
	/**
	 * Number of fixed tabs placed ahead of the real sub-categories by addCategories.
	 */
	private int tabOffset = 2;

	/**
	 * Appends two fixed entries, both using classId, then each given sub-category in order;
	 * entries accumulate across calls until onDestroy clears the list.
	 */
	public static void addCategories(WallpaperSubClassCategory[] subCatogries, int classId) {
		hasCategories = true;
		WallpaperSubClassCategory tmpc = null;
		tmpc = new WallpaperSubClassCategory();
		tmpc.class_name = "全部";
		tmpc.id = classId;
		categories.add(tmpc);
		tmpc = new WallpaperSubClassCategory();
		tmpc.class_name = "最热";
		tmpc.id = classId;
		categories.add(tmpc);
		for (int i = 0; i < subCatogries.length; i++) {
			categories.add(subCatogries[i]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_list_two);
		instance = this;
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		readIntent();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.clear();
		// The list is static and outlives this activity, so clearing it here keeps a later launch
		// from showing these tabs again.
		categories.clear();
		pagerAdapter.notifyDataSetChanged();
		viewPager = null;
		requestQueue.stop();
		requestQueue = null;
		hasCategories = false;
		instance = null;
	}

	private void readIntent() {
		Intent intent = getIntent();
		categoryName = intent.getStringExtra("categoryName");
		categoryId = intent.getStringExtra("categoryId");
		// A missing "index" extra gives -1 and opens the first tab; otherwise an index of 0
		// becomes page 2, the first real sub-category, skipping the two fixed tabs.
		startIndex = intent.getIntExtra("index", -1);
		if (startIndex == -1) {
			startIndex = 0;
		} else {
			startIndex += tabOffset;
		}
	}

	private void initViews() {
		ImageView tv = (ImageView) findViewById(R.id.image_padding_wallpaper_child);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this)));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WallpaperListTwo.this.finish();
			}

		});
		tabView = (HSViewTab) findViewById(R.id.hs_view);
		viewPager = (ViewPager) findViewById(R.id.pager);
		TextView titleView = (TextView) findViewById(com.android.volley.R.id.title);
		titleView.setText(categoryName);
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moves the tab highlight when the user swipes between pages.
				tabView.setSelect(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// Tab position picks the fragment type: position 0 uses TYPE_CLASS, position 1 uses
		// TYPE_DOWNLOAD, and all later positions use TYPE_DEFAULT. Every fragment shares this
		// activity's request queue.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < categories.size(); i++) {
			list.add(categories.get(i).class_name);
			if (i == 0) {
				fragments.add(new WallpaperListFragment(requestQueue, categories.get(i).id, categories.get(i).class_name, WallpaperListFragment.TYPE_CLASS));
			} else if (i == 1) {
				fragments.add(new WallpaperListFragment(requestQueue, categories.get(i).id, categories.get(i).class_name, WallpaperListFragment.TYPE_DOWNLOAD));
			} else {
				fragments.add(new WallpaperListFragment(requestQueue, categories.get(i).id, categories.get(i).class_name, WallpaperListFragment.TYPE_DEFAULT));
			}
		}
		// The adapter holds this same fragments list, so it is notified once the list is filled.
		pagerAdapter.notifyDataSetChanged();
		tabView.setListData(list);
		tabView.setOnSelectChangeListener(this);
		// Tab strip and pager both start on the shifted start index, so the two agree before any
		// user input.
		tabView.setSelect(startIndex);
		viewPager.setCurrentItem(startIndex);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class CategoryPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = new ArrayList<Fragment>();

		public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The page count comes from the static categories list rather than from fragments, so
			// getItem only works while initViews has added exactly one fragment per category.
			return categories != null ? categories.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pager titles are numbered placeholders; the visible names come from the tab strip's
			// own list.
			return "TAB " + (position + 1);
		}

	}

	@Override
	public void onSelectChange(View v, int pos) {
		// A tab tap moves the pager, which then calls onPageSelected to set the same tab.
		viewPager.setCurrentItem(pos);
	}

}
