package com.jalvaza.store.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.json.JSONObject;

/** Shared set-up of the user and local-manager tests (the phone itself: com.jalvaza.start.Phone). */
final class UserTestSupport {

	private UserTestSupport() {
	}

	/** Starts the app from its launcher icon (the guide passed); each test is a new device (own device id) with nobody logged in. */
	static ShowWallpaperFragmentActivty startApp() throws Exception {
		Phone.start();
		ShowWallpaperFragmentActivty main = (ShowWallpaperFragmentActivty) Phone.home();
		// nanoTime makes each test's device id new, so the server knows no user for it.
		StorageConfig.userId = "device-" + System.nanoTime();
		// Drops the activities started during launch, so the next started activity a test reads is
		// one it caused.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** The left menu opened with the wallpaper tab's menu button and its user entry (the first row) tapped. */
	static void tapUserEntry(ShowWallpaperFragmentActivty main) throws Exception {
		Phone.tap(main.findViewById(R.id.wallpaper_top_title_menu));
		// Row 0 of the left list is the user entry.
		Phone.tap(Phone.row((ListView) main.findViewById(R.id.left_list), 0));
	}

	/** A DIY theme of the given user, made on the server the way the DIY screen makes one (createapk); returns its id. */
	static int makeDiyTheme(Context context, int userId, String title) throws Exception {
		// The reply must be JSON with an int "id", or JSONException is thrown.
		String result = StoreApi.submitCreateApk(context, 111, 0, 0, "", userId, title, "", 0, 0);
		return new JSONObject(result).getInt("id");
	}
}
