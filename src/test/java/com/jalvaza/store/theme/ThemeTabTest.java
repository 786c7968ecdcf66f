package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.rows;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.DIYActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.fragment.ThemeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Tab 1 (ThemeFragment) as the main screen hosts it: theme lists, categories, the DIY centre entry, opening a theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {

	private FragmentActivity activity;
	private ThemeFragment fragment;

	@Before
	public void setUp() throws Exception {
		Phone.start();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new ThemeFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// the pager adds its pages at the first layout pass
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
	}

	/** The tab's pages share their list ids: the first page's list is the one with the top entries as its header. */
	static ListView firstPageList(View tab) {
		ViewGroup pager = (ViewGroup) tab.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View list = pager.getChildAt(i).findViewById(R.id.pull_refresh_list_new_theme);
			if (list != null && ((PullToRefreshListView) list).getRefreshableView().getHeaderViewsCount() > 0) {
				return ((PullToRefreshListView) list).getRefreshableView();
			}
		}
		throw new AssertionError("no first page");
	}

	// job 44 + 50: the theme list comes from themeslist; a theme of a row opens ResourceDetail with its id
	@Test
	public void themeListLoadsAndOpensTheDetail() throws Exception {
		final ListView list = firstPageList(fragment.getView());
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.spcialtopic_item_1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResourceDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getIntExtra("ResourceId", 0) > 0);
	}

	// job 45: the category page lists the theme sub-classes; one opens CategoryListActivity
	@Test
	public void categoriesOpenTheCategoryList() throws Exception {
		((ViewPager) fragment.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
		final ListView list = list(R.id.Grid_Category);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("50061", next.getStringExtra("classTwo"));
	}

	// job 49: the DIY entry opens the DIY centre
	@Test
	public void diyEntryOpensTheDiyCentre() throws Exception {
		activity.findViewById(R.id.top_topic).performClick();
		assertEquals(DIYActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
