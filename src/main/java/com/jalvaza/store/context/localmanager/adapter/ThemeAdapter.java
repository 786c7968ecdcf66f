/*
 * Binds a list of ThemeResources into two-column grid rows, each with a cover, a title and two
 * buttons whose actions depend on whether the theme has a file path. BitmapLoader tasks on the
 * shared TaskExecutor decode the covers. Each loader passes its bitmap to showBitmap, which posts
 * to the fragment's handler, finds the row whose plain tag is still that theme and stores the
 * bitmap in a soft-reference cache. getView keeps loaderTasks in step with view recycling, so a
 * row rebound to another theme cancels the load for the theme it showed before.
 */
package com.jalvaza.store.context.localmanager.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalWallpaperFragment;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.theme.impl.ThemeManager;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ThemeAdapter extends ArrayAdapter<ThemeResources> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Covers keyed by theme. The soft references let bitmaps be reclaimed under memory pressure,
	 * so every read treats a cleared reference as a miss.
	 */
	private HashMap<ThemeResources, SoftReference<Bitmap>> bitmapCache = new HashMap<ThemeResources, SoftReference<Bitmap>>();
	/**
	 * Pending loader per theme, looked up when a row is recycled so that the old theme's load can
	 * be cancelled.
	 */
	private HashMap<ThemeResources, BitmapLoader> loaderTasks = new HashMap<ThemeResources, BitmapLoader>();
	private final int thumbnailSize = 240;
	private LocalWallpaperFragment listener;

	public ThemeAdapter(Context context, List<ThemeResources> objects, LocalWallpaperFragment listener) {
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("本地动态壁纸getview++++++++++", "------" + position + "-----" + convertView);
		ViewHolder item = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_theme, null);
			item = new ViewHolder();
			item.cover = (ImageView) convertView.findViewById(R.id.item_theme_cover);
			item.title = (TextView) convertView.findViewById(R.id.item_theme_name);
			item.applyButton = (Button) convertView.findViewById(R.id.item_theme_apply);
			item.deleteButton = (Button) convertView.findViewById(R.id.item_theme_delete);
			item.usingBadge = convertView.findViewById(R.id.item_theme_using);
			item.bottomView = convertView.findViewById(R.id.bottom_view);

			// The holder is stored under a keyed tag because the plain tag is kept for the bound
			// theme, which showBitmap searches for with findViewWithTag.
			convertView.setTag(R.id.TAG_VIEWHOLDER, item);
		} else {
			item = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		// The theme this row showed before, or null for a freshly inflated row. Retagging at once
		// means a late loader for the old theme no longer finds this row.
		ThemeResources recycledTheme = (ThemeResources) convertView.getTag();
		ThemeResources currentTheme = getItem(position);
		convertView.setTag(currentTheme);

		// This is a reference comparison. Only a change of theme restarts cover loading; rebinding
		// the same theme just reuses the cache.
		if (recycledTheme != currentTheme) {
			// Disabling stops a loader that is already sleeping, and removing it from the executor
			// stops one that has not started.
			if (recycledTheme != null) {
				BitmapLoader loader = loaderTasks.get(recycledTheme);
				if (loader != null) {
					loader.setEnabled(false);
					loaderTasks.remove(recycledTheme);
					TaskExecutor.getInstance().remove(loader);
				}
			}

			SoftReference<Bitmap> refCover = bitmapCache.get(currentTheme);
			Bitmap cover = null;
			if (refCover != null) {
				cover = refCover.get();
			}

			// When nothing is cached or the reference was cleared, a stretched placeholder is
			// shown while the loader runs.
			if (cover == null) {
				BitmapLoader loader = new BitmapLoader(listener.gridView, currentTheme);
				TaskExecutor.getInstance().execute(loader);
				loaderTasks.put(currentTheme, loader);

				item.cover.setImageResource(R.drawable.theme_loading);
				item.cover.setScaleType(ScaleType.FIT_XY);
			} else {
				item.cover.setImageBitmap(cover);
			}
		} else {
			SoftReference<Bitmap> refCover = bitmapCache.get(currentTheme);
			if (refCover != null) {
				Bitmap cover = refCover.get();
				item.cover.setImageBitmap(cover);
			}
		}

		// first position of the last row in a two-column grid
		int lastPosition = getCount() % 2 == 0 ? getCount() - 2 : getCount() - 1;

		// lastPosition is the first index of the last row. With 6 items it is 4, so positions 4
		// and 5 show bottomView; with 5 items it is also 4, so only position 4 does.
		if (position >= lastPosition) {
			item.bottomView.setVisibility(View.VISIBLE);
		} else {
			item.bottomView.setVisibility(View.GONE);
		}

		item.title.setText(currentTheme.getAppName());

		// A null path marks an installed package, so both tags carry the package name for launch
		// and uninstall. Otherwise the tags carry the file path for install and delete.
		if (currentTheme.getPath() == null) {
			item.applyButton.setTag(currentTheme.getPackageName());
			item.applyButton.setOnClickListener(new ButtonClickListener());
			item.applyButton.setText(R.string.use_theme);
			item.applyButton.setTextColor(Color.parseColor("#333333"));

			item.deleteButton.setTag(currentTheme.getPackageName());
			item.deleteButton.setOnClickListener(new ButtonClickListener());

			item.deleteButton.setText(R.string.item_uninstall);
			item.deleteButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
			item.deleteButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			item.applyButton.setText(R.string.install);
			item.applyButton.setTag(currentTheme.getPath());
			item.applyButton.setOnClickListener(new ActionClickListener());

			item.deleteButton.setText(R.string.delete);
			item.deleteButton.setTag(currentTheme.getPath());
			item.deleteButton.setBackgroundColor(Color.parseColor("#ffe060"));
			item.deleteButton.setTextColor(Color.parseColor("#333333"));
			item.deleteButton.setOnClickListener(new ActionClickListener());
		}

		return convertView;
	}

	private void showBitmap(final GridView gridView, final ThemeResources item, final Bitmap bitmap) {
		listener.handler.post(new Runnable() {

			@Override
			public void run() {
				// This runs on the handler's thread. If the row has been rebound since,
				// findViewWithTag returns null, the bitmap is neither shown nor cached, and a
				// later getView starts a new load.
				if (gridView != null) {
					View convertView = gridView.findViewWithTag(item);
					if (convertView != null) {
						ImageView coverView = (ImageView) convertView.findViewById(R.id.item_theme_cover);
						coverView.setImageBitmap(bitmap);

						bitmapCache.remove(item);
						bitmapCache.put(item, new SoftReference<Bitmap>(bitmap));
					}
				}
			}
		});
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final String pkgName;

			switch (v.getId()) {
			case R.id.item_theme_apply: // 启动安装的程序
				pkgName = (String) v.getTag();
				SystemUtils.launchApp(context, pkgName);
				break;
			case R.id.item_theme_delete: // 卸载安装的程序
				pkgName = (String) v.getTag();
				ThemeManager.getInstance(context).uninstallPackage(pkgName);
				break;
			default:
				break;
			}

		}
	}

	private class ActionClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.item_theme_apply:
				String apkPath = (String) v.getTag();
				ThemeManager.getInstance(context).installApk(apkPath);
				break;
			case R.id.item_theme_delete:
				AlertDialog.Builder builder;
				// On platforms without the themed two-argument constructor, the NoSuchMethodError
				// falls back to the default dialog.
				try {
					builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				} catch (NoSuchMethodError e) {
					builder = new AlertDialog.Builder(context);
				}

				builder.setTitle("提示").setMessage(R.string.ensure_delete_livewallpaper)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								// The path is read from the button's tag when the user confirms; a
								// null tag skips the delete.
								String apkPath = (String) v.getTag();
								if(apkPath!=null){
									listener.deleteApk(apkPath);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							}
						}).show();

				break;

			default:
				break;
			}
		}
	}

	private class BitmapLoader implements Runnable {

		private boolean enabled = true;
		private GridView gridView;

		private ThemeResources item;

		public BitmapLoader(GridView gridView, ThemeResources recycledTheme) {
			this.gridView = gridView;
			this.item = recycledTheme;
		}

		@Override
		public void run() {

			try {
				// The delay lets a row that is scrolled past quickly disable this loader before
				// any decoding. An interrupt only cuts the wait short, and loading goes on.
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (enabled) {
				Bitmap bitmap = item.getPreviewBitmap(thumbnailSize);
				showBitmap(gridView, item, bitmap);
				// Drops the theme reference once its bitmap has been posted.
				item = null;
			}
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

	}

	private static class ViewHolder {

		ImageView cover;
		TextView title;
		Button applyButton;
		Button deleteButton;
		View usingBadge;
		View bottomView;
	}

}
