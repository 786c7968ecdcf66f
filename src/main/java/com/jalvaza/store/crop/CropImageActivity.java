/*
 * Loads the picture named by the intent's data, shows it in a crop view framed by the requested
 * aspect ratio, circle and grid options, and on done writes the cropped bitmap as JPEG to the
 * EXTRA_OUTPUT uri. The image is decoded scaled down by a power of two, and the same sampleSize
 * field is handed to the crop view when cutting, so both calls see the same value.
 */
package com.jalvaza.store.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.jalvaza.picturestore.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * CropHelper.start 打开的裁剪界面：按给定宽高比框选图片，结果写到 MediaStore.EXTRA_OUTPUT，
 * 图片读不到时返回 CropHelper.RESULT_ERROR
 */
public class CropImageActivity extends BaseCropActivity implements View.OnClickListener {

	private static final int MAX_SIZE = 2048;

	private CropImageView cropImageView;
	private Uri outputUri;
	private int sampleSize = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		Intent intent = getIntent();
		outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		cropImageView.owner = this;
		cropImageView.setFrame(intent.getIntExtra(CropHelper.EXTRA_ASPECT_X, 0),
				intent.getIntExtra(CropHelper.EXTRA_ASPECT_Y, 0),
				intent.getBooleanExtra(CropHelper.EXTRA_CIRCLE, false),
				intent.getBooleanExtra(CropHelper.EXTRA_SHOW_GRID, false));
		findViewById(R.id.crop_done).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);

		CropData data = loadSource(intent.getData());
		if (data == null) {
			setResult(CropHelper.RESULT_ERROR);
			finish();
			return;
		}
		cropImageView.setCropData(data, true);
		// Centering runs from a posted runnable so it happens after layout, when the view has a
		// size.
		cropImageView.post(new Runnable() {
			@Override
			public void run() {
				cropImageView.centerCrop(true, true);
			}
		});
	}

	private CropData loadSource(Uri source) {
		if (source == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(source);
			BitmapFactory.decodeStream(in, null, options);
			CropUtils.closeQuietly(in);
			// Doubles the sample size until both sides fit 2048 px; for a 5000 x 3000 image it
			// goes 1, 2, 4 and decodes at 1250 x 750.
			while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
				sampleSize <<= 1;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				return null;
			}
			return new CropData(bitmap, CropUtils.getExifRotation(CropUtils.getFilePath(this, getContentResolver(), source)));
		} catch (Exception e) {
			// Any failure, including running out of memory, yields null so onCreate reports an
			// error.
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			CropUtils.closeQuietly(in);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.crop_done && !isSaving()) {
			setLoading(true);
			Bitmap result = cropImageView.getCroppedBitmap(sampleSize);
			OutputStream out = null;
			try {
				out = getContentResolver().openOutputStream(outputUri);
				boolean ok = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// The result intent carries the output uri back; a failed compress still returns
				// it, but with RESULT_ERROR.
				setResult(ok ? Activity.RESULT_OK : CropHelper.RESULT_ERROR, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
			} catch (Exception e) {
				setResult(CropHelper.RESULT_ERROR);
			} finally {
				CropUtils.closeQuietly(out);
			}
			setLoading(false);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cropImageView.reset();
	}
}
