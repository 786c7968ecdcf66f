/*
 * Small helpers for the crop flow: closing a stream while ignoring errors, reading an EXIF
 * rotation, turning a file or content Uri into a path, and running a job on a new thread behind a
 * progress dialog. The first three helpers return nothing, 0 or null instead of throwing on null
 * input or read errors.
 */
package com.jalvaza.store.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;

public class CropUtils {

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** EXIF 中记录的旋转角度 */
	public static int getExifRotation(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three pure rotations map to degrees; flipped, undefined or other
			// orientations read as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file counts as unrotated.
			return 0;
		}
	}

	/** file:// 直接取路径，content:// 从媒体库查路径 */
	public static String getFilePath(Context context, ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// Asks the provider for the media data column; a provider without it, or any query
				// failure, yields null.
				cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index != -1) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
			} finally {
				// The cursor is closed on every path, including after the early return.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** 显示等待框，后台执行 job，完成后在 handler 线程关闭等待框 */
	public static void showWaitDialog(Activity activity, String title, String message, final Runnable job,
			final Handler handler) {
		// Indeterminate and not cancelable, so it stays up until the job ends.
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The finally closes the dialog even if the job throws; the exception still
					// ends the background thread.
					job.run();
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
}
