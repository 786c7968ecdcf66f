/*
 * Drives the DIY theme maker end to end: after signing in through Phone, it opens the maker the
 * way SystemUtils.openDiyMake does, picks the first wallpaper and the first item on each of the
 * two icon pages, names the theme and presses create. Picking an icon moves the pager on by
 * itself, so the test waits on the current page instead of pressing next again. The test passes
 * when the maker finishes and its last started intent opens ResourceDetail with the DIY flag 1 and
 * a positive resource id.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.DiyMakeActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.util.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Jobs 75-76: a signed-in user picks an online wallpaper, an icon set and a dial, names the theme and submits it;
 * the screen polls the server until the theme is made and opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyMakeActivityTest {

	@After
	public void tearDown() {
		// Runs after each test even when it fails, so whatever Phone.start set up does not carry
		// into the next test.
		Phone.stop();
	}

	/** Waits until the grid has items and picks the first one, as a tap does. */
	private static void pickFirst(final GridView grid) throws Exception {
		// The grids fill asynchronously, so clicking before the adapter has items would throw or
		// click nothing.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		// getView(0, null, grid) builds a fresh row view to pass as the clicked view, and
		// performItemClick with position 0 and id 0 calls the grid's item click listener as a tap
		// would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	@Test
	public void themeIsSubmittedPolledAndOpened() throws Exception {
		Context context = Phone.start();
		Phone.signIn(context, "13800000075", "小美");

		// A bare Activity stands in as the caller, so the intent openDiyMake starts can be
		// captured and replayed into the real DiyMakeActivity.
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtils.openDiyMake(menu);
		final DiyMakeActivity make = Robolectric
				.buildActivity(DiyMakeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) make.findViewById(R.id.view_pager);
		// The adapter's views list holds the page views by index: 1 and 2 carry icon grids, and 3
		// carries the name field and the create button.
		final DiyMakeActivity.PageAdapter pages = (DiyMakeActivity.PageAdapter) pager.getAdapter();

		pickFirst((GridView) make.findViewById(R.id.online_wallpaper_gridview));
		make.findViewById(R.id.next).performClick();
		pickFirst((GridView) pages.views.get(1).findViewById(R.id.icon_gridview));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return pager.getCurrentItem() == 2;
			}
		});
		pickFirst((GridView) pages.views.get(2).findViewById(R.id.icon_gridview));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return pager.getCurrentItem() == 3;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the previews are filled in 200 ms later
		((EditText) pages.views.get(3).findViewById(R.id.diy_name_et)).setText("我的主题");
		pages.views.get(3).findViewById(R.id.diy_create_bt).performClick();

		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return make.isFinishing();
			}
		});
		Intent detail = shadowOf(make).getNextStartedActivity();
		assertEquals(ResourceDetail.class.getName(), detail.getComponent().getClassName());
		// The DIY flag must be exactly 1, and the default 0 means the extra was missing.
		assertEquals(1, detail.getIntExtra("diy_recourse", 0));
		assertTrue(detail.getIntExtra("ResourceId", 0) > 0);
	}
}
