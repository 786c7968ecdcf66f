/*
 * Opens each wallpaper list screen the store leads to and checks titles, tabs and how many rows
 * load. Most screens are reached by tapping through WallpaperStoreFragment with WallSupport's
 * helpers and Phone.next. The older WallpaperList and WallpaperTopicList are built directly from
 * intents carrying the store's extras. openRanking and weekList are shared by the two ranking
 * tests; the second of these checks that swiping to the end of a list in the preview fetches the
 * list's next page. Phone.start and Phone.stop wrap every test.
 */
package com.jalvaza.store.wall;

import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static com.jalvaza.start.Phone.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.WallpaperList;
import com.jalvaza.store.context.WallpaperListTwo;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.WallpaperResSearch;
import com.jalvaza.store.context.WallpaperTopicList;
import com.jalvaza.store.context.WallpaperTopicListTwo;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.context.fragment.WallpaperRankFragment;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.view.HSViewTab;
import com.jalvaza.store.view.KeywordsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The wallpaper list screens the store opens, with the extras it passes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListScreensTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** A topic as the store passes it (the stand-in's first topic: 冬日暖阳, four wallpapers). */
	private static Intent topic(Class<? extends Activity> screen) {
		// The intent names the screen by package and class. It carries the topic's name, id,
		// description, icon address and an open_more flag.
		return new Intent().setClassName("com.jalvaza.picturestore", screen.getName()).putExtra("topicName", "冬日暖阳")
				.putExtra("topicId", 601).putExtra("describle", "冬天里的温暖画面")
				.putExtra("topicIcon", "http://api.themehub.example/files/img/t601_320x160.jpg").putExtra("open_more", true);
	}

	@Test
	public void categoryScreenHasATabPerSubcategoryEachWithItsWallpapers() throws Exception {
		WallpaperStoreFragment store = WallSupport.openStore();
		// The store is moved to page 2, whose list holds the categories.
		WallSupport.page(store, 2);
		ListView categories = WallSupport.storeList(store, 2);
		waitForRows(categories, 2); // categories
		// The first cover of the first category row opens the 风景 class.
		tap(WallSupport.row(categories, 0).findViewById(R.id.store_item_wallpaper_cover_1));
		WallpaperListTwo list = Phone.next(store.getActivity(), WallpaperListTwo.class);

		assertEquals("风景", ((TextView) list.findViewById(com.android.volley.R.id.title)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((HSViewTab) list.findViewById(R.id.hs_view)).getChildAt(0);
		// Four tabs in all, with 山水 at index 2.
		assertEquals(4, tabs.getChildCount());
		assertEquals("山水", ((TextView) tabs.getChildAt(2)).getText().toString());
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// 全部: the class's six wallpapers
		waitForRows((GridView) pager.findViewById(R.id.grid_wallpaper), 6); // the whole class
		tap(tabs.getChildAt(2));
		// Tapping a tab moves the pager to the same index.
		assertEquals(2, pager.getCurrentItem());
		final ViewPager p = pager;
		waitFor(new Phone.Condition() { // 山水 loaded
			@Override
			public boolean holds() {
				// Searches every page the pager has created, whatever its child order, for a grid
				// holding exactly three wallpapers.
				for (int i = 0; i < p.getChildCount(); i++) {
					GridView g = (GridView) p.getChildAt(i).findViewById(R.id.grid_wallpaper);
					if (g.getAdapter() != null && g.getAdapter().getCount() == 3) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** A category page of the screen, after a rotation has made the system create the screen anew, still loads its class. */
	@Test
	public void categoryPageLoadsItsClassAgainAfterTheScreenIsRecreated() throws Exception {
		WallpaperStoreFragment store = WallSupport.openStore();
		WallSupport.page(store, 2);
		ListView categories = WallSupport.storeList(store, 2);
		waitForRows(categories, 2); // categories
		tap(WallSupport.row(categories, 0).findViewById(R.id.store_item_wallpaper_cover_1));
		// The controller is kept so the screen can be recreated. Its intent is the one the store
		// recorded as started.
		ActivityController<WallpaperListTwo> screen = Robolectric.buildActivity(WallpaperListTwo.class,
				shadowOf(store.getActivity()).getNextStartedActivity()).setup();
		waitForRows((GridView) screen.get().findViewById(R.id.grid_wallpaper), 6); // 全部: the whole class

		screen.recreate();
		// After recreate, screen.get() is the new instance, so the grid is looked up afresh on it.
		waitForRows((GridView) screen.get().findViewById(R.id.grid_wallpaper), 6); // 全部 again
	}

	@Test
	public void oldCategoryListShowsTheClassWallpapers() throws Exception {
		// The category id travels as a string extra, not a number.
		Intent intent = new Intent().putExtra("categoryName", "风景").putExtra("categoryId", "1001");
		WallpaperList list = Robolectric.buildActivity(WallpaperList.class, intent).setup().get();
		waitForRows((GridView) list.findViewById(R.id.grid_category_wallpaper), 6); // class wallpapers
	}

	@Test
	public void topicScreenListsTheTopicWallpapers() throws Exception {
		WallpaperStoreFragment store = WallSupport.openStore();
		WallSupport.row(WallSupport.storeList(store, 0), 0);
		tap(WallSupport.storeList(store, 0).findViewById(R.id.top_recommend)); // 专题
		TopicActivity topics = Phone.next(store.getActivity(), TopicActivity.class);
		tap(WallSupport.row(((PullToRefreshListView) topics.findViewById(R.id.gv_topic)).getRefreshableView(), 0));
		WallpaperTopicListTwo topic = Phone.next(topics, WallpaperTopicListTwo.class);
		assertEquals("冬日暖阳", ((TextView) topic.findViewById(R.id.tv_category)).getText().toString());
		ListView list = ((PullToRefreshListView) topic.findViewById(R.id.pull_refresh_list_topic_wallpaper)).getRefreshableView();
		waitForRows(list, 2); // topic wallpapers
		assertEquals("冬天里的温暖画面", ((TextView) list.findViewById(R.id.topic_detail)).getText().toString());
		// At two wallpapers to a row, the second cover of the second row is the topic's fourth
		// wallpaper: row 1 × 2 + 1 = index 3. The -1 default would show a missing extra.
		tap(WallSupport.row(list, 1).findViewById(R.id.store_item_wallpaper_cover_2));
		Intent preview = shadowOf(topic).getNextStartedActivity();
		assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(3, preview.getIntExtra("position", -1));
	}

	@Test
	public void oldTopicScreenListsTheTopicWallpapers() throws Exception {
		WallpaperTopicList topic = Robolectric.buildActivity(WallpaperTopicList.class, topic(WallpaperTopicList.class)).setup().get();
		waitForRows((GridView) topic.findViewById(R.id.grid_category_wallpaper), 4); // topic wallpapers
	}

	@Test
	public void searchShowsHotWordsAndListsAWordsMatches() throws Exception {
		WallpaperStoreFragment store = WallSupport.openStore();
		tap(store.getView().findViewById(R.id.wallpaper_top_title_search));
		final WallpaperResSearch search = Phone.next(store.getActivity(), WallpaperResSearch.class);
		final KeywordsView words = (KeywordsView) search.findViewById(R.id.keyword);
		waitFor(new Phone.Condition() { // hot words
			@Override
			public boolean holds() {
				return words.getChildCount() > 0;
			}
		});
		tap(search.findViewById(R.id.search_button));
		// Searching with an empty box shows the search_content text as a toast instead of running
		// a search.
		assertEquals(search.getString(R.string.search_content), ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.search_content)).setText("海");
		tap(search.findViewById(R.id.search_button));
		// 蓝色海岸, 海浪, 灯塔: two to a row
		waitForRows((ListView) search.findViewById(R.id.grid_search_wallpaper), 2); // matches
	}

	/** The store tab's 排行榜 tapped: the ranking screen (DWMRankActivity type 1), its list of today loaded. */
	private static WallpaperRankFragment openRanking() throws Exception {
		WallpaperStoreFragment store = WallSupport.openStore();
		WallSupport.row(WallSupport.storeList(store, 0), 0);
		tap(WallSupport.storeList(store, 0).findViewById(R.id.ranking_list));
		DWMRankActivity rank = Phone.next(store.getActivity(), DWMRankActivity.class);
		WallpaperRankFragment fragment = (WallpaperRankFragment) rank.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Today's list must reach 8 rows before the fragment is returned.
		waitForRows(((PullToRefreshListView) fragment.getView().findViewById(R.id.grid_new_wallpaper)).getRefreshableView(), 8); // today's list
		return fragment;
	}

	/** The ranking's week list, its title (本周) tapped. */
	private static ListView weekList(WallpaperRankFragment fragment) throws Exception {
		// Tapping the title moves the pager to the week page.
		tap(fragment.getView().findViewById(R.id.tv_top_title));
		ViewPager pager = (ViewPager) fragment.getView().findViewById(com.android.volley.R.id.view_pager);
		// Only the position modulo 3 is checked, so any pager position that maps to page 1 of the
		// three passes.
		assertEquals(1, pager.getCurrentItem() % 3);
		// The week page's view is read from the adapter's pages list at index 1, not from the
		// pager's children.
		View week = ((WallpaperRankFragment.PagesAdapter) pager.getAdapter()).pages.get(1);
		return ((PullToRefreshListView) week.findViewById(R.id.grid_top_wallpaper)).getRefreshableView();
	}

	@Test
	public void rankingShowsNewThenWeekLists() throws Exception {
		waitForRows(weekList(openRanking()), 8); // this week's list
	}

	@Test
	public void rankingPreviewLoadsMoreOfTheListItWasOpenedFrom() throws Exception {
		WallpaperRankFragment fragment = openRanking();
		ListView week = weekList(fragment);
		tap(WallSupport.row(week, 0).findViewById(R.id.store_item_wallpaper_cover_2));
		WallpaperPreviewActivity preview = Phone.next(fragment.getActivity(), WallpaperPreviewActivity.class);
		final ViewPager pages = (ViewPager) preview.findViewById(com.android.volley.R.id.view_pager);
		// The preview opens on index 1, the tapped second cover of row 0. It holds 16 wallpapers,
		// the 8 rows of the week list's first page at two per row.
		assertEquals(1, pages.getCurrentItem());
		assertEquals(16, pages.getAdapter().getCount());
		// Moving to index 15, the last of the 16, is what must start loading the list's next page.
		pages.setCurrentItem(15); // swiped on to the last one
		waitFor(new Phone.Condition() { // the end of the week list's first page: its page 2 follows in the preview
			@Override
			public boolean holds() {
				// 24 is the 16 already shown plus the 8 that page 2 brings.
				return pages.getAdapter().getCount() == 24;
			}
		});
		// The week list behind the preview grows as well: 24 wallpapers at two per row make 12
		// rows.
		waitForRows(week, 12);
	}

}
