/*
 * Shows a full-screen, swipeable preview of the wallpapers in the static resources list, and lets
 * the user set, download, share, DIY-edit or lock-screen the current one. The pager adapter
 * inflates one page per position and shows a cached bitmap, an icon from the image loader's disk
 * cache, or a placeholder. It then starts a BitmapLoader whose 10086 message reaches CacheHandler,
 * which fills a small most-recent-first bitmap cache and the page tagged with that id. Downloads
 * run WallpaperDownloader on the TaskExecutor, and DownloadReceiver restores the buttons when the
 * broadcast names the current wallpaper. The wallpaperNames and themeNames sets in
 * LocalResourceCache decide whether a wallpaper counts as stored, in progress or not fetched.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.animation.ZoomAnimator;
import com.jalvaza.store.callback.ScrollListener;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.download.WallpaperDownloader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.network.NetworkListener;
import com.jalvaza.store.network.NetworkChangeReceiver;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.ProgressDialog2;
import com.jalvaza.store.view.WallpaperPreviewGalleryItem;
import com.jalvaza.store.view.WallpaperPreviewMouse;
import com.sdk.wvHandler;
import com.example.zzb.screenlock.LockService;
import com.example.zzb.screenlock.ScreenLockActivity;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every control and receives the scroll and state callbacks handled
 * further down.
 */
public class WallpaperPreviewActivity extends Activity implements View.OnClickListener, ScrollListener, NetworkListener {
	/**
	 * Holds the last started ZoomAnimator; toggleZoom ignores double taps while it is still
	 * running.
	 */
	private ZoomAnimator zoomAnimation;
	/**
	 * Set only by updatePage, and only for an in-range position; the downs click, the zoom
	 * neighbours and DownloadReceiver all read it.
	 */
	private int currentPosition;
	public static LoadMoreListener sharedHelper;
	/**
	 * Filled by whoever starts this activity; every entry is cast to WallpaperResource, so any
	 * other Resource subtype at a shown index throws ClassCastException.
	 */
	public static List<Resource> resources = new ArrayList<Resource>();

	ViewPager viewPager;
	/**
	 * Maps pager position to inflated page; entries live from instantiateItem to destroyItem, so
	 * positions the pager does not hold return null.
	 */
	private HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
	/**
	 * Keyed by wallpaper id while a DIY bitmap load runs; a second DIY tap for the same id only
	 * shows a toast.
	 */
	private HashMap<Integer, Runnable> pendingDiyTasks = new HashMap<Integer, Runnable>();
	/**
	 * Maps wallpaper id to its full preview bitmap; cacheOrder below lists the same ids, most
	 * recently used first.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	private List<Integer> cacheOrder = new ArrayList<Integer>();
	/**
	 * Preview loaders, newest first; cacheTask cancels any beyond three.
	 */
	private ArrayList<BitmapLoader> taskQueue = new ArrayList<BitmapLoader>();

	private ImageView backButton;
	private WallpaperPreviewMouse mouseBox;

	private View downsLayout;
	private TextView downsText;
	private View downloadBox;
	private View shareButton;
	private Button diyButton;
	private Button downloadButton;
	private Button downloadLockButton;
	private View downloadArrow;
	private TextView titleText;
	/**
	 * Read by the single-tap handler to decide between showControls and hideControls.
	 */
	boolean controlsVisible;

	private BroadcastReceiver downloadReceiver;

	int type;
	private ProgressDialog2 loadingDialog;
	// 如果下载后直接设置壁纸

	private boolean setAfterDownload = false;

	private Handler handler = new Handler();

	// 隐藏控制栏
	Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy.
	 */
	private static WallpaperPreviewActivity instance;

