package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.rows;
import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.DIYActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.fragment.ThemeFragment;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 1 (ThemeFragment) of the main screen, by touch: theme lists, categories, the DIY centre entry, opening a theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {

	private ShowWallpaperFragmentActivty main;
	private ThemeFragment fragment;

	@Before
	public void setUp() throws Exception {
		Phone.start();
		// Every test here starts on the theme tab; fragment is the tab's ThemeFragment.
		main = openThemeTab();
		fragment = (ThemeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** The main screen from the launcher icon, its 主题 tab tapped. */
	static ShowWallpaperFragmentActivty openThemeTab() throws Exception {
		ShowWallpaperFragmentActivty main = (ShowWallpaperFragmentActivty) Phone.home();
		// Child 1 of the tab strip is the 主题 tab.
		tap(main.tabIndicator.getChildAt(1));
		return main;
	}

	/** Taps the tab strip's title of the tab's page (0 new, 1 recommended, 2 categories, 3 topics). */
	static void page(View tab, int page) throws InterruptedException {
		// The titles sit in the first child of sliding_tabs; the page index picks the title.
		tap(((ViewGroup) ((ViewGroup) tab.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(page));
	}

	/** The tab's pages share their list ids: the first page's list is the one with the top entries as its header. */
	static ListView firstPageList(View tab) {
		ViewGroup pager = (ViewGroup) tab.findViewById(R.id.view_pager);
		// The pager keeps neighbouring pages as children too, and they use the same list id, so
		// only the header tells the first page apart.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View list = pager.getChildAt(i).findViewById(R.id.pull_refresh_list_new_theme);
			if (list != null && ((PullToRefreshListView) list).getRefreshableView().getHeaderViewsCount() > 0) {
				return ((PullToRefreshListView) list).getRefreshableView();
			}
		}
		// Fails if the first page is not among the pager's children.
		throw new AssertionError("no first page");
	}

	/** The list of the page on the screen (the tab's pages share their list ids). */
	static ListView shownList(View tab) {
		int[] at = new int[2];
		for (PullToRefreshListView l : Phone.find(tab, PullToRefreshListView.class)) {
			l.getLocationInWindow(at);
			// isShown is also true for pages the pager keeps off screen; only the page whose left
			// edge falls inside the window width is the one on the screen.
			if (l.isShown() && at[0] >= 0 && at[0] < l.getRootView().getWidth()) {
				return l.getRefreshableView();
			}
		}
		throw new AssertionError("no list on the screen");
	}

	/** Waits for the list's rows; then the laid-out row. */
	static View rowOf(final ListView list, int row) throws Exception {
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// A row index exists once the row count is greater than it.
				return rows(list) > row;
			}
		});
		return Phone.row(list, row);
	}

	/** The resource a grid list (three to a row) shows at the index. */
	static Resource item(ListView list, int index) {
		ListAdapter adapter = list.getAdapter();
		// Lists with headers wrap their adapter; unwrapping makes the index count items, not
		// header views.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (Resource) adapter.getItem(index);
	}

	/** Taps the picture of a row's theme (1-3) and returns the detail intent the app started from the screen. */
	static Intent tapTheme(Activity screen, View row, int n) throws InterruptedException {
		// Any n other than 1 or 2 taps the third picture.
		int image = n == 1 ? R.id.theme_image_1 : n == 2 ? R.id.theme_image_2 : R.id.theme_image_3;
		tap(row.findViewById(image));
		// The started intent is taken off the queue; it is null when nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	// the theme list comes from themeslist; the picture of a row's theme opens ResourceDetail with its id
	@Test
	public void themeListLoadsAndOpensTheDetail() throws Exception {
		ListView list = firstPageList(fragment.getView());
		View row = rowOf(list, 0);
		assertEquals(item(list, 1).resourceName, ((TextView) row.findViewById(R.id.theme_name_2)).getText().toString());
		Intent next = tapTheme(main, row, 2);
		assertEquals(ResourceDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(item(list, 1).resourceId, next.getIntExtra("ResourceId", 0));
	}

	// the category page lists the theme sub-classes; one opens CategoryListActivity
	@Test
	public void categoriesOpenTheCategoryList() throws Exception {
		page(fragment.getView(), 2);
		tap(rowOf(shownList(fragment.getView()), 0));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
		// The first category row must carry classTwo 50061.
		assertEquals("50061", next.getStringExtra("classTwo"));
	}

	// the DIY entry opens the DIY centre
	@Test
	public void diyEntryOpensTheDiyCentre() throws Exception {
		rowOf(firstPageList(fragment.getView()), 0);
		// Waiting for the first page means the header's DIY entry is laid out before it is tapped.
		tap(main.findViewById(R.id.top_topic));
		assertEquals(DIYActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
