/*
 * Robolectric tests for the local-management tab of the main activity and the preview screens it
 * opens. Helpers put wallpapers and theme files on disk by running the download jobs directly, or
 * register packages with the shadow package manager. A test then opens one page of the tab and
 * polls until its grid shows an exact item count. Each test taps cells and buttons and checks the
 * next started intent, the latest dialog, toast or broadcast, and the files and adapter counts
 * after deletes. Files and packages are prepared before the tab opens, because the grid waits
 * count them.
 */
package com.jalvaza.store.user;

import static com.jalvaza.start.Phone.next;
import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.LocalThemeManager;
import com.jalvaza.store.context.ThemeInsPreviewer;
import com.jalvaza.store.context.ThemeNotinsPreviewer;
import com.jalvaza.store.context.WallpaperDownPreview;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.download.WallpaperDownloader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.view.ThemeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The local manager tab: downloaded wallpapers, local live wallpapers and themes, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class LocalManagerTest {

	/**
	 * JUnit runs this after every test, including a failed one, so Phone.stop is always reached.
	 */
	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * Base address for the download helpers; wallpapers are fetched under img/ and APKs under
	 * apk/.
	 */
	private static final String FILES = "http://api.themehub.example/files/";

	/** A wallpaper saved the way the preview's download button saves one (WallpaperDownloader). */
	private static void downloadWallpaper(ShowWallpaperFragmentActivty main, int id) {
		// run() is called on the test thread instead of being queued, so the download has finished
		// when the next line checks the file. For id 101 the expected file is brWallpaperDir +
		// "wallpaper_101.jpg".
		new WallpaperDownloader(id, "wallpaper_" + id, "480*854", FILES + "img/w" + id + "_480x854.jpg", main).run();
		assertTrue(new File(StorageConfig.brWallpaperDir + "wallpaper_" + id + ".jpg").exists());
	}

	/** A theme file saved by the theme download job; Robolectric's package manager is told what the APK holds. */
	private static String downloadTheme(ShowWallpaperFragmentActivty main, int id, String name, String pkg) {
		// Only the id, name, package and download URL of the Resource are set here.
		Resource r = new Resource();
		r.resourceId = id;
		r.resourceName = name;
		r.packageName = pkg;
		r.downloadUrl = FILES + "apk/" + pkg + ".apk";
		DownloadTaskFactory.createThemeTask(main, r).run();
		// Id and name are joined with no separator, so id 2001 with name N gives themesDir +
		// "2001" + N + ".brt".
		String path = StorageConfig.themesDir + id + name + ".brt";
		assertTrue(new File(path).exists());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The real download has no parseable APK, so the shadow package manager is told that this
		// path holds a package named pkg. The theme list can then match the file to its package.
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(path, info);
		return path;
	}

	/** Installs a package whose activity answers the given action (a theme, a live wallpaper, the 3D launcher). */
	private static void install(String pkg, String activity, String action, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		// The version code is stored on the installed PackageInfo; the launcher tests pass 80, the
		// themes and live wallpaper pass 1.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(pkg, activity);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		// CATEGORY_DEFAULT is added so that implicit intents and default-only queries for this
		// action resolve to the component.
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		// A MAIN/LAUNCHER filter is added as well, so the package also shows up as a launchable
		// app.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
	}

	/** The main screen's 本地 tab tapped, then the title of its page (0 wallpapers, 1 live wallpapers, 2 themes). */
	private static LocalManagerFragment openTab(ShowWallpaperFragmentActivty main, int page) throws Exception {
		// Child 4 of the tab indicator is treated as the local tab.
		tap(main.tabIndicator.getChildAt(4));
		// The fragment is reached through its static instance, so the wait holds until that
		// instance exists and has inflated its view.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return LocalManagerFragment.getInstance() != null && LocalManagerFragment.getInstance().getView() != null;
			}
		});
		Phone.run(500);
		// page picks the title to tap: 0 wallpapers, 1 live wallpapers, 2 themes. Any other value
		// throws ArrayIndexOutOfBoundsException.
		int[] titles = {R.id.tv_wallpaper_title, R.id.tv_livewallpaper_title, R.id.tv_theme_title};
		tap(LocalManagerFragment.getInstance().getView().findViewById(titles[page]));
		// The instance is read again after the tap instead of being cached earlier.
		return LocalManagerFragment.getInstance();
	}

	/**
	 * The one-element array carries the result out of the anonymous Condition, which can only
	 * capture effectively final locals. Each poll searches the fragment's current view, so a
	 * re-inflated view is still found.
	 */
	private static GridView grid(LocalManagerFragment tab, int gridId, final int items) throws Exception {
		final GridView[] found = new GridView[1];
		waitFor(new Phone.Condition() {
			public boolean holds() {
				found[0] = findGrid(LocalManagerFragment.getInstance().getView(), gridId, items);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Depth-first search for a visible GridView with the given id, a non-null adapter and exactly
	 * items entries. The first match in child order wins. If the count never reaches items, null
	 * is returned and the caller keeps waiting.
	 */
	private static GridView findGrid(View root, int id, int items) {
		if (root instanceof GridView && root.getId() == id && root.getVisibility() == View.VISIBLE
				&& ((GridView) root).getAdapter() != null && ((GridView) root).getAdapter().getCount() == items) {
			return (GridView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				GridView g = findGrid(((android.view.ViewGroup) root).getChildAt(i), id, items);
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** The grid's cell at the position, as laid out on the screen. */
	private static View item(GridView grid, int position) throws InterruptedException {
		// Phone.row returns the laid-out cell, so the taps reach real child views.
		return Phone.row(grid, position);
	}

	// the downloaded wallpapers are listed; the first cell opens the system picker; batch delete
	@Test
	public void downloadedWallpapers() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		downloadWallpaper(main, 101);
		downloadWallpaper(main, 102);
		LocalManagerFragment tab = openTab(main, 0);
		// Two downloads give three entries, because position 0 is the fixed "local_wallpaper"
		// entry asserted next.
		GridView grid = grid(tab, R.id.gv_wallpaper_list, 3);
		assertEquals("local_wallpaper", grid.getAdapter().getItem(0));

		tap(item(grid, 0));
		Intent picker = shadowOf(main).getNextStartedActivity();
		// The started intent may be a chooser that wraps the set-wallpaper intent in EXTRA_INTENT.
		// The wrapped intent is unwrapped when present; otherwise the intent is checked as it is.
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) (picker.getParcelableExtra(Intent.EXTRA_INTENT) != null ? picker.getParcelableExtra(Intent.EXTRA_INTENT) : picker)).getAction());

		// The delete button switches the tab into batch mode. The checkbox, OK and dialog taps
		// that follow must happen in that order.
		tap(tab.deleteButton);
		assertTrue(tab.batchMode);
		// Entries are bare names without ".jpg", so the name is read before the delete and used to
		// build the expected path.
		String victim = (String) grid.getAdapter().getItem(1);
		tap(item(grid, 1).findViewById(R.id.checkbox));
		tap(tab.okButton);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// After the delete, one downloaded file remains, so the grid falls from 3 to 2. The media
		// store keeps only the other image, and batch mode is left.
		Phone.run(200);
		assertFalse(new File(StorageConfig.brWallpaperDir + victim + ".jpg").exists());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, Phone.media.images.size());
		assertFalse(Phone.media.images.contains(StorageConfig.brWallpaperDir + victim + ".jpg"));
		assertFalse(tab.batchMode);
	}

	// a downloaded wallpaper's preview sets it as the wallpaper and deletes it
	@Test
	public void wallpaperPreviewSetsAndDeletes() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		downloadWallpaper(main, 103);
		downloadWallpaper(main, 104);
		LocalManagerFragment tab = openTab(main, 0);
		GridView grid = grid(tab, R.id.gv_wallpaper_list, 3);
		// Position 1 holds the first downloaded file, so the counter reads "1/2": the fixed entry
		// at position 0 is not counted.
		String first = (String) grid.getAdapter().getItem(1);
		tap(item(grid, 1));
		final WallpaperDownPreview preview = next(main, WallpaperDownPreview.class);
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_num)).getText().toString());

		tap(preview.findViewById(R.id.set_wallpaper));
		// Setting the wallpaper completes asynchronously. The success toast marks completion,
		// after which the shadow wallpaper manager must hold a system bitmap.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return preview.getString(R.string.set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		tap(preview.findViewById(R.id.delete_wallpaer));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Phone.run(100);
		assertFalse(new File(StorageConfig.brWallpaperDir + first + ".jpg").exists());
		assertFalse(Phone.media.images.contains(StorageConfig.brWallpaperDir + first + ".jpg"));
		// The last broadcast sent by the application is taken as the delete notice, carrying the
		// file name in "fileName".
		Intent deleted = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("com.jalvaza.launcher.action.DELETE_SUCCESS_WALLPAPER", deleted.getAction());
		assertEquals(first, deleted.getStringExtra("fileName"));
		// After the delete the preview keeps its single remaining file, so the counter drops from
		// "1/2" to "1/1".
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.tv_num)).getText().toString());
		Phone.run(200);
		// The tab's list also reloads: the fixed entry plus one file gives 2.
		assertEquals(2, grid.getAdapter().getCount());
	}

	/**
	 * Intent actions given to install() so that a package registers as a live wallpaper or a
	 * theme.
	 */
	private static final String LIVE = "com.jalvaza.livewallpaper.ACTION_LIVE_WALLPAPER";
	private static final String THEME = "com.jalvaza.launcher.ACTION_THEME";
	/**
	 * Package of the 3D launcher that the apply tests expect as the target component.
	 */
	private static final String LAUNCHER = "com.jalvaza.launcher2";

	// an installed live wallpaper is listed; its preview launches it and uninstalls it
	@Test
	public void installedLiveWallpaper() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		install("com.jalvaza.livewallpaper.rain", "com.jalvaza.livewallpaper.rain.Rain", LIVE, 1);
		// Page 1 shows only the one installed live wallpaper.
		GridView grid = grid(openTab(main, 1), R.id.theme_list_grid, 1);
		tap(item(grid, 0).findViewById(R.id.item_theme_cover));
		ThemeInsPreviewer preview = next(main, ThemeInsPreviewer.class);
		assertFalse(preview.isFinishing());

		// Applying starts the live wallpaper's own activity by explicit component.
		tap(preview.findViewById(R.id.theme_preview_apply));
		Intent launch = shadowOf(preview).getNextStartedActivity();
		assertEquals(new ComponentName("com.jalvaza.livewallpaper.rain", "com.jalvaza.livewallpaper.rain.Rain"), launch.getComponent());

		// Deleting only requests an uninstall with ACTION_DELETE and a package: URI; the package
		// stays installed until the test removes it below.
		tap(preview.findViewById(R.id.theme_preview_delete));
		Intent uninstall = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.jalvaza.livewallpaper.rain"), uninstall.getData());

		// the system uninstalls it: the preview closes and the list drops it
		shadowOf(main.getPackageManager()).deletePackage("com.jalvaza.livewallpaper.rain");
		// The removal broadcast is sent by hand, after the shadow package manager has dropped the
		// package, so the list reload finds nothing.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.jalvaza.livewallpaper.rain")));
		Phone.run(200);
		assertTrue(preview.isFinishing());
		assertEquals(0, grid.getAdapter().getCount());
	}

	// installed and downloaded themes are listed; apply through the 3D launcher, uninstall, delete the file
	@Test
	public void localThemes() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		install(LAUNCHER, "com.jalvaza.launcher3d.Launcher", Intent.ACTION_MAIN, 80);
		install("com.jalvaza.theme.installed", "com.jalvaza.theme.installed.Main", THEME, 1);
		String file = downloadTheme(main, 2001, "蓝色星空", "com.jalvaza.theme.bluestar");
		// The wait expects three entries; only the two themes matched by package name below are
		// used.
		GridView grid = grid(openTab(main, 2), R.id.theme_list_grid, 3);
		int installed = -1, downloaded = -1;
		// Positions are looked up by package name instead of being assumed, and the downloaded
		// theme's path must equal the file written by downloadTheme.
		for (int i = 0; i < 3; i++) {
			com.jalvaza.store.theme.api.ThemeResources t = (com.jalvaza.store.theme.api.ThemeResources) grid.getAdapter().getItem(i);
			if (t.getPackageName().equals("com.jalvaza.theme.installed")) {
				installed = i;
			} else if (t.getPackageName().equals("com.jalvaza.theme.bluestar")) {
				downloaded = i;
				assertEquals(file, t.getPath());
			}
		}
		// The file row is kept and tapped again below, after the installed theme's delete.
		View fileRow = item(grid, downloaded);
		tap(fileRow.findViewById(R.id.item_theme_apply));
		Intent apply = shadowOf(main).getNextStartedActivity();
		assertEquals(new ComponentName(LAUNCHER, "com.jalvaza.launcher3d.Launcher"), apply.getComponent());
		// A downloaded theme reaches the launcher by file path in the "themeFile" extra.
		assertEquals(file, apply.getStringExtra("themeFile"));

		tap(item(grid, installed).findViewById(R.id.item_theme_delete));
		// Deleting an installed theme starts an activity whose data is the package: URI, without a
		// confirmation dialog.
		assertEquals(Uri.parse("package:com.jalvaza.theme.installed"), shadowOf(main).getNextStartedActivity().getData());

		// Deleting a downloaded theme needs confirmation. It then removes the file, and the grid
		// falls from 3 to 2.
		tap(fileRow.findViewById(R.id.item_theme_delete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Phone.run(200);
		assertFalse(new File(file).exists());
		assertEquals(2, grid.getAdapter().getCount());
	}

	/**
	 * Linear scan of the adapter by package name; returns -1 when no entry matches.
	 */
	private static int position(GridView grid, String pkg) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ThemeResources) grid.getAdapter().getItem(i)).getPackageName().equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	// an installed theme's preview applies it through the 3D launcher
	@Test
	public void installedThemePreviewApplies() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		install(LAUNCHER, "com.jalvaza.launcher3d.Launcher", Intent.ACTION_MAIN, 80);
		install("com.jalvaza.theme.installed", "com.jalvaza.theme.installed.Main", THEME, 1);
		// The installed theme and one more entry make two.
		GridView grid = grid(openTab(main, 2), R.id.theme_list_grid, 2);
		int p = position(grid, "com.jalvaza.theme.installed");
		tap(item(grid, p).findViewById(R.id.item_theme_cover));
		ThemeInsPreviewer preview = next(main, ThemeInsPreviewer.class);
		tap(preview.findViewById(R.id.theme_preview_apply));
		Phone.run(300);
		Intent apply = shadowOf(preview).getNextStartedActivity();
		assertEquals(new ComponentName(LAUNCHER, "com.jalvaza.launcher3d.Launcher"), apply.getComponent());
		// An installed theme reaches the launcher by package name in the "theme" extra, unlike the
		// "themeFile" path used for downloaded ones.
		assertEquals("com.jalvaza.theme.installed", apply.getStringExtra("theme"));
		// Idling the main looper for five seconds runs the delayed tasks that finish the preview
		// and show the finish toast.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertTrue(preview.isFinishing());
		assertEquals(preview.getString(R.string.theme_use_finish), ShadowToast.getTextOfLatestToast());
	}

	// a downloaded theme's preview: apply without the 3D launcher offers it; delete the file.
	// A downloaded live wallpaper's preview installs the APK.
	@Test
	public void downloadedThemePreview() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		String file = downloadTheme(main, 2002, "极简白", "com.jalvaza.theme.minwhite");
		GridView grid = grid(openTab(main, 2), R.id.theme_list_grid, 1);
		tap(item(grid, 0).findViewById(R.id.item_theme_cover));
		ThemeNotinsPreviewer preview = next(main, ThemeNotinsPreviewer.class);
		// A downloaded theme's preview labels its apply button with the launch string.
		assertEquals(preview.getString(R.string.launch), ((TextView) preview.findViewById(R.id.theme_preview_apply)).getText().toString());
		// No launcher package is installed in this test, so applying shows a ThemeDialog instead
		// of starting an activity.
		tap(preview.findViewById(R.id.theme_preview_apply));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThemeDialog);

		// Confirming the delete removes the .brt file, closes the preview and empties the grid
		// from 1 to 0.
		tap(preview.findViewById(R.id.theme_preview_delete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Phone.run(200);
		assertFalse(new File(file).exists());
		assertTrue(preview.isFinishing());
		assertEquals(0, grid.getAdapter().getCount());

		Resource live = new Resource();
		live.resourceName = "飘雪";
		live.downloadUrl = FILES + "apk/com.jalvaza.live.snow.apk";
		// createTask saves a live wallpaper APK as liveWallpaperDir + resourceName + ".apk", the
		// path built on the next line.
		DownloadTaskFactory.createTask(main, live).run();
		String apk = StorageConfig.liveWallpaperDir + "飘雪.apk";
		// The preview is built directly with the package name, APK path and live-wallpaper type,
		// instead of being opened from a list.
		ThemeNotinsPreviewer livePreview = Robolectric.buildActivity(ThemeNotinsPreviewer.class, new Intent(main, ThemeNotinsPreviewer.class)
				.putExtra("package_name", "com.jalvaza.live.snow").putExtra("apkPath", apk)
				.putExtra("type", ThemeNotinsPreviewer.TYPE_LIVE_WALLPAPER)).setup().get();
		// Applying a downloaded live wallpaper starts ACTION_VIEW on the APK's file URI with the
		// package-archive MIME type, which hands it to the package installer.
		tap(livePreview.findViewById(R.id.theme_preview_apply));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
	}

	// the older local managers (not launched by the app) list the downloaded wallpapers and installed themes
	@Test
	public void olderLocalManagers() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		downloadWallpaper(main, 105);
		install("com.jalvaza.theme.installed", "com.jalvaza.theme.installed.Main", THEME, 1);
		// These managers are built directly with Robolectric, since the app does not start them.
		final NewLocalManager manager = Robolectric.buildActivity(NewLocalManager.class).setup().get();
		// The wallpaper grid counts the fixed entry plus the one download, so it has 2 entries,
		// with "wallpaper_105" at position 1.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				GridView g = findGrid(manager.getWindow().getDecorView(), R.id.gv_wallpaper_list, 2);
				return g != null && "wallpaper_105".equals(g.getAdapter().getItem(1));
			}
		});
		// The test passes once both waits end; the theme grid must list just the installed theme.
		final LocalThemeManager themes = Robolectric.buildActivity(LocalThemeManager.class).setup().get();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				GridView g = findGrid(themes.getWindow().getDecorView(), R.id.theme_list_grid, 1);
				return g != null && ((ThemeResources) g.getAdapter().getItem(0)).getPackageName().equals("com.jalvaza.theme.installed");
			}
		});
	}
}
