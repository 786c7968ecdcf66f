/*
 * Drives the DIY wallpaper flow under Robolectric with native graphics. A picture is picked and
 * cropped by DiyWallpaperActivityTest's helper, and the decorate button starts DiyDecorateActivity
 * for a result. That screen's class tabs and decoration grids are then checked. The first test
 * hands the decorate screen's result back to the DIY screen by hand and checks the saved file's
 * centre pixel. The second recreates the decorate screen and checks that each page reloads its own
 * class.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.DiyDecorateActivity;
import com.jalvaza.store.context.DiyWallpaperActivity;
import com.jalvaza.store.crop.CropImageView;
import com.jalvaza.store.view.HSViewTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 74: a cropped DIY wallpaper is decorated with a decoration picked by class, then saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyDecorateActivityTest {

	/**
	 * Runs after every test, pass or fail, ending what Phone.start began so nothing carries into
	 * the next test.
	 */
	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void pickedDecorationIsDrawnOnTheSavedWallpaper() throws Exception {
		Context context = Phone.start();
		final DiyWallpaperActivity diy = DiyWallpaperActivityTest.pickAndCrop(context);

		diy.findViewById(R.id.decorate).performClick();
		// Robolectric only records the decorate screen as started, so the test builds it itself
		// from the recorded intent.
		ShadowActivity.IntentForResult open = shadowOf(diy).getNextStartedActivityForResult();
		// The DIY screen must ask for the decorate screen with request code 100.
		assertEquals(100, open.requestCode);
		final DiyDecorateActivity decorate = Robolectric.buildActivity(DiyDecorateActivity.class, open.intent).setup().get();
		// the decoration classes from the server are the tabs; the first page lists its decorations
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				GridView grid = (GridView) decorate.findViewById(R.id.grid_wallpaper);
				// Classes and decorations arrive asynchronously, so this holds only once the first
				// page's grid exists and its adapter has at least one entry.
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		// The HSViewTab's first child holds one view per decoration class, and four classes are
		// expected.
		LinearLayout tabs = (LinearLayout) ((HSViewTab) decorate.findViewById(R.id.hs_view)).getChildAt(0);
		assertEquals(4, tabs.getChildCount());
		GridView grid = (GridView) decorate.findViewById(R.id.grid_wallpaper);
		grid.performItemClick(null, 0, 0);
		assertTrue(decorate.isFinishing());
		// Robolectric does not pass results between screens by itself, so the decorate screen's
		// result code and intent are delivered to the DIY screen here, as on a real return.
		shadowOf(diy).receiveResult(open.intent, shadowOf(decorate).getResultCode(), shadowOf(decorate).getResultIntent());

		// the decoration (a pale picture from the server) is loaded and laid over the middle of the red wallpaper
		final CropImageView crop = (CropImageView) diy.findViewById(R.id.crop_image);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				Bitmap b = crop.getCroppedBitmap(1);
				// A red pixel has a low green channel, so green above 150 at the centre can only
				// come from the decoration.
				return Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) > 150;
			}
		});
		// The same centre check is repeated on the decoded saved file, so the decoration must
		// survive the save and not only the on-screen preview.
		File saved = DiyWallpaperActivityTest.savedWallpaper(diy);
		Bitmap wallpaper = BitmapFactory.decodeFile(saved.getPath());
		int center = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
		assertTrue(Color.green(center) > 150);
	}

	/** After a rotation the system creates the screen anew: its pages are back, each listing its own class's decorations. */
	@Test
	public void pagesListTheirClassesAgainAfterTheScreenIsRecreated() throws Exception {
		Context context = Phone.start();
		DiyWallpaperActivity diy = DiyWallpaperActivityTest.pickAndCrop(context);
		diy.findViewById(R.id.decorate).performClick();
		// The controller is kept, not just the activity, so that this same screen can be recreated
		// below.
		final ActivityController<DiyDecorateActivity> decorate = Robolectric.buildActivity(DiyDecorateActivity.class,
				shadowOf(diy).getNextStartedActivityForResult().intent).setup();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				GridView grid = (GridView) decorate.get().findViewById(R.id.grid_wallpaper);
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});

		// After recreate, decorate.get() returns the new instance, so views must be looked up on
		// it again.
		decorate.recreate();
		// 推荐 (its four recommended decorations) and the page beside it, 贴纸 (its three)
		final ViewPager pager = (ViewPager) decorate.get().findViewById(R.id.pager);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// Holds one count per GridView in the pager, with a missing adapter counted as 0;
				// a set makes the pager's child order irrelevant.
				Set<Integer> counts = new HashSet<Integer>();
				for (GridView grid : Phone.find(pager, GridView.class)) {
					counts.add(grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
				}
				// Holds only when the counts are exactly {4, 3}. Two pages showing the same class
				// would collapse to one entry, and an empty page would add 0, so either case keeps
				// waiting.
				return counts.equals(new HashSet<Integer>(Arrays.asList(4, 3)));
			}
		});
	}
}
