package com.jalvaza.store.wall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test support for the wallpaper screens: the stand-in server and the phone the app starts on (a mounted sdcard volume
 * for StorageConfig, a mobile network as NetworkChangeReceiver records it, the screen size the main screen records, the
 * media store of the Android versions the app targets).
 */
final class WallSupport {

	private WallSupport() {
	}

	static Context startApp() throws Exception {
		standin.StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		File sdcard = Environment.getExternalStorageDirectory();
		StorageVolume primary = ReflectionHelpers.callConstructor(StorageVolume.class,
				ClassParameter.from(String.class, "emulated"), ClassParameter.from(File.class, sdcard),
				ClassParameter.from(File.class, sdcard), ClassParameter.from(String.class, "sdcard"),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(long.class, 0L),
				ClassParameter.from(UserHandle.class, Process.myUserHandle()), ClassParameter.from(UUID.class, null),
				ClassParameter.from(String.class, null), ClassParameter.from(String.class, Environment.MEDIA_MOUNTED));
		shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(primary);
		ShadowStatFs.registerStats(sdcard, 1000, 500, 500);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageConfig.init(context);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		NetworkConstants.retryCount = NetworkUtils.getNetworkType(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StorageConfig.screenWidth = dm.widthPixels;
		StorageConfig.screenHeight = dm.heightPixels;
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");
		return context;
	}

	/** Runs the main looper (Volley answers and the app's handlers) until the condition holds. */
	static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for: " + what);
	}

	/** A count of the wallpaper (love, downs) as the store's hot list reports it. */
	static int count(int id, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.wallpaper-store.example/wallpaper/default/getlist").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"type\":\"recommend\",\"curPage\":1,\"offsetCount\":100}".getBytes("utf-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		JSONArray list = new JSONObject(out.toString("utf-8")).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i).getInt(key);
			}
		}
		throw new AssertionError("no wallpaper " + id);
	}

	/**
	 * The media store as the Android versions this app targets (targetSdkVersion 22) keep it: an inserted image row may
	 * name its file (_data); Robolectric's own media provider refuses that as Android 11+ does.
	 */
	public static class MediaStoreRows extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The main screen's wallpaper tab (WallpaperStoreFragment) in an activity. */
	static WallpaperStoreFragment openStore() {
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WallpaperStoreFragment store = new WallpaperStoreFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return store;
	}

	/** The list on one of the store's pages: 0 new, 1 hot, 2 categories. */
	static ListView storeList(WallpaperStoreFragment store, int page) {
		ViewPager pager = (ViewPager) store.getView().findViewById(com.android.volley.R.id.view_pager);
		View pageView = ((WallpaperStoreFragment.ResourcePagerAdapter) pager.getAdapter()).pageViews.get(page);
		int id = page == 2 ? R.id.grid_wallpaper_category : R.id.pull_refresh_list_new_wallpaper;
		return ((PullToRefreshListView) pageView.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list shows this many rows (header rows not counted). */
	static void waitForRows(String what, final AbsListView list, final int rows) throws Exception {
		idleUntil(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
				return list.getAdapter() != null && list.getAdapter().getCount() - headers == rows;
			}
		});
	}
}
