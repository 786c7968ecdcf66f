/*
 * Holds a saving flag that CropImageView reads through its owner field, so it ignores touches
 * while a save runs.
 */
package com.jalvaza.store.crop;

import android.app.Activity;

/**
 * 裁剪界面的基类：保存过程中 CropImageView 不再响应手势
 */
public class BaseCropActivity extends Activity {

	private boolean saving;

	public boolean isSaving() {
		return saving;
	}

	public void setLoading(boolean loading) {
		saving = loading;
	}
}
