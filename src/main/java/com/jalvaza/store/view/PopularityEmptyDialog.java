package com.jalvaza.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.jalvaza.picturestore.R;

/**
 * 还没有人气（没有自己做的主题）时的提示框：“去做一套”与“取消”按钮的动作由调用者设置
 */
public class PopularityEmptyDialog extends Dialog {

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	public PopularityEmptyDialog(Activity activity, int style) {
		super(activity, style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_empty_dialog);
		findViewById(R.id.dialog_ok).setOnClickListener(okListener);
		findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);
	}

	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
}
