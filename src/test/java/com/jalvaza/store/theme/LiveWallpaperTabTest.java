package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live wallpapers (LiveWallpaperActivity hosting LiveWallpaperFragment), opened from the wallpaper tab's 动态壁纸 entry. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTabTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** The main screen from the launcher icon; the wallpaper tab's 动态壁纸 entry tapped: the live-wallpaper screen. */
	static LiveWallpaperActivity openLiveWallpapers() throws Exception {
		FragmentActivity main = (FragmentActivity) Phone.home();
		View store = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		ListView newList = null;
		// The new list is the pull-to-refresh list with a header view; if several have one, the
		// last one found is used.
		for (PullToRefreshListView l : Phone.find(store, PullToRefreshListView.class)) {
			if (l.getRefreshableView().getHeaderViewsCount() > 0) {
				newList = l.getRefreshableView();
			}
		}
		ThemeTabTest.rowOf(newList, 0);
		// top_topic is looked up inside the new list, where its header lives.
		tap(newList.findViewById(R.id.top_topic));
		return Phone.next(main, LiveWallpaperActivity.class);
	}

	/** The list of the live-wallpaper tab's page (0 new, 1 hot, 2 categories), its title tapped. */
	static ListView page(LiveWallpaperActivity live, int page) throws Exception {
		View tab = live.findViewById(R.id.fl_live_wallpaper_container);
		ThemeTabTest.page(tab, page);
		return ThemeTabTest.shownList(tab);
	}

	// the hot list shows the live wallpapers; a picture opens LiveWallpaperDetail with its id
	@Test
	public void liveWallpaperListOpensTheDetail() throws Exception {
		LiveWallpaperActivity live = openLiveWallpapers();
		ListView hot = page(live, 1);
		View row = ThemeTabTest.rowOf(hot, 0);
		Intent next = ThemeTabTest.tapTheme(live, row, 1);
		assertEquals(LiveWallpaperDetail.class.getName(), next.getComponent().getClassName());
		// The detail gets the id of the hot list's first item under "ResourceId".
		assertEquals(ThemeTabTest.item(hot, 0).resourceId, next.getIntExtra("ResourceId", 0));
	}
}
