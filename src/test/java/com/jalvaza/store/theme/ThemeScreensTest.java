package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.rows;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.CategoryListLiveWallpaper;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.SpecialTopicLiveWallpaper;
import com.jalvaza.store.context.SpecialTopicTheme;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.context.fragment.TopicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The theme and live-wallpaper screens the tabs open, each launched with the extras its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void waitForRows(final Activity a, final int id) throws Exception {
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows(((PullToRefreshListView) a.findViewById(id)).getRefreshableView()) > 0;
			}
		});
	}

	// job 45 / 83: a theme sub-class list (from ThemeFragment's category page)
	@Test
	public void themeCategoryList() throws Exception {
		waitForRows(launch(CategoryListActivity.class, new Intent().putExtra("classTwo", "50061").putExtra("order", "new")
				.putExtra("payType", 0).putExtra("orderType", "total").putExtra("categoryName", "简约")), R.id.Grid_New_Theme);
	}

	// job 51 / 83: a live-wallpaper sub-class list (from LiveWallpaperFragment's category page)
	@Test
	public void liveWallpaperCategoryList() throws Exception {
		waitForRows(launch(CategoryListLiveWallpaper.class, new Intent().putExtra("classTwo", "50101").putExtra("order", "new")
				.putExtra("payType", 0).putExtra("orderType", "total").putExtra("categoryName", "自然")
				.putExtra("type", "livewallpaper")), R.id.Grid_New_Theme);
	}

	// job 46 / 81: the theme topics list (ThemeFragment's topic entry: type 10003)
	@Test
	public void themeTopicList() throws Exception {
		final TopicActivity a = launch(TopicActivity.class, new Intent().putExtra(TopicActivity.topicTypeExtra, 10003));
		waitForRows(a, R.id.gv_topic);
	}

	// job 82: a theme topic and a live-wallpaper topic list their resources (speciainfo)
	@Test
	public void topicDetails() throws Exception {
		waitForRows(launch(SpecialTopicTheme.class, new Intent().putExtra("resourceId", 701).putExtra("name", "星空主题精选")),
				R.id.pull_refresh_list);
		waitForRows(launch(SpecialTopicLiveWallpaper.class, new Intent().putExtra("resourceId", 801).putExtra("name", "四季动态")),
				R.id.pull_refresh_list);
	}

	// job 47: theme rankings (DWMRankActivity type 3 hosts ThemeRankFragment)
	@Test
	public void themeRanking() throws Exception {
		waitForRows(launch(DWMRankActivity.class, new Intent().putExtra("type", 3)), R.id.Grid_New_Theme);
	}

	// job 52: live-wallpaper rankings (type 2 hosts LiveWallpaperRankFragment)
	@Test
	public void liveWallpaperRanking() throws Exception {
		waitForRows(launch(DWMRankActivity.class, new Intent().putExtra("type", 2)), R.id.Grid_New_Theme);
	}

	// job 48: searching themes lists the matches; an empty keyword only asks for one
	@Test
	public void themeSearch() throws Exception {
		final ThemeResSearch a = launch(ThemeResSearch.class, new Intent().putExtra("resType", "theme"));
		a.findViewById(R.id.search_button).performClick();
		assertEquals(a.getString(R.string.search_content), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.search_content)).setText("星空");
		a.findViewById(R.id.search_button).performClick();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows((ListView) a.findViewById(R.id.grid_search_theme)) > 0;
			}
		});
		assertTrue(rows((ListView) a.findViewById(R.id.grid_search_theme)) >= 1);
	}
}
