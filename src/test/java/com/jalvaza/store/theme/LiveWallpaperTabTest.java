package com.jalvaza.store.theme;

import static com.jalvaza.start.StoreStart.rows;
import static com.jalvaza.start.StoreStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalvaza.start.StoreStart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live wallpapers (LiveWallpaperActivity hosting LiveWallpaperFragment): the list loads and opens LiveWallpaperDetail. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTabTest {

	// job 51
	@Test
	public void liveWallpaperListOpensTheDetail() throws Exception {
		StoreStart.start();
		final LiveWallpaperActivity a = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list_new_theme)).getRefreshableView();
		waitFor(new StoreStart.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveWallpaperDetail.class.getName(), next.getComponent().getClassName());
	}
}
