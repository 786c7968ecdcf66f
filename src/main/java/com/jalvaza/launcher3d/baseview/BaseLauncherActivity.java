/*
 * Base activity that inflates the subclass layout and builds a shared loading dialog during
 * onCreate, then calls initViews and initData in that order; showLoading and hideLoading post to
 * the UI thread, so they can be called from any thread.
 */
package com.jalvaza.launcher3d.baseview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.baseframework.R;
import com.nordenex.quwensdk.ui.base.BaseActivity;

/**
 * activity 基类
 * 
 */
public abstract class BaseLauncherActivity extends BaseActivity {

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initLayout must run first because it sets the content view that findView lookups in
		// initViews rely on, and it also creates loadingDialog.
		initLayout();
		initViews();
		initData();
	}

	private void initLayout() {
		int id = getLayoutId();

		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(id, null);

		setContentView(layout);

		loadingDialog = new Dialog(this, R.style.DownloadAppDialog);
		loadingDialog.setContentView(R.layout.layout_loading_dialog);
		
	}

	/**
	 * If this is called before onCreate has run initLayout, loadingDialog is still null.
	 */
	protected void showLoading() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingDialog.show();
			}
		});
		
	}

	protected void hideLoading() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
	 * the caller's assignment.
	 */
	protected <T extends View>T findView(int id){
		return (T) findViewById(id);
	}
	
	@Override
	protected int setContainerViewId() {
		return getLayoutId();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		Logger.log("on touch activity --- > " + ev.getAction());
		
		return super.dispatchTouchEvent(ev);
	}
	
	protected abstract void initData();

	protected abstract void initViews();

	protected abstract int getLayoutId();
}
