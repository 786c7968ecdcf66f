package com.jalvaza.store.theme;

import static com.jalvaza.start.StoreStart.rows;
import static com.jalvaza.start.StoreStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.jalvaza.start.StoreStart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.DIYActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.fragment.ThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tab 1 (ThemeFragment) as the main screen hosts it: theme lists, categories, the DIY centre entry, opening a theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {

	private FragmentActivity activity;
	private ThemeFragment fragment;

	@Before
	public void setUp() throws Exception {
		StoreStart.start();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new ThemeFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
	}

	// job 44 + 50: the theme list comes from themeslist; a row opens ResourceDetail with its id
	@Test
	public void themeListLoadsAndOpensTheDetail() throws Exception {
		final ListView list = list(R.id.pull_refresh_list_new_theme);
		waitFor(new StoreStart.Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResourceDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getIntExtra("ResourceId", 0) > 0);
	}

	// job 45: the category page lists the theme sub-classes; one opens CategoryListActivity
	@Test
	public void categoriesOpenTheCategoryList() throws Exception {
		((ViewPager) fragment.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
		final ListView list = list(R.id.Grid_Category);
		waitFor(new StoreStart.Condition() {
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
