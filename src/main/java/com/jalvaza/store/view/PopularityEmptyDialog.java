/*
 * Reuses the confirmation dialog's OK and cancel wiring with its own layout, which must therefore
 * contain dialog_ok and dialog_cancel.
 */
package com.jalvaza.store.view;

import android.app.Activity;

import com.jalvaza.picturestore.R;

/**
 * 还没有人气（没有自己做的主题）时的提示框：“去做一套”与“取消”按钮的动作由调用者设置
 */
public class PopularityEmptyDialog extends ExitDialog {

	public PopularityEmptyDialog(Activity activity, int style) {
		super(activity, style);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popularity_empty_dialog;
	}
}
