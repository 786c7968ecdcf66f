package com.example.zzb.screenlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.appsdk.wvHandler;
import com.jalvaza.launcher3d.util.Logger;
import com.example.screenlock.util.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空的launcher 用于启动器设置为默认后, 通过按home键来启动下载的其它home
 */
public class EmptyLauncher extends Activity {
	/**
	 * Filled in onCreate before showLauncherChooser runs, since the chooser builds its entries
	 * from it.
	 */
	List<ResolveInfo> resolveInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.empty_launcher);

		Intent service = new Intent(this, LockService.class);
		startService(service);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		resolveInfos = getPackageManager().queryIntentActivities(intent, 0);

		String last = AppPrefs.getDefaultLauncher(this);
		Logger.log("get home --- > " + resolveInfos.size() + " " + last);
		// An empty string also counts as no choice, which is what the failure path below stores.
		if (last == null || TextUtils.isEmpty(last)) {
			// 显示选择
			showLauncherChooser();
		} else {
			// If the saved package no longer resolves, startActivity throws, the saved value is
			// cleared and the chooser is shown. The early return keeps this activity open behind
			// the dialog.
			try {
				intent.setPackage(last);
				startActivity(intent);
			} catch (Exception e) {
				AppPrefs.setDefaultLauncher(this, "");
				showLauncherChooser();
				return;
			}
			finish();
		}
	}

	private void showLauncherChooser() {
		List<String> packageNames = new ArrayList<String>(); // 不包含 当前应用包名
		List<Drawable> icons = new ArrayList<Drawable>(); // 不包含 当前应用包名
		PackageManager pm = getPackageManager();
		// Maps each shown label back to its package, since the dialog reports only the index of
		// the chosen label.
		final HashMap<String, String> names = new HashMap<String, String>();
		for (ResolveInfo r : resolveInfos) {
			Logger.log("get home --- > " + r.activityInfo.packageName);
			// This app's own home entry is left out so it cannot be chosen as the target.
			if (!getPackageName().equals(r.activityInfo.packageName)) {
				final String appName = r.loadLabel(pm) + "";
				Drawable drawable = r.loadIcon(pm);
				packageNames.add(appName);
				names.put(appName, r.activityInfo.packageName);
				icons.add(drawable);
			}
		}

		final String[] labelArray = new String[packageNames.size()];
		final Drawable[] drawableArray = new Drawable[icons.size()];
		// Both lists grow together, so index i in each array describes the same launcher.
		for (int i = 0; i < packageNames.size(); i++) {
			labelArray[i] = packageNames.get(i);
			drawableArray[i] = icons.get(i);
		}
		final ChooseDialog dialog = new ChooseDialog(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.setTitleText("选择需要跳转的桌面应用");
		dialog.populateChoices(drawableArray, labelArray, -1,
				new ChooseDialog.OnChoiceListener() {
					@Override
					public void onOptionChecked(int which, View currentView) {
						final String label = labelArray[which];
						String packageName = names.get(label);
						AppPrefs.setDefaultLauncher(EmptyLauncher.this,
								packageName);
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setPackage(packageName);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}
				});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		wvHandler.handleBack(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
