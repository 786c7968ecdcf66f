/*
 * Switches the device wallpaper to a random local JPEG in one step and then closes. onCreate
 * records the screen size in StorageConfig and picks a storage root with resolveWallpaperDir. It
 * then lists the image names under the wallpaper folder and chooses one that differs from the name
 * saved in LauncherPrefs. It saves that choice and decodes and applies the image on a worker
 * thread. The activity finishes in onCreate, so it never stays on screen.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.util.SystemUtils;
import com.plugin.wvHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class OneKeyWallpaperActivity extends Activity {
	/**
	 * Default folder on primary external storage; resolveWallpaperDir always replaces it before
	 * onCreate reads it.
	 */
	private String wallpaperDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/jalvaza_download/shangcheng/brwallpaper/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		StorageConfig.screenWidth = dm.widthPixels;
		StorageConfig.screenHeight = dm.heightPixels;

		// Must run before listing, because it rewrites wallpaperDir to the chosen storage root.
		resolveWallpaperDir();
		List<String> names = listJpgNames(wallpaperDir, ".jpg");
		String currentWallpaper = LauncherPrefs.getCurrentWallpaper(this);
		// True when every listed name equals the current wallpaper, e.g. the only file is
		// "sea.jpg" and the current name is "sea"; in that case the random loop below could never
		// finish.
		if (names != null && names.size() > 0
				&& Collections.frequency(names, currentWallpaper) == names.size()) {
			Toast.makeText(this, "本地没有更多的壁纸更换", Toast.LENGTH_SHORT).show();
		} else if (names != null && names.size() > 0) {
			Random rnd = new Random();
			int index;
			// Draws again until the name differs from the current one; the branch test above
			// ensures at least one such name exists.
			do {
				index = rnd.nextInt(names.size());
			} while (names.get(index).equals(currentWallpaper));
			// The choice is saved before the background decode runs, so it stays saved even if
			// decoding returns null.
			LauncherPrefs.setCurrentWallpaper(this, names.get(index));
			setWallpaperInBackground(names.get(index));
			Toast.makeText(this, "更换成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "本地没有可更换的壁纸", Toast.LENGTH_LONG).show();
		}
		// Finishes right away; the worker thread still holds this activity while it sets the
		// wallpaper.
		finish();
	}

	/**
	 * Takes the first volume from StorageManager.getVolumePaths (reached by reflection) that has
	 * free blocks. If none qualifies, it uses mounted primary external storage, and failing that
	 * the private "app" directory. The result plus the wallpaper subpath becomes wallpaperDir.
	 */
	private void resolveWallpaperDir() {

		String ret = null;
		boolean result = false;

		try {
			StorageManager storageManager = (StorageManager) this
					.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePaths = storageManager.getClass().getMethod(
					"getVolumePaths", new Class<?>[0]);
			Object[] storagePaths = (Object[]) getVolumePaths.invoke(
					storageManager, new Object[0]);

			for (int i = 0; i < storagePaths.length; i++) {
				String path = (String) storagePaths[i];

				StatFs fs = new StatFs(path);
				long availBlocks = fs.getAvailableBlocks();

				if (availBlocks != 0) {
					result = true;
					ret = path;
					break;
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} finally {
			if (result == false
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
				result = true;
				ret = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			if (result == false) {
				File f = getDir("app", Context.MODE_WORLD_READABLE);
				result = true;
				ret = f.getAbsolutePath();
			}
		}
		wallpaperDir = ret
				+ "/jalvaza_download/shangcheng/brwallpaper/";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null when the folder is missing or empty, but an empty list when it has files and
	 * none match. Each name is cut at its first dot, so "a.b.jpg" gives "a".
	 */
	private List<String> listJpgNames(String path, String type) {
		File[] files = new File(path).listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		List<String> names = new ArrayList<String>();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(type)) {
				int point = files[i].getName().indexOf(".");
				names.add(files[i].getName().substring(0, point));
			}
		}
		return names;
	}

	/**
	 * Decoding a full-size image runs off the UI thread; the file path is rebuilt as folder + name
	 * + ".jpg".
	 */
	private void setWallpaperInBackground(final String name) {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 执行耗时操作
				String fullpath = wallpaperDir + name + ".jpg";
				Bitmap bitmap = decodeBitmapSafely(fullpath);
				if (bitmap != null && !bitmap.isRecycled()) {
					SystemUtils
							.setWallpaperFromBitmap(OneKeyWallpaperActivity.this,
									bitmap);// 壁纸操作
				}
			}

		});
		t.start();
	}

	/**
	 * Retries once after OutOfMemoryError with inSampleSize 2, which halves each side (1080x1920
	 * decodes as 540x960). decodeFile returns null when the file can't be decoded.
	 */
	private Bitmap decodeBitmapSafely(String path) {
		Bitmap ret = null;
		BitmapFactory.Options options = null;
		try {
			ret = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			ret = BitmapFactory.decodeFile(path, options);
		}
		return ret;
	}

	/**
	 * Back presses go to wvHandler.handleBackPressed with code 2 instead of the default finish.
	 */
	@Override
	public void onBackPressed() { // 插件
		wvHandler.handleBackPressed(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
