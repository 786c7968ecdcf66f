package com.jalvaza.store.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.zzb.http.HttpExecutor;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.fragment.WebAdFragment;
import com.jalvaza.store.notify.PushNotifier;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandIn;

/**
 * Test support for the main screen's jobs: the stand-in servers, a phone's mobile network (with the type name a
 * phone reports; with the JVM's proxy set the app takes the WAP route through it), and the app's start through the
 * manifest's launcher activity, with the looper's clock following real time so the delayed start-up tasks run.
 */
public abstract class MainScreenCase {

	protected Application app;
	protected ActivityController<? extends Activity> controller;
	protected ShowWallpaperFragmentActivty activity;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Thread.UncaughtExceptionHandler jvmHandler;

	@Before
	public void phone() throws Exception {
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
		// what one run of the app leaves in memory is gone when the next one starts
		LocalResourceCache.userInfo = null;
		LocalResourceCache.module = null;
		LocalResourceCache.itemCache.clear();
		WebAdFragment.adList.clear();
		ReflectionHelpers.setStaticField(PushNotifier.class, "instance", null);
	}

	/** The app's crash handler (installed at start-up) and HTTP client must not outlive the test. */
	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		// the lock module's shared HTTP client (two connections per route) is not handed on to the next test
		ReflectionHelpers.setStaticField(HttpExecutor.class, "client", null);
	}

	/** The launcher icon's intent, with the given extras (deep links, push), started as the phone would. */
	protected ShowWallpaperFragmentActivty launch(Intent extras) throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		activity = (ShowWallpaperFragmentActivty) controller.get();
		run(300);
		return activity;
	}

	/** Lets the app run for the given time: the main looper's clock follows, background threads get their turn. */
	protected void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	/** Runs the app until the condition holds, at most 15 seconds. */
	protected boolean until(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			run(40);
			if (c.holds()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the left menu's entry at the given row. */
	protected void tapMenu(int row) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.left_list);
		View rowView = list.getAdapter().getView(row, null, list);
		list.performItemClick(rowView, row, row);
		run(100);
	}

	/** The next activity the app started, skipping none. */
	protected Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the app queued the download of the resource (it leaves the queue once done, with a broadcast). */
	protected boolean downloading(int resourceId) {
		if (LocalResourceCache.itemCache.containsKey(resourceId)) {
			return true;
		}
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction() != null && sent.getAction().contains("DOWNLOAD_")
					&& sent.getIntExtra("resourceId", 0) == resourceId) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the activities started so far. */
	protected void clearStarted() {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}
}
