/*
 * Tests tab 0 of the main screen, WallpaperStoreFragment, with its new, hot and category pages.
 * setUp starts Phone and opens the store, keeping the fragment and its activity in fields each
 * test uses. list(page) reaches a page's ListView through WallSupport.storeList. Tests wait for
 * rows the server fills, tap header and row views, and read the intent each tap starts from the
 * activity's shadow. One test removes the fragment while the hot list's request is open, and
 * passes only if the late answer throws nothing.
 */
package com.jalvaza.store.wall;

import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static com.jalvaza.start.Phone.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.WallpaperListTwo;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.WallpaperResSearch;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Tab 0 of the main screen (WallpaperStoreFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreFragmentTest {

	private Activity activity;
	private WallpaperStoreFragment fragment;

	@Before
	public void setUp() throws Exception {
		Phone.start();
		// Phone must be started before openStore, which calls Phone.home.
		fragment = WallSupport.openStore();
		activity = fragment.getActivity();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private ListView list(int page) {
		return WallSupport.storeList(fragment, page);
	}

	@Test
	public void newAndHotListsFillFromTheServer() throws Exception {
		// 16 wallpapers a page, two to a row; the new list starts with the newest
		ListView newList = list(0);
		waitForRows(newList, 8); // first page of new wallpapers
		WallSupport.page(fragment, 1);
		waitForRows(list(1), 8); // first page of hot wallpapers
	}

	@Test
	public void newListLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
		ListView newList = list(0);
		waitForRows(newList, 8); // the first page of new wallpapers
		// Selecting the last item triggers the scroll listener. 12 rows means 24 wallpapers, 16 +
		// 8.
		newList.setSelection(newList.getAdapter().getCount() - 1);
		// the list's scroll listener asks for page 2: the last 8 wallpapers, four more rows
		waitForRows(newList, 12); // the second page
	}

	@Test
	public void homeTopNamesTheDailyHotClassAndTheHeaderOpensItsScreens() throws Exception {
		// The header's daily-hot text is filled from the server, so the test polls until it reads
		// 风景.
		final TextView dailyHot = (TextView) list(0).findViewById(R.id.top_daily_hot);
		waitFor(new Phone.Condition() { // hometop
			@Override
			public boolean holds() {
				return "风景".equals(dailyHot.getText().toString());
			}
		});
		tap(list(0).findViewById(R.id.ranking_list));
		Intent rank = shadowOf(activity).getNextStartedActivity();
		assertEquals(DWMRankActivity.class.getName(), rank.getComponent().getClassName());
		// Type 1 is the value the ranking entry passes.
		assertEquals(1, rank.getIntExtra("type", 0));
		tap(fragment.getView().findViewById(R.id.wallpaper_top_title_search));
		assertEquals(WallpaperResSearch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(list(0).findViewById(R.id.top_recommend));
		Intent topics = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals(10001, topics.getIntExtra(TopicActivity.topicTypeExtra, 0));
		tap(list(0).findViewById(R.id.top_topic));
		assertEquals(LiveWallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(fragment.getView().findViewById(R.id.wallpaper_top_title_menu));
		// menuDrawer is static on the main activity, so the menu button's effect is checked there.
		assertTrue(ShowWallpaperFragmentActivty.menuDrawer.isMenuVisible());
	}

	@Test
	public void leavingTheStoreWhileTheHotListLoadsEndsQuietly() throws Exception {
		waitForRows(list(0), 8);
		ViewPager pager = (ViewPager) fragment.getView().findViewById(com.android.volley.R.id.view_pager);
		// a finger swipes from the new page to the hot page, which asks the server for its list
		Rect r = new Rect();
		assertTrue(pager.getGlobalVisibleRect(r));
		View window = pager.getRootView();
		// The swipe starts 40 px inside the pager's right edge at its vertical centre. Twenty
		// moves of 12 px come 20 ms apart, then the finger lifts 240 px to the left at 420 ms,
		// landing on item 1, the hot page.
		float y = r.exactCenterY(), from = r.right - 40;
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 20; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from - 12 * i, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, from - 240, y, 0));
		assertEquals(1, pager.getCurrentItem());
		// the store is left before the answer arrives
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		// executePendingTransactions makes the removal finish now, before the hot list's answer
		// can arrive.
		fm.beginTransaction().remove(fragment).commit();
		fm.executePendingTransactions();
		assertFalse(fragment.isAdded());
		// Lets two seconds of pending work run, so the answer is delivered to the removed
		// fragment.
		Phone.run(2000); // the answer comes in
	}

	@Test
	public void categoryOpensItsSubcategoryList() throws Exception {
		WallSupport.page(fragment, 2);
		ListView categories = list(2);
		waitForRows(categories, 2); // categories
		tap(WallSupport.row(categories, 0).findViewById(R.id.store_item_wallpaper_cover_1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperListTwo.class.getName(), intent.getComponent().getClassName());
		assertEquals("风景", intent.getStringExtra("categoryName"));
		// Category extras are strings, with the id passed as "1001".
		assertEquals("1001", intent.getStringExtra("categoryId"));
	}

	@Test
	public void wallpaperOpensThePreviewWithTheList() throws Exception {
		ListView newList = list(0);
		waitForRows(newList, 8); // first page of new wallpapers
		tap(WallSupport.row(newList, 0).findViewById(R.id.store_item_wallpaper_cover_2));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
		// Row 0, second cover gives position 1; type 0 marks the new list.
		assertEquals(1, intent.getIntExtra("position", -1));
		assertEquals(0, intent.getIntExtra("type", -1));
		// The preview is handed the 16 loaded wallpapers statically, and this fragment as the
		// helper it asks for more pages.
		assertEquals(16, WallpaperPreviewActivity.resources.size());
		assertSame(fragment, WallpaperPreviewActivity.sharedHelper);
	}
}
