/*
 * Checks the one-click wallpaper shortcut: downloaded() writes 90x160 solid-colour JPEGs named by
 * id into the downloaded wallpaper folder, 1001 blue and 1002 green, and 1001 is marked current.
 * Opening OneKeyWallpaperActivity with ACTION_MAIN, as the shortcut does, must finish at once,
 * record 1002 as current and then give WallpaperManager a green bitmap. With only two files
 * present, the only other wallpaper is 1002, so the expected result is fixed.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalvaza.start.Phone;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.OneKeyWallpaperActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 78: the one-click shortcut sets another downloaded wallpaper than the current one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyWallpaperActivityTest {

	@After
	public void tearDown() {
		// Runs after the test, even a failing one, so the files and preferences Phone set up do
		// not carry over.
		Phone.stop();
	}

	private static void downloaded(String name, int color) throws Exception {
		File dir = new File(StorageConfig.brWallpaperDir);
		// mkdirs creates the folder and any missing parents, and it is harmless when they already
		// exist.
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
		// The name the test gives plus .jpg is the file name, so the ids 1001 and 1002 become
		// 1001.jpg and 1002.jpg.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void setsTheOtherDownloadedWallpaper() throws Exception {
		final Context context = Phone.start();
		downloaded("1001", Color.BLUE);
		downloaded("1002", Color.GREEN);
		LauncherPrefs.setCurrentWallpaper(context, "1001");

		// the desktop shortcut's intent
		OneKeyWallpaperActivity activity = Robolectric.buildActivity(OneKeyWallpaperActivity.class,
				new Intent(context, OneKeyWallpaperActivity.class).setAction(Intent.ACTION_MAIN)).setup().get();
		// The activity finishes during setup, with no visible screen.
		assertTrue(activity.isFinishing());
		assertEquals("1002", LauncherPrefs.getCurrentWallpaper(context));
		// The preference is already changed at this point, but the bitmap reaches WallpaperManager
		// later, so it is polled.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
			}
		});
		Bitmap set = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		int center = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
		// JPEG quality 90 shifts colours slightly, so green is told from blue with bounds, not
		// exact values.
		assertTrue(Color.green(center) > 200 && Color.blue(center) < 50);
	}
}
