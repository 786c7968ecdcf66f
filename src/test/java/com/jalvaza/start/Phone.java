package com.jalvaza.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.example.zzb.http.HttpExecutor;
import com.example.zzb.screenlock.ScreenLockActivity;
import com.jalvaza.store.RequestQueueHolder;
import com.nordenex.base.network.ApiClient;
import com.nordenex.quwensdk.utils.bus.EventBus;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.fragment.WebAdFragment;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.network.NetworkChangeReceiver;
import com.jalvaza.store.notify.PushNotifier;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.theme.impl.ThemeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Test support shared by every area: the app started on a phone against the stand-in server (standin.StandIn).
 * The host is already phone-like (robolectric.properties: PhoneStorage, PhoneNetwork); do not set storage or
 * network up again.
 * <ul>
 * <li>{@link #start()} in {@code @Before}: the stand-in server, what a new app process has (no user, no cached
 * lists, no main screen, queue or managers of an earlier test), then what the main screen records before any other
 * screen opens (the Volley queue, the screen size, the network type) and the phone's media store ({@link #media}).
 * <li>{@link #stop()} in {@code @After}: the test's app process ends (its crash handler and request queues go).
 * <li>{@link #launch(Intent)}: the launcher icon's intent (with extras, or null) started; the main screen's controller.
 * <li>{@link #home()}: the launcher icon tapped on a new phone and the first-run guide passed by touch; the main screen.
 * <li>{@link #run(long)}: the app runs for a while, the main looper's clock following real time.
 * <li>{@link #waitFor(Condition)}: runs the app until the condition holds; fails after 20 s.
 * <li>{@link #waitForRows(AbsListView, int)}, {@link #rows(AbsListView)}: a list's rows (no header/footer views);
 * {@link #row(AbsListView, int)}: one of them as laid out on the screen.
 * <li>{@link #next(Activity, Class)}: the activity the app started last, launched with its intent.
 * <li>{@link #signIn(Context, String, String)}: registers and signs in through the login screen's call.
 * <li>{@link #find(View, Class)}: the views of a type under a view.
 * <li>{@link #tap(View)}: a finger's tap at the centre of a view on its laid-out window; {@link #frames(View, long)}:
 * the app runs with its window's frames drawn.
 * </ul>
 */
public final class Phone {

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** The media store of the test's phone (see {@link Media}). */
	public static Media media;

	private static Thread.UncaughtExceptionHandler jvmHandler;

	private Phone() {
	}

	public static Application start() throws Exception {
		// The JVM's handler is saved before the app can install its own crash handler; stop()
		// restores it.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// a new process: static fields of the app do not outlive it
		endQueue();
		ReflectionHelpers.setStaticField(ShowWallpaperFragmentActivty.class, "instance", null);
		ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
		ReflectionHelpers.setStaticField(NewLocalManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PushNotifier.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "instance", null);
		ScreenLockActivity.cityIdMap = null;
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(HttpExecutor.class, "client", null);
		LocalResourceCache.userInfo = null;
		LocalResourceCache.pageSize = 1;
		LocalResourceCache.updateInfo = null;
		LocalResourceCache.module = null;
		LocalResourceCache.itemCache.clear();
		WebAdFragment.adList.clear();
		// what the main screen records when it starts
		ShowWallpaperFragmentActivty.requestQueue = RequestQueueHolder.getInstance(app).getRequestQueue();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		StorageConfig.screenWidth = dm.widthPixels;
		StorageConfig.screenHeight = dm.heightPixels;
		new NetworkChangeReceiver().updateNetworkState(app);
		// The provider is kept in media so tests can read the paths the app inserted.
		media = Robolectric.setupContentProvider(Media.class, "media");
		return app;
	}

	public static void stop() {
		// stop() leaves the statics as they are; the next start() resets them.
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		endQueue();
	}

	/** The app's Volley queue stops with its process: no answer of this test reaches the next one. */
	private static void endQueue() {
		// Each queue is stopped and its static cleared; a queue that was never created is left
		// alone.
		RequestQueue sdkQueue = ReflectionHelpers.getStaticField(ApiClient.class, "requestQueue");
		if (sdkQueue != null) {
			sdkQueue.stop();
			ReflectionHelpers.setStaticField(ApiClient.class, "requestQueue", null);
		}
		RequestQueueHolder holder = ReflectionHelpers.getStaticField(RequestQueueHolder.class, "instance");
		if (holder != null) {
			holder.getRequestQueue().stop();
			ReflectionHelpers.setStaticField(RequestQueueHolder.class, "instance", null);
		}
	}

	/** Starts the launcher activity as the phone does, the intent carrying the given extras; runs 300 ms. */
	public static ActivityController<? extends Activity> launch(Intent extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Extras are merged into the launcher intent; null adds none.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		ActivityController<? extends Activity> main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		run(300);
		return main;
	}

	/**
	 * The launcher icon tapped on a new phone, then the first-run guide passed as a new user passes it: swiped to its
	 * page of the offered app (if it has one) and the app unticked, swiped to its last page, 进入 tapped. The main
	 * screen, ready for touch.
	 */
	public static Activity home() throws Exception {
		Activity main = launch(null).get();
		// The guide shows only on a first run.
		if (main.findViewById(R.id.balloon_guide_layout).getVisibility() == View.VISIBLE) {
			final ViewPager pages = (ViewPager) main.findViewById(R.id.slide_guide_viewPager);
			// The pager's adapter is set later than the screen, so it is awaited.
			waitFor(() -> pages.getAdapter() != null);
			if (pages.getAdapter().getCount() == 3) { // the page offering an app the server recommends
				pages.setCurrentItem(1);
				// 400 ms of drawn frames lets the pager's scroll reach the page before the tap.
				frames(pages, 400);
				tap(main.findViewById(R.id.cb_guide_second_download));
			}
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			frames(pages, 400);
			tap(main.findViewById(R.id.btn_guide_enter));
		}
		return main;
	}

	/** Lets the app run: the main looper's clock follows real time, background threads get their turn. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass advances the looper by 20 ms and sleeps 20 ms. A slow pass leaves the
			// looper clock behind real time, never ahead of it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper (answers, posted and delayed work) until the condition holds; fails after 20 s. */
	public static void waitFor(Condition condition) throws Exception {
		// The deadline is 20 s of real time. Each pass advances the looper 20 ms per 10 ms of
		// sleep, so the looper can move up to about 40 s before the failure.
		long deadline = System.currentTimeMillis() + 20000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Waits until the list shows this many rows. */
	/** A condition that reads what the app's worker threads are still adding to holds not yet. */
	private static boolean holds(Condition condition) throws Exception {
		try {
			// Reading a collection a worker thread is still filling can throw
			// ConcurrentModificationException, which counts as not yet.
			return condition.holds();
		} catch (java.util.ConcurrentModificationException e) {
			return false;
		}
	}

	public static void waitForRows(final AbsListView list, int count) throws Exception {
		// The last count seen is kept, so a timeout reports expected against actual rows instead
		// of only "timed out".
		final int[] seen = new int[1];
		try {
			waitFor(new Condition() {
				public boolean holds() {
					return (seen[0] = rows(list)) == count;
				}
			});
		} catch (AssertionError e) {
			assertEquals("rows", count, seen[0]);
		}
	}

	/** The laid-out view of a list's row (counted without header views), scrolled wholly onto the screen if it is not. */
	public static View row(AbsListView list, int row) throws InterruptedException {
		// Positions count the headers, and children count from the first visible position. With 2
		// headers, row 3 is position 5; with the first visible at 4, that is child 1.
		int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row that is missing or cut off at either edge is scrolled to and given 100 ms to be
		// laid out.
		if (view == null || view.getTop() < 0 || view.getBottom() > list.getHeight()) {
			list.setSelection(position);
			run(100);
			view = list.getChildAt(position - list.getFirstVisiblePosition());
		}
		return view;
	}

	/** The rows of a list, without its header and footer views. */
	public static int rows(AbsListView list) {
		if (list.getAdapter() == null) {
			return 0;
		}
		int count = list.getAdapter().getCount();
		if (list instanceof ListView) {
			// A list's adapter counts its headers and footers: 12 items with one of each make 10
			// rows.
			count -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		}
		return count;
	}

	/** The activity {@code from} started last, launched with the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the started intent off the queue, so each call sees the next one only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Registers the phone number with the name and keeps the answer's user as LoginFragment does, then is signed in; the id. */
	public static int signIn(Context context, final String phone, final String name) throws Exception {
		// The field is cleared first, so the wait below ends only on this call's answer.
		LocalResourceCache.userInfo = null;
		UserInfoApi.loginUser(context, phone, name, new UserInfoApi.ResultCallback() {
			public void onSuccess(Object response) {
				UserInfoResourceList res = (UserInfoResourceList) response;
				res.userInfoResource.phone_number = phone;
				res.userInfoResource.name = name;
				res.userInfoResource.type = res.error;
				LocalResourceCache.userInfo = res.userInfoResource;
			}

			// An error leaves userInfo null, so the wait below fails after 20 s.
			public void onError(VolleyError error) {
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return LocalResourceCache.userInfo != null;
			}
		});
		// The login state is set only after the user has been stored.
		UserInfoApi.setLoggedIn();
		return LocalResourceCache.userInfo.id;
	}

	/** The views of the given type in the tree under {@code root}, root first. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/**
	 * A finger's tap at the centre of the view's rect on its window (down, then up), dispatched to the window's root as
	 * the screen's touch is, on the screen as drawn 300 ms before; the app then runs 400 ms, its frames drawn. A view
	 * without a size or off the screen gets no tap of its own.
	 */
	public static void tap(View view) throws InterruptedException {
		// 300 ms of frames come first, so the rect read below matches what was drawn.
		frames(view, 300);
		Rect r = new Rect();
		// getGlobalVisibleRect is false for a view with no visible area, so such a view fails here
		// instead of tapping whatever lies under it.
		assertTrue("on screen", view.getGlobalVisibleRect(r));
		float x = r.exactCenterX(), y = r.exactCenterY();
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down at the same point makes a tap with no movement.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames(view, 400);
	}

	/**
	 * Lets the app run for the given time of its main looper's clock, drawing the view's window every 20 ms as a phone
	 * draws its frames (scrolls such as a pager's move to its new page advance when a frame is drawn); background
	 * threads get their turn between the frames.
	 */
	public static void frames(View view, long millis) throws InterruptedException {
		View root = view.getRootView();
		// One bitmap of at least 1x1 is reused for every frame.
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// One frame per 20 ms of looper time, rounded up: 300 ms gives 15 frames and 30 ms gives
		// 2.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(new Canvas(frame));
			Thread.sleep(5);
		}
	}

	/**
	 * The media store (authority "media") as the Android versions this app targets (targetSdkVersion 22) keep it:
	 * an image row names its file (_data), which Robolectric's own provider refuses as Android 11+ does. Keeps the
	 * paths the app inserts (the app deletes by "_data LIKE ?" with the path); a row without a path gets its picture
	 * written to a file of the store's own (MediaStore.Images.Media.insertImage).
	 */
	public static class Media extends ContentProvider {

		public final List<String> images = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The row's id is the list size after adding, so the second insert returns .../2.
			images.add(values.getAsString("_data"));
			return Uri.withAppendedPath(uri, String.valueOf(images.size()));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Removes the first entry equal to the path and answers 1 or 0.
			return images.remove(selectionArgs[0]) ? 1 : 0;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file is named after the uri's last segment: .../2 opens media-2 in the cache
			// dir.
			File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
