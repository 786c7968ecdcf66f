/*
 * Shows a screen that requests wallpaper subcategories over the network and, once they arrive,
 * builds one CategoryFragment per category inside a swipeable ViewPager tied to a scrolling tab
 * strip. A loading view covers the screen while the request is pending, and a failure view with
 * retry and network-settings buttons replaces it on error. Page swipes update the tab strip
 * through the page-change listener, and tab taps move the pager through onSelectChange. One Volley
 * queue is created in onCreate, handed to every fragment and stopped in onDestroy.
 */
package com.jalvaza.store.context;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.context.fragment.CategoryFragment;
import com.jalvaza.store.model.WallpaperSubClassCategory;
import com.jalvaza.store.model.WallpaperSubClassCategoryList;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.HSViewTab;

import java.util.ArrayList;
import java.util.List;

public class DiyDecorateActivity extends FragmentActivity implements HSViewTab.OnSelectChangeListener {

	private static DiyDecorateActivity instance;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 左右切换的滑动视图
	 */
	private ViewPager viewPager;
	/**
	 * viewPager 适配器
	 */
	private DecorateFragmentAdapter adapter;
	/**
	 * viewPager 控件绑定，可滑动文字
	 */
	private HSViewTab tabView;
	/**
	 * Never assigned in this class, so it keeps its default of zero; setupViews applies it to both
	 * the pager and the tab strip so they open on the same page.
	 */
	private int selectedIndex;

	public RequestQueue requestQueue;

	private List<WallpaperSubClassCategory> categories;

	private View loadingView;

	private View loadFailedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diy_decorate_layout);

		instance = this;

		ImageView imageView = (ImageView) findViewById(R.id.image_padding_decorate);
		// Sizes the padding image to the status bar height so the content below starts under the
		// status bar.
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(this)));

		requestQueue = Volley.newRequestQueue(getApplicationContext());
		
		loadingView = findViewById(R.id.loading);
		loadFailedView = findViewById(R.id.load_false);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DiyDecorateActivity.this.finish();
			}
		});
		
		loadCategories();
	}

	private void loadCategories() {
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {

			@Override
			public void onSuccess(Object result) {

				// The cast holds because the request below asks for WallpaperSubClassCategoryList.
				categories = ((WallpaperSubClassCategoryList) result).list;

				setupViews();
			}

			@Override
			public void onError(VolleyError error) {
				
				loadingView.setVisibility(View.GONE);
				loadFailedView.setVisibility(View.VISIBLE);
				
				// Click listeners are set again on each failure; a retry swaps the failure view
				// back to the loading view before requesting again.
				loadFailedView.findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						loadingView.setVisibility(View.VISIBLE);
						loadFailedView.setVisibility(View.GONE);
						
						loadCategories();
					}
				});
				
				loadFailedView.findViewById(R.id.set_net).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						SystemUtils.openSettings(DiyDecorateActivity.this);
					}
				});
			}
		};

		StoreApi.fetchAllRequestAlt(requestQueue, WallpaperSubClassCategoryList.class,
				callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		fragments.clear();
		viewPager = null;

		if (categories != null) {
			categories.clear();
		}
		
		// Stops the queue that the fragments also received, so their pending requests end with the
		// activity.
		requestQueue.stop();
		requestQueue = null;
	}

	private void setupViews() {
		
		loadingView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.GONE);
		
		tabView = (HSViewTab) findViewById(R.id.hs_view);
		viewPager = (ViewPager) findViewById(R.id.pager);

		List<String> tabTitle = new ArrayList<String>();

		// Title and fragment are added at the same index, so tab i and page i always refer to the
		// same category.
		for (int i = 0; i < categories.size(); i++) {
			tabTitle.add(categories.get(i).class_name);
			fragments.add(new CategoryFragment(requestQueue, categories.get(i)));
		}

		adapter = new DecorateFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				tabView.setSelect(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Both the pager and the tab strip are set to selectedIndex here, so the first page shown
		// and the highlighted tab agree before any user input.
		viewPager.setCurrentItem(selectedIndex);

		tabView.setListData(tabTitle);
		tabView.setOnSelectChangeListener(this);
		tabView.setSelect(selectedIndex);
	}

	public class DecorateFragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public DecorateFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from categories rather than the fragment list; they agree because
			// setupViews adds one fragment per category, and once onDestroy clears categories the
			// count drops to zero.
			return categories != null ? categories.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Gives numbered titles such as position 0 giving "TAB 1"; the tab strip shows
			// class_name instead.
			return "TAB " + (position + 1);
		}
	}

	/**
	 * ActionBar 返回按钮的处理
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		int itemId = item.getItemId();
		// The ActionBar home button closes the screen like the back view does.
		if (itemId == android.R.id.home) {
			finish();

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onSelectChange(View view, int position) {
		// The pager is null until setupViews runs and again after onDestroy, so tab events at
		// those times are ignored.
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}
}
