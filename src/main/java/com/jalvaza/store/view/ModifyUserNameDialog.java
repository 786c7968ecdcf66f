/*
 * Lets the user edit their nickname. onCreate prefills the field from LocalResourceCache.userInfo.
 * The OK path trims the input, writes it into that shared userInfo object and then calls the
 * listener.
 */
package com.jalvaza.store.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;

/**
 * 修改昵称：确定后写入当前用户信息并通知 OnUserInfoChangedListener（由它显示并经 reviseinfo 接口保存）
 */
public class ModifyUserNameDialog extends Dialog implements View.OnClickListener {

	public interface OnUserInfoChangedListener {
		void onUserInfoChanged();
	}

	private OnUserInfoChangedListener listener;
	private EditText nameInput;

	public ModifyUserNameDialog(Context context, int style) {
		super(context, style);
	}

	public void setOnUserInfoChangedListener(OnUserInfoChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_name_dialog);
		nameInput = (EditText) findViewById(R.id.user_name_input);
		if (LocalResourceCache.userInfo != null && LocalResourceCache.userInfo.name != null) {
			nameInput.setText(LocalResourceCache.userInfo.name);
			// Places the cursor after the prefilled name.
			nameInput.setSelection(nameInput.getText().length());
		}
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than cancel is treated as OK.
		if (v.getId() == R.id.dialog_cancel) {
			dismiss();
			return;
		}
		String name = nameInput.getText().toString().trim();
		// A name made only of whitespace trims to empty and is rejected with a toast. The dialog
		// stays open for another try.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no current user, nothing is stored and the listener is not called, but the dialog
		// still closes.
		if (LocalResourceCache.userInfo != null) {
			LocalResourceCache.userInfo.name = name;
			if (listener != null) {
				listener.onUserInfoChanged();
			}
		}
		dismiss();
	}
}
