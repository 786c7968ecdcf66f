package com.jalvaza.store.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

	/** 200x100, left half red, right half blue */
	private static Bitmap halves() {
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				b.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
			}
		}
		return b;
	}

	private static CropImageView laidOut(int w, int h) {
		CropImageView view = new CropImageView(Robolectric.buildActivity(Activity.class).setup().get());
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		return view;
	}

	@Test
	public void centerCropReturnsTheFramedRegionAtTheOriginalScale() {
		CropImageView view = laidOut(100, 100);
		assertNull(view.getCroppedBitmap(1));
		view.setCropData(new CropData(halves(), 0), true);
		assertEquals(1f, view.getScale(), 0.001f);

		view.centerCrop(true, true);
		Bitmap crop = view.getCroppedBitmap(1);
		assertEquals(100, crop.getWidth());
		assertEquals(100, crop.getHeight());
		assertEquals(Color.RED, crop.getPixel(10, 50));
		assertEquals(Color.BLUE, crop.getPixel(90, 50));

		// decoded at 1/2: the crop is given at the original size
		Bitmap big = view.getCroppedBitmap(2);
		assertEquals(200, big.getWidth());
		assertEquals(200, big.getHeight());
	}

	@Test
	public void panAndZoomKeepTheImageOverTheFrame() {
		CropImageView view = laidOut(100, 100);
		view.setCropData(new CropData(halves(), 0), true);
		view.centerCrop(true, true);

		view.panBy(1000, 1000);
		RectF image = view.getImageRect();
		assertEquals(0f, image.left, 0.01f);
		assertEquals(0f, image.top, 0.01f);
		assertEquals(Color.RED, view.getCroppedBitmap(1).getPixel(95, 50));

		view.panBy(-1000, 0);
		assertEquals(100f, view.getImageRect().right, 0.01f);

		view.zoomTo(0.2f, 50, 50); // never below the fitted size, centred
		assertEquals(1f, view.getScale(), 0.001f);
		assertEquals(50f, view.getImageRect().centerY(), 0.01f);
	}

	@Test
	public void rotatedDataAndDecorationAreInTheCrop() {
		CropData data = new CropData(halves(), 90);
		assertEquals(100, data.getWidth());
		assertEquals(200, data.getHeight());

		CropImageView view = laidOut(100, 200);
		view.setCropData(data, true);
		Bitmap sticker = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		sticker.eraseColor(Color.GREEN);
		CropHelper2 helper = new CropHelper2(view, sticker);
		helper.setMatrix(view.getUnrotatedMatrix(), new Rect(0, 0, 100, 200), new RectF(40, 90, 60, 110), true);
		helper.setFill(true);
		view.applyCropHelper(helper);

		Bitmap crop = view.getCroppedBitmap(1);
		assertEquals(100, crop.getWidth());
		assertEquals(200, crop.getHeight());
		assertEquals(Color.GREEN, crop.getPixel(50, 100));
		// rotated 90 degrees clockwise: the red left half is now on top
		assertEquals(Color.RED, crop.getPixel(50, 20));
		assertEquals(Color.BLUE, crop.getPixel(50, 180));
	}

	@Test
	public void cropActivityWritesTheChosenRegionAtTheAskedAspect() throws Exception {
		File source = File.createTempFile("src", ".png");
		FileOutputStream out = new FileOutputStream(source);
		halves().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File output = File.createTempFile("cropped", ".jpg");

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		CropHelper.of(Uri.fromFile(source), Uri.fromFile(output)).aspectRatio(9, 8).setCircle(false).setShowGrid(false)
				.start(caller);
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), started.getComponent().getClassName());

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started).setup().get();
		View cropView = crop.findViewById(com.jalvaza.picturestore.R.id.crop_image);
		cropView.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		cropView.layout(0, 0, 360, 600);
		((CropImageView) cropView).centerCrop(true, true);
		crop.findViewById(com.jalvaza.picturestore.R.id.crop_done).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Uri result = CropHelper.getOutput(shadowOf(crop).getResultIntent());
		assertEquals(Uri.fromFile(output), result);
		Bitmap written = BitmapFactory.decodeStream(new java.io.FileInputStream(output));
		assertNotNull(written);
		// the 9:8 frame over the 200x100 image covers its full height: 112x100 of it
		assertEquals(100, written.getHeight());
		assertEquals(9f / 8f, written.getWidth() / (float) written.getHeight(), 0.02f);
	}

	@Test
	public void cropActivityAnswers404WhenTheImageCannotBeRead() {
		Intent intent = new Intent().setData(Uri.fromFile(new File("/nonexistent.png")))
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/tmp/x.jpg")));
		intent.setClassName("com.jalvaza.picturestore", CropImageActivity.class.getName());
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		assertEquals(CropHelper.RESULT_ERROR, shadowOf(crop).getResultCode());
	}
}
