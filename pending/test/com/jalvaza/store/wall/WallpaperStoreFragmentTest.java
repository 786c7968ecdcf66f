package com.jalvaza.store.wall;

import static com.jalvaza.store.wall.WallSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.WallpaperListTwo;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.WallpaperResSearch;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Tab 0 of the main screen (WallpaperStoreFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreFragmentTest {

	private FragmentActivity activity;
	private WallpaperStoreFragment fragment;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		WallSupport.startApp();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new WallpaperStoreFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		pager = (ViewPager) fragment.getView().findViewById(com.android.volley.R.id.view_pager);
	}

	/** page 0 new, 1 recommend, 2 categories */
	private ListView list(int page, int id) {
		View pageView = ((WallpaperStoreFragment.ResourcePagerAdapter) pager.getAdapter()).pageViews.get(page);
		return ((PullToRefreshListView) pageView.findViewById(id)).getRefreshableView();
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count;
			}
		};
	}

	@Test
	public void newAndHotListsFillFromTheServer() throws Exception {
		// 16 wallpapers a page, two to a row; the new list starts with the newest
		ListView newList = list(0, R.id.pull_refresh_list_new_wallpaper);
		idleUntil("first page of new wallpapers", rows(newList, 8));
		pager.setCurrentItem(1);
		idleUntil("first page of hot wallpapers", rows(list(1, R.id.pull_refresh_list_new_wallpaper), 8));
	}

	@Test
	public void homeTopNamesTheDailyHotClassAndTheHeaderOpensItsScreens() throws Exception {
		final TextView dailyHot = (TextView) list(0, R.id.pull_refresh_list_new_wallpaper).findViewById(R.id.top_daily_hot);
		idleUntil("hometop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "风景".equals(dailyHot.getText().toString());
			}
		});
		list(0, R.id.pull_refresh_list_new_wallpaper).findViewById(R.id.ranking_list).performClick();
		Intent rank = shadowOf(activity).getNextStartedActivity();
		assertEquals(DWMRankActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals(1, rank.getIntExtra("type", 0));
		fragment.getView().findViewById(R.id.wallpaper_top_title_search).performClick();
		assertEquals(WallpaperResSearch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list(0, R.id.pull_refresh_list_new_wallpaper).findViewById(R.id.top_recommend).performClick();
		Intent topics = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals(10001, topics.getIntExtra(TopicActivity.topicTypeExtra, 0));
		list(0, R.id.pull_refresh_list_new_wallpaper).findViewById(R.id.top_topic).performClick();
		assertEquals(LiveWallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryOpensItsSubcategoryList() throws Exception {
		pager.setCurrentItem(2);
		ListView categories = list(2, R.id.grid_wallpaper_category);
		idleUntil("categories", rows(categories, 2));
		categories.getAdapter().getView(0, null, categories).findViewById(R.id.store_item_wallpaper_box_1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperListTwo.class.getName(), intent.getComponent().getClassName());
		assertEquals("风景", intent.getStringExtra("categoryName"));
		assertEquals("1001", intent.getStringExtra("categoryId"));
	}

	@Test
	public void wallpaperOpensThePreviewWithTheList() throws Exception {
		ListView newList = list(0, R.id.pull_refresh_list_new_wallpaper);
		idleUntil("first page of new wallpapers", rows(newList, 8));
		newList.getAdapter().getView(1, null, newList).findViewById(R.id.store_item_wallpaper_box_2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals(16, WallpaperPreviewActivity.resources.size());
		assertSame(fragment, WallpaperPreviewActivity.sharedHelper);
	}
}
