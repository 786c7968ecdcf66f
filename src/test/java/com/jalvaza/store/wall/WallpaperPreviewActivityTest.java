/*
 * Robolectric tests that drive the wallpaper preview the way a user reaches it: each test starts a
 * fresh simulated phone, opens the store's first list, taps a cover at a given position and then
 * works the preview's pager and control buttons. The helpers all read the shared `preview` field,
 * so `open` must run before `showControls`, `current` or `waitForImage`. Outcomes are checked
 * through Robolectric shadows (broadcasts, started activities and services, toasts, the wallpaper
 * manager's bitmap), through files in the cache and wallpaper folders, and through server-side
 * counts read with `WallSupport.count`.
 */
package com.jalvaza.store.wall;

import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.example.screenlock.util.PreferenceUtils;
import com.example.zzb.screenlock.LockService;
import com.example.zzb.screenlock.ScreenLockActivity;
import com.jalvaza.store.context.DiyWallpaperActivity;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.model.WallpaperResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The full-screen preview, opened from the store's new list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewActivityTest {

	/**
	 * Assigned by each test from `open`; every helper below reads it, so none of them may be
	 * called before that assignment.
	 */
	private WallpaperPreviewActivity preview;

	@Before
	public void setUp() throws Exception {
		// Every test begins from a newly started phone, and `tearDown` stops it, so downloads,
		// toasts and broadcasts from one test do not carry into the next.
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** Loads the store's new list and taps its wallpaper at the position, as a user does. */
	private WallpaperPreviewActivity open(int position) throws Exception {
		// The store fragment is opened fresh for each call, so the list is always the first page
		// of the new list.
		WallpaperStoreFragment store = WallSupport.openStore();
		final ListView list = WallSupport.storeList(store, 0);
		// Each list row holds two covers, so the position picks row `position / 2`: for example,
		// position 5 gives row 2.
		View row = WallSupport.row(list, position / 2);
		// An even position taps the first cover and an odd one the second, so position 5 taps
		// `cover_2` of row 2.
		tap(row.findViewById(position % 2 == 0 ? R.id.store_item_wallpaper_cover_1 : R.id.store_item_wallpaper_cover_2));
		// Returns the activity that the store's activity started, which must be the preview;
		// otherwise the cast type fails.
		return Phone.next(store.getActivity(), WallpaperPreviewActivity.class);
	}

	/** Taps the wallpaper on the screen: the preview shows its controls (the buttons above and below it). */
	private void showControls() throws Exception {
		// Pages are found by a tag equal to the current wallpaper's id, so the tap lands on the
		// page being shown and not on a neighbouring page that the pager keeps alive.
		View page = ((ViewPager) preview.findViewById(com.android.volley.R.id.view_pager)).findViewWithTag(current().id);
		tap(page.findViewById(R.id.wallpaper_preview_item));
		// The download box being visible is the proof that the controls appeared; the later taps
		// on its buttons rely on it.
		assertTrue(preview.findViewById(R.id.download_box).isShown());
	}

	private WallpaperResource current() {
		// Indexes the activity's static `resources` list with the pager's current item, so it
		// stays in step when later pages are appended to that list.
		return (WallpaperResource) WallpaperPreviewActivity.resources.get(((ViewPager) preview.findViewById(com.android.volley.R.id.view_pager)).getCurrentItem());
	}

	@Test
	public void swipesBetweenWallpapersLoadsTheNextPageAndSaysWhenTheListEnds() throws Exception {
		preview = open(1);
		final ViewPager pager = (ViewPager) preview.findViewById(com.android.volley.R.id.view_pager);
		TextView title = (TextView) preview.findViewById(R.id.resource_title);
		assertEquals(current().name, title.getText().toString());
		// The first page puts 16 wallpapers into the pager.
		assertEquals(16, pager.getAdapter().getCount());
		// the end of the first page: the store's list (the shared helper) loads page 2 into the pager
		pager.setCurrentItem(15);
		waitFor(new Phone.Condition() { // the store loaded the next page
			@Override
			public boolean holds() {
				return pager.getAdapter().getCount() == 24;
			}
		});
		// The title must still follow the current wallpaper after the adapter has grown.
		assertEquals(current().name, title.getText().toString());
		// Index 23 is the last of 24; asking for more now gets the last-page toast, and the count
		// stays at 24.
		pager.setCurrentItem(23);
		waitFor(new Phone.Condition() { // the store has no more pages
			@Override
			public boolean holds() {
				return preview.getString(R.string.last_pag).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
		assertEquals(current().name, title.getText().toString());
		assertEquals(24, pager.getAdapter().getCount());
	}

	private void waitForImage() throws Exception {
		final View page = ((ViewPager) preview.findViewById(com.android.volley.R.id.view_pager)).findViewWithTag(current().id);
		waitFor(new Phone.Condition() { // the wallpaper image
			@Override
			public boolean holds() {
				// The loading view turning GONE marks the end of the load; the drawable check
				// after the wait rules out a spinner that was only hidden without any image being
				// set.
				return page.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		assertNotNull(((android.widget.ImageView) page.findViewById(R.id.wallpaper_preview_item)).getDrawable());
	}

	@Test
	public void loadsTheFullImageIntoThePage() throws Exception {
		preview = open(0);
		waitForImage();
		// The full image is also cached on disk as `<id>_preview.jpg` in the wallpaper cache
		// folder.
		assertTrue(new File(StorageConfig.wallpaperCacheDir + current().id + "_preview.jpg").isFile());
	}

	@Test
	public void downloadSavesTheFileBroadcastsAndCountsIt() throws Exception {
		preview = open(1);
		showControls();
		final WallpaperResource w = current();
		// The server count is read before the tap so that the wait below can compare it against
		// `downs + 1`.
		final int downs = WallSupport.count(w.id, "downs");
		tap(preview.findViewById(R.id.download_arrow));
		final File saved = new File(StorageConfig.brWallpaperDir + w.id + ".jpg");
		waitFor(new Phone.Condition() { // download broadcast
			@Override
			public boolean holds() {
				// Scans every broadcast sent since the start for the success action whose
				// `fileName` extra is the wallpaper id as a string.
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER".equals(i.getAction())
							&& String.valueOf(w.id).equals(i.getStringExtra("fileName"))) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue(saved.length() > 0);
		waitFor(new Phone.Condition() { // download counted (statin paperdown)
			@Override
			public boolean holds() throws Exception {
				return WallSupport.count(w.id, "downs") == downs + 1;
			}
		});
		// added to the media store before the count is reported
		assertEquals(saved.getPath(), Phone.media.images.get(Phone.media.images.size() - 1));
		waitFor(new Phone.Condition() { // button back to set
			@Override
			public boolean holds() {
				// The download button is disabled while the download runs; becoming enabled again
				// marks the end of the job.
				return ((Button) preview.findViewById(R.id.download)).isEnabled();
			}
		});
	}

	// a wallpaper file saved before (an earlier run) that the start's folder scan has not listed: kept, the download succeeds
	@Test
	public void downloadKeepsAWallpaperAlreadySaved() throws Exception {
		// Position 8 gives row 4, first cover.
		preview = open(8);
		showControls();
		// Waits for the image so that the cached preview file exists before it is copied.
		waitForImage();
		final WallpaperResource w = current();
		File saved = new File(StorageConfig.brWallpaperDir + w.id + ".jpg");
		saved.getParentFile().mkdirs();
		// Putting the preview into the wallpaper folder stands for a file saved before; the
		// assertion below makes sure the cached folder list does not already name it.
		Files.copy(new File(StorageConfig.wallpaperCacheDir + w.id + "_preview.jpg").toPath(), saved.toPath());
		assertFalse(LocalResourceCache.wallpaperNames.contains(String.valueOf(w.id)));
		tap(preview.findViewById(R.id.download_arrow));
		// A one-element array lets the anonymous condition hand back the action; it keeps the last
		// matching broadcast, so a failure sent after a success would still be seen.
		final String[] result = new String[1];
		waitFor(new Phone.Condition() { // download broadcast, success or failure
			@Override
			public boolean holds() {
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (i.getAction().startsWith("com.jalvaza.launcher.action.DOWNLOAD_")
							&& String.valueOf(w.id).equals(i.getStringExtra("fileName"))) {
						result[0] = i.getAction();
					}
				}
				return result[0] != null;
			}
		});
		assertEquals("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER", result[0]);
		assertTrue(saved.length() > 0);
	}

	@Test
	public void setAsWallpaperDownloadsThenSetsIt() throws Exception {
		preview = open(2);
		showControls();
		// Tapping `download` downloads the wallpaper and then sets it as the system wallpaper.
		tap(preview.findViewById(R.id.download));
		final WallpaperManager wm = WallpaperManager.getInstance(preview);
		waitFor(new Phone.Condition() { // wallpaper set
			@Override
			public boolean holds() {
				return shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
			}
		});
		// The bitmap that was set must be exactly as tall as `StorageConfig.screenHeight`, so the
		// image is scaled to the screen.
		assertEquals(StorageConfig.screenHeight, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
	}

	@Test
	public void likeRaisesTheCountOnTheServer() throws Exception {
		preview = open(3);
		showControls();
		WallpaperResource w = current();
		final int before = WallSupport.count(w.id, "love");
		// The on-screen figure rises at once and carries a leading space (12 becomes " 13"), while
		// the server's "love" count rises asynchronously, so the count is waited for.
		int downs = w.downs;
		tap(preview.findViewById(R.id.downs_layout));
		assertEquals(" " + (downs + 1), ((TextView) preview.findViewById(R.id.downs_tv)).getText().toString());
		final int id = w.id;
		waitFor(new Phone.Condition() { // love counted
			@Override
			public boolean holds() throws Exception {
				return WallSupport.count(id, "love") == before + 1;
			}
		});
	}

	@Test
	public void lockScreenWallpaperGoesToTheLockModule() throws Exception {
		preview = open(4);
		showControls();
		tap(preview.findViewById(R.id.download_lock_wallpaper));
		// The `need_lock` preference and the `LockService` start both happen synchronously on the
		// tap; only the lock screen activity is waited for.
		assertTrue(PreferenceUtils.getBooleanPref(preview, "need_lock", false));
		assertEquals(LockService.class.getName(), shadowOf(preview).getNextStartedService().getComponent().getClassName());
		waitFor(new Phone.Condition() { // lock screen opened
			@Override
			public boolean holds() {
				Intent next = shadowOf(preview).peekNextStartedActivity();
				return next != null && ScreenLockActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		// The image handed to the lock module is written to `screenLock/tmpFile.png` under
		// external storage and must not be empty.
		File f = new File(Environment.getExternalStorageDirectory(), "screenLock/tmpFile.png");
		assertEquals("设置锁屏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(f.length() > 0);
	}

	@Test
	public void shareSendsTheWallpaperAndCountsIt() throws Exception {
		preview = open(5);
		showControls();
		// The shared stream points at the cached preview file, so the test waits for the image to
		// load before sharing.
		waitForImage();
		tap(preview.findViewById(R.id.share));
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in `EXTRA_INTENT`; its text must contain the
		// download URL and its stream must be the cached preview file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(current().down_url));
		assertEquals(current().id + "_preview.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	@Test
	public void diyOpensTheWallpaperInTheDiyEditor() throws Exception {
		preview = open(6);
		showControls();
		final int id = current().id;
		tap(preview.findViewById(R.id.diy_wallpaper));
		waitFor(new Phone.Condition() { // DIY editor
			@Override
			public boolean holds() {
				Intent next = shadowOf(preview).peekNextStartedActivity();
				return next != null && DiyWallpaperActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		// `getNextStartedActivity` takes the intent that the wait only peeked at; the editor's
		// `source_uri` must be the cached preview file and must not be empty.
		Uri source = shadowOf(preview).getNextStartedActivity().getParcelableExtra("source_uri");
		assertEquals(id + "_preview.jpg", new File(source.getPath()).getName());
		assertTrue(new File(source.getPath()).length() > 0);
	}

	@Test
	public void withoutANetworkNothingIsDownloaded() throws Exception {
		preview = open(7);
		showControls();
		ConnectivityManager cm = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the download must stop before it writes anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(preview.findViewById(R.id.download));
		// Runs the posted main-thread work so that the error toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(preview.getString(R.string.err_retry), ShadowToast.getTextOfLatestToast());
		assertTrue(((Button) preview.findViewById(R.id.download)).isEnabled());
		// The button stays enabled and no file is created in the wallpaper folder.
		assertFalse(new File(StorageConfig.brWallpaperDir + current().id + ".jpg").exists());
	}
}
