package com.jalvaza.store.wall;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Test support for the wallpaper screens (the phone itself: com.jalvaza.start.Phone). */
final class WallSupport {

	private WallSupport() {
	}

	/** A count of the wallpaper (love, downs) as the store's hot list reports it. */
	static int count(int id, String key) throws Exception {
		// Asks the server directly, bypassing the app. It fetches one page of up to 100 hot
		// wallpapers.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.wallpaper-store.example/wallpaper/default/getlist").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"type\":\"recommend\",\"curPage\":1,\"offsetCount\":100}".getBytes("utf-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at the end of the stream, and with a 4096-byte buffer it never returns
		// 0, so the loop stops only at the end.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		JSONArray list = new JSONObject(out.toString("utf-8")).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i).getInt(key);
			}
		}
		// A wallpaper outside the first 100 also ends here, so only those can be counted.
		throw new AssertionError("no wallpaper " + id);
	}

	/** Starts the app from its launcher icon (the guide passed) and returns the main screen's first tab (WallpaperStoreFragment). */
	static WallpaperStoreFragment openStore() throws Exception {
		// Does not wait: the first tab is expected in realtabcontent as soon as home() returns.
		FragmentActivity main = (FragmentActivity) Phone.home();
		return (WallpaperStoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Taps the store's tab strip title of the page: 0 new, 1 hot, 2 categories. */
	static void page(WallpaperStoreFragment store, int page) throws InterruptedException {
		// The strip's first child holds one title per page, in page order.
		Phone.tap(((ViewGroup) ((ViewGroup) store.getView().findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(page));
	}

	/** Waits for the list's rows; then the laid-out row. */
	static View row(final AbsListView list, final int row) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The row exists once there are more rows than its index, e.g. row 3 needs at
				// least 4.
				return Phone.rows(list) > row;
			}
		});
		return Phone.row(list, row);
	}

	/** The list on one of the store's pages: 0 new, 1 hot, 2 categories. */
	static ListView storeList(WallpaperStoreFragment store, int page) {
		ViewPager pager = (ViewPager) store.getView().findViewById(com.android.volley.R.id.view_pager);
		// pageViews is indexed by page number. Pages 0 and 1 share the list id; page 2 uses the
		// category grid.
		View pageView = ((WallpaperStoreFragment.ResourcePagerAdapter) pager.getAdapter()).pageViews.get(page);
		int id = page == 2 ? R.id.grid_wallpaper_category : R.id.pull_refresh_list_new_wallpaper;
		return ((PullToRefreshListView) pageView.findViewById(id)).getRefreshableView();
	}
}
