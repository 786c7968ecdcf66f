package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.next;
import static com.jalvaza.start.Phone.rows;
import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static com.jalvaza.start.Phone.waitForRows;
import static com.jalvaza.store.theme.ThemeTabTest.item;
import static com.jalvaza.store.theme.ThemeTabTest.rowOf;
import static com.jalvaza.store.theme.ThemeTabTest.tapTheme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.CategoryListLiveWallpaper;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.SpecialTopicLiveWallpaper;
import com.jalvaza.store.context.SpecialTopicTheme;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The theme and live-wallpaper screens the tabs open, each reached by the tap that opens it in the app. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

	/**
	 * Each test starts from a fresh phone; tearDown stops it, so no screen or request carries over
	 * into the next test.
	 */
	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * The screens wrap their lists in PullToRefreshListView; rows, counts and adapters are read
	 * from the ListView inside it.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The theme tab's first page, loaded (its header holds the entries to the other screens). */
	private static View themeHeader(ShowWallpaperFragmentActivty main) throws Exception {
		View tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		// Waiting for the first row means the page has loaded, so its header's entries (专题, 排行榜,
		// search) exist and can be tapped.
		rowOf(ThemeTabTest.firstPageList(tab), 0);
		return tab;
	}

	/** A row holding fewer themes than three shows them; its other places are empty. */
	private static void showsTwo(View row) {
		// Rows hold three places; with two themes the third place stays hidden.
		assertTrue(row.findViewById(R.id.spcialtopic_item_1).isShown());
		assertTrue(row.findViewById(R.id.spcialtopic_item_2).isShown());
		assertFalse(row.findViewById(R.id.spcialtopic_item_3).isShown());
	}

	// a theme sub-class from the theme tab's category page (简约: two themes); a picture opens its theme
	@Test
	public void themeCategoryList() throws Exception {
		ShowWallpaperFragmentActivty main = ThemeTabTest.openThemeTab();
		View tab = themeHeader(main);
		// Page 2 is the category page.
		ThemeTabTest.page(tab, 2);
		tap(rowOf(ThemeTabTest.shownList(tab), 0));
		CategoryListActivity category = next(main, CategoryListActivity.class);
		ListView themes = list(category, R.id.Grid_New_Theme);
		View row = rowOf(themes, 0);
		showsTwo(row);
		// Place 2 of row 0 is adapter index 1: a grid row r, place n shows index 3r + n - 1.
		Intent detail = tapTheme(category, row, 2);
		assertEquals(ResourceDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(themes, 1).resourceId, detail.getIntExtra("ResourceId", 0));
	}

	// a live-wallpaper sub-class from the live-wallpaper screen's category page
	@Test
	public void liveWallpaperCategoryList() throws Exception {
		LiveWallpaperActivity live = LiveWallpaperTabTest.openLiveWallpapers();
		tap(rowOf(LiveWallpaperTabTest.page(live, 2), 0));
		CategoryListLiveWallpaper category = next(live, CategoryListLiveWallpaper.class);
		ListView wallpapers = list(category, R.id.Grid_New_Theme);
		Intent detail = tapTheme(category, rowOf(wallpapers, 0), 1);
		assertEquals(LiveWallpaperDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(wallpapers, 0).resourceId, detail.getIntExtra("ResourceId", 0));
	}

	// the theme tab's 专题 lists the theme topics; topic 可爱到底 shows its two themes, a picture opens one
	@Test
	public void themeTopics() throws Exception {
		ShowWallpaperFragmentActivty main = ThemeTabTest.openThemeTab();
		tap(themeHeader(main).findViewById(R.id.top_recommend));
		TopicActivity topics = next(main, TopicActivity.class);
		// Row 1 is the second topic in the list.
		tap(rowOf(list(topics, R.id.gv_topic), 1));
		SpecialTopicTheme topic = next(topics, SpecialTopicTheme.class);
		ListView themes = list(topic, R.id.pull_refresh_list);
		View row = rowOf(themes, 0);
		showsTwo(row);
		Intent detail = tapTheme(topic, row, 1);
		assertEquals(ResourceDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(themes, 0).resourceId, detail.getIntExtra("ResourceId", 0));
	}

	// the live-wallpaper screen's 专题 lists the live topics; one lists its live wallpapers
	@Test
	public void liveWallpaperTopics() throws Exception {
		LiveWallpaperActivity live = LiveWallpaperTabTest.openLiveWallpapers();
		// The live screen's first page must load before its header entries are tapped.
		rowOf(LiveWallpaperTabTest.page(live, 0), 0);
		tap(live.findViewById(R.id.top_recommend));
		TopicActivity topics = next(live, TopicActivity.class);
		tap(rowOf(list(topics, R.id.gv_topic), 0));
		SpecialTopicLiveWallpaper topic = next(topics, SpecialTopicLiveWallpaper.class);
		assertTrue(rowOf(list(topic, R.id.pull_refresh_list), 0).findViewById(R.id.spcialtopic_item_2).isShown());
	}

	// the theme tab's 排行榜 (DWMRankActivity type 3); a theme's picture opens that theme
	@Test
	public void themeRanking() throws Exception {
		ShowWallpaperFragmentActivty main = ThemeTabTest.openThemeTab();
		tap(themeHeader(main).findViewById(R.id.ranking_list));
		DWMRankActivity rank = next(main, DWMRankActivity.class);
		ListView themes = list(rank, R.id.Grid_New_Theme);
		// Place 3 of row 0 is index 2 (3·0 + 3 - 1).
		Intent detail = tapTheme(rank, rowOf(themes, 0), 3);
		assertEquals(ResourceDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(themes, 2).resourceId, detail.getIntExtra("ResourceId", 0));
	}

	// the loaded ranking pulled down by a finger loads its themes again
	@Test
	public void themeRankingReloadsWhenPulledDown() throws Exception {
		ShowWallpaperFragmentActivty main = ThemeTabTest.openThemeTab();
		tap(themeHeader(main).findViewById(R.id.ranking_list));
		DWMRankActivity rank = next(main, DWMRankActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) rank.findViewById(R.id.Grid_New_Theme);
		ListView themes = pull.getRefreshableView();
		rowOf(themes, 0);
		int loaded = rows(themes);
		// The list settles before the gesture, so the pull starts from a resting list.
		Phone.frames(themes, 300);
		Rect r = new Rect();
		assertTrue(pull.getGlobalVisibleRect(r));
		View window = pull.getRootView();
		// The finger goes down 20 px inside the list's top edge so the DOWN event lands on the
		// list and not on what is above it.
		float x = r.exactCenterX(), y = r.top + 20;
		long t = SystemClock.uptimeMillis();
		// Events go to the root view, so they take the path a real touch takes, through every
		// parent that may intercept it.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves, 15 px and 20 ms apart: 20 × 15 = 300 px of pull, ending at t + 400.
		for (int i = 1; i <= 20; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 15 * i, 0));
		}
		// The UP comes at the last move's y, 300 px below the start, so the release happens with
		// the list fully pulled.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 720, MotionEvent.ACTION_UP, x, y + 300, 0));
		// the list is told that its themes went away before it lays itself out again
		assertEquals("rows the list knows of", themes.getAdapter().getCount(), themes.getCount());
		Phone.frames(themes, 300);
		// The reload is done when the list again holds the rows counted before the pull.
		waitForRows(themes, loaded);
		assertTrue(rowOf(themes, 0).findViewById(R.id.theme_image_1).isShown());
	}

	// the live-wallpaper screen's 排行榜 (DWMRankActivity type 2)
	@Test
	public void liveWallpaperRanking() throws Exception {
		LiveWallpaperActivity live = LiveWallpaperTabTest.openLiveWallpapers();
		rowOf(LiveWallpaperTabTest.page(live, 0), 0);
		tap(live.findViewById(R.id.ranking_list));
		DWMRankActivity rank = next(live, DWMRankActivity.class);
		ListView wallpapers = list(rank, R.id.Grid_New_Theme);
		Intent detail = tapTheme(rank, rowOf(wallpapers, 0), 2);
		assertEquals(LiveWallpaperDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(wallpapers, 1).resourceId, detail.getIntExtra("ResourceId", 0));
	}

	// the theme tab's search; an empty keyword only asks for one, a keyword lists the matches
	@Test
	public void themeSearch() throws Exception {
		ShowWallpaperFragmentActivty main = ThemeTabTest.openThemeTab();
		tap(themeHeader(main).findViewById(R.id.theme_top_title_search));
		final ThemeResSearch search = next(main, ThemeResSearch.class);
		tap(search.findViewById(R.id.search_button));
		// An empty keyword sends no search; the toast asks for one.
		assertEquals(search.getString(R.string.search_content), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_content)).setText("星空");
		tap(search.findViewById(R.id.search_button));
		// Results come back asynchronously, so the test waits for rows instead of checking once.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows((ListView) search.findViewById(R.id.grid_search_theme)) > 0;
			}
		});
	}
}
