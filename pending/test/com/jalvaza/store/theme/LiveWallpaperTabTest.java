package com.jalvaza.store.theme;

import static com.jalvaza.store.theme.ThemeTestSupport.rows;
import static com.jalvaza.store.theme.ThemeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Live wallpapers (LiveWallpaperActivity hosting LiveWallpaperFragment): the list loads and opens LiveWallpaperDetail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveWallpaperTabTest {

	// job 51
	@Test
	public void liveWallpaperListOpensTheDetail() throws Exception {
		ThemeTestSupport.start();
		final LiveWallpaperActivity a = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list_new_theme)).getRefreshableView();
		waitUntil(new ThemeTestSupport.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveWallpaperDetail.class.getName(), next.getComponent().getClassName());
	}
}
