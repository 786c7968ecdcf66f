/*
 * Checks the DIY wallpaper flow: pickAndCrop writes a 400x300 solid red PNG, opens
 * DiyWallpaperActivity through the same SystemUtils entry the menu uses, answers its content
 * picker with that file and runs the crop screen it asks for. savedWallpaper presses save and
 * finds the single new file by comparing the wallpaper folder's names before and after. The test
 * then checks the name is cached, the media record, the success broadcast and the colour at the
 * saved image's centre. NATIVE graphics mode makes Robolectric really draw, compress and decode
 * bitmaps, which the pixel check needs.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.DiyWallpaperActivity;
import com.jalvaza.store.crop.CropImageActivity;
import com.jalvaza.store.util.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 73: the left menu's "DIY wallpaper" picks an image, crops it and saves it as a wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyWallpaperActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so Phone's state does not leak into the next
		// test.
		Phone.stop();
	}

	/** Opens the screen as the menu does, answers the picker with a red picture and confirms the crop screen. */
	static DiyWallpaperActivity pickAndCrop(Context context) throws Exception {
		File picked = new File(context.getCacheDir(), "picked.png");
		// A solid colour keeps any crop rectangle red, so the final centre-pixel check holds
		// wherever the crop falls.
		Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picked);
		// PNG is lossless and ignores the quality value, so the picked file is pure red.
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtils.openDiyWallpaperPicker(menu);
		final DiyWallpaperActivity diy = Robolectric
				.buildActivity(DiyWallpaperActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		// The activity asks for a picture on its own as soon as it is set up, with no tap needed.
		ShadowActivity.IntentForResult pick = shadowOf(diy).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(diy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ShadowActivity.IntentForResult crop = shadowOf(diy).getNextStartedActivityForResult();
		CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Running the main looper lets the crop screen finish loading the image before crop_done
		// is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		cropScreen.findViewById(R.id.crop_done).performClick();
		// The crop screen's own result code and intent are passed back, so the activity sees
		// exactly what the crop produced.
		shadowOf(diy).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
				shadowOf(cropScreen).getResultIntent());
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The button text changes only after the cropped image has been taken in, so it
				// marks the point where saving can start.
				return ((Button) diy.findViewById(R.id.select_wallpaper)).getText().toString().equals("更换壁纸");
			}
		});
		return diy;
	}

	/** Presses "save" and returns the one new file in the wallpaper folder. */
	static File savedWallpaper(DiyWallpaperActivity diy) {
		// The listing is taken before pressing save because the folder may already hold wallpapers
		// from elsewhere.
		List<String> before = names(new File(StorageConfig.wallpaperDir).list());
		diy.findViewById(R.id.save).performClick();
		List<String> after = names(new File(StorageConfig.wallpaperDir).list());
		// Example: before holds a.jpg and after holds a.jpg and b.jpg, so only b.jpg is left, and
		// the assert needs exactly one.
		after.removeAll(before);
		assertEquals(1, after.size());
		return new File(StorageConfig.wallpaperDir, after.get(0));
	}

	private static List<String> names(String[] files) {
		// File.list returns null when the folder does not exist yet, which is treated here as an
		// empty folder.
		return files == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(files));
	}

	@Test
	public void pickedImageIsCroppedAndSavedAsWallpaper() throws Exception {
		Context context = Phone.start();
		DiyWallpaperActivity diy = pickAndCrop(context);

		File saved = savedWallpaper(diy);
		// The cache keeps names without the .jpg extension, so it is stripped before the lookup.
		String name = saved.getName().replace(".jpg", "");
		assertTrue(LocalResourceCache.wallpaperNames.contains(name));
		assertEquals(saved.getPath(), Phone.media.images.get(0));
		assertEquals("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER",
				shadowOf(diy.getApplication()).getBroadcastIntents().get(0).getAction());
		Bitmap wallpaper = BitmapFactory.decodeFile(saved.getPath());
		int center = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
		// The saved wallpaper is a JPEG and may be scaled, so the channels are checked against
		// loose bounds rather than exact values.
		assertTrue(Color.red(center) > 200 && Color.green(center) < 50);
	}
}
