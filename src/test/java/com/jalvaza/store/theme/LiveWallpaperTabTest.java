package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.rows;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Live wallpapers (LiveWallpaperActivity hosting LiveWallpaperFragment): the list loads and opens LiveWallpaperDetail. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTabTest {

	@After
	public void tearDown() {
		Phone.stop();
	}

	// job 51
	@Test
	public void liveWallpaperListOpensTheDetail() throws Exception {
		Phone.start();
		final LiveWallpaperActivity a = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the pager adds its pages at the first layout
		final ListView list = ThemeTabTest.firstPageList(a.getWindow().getDecorView());
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.spcialtopic_item_1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveWallpaperDetail.class.getName(), next.getComponent().getClassName());
	}
}
