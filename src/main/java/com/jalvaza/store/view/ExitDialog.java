/*
 * A confirmation dialog whose OK and cancel clicks run listeners supplied by the caller.
 * Subclasses swap in another layout through getLayoutId.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.jalvaza.picturestore.R;

/**
 * 退出确认框：“退出”与“取消”按钮的动作由调用者设置
 */
public class ExitDialog extends Dialog {

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	public ExitDialog(Activity activity, int style) {
		super(activity, style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// The listeners are read once, in onCreate, so set them before the dialog is first shown.
		// A null listener leaves that button with no click action.
		findViewById(R.id.dialog_ok).setOnClickListener(okListener);
		findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);
	}

	/**
	 * An override must return a layout that contains both dialog_ok and dialog_cancel.
	 */
	protected int getLayoutId() {
		return R.layout.exit_dialog;
	}

	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
}
