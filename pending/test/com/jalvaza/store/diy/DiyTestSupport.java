package com.jalvaza.store.diy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.volley.VolleyError;
import com.jalvaza.store.RequestQueueHolder;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Test support for the DIY screens: the stand-in server, and what the app's start does before these screens open
 * (PictureApplication: StorageConfig, Universal-Image-Loader; NetworkChangeReceiver: the network type;
 * ShowWallpaperFragmentActivty: the shared Volley queue).
 */
final class DiyTestSupport {

	private DiyTestSupport() {
	}

	static Context startApp() throws Exception {
		StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		// the phone's primary storage volume (Robolectric's storage manager lists none)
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
		StorageConfig.init(context);
		// a fresh start: nobody signed in, no update answer yet (Robolectric keeps static fields between tests)
		LocalResourceCache.userInfo = null;
		LocalResourceCache.updateInfo = null;
		if (!StorageConfig.storageRoot.equals(sdcard.getPath())) {
			throw new AssertionError(StorageConfig.storageRoot);
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
		}
		// a mobile data network, as a phone reports it (Robolectric's default one has no type name)
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		NetworkConstants.retryCount = NetworkUtils.getNetworkType(context);
		ShowWallpaperFragmentActivty.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
		return context;
	}

	/** Signs in through the registration the login screen uses (LoginFragment keeps the answer's user). */
	static void signIn(Context context, String phone, String name) throws Exception {
		UserInfoApi.loginUser(context, phone, name, new UserInfoApi.ResultCallback() {
			public void onSuccess(Object response) {
				LocalResourceCache.userInfo = ((UserInfoResourceList) response).userInfoResource;
			}

			public void onError(VolleyError error) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalResourceCache.userInfo != null;
			}
		});
	}

	/**
	 * Runs the main looper (Volley answers, posted and delayed work; its clock goes 50 ms per round) until the
	 * condition holds or 20 s have passed.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
