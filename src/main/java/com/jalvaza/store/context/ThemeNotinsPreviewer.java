/*
 * Shows the preview images of a theme or live wallpaper that exists as an APK file but is not
 * installed, with buttons to apply or install it, delete the file, or go back. onCreate reads the
 * package name, APK path and type from the intent, then loads previews with
 * ThemeLoader.loadThemeFromFile and feeds them to the gallery and page indicator. The type string
 * selects the title, the apply action, the delete prompt and the broadcast sent after the file is
 * deleted. It must match TYPE_THEME or TYPE_LIVE_WALLPAPER for those branches to run.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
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
 * 未安装主题预览
 * 
 */
public class ThemeNotinsPreviewer extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Values expected in the "type" extra, which is compared against them with equals throughout.
	 */
	public static String TYPE_THEME = "theme";
	public static String TYPE_LIVE_WALLPAPER = "livewallpaper";
	private PreviewPager indicator;
	private Gallery gallery;
	private ThemeResources themeInfo;
	private String packageName;
	/**
	 * Path of the APK file on storage; it is passed to the loading, applying, installing and
	 * deleting steps.
	 */
	private String apkPath;
	private NotinsPreviewAdapter adapter;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_previews);
		ImageView imageview = (ImageView) findViewById(R.id.image_padding_themeinpreview);
		LayoutParams linelayout = new LayoutParams(LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(this));
		imageview.setLayoutParams(linelayout);
		Button apply = (Button) findViewById(R.id.theme_preview_apply);
		apply.setOnClickListener(this);
		// Both buttons start with their install and delete labels; a theme then relabels apply as
		// launch, while a live wallpaper keeps install.
		apply.setText(R.string.install);
		Button delete = (Button) findViewById(R.id.theme_preview_delete);
		delete.setOnClickListener(this);
		delete.setText(R.string.delete);
		findViewById(R.id.theme_preview_back).setOnClickListener(this);
		indicator = (PreviewPager) findViewById(R.id.theme_preview_indicator);
		gallery = (Gallery) findViewById(R.id.theme_preview_gallery);
		Intent intent = getIntent();
		packageName = intent.getStringExtra("package_name");
		apkPath = intent.getStringExtra("apkPath");
		type = intent.getStringExtra("type");
		// The "type" extra is required, because equals is called on it here and in onClick and a
		// missing extra throws.
		if (type.equals(TYPE_THEME)) {
			((TextView) findViewById(R.id.theme_preview_title)).setText("主题预览");
			apply.setText(R.string.launch);
		} else if (type.equals(TYPE_LIVE_WALLPAPER)) {
			((TextView) findViewById(R.id.theme_preview_title)).setText("动态壁纸预览");
		}
		themeInfo = ThemeLoader.loadThemeFromFile(this, packageName, apkPath);
		// A file that cannot be loaded shows a toast and closes the screen before the gallery is
		// set up.
		if (themeInfo == null) {
			Toast.makeText(this, R.string.theme_not_exist, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		if (packageName.equals(StorageConfig.launcherPackages)) {
			findViewById(R.id.theme_preview_delete).setEnabled(false);
		}
		adapter = new NotinsPreviewAdapter(this, themeInfo.getPreviews());
		gallery.setAdapter(adapter);
		// The indicator gets one item per preview and tracks the gallery's selected position.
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.theme_preview_apply) {
			// A theme is applied straight from its APK path without installing; any other type is
			// sent to installApk.
			if (type.equals(TYPE_THEME)) {
				ThemeManager.applyTheme(ThemeNotinsPreviewer.this, packageName,
						apkPath);
			} else {
				ThemeManager.getInstance(ThemeNotinsPreviewer.this).installApk(
						apkPath);
			}
		} else if (id == R.id.theme_preview_delete) {
			AlertDialog.Builder b;
			try {
				// 旧系统没有这个构造方法时会抛出NoSuchMethodError。
				b = new AlertDialog.Builder(ThemeNotinsPreviewer.this,
						AlertDialog.THEME_HOLO_LIGHT);
			} catch (NoSuchMethodError e) {
				b = new AlertDialog.Builder(ThemeNotinsPreviewer.this);
			}
			// A type other than the two constants leaves the dialog without a message.
			if (type.equals(TYPE_THEME)) {
				b.setMessage(R.string.ensure_delete_theme);
			} else if (type.equals(TYPE_LIVE_WALLPAPER)) {
				b.setMessage(R.string.ensure_delete_livewallpaper);
			}
			b.setPositiveButton(R.string.affirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The deletion broadcast is sent only if the file was really removed,
							// with the action chosen by type and the package name as an extra; the
							// screen closes either way.
							boolean deleted = ThemeManager.deleteFile(apkPath);
							if (deleted) {
								if (type.equals(TYPE_THEME)) {
									Intent intent = new Intent(
											"con.jalvaza.launcher.action.DELETE_THEME");
									intent.putExtra("package_name", packageName);
									sendBroadcast(intent);
								} else if (type.equals(TYPE_LIVE_WALLPAPER)) {
									Intent intent = new Intent(
											"con.jalvaza.launcher.action.DELETE_LIVEWALLPAPER");
									intent.putExtra("package_name", packageName);
									sendBroadcast(intent);
								}
							}
							ThemeNotinsPreviewer.this.finish();
						}
					}).setNegativeButton(com.android.volley.R.string.cancel, null).show();
		} else if (id == R.id.theme_preview_back) {
			finish();
		}
	}

	/**
	 * Same cell layout as the installed-theme previewer: one FrameLayout holding a centered,
	 * fitted ImageView for each preview drawable.
	 */
	private class NotinsPreviewAdapter extends ArrayAdapter<Drawable> {
		public NotinsPreviewAdapter(Context context, List<Drawable> previews) {
			super(context, 0, previews);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout convert;
			if (convertView == null) {
				ImageView iamgeview = new ImageView(getContext());
				iamgeview.setBackgroundResource(R.drawable.theme_preview_bg);
				iamgeview.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convert = new FrameLayout(getContext());
				convert.addView(iamgeview,
						new FrameLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT,
								Gravity.CENTER));
				convert.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			} else {
				// Recycled views come only from this adapter, so the FrameLayout cast holds and
				// the ImageView is at child 0.
				convert = (FrameLayout) convertView;
			}
			Drawable res = getItem(position);
			((ImageView) convert.getChildAt(0)).setImageDrawable(res);
			return convert;
		}
	}

	/**
	 * super.onBackPressed is not called; the back key is handled by wvHandler alone.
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
}
