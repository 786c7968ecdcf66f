/*
 * Runs a three-tab screen (wallpaper store, theme, local manager) in a FragmentTabHost, setting up
 * storage paths and the local resource cache and registering for connectivity changes on creation.
 * The starting tab comes from an intent extra or from the tab saved at the last close. On destroy
 * it saves the current tab position and, at most once every three days, clears three cache
 * directories in the background, keeping the last-clear date in LauncherPrefs. The static tabHost
 * lets other code switch tabs while an instance is alive.
 */
package com.jalvaza.store;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.fragment.ThemeFragment;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.network.NetworkChangeReceiver;
import com.jalvaza.store.network.NetworkListener;
import com.jalvaza.store.util.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends FragmentActivity implements NetworkListener {

	/**
	 * Static so switchTab can reach it; set to null in onDestroy, so it is null whenever no
	 * instance is alive.
	 */
	public static FragmentTabHost tabHost;

	public static String EXTRA_TAB = "switch";

	private NetworkChangeReceiver connectivityReceiver;
	private View guideView;

	private int currentTab;

	private static Handler handler = new Handler();

	public static void switchTab(final int tab) {

		// The tab changes after a 1000 ms delay; the null check turns the call into a no-op if the
		// activity was destroyed in the meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tabHost != null) {
					tabHost.setCurrentTab(tab);
				}
			}
		}, 1000);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.allmanage_tab_fragment);

		StorageConfig.init(this);
		LocalResourceCache.loadInstalledPackages(this);
		LocalResourceCache.scanLocalFiles(this);

		guideView = findViewById(R.id.guide);
		// The empty handler consumes taps so they do not reach the views beneath the guide
		// overlay.
		guideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 仅拦截点击
			}
		});

		registerNetworkReceiver();

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		LayoutInflater inflater = getLayoutInflater();

		View wallView = inflater.inflate(R.layout.all_manage_tab_item, null);

		wallView.findViewById(R.id.tv_manage_tab).setBackgroundResource(R.drawable.manager_tab_wallpaper);

		TabHost.TabSpec spec_wallpaper = tabHost.newTabSpec("0").setIndicator(wallView);

		tabHost.addTab(spec_wallpaper, WallpaperStoreFragment.class, null);

		View themeView = inflater.inflate(R.layout.all_manage_tab_item, null);

		themeView.findViewById(R.id.tv_manage_tab).setBackgroundResource(R.drawable.manager_tab_theme);

		// Tab ids are "0", "2" and "3", but the listener below stores positions, so theme (id "2")
		// gives currentTab 1 and local (id "3") gives 2.
		TabHost.TabSpec spec_theme = tabHost.newTabSpec("2").setIndicator(themeView);

		tabHost.addTab(spec_theme, ThemeFragment.class, null);

		View midView = inflater.inflate(R.layout.all_manage_tab_item, null);

		midView.findViewById(R.id.tv_manage_tab).setBackgroundResource(R.drawable.manager_tab_local);

		TabHost.TabSpec spec_manager = tabHost.newTabSpec("3").setIndicator(midView);

		tabHost.addTab(spec_manager, LocalManagerFragment.class, null);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.equals("0")) {
					currentTab = 0;
				} else if (tabId.equals("1")) {
					currentTab = 1;
				} else if (tabId.equals("2")) {
					currentTab = 1;
				} else if (tabId.equals("3")) {
					currentTab = 2;
				}
			}

		});

		// 4 acts as the "no extra" sentinel; any other value is used directly as a tab position.
		if (getIntent().getIntExtra(EXTRA_TAB, 4) != 4) {
			tabHost.setCurrentTab(getIntent().getIntExtra(EXTRA_TAB, 0));
			currentTab = getIntent().getIntExtra(EXTRA_TAB, 0);
		} else {
			// Falls back to the tab position saved by setLastTimeTab in onDestroy.
			tabHost.setCurrentTab(LauncherPrefs.getLastTimeTab(this));
			currentTab = LauncherPrefs.getLastTimeTab(this);
		}

	}

	private void registerNetworkReceiver() {

		connectivityReceiver = new NetworkChangeReceiver();
		connectivityReceiver.addListener(this);

		IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(connectivityReceiver, connectFilter);
	}

	@Override
	protected void onDestroy() {

		if (connectivityReceiver != null)
			unregisterReceiver(connectivityReceiver);

		LauncherPrefs.setLastTimeTab(this, currentTab);

		// A null stored date means this is the first close, so today is only recorded and nothing
		// is cleared.
		String str = LauncherPrefs.getDate(MainActivity.this);
		if (str == null) {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date_str = formatter.format(date);
			LauncherPrefs.setDate(MainActivity.this, date_str);
		} else {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date_str = formatter.format(date);
			try {
				// A stored date three or more days before today resets the stored date and clears
				// the caches. A parse failure is swallowed, so an unparsable stored date means the
				// caches are never cleared.
				if (daysBetween(str, date_str) >= 3) {
					LauncherPrefs.setDate(MainActivity.this, date_str);
					SystemUtils.clearFilesAsync(null, null, new String[]{StorageConfig.themePicCacheDir, StorageConfig.wallpaperCacheDir,
							StorageConfig.otherCacheDir});
				}
			} catch (Exception e) {

			}
		}

		// Makes any switchTab call still pending a no-op.
		tabHost = null;

		super.onDestroy();

	}

	// 计算日期之间的天数
	public long daysBetween(String dateino, String date) throws ParseException {

		// Returns date minus dateino in whole days, truncated by integer division, or 0 when
		// either is null. The result is negative when dateino is later.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		if (dateino == null || date == null) {
		} else {
			Date date1 = myFormatter.parse(date);
			Date date2 = myFormatter.parse(dateino);
			day = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
		}
		return day;
	}

}
