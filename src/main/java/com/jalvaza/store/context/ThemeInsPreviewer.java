/*
 * Shows the preview images of an installed theme package and lets the user apply it, uninstall it
 * or go back. onCreate reads the package name, the package in use and a type from the launching
 * intent. It loads the theme through ThemeLoader, fills the Gallery through InsPreviewAdapter and
 * keeps the PreviewPager indicator on the selected position. Applying either launches the theme
 * package itself or hands the theme to the first installed launcher listed in StorageConfig,
 * showing a progress dialog that closes the screen after four seconds. A package-removed receiver,
 * registered only after the theme loads, finishes the screen when this package is uninstalled, and
 * onDestroy removes the dialog and the receiver.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.theme.impl.ThemeLoader;
import com.jalvaza.store.theme.impl.ThemeManager;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.PreviewPager;
import com.sdk.wvHandler;

import java.util.List;

/**
 * 
 * 已安装主题预览
 * 
 */
public class ThemeInsPreviewer extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Page indicator whose current item follows the gallery selection.
	 */
	private PreviewPager indicator;
	private Gallery gallery;
	private ThemeResources themeInfo;
	private String packageName;
	/**
	 * Package name of the theme currently in use, from the "ThemeUsing" extra; when it equals
	 * packageName, the apply button is disabled and deleting asks for confirmation first.
	 */
	private String usingPackageName;
	/**
	 * Comes from the "Type" extra and may be null; a value ending in "livewallpaper" makes apply
	 * launch the package directly.
	 */
	private String type;
	/**
	 * Set only by showProgressDialog and cleared whenever it is dismissed, so a non-null value
	 * means the apply countdown is still pending.
	 */
	private ProgressDialog progressDialog;
	private InsPreviewAdapter adapter;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_previews);
		// The spacer image is given the status bar height, so the rest of the layout starts below
		// the status bar.
		ImageView imageview = (ImageView) findViewById(R.id.image_padding_themeinpreview);
		LayoutParams linelayout = new LayoutParams(LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(this));
		imageview.setLayoutParams(linelayout);
		findViewById(R.id.theme_preview_apply).setOnClickListener(this);
		findViewById(R.id.theme_preview_delete).setOnClickListener(this);
		findViewById(R.id.theme_preview_back).setOnClickListener(this);
		indicator = (PreviewPager) findViewById(R.id.theme_preview_indicator);
		gallery = (Gallery) findViewById(R.id.theme_preview_gallery);
		Intent intent = getIntent();
		packageName = intent.getStringExtra("packname");
		usingPackageName = intent.getStringExtra("ThemeUsing");
		type = intent.getStringExtra("Type");
		themeInfo = ThemeLoader.loadTheme(this, packageName);
		// Returning here skips the receiver registration below, which is why onDestroy has to
		// tolerate an unregistered receiver.
		if (themeInfo == null) {
			Toast.makeText(this, R.string.theme_not_exist, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		titleView = (TextView) findViewById(R.id.theme_preview_title);
		titleView.setText(themeInfo.getAppName());
		// 列表中的包不能删除
		if (SystemUtils.containsInConfigList(packageName)) {
			// The delete button is both disabled and hidden for packages in the config list.
			findViewById(R.id.theme_preview_delete).setEnabled(false);
			findViewById(R.id.theme_preview_delete).setVisibility(View.GONE);
			((Button) findViewById(R.id.theme_preview_delete))
					.setTextColor(getResources().getColor(R.color.gray_color));
		}
		// 如果是当前正在使用的主题
		if (packageName.equals(usingPackageName)) {
			((Button) findViewById(R.id.theme_preview_apply))
					.setText(R.string.using_now);
			((Button) findViewById(R.id.theme_preview_apply))
					.setTextColor(getResources().getColor(R.color.gray_color));
			findViewById(R.id.theme_preview_apply).setEnabled(false);
		}
		// One gallery page per preview drawable; the indicator gets the same count and starts at
		// page 0.
		adapter = new InsPreviewAdapter(this, themeInfo.getPreviews());
		gallery.setAdapter(adapter);
		indicator.setTotalItems(adapter.getCount());
		indicator.setCurrentItem(0);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				indicator.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Package removals carry a "package:" data URI, so the filter needs that scheme or no
		// removal broadcast matches.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageRemovedReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window, and clearing the field makes
		// a still-pending dismissProgressAndFinish do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		themeInfo = null;
		try {
			unregisterReceiver(packageRemovedReceiver);
		} catch (IllegalArgumentException e) {
			// 主题不存在时接收器未注册
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.theme_preview_apply) {
			// For example, a type of "livewallpaper" launches the package itself and skips the
			// launcher hand-off.
			if (type != null && type.endsWith("livewallpaper")) {
				SystemUtils.launchApp(ThemeInsPreviewer.this, packageName);
			} else {
				// The lookup runs 100 ms later on the button's message queue, after this click
				// handler has returned.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						String otherLauncherPkgName = SystemUtils
								.findFirstInstalledPackage(
										ThemeInsPreviewer.this,
										StorageConfig.launcherPackages);
						// A null result means none of StorageConfig.launcherPackages is installed,
						// so the theme package itself is launched instead.
						if (otherLauncherPkgName != null) {
							showProgressDialog();
							// Starts the activity with that fixed class name inside the launcher
							// package that was found, passing the theme package under the "theme"
							// extra.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setComponent(new ComponentName(
									otherLauncherPkgName,
									"com.jalvaza.launcher3d.Launcher"));
							intent.putExtra("theme", packageName);
							startActivity(intent);
							// 四秒后强制消失对话框
							gallery.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The dialog is not cancelable, so this timed call is what
									// ends it; it also shows the finish toast and closes the
									// preview.
									dismissProgressAndFinish();
								}
							}, 4000);
						} else {
							SystemUtils.launchApp(ThemeInsPreviewer.this,
									packageName);
						}
					}
				}, 100);
			}
		} else if (id == R.id.theme_preview_delete) {
			// Uninstalling the theme in use first needs the user's confirmation; any other theme
			// is uninstalled at once. Either way, packageRemovedReceiver closes this screen once
			// the system reports the removal.
			if (packageName.equals(usingPackageName)) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("当前主题正在被使用，确定要卸载吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ThemeManager.getInstance(ThemeInsPreviewer.this)
										.uninstallPackage(packageName);
							}
						}).setNegativeButton("取消", null).show();
			} else {
				ThemeManager.getInstance(this).uninstallPackage(packageName);
			}
		} else if (id == R.id.theme_preview_back) {
			finish();
		}
	}

	/**
	 * Builds a non-cancelable dialog and stores it in the field after show, so onDestroy and
	 * dismissProgressAndFinish can find it.
	 */
	private void showProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.theme_prompt);
		progressDialog.setMessage(getString(R.string.using_theme));
		progressDialog.setCancelable(false);
		progressDialog.show();
		this.progressDialog = progressDialog;
	}

	/**
	 * Does nothing when the dialog is already gone, so the finish toast shows at most once per
	 * dialog.
	 */
	private void dismissProgressAndFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;

			Toast.makeText(ThemeInsPreviewer.this, R.string.theme_use_finish,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Gallery adapter over the theme's preview drawables; each one is shown centered and fitted
	 * inside an ImageView wrapped in a FrameLayout.
	 */
	private class InsPreviewAdapter extends ArrayAdapter<Drawable> {

		public InsPreviewAdapter(Context context, List<Drawable> previews) {
			super(context, 0, previews);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout convert;
			// A new cell is a FrameLayout holding one ImageView; Gallery.LayoutParams is used
			// because the Gallery is its parent.
			if (convertView == null) {
				ImageView iamgeview = new ImageView(getContext());
				iamgeview.setBackgroundResource(R.drawable.theme_preview_bg);
				iamgeview.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convert = new FrameLayout(getContext());
				convert.addView(iamgeview,
						new FrameLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT,
								Gravity.CENTER));
				convert.setLayoutParams(new Gallery.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				// Recycled views come only from this adapter, so the cast holds and child 0 is
				// always the ImageView.
				convert = (FrameLayout) convertView;
			}
			Drawable res = getItem(position);
			((ImageView) convert.getChildAt(0)).setImageDrawable(res);
			return convert;
		}
	}

	/**
	 * super.onBackPressed is not called, so the back key does not run the default finish here; the
	 * key is passed to wvHandler instead.
	 */
	@Override
	public void onBackPressed() {
		// 返回键交给wvHandler处理
		wvHandler.handleBack(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes this screen when the removed package's data string equals "package:" plus
	 * packageName, for example "package:a.b" for packageName "a.b"; removals of other packages are
	 * ignored.
	 */
	private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (packageName != null
						&& ("package:" + packageName).equals(intent
								.getDataString())) {
					ThemeInsPreviewer.this.finish();
				}
			}
		}
	};
}