	/**
	 * The order matters: initViews assigns viewPager and downloadBox, which setupPageListener and
	 * hideControls then use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wallpaper_preview);
		initViews();
		setupPageListener();
		registerDownloadReceiver();
		// Starts with all controls hidden, so the first single tap on an image shows them.
		hideControls();
	}

	InterstitialAd interstitialAd;

	/**
	 * Creates the ad once per activity and reuses it afterwards.
	 */
	public InterstitialAd getInterstitialAd() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this, "YOUR_AD_PLACE_ID");
		}
		return interstitialAd;
	}

	/**
	 * Registers a listener that shows the ad as soon as it is ready, then starts loading it. Any
	 * exception from the ad SDK is swallowed, so the calling flow goes on regardless.
	 */
	public void loadInterstitialAd() {
		try {
			// set a listener to handle response after a request is made.
			getInterstitialAd().setListener(
					new InterstitialAdListener() {
						@Override
						public void onAdReady() {
							Logger.log("on ad show 1");
							try {
								// Uses the field, which getInterstitialAd has already filled
								// before the listener was set.
								interstitialAd.showAd(WallpaperPreviewActivity.this);
							} catch (Exception e) {
							}
						}

						@Override
						public void onAdPresent() {
							Logger.log("on ad show 2");
						}

						@Override
						public void onAdFailed(String reason) {
							Logger.log("on ad show 5");
						}

						@Override
						public void onAdDismissed() {
							Logger.log("on ad show 4");
						}

						@Override
						public void onAdClick(InterstitialAd arg0) {
							Logger.log("on ad show 3");
						}
					});

			// Loading starts only after the listener is attached, so onAdReady reaches it.
			interstitialAd.loadAd();
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the download bar, the top bar, the mouse box and the DIY button; showControls below
	 * reverses exactly the same four views.
	 */
	private void hideControls() {
		downloadBox.setVisibility(View.GONE);
		findViewById(com.android.volley.R.id.top).setVisibility(View.GONE);
		findViewById(R.id.mouse_box).setVisibility(View.GONE);
		findViewById(R.id.diy_wallpaper).setVisibility(View.GONE);
		controlsVisible = false;
	}

	private void showControls() {
		downloadBox.setVisibility(View.VISIBLE);
		findViewById(com.android.volley.R.id.top).setVisibility(View.VISIBLE);
		findViewById(R.id.mouse_box).setVisibility(View.VISIBLE);
		findViewById(R.id.diy_wallpaper).setVisibility(View.VISIBLE);
		controlsVisible = true;
	}

	/**
	 * Binds the views, wires every button to onClick, then jumps to the intent's "position" extra,
	 * defaulting to 0. updatePage is called directly because the page listener is attached only
	 * later, in setupPageListener.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(com.android.volley.R.id.view_pager);
		viewPager.setAdapter(new PreviewPagerAdapter());
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.resource_title);
		downsText = (TextView) findViewById(R.id.downs_tv);
		downsLayout = findViewById(R.id.downs_layout);
		mouseBox = (WallpaperPreviewMouse) findViewById(R.id.mouse_box);
		// The static fillHeight survives between pages, so the mouse box reflects the zoom mode
		// already in force.
		if (WallpaperPreviewGalleryItem.fillHeight) {
			mouseBox.setVisibility(View.VISIBLE);
		} else {
			mouseBox.setVisibility(View.INVISIBLE);
		}
		downloadBox = findViewById(R.id.download_box);
		shareButton = findViewById(R.id.share);
		diyButton = (Button) findViewById(R.id.diy_wallpaper);
		downloadButton = (Button) findViewById(R.id.download);
		downloadLockButton = (Button) findViewById(R.id.download_lock_wallpaper);
		downloadArrow = findViewById(R.id.download_arrow);

		mouseBox.setConext(this);

		downsLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		diyButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		downloadLockButton.setOnClickListener(this);
		downloadArrow.setOnClickListener(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		viewPager.setCurrentItem(intent.getIntExtra("position", 0));
		updatePage(intent.getIntExtra("position", 0));
	}

	private void setupPageListener() {
		viewPager.setOnPageChangeListener(new WallpaperPreviewPageListener(this));
	}

	/**
	 * Listens for the download success and failure broadcasts; onDestroy unregisters this receiver
	 * and removes the network listener, which is added only when the NetworkChangeReceiver
	 * singleton exists.
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER");
		filter.addAction("com.jalvaza.launcher.action.DOWNLOAD_FAILED_WALLPAPER");
		registerReceiver(downloadReceiver, filter);
		if (NetworkChangeReceiver.getInstance() != null) {
			NetworkChangeReceiver.getInstance().addListener(this);
		}
	}

	/**
	 * Dismisses any earlier dialog first, so at most one is open; back cancels it but touching
	 * outside does not.
	 */
	final void showLoadingDialog() {
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog2(this, R.style.SwitcheDialog, "正在为你加载下一页，请稍后···");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Releases what onCreate and the pager set up: it resets the gallery's static state, recycles
	 * each bitmap whose id is in cacheOrder, and unregisters the receiver registered in
	 * registerDownloadReceiver.
	 */
	@Override
	protected void onDestroy() {
		WallpaperPreviewGalleryItem.reset();
		pageViews.clear();
		// 清空缓存图片
		for (int i = 0; i < cacheOrder.size(); i++) {
			Bitmap bmp = bitmapCache.remove(cacheOrder.get(i));
			if (bmp != null) {
				bmp.recycle();
			}
		}
		bitmapCache.clear();
		cacheOrder.clear();
		taskQueue.clear();
		unregisterReceiver(downloadReceiver);
		if (NetworkChangeReceiver.getInstance() != null) {
			NetworkChangeReceiver.getInstance().removeListener(this);
		}
		pendingDiyTasks.clear();
		handler = null;
		instance = null;
		super.onDestroy();
	}

	/**
	 * Switches between two zoom modes, and only when no zoom animation is running. From
	 * fill-height it animates to fit-width with scale screenWidth / imageWidth, e.g. 1080 / 2160 =
	 * 0.5. Otherwise it animates to fill-height with scale viewHeight / imageHeight, e.g. 1920 /
	 * 1280 = 1.5. The pages on either side get the same target through applyZoom, and the static
	 * fillHeight flips at the end.
	 */
	private synchronized void toggleZoom(WallpaperPreviewGalleryItem item) {
		if ((this.zoomAnimation == null) || (!this.zoomAnimation.isRunning())) {
			if (WallpaperPreviewGalleryItem.fillHeight) {
				this.zoomAnimation = null;
				zoomAnimation = new ZoomAnimator(item,
						(float) StorageConfig.screenWidth / item.getImageWidth(), 100.0D);
				zoomAnimation.start();
				// A neighbour exists only if the pager has instantiated it; at position 0 the left
				// lookup is null and is skipped.
				if (pageViews.get(currentPosition + 1) != null) {
					WallpaperPreviewGalleryItem harmonica = (WallpaperPreviewGalleryItem) pageViews.get(currentPosition + 1).findViewById(
							R.id.wallpaper_preview_item);
					applyZoom(harmonica, (float) StorageConfig.screenWidth / harmonica.getImageWidth());
				}
				if (pageViews.get(currentPosition - 1) != null) {
					WallpaperPreviewGalleryItem harmonica = (WallpaperPreviewGalleryItem) pageViews.get(currentPosition - 1).findViewById(
							R.id.wallpaper_preview_item);
					applyZoom(harmonica, (float) StorageConfig.screenWidth / harmonica.getImageWidth());
				}
				WallpaperPreviewGalleryItem.fillHeight = false;
			} else {
				zoomAnimation = null;
				this.zoomAnimation = new ZoomAnimator(item,
						(float) item.getHeight() / item.getImageHeight(), 100.0D);
				zoomAnimation.start();
				if (pageViews.get(currentPosition + 1) != null) {
					WallpaperPreviewGalleryItem harmonica = (WallpaperPreviewGalleryItem) pageViews.get(currentPosition + 1).findViewById(
							R.id.wallpaper_preview_item);
					// Neighbours are scaled against the tapped item's view height, not their own.
					applyZoom(harmonica, (float) item.getHeight() / harmonica.getImageHeight());
				}
				if (pageViews.get(currentPosition - 1) != null) {
					WallpaperPreviewGalleryItem harmonica = (WallpaperPreviewGalleryItem) pageViews.get(currentPosition - 1).findViewById(
							R.id.wallpaper_preview_item);
					applyZoom(harmonica, (float) item.getHeight() / harmonica.getImageHeight());
				}
				WallpaperPreviewGalleryItem.fillHeight = true;
			}
		}
	}

	/**
	 * Zooms about the screen centre, e.g. (540, 960) on a 1080x1920 screen.
	 */
	private void applyZoom(WallpaperPreviewGalleryItem item, float scale) {
		item.zoomTo(scale, StorageConfig.screenWidth / 2, StorageConfig.screenHeight / 2);
	}

	@Override
	public void onClick(final View view) {
		int viewId = view.getId();
		// If the file is already stored (wallpaperNames), it is set at once. If the id is not yet
		// in progress (themeNames), the download starts and setAfterDownload asks DownloadReceiver
		// to apply it on success. If it is in progress, the tap does nothing.
		if (viewId == R.id.download) {
			if (checkNetwork()) {
				int pos = viewPager.getCurrentItem();
				// The id as text, e.g. 42 becomes "42"; the same form is compared with the
				// broadcast's fileName extra and used as the stored file name.
				final String name = "" + ((WallpaperResource) resources.get(pos)).id;
				if (LocalResourceCache.wallpaperNames.contains(name)) {
					// 可以设置壁纸
					setWallpaperFromFile(name);
				} else if (!LocalResourceCache.themeNames.contains(name)) {
					setAfterDownload = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downloadButton.setEnabled(false);
							downloadButton.setText(R.string.loading_now);
						}
					});
					// Marks the id as in progress before the task starts, so updatePage shows the
					// disabled "loading" state if the user swipes away and back.
					LocalResourceCache.themeNames.add(name);
					WallpaperDownloader downloadTask = new WallpaperDownloader(((WallpaperResource) resources.get(pos)).id, name,
							StorageConfig.screenHeight + "*" + StorageConfig.screenHeight, ((WallpaperResource) resources.get(pos)).down_url, this);
					TaskExecutor.getInstance().execute(downloadTask);
				}
			}
		}
		// 将当前预览设为锁屏壁纸
		else if (viewId == R.id.download_lock_wallpaper) {
			// Turns the need_lock preference on once and starts LockService, then asks the other
			// package's service to change lock state before capturing the current page.
			if (checkNetwork()) {

				System.currentTimeMillis();

				if (PreferenceUtils.getBooleanPref(WallpaperPreviewActivity.this, "need_lock", false) == false) {
					PreferenceUtils.putPref(WallpaperPreviewActivity.this, "need_lock", true);
					Intent intent = new Intent(WallpaperPreviewActivity.this, LockService.class);
					startService(intent);
				}
				Intent intent = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
				intent.setPackage("com.jalvaza.launcher2");
				intent.putExtra("change_lock_state", true);
				startService(intent);

				int pos = viewPager.getCurrentItem();
				final View child = pageViews.get(pos).findViewById(R.id.wallpaper_preview_item);
				// Forces fill-height before capturing, so the saved screenshot covers the view's
				// full height.
				if (WallpaperPreviewGalleryItem.fillHeight == false && child instanceof WallpaperPreviewGalleryItem) {
					// 如果不是大图, 改为大图
					((WallpaperPreviewGalleryItem) child)
							.zoomTo(
									(float) child.getHeight() / ((WallpaperPreviewGalleryItem) child).getImageHeight(),
									StorageConfig.screenWidth / 2, StorageConfig.screenHeight / 2);
					WallpaperPreviewGalleryItem.fillHeight = true;
				}
				// Enables the drawing cache so getDrawingCache returns a bitmap of the page; it is
				// disabled again only in mLockRunnable, after the background save has finished
				// with that bitmap.
				child.setDrawingCacheEnabled(true);

				try {
					findViewById(R.id.pb_screen_lock_loading).setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				final Bitmap drawingCache = child.getDrawingCache();
				// Runs on the UI thread after the save. When checkLauncherEnabled is true it
				// either sends the user to the overlay-permission screen (MIUI or Meizu) or loads
				// the ad and opens ScreenLockActivity, then returns. The other branch adds
				// LockService, extra toasts, and on Samsung opens the lock activity even without
				// permission.
				final Runnable mLockRunnable = new Runnable() {
					@Override
					public void run() {
						try {
							findViewById(R.id.pb_screen_lock_loading).setVisibility(View.GONE);
						} catch (Exception e) {
						}
						child.setDrawingCacheEnabled(false);

						{
							if (LockUtils.checkLauncherEnabled(WallpaperPreviewActivity.this)) {
								try {
									final WallpaperPreviewActivity activity = WallpaperPreviewActivity.this;
									final boolean permission = LockUtils.hasOverlayPermission(activity);
									Logger.log("on lock setting changed --- >" + permission);
									if (!permission) {
										if (LockUtils.isMiuiV6Plus()) {
											LockUtils.openSelfPermissionEditor(activity);
											Toast.makeText(activity, "请向上滑动，并开启“显示悬浮窗”权限", Toast.LENGTH_LONG).show();
										} else if (LockUtils.isMeizu()) {
											LockUtils.openAppSettings(activity);
										}
									} else {
										loadInterstitialAd();
										startActivity(new Intent(WallpaperPreviewActivity.this, ScreenLockActivity.class));
									}
								} catch (Exception e) {

								}
								return;
							}

							boolean permission = LockUtils.hasOverlayPermission(WallpaperPreviewActivity.this);
							Logger.log("on new intent --- > wp" + permission + " " + LockUtils.isMiuiV6Plus());
							if (!permission) {
								startService(new Intent(WallpaperPreviewActivity.this, LockService.class));
								if (LockUtils.isMiuiV6Plus()) {
									LockUtils.openSelfPermissionEditor(WallpaperPreviewActivity.this);
									ToastHelper.show(WallpaperPreviewActivity.this, "请向上滑动，并开启“显示悬浮窗”权限");
								}
								if (LockUtils.isMeizu()) {
									ToastHelper.show(WallpaperPreviewActivity.this, "应用的悬浮窗权限未打开，锁屏功能无法使用！");
									if (!LockUtils.checkLauncherEnabled(WallpaperPreviewActivity.this)) {
										LockUtils.openAppSettings(WallpaperPreviewActivity.this);
									}
								}
								if (LockUtils.isSamsung()) {
									Intent intent = new Intent(WallpaperPreviewActivity.this, ScreenLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							} else {
								loadInterstitialAd();
								startActivity(new Intent(WallpaperPreviewActivity.this, ScreenLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						}
					}
				};
				// Writes the screenshot off the UI thread and reports the result with
				// background-safe toasts before handing over to mLockRunnable.
				new Thread() {
					@Override
					public void run() {
						super.run();
						if (LockUtils.saveScreenshot(WallpaperPreviewActivity.this, drawingCache)) {
							ToastHelper.showFromBackground(WallpaperPreviewActivity.this, "设置锁屏成功");
						} else {
							ToastHelper.showFromBackground(WallpaperPreviewActivity.this, "设置锁屏失败");
						}

						runOnUiThread(mLockRunnable);
					}
				}.start();
			}
		} else if (viewId == R.id.iv_back) {
			finish();
		} else if (viewId == R.id.downs_layout) {
			((WallpaperResource) resources.get(currentPosition)).downs++;
			// Shows the locally incremented count; the server report goes through reportDownload,
			// whose result is not awaited.
			downsText.setText(" " + ((WallpaperResource) resources.get(currentPosition)).downs);
			reportDownload(this, ((WallpaperResource) resources.get(currentPosition)).id);
		} else if (viewId == R.id.share) {
			int pos = viewPager.getCurrentItem();
			// Tries sharing with the "<id>_preview.jpg" file first, e.g. 42_preview.jpg, and only
			// if that returns false retries with "<id>.jpg" in the same cache directory.
			if (!SystemUtils.shareWithTracking(this, getString(R.string.share_way), "秀壁纸",
					getString(R.string.share_txt_5) + "<" + ((WallpaperResource) resources.get(pos)).name + ">" + getString(R.string.share_txt_6)
							+ ((WallpaperResource) resources.get(pos)).down_url,
					StorageConfig.wallpaperCacheDir + ((WallpaperResource) resources.get(pos)).id + "_preview.jpg",
					((WallpaperResource) resources.get(pos)).id, 1)) {
				SystemUtils.shareWithTracking(this, getString(R.string.share_way), "秀壁纸",
						getString(R.string.share_txt_5) + "<" + ((WallpaperResource) resources.get(pos)).name + ">"
								+ getString(R.string.share_txt_6) + ((WallpaperResource) resources.get(pos)).down_url,
						StorageConfig.wallpaperCacheDir + ((WallpaperResource) resources.get(pos)).id + ".jpg",
						((WallpaperResource) resources.get(pos)).id, 1);
			}
		} else if (viewId == R.id.download_arrow) {
			// Same download path as the download button, but with setAfterDownload cleared so the
			// file is only saved, a toast if it already exists, and the arrow disabled as well.
			if (checkNetwork()) {
				int pos = viewPager.getCurrentItem();
				final String name = "" + ((WallpaperResource) resources.get(pos)).id;
				if (LocalResourceCache.wallpaperNames.contains(name)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WallpaperPreviewActivity.this, WallpaperPreviewActivity.this.getString(R.string.file_has_exist),
									Toast.LENGTH_LONG).show();
						}
					});
				} else if (!LocalResourceCache.themeNames.contains(name)) {
					// 设置标志位为不需要下载后设置壁纸
					setAfterDownload = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downloadButton.setEnabled(false);
							downloadButton.setText(R.string.loading_now);
							downloadArrow.setEnabled(false);
						}
					});
					LocalResourceCache.themeNames.add(name);
					WallpaperDownloader downloadTask = new WallpaperDownloader(((WallpaperResource) resources.get(pos)).id, name,
							StorageConfig.screenHeight + "*" + StorageConfig.screenHeight, ((WallpaperResource) resources.get(pos)).down_url, this);
					TaskExecutor.getInstance().execute(downloadTask);
				}
			}
		} else if (viewId == R.id.diy_wallpaper) {
			if (checkNetwork()) {
				int pos = viewPager.getCurrentItem();
				final int id = ((WallpaperResource) resources.get(pos)).id;
				// pendingDiyTasks is keyed by wallpaper id, which blocks a second load for the
				// same wallpaper until its message arrives.
				if (pendingDiyTasks.containsKey(id)) {
					SystemUtils.showToastOnUiThread(this, "壁纸加载中，请稍候进行DIY");
				} else {
					// This local handler shadows the activity's handler field. On message 10086 it
					// clears the pending entry for arg1 and opens the DIY editor on
					// "<arg1>_preview.jpg".
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 10086) {
								int pos = msg.arg1;
								pendingDiyTasks.remove(pos);
								shareImage(pos + "_preview");
							}
						}
					};
					// The loader gets the wallpaper id in both of its id slots, as downloadPreview
					// does for pages, and its result goes to the local handler rather than
					// cacheHandler.
					BitmapLoader loader = new BitmapLoader(this, id, id, "_preview", 2, ((WallpaperResource) resources.get(pos)).down_url, false, handler);
					TaskExecutor.getInstance().execute(loader);
					pendingDiyTasks.put(id, loader);
				}
			}
		}
	}

	/**
	 * Returns false and shows a retry toast when there is no connection; every caller then does
	 * nothing.
	 */
	private boolean checkNetwork() {
		boolean ok = true;
		if (!NetworkUtils.isNetworkConnected(this)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(WallpaperPreviewActivity.this, WallpaperPreviewActivity.this.getString(R.string.err_retry), Toast.LENGTH_LONG).show();
				}
			});
			ok = false;
		}
		return ok;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calls StoreApi.reportLove on a throwaway thread; nothing waits for it or checks its result.
	 */
	private void reportDownload(final Context context, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StoreApi.reportLove(context, id);
			}
		}).start();
	}

	/**
	 * Decodes "<brWallpaperDir><name>.jpg" on a worker thread, sets it as wallpaper, then toasts
	 * and loads the ad on the UI thread. A null decode, such as a missing file, ends silently.
	 */
	private void setWallpaperFromFile(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = StorageConfig.brWallpaperDir + name + ".jpg";
				Bitmap b = decodeSampled(path, 1);
				if (b != null && !b.isRecycled()) {
					SystemUtils.setWallpaperFromBitmap(WallpaperPreviewActivity.this, b);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							WallpaperDownloader.showGravityToast(WallpaperPreviewActivity.this, getString(R.string.set_wallpaper_success), 17, 0);
							loadInterstitialAd();
						}
					});
				}
			}
		}).start();
	}

	private void shareImage(String prefix) {
		String path = StorageConfig.wallpaperCacheDir + prefix + ".jpg";
		SystemUtils.openDiyWallpaper(this, Uri.fromFile(new File(path)));
	}

	/**
	 * On OutOfMemoryError it retries with a sample size one larger, e.g. 1, then 2, then 3 (which
	 * the decoder treats like 2), then 4, until a decode succeeds. A missing file returns null
	 * without any retry.
	 */
	private Bitmap decodeSampled(String path, int inSampleSize) {
		Bitmap bmp = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			bmp = decodeSampled(path, inSampleSize + 1);
		}
		return bmp;
	}

	/**
	 * Ignores positions past the end and null entries. Otherwise it sets the title and count, then
	 * chooses one of three button states: stored (enabled "set wallpaper"), in progress (disabled
	 * "loading"), or not fetched (enabled "set wallpaper").
	 */
	public void updatePage(int position) {
		if (position < resources.size() && resources.get(position) != null) {
			currentPosition = position;
			titleText.setText(((WallpaperResource) resources.get(position)).name);
			downsText.setText(": " + ((WallpaperResource) resources.get(position)).downs);
			final String name = "" + ((WallpaperResource) resources.get(position)).id;
			if (LocalResourceCache.wallpaperNames.contains(name)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						downloadButton.setText(R.string.set_wallpaper);
						downloadButton.setEnabled(true);
						downloadArrow.setEnabled(true);
					}
				});
			} else if (LocalResourceCache.themeNames.contains(name)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						downloadButton.setEnabled(false);
						downloadButton.setText(R.string.loading_now);
						downloadArrow.setEnabled(false);
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						downloadButton.setEnabled(true);
						downloadButton.setText(R.string.set_wallpaper);
						downloadArrow.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * Pans the current image so its horizontal offset follows percent. The target translation is
	 * -percent * (scaledWidth - screenWidth), and the pan is that target minus the current
	 * translation bX. Example: scaled width 2160, screen 1080, percent 0.5 gives target -540; with
	 * bX = -200, panBy(-340, 0).
	 */
	@Override
	public void onScroll(float percent) {
		WallpaperPreviewGalleryItem harmonica = (WallpaperPreviewGalleryItem) pageViews.get(viewPager.getCurrentItem()).findViewById(
				R.id.wallpaper_preview_item);

		// 获取当前x轴位置
		float[] values = new float[9];
		harmonica.getImageMatrix().getValues(values);

		float currentWidth = harmonica.getScale() * harmonica.getImageWidth();
		float currentHeight = harmonica.getScale() * harmonica.getImageHeight();

		float bX = values[Matrix.MTRANS_X];
		float eX = bX + currentWidth;

		Rect rect = new Rect();
		harmonica.getGlobalVisibleRect(rect);
		float m = -percent * (currentWidth - StorageConfig.screenWidth) - bX;
		harmonica.panBy(m, 0);
	}

	@Override
	public void onStateChanged(int state) {
		// On state 0 it selects tab 3 of the wallpaper tab activity, but only if that activity has
		// a live instance.
		if (state == 0) {
			if (ShowWallpaperFragmentActivty.getInstance() != null) {
				ShowWallpaperFragmentActivty.getInstance().selectTab(3);
			} else if (ShowWallpaperFragmentActivty.tabHost != null) {

			}

		}
	}

	/**
	 * Reacts only when the broadcast's fileName matches the page now shown; other wallpapers get
	 * their state from updatePage when revisited.
	 */
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String name = intent.getStringExtra("fileName");
			final String fileName = "" + ((WallpaperResource) resources.get(currentPosition)).id;
			if ("com.jalvaza.launcher.action.DOWNLOAD_FAILED_WALLPAPER".equals(action)) {
				if (fileName.equals(name)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadButton.setText(R.string.set_wallpaper);
							downloadButton.setEnabled(true);
							downloadArrow.setEnabled(true);
						}
					});
				}
			} else if ("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER".equals(action)) {
				// 壁纸
				if (fileName.equals(name)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadButton.setText(R.string.set_wallpaper);
							downloadButton.setEnabled(true);
							downloadArrow.setEnabled(true);
							// Cleared before setting the wallpaper, so a repeated success
							// broadcast does not apply it twice.
							if (setAfterDownload) {
								setAfterDownload = false;
								setWallpaperFromFile(fileName);
							}
						}

					});
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed entirely to wvHandler.handleBack; super is not called, so the activity is
		// not finished here.
		wvHandler.handleBack(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class PreviewPagerAdapter extends PagerAdapter {
		/**
		 * The same placeholder covers loading, empty and failed images; RGB_565 uses 2 bytes per
		 * pixel instead of ARGB_8888's 4.
		 */
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wallpaper_pre)
				.showImageForEmptyUri(R.drawable.wallpaper_pre).showImageOnFail(R.drawable.wallpaper_pre).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
		/**
		 * Reads resources.size() on the first getCount and keeps it; entries added later are paged
		 * only after notifyDataSetChanged refreshes it.
		 */
		private int count = 0;

		/**
		 * Inflates and registers the page, then picks an image: a cached full preview, else the
		 * icon if the loader's disk cache has it, else the placeholder drawable. In the last two
		 * cases it also starts the full preview download, whose result comes back to cacheHandler.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			View v = getLayoutInflater().inflate(R.layout.wallpaperpreview_item, null);
			pageViews.put(position, v);
			((ViewPager) container).addView(v, 0);

			WallpaperResource resource = (WallpaperResource) resources.get(position);
			WallpaperPreviewGalleryItem item = (WallpaperPreviewGalleryItem) v.findViewById(R.id.wallpaper_preview_item);

			Bitmap bmp = getCachedBitmap(resource.id);
			if (bmp != null) {
				item.setImageBitmap(bmp);
				v.findViewById(R.id.loading).setVisibility(View.GONE);
			} else {
				if (ImageLoader.getInstance().getDiskCache().get(resource.ico_url) != null) {
					ImageLoader.getInstance().displayImage(resource.ico_url, item, displayOptions);
				} else {
					try {
						item.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_pre));
					} catch (OutOfMemoryError e) {

					}
				}

				downloadPreview(WallpaperPreviewActivity.this, resource.down_url, resource.id, resource.id, "_preview", cacheHandler);
			}

			// Detects double taps within 700 ms. A tap at t = 0 records the time and toggles the
			// controls; a tap at t = 400 toggles zoom and resets. A tap at t = 900 finds the old
			// time stale, resets it and counts as a new single tap. The first tap of a double tap
			// still toggles the controls.
			item.setOnClickListener(new View.OnClickListener() {
				private double lastClickTime = 0;

				@Override
				public void onClick(View v) {
					if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) > 700) {
						lastClickTime = 0;
					}
					if (lastClickTime == 0) {
						lastClickTime = System.currentTimeMillis();
						if (!controlsVisible) {
							showControls();
						} else {
							hideControls();
						}
					} else if ((System.currentTimeMillis() - lastClickTime) < 700) {
						toggleZoom((WallpaperPreviewGalleryItem) v);
						lastClickTime = 0;
					} else {
						lastClickTime = 0;
					}
				}
			});
			// CacheHandler finds the page through this Integer tag with findViewWithTag, which
			// compares with equals.
			v.setTag(resource.id);

			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
			pageViews.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			if (count == 0 && resources != null) {
				count = resources.size();
			}
			return count;
		}

		@Override
		public void notifyDataSetChanged() {
			if (resources != null) {
				count = resources.size();
			}
			super.notifyDataSetChanged();
		}

		/**
		 * Boxing to Integer makes cacheOrder.remove remove by value, not by index; a hit moves to
		 * the front of the order.
		 */
		private Bitmap getCachedBitmap(int id) {
			Integer id2 = new Integer(id);
			Bitmap bmp = bitmapCache.get(id2);
			if (bmp != null) {
				// 重设缓存顺序
				cacheOrder.remove(id2);
				cacheOrder.add(0, id2);
			}
			return bmp;
		}

		/**
		 * Trims the order to three entries, then inserts the new id at the front, so at most four
		 * remain. With five entries, i runs from 1 to 0, removing index 4 and then index 3; the
		 * map entries for those ids are dropped too.
		 */
		private void cacheBitmap(int id, Bitmap bmp) {
			// 清理缓存
			int currentCacheNum = cacheOrder.size();
			int maxLeftNum = 3;
			if (currentCacheNum > maxLeftNum) {
				for (int i = currentCacheNum - maxLeftNum - 1; i >= 0; i--) {
					// Here an int index is passed, so this removes from the tail, the least
					// recently used end.
					Integer idToClear = cacheOrder.remove(maxLeftNum + i);
					Bitmap bmpToClear = bitmapCache.remove(idToClear);
					if (bmpToClear != null) {
					}
				}
			}

			// 加入缓存
			Integer iid = new Integer(id);
			cacheOrder.add(0, iid);
			bitmapCache.put(iid, bmp);
			System.out.println("mPicCache :" + bitmapCache.size() + "   mPicCacheId :" + cacheOrder.size());
		}

		/**
		 * Keeps the three newest loaders; adding a fourth cancels and drops the oldest, e.g. the
		 * page the user swiped past first.
		 */
		private void cacheTask(int id, BitmapLoader task) {
			taskQueue.add(0, task);
			int s = taskQueue.size();
			while (s > 3) {
				taskQueue.get(s - 1).cancel();
				taskQueue.remove(s - 1);
				s--;
			}
		}

		/**
		 * Drops the first loader with a matching task id once its result has arrived, so cacheTask
		 * does not later cancel a finished task.
		 */
		private void removeTask(int id) {
			for (int i = 0; i < taskQueue.size(); i++) {
				if (taskQueue.get(i).getTaskId() == id) {
					taskQueue.remove(i);
					break;
				}
			}
		}

		public void downloadPreview(Context context, String url, int id, int pos, String suffix, Handler handler) {
			BitmapLoader task = new BitmapLoader(context, id, pos, suffix, 2, url, false, handler);
			TaskExecutor.getInstance().execute(task);
			cacheTask(pos, task);
		}

		/**
		 * Created with the thread's looper while the adapter is built in initViews, so
		 * handleMessage runs on the UI thread and may touch views.
		 */
		private Handler cacheHandler = new CacheHandler();

		class CacheHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is read as the wallpaper id. The bitmap is cached first, then drawn only if
				// a page with that tag still exists; for a destroyed page findViewWithTag returns
				// null and only the cache is updated.
				if (msg.what == 10086) {
					int pos = msg.arg1;
					Bitmap bmp = (Bitmap) msg.obj;
					cacheBitmap(pos, bmp);
					removeTask(pos);

					final View v = viewPager.findViewWithTag(pos);
					if (v != null && bmp != null) {
						WallpaperPreviewGalleryItem item = (WallpaperPreviewGalleryItem) v.findViewById(R.id.wallpaper_preview_item);
						item.setImageBitmap(bmp);
						v.findViewById(R.id.loading).setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
