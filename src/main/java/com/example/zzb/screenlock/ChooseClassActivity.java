/*
 * Lets the user tick wallpaper classes and saves the ticked ids as a comma-separated preference.
 * initViews sets the screen background and finds the views. initData uses gridView, so it must run
 * after initViews; it reads the saved ids into selectedIds and fetches the class list on a
 * one-thread executor. The task's callbacks come back here: onSuccess parses the reply into
 * wallpaperClasses, puts an all-classes entry first and has the grid redrawn. Checkbox changes in
 * ClassAdapter edit selectedIds, and onDestroy writes them back.
 */
package com.example.zzb.screenlock;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvaza.launcher3d.baseview.BaseLauncherActivity;
import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.http.HttpCallback;
import com.example.zzb.http.HttpGetTask;
import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;

/**
 * 锁屏壁纸分类选择
 */
public class ChooseClassActivity extends BaseLauncherActivity implements
		View.OnClickListener, HttpCallback {
	GridView gridView;
	/**
	 * Grid cells cycle through these six fill colours by position, so cell 7 gets index 7 % 6 = 1.
	 */
	static int[] backgroundColors = new int[] { 0xff9aee9a,
			0xff5aedeb,
			0xfff1c39b,
			0xffeeeeb1,
			0xffd3b5e4,
			0xffff8db5 };

	List<WallpaperClass> wallpaperClasses;
	/**
	 * Ids of the ticked classes; the all-classes entry has the empty string as its id.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();
	String selectedIdsText;
	ClassAdapter adapter;
	WallpaperClass allClass;
	ExecutorService executor;
	HttpGetTask httpTask;

	@Override
	protected void initViews() {
		initBackground();

		gridView = (GridView) findView(R.id.gv_content_activity_choose_class);
		findView(R.id.iv_back_activity_choose_class).setOnClickListener(this);
		findView(R.id.tv_complete_activity_choose_class).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The saved text looks like "3,7,", as written by onDestroy. split drops the trailing
		// empty piece, so this gives ids 3 and 7. An empty string skips the split entirely.
		selectedIdsText = AppPrefs.getWallpaperClass(this);
		if (!TextUtils.isEmpty(selectedIdsText)) {
			String[] selected = selectedIdsText.split(",");
			if (selected != null) {
				for (String id : selected) {
					selectedIds.add(id);
				}
			}
		}

		wallpaperClasses = new ArrayList<WallpaperClass>();
		adapter = new ClassAdapter();
		gridView.setAdapter(adapter);

		// The executor and task are created only once. A later initData reuses them, so taskId()
		// stays the same and the callbacks still match httpTask.
		if (httpTask == null) {
			executor = Executors.newFixedThreadPool(1);
			httpTask = new HttpGetTask();
			httpTask.setListener(this);
		}

		httpTask.setUrl("http://api.lockscreen.example/wallpaper/default/getLockClass?type=1");
		executor.submit(httpTask);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choose_class;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (selectedIds.contains("")) {
			// 去除默认
			selectedIds.clear();
		}
		StringBuffer buffer = new StringBuffer();
		for (String ids : selectedIds) {
			buffer.append(ids + ",");
		}
		Logger.log("save on destroy --- > " + buffer.toString());
		AppPrefs.setWallpaperClass(this, buffer.toString());
	}

	@Override
	public void onStart(int taskId) {
		if (httpTask != null && taskId == httpTask.taskId()) {
			showLoading();
		}
	}

	/**
	 * The checked state shows the fill colour; any other state is transparent. The empty state set
	 * matches everything, so it must be added last, because the first matching state wins.
	 */
	private StateListDrawable createSelectorDrawable(int fillColor) {
		ColorDrawable emptyColor = new ColorDrawable(0x00000000);
		ColorDrawable fillingColor = new ColorDrawable(fillColor);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked },
				fillingColor);
		drawable.addState(new int[] {}, emptyColor);
		return drawable;
	}

	@Override
	public void onSuccess(int taskId, HttpResponse response) {
		// This runs on the executor's worker thread, which is why the adapter refresh below is
		// posted to the UI thread.
		if (httpTask != null && taskId == httpTask.taskId()) {
			try {
				wallpaperClasses.clear();
				// The items are gathered in tmpData first. If the reply fails to parse partway
				// through, wallpaperClasses stays cleared instead of partly filled.
				List<WallpaperClass> tmpData = new ArrayList<WallpaperClass>();
				allClass = new WallpaperClass("", // 全部图片id
						getString(R.string.wallpaper_all_class), "");
				tmpData.add(allClass);
				String respStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				JSONObject resp = new JSONObject(respStr);
				// The reply must be an object holding a "list" array of objects with className,
				// classId and picUrl. getString throws on a missing key, and that ends the load in
				// the catch below.
				JSONArray list = resp.getJSONArray("list");
				int length = list.length();
				for (int i = 0; i < length; i++) {
					JSONObject wbObj = list.getJSONObject(i);
					String name = wbObj.getString("className");
					String id = wbObj.getString("classId");
					String thumb = wbObj.getString("picUrl");
					tmpData.add(new WallpaperClass(id, name, thumb));
				}

				wallpaperClasses.addAll(tmpData);
				hideLoading();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("wallpaper class --- > " + e);
				
			}

		}
	}

	@Override
	public void onError(int taskId, Exception exception) {
		exception.printStackTrace();
		Logger.log("wallpaper class --- > " + exception);
		// Every error is logged, but the loading view is hidden only for this screen's own task.
		if (httpTask != null && taskId == httpTask.taskId()) {
			hideLoading();
		}
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	File cacheDir;
	File tmpFile;

	/**
	 * Prefers a screenLock folder on external storage when it is mounted, otherwise the app cache
	 * dir. A decodable tmpFile.png there becomes the background; otherwise the system wallpaper is
	 * used.
	 */
	private void initBackground() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ "/screenLock");
		} else {
			cacheDir = getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.tmpFile = new File(cacheDir, "tmpFile.png");
		if (tmpFile.exists()) {
			Bitmap back = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
			// decodeFile returns null when the file cannot be decoded, and that case falls back to
			// the system wallpaper.
			if (back != null && !back.isRecycled()) {
				findView(R.id.rl_activity_choose_class).setBackgroundDrawable(
						new BitmapDrawable(getResources(), back));
			} else {
				loadSystemWallpaper();
			}
		} else {
			loadSystemWallpaper();
		}
	}

	/**
	 * 加载桌面背景
	 */
	private void loadSystemWallpaper() {
		WallpaperManager mWallpaperManager = WallpaperManager
				.getInstance(this);
		try {
			// The cast works only for a BitmapDrawable wallpaper. Any failure here or in cropping
			// falls to the catch, which sets the uncropped drawable; a second failure leaves the
			// background as it was.
			BitmapDrawable obj = (BitmapDrawable) mWallpaperManager
					.getDrawable();
			Bitmap bmp = obj.getBitmap();
			applyBackground(bmp);
		} catch (Exception e) {
			try {
				Drawable draw = mWallpaperManager.getDrawable();
				findView(R.id.rl_activity_choose_class).setBackgroundDrawable(draw);
			} catch (Exception ex) {
			}
		}
	}

	private void applyBackground(Bitmap bmp) {
		bmp = cropToScreen(bmp);
		findView(R.id.rl_activity_choose_class).setBackgroundDrawable(
				new BitmapDrawable(getResources(), bmp));
	}

	private Bitmap cropToScreen(Bitmap source) {
		int screenWidth = LockUtils.getScreenWidth(this);
		int screenHeight = LockUtils.getScreenHeight(this);
		// Keeps the full source height and takes a strip matching the screen's aspect ratio. For a
		// 1080x1920 screen and a 2160x1920 source, cropWidth is 1080 and offset is 540, the centre
		// strip. A source narrower than cropWidth gives a negative offset, and createBitmap then
		// throws.
		int cropWidth = (int) ((float) screenWidth / screenHeight * source
				.getHeight());
		int offset = (source.getWidth() - cropWidth) / 2;
		Bitmap dest = Bitmap.createBitmap(source, offset, 0, cropWidth,
				source.getHeight());
		return dest;
	}

	@Override
	public void onClick(View v) {
		// Both buttons only close the screen; the selection is saved in onDestroy.
		int id = v.getId();
		if (id == R.id.iv_back_activity_choose_class) {
			finish();
		}
		if (id == R.id.tv_complete_activity_choose_class) {
			finish();
		}
	}

	static class WallpaperClass {
		private String id;
		private String name;
		private String thumbUrl;

		public WallpaperClass(String id, String name, String thumbUrl) {
			super();
			this.id = id;
			this.name = name;
			this.thumbUrl = thumbUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wallpaperClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return wallpaperClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassViewHolder holder;
			if (convertView == null) {
				holder = new ClassViewHolder();

				convertView = LayoutInflater.from(ChooseClassActivity.this)
						.inflate(R.layout.item_choose_class, parent, false);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.tv_choose_class);
				convertView.setTag(holder);
			} else {
				holder = (ClassViewHolder) convertView.getTag();
			}

			// Each cell gets a fresh selector in its position's colour, because a recycled view
			// may carry another colour.
			int bgIndex = position % backgroundColors.length;
			holder.checkBox.setBackgroundDrawable(createSelectorDrawable(backgroundColors[bgIndex]));
			final WallpaperClass wallpaperClass = wallpaperClasses
					.get(position);
			holder.checkBox.setText(wallpaperClass.getName());
			// 复用的视图仍挂着上一项的监听, 先移除以免改动其选中状态
			holder.checkBox.setOnCheckedChangeListener(null);
			// The tick comes from selectedIds, so a recycled view shows the right state for its
			// new item.
			if (selectedIds.contains(wallpaperClass.getId())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The listener captures this position's item. The contains checks keep each id in
			// selectedIds at most once.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// 选中
								if (!selectedIds.contains(wallpaperClass
										.getId())) {
									selectedIds.add(wallpaperClass.getId());
								}
							} else {
								if (selectedIds.contains(wallpaperClass.getId())) {
									selectedIds.remove(wallpaperClass.getId());
								}
							}
						}
					});
			return convertView;
		}

		class ClassViewHolder {
			public CheckBox checkBox;
		}
	}
}
