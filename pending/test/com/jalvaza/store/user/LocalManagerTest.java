package com.jalvaza.store.user;

import static com.jalvaza.store.user.UserTestSupport.next;
import static com.jalvaza.store.user.UserTestSupport.waitUntil;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.ThemeInsPreviewer;
import com.jalvaza.store.context.ThemeNotinsPreviewer;
import com.jalvaza.store.context.WallpaperDownPreview;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.download.WallpaperDownloader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The local manager tab: downloaded wallpapers, local live wallpapers and themes, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class LocalManagerTest {

	private static final String FILES = "http://api.themehub.example/files/";

	/** A wallpaper saved the way the preview's download button saves one (WallpaperDownloader). */
	private static void downloadWallpaper(ShowWallpaperFragmentActivty main, int id) {
		new WallpaperDownloader(id, "wallpaper_" + id, "480*854", FILES + "img/w" + id + "_480x854.jpg", main).run();
		assertTrue(new File(StorageConfig.brWallpaperDir + "wallpaper_" + id + ".jpg").exists());
	}

	/** A theme file saved by the theme download job; Robolectric's package manager is told what the APK holds. */
	private static String downloadTheme(ShowWallpaperFragmentActivty main, int id, String name, String pkg) {
		Resource r = new Resource();
		r.resourceId = id;
		r.resourceName = name;
		r.packageName = pkg;
		r.downloadUrl = FILES + "apk/" + pkg + ".apk";
		DownloadTaskFactory.createThemeTask(main, r).run();
		String path = StorageConfig.themesDir + id + name + ".brt";
		assertTrue(new File(path).exists());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(path, info);
		return path;
	}

	/** Installs a package whose activity answers the given action (a theme, a live wallpaper, the 3D launcher). */
	private static void install(String pkg, String activity, String action, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ActivityInfo a = new ActivityInfo();
		a.packageName = pkg;
		a.name = activity;
		a.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] {a};
		shadowOf(app.getPackageManager()).installPackage(info);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), launcher);
	}

	private static LocalManagerFragment openTab(ShowWallpaperFragmentActivty main, int page) throws Exception {
		main.selectTab(4);
		waitUntil(new UserTestSupport.Condition() {
			public boolean holds() {
				return LocalManagerFragment.getInstance() != null && LocalManagerFragment.getInstance().getView() != null;
			}
		});
		LocalManagerFragment tab = LocalManagerFragment.getInstance();
		UserTestSupport.run(500);
		tab = LocalManagerFragment.getInstance();
		((ViewPager) tab.getView().findViewById(R.id.localmanager_view_pager)).setCurrentItem(page);
		UserTestSupport.run(200);
		return LocalManagerFragment.getInstance();
	}

	private static GridView grid(LocalManagerFragment tab, int gridId, final int items) throws Exception {
		final GridView[] found = new GridView[1];
		waitUntil(new UserTestSupport.Condition() {
			public boolean holds() {
				found[0] = findGrid(LocalManagerFragment.getInstance().getView(), gridId, items);
				return found[0] != null;
			}
		});
		return found[0];
	}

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

	private static View item(GridView grid, int position) {
		View v = grid.getAdapter().getView(position, null, grid);
		return v;
	}

	// job 59: the downloaded wallpapers are listed; the first cell opens the system picker; batch delete
	@Test
	public void downloadedWallpapers() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		downloadWallpaper(main, 101);
		downloadWallpaper(main, 102);
		LocalManagerFragment tab = openTab(main, 0);
		GridView grid = grid(tab, R.id.gv_wallpaper_list, 3);
		assertEquals("local_wallpaper", grid.getAdapter().getItem(0));

		grid.performItemClick(item(grid, 0), 0, 0);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) (picker.getParcelableExtra(Intent.EXTRA_INTENT) != null ? picker.getParcelableExtra(Intent.EXTRA_INTENT) : picker)).getAction());

		long now = SystemClock.uptimeMillis();
		tab.deleteButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(tab.batchMode);
		String victim = (String) grid.getAdapter().getItem(1);
		((CheckBox) item(grid, 1).findViewById(R.id.checkbox)).setChecked(true);
		tab.okButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UserTestSupport.run(200);
		assertFalse(new File(StorageConfig.brWallpaperDir + victim + ".jpg").exists());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, UserTestSupport.media.images.size());
		assertFalse(UserTestSupport.media.images.contains(StorageConfig.brWallpaperDir + victim + ".jpg"));
		assertFalse(tab.batchMode);
	}

	// job 60: a downloaded wallpaper's preview sets it as the wallpaper and deletes it
	@Test
	public void wallpaperPreviewSetsAndDeletes() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		downloadWallpaper(main, 103);
		downloadWallpaper(main, 104);
		LocalManagerFragment tab = openTab(main, 0);
		GridView grid = grid(tab, R.id.gv_wallpaper_list, 3);
		String first = (String) grid.getAdapter().getItem(1);
		grid.performItemClick(item(grid, 1), 1, 0);
		final WallpaperDownPreview preview = next(main, WallpaperDownPreview.class);
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_num)).getText().toString());

		preview.findViewById(R.id.set_wallpaper).performClick();
		waitUntil(new UserTestSupport.Condition() {
			public boolean holds() {
				return preview.getString(R.string.set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		preview.findViewById(R.id.delete_wallpaer).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UserTestSupport.run(100);
		assertFalse(new File(StorageConfig.brWallpaperDir + first + ".jpg").exists());
		assertFalse(UserTestSupport.media.images.contains(StorageConfig.brWallpaperDir + first + ".jpg"));
		Intent deleted = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("com.jalvaza.launcher.action.DELETE_SUCCESS_WALLPAPER", deleted.getAction());
		assertEquals(first, deleted.getStringExtra("fileName"));
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.tv_num)).getText().toString());
		UserTestSupport.run(200);
		assertEquals(2, grid.getAdapter().getCount());
	}
}
