/*
 * Builds the Intent that starts CropImageActivity for a source Uri. The Intent carries the output
 * Uri and optional aspect, circle and grid extras. Calls chain from of through the setters to
 * start, and the result returns under REQUEST_CROP, where getOutput reads the Uri. pickImage
 * separately opens a picker for any image type.
 */
package com.jalvaza.store.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图 (请求码 9162) 与裁剪 (请求码 6709) 的入口；裁剪结果的 Uri 在 MediaStore.EXTRA_OUTPUT 中
 */
public class CropHelper {

	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_CIRCLE = "circle";
	static final String EXTRA_SHOW_GRID = "show_grid";

	private Intent cropIntent;

	private CropHelper(Uri source, Uri output) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	}

	public static CropHelper of(Uri source, Uri output) {
		return new CropHelper(source, output);
	}

	public CropHelper aspectRatio(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public CropHelper setCircle(boolean circle) {
		cropIntent.putExtra(EXTRA_CIRCLE, circle);
		return this;
	}

	public CropHelper setShowGrid(boolean showGrid) {
		cropIntent.putExtra(EXTRA_SHOW_GRID, showGrid);
		return this;
	}

	/**
	 * The target class is set only here, so one helper can be started from any activity. That
	 * activity's onActivityResult then receives REQUEST_CROP.
	 */
	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * Returns null when the result carries no output extra.
	 */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
