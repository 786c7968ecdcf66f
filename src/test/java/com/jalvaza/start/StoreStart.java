package com.jalvaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalvaza.store.RequestQueueHolder;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.network.NetworkChangeReceiver;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandIn;

/**
 * Test support for the store's screens opened on their own: the stand-in server, and what the main screen's start
 * (ShowWallpaperFragmentActivty) does before the user can open any of them: the shared Volley queue, the screen
 * size, and the network type computed by NetworkChangeReceiver. The manifest's Application has already started.
 */
public final class StoreStart {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private StoreStart() {
	}

	public static Application start() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// a fresh start: nobody signed in, no update answer yet (static fields outlive a test)
		LocalResourceCache.userInfo = null;
		LocalResourceCache.updateInfo = null;
		ShowWallpaperFragmentActivty.requestQueue = RequestQueueHolder.getInstance(app).getRequestQueue();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		StorageConfig.screenWidth = dm.widthPixels;
		StorageConfig.screenHeight = dm.heightPixels;
		new NetworkChangeReceiver().updateNetworkState(app);
		return app;
	}

	/** Signs in through the registration the login screen uses (LoginFragment keeps the answer's user). */
	public static void signIn(Context context, String phone, String name) throws Exception {
		UserInfoApi.loginUser(context, phone, name, new UserInfoApi.ResultCallback() {
			public void onSuccess(Object response) {
				LocalResourceCache.userInfo = ((UserInfoResourceList) response).userInfoResource;
			}

			public void onError(VolleyError error) {
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return LocalResourceCache.userInfo != null;
			}
		});
	}

	/**
	 * Runs the main looper (Volley answers, posted and delayed work; its clock goes 50 ms per round) until the
	 * condition holds; fails after 20 s.
	 */
	public static void waitFor(Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The rows of a list without its header and footer views. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
