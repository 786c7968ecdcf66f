package com.jalvaza.store.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.jalvaza.store.config.StorageConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Shared set-up of the theme tests: the stand-in server, the storage folders and the image loader, as the app's start sets them. */
final class ThemeTestSupport {

	interface Condition {
		boolean holds();
	}

	private ThemeTestSupport() {
	}

	static Application start() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		StorageConfig.init(app);
		StorageConfig.screenWidth = 480;
		StorageConfig.screenHeight = 800;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
		return app;
	}

	/** Runs the main looper until the condition holds (Volley and worker threads answer on it), at most 15 s. */
	static void waitUntil(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.holds() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.holds());
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
