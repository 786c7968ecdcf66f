/*
 * Full-screen pager that previews downloaded wallpapers and lets the user set one as the system
 * wallpaper, turn the current page into a lock-screen image, or delete it. onCreate fills
 * wallpaperNames from WallpaperListFragment.wallpapers, then initViews builds the pager and
 * buttons. The inner adapter inflates one page per name, decodes its JPG from
 * StorageConfig.brWallpaperDir and keeps a small cache of recent bitmaps. currentPosition, updated
 * by setCurrentPage on each page selection, is the index that setting the wallpaper, zoom toggling
 * and onScroll act on. Zoom state lives in the static WallpaperPreviewGalleryItem.zoomedIn flag,
 * which the zoom toggle, the lock button and the mouse overlay all read or write.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.animation.ZoomAnimator;
import com.jalvaza.store.callback.ScrollListener;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.localmanager.livewallpaper.WallpaperListFragment;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.WallpaperPreviewGalleryItem;
import com.jalvaza.store.view.WallpaperPreviewMouse;
import com.handler.wvHandler;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.example.zzb.screenlock.LockService;
import com.example.zzb.screenlock.ScreenLockActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WallpaperDownPreview extends Activity implements ScrollListener {
	ViewPager pager;
	private TextView numberText;
	private ImageView backButton;
	private TextView nameText;
	private Button setWallpaperButton, downloadLockButton;
	private ImageView deleteButton;
	private final int thumbSampleWidth = 60;
	private final int thumbHeight = 400;

	private WallpaperPreviewMouse mouseView;
	private boolean isSettingWallpaper = false;

	/**
	 * Inflated page views keyed by adapter position; the adapter adds and removes entries, and
	 * toggleZoom, onScroll and the lock button look up pages here, so a position that is not
	 * instantiated yields null.
	 */
	private HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
	public List<String> wallpaperNames;
	/**
	 * Cache keys ordered most recent first; cacheBitmap trims from the tail and onDestroy walks it
	 * to recycle the cached bitmaps.
	 */
	private List<String> recentKeys = new ArrayList<String>();
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Initial page taken from the "position" intent extra in initViews.
	 */
	private int position = 0;
	private int pageCount = 0;
	/**
	 * Index of the selected wallpaper, changed only through setCurrentPage when the name at that
	 * index exists.
	 */
	private int currentPosition;
	private ZoomAnimator zoomAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wallpaper_down_preview);
		wallpaperNames = new ArrayList<String>();
		// Names must be loaded before initViews, because the adapter's count and the "n/total"
		// label both read wallpaperNames and pageCount.
		loadWallpaperList();
		initViews();
		initPageListener();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(com.android.volley.R.id.view_pager);
		pager.setAdapter(new PreviewAdapter());

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		numberText = (TextView) findViewById(R.id.tv_num);
		numberText.setText((position + 1) + "/" + pageCount);
		nameText = (TextView) findViewById(com.android.volley.R.id.tv_name);
		setWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
		downloadLockButton = (Button) findViewById(R.id.download_lock_wallpaper);
		setWallpaperButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag blocks a second set request while the background decode in setWallpaper
				// runs; setWallpaper clears it on the UI thread after the success toast.
				if (!isSettingWallpaper) {
					isSettingWallpaper = true;
					setWallpaper(currentPosition);
				} else {
					Toast.makeText(WallpaperDownPreview.this,
							R.string.inset_wallpaper, Toast.LENGTH_SHORT)
							.show();
				}
			}

		});


		downloadLockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first use stores need_lock as true and starts LockService; later taps skip
				// this and only send the start-lock intent below.
				if (!PreferenceUtils.getBooleanPref(
						WallpaperDownPreview.this, "need_lock", false)) {
					PreferenceUtils.putPref(WallpaperDownPreview.this,
							"need_lock", true);
					startService(new Intent(WallpaperDownPreview.this,
							LockService.class));
				}
				Intent inte = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
				inte.setPackage("com.jalvaza.launcher2");
				inte.putExtra("change_lock_state", true);
				startService(inte);

				int pos = pager.getCurrentItem();
				final View view = pageViews.get(pos)
						.findViewById(R.id.wallpaper_preview_item);

				// Forces the page into the fit-to-height zoom before capture, so the drawing cache
				// holds the image scaled to the view height rather than fitted to the width.
				if (!WallpaperPreviewGalleryItem.zoomedIn
						&& view instanceof WallpaperPreviewGalleryItem) {
					((WallpaperPreviewGalleryItem) view).zoomTo(
							(float) view.getHeight()
									/ ((WallpaperPreviewGalleryItem) view)
											.getImageHeight(),
							StorageConfig.screenWidth / 2,
							StorageConfig.screenHeight / 2);
					WallpaperPreviewGalleryItem.zoomedIn = true;
				}

				// Enabling the drawing cache makes getDrawingCache return a bitmap of the page; it
				// stays enabled until the runnable below runs after the save.
				view.setDrawingCacheEnabled(true);
				try {
					findViewById(R.id.pb_screen_lock_loading).setVisibility(
							View.VISIBLE);
				} catch (Exception e) {
				}
				final Bitmap screenshot = view.getDrawingCache();
				final Runnable r = new Runnable() {

					@Override
					public void run() {
						try {
							findViewById(R.id.pb_screen_lock_loading)
									.setVisibility(View.GONE);
						} catch (Exception e) {
						}
						// Disabling the drawing cache discards the captured bitmap, so this
						// happens only after the save thread has finished writing it.
						view.setDrawingCacheEnabled(false);
						// If LockUtils reports the launcher as enabled, the lock screen opens only
						// when overlay permission is granted; otherwise the device checks below
						// decide whether to open a permission editor, app settings or the lock
						// activity, and LockService is restarted.
						if (LockUtils
								.checkLauncherEnabled(WallpaperDownPreview.this)) {
							if (!LockUtils
									.hasOverlayPermission(WallpaperDownPreview.this)) {
							} else
								startActivity(new Intent(
										WallpaperDownPreview.this,
										ScreenLockActivity.class));
						} else {
							boolean wp = LockUtils
									.hasOverlayPermission(WallpaperDownPreview.this);
							Logger.log("on new intent --- > wp"
									+ wp
									+ " "
									+ LockUtils.isMiuiV6Plus());
							if (!wp) {
								if (LockUtils.isMiuiV6Plus()) {
									LockUtils.openSelfPermissionEditor(WallpaperDownPreview.this);
									ToastHelper.show(
											WallpaperDownPreview.this,
											"请向上滑动，并开启“显示悬浮窗”权限");
								}
								if (LockUtils.isMeizu()) {
									ToastHelper.show(
											WallpaperDownPreview.this,
											"应用的悬浮窗权限未打开，锁屏功能无法使用！");
									if (!LockUtils
											.checkLauncherEnabled(WallpaperDownPreview.this)) {
										LockUtils.openAppSettings(WallpaperDownPreview.this);
									}

								}

								if (LockUtils.isSamsung()) {
									startActivity(new Intent(
											WallpaperDownPreview.this,
											ScreenLockActivity.class));
								}
								startService(new Intent(
										WallpaperDownPreview.this,
										LockService.class));
							} else {
								startActivity(new Intent(
										WallpaperDownPreview.this,
										ScreenLockActivity.class));
							}
						}
					}
				};

				// The screenshot is written off the UI thread; the thread shows a success or
				// failure toast, then hands r to the UI thread to hide the spinner and open the
				// lock screen.
				new Thread() {
					public void run() {
						super.run();
						if (LockUtils.saveScreenshot(
								WallpaperDownPreview.this, screenshot)) {
							ToastHelper.showFromThread(WallpaperDownPreview.this, "设置锁屏成功");
						} else {
							ToastHelper.showFromThread(WallpaperDownPreview.this, "设置锁屏失败");
						}

						runOnUiThread(r);
					};
				}.start();
			}

		});

		deleteButton = (ImageView) findViewById(R.id.delete_wallpaer);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				try {
					// The two-argument themed constructor is tried first; if the runtime lacks it,
					// NoSuchMethodError drops to the plain constructor.
					builder = new AlertDialog.Builder(
							WallpaperDownPreview.this, 3);
				} catch (NoSuchMethodError e) {
					builder = new AlertDialog.Builder(WallpaperDownPreview.this);
				}
				builder.setMessage(R.string.ensure_delete_wallpaper)
						.setPositiveButton(R.string.affirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										deleteCurrentWallpaper();
									}
								})
						.setNegativeButton(com.android.volley.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).show();

			}
		});
		mouseView = (WallpaperPreviewMouse) findViewById(R.id.mouse_box);
		// The overlay follows the static zoom flag, which can still be true from an earlier
		// preview, so it matches the zoom state that pages open in.
		if (WallpaperPreviewGalleryItem.zoomedIn) {
			mouseView.setVisibility(View.VISIBLE);
		} else {
			mouseView.setVisibility(View.INVISIBLE);
		}
		mouseView.setConext(this);
		position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		setCurrentPage(position);

	}

	private void initPageListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private int currentState;
			private int toast = 2000;
			private long historyTime;

			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
				historyTime = 0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Position 0 with zero offset and zero pixels means the pager is resting on the
				// first page; the last-page case checks the final index the same way.
				if (arg0 == 0 && arg1 == 0 && arg2 == 0) {
					showLast(currentState, R.string.first_pag);
				} else if (wallpaperNames.size() - 1 == arg0 && arg1 == 0
						&& arg2 == 0) {
					showLast(currentState, R.string.last_pag);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg) {
				System.out.println("onPageScrollStateChanged: " + arg);
				// Stored so showLast shows the edge toast only while the user is actively
				// dragging.
				currentState = arg;
			}

			// Throttles the edge toast to one per 2000 ms; in the comparison, toast is still the
			// int field, because the local Toast is declared after it. onPageSelected resets
			// historyTime to 0, so the first edge hit after a page change toasts at once.
			private void showLast(int state, int id) {
				long currentTime = System.currentTimeMillis();
				long reduce = currentTime - historyTime;
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (reduce > toast) {
						historyTime = currentTime;
						Toast toast = Toast.makeText(WallpaperDownPreview.this,
								id, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
	}

	public void setCurrentPage(int page) {
		// Out-of-range or null entries are ignored, leaving currentPosition and the label
		// unchanged.
		if (page < wallpaperNames.size() && wallpaperNames.get(page) != null) {
			currentPosition = page;
			numberText.setText((page + 1) + "/" + pageCount);
		}
	}


	/**
	 * 删除当前壁纸
	 */
	private void deleteCurrentWallpaper() {
		// Reads the pager's item, which shadows the field, and every lookup of the name happens
		// before the list entry is removed further down.
		int currentPosition = pager.getCurrentItem();

		// 从缓存中删除壁纸
		if (LocalResourceCache.wallpaperNames
				.contains(wallpaperNames.get(currentPosition))) {
			LocalResourceCache.wallpaperNames.remove(wallpaperNames
					.get(currentPosition));
		}
		// 删除磁盘存储
		SystemUtils.deleteCachedImage(wallpaperNames.get(currentPosition));
		// 从媒体库中删除
		SystemUtils.deleteImageFromMediaStore(this,
				StorageConfig.brWallpaperDir
						+ wallpaperNames.get(currentPosition) + ".jpg");

		// Other components are told the file name through this broadcast after the disk and
		// media-store deletes.
		Intent i = new Intent("com.jalvaza.launcher.action.DELETE_SUCCESS_WALLPAPER");
		i.putExtra("fileName", wallpaperNames.get(currentPosition));
		sendBroadcast(i);

		// 从UI中删除
		wallpaperNames.remove(currentPosition);
		pageCount--;

		if (wallpaperNames.size() == 0) {
			this.finish();
		} else {
			pager.setCurrentItem(currentPosition);
			numberText.setText((currentPosition + 1) + "/" + pageCount);
		}
		// Because getItemPosition returns POSITION_NONE while names remain, this makes the pager
		// rebuild every page against the shortened list.
		pager.getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only bitmaps still referenced by recentKeys are recycled; keys whose map value is null
		// are skipped.
		for (int i = 0; i < recentKeys.size(); i++) {
			if (null != bitmapCache.get(recentKeys.get(i)))
				bitmapCache.get(recentKeys.get(i)).recycle();
		}
		bitmapCache.clear();
		recentKeys.clear();
		pageViews.clear();
	}

	class PreviewAdapter extends PagerAdapter {
		/**
		 * Cached count; 0 means not yet read, and notifyDataSetChanged refreshes it after a
		 * deletion, e.g. 5 becomes 4.
		 */
		private int itemCount = 0;

		@Override
		public Object instantiateItem(View arg0, int position) {
			LayoutInflater inflater = getLayoutInflater();
			// An existing view for this position is detached and re-added instead of inflated
			// again, so each position keeps at most one view in pageViews.
			View view = pageViews.get(position);
			if (view != null) {
				((ViewPager) arg0).removeView(view);
			} else if (view == null) {
				view = inflater.inflate(R.layout.wallpaperpreview_item, null);
			}
			pageViews.put(position, view);
			((ViewPager) arg0).addView(view);
			final WallpaperPreviewGalleryItem image = (WallpaperPreviewGalleryItem) view
					.findViewById(R.id.wallpaper_preview_item);
			Bitmap bitmap = this
					.getCachedBitmap(wallpaperNames.get(position));
			// A miss decodes the file scaled to the screen height and caches the result even when
			// it is null, so a failed decode is retried on the next instantiation.
			if (null == bitmap) {
				String path = StorageConfig.brWallpaperDir
						+ wallpaperNames.get(position) + ".jpg";
				bitmap = decodeBitmap(path, false);
				cacheBitmap(wallpaperNames.get(position), bitmap);
			}
			// The loading indicator stays visible when the bitmap could not be decoded.
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				view.findViewById(R.id.loading).setVisibility(View.GONE);
			}

			// A second tap within 700 ms toggles the zoom.
			image.setOnClickListener(new View.OnClickListener() {
				private double t;

				@Override
				public void onClick(View v) {
					// The first branch drops a stale first tap, e.g. a tap 900 ms after t resets t
					// and then starts a new window, while a tap at 300 ms reaches toggleZoom.
					if (t != 0 && System.currentTimeMillis() - t > 700) {
						t = 0;
					}
					if (t == 0) {
						t = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - t >= 700) {
						t = 0;
					} else {
						toggleZoom((WallpaperPreviewGalleryItem) v);
						t = 0;
					}
				}
			});
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
			// Removing the entry keeps toggleZoom and onScroll from finding pages the pager has
			// already discarded.
			pageViews.remove(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			if (itemCount == 0 && wallpaperNames != null) {
				itemCount = wallpaperNames.size();
			}
			return itemCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE treats every page as changed, which is what lets a deletion
			// shift the later pages down by one.
			if (wallpaperNames.size() > 0)
				return POSITION_NONE;
			else
				return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			if (wallpaperNames != null) {
				itemCount = wallpaperNames.size();
			}
			super.notifyDataSetChanged();
		}

		private Bitmap getCachedBitmap(String key) {
			Bitmap value = bitmapCache.get(key);
			if (value != null) {
				recentKeys.remove(key);
				recentKeys.add(0, key);
			}
			return value;
		}

		private void cacheBitmap(String key, Bitmap value) {
			int n = recentKeys.size();

			// When more than three keys exist, the loop removes from index n-1 down to index 3,
			// keeping the three newest; e.g. n=5 removes indexes 4 and 3. After the new key is
			// added the list holds at most four.
			if (n > 3) {
				// Remove the oldest bitmaps.
				for (int i = n - 3 - 1; i >= 0; i--) {
					String k = recentKeys.remove(3 + i);
					Bitmap b = bitmapCache.remove(k);
					if (b != null) {
					}
				}
			}
			recentKeys.add(0, key);
			bitmapCache.put(key, value);
		}
	}

	private void loadWallpaperList() {
		// Copies every entry except the "local_wallpaper" marker, so pager indexes count only
		// downloadable wallpapers.
		for (int i = 0; i < WallpaperListFragment.wallpapers.size(); i++) {
			if (!WallpaperListFragment.wallpapers.get(i).equals(
					"local_wallpaper")) {
				wallpaperNames.add(WallpaperListFragment.wallpapers.get(i));
			}
		}
		if (wallpaperNames != null) {
			pageCount = wallpaperNames.size();
		} else {
			wallpaperNames = new ArrayList<String>();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		return super.onKeyDown(keyCode, event);
	}
	
	private void setWallpaper(final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The index is fixed when the thread is created, so a later page change does not
				// alter which file is set.
				String path = StorageConfig.brWallpaperDir
						+ wallpaperNames.get(index) + ".jpg";
				// The full decode only confirms that the file is a readable bitmap; the wallpaper
				// itself is set from the path.
				Bitmap bitmap = decodeFullBitmap(path);
				if (bitmap != null && !bitmap.isRecycled()) {
					SystemUtils.setWallpaperFromFile(
							WallpaperDownPreview.this, path);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WallpaperDownPreview.this,
									R.string.set_wallpaper_success,
									Toast.LENGTH_SHORT).show();
							isSettingWallpaper = false;
						}
					});

				}
			}
		}).start();
	}

	private synchronized void toggleZoom(
			final WallpaperPreviewGalleryItem imageView) {
		// synchronized plus the isRunning check make a tap during a running animation do nothing.
		if (zoomAnimator == null || !zoomAnimator.isRunning()) {
			if (WallpaperPreviewGalleryItem.zoomedIn) {
				zoomAnimator = null;
				// Zooming out fits the image to screen width, e.g. 1080 / 2160 gives a scale of
				// 0.5.
				zoomAnimator = new ZoomAnimator(imageView,
						(float) StorageConfig.screenWidth
								/ imageView.getImageWidth(), 100);
				zoomAnimator.start();
				mouseView.setVisibility(View.INVISIBLE);
				// Neighbouring pages are scaled instantly through zoomItem, without animation, so
				// a swipe shows them in the same zoom mode.
				if (pageViews.get(currentPosition + 1) != null) {
					WallpaperPreviewGalleryItem imageView1 = (WallpaperPreviewGalleryItem) pageViews
							.get(currentPosition + 1).findViewById(
									R.id.wallpaper_preview_item);
					zoomItem(imageView1, (float) StorageConfig.screenWidth
							/ imageView1.getImageWidth());
				}
				if (pageViews.get(currentPosition - 1) != null) {
					WallpaperPreviewGalleryItem imageView1 = (WallpaperPreviewGalleryItem) pageViews
							.get(currentPosition - 1).findViewById(
									R.id.wallpaper_preview_item);
					zoomItem(imageView1, (float) StorageConfig.screenWidth
							/ imageView1.getImageWidth());
				}
				WallpaperPreviewGalleryItem.zoomedIn = false;
			} else {
				zoomAnimator = null;
				// Zooming in fits the image to the view height, e.g. a 1920 px view over a 3840 px
				// image gives a scale of 0.5.
				zoomAnimator = new ZoomAnimator(imageView,
						(float) imageView.getHeight()
								/ imageView.getImageHeight(), 100);
				zoomAnimator.start();
				mouseView.setVisibility(View.VISIBLE);
				if (pageViews.get(currentPosition + 1) != null) {
					WallpaperPreviewGalleryItem imageView1 = (WallpaperPreviewGalleryItem) pageViews
							.get(currentPosition + 1).findViewById(
									R.id.wallpaper_preview_item);
					// Neighbours use the current view's height over their own image height, so
					// each page fills the same height.
					zoomItem(imageView1, (float) imageView.getHeight()
							/ imageView1.getImageHeight());
				}
				if (pageViews.get(currentPosition - 1) != null) {
					WallpaperPreviewGalleryItem imageView1 = (WallpaperPreviewGalleryItem) pageViews
							.get(currentPosition - 1).findViewById(
									R.id.wallpaper_preview_item);
					zoomItem(imageView1, (float) imageView.getHeight()
							/ imageView1.getImageHeight());
				}
				WallpaperPreviewGalleryItem.zoomedIn = true;
			}

		}
	}

	private void zoomItem(WallpaperPreviewGalleryItem imageView1, float scale) {
		// Scales around the screen centre, using StorageConfig's stored screen size.
		imageView1.zoomTo(scale, StorageConfig.screenWidth / 2,
				StorageConfig.screenHeight / 2);
	}

	private Bitmap decodeBitmap(String path, boolean column) {

		if (null == path || "".equals(path)) {
			return null;
		}
		Bitmap bitmap = null;
		int sampleSize = 1;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// column samples against a 60 px width, e.g. 1200 / 60 gives 20; otherwise against
			// screen height, e.g. 3840 / 1920 gives 2, and a 1000 px image gives 0, which becomes
			// 1.
			if (column) {
				sampleSize = options.outWidth / thumbSampleWidth;
			} else {
				sampleSize = options.outHeight / LockUtils.getScreenHeight(this);
			}
			if (sampleSize == 0)
				sampleSize = 1;
			System.out.println("inSampleSize : " + sampleSize);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The retry uses fresh options, so only sampleSize + 1 carries over and the bitmap is
			// decoded rather than only measured.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize + 1;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		return bitmap;
	}

	private Bitmap decodeFullBitmap(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// On OutOfMemoryError the file is decoded again at half width and height.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		return bitmap;
	}

	@Override
	public void onScroll(float progress) {
		WallpaperPreviewGalleryItem imageView = (WallpaperPreviewGalleryItem) pageViews
				.get(currentPosition).findViewById(
						R.id.wallpaper_preview_item);

		float[] values = new float[9];
		imageView.getImageMatrix().getValues(values);
		float width = imageView.getScale() * imageView.getImageWidth();
		float height = imageView.getScale() * imageView.getImageHeight();
		// Later lines use only values and width from these values.
		float bw = values[Matrix.MTRANS_X] + width;
		Rect rect = new Rect();
		imageView.getGlobalVisibleRect(rect);
		// The shift cancels the current x translation and then moves left by progress times the
		// width overflow; e.g. width 2160, screen 1080, progress 0.5 and translation -200 give 200
		// - 540 = -340.
		imageView.panBy(-values[Matrix.MTRANS_X]
				- (width - StorageConfig.screenWidth) * progress, 0);
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed to wvHandler.handleBack instead of the default Activity behaviour, since
		// super is not called.
		wvHandler.handleBack(this, 2);
	}
}
