/*
 * A loading dialog that, when created, puts its optional message into dialog_message. With no
 * message, the layout's own text stays.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvaza.picturestore.R;

/**
 * 转圈的加载框，可带一句提示
 */
public class ProgressDialog2 extends Dialog {

	private String message;

	public ProgressDialog2(Activity activity, int style) {
		this(activity, style, null);
	}

	public ProgressDialog2(Activity activity, int style, String message) {
		super(activity, style);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog2);
		// The message is applied only in onCreate, so it has to be passed to the constructor.
		if (message != null) {
			((TextView) findViewById(R.id.dialog_message)).setText(message);
		}
	}
}
