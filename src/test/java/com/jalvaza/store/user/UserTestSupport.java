package com.jalvaza.store.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.theme.impl.ThemeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.time.Duration;

import standin.StandIn;

/** Shared set-up of the user and local-manager tests: the stand-in server and the app's main screen, as a phone starts them. */
final class UserTestSupport {

	interface Condition {
		boolean holds();
	}

	private UserTestSupport() {
	}

	/** Starts the server and the launcher activity; each test is a new device (own device id) with nobody logged in. */
	static PhoneMediaStore media;

	static ShowWallpaperFragmentActivty startApp() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
		// the phone's storage is the test's own external-storage folder (Robolectric reports no volume paths)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
		StorageConfig.init(app);
		media = new PhoneMediaStore();
		ShadowContentResolver.registerProviderInternal("media", media);
		// ThemeManager keeps the first activity that asked for it: a new phone process has none yet
		ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
		ReflectionHelpers.setStaticField(NewLocalManager.class, "instance", null);
		LocalResourceCache.userInfo = null;
		LocalResourceCache.pageSize = 1;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ShowWallpaperFragmentActivty main = Robolectric.buildActivity(ShowWallpaperFragmentActivty.class, launch).setup().get();
		StorageConfig.userId = "device-" + System.nanoTime();
		run(300);
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Lets the main looper's clock follow real time for a while (delayed tasks, Volley answers). */
	static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, at most 15 s. */
	static void waitUntil(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.holds() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue("condition not reached", condition.holds());
	}

	/** The activity that {@code from} started last, launched with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Registers a new account from this device through the app's own call, as LoginFragment does, and logs it in. */
	static int login(Context context, final String phone, final String name) throws Exception {
		final boolean[] done = new boolean[1];
		UserInfoApi.loginUser(context, phone, name, new UserInfoApi.ResultCallback() {
			public void onSuccess(Object response) {
				UserInfoResourceList res = (UserInfoResourceList) response;
				LocalResourceCache.userInfo = res.userInfoResource;
				LocalResourceCache.userInfo.type = res.error;
				done[0] = true;
			}

			public void onError(VolleyError error) {
			}
		});
		waitUntil(new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
		UserInfoApi.setLoggedIn();
		return LocalResourceCache.userInfo.id;
	}

	/** A DIY theme of the given user, made on the server the way the DIY screen makes one (createapk); returns its id. */
	static int makeDiyTheme(Context context, int userId, String title) throws Exception {
		String result = StoreApi.submitCreateApk(context, 111, 0, 0, "", userId, title, "", 0, 0);
		return new JSONObject(result).getInt("id");
	}
}
