/*
 * Checks the main screen's bottom tab bar. Each of the five tab indicators must put its own
 * fragment in the realtabcontent container and mark itself selected. The interest and discover
 * pages must still work after switching away and back. The discover tests wait for the link grid
 * to fill, open a link in the web page, and read the address it loaded from Robolectric's WebView
 * shadow. activity, app and home() come from MainScreenCase, and every test calls home() first.
 */
package com.jalvaza.store.main;

import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.fragment.InterestWebFragment;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.fragment.ThemeFragment;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.context.fragment.WebAdFragment;
import com.jalvaza.store.context.fragment.WebViewFragment;
import com.jalvaza.store.entity.WebAdInfo;
import com.nordenex.quwensdk.ui.frg.QuWenSDKMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom tab bar's five pages, and the discover tab's link grid and web page. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends MainScreenCase {

	/**
	 * Returns the fragment currently occupying the tab host's content container, which each test
	 * compares with the tab it tapped.
	 */
	private Fragment shownPage() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void eachTabOfTheBarShowsItsPage() throws Exception {
		home();
		assertTrue(shownPage() instanceof WallpaperStoreFragment);
		Class<?>[] pages = { WallpaperStoreFragment.class, ThemeFragment.class, WebAdFragment.class,
				InterestWebFragment.class, LocalManagerFragment.class };
		// Walks from the last tab to the first, so every tap switches away from a different page.
		// With five tabs the first tap goes from index 0 to 4, and the last goes from 1 back to 0.
		for (int i = pages.length - 1; i >= 0; i--) {
			tap(activity.tabIndicator.getChildAt(i));
			// The page's simple class name is the failure message, naming the tab whose page is
			// wrong.
			assertTrue(pages[i].getSimpleName(), pages[i].isInstance(shownPage()));
			assertTrue(shownPage().isVisible());
			// The tapped indicator must be selected too, so the bar's highlight follows the shown
			// page.
			assertTrue(activity.tabIndicator.getChildAt(i).isSelected());
		}
	}

	@Test
	public void interestTabShowsItsFeedAgainAfterAnotherTab() throws Exception {
		home();
		tap(activity.tabIndicator.getChildAt(3)); // 趣闻
		tap(activity.tabIndicator.getChildAt(4));
		tap(activity.tabIndicator.getChildAt(3)); // 趣闻 again
		Fragment page = shownPage();
		assertTrue(page instanceof InterestWebFragment);
		assertTrue(page.isVisible());
		// The feed is found by its class name, used as its tag, in the interest page's child
		// fragment manager. After the return it must be added, shown, and attached directly under
		// the page's own view.
		Fragment feed = page.getChildFragmentManager().findFragmentByTag(QuWenSDKMainFragment.class.getName());
		assertTrue(feed.isAdded());
		assertTrue(feed.getView().isShown());
		assertSame(page.getView(), feed.getView().getParent());
	}

	@Test
	public void discoverTabListsTheServersLinksAndOpensOneInItsWebView() throws Exception {
		home();
		tap(activity.tabIndicator.getChildAt(2));
		final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.ll_fragment_new_web_ad);
		// The grid's fourth child becoming visible is taken as the sign that the server's links
		// have been laid out.
		waitFor(() -> grid.getChildAt(3).getVisibility() == View.VISIBLE);
		// Each link view carries its WebAdInfo as tag, which is how the second entry is known to
		// be 小说.
		WebAdInfo novel = (WebAdInfo) grid.getChildAt(1).getTag();
		assertEquals("小说", novel.getName());

		tap(grid.getChildAt(1));
		assertEquals("小说", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back_fragment_new_web_ad).getVisibility());
		WebView web = (WebView) activity.findViewById(R.id.ring_webview);
		assertNotNull(web);
		// The WebView shadow records the last URL passed to it, so this shows which address the
		// tapped link opened.
		assertEquals("http://m.discover.example/novel", shadowOf(web).getLastLoadedUrl());

		tap(activity.findViewById(R.id.iv_back_fragment_new_web_ad)); // back to the grid
		assertEquals("发现", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		// The web fragment may still be mid-removal when this runs, so being removed and being no
		// longer added both count as gone.
		assertTrue(WebViewFragment.instance.isRemoving() || !WebViewFragment.instance.isAdded());
	}

	/**
	 * Opens the discover tab and returns its link grid only after the same fourth-child check used
	 * above, so callers can tap any of the first four links.
	 */
	private ViewGroup discoverGrid() throws Exception {
		tap(activity.tabIndicator.getChildAt(2));
		final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.ll_fragment_new_web_ad);
		waitFor(() -> grid.getChildAt(3).getVisibility() == View.VISIBLE);
		return grid;
	}

	@Test
	public void discoverLinkOpensItsOwnPageOnceTheServersModuleIsIn() throws Exception {
		home();
		// The connectivity broadcast leads to the user info request. The third link opens its own
		// page only once LocalResourceCache.module has been filled from that answer.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> LocalResourceCache.module != null); // the user info answer names the ring page
		tap(discoverGrid().getChildAt(2));
		WebView web = (WebView) activity.findViewById(R.id.ring_webview);
		assertEquals("http://m.discover.example/fun", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void discoverWebPageIsLiveAgainAfterAnotherTab() throws Exception {
		home();
		tap(discoverGrid().getChildAt(1));
		// Leaving for the first tab and coming back must not destroy the WebView, and it must
		// still report the novel link's address as the last one loaded.
		tap(activity.tabIndicator.getChildAt(0));
		tap(activity.tabIndicator.getChildAt(2));
		WebView web = (WebView) activity.findViewById(R.id.ring_webview);
		assertFalse(shadowOf(web).wasDestroyCalled());
		assertEquals("http://m.discover.example/novel", shadowOf(web).getLastLoadedUrl());
	}
}
