/*
 * Runs a full-screen lock screen that inflates its own view group, adds it as an overlay window
 * through LockUtils, and closes once the user swipes far or fast enough, enters the stored digit
 * or pattern password, or drags the camera button to the end. Raw touches on the background image
 * feed setSwipeProgress, which drives LockMainViewGroup. A drag on the menu button slides in a
 * blurred menu, and a drag on the wallpaper button reveals one of two alternating preview layers.
 * The wallpaper list, weather and activity report are HTTP tasks sent to a two-thread executor or
 * a plain thread, and their results return through the HttpCallback methods, matched by taskId.
 * onCreate must inflate the layout and run initViews before initData, because initData and the
 * later lifecycle methods use the views found there; onResume reloads preferences and registers
 * receivers that onPause unregisters, and onDestroy persists the wallpaper index, URL and random
 * count.
 */
package com.example.zzb.screenlock;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalvaza.launcher3d.util.AnimUtil;
import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.RandomUtil;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.example.zzb.http.HttpCallback;
import com.example.zzb.http.HttpGetTask;
import com.example.zzb.http.HttpPostTask;
import com.example.zzb.screenlock.entity.LockMenuInfo;
import com.example.screenlock.location.ChooseCityActivity;
import com.example.screenlock.location.CityDataSource;
import com.example.screenlock.location.LocationFinder;
import com.example.screenlock.menu.LockMenuAdapter;
import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.DrawableLoader;
import com.example.screenlock.util.FlashlightController;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.MemoryCleaner;
import com.example.screenlock.util.PreferenceUtils;
import com.example.zzb.screenlock.views.BatteryView;
import com.example.zzb.screenlock.views.CameraButton;
import com.example.zzb.screenlock.views.LockArrowView;
import com.example.zzb.screenlock.views.LockMainViewGroup;
import com.example.zzb.screenlock.views.PasswordDrawView;
import com.example.zzb.screenlock.views.PasswordEditText;
import com.example.zzb.screenlock.views.RippleCircleView;
import com.example.zzb.screenlock.views.TypeFaceTextView;
import com.example.zzb.ui.view.BlurFrameLayout;
import com.example.media.utils.BitmapUtil;
import com.example.media.utils.ImageLoader;
import com.example.media.utils.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every HTTP task it creates, so onStart, onSuccess and onError receive
 * the callbacks of the weather, wallpaper-list and activity tasks and tell them apart by comparing
 * the reported id with each task's taskId().
 */
public class ScreenLockActivity extends FragmentActivity implements
		HttpCallback {
	private ImageView bgImage;
	private TextView timeText, dateText;
	private LockArrowView arrowView;
	private BatteryView batteryView;
	private LinearLayout timeHourLayout, timeDarkLayout;
	/**
	 * Two-thread pool shared by the weather request, the wallpaper list request and image
	 * downloads; onDestroy shuts it down, after which submissions are rejected and the surrounding
	 * catch blocks absorb the exception.
	 */
	private ExecutorService executor;
	File tmpFile, lockDir;
	/**
	 * Set true on the first finger down on the background and false in onCreate and onDestroy;
	 * together with lastUnlockTime it lets onResume skip its setup when it runs within 1500 ms of
	 * an unlock.
	 */
	static boolean touchActive;
	private float downRawX, downRawY;
	private TextView randomWallpaperText;
	private RelativeLayout darkModeLayout;
	private ViewGroup passwordContainer;
	private PasswordDrawView passwordDrawView;
	/**
	 * Guards unregisterReceivers so onPause does not unregister receivers that onResume never
	 * registered, which would throw.
	 */
	boolean receiversRegistered;
	/**
	 * Fraction of the menu panel that is pulled up, clamped to 0..1 by the drag handler and set to
	 * exactly 0 or 1 when animateMenu ends.
	 */
	float menuProgress;
	/**
	 * swipeProgress is the signed drag distance divided by the layout width or height;
	 * flingVelocity is the release speed in pixels per second along the swipe axis, reset to 0
	 * after each release.
	 */
	private float swipeProgress, flingVelocity;
	private boolean animating;
	/**
	 * Stays 0 until a drag passes the touch slop, then locks to 1 for a horizontal drag or 2 for a
	 * vertical one; animateSlideBack and finishUnlockAnimation reset it to 0 for the next gesture.
	 */
	private int swipeDirection = 0;
	/**
	 * Both are read from preferences in onResume, with defaults 4 and 3; setSwipeProgress uses
	 * swipeOrientation to clamp the sign of the progress, and swipeEffect chooses ripples (2) or
	 * the longer ±2 exit animation (4).
	 */
	private int swipeOrientation, swipeEffect;
	private String cityName, cityId;
	private HttpPostTask weatherTask;
	private ImageView networkIcon;
	private CameraButton cameraButton;
	private ImageView menuMask;
	private ImageView menuButton;
	boolean menuOpen;
	private FrameLayout currentWallpaperLayer;
	HttpPostTask activeTask;
	/**
	 * Written when the unlock animation completes; onResume compares it with the current time to
	 * ignore a resume that follows an unlock too closely.
	 */
	static long lastUnlockTime;
	private ImageView randomWallpaperBtn, randomWallpaperIcon;
	/**
	 * Mirrors the auto-change preference; the menu toggles it, initMenu picks the second item's
	 * label from it, and onDestroy writes it back.
	 */
	boolean isRandomWallpaper;
	private float touchStartX, touchStartY;
	/**
	 * Starts at 1 so the first press on the wallpaper button flips to layer 0, the layer that
	 * initViews sizes first.
	 */
	private int currentLayerIndex = 1;
	/**
	 * Time of the last blocked quick-launch tap, used to show the password warning at most once
	 * per 3000 ms of continuous tapping.
	 */
	long lastMenuTapTime;
	/**
	 * JSON array text of wallpaper entries; showWallpaperAt and loadWallpaperItem parse it on each
	 * call and read each entry's big_pic URL.
	 */
	private String wallpaperJson;
	private String currentImageUrl;
	/**
	 * Digits typed so far on the keypad; the key listener appends up to 4 characters and resets it
	 * to empty after a wrong 4-digit entry or a clear.
	 */
	String inputPassword = "";
	String password;
	LockMainViewGroup mainLayout;
	boolean cleaningMemory;
	/**
	 * Set when a second finger goes down or up; the next release then springs the swipe back
	 * instead of checking the unlock thresholds.
	 */
	boolean touchHandled = false;
	boolean firstLaunch = true;
	/**
	 * Registered in onCreate only when the layout was inflated, and onDestroy unregisters it under
	 * the same condition (mainLayout non-null), so both calls stay paired.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("on receive finish receiver --- > " + intent.getAction());
			if ("com.jalvaza.action.FINISH_LOCK".equals(intent.getAction())) {
				finish();
			}
		}
	};

	/**
	 * Keeps the BatteryView in step with charging state and level; the charging flag comes from
	 * the status extra, and any exception while reading the level is swallowed.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				if (batteryView != null) {
					batteryView.setIsCharging(true);
				}
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				if (batteryView != null) {
					batteryView.setIsCharging(false);
				}
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					if (batteryView != null && !batteryView.isCharging()) {
						batteryView.setIsCharging(true);
					}
				} else {
					if (batteryView != null && batteryView.isCharging()) {
						batteryView.setIsCharging(false);
					}
				}
				try {
					if (batteryView != null) {
						int level = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						// Level over scale gives the fill fraction, for example level 45 and scale
						// 100 give 0.45; the real value is always stored, but the drawn progress
						// changes only while not charging.
						float progress = level / (float) scale;
						batteryView.setmRealProgress(progress);
						Logger.log("battery action --- >" + level + " " + scale
								+ " " + progress + " " + status);
						if (progress != batteryView.getmProgress()
								&& !batteryView.isCharging()) {
							batteryView.setProgress(progress);
						}
					}
				} catch (Exception e) {
				}
			} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
			} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
				ToastHelper.show(ScreenLockActivity.this, "充电完成...");
				if (batteryView != null) {
					batteryView.setIsCharging(false);
					batteryView.invalidate();
				}
			}
		}
	};
	/**
	 * Any connectivity broadcast re-reads the network type and redraws the network icon.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNetworkIcon();
		}
	};
	/**
	 * Registered for the minute tick and for time, date and timezone changes, so the drawn clock
	 * and date follow the system clock while the lock is shown.
	 */
	BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
			updateDate();
			Logger.log("update time ? --- > " + intent);
		}
	};
	/**
	 * The two preview layers used by the wallpaper swipe; the button's touch handler alternates
	 * between them, and loadWallpaperItem fills layer index % 2 ahead of time.
	 */
	FrameLayout[] wallpaperLayers = new FrameLayout[2];

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Above API 16 the navigation bar is hidden with immersive flags once the window exists.
		if (Build.VERSION.SDK_INT > 16) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		// Centers the pivot of the current preview layer so the scale-up in switchWallpaper grows
		// evenly from the middle.
		if (currentWallpaperLayer != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentWallpaperLayer
					.getLayoutParams();
			ViewHelper.setPivotX(currentWallpaperLayer,
					currentWallpaperLayer.getWidth() * 0.5F);
			ViewHelper.setPivotY(currentWallpaperLayer,
					currentWallpaperLayer.getHeight() * 0.5F);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("on resume --- > 11 " + touchActive);
		// Window flags are added before super.onCreate so they take effect when the window is set
		// up; finish() only marks the activity to close, so the rest of onCreate still runs when
		// need_lock is false.
		startTime = System.currentTimeMillis();
		touchActive = false;
		// Defaults to whether overlay permission is present, so a first run without that
		// permission closes at once.
		needLock = PreferenceUtils.getBooleanPref(this, "need_lock",
				LockUtils.hasOverlayPermission(this));
		if (!needLock) {
			finish();
		}
		// Read once here and written back unchanged by saveLockState in onDestroy.
		savedClassId = AppPrefs.getCurImageUrl1(this);
		savedImageKey = AppPrefs.getCurImageUrl2(this);
		executor = Executors.newFixedThreadPool(2);

		KeyguardManager km1 = (KeyguardManager) getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		// With a secure system keyguard only FULLSCREEN is added, so the system keyguard is not
		// dismissed; otherwise the window also shows over and dismisses the keyguard.
		if (Build.VERSION.SDK_INT > 16 && km1.isKeyguardSecure()) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		super.onCreate(savedInstanceState);
		// Sets overlayPermissionGranted or, from API 21, opens the overlay settings screen with
		// request code 1, which onActivityResult checks.
		checkOverlayPermission();
		// Below API 23 the overlay is added without checking the flag; from 23 on nothing is
		// inflated until permission is granted, leaving mainLayout null for later null checks.
		if (Build.VERSION.SDK_INT < 23 || overlayPermissionGranted) {
			mainLayout = (LockMainViewGroup) LayoutInflater.from(this).inflate(
					R.layout.activity_screen_lock, null, false);
			initViews();
			initData();
			IntentFilter intentFilter = new IntentFilter(
					"com.jalvaza.action.FINISH_LOCK");
			registerReceiver(finishReceiver, intentFilter);
			try {
				// The lock UI is shown as a separately added window, not through setContentView; a
				// SecurityException here means overlays are refused, so the activity shows a toast
				// and closes.
				LockUtils.addLockView(this, mainLayout);
			} catch (SecurityException e) {
				ToastHelper.show(this, "没有悬浮窗权限");
				finish();
			}
		}
	}

	/**
	 * Collapses the notification shade through reflection on the "statusbar" service, calling
	 * collapse up to API 16 and collapsePanels after; if that fails it retries collapsePanels, and
	 * it returns false when the service is missing or both attempts throw.
	 */
	public boolean collapseStatusBar() {
		boolean result = true;
		try {
			Object statusBarService = getSystemService("statusbar");
			if (statusBarService != null) {
				Method collapseMethod;

				if (Build.VERSION.SDK_INT <= 16) {
					collapseMethod = statusBarService.getClass().getMethod(
							"collapse");
				} else {
					collapseMethod = statusBarService.getClass().getMethod(
							"collapsePanels");
				}
				collapseMethod.invoke(statusBarService);
			} else {
				result = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				Object statusBarService = getSystemService("statusbar");
				if (statusBarService != null) {
					Method collapseMethod = statusBarService.getClass()
							.getMethod("collapsePanels");
					collapseMethod.invoke(statusBarService);
				} else {
					result = false;
				}
			} catch (Exception ex2) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Collapsing first means a pulled-down shade is closed as soon as focus changes; when that
		// succeeds and focus is lost, the lock's own battery and network views are hidden.
		boolean result = collapseStatusBar();
		Logger.log("on window focus changed --- > " + hasFocus + " " + result);
		if (result && !hasFocus) {
			hideStatusViews();
		} else if (hideStatusBar) {
			setFullScreen(true);
			showStatusViews();
		} else {
			hideStatusViews();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void hideStatusViews() {
		if (mainLayout != null) {
			mainLayout.findView(R.id.battery_screen_lock).setVisibility(
					View.INVISIBLE);
			mainLayout.findView(R.id.iv_network_state).setVisibility(
					View.INVISIBLE);
		}
	}

	private void showStatusViews() {
		if (mainLayout != null) {

			mainLayout.findView(R.id.battery_screen_lock).setVisibility(
					View.VISIBLE);
			mainLayout.findView(R.id.iv_network_state).setVisibility(
					View.VISIBLE);
		}
	}

	boolean hideStatusBar;

	boolean saveLockBitmap;

	protected void initViews() {
		LockUtils.initAnalytics(this);
		weatherText = (TextView) mainLayout.findView(R.id.tv_weather_screen_lock);
		// Blurs the current background into a static field of ChooseCityActivity before opening
		// it, and finishes with lock_on_finish set; this requires the background to be a
		// BitmapDrawable.
		weatherText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseCityActivity.bg = BitmapUtil
						.blur(((BitmapDrawable) mainLayout.getBackground())
								.getBitmap());
				Intent intentFinal = new Intent(ScreenLockActivity.this,
						ChooseCityActivity.class);
				intentFinal.putExtra("lock_on_finish", true);
				startActivity(intentFinal);
				finish();
			}
		});
		isRandomWallpaper = AppPrefs.isWallpaperAutoChange(this);
		// Counts lock screen displays; the count goes into the daily activity report and is reset
		// to 0 when that report succeeds.
		int lockCount = AppPrefs.getLockLockCount(this);
		lockCount++;
		AppPrefs.setLockLockCount(this, lockCount);
		Logger.log("active array --- > " + lockCount);
		NetworkUtil.refreshNetworkInfo(this);
		ImageLoader.initWithColor(this, 0x55000000);
		menuButton = (ImageView) mainLayout.findView(R.id.iv_menu_btn);
		ViewHelper.setAlpha(menuButton, 0.8f);
		menuLayout = (BlurFrameLayout) mainLayout
				.findView(R.id.fl_lock_menu);
		menuMask = (ImageView) mainLayout.findView(R.id.iv_lock_menu_mask);
		menuLayout.setVisibility(View.INVISIBLE);
		initMenu();
		darkModeLayout = (RelativeLayout) mainLayout.findView(R.id.rl_dark_mode);
		timeDarkLayout = (LinearLayout) mainLayout.findView(R.id.ll_time_dark_mode);
		timeHourLayout = (LinearLayout) mainLayout.findView(R.id.ll_time_screen_lock);
		networkIcon = (ImageView) mainLayout.findView(R.id.iv_network_state);
		wallpaperLayers[0] = (FrameLayout) mainLayout
				.findView(R.id.fl_random_wallpaper);
		wallpaperLayers[1] = (FrameLayout) mainLayout
				.findView(R.id.fl_random_wallpaper_1);
		currentWallpaperLayer = wallpaperLayers[0];
		// Height-to-width ratio of the screen, used so the side margins keep the preview layer at
		// the screen's proportions.
		float ratio = (float) LockUtils.getScreenHeight(this)
				/ (float) LockUtils.getScreenWidth(this);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentWallpaperLayer
				.getLayoutParams();
		// Worked example: at 3x density 50 dp is 150 px; on a 1080x1920 screen the ratio is 1.78,
		// so the left and right margins are 84 px and the bottom margin matches the top at 150 px.
		layoutParams.topMargin = DensityUtil.dip2px(this, 50);
		layoutParams.leftMargin = (int) (layoutParams.topMargin / ratio);
		layoutParams.rightMargin = layoutParams.leftMargin;
		layoutParams.bottomMargin = layoutParams.topMargin;
		// The same LayoutParams object is given to layer 1, so both preview layers share one set
		// of margins.
		wallpaperLayers[1].setLayoutParams(layoutParams);
		passwordDrawView = (PasswordDrawView) mainLayout
				.findView(R.id.pdv_image_password_activity_screen_lock);
		randomWallpaperBtn = (ImageView) mainLayout
				.findView(R.id.iv_random_wallpaper_btn);
		randomWallpaperIcon = (ImageView) currentWallpaperLayer
				.findViewById(R.id.iv_random_wallpaper);
		passwordContainer = (ViewGroup) mainLayout.findView(R.id.et_password);
		cameraButton = (CameraButton) mainLayout.findView(R.id.cbtn_screen_lock);
		batteryView = (BatteryView) mainLayout.findView(R.id.battery_screen_lock);
		arrowView = (LockArrowView) mainLayout.findView(R.id.av_screen_lock);
		bgImage = (ImageView) mainLayout.findView(R.id.im_bg_screen_lock);
		timeText = (TextView) mainLayout.findView(R.id.tv_time_screen_lock);
		dateText = (TextView) mainLayout.findView(R.id.tv_date_screen_lock);
		if (mainLayout.getParent() != null) {
			if (mainLayout.getParent() instanceof View) {
				((View) mainLayout.getParent()).setBackgroundColor(0);
			}
		}
		// Must come after randomWallpaperBtn and the layers are found, since the touch handler
		// uses them.
		setupWallpaperSwipe();
		initPassword();
		timeText.getPaint().setTypeface(
				Typeface.createFromAsset(getResources().getAssets(), "font.ttf"));
		// Dragging the camera button all the way (progress at least 1) closes the lock and opens
		// the camera; a shorter drag animates the button back to empty.
		cameraButton.setmListener(new CameraButton.OnProgressListener() {
			@Override
			public void onProgress(float progress) {
				if (progress >= 1) {
					finish();
					startCamera();
				} else {
					cameraButton.animateToEmpty();
				}
			}
		});
		initRippleViews();
	}

	private void startCamera() {
		// NEW_TASK is needed because the activity has just finished and the camera must start in
		// its own task.
		Intent in = new Intent();
		in.setAction("android.media.action.STILL_IMAGE_CAMERA");
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	HttpGetTask wallpaperTask;
	boolean randomMode;
	static String savedImageKey;
	static String savedClassId;
	private int randomCount;

	/**
	 * Either reuses the cached wallpaper list or fetches a new one: when the stored class matches
	 * the class of the last successful fetch, the cached JSON is shown or preloaded; otherwise the
	 * URL is sent to the executor and onSuccess handles the reply.
	 */
	private void refreshWallpaper(boolean showWallpaper) {
		if (wallpaperTask == null) {
			wallpaperTask = new HttpGetTask();
			wallpaperTask.setListener(this);
		}
		// A missing class becomes an empty string, so it still compares equal to an empty
		// last-fetch value and is appended to the URL as nothing.
		String cur = AppPrefs.getWallpaperClass(this);
		if (cur == null)
			cur = "";
		String last = AppPrefs.getWallpaperLastApi(this);
		String url = "http://api.wallpaper.example/wallpaper/default/index?name=randomlocknew"
				+ LockUtils.buildQueryString(this) + "&randomCount="
				+ randomCount + "&isUserInt=" + LockUtils.retryCount
				+ "&classid=" + cur;
		Logger.log("update lock wallpaper --- > " + url.equals(last) + " " + last);
		if (cur.equals(last)) {
			Logger.log("update lock wallpaper --- > " + wallpaperJson);
			if (wallpaperJson == null) {
				wallpaperJson = AppPrefs.getWallpaperInfos(this);
			}
			if (showWallpaper) {
				try {
					boolean randomWallpaper = AppPrefs
							.isWallpaperAutoChange(this);
					Logger.log("update lock wallpaper --- > " + randomWallpaper
							+ " " + wallpaperIndex);
					// With auto-change on, the item at wallpaperIndex becomes the background, but
					// only when wifi-only is off or the device is on wifi.
					if (randomWallpaper) {
						if (!AppPrefs.isWallpaperAutoChangeOnlyWifi(this)
								|| NetworkUtil.isWifi()) {
							showWallpaper(wallpaperIndex);
						}
					}
					// Preloads the current and next entries into both preview layers;
					// pendingWallpaperChange makes the next refreshing load advance the index by
					// one extra step.
					loadWallpaperItem(wallpaperIndex, false);
					loadWallpaperItem(wallpaperIndex + 1, false);
					pendingWallpaperChange = true;
				} catch (Exception e) {
					Logger.log("update lock wallpaper --- > " + e);
				}
			} else {
				try {
					// Used by changeLockWallpaper: loads the next entry into its preview layer and
					// advances wallpaperIndex.
					showWallpaperAndRefresh(wallpaperIndex);
				} catch (Exception e) {
					Logger.log("update lock wallpaper --- > " + e);
				}
			}
		} else {
			wallpaperTask.setUrl(url);
			Logger.log("update lock wallpaper --- > " + wallpaperTask.getUrl());
			try {
				executor.submit(wallpaperTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void changeLockWallpaper() {
		// Passing false makes refreshWallpaper preload the next entry into a preview layer instead
		// of changing the background.
		refreshWallpaper(false);
		com.c.a.a_2.a(this, "change_lock_bitmap");
	}

	BlurFrameLayout menuLayout;
	long startTime;

	/**
	 * Builds the five-item lock menu grid; the second item's label, icon and click id depend on
	 * isRandomWallpaper, and the click handler dispatches on the numeric click id stored in each
	 * LockMenuInfo.
	 */
	private void initMenu() {
		String[] menuInfos = getResources().getStringArray(
				R.array.array_lock_menu);
		menuInfos[1] = !isRandomWallpaper ? getString(R.string.hundred_change)
				: getString(R.string.pause);
		int[] res = new int[] { R.drawable.lock_menu_previous,
				!isRandomWallpaper ? R.drawable.lock_menu_continue
						: R.drawable.lock_menu_pause,
				R.drawable.lock_menu_next, R.drawable.lock_menu_set_wallpaper,
				R.drawable.lock_menu_setting };
		// Click ids matched by the listener below; the middle entry is 1994 or 1995 depending on
		// the auto-change state.
		int[] clickId = new int[] { 1993,
				!isRandomWallpaper ? 1995 : 1994, 1996, 2000, 1999 };
		final List<LockMenuInfo> menuItems = new ArrayList<LockMenuInfo>();
		for (int i = 0; i < menuInfos.length; i++) {
			menuItems.add(new LockMenuInfo(menuInfos[i], res[i], clickId[i]));
		}
		GridView gvMenu = (GridView) menuLayout.findViewById(R.id.gv_lock_menu);
		final LockMenuAdapter menuAdapter = new LockMenuAdapter(this, menuItems);
		menuAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position = (Integer) v.getTag();
				Logger.log("next or previous --- > " + wallpaperIndex + " "
						+ isRandomWallpaper + " " + currentImageUrl);
				LockMenuInfo menuInfo = menuItems.get(position);
				int id = menuInfo.getClickId();
				if (id == 1993) {
					Logger.log("next or previous --- > " + wallpaperIndex + " "
							+ isRandomWallpaper);
					// wallpaperIndex already points past the shown entry because showWallpaperAt
					// increments it, so subtracting 2 lands on the previous one: shown entry 5
					// leaves the index at 6, and 6 - 2 = 4; a negative result wraps to the last
					// entry.
					wallpaperIndex -= 2;
					try {
						showWallpaperAt(wallpaperIndex, new Runnable() {
							@Override
							public void run() {
								blurBackground();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (id == 1994) {
					// 1994 switches auto-change off and turns this item into 1995, and 1995 does
					// the reverse, so each tap flips the state and redraws the grid.
					menuInfo.setName(getString(R.string.hundred_change));
					menuInfo.setClickId(1995);
					menuInfo.setIconId(R.drawable.lock_menu_continue);
					menuAdapter.notifyDataSetChanged();
					isRandomWallpaper = false;
				} else if (id == 1995) {
					menuInfo.setClickId(1994);
					menuInfo.setIconId(R.drawable.lock_menu_pause);
					isRandomWallpaper = true;
					menuInfo.setName(getString(R.string.pause));
					menuAdapter.notifyDataSetChanged();
					// The explanation toast appears only the first time auto-change is turned on,
					// guarded by the is_first_show_auto_change flag.
					boolean isFirst = PreferenceUtils.getBooleanPref(
							ScreenLockActivity.this,
							"is_first_show_auto_change", true);
					if (isFirst) {
						getString(R.string.dialog_title_autochange_prompt);
						String conteent = getString(R.string.dialog_conteent_autochange_prompt);
						ToastHelper.show(ScreenLockActivity.this, conteent);
						PreferenceUtils.putPref(ScreenLockActivity.this,
								"is_first_show_auto_change", false);
					}
				} else if (id == 1996) {
					try {
						Logger.log("next or previous --- > " + wallpaperIndex);
						// wallpaperIndex already points at the entry after the shown one, so
						// showing it moves forward; the background is re-blurred for the menu
						// afterwards.
						showWallpaperAt(wallpaperIndex, new Runnable() {
							@Override
							public void run() {
								blurBackground();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (id != 1997 && id != 1998) {
					if (id == 1999) {
						final Intent intent = new Intent(ScreenLockActivity.this,
								LockSettingActivity.class);
						intent.putExtra("need_lcok_on_finish", true);
						startActivity(intent);
						finish();
					} else if (id == 2000) {
						final String notUrl = getString(R.string.wallpaper_setted_success);
						final WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(ScreenLockActivity.this);
						// With no remote URL, the current background bitmap is JPEG-encoded and
						// handed to WallpaperManager; IOException is swallowed.
						if (currentImageUrl == null
								|| (TextUtils.isEmpty(currentImageUrl))) {
							Drawable d = mainLayout.getBackground();
							if (d instanceof BitmapDrawable) {
								Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
								byte[] data = BitmapUtil.compressToJpeg(bitmap);
								if (data != null) {
									try {
										wallpaperManager
												.suggestDesiredDimensions(
														bitmap.getWidth(),
														bitmap.getHeight());
										wallpaperManager
												.setStream(new ByteArrayInputStream(
														data));
										ToastHelper.show(ScreenLockActivity.this,
												notUrl);
									} catch (IOException e) {
									}
								}
							}
						} else if (currentImageUrl.equals("default")) {
							ToastHelper.show(ScreenLockActivity.this, notUrl);
						} else {
							// Encoding and loading the image run off the UI thread.
							new Thread() {
								public void run() {
									super.run();
									Bitmap bitmap;
									// For devices matched by this LockUtils check above API 19,
									// the on-screen background is reused instead of reloading the
									// URL.
									if (LockUtils.isMeizu()
											&& Build.VERSION.SDK_INT > 19) {
										bitmap = ((BitmapDrawable) mainLayout
												.getBackground()).getBitmap();
										byte[] data = BitmapUtil
												.compressToJpeg(bitmap);
										if (data != null) {
											try {
												wallpaperManager
														.suggestDesiredDimensions(
																bitmap.getWidth(),
																bitmap.getHeight());
												wallpaperManager
														.setStream(new ByteArrayInputStream(
																data));
												ToastHelper.show(
														ScreenLockActivity.this,
														notUrl);
											} catch (IOException e) {
											}
										}
									} else {
										bitmap = ImageLoader.getInstance()
												.loadBitmap(currentImageUrl);
										if (bitmap == null)
											return;
										// Scales the downloaded bitmap to the screen height, for
										// example 2400 px high on a 1920 px screen gives ratio
										// 1.25 and divides both sides by 1.25.
										float ratio = (float) bitmap.getHeight()
												/ (float) LockUtils
														.getScreenHeight(ScreenLockActivity.this);
										if (ratio != 1) {
											bitmap = Bitmap.createScaledBitmap(
													bitmap,
													(int) (bitmap.getWidth() / ratio),
													(int) (bitmap.getHeight() / ratio),
													false);
										}
										Logger.log("next or previous bitmap --- > "
												+ bitmap.getWidth() + " "
												+ bitmap.getHeight());
										byte[] data = BitmapUtil
												.compressToJpeg(bitmap);
										if (data != null) {
											try {
												wallpaperManager
														.suggestDesiredDimensions(
																bitmap.getWidth(),
																bitmap.getHeight());
												wallpaperManager
														.setStream(new ByteArrayInputStream(
																data));
												ToastHelper.show(
														ScreenLockActivity.this,
														notUrl);
											} catch (IOException e) {
											}
										}
									}
								}
							}.start();
						}
					}
				}
			}
		});
		gvMenu.setAdapter(menuAdapter);
		// The flashlight button is drawn white while the torch is on and gray when it is off or
		// fails.
		FlashlightController
				.setListener(new FlashlightController.FlashCallback() {
					@Override
					public void onTorchOn() {
						mainLayout.findView(R.id.iv_flash_light_lock_menu)
								.setBackgroundResource(
										R.drawable.bg_dock_white_rect);
					}

					@Override
					public void onError() {
						mainLayout.findView(R.id.iv_flash_light_lock_menu)
								.setBackgroundResource(
										R.drawable.bg_dock_gray_rect);
					}

					@Override
					public void onTorchOff() {
						mainLayout.findView(R.id.iv_flash_light_lock_menu)
								.setBackgroundResource(
										R.drawable.bg_dock_gray_rect);
					}
				});
		// One listener for the five quick-action buttons, dispatching on view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (id == R.id.ll_clean_memory_lock_menu) {
					// cleaningMemory blocks repeated taps until the result text has been shown for
					// 2 seconds.
					if (!cleaningMemory) {
						cleaningMemory = true;
						final TextView textView = (TextView) mainLayout
								.findView(R.id.tv_clean_memory_lock_menu);
						final View clean_memory = mainLayout
								.findView(R.id.ll_clean_memory_lock_menu_1);
						// Available memory is sampled before cleaning starts, so the later
						// difference shows how much was freed.
						final int memory = MemoryCleaner
								.getAvailableMemory(ScreenLockActivity.this);
						new Thread() {
							public void run() {
								super.run();
								MemoryCleaner
										.cleanMemory(ScreenLockActivity.this);
							}
						}.start();
						final View view = mainLayout.findView(id);
						int height = view.getMeasuredHeight();
						final int measuredHeight = height;
						final ViewGroup.LayoutParams layoutParams = view
								.getLayoutParams();
						ViewHelper.setPivotY(view, 0);
						AnimUtil.animate(view, 800, new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								final Float value = (Float) animation
										.getAnimatedValue();
								// Shrinks then regrows the button over 800 ms: with a 120 px
								// height, value 0.25 gives 60 px, 0.5 gives 0 and 0.75 gives 60 px
								// again.
								if (value < 0.5f) {
									layoutParams.height = (int) (measuredHeight * (1 - 2 * value));
								} else {
									layoutParams.height = (int) (measuredHeight * (2 * value - 1));
								}
								view.requestLayout();
							}
						}, new Runnable() {
							@Override
							public void run() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// After the animation, the change in available memory is
										// shown in MB when positive, otherwise the not-needed
										// message.
										int addition = MemoryCleaner
												.getAvailableMemory(ScreenLockActivity.this)
												- memory;
										if (addition > 0) {
											textView.setText(getString(R.string.cleaned_memory)
													+ addition + "MB");
										} else {
											textView.setText(R.string.cleaned_memory_not_need);
										}
										textView.setVisibility(View.VISIBLE);
										clean_memory.setVisibility(View.INVISIBLE);

									}
								});
								handler.postDelayed(new Runnable() {
									public void run() {
										textView.setVisibility(View.INVISIBLE);
										clean_memory
												.setVisibility(View.VISIBLE);
										cleaningMemory = false;
									}
								}, 2000);
							}
						});
					}
				} else if (id == R.id.iv_flash_light_lock_menu) {
					FlashlightController
							.toggleFlashlight(ScreenLockActivity.this);
				} else if (id == R.id.iv_add_app_lock_menu) {
					// A password of 4 or more characters blocks quick launches, and the warning
					// toast is throttled to one per 3 seconds of tapping.
					if (password != null && password.length() >= 4) {
						if (System.currentTimeMillis() - lastMenuTapTime > 3000) {
							ToastHelper.show(ScreenLockActivity.this,
									"您已设置了密码，无法快速启动应用");
						}
						lastMenuTapTime = System.currentTimeMillis();
					} else {
						try {
							Intent intent = new Intent();
							// getLaunchIntentForPackage returns null when the package is absent,
							// so addFlags throws and the catch absorbs it.
							intent = getPackageManager()
									.getLaunchIntentForPackage(
											"com.tencent.mm");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// In this branch the password is null or shorter than 4; the lock closes
						// unless the password is an empty string, for example null or "12" closes
						// it and "" does not.
						if (password == null
								|| !TextUtils.isEmpty(password)) {
							finish();
						}
					}
				} else if (id == R.id.iv_clock_lock_menu) {
					if (password != null && password.length() >= 4) {
						if (System.currentTimeMillis() - lastMenuTapTime > 3000) {
							ToastHelper.show(ScreenLockActivity.this,
									"您已设置了密码，无法快速启动应用");
						}
						lastMenuTapTime = System.currentTimeMillis();
					} else {
						try {
							// Tries SHOW_ALARMS, then SET_ALARM, then the activities listed in
							// SpecialAppLists.
							Intent setAlarm = new Intent(
									"android.intent.action.SHOW_ALARMS");
							setAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(setAlarm);
						} catch (Exception e) {
							try {
								Intent setAlarm = new Intent(
										"android.intent.action.SET_ALARM");
								setAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(setAlarm);
							} catch (Exception e1) {
								LockUtils.startActivityFromList(
										ScreenLockActivity.this,
										SpecialAppLists.clockActivities);
							}
						}
						if (password == null
								|| !TextUtils.isEmpty(password)) {
							ScreenLockActivity.this.finish();
						}
					}
				} else if (id == R.id.iv_calculator_lock_menu) {
					if (password != null && password.length() >= 4) {
						if (System.currentTimeMillis() - lastMenuTapTime > 3000) {
							ToastHelper.show(ScreenLockActivity.this,
									"您已设置了密码，无法快速启动应用");
						}
						lastMenuTapTime = System.currentTimeMillis();
					} else {
						try {
							// Opens the calculator through its category and falls back to the
							// listed activities when no activity resolves.
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startMain
									.addCategory(Intent.CATEGORY_APP_CALCULATOR);
							startActivity(startMain);
						} catch (Exception e) {
							LockUtils.startActivityFromList(
									ScreenLockActivity.this,
									SpecialAppLists.calculatorActivities);
						}
						if (password == null
								|| !TextUtils.isEmpty(password)) {
							ScreenLockActivity.this.finish();
						}
					}
				}
			}
		};
		mainLayout.findView(R.id.ll_clean_memory_lock_menu).setOnClickListener(
				onClickListener);
		mainLayout.findView(R.id.iv_flash_light_lock_menu).setOnClickListener(
				onClickListener);
		mainLayout.findView(R.id.iv_add_app_lock_menu).setOnClickListener(
				onClickListener);
		mainLayout.findView(R.id.iv_clock_lock_menu).setOnClickListener(
				onClickListener);
		mainLayout.findView(R.id.iv_calculator_lock_menu).setOnClickListener(
				onClickListener);
	}

	private void initPassword() {
		// The preference key is read exactly as stored; a missing or blank value means no
		// password, so the keypad container is hidden.
		password = PreferenceUtils.getStringPref(this, " passowrd", null);
		boolean flag = password == null
				|| password.trim().length() == 0;
		Logger.log("cur password --- > " + flag);
		if (flag) {
			passwordContainer.setVisibility(View.GONE);
		} else {
			passwordContainer.setVisibility(View.VISIBLE);
			final RelativeLayout keyLayout = (RelativeLayout) passwordContainer
					.findViewById(R.id.layout_password_input);
			String[] passwordLocks = ScreenLockIcons.passwordNumberBackgrounds;
			// Gives each keypad child the background named at the same position in
			// passwordNumberBackgrounds, skipping children past the array's end and names that
			// fail to load.
			for (int i = 0; i < keyLayout.getChildCount(); i++) {
				if (i < passwordLocks.length) {
					Drawable drawable = DrawableLoader.loadDrawable(this,
							passwordLocks[i]);
					if (drawable != null) {
						keyLayout.getChildAt(i).setBackgroundDrawable(drawable);
					}
				}
			}
			final PasswordEditText passwordEdit = (PasswordEditText) passwordContainer
					.findViewById(R.id.edit_password);
			passwordEdit.setDeleteBtnWidth(0);
			View.OnClickListener keyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only digit keys that are direct children of the keypad append input; the
					// clear button resets the buffer and field, and other views are ignored.
					if (!(v instanceof TypeFaceTextView)
							|| !(v.getParent() == keyLayout)) {
						if (v.getId() == R.id.iv_clear_password) {
							inputPassword = "";
							passwordEdit.setText("");
						}
						return;
					}
					TextView input = (TextView) v;
					if (inputPassword != null && inputPassword.length() < 4) {
						inputPassword += input.getText();
						passwordEdit.setText(inputPassword);
						// The buffer is compared after each digit, so a shorter stored password
						// unlocks as soon as it matches: with "12", tapping 1 then 2 closes the
						// lock.
						if (inputPassword.equals(password)) {
							finish();
						} else if (inputPassword.length() == 4) {
							passwordEdit.setText(inputPassword);
							inputPassword = "";
							ToastHelper.show(ScreenLockActivity.this,
									R.string.toast_password_is_wrong_try_again);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									passwordEdit.setText("");
								}
							}, 200);
						}
					}
					Logger.log("passowrd --- > ");
				}
			};
			passwordContainer.findViewById(R.id.iv_clear_password)
					.setOnClickListener(keyListener);
			for (int i = 0; i < keyLayout.getChildCount(); i++) {
				keyLayout.getChildAt(i).setOnClickListener(keyListener);
			}

		}
	}

	/**
	 * Applies window flags on the main looper for setFullScreen: 1009 adds full screen and
	 * translucent navigation, 1010 removes full screen, and both re-apply immersive navigation
	 * hiding above API 16.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int messageId = msg.what;
			Logger.log("on new intent --- >  handler " + messageId);
			switch (messageId) {
			case 1009:
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				getWindow().setAttributes(attr);
				if (Build.VERSION.SDK_INT > 16) {
					getWindow().getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_IMMERSIVE);
				}
				break;
			case 1010:
				WindowManager.LayoutParams attr2 = getWindow().getAttributes();
				attr2.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr2);
				if (Build.VERSION.SDK_INT > 16) {
					getWindow().getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_IMMERSIVE);
				}
				break;
			}

		}
	};

	/**
	 * Clamps and applies a swipe fraction while the password container is hidden; inPreview tracks
	 * the value without moving the view, and swipeProgress is stored only when the drag axis suits
	 * the configured orientation.
	 */
	private void setSwipeProgress(float progress, int scrollOrientation,
			boolean inPreview) {
		if (passwordContainer.getVisibility() != View.VISIBLE) {
			Logger.log("animate progress --- > " + progress + " "
					+ swipeOrientation + " " + swipeEffect + " "
					+ scrollOrientation);
			// Orientation 4 accepts both signs and clamps to -1..1 unless the effect is 4, which
			// needs ±2 for its exit animation; 0 and 2 keep only negative values and the rest keep
			// only positive ones.
			if (swipeOrientation == 4) {
				if (swipeEffect != 4) {
					if (progress > 1)
						progress = 1;
					if (progress < -1)
						progress = -1;
				}
			} else if (swipeOrientation == 2 || swipeOrientation == 0) {
				if (progress > 0)
					progress = 0;
			} else {
				if (progress < 0)
					progress = 0;
			}
			if (!inPreview) {
				mainLayout.setOriginAndOffset(swipeOrientation, progress);
			}
			if (swipeOrientation == 4) {
				this.swipeProgress = progress;
				if (!inPreview) {
					mainLayout.setScrollDirection(progress, scrollOrientation);
				}
			} else if (((swipeOrientation == 2 || swipeOrientation == 3) && scrollOrientation == 2)
					|| ((swipeOrientation == 0 || swipeOrientation == 1) && scrollOrientation == 1)) {
				this.swipeProgress = progress;
				if (!inPreview) {
					mainLayout.setScrollDirection(progress, scrollOrientation);
				}
			}
		}
	}

	private void setSwipeProgressAndView(float progress, int scrollOrientation) {
		setSwipeProgress(progress, scrollOrientation, false);
	}

	private void loadWeather(String cityId) {
		Logger.log("get weather --- > " + cityId);
		// A null city id is sent as "0".
		if (cityId == null)
			cityId = "0";
		String url = "http://apitest.launcher.example/launcher/default/index?name=weather&from=lockscreen&pkg="
				+ getPackageName().replace(".", "_");
		try {
			Logger.log("start get weather --- >" + url + " " + cityId);
			JSONObject json = new JSONObject();
			json.put("city_id", cityId);
			// One task is reused so its taskId stays the same for the check in onSuccess; each
			// call replaces only the JSON body.
			if (weatherTask == null) {
				weatherTask = new HttpPostTask(url);
				weatherTask.setListener(this);
			}
			weatherTask.setBody(json);
			executor.submit(weatherTask);
		} catch (Exception e) {
			Logger.log("start get weather exception --- >" + e);
		}
	}

	private void updateNetworkIcon() {
		if (networkIcon != null) {
			NetworkUtil.refreshNetworkInfo(this);
			NetworkUtil.NetworkType networType = NetworkUtil
					.getNetworkType2();
			// Mobile generations are checked before wifi, so a 2G, 3G or 4G type wins over the
			// wifi check.
			if (networType == NetworkUtil.NetworkType.NET_WORK_2G) {
				networkIcon.setBackgroundResource(R.drawable.network_state_2g);
			} else if (networType == NetworkUtil.NetworkType.NET_WORK_3G) {
				networkIcon.setBackgroundResource(R.drawable.network_state_3g);
			} else if (networType == NetworkUtil.NetworkType.NET_WORK_4G) {
				networkIcon.setBackgroundResource(R.drawable.network_state_4g);
			} else if (NetworkUtil.isWifi()) {
				networkIcon.setBackgroundResource(R.drawable.network_state_wifi);
			} else {
				networkIcon.setBackgroundResource(R.drawable.network_state_none);
			}
		}
	}

	/**
	 * Restores state and starts loading; it relies on the views from initViews and must run after
	 * it.
	 */
	protected void initData() {
		cityName = AppPrefs.getWeatherCity(this);

		cityId = AppPrefs.getWeatherId(this);

		setupMenuTouch();
		currentImageUrl = AppPrefs.getLastSettedWallpaperUrl(this);
		// Puts the pattern view into the state used for checking; only the reset callback is
		// handled, where the drawn pattern is compared with the stored password.
		passwordDrawView.setState(2);
		passwordDrawView
				.setmOnPasswordCheckedListener(new PasswordDrawView.OnPasswordCheckedListener() {
					@Override
					public void onPatternComplete(String passowrd) {
					}

					@Override
					public void onPatternVerify(String passowrd) {

					}

					@Override
					public void onPatternReset(String passowrd) {
						passwordDrawView.setCurPassword(password);
						if (passwordDrawView.isPasswordCorrect()) {
							finish();
						} else {
							passwordDrawView.reset();
							ToastHelper.show(ScreenLockActivity.this,
									R.string.toast_password_is_wrong);
						}
						passwordDrawView.resetCurrentPoint();
					}

					@Override
					public void onPatternError(String passowrd) {

					}
				});
		startService(new Intent(this, LockService.class));
		// Movement below this distance does not lock a swipe direction.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		bgImage.setClickable(true);
		updateNetworkIcon();
		// The random-wallpaper count carries over only within the same day; on a new day counting
		// restarts at 0.
		boolean isLastLockDateToday = AppPrefs.isLockDateToday(this);
		if (isLastLockDateToday) {
			randomCount = AppPrefs.getLockRandomCount(this);
		} else {
			randomCount = 0;
		}
		updateTime();
		updateDate();
		setupTouchUnlock();
		// The saved screenshot or default wallpaper is set as background before refreshWallpaper
		// may replace it with a downloaded image.
		loadBackground();
		wallpaperJson = AppPrefs.getWallpaperInfos(this);
		// Resumes from the entry persisted in onDestroy, so a new lock continues through the list.
		wallpaperIndex = AppPrefs.getCurWallpaperIndex(this);
		refreshWallpaper(true);
		reportActive();
		Logger.log("get weather --- > 000 " + cityId + " " + cityName + "  ");
		// A stored city id requests weather directly; otherwise the device is located and the city
		// name mapped to an id through cityIdMap.
		if (cityId != null && !TextUtils.isEmpty(cityId.trim())) {
			loadWeather(cityId);
		} else {
			if (cityIdMap == null) {
				cityIdMap = CityDataSource.loadCityMap(this);
			}
			LocationFinder locationFinder = new LocationFinder(this);
			locationFinder
					.setCallback(new LocationFinder.LocationCallback() {
						@Override
						public void onLocationFound(String info) {
							String[] infoArray = info.split("-");
							if (infoArray == null || infoArray.length == 0) {
								loadWeather(null);
							}
							// The first part before "-" is the city; a trailing 市 is removed so it
							// matches the map keys, and an unchanged name sends no request from
							// here.
							String newLocation = info.split("-")[0];
							if (newLocation.endsWith("市")) {
								newLocation = newLocation.substring(0, newLocation.length() - 1);
							}
							if (!newLocation.equals(cityName)) {
								cityName = newLocation;
								try {
									loadWeather(cityIdMap.get(newLocation));
									AppPrefs.setWeatherCity(
											ScreenLockActivity.this, cityName);
									AppPrefs.setWeatherId(
											ScreenLockActivity.this,
											cityIdMap.get(newLocation));
								} catch (Exception e) {
									loadWeather(null);
								} finally {
									// Clears the static map after use so it is reloaded only when
									// needed again.
									cityIdMap = null;
								}
							}
						}

						@Override
						public void onLocationFailed(String message) {
							Logger.log("get weather --- > location failed "
									+ message);
							loadWeather((String) null);
						}
					});
			locationFinder.startLocating();
		}
		Logger.log("cost time --- > " + (System.currentTimeMillis() - createTime));
		com.c.a.a_2.a(this, "init_lock");
	}

	/**
	 * Reports activity at most once per day: it runs only when the last report date is not today,
	 * and onSuccess for activeTask marks today and resets the counters. It runs on its own thread,
	 * not the executor.
	 */
	private void reportActive() {
		try {
			boolean isLastLockDateToday = AppPrefs.isLockDateToday(this);
			if (!isLastLockDateToday) {
				String url = LockUtils.getActiveHash(this) + "&un="
						+ AppPrefs.getLockCode(this) + "&randomcount="
						+ AppPrefs.getLockRandomCount(this) + "&lock_count="
						+ AppPrefs.getLockLockCount(this) + "&isUserInt="
						+ LockUtils.retryCount;
				JSONObject json = new JSONObject();
				json.put("model", "null");
				json.put("brands", "null");
				json.put("screen", "null");
				activeTask = new HttpPostTask(url, json);
				activeTask.setListener(this);
				new Thread(activeTask).start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 0xFF is 255, so the brightness restored on touch is 255 / 255f = 1.0, full brightness.
	 */
	public static int brightnessLevel = 0xFF;

	/**
	 * Removes a pending auto-lock so the screen is not turned off.
	 */
	public void cancelAutoLock() {
		handler.removeCallbacks(autoLockRunnable);
	}

	/**
	 * Turns background touches into unlock gestures; the listener returns false so the image still
	 * receives events, and it feeds every event to the velocity tracker.
	 */
	private void setupTouchUnlock() {
		bgImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				float x = ev.getRawX();
				float y = ev.getRawY();
				final boolean oormodePassword = password == null
						|| password.trim().length() == 0;
				trackVelocity(ev);
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchActive = true;
					Logger.log("on resume --- > 22 " + touchActive);
					// A touch cancels the pending auto-lock; with a password set the dark overlay
					// is dismissed and the auto-lock rescheduled for 8 seconds.
					handler.removeCallbacks(autoLockRunnable);
					if (password != null
								&& !TextUtils.isEmpty(password)) {
						hideDarkMode();
						handler.postDelayed(autoLockRunnable, 8000);
					}
					downRawX = x;
					downRawY = y;
					swipeProgress = 0;
					mainLayout.setmStartCenterX(x);
					mainLayout.setmStartCenterY(y);
					if (swipeOrientation == 4) {
					}
					// The hint arrow stops while the finger is down and restarts after a
					// spring-back.
					handler.removeCallbacks(arrowRunnable);
					batteryView.setIsCharging(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Releasing while the menu is open closes it and skips the unlock check;
					// otherwise the window brightness is restored.
					if (menuOpen) {
						animateMenu(false);
						break;
					} else {
						int value = brightnessLevel;
						WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout
								.getLayoutParams();
						try {
							Logger.log("screen light --- > " + value);
							layoutParams.screenBrightness = (value / 255f);
							LockUtils.updateWindowLayout(ScreenLockActivity.this,
									layoutParams, mainLayout);
						} catch (Exception e) {
						}
					}
					Logger.log("on new intent --- > touch up1" + touchHandled);
					if (touchHandled) {
						touchHandled = false;
						animateSlideBack();
						handler.post(arrowRunnable);
					} else {
						// Velocity is in pixels per second capped at 5000; the component along the
						// swipe axis becomes flingVelocity, and its sign is flipped for
						// orientations 0 and 2 so a fling toward the allowed side is positive.
						velocityTracker.computeCurrentVelocity(1000, 5000);
						float xveloctiy = velocityTracker.getXVelocity();
						float yvetocity = velocityTracker.getYVelocity();
						if (swipeDirection == 1) {
							if (swipeOrientation == 1) {
								flingVelocity = xveloctiy;
							}
							if (swipeOrientation == 0) {
								flingVelocity = -xveloctiy;
							}
							if (swipeOrientation == 4) {
								flingVelocity = Math.abs(xveloctiy);
							}
						} else if (swipeDirection == 2) {
							if (swipeOrientation == 3) {
								flingVelocity = yvetocity;
							}
							if (swipeOrientation == 2) {
								flingVelocity = -yvetocity;
							}
							if (swipeOrientation == 4) {
								flingVelocity = Math.abs(yvetocity);
							}
						}
						Logger.log("velocity --- > " + flingVelocity + " "
								+ swipeProgress + " " + oormodePassword);
						// Unlocks on distance or speed: 400 px across 1080 px is 0.37 and passes,
						// while 200 px (0.19) passes only if released faster than 1000 px/s.
						if (Math.abs(swipeProgress) > 0.3F
								|| flingVelocity > 1000) {
							// Without a password the exit animation runs; with one, the arrow and
							// camera are hidden and the password container is animated in.
							if (oormodePassword) {
								passwordContainer.setVisibility(View.GONE);
								cameraButton.setVisibility(View.VISIBLE);
								finishUnlockAnimation();
							} else {
								arrowView.setVisibility(View.GONE);
								cameraButton.setVisibility(View.GONE);
								AnimUtil.animate(passwordContainer, true,
										new Runnable() {
											@Override
											public void run() {
											}
										});
							}
						} else {
							if (oormodePassword) {
								animateSlideBack();
							}
							handler.post(arrowRunnable);
						}
						flingVelocity = 0;
						releaseVelocity();
						mainLayout.setDrawingCacheEnabled(false);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!touchHandled) {
						hideDarkMode();
						// An open menu pins the swipe at 0.
						if (menuOpen) {
							setSwipeProgressAndView(0, swipeDirection);
						} else {
							if (swipeEffect == 2) {
								showTouchRipple((int) x, (int) y);
							}
							float dx = x - downRawX;
							float dy = y - downRawY;
							// The direction is chosen once per gesture from the larger movement
							// after the slop, and later moves keep that axis.
							if (swipeDirection == 0
									&& (Math.abs(dx) > touchSlop || Math
											.abs(dy) > touchSlop)) {
								if (Math.abs(dx) > Math.abs(dy)) {
									swipeDirection = 1;
								} else {
									swipeDirection = 2;
								}
							}
							float percent = 0;
							if (swipeDirection == 2) {
								// The drag is divided by the layout's measured size along the
								// locked axis to give a fraction of the screen.
								percent = dy / mainLayout.getMeasuredHeight();
							}
							if (swipeDirection == 1) {
								percent = dx / mainLayout.getMeasuredWidth();
							}
							// with a password set the swipe is only tracked, not drawn
							setSwipeProgress(percent, swipeDirection,
									!oormodePassword);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					touchHandled = true;
					Logger.log("on new intent --- > touch down2" + touchHandled);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchHandled = true;
					Logger.log("on new intent --- > touch up2" + touchHandled);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Turns the screen off through device admin when dark mode is on, the intent action is not
	 * USER_PRESENT, the system keyguard is not secure and the admin receiver is active; any
	 * exception is swallowed.
	 */
	Runnable autoLockRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (AppPrefs.isNeedDarkMode(ScreenLockActivity.this)) {
					String action = getIntent().getAction();
					if (!Intent.ACTION_USER_PRESENT.equals(action)) {
						Logger.log("is has system password --- > "
								+ LockService.isKeyguardSecure() + " " + action);
						if (!LockService.isKeyguardSecure()) {
							DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(
									Context.DEVICE_POLICY_SERVICE);
							ComponentName adminReceiver = new ComponentName(
									ScreenLockActivity.this, LockReceiver.class);
							if (dpm.isAdminActive(adminReceiver)) {
								dpm.lockNow();
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Restores brightness and fades out the dark overlay over 300 ms; darkModeAnimating blocks a
	 * second start, and the end callback hides the overlay and resets its alpha and time row.
	 */
	private void hideDarkMode() {
		if (darkModeLayout != null
				&& darkModeLayout.getVisibility() == View.VISIBLE
				&& !darkModeAnimating) {
			int value = brightnessLevel;
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout
					.getLayoutParams();
			try {
				Logger.log("screen light --- > " + value);
				layoutParams.screenBrightness = (value / 255f);
				LockUtils.updateWindowLayout(ScreenLockActivity.this,
						layoutParams, mainLayout);
			} catch (Exception e) {
			}
			darkModeLayout.findViewById(R.id.ll_time_dark_mode).setVisibility(
					View.GONE);
			AnimUtil.animate(darkModeLayout, 300, false,
					new Runnable() {
						@Override
						public void run() {
							darkModeAnimating = true;
						}
					}, new Runnable() {
						@Override
						public void run() {
							darkModeAnimating = false;
							darkModeLayout.setVisibility(View.GONE);
							ViewHelper.setAlpha(darkModeLayout, 1);
							darkModeLayout.findViewById(R.id.ll_time_dark_mode)
									.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Places the preview layer and button for a fraction of the width: at 1080 px, 0 puts the
	 * layer 1080 px off the left edge, 1 puts it in place, and 0.5 puts it at -540 with the button
	 * at +540.
	 */
	private void setSlideWallpaperProgress(float progress) {
		if (currentWallpaperLayer != null) {
			ViewHelper.setTranslationX(currentWallpaperLayer,
					mainLayout.getWidth() * (progress - 1));
			ViewHelper.setTranslationX(randomWallpaperBtn,
					mainLayout.getWidth() * progress);
			ViewHelper.setScaleX(currentWallpaperLayer, 1);
			ViewHelper.setScaleY(currentWallpaperLayer, 1);
			ViewHelper.setAlpha(currentWallpaperLayer, 1);
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named after the given hash under external storage;
	 * an existing file counts as success, and failures return false.
	 */
	private boolean saveBitmapToCache(int hashCode, Bitmap bitmap) {
		boolean result;
		FileOutputStream fOut;
		try {
			File dir = new File(Environment
					.getExternalStorageDirectory()
					+ "/jalvaza_download/lock_bitmap");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File bitmapFile = new File(dir, hashCode + ".jpg");
			if (!bitmapFile.exists()) {
				bitmapFile.createNewFile();
				fOut = new FileOutputStream(bitmapFile);
				result = bitmap
						.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

				fOut.flush();
				fOut.close();
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 壁纸开关
	 */
	private void switchWallpaper() {
		// Finishes a wallpaper-button drag: at least 0.3 of the width commits the preview as the
		// background, and less slides the layer back out.
		final FrameLayout currentLayer = currentWallpaperLayer;
		final ImageView iconImage = (ImageView) currentLayer
				.findViewById(R.id.iv_random_wallpaper);
		final float progress = ViewHelper
				.getTranslationX(randomWallpaperBtn)
				/ mainLayout.getWidth();
		boolean showFlash = progress >= 0.3F;
		final float delta = (showFlash ? 1 : 0) - progress;
		final float ratio;
		setSlideWallpaperProgress(1);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentLayer
				.getLayoutParams();
		// Scale that makes the inset layer fill the screen, for example a 150 px margin on a 1620
		// px layer gives 0.185, and 1620 × 1.185 ≈ 1920.
		ratio = layoutParams.bottomMargin * 2.0F
				/ currentLayer.getMeasuredHeight();
		if (showFlash) {
			ViewHelper.setTranslationX(randomWallpaperBtn, 0);
		}
		Logger.log("on lock setting changed --- > " + ratio + " "
				+ layoutParams.bottomMargin + " " + layoutParams.topMargin);
		final boolean showFinished = showFlash;
		AnimUtil
				.animate(
						currentLayer,
						350,
						new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								Float value = (Float) animation.getAnimatedValue();
								Logger.log("on lock setting changed --- > "
										+ value);
								currentLayer.setVisibility(View.VISIBLE);
								if (showFinished) {
									// randomMode is set again only by a new press on the wallpaper
									// button, so a press during this animation cancels it.
									if (randomMode)
										animation.cancel();
									ViewHelper.setScaleX(currentLayer, ratio * value + 1);
									ViewHelper.setScaleY(currentLayer, value * ratio + 1);
								} else {
									if (randomMode)
										animation.cancel();
									setSlideWallpaperProgress(value * delta
											+ progress);
								}
							}
						}, new Runnable() {
							@Override
							public void run() {
								if (showFinished) {
									// The preview bitmap is cropped to the screen and set as
									// background; saving the screenshot and, when enabled, the
									// hashed cache copy happen on a background thread.
									if (iconImage.getDrawable() instanceof BitmapDrawable) {
										BitmapDrawable d = (BitmapDrawable) iconImage
												.getDrawable();
										final String url = ImageLoader
												.getInstance().getUrl(
														iconImage);
										Logger.log("get imageview --- > " + url);
										currentImageUrl = (url);
										final Bitmap bitmap = d.getBitmap();
										final Bitmap wallpaperBitmap = cropToScreen(bitmap);
										mainLayout
												.setBackgroundDrawable(new BitmapDrawable(
														getResources(),
														wallpaperBitmap));

										updateTime();
										new Thread() {
											@Override
											public void run() {
												if (bitmap != null
														&& LockUtils
																.saveScreenshot(
																		ScreenLockActivity.this,
																		wallpaperBitmap)
														&& saveLockBitmap) {
													int hashCode = url.hashCode();
													saveBitmapToCache(hashCode,
															bitmap);
												}
											}
										}.start();
									}
									if (randomMode) {
										changeLockWallpaper();
										ViewHelper.setScaleX(currentLayer, 1);
										ViewHelper.setScaleY(currentLayer, 1);
										ViewHelper.setAlpha(currentLayer, 1);
										randomMode = false;
										currentLayer.setVisibility(View.INVISIBLE);
									} else {
										// After the commit the enlarged layer fades out over 700
										// ms, then is reset and hidden, and changeLockWallpaper
										// preloads the next entry.
										AnimUtil
												.animate(
														currentLayer,
														700,
														new ValueAnimator.AnimatorUpdateListener() {
															@Override
															public void onAnimationUpdate(
																	ValueAnimator animation) {
																if (randomMode)
																	animation
																			.cancel();
																Float value = (Float) animation
																		.getAnimatedValue();
																Logger.log("on lock setting changed --- >"
																		+ value
																		+ " "
																		+ currentLayer
																				.getVisibility());
																ViewHelper
																		.setAlpha(currentLayer,
																				1 - value);
															}
														},
														new Runnable() {
															@Override
															public void run() {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (randomMode) {
																			changeLockWallpaper();
																			ViewHelper
																					.setScaleX(currentLayer,
																							1);
																			ViewHelper
																					.setScaleY(currentLayer,
																							1);
																			ViewHelper
																					.setAlpha(currentLayer,
																							1);
																			randomMode = false;
																			currentLayer
																					.setVisibility(View.INVISIBLE);
																		} else {
																			currentLayer
																					.setVisibility(View.INVISIBLE);
																			ViewHelper
																					.setScaleX(currentLayer,
																							1);
																			ViewHelper
																					.setScaleY(currentLayer,
																							1);
																			ViewHelper
																					.setAlpha(currentLayer,
																							1);
																			ViewHelper
																					.setTranslationX(randomWallpaperBtn,
																							0);
																			setSlideWallpaperProgress(0);
																			changeLockWallpaper();
																		}
																	}
																});
															}
														});
									}
								} else {
									if (randomMode) {
										changeLockWallpaper();
										ViewHelper.setScaleX(currentLayer, 1);
										ViewHelper.setScaleY(currentLayer, 1);
										ViewHelper.setAlpha(currentLayer, 1);
										currentLayer.setVisibility(View.INVISIBLE);
										randomMode = false;
									} else {
										// When not committed, the next entry is preloaded, the
										// layer reset and the button returned; a UI-thread post
										// moves the layer off screen again.
										changeLockWallpaper();
										currentLayer
												.setVisibility(View.INVISIBLE);
										ViewHelper.setScaleX(currentLayer, 1);
										ViewHelper.setScaleY(currentLayer, 1);
										ViewHelper.setAlpha(currentLayer, 1);
										ViewHelper.setTranslationX(randomWallpaperBtn, 0);

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												setSlideWallpaperProgress(0);
												currentLayer.setVisibility(View.INVISIBLE);
											}
										});
									}
								}
							}
						});
	}

	boolean darkModeAnimating;

	/**
	 * Blurs the current background for the menu panel; the scale maps the blurred bitmap to the
	 * screen height, for example 480 px blurred on a 1920 px screen gives 4.
	 */
	private void blurBackground() {
		Drawable d = mainLayout.getBackground();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bitmap = BitmapUtil.blur(((BitmapDrawable) mainLayout
					.getBackground()).getBitmap());
			menuLayout.setmBlurBg(bitmap);
			float scale = (float) BitmapUtil.getScreenHeightPx(this)
					/ (float) bitmap.getHeight();
			menuLayout.setmScale(scale);
			menuLayout.invalidate();
		}
	}

	/**
	 * Menu button drags move the button and panel with the finger; menuProgress is how far the
	 * panel is pulled up, and release opens at 0.5 or more.
	 */
	private void setupMenuTouch() {
		menuButton.setClickable(true);
		menuButton.setOnTouchListener(new View.OnTouchListener() {
			float startY;
			float startOffset;

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int act = ev.getAction();
				float y = ev.getRawY();
				switch (act & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					menuMask.setVisibility(View.VISIBLE);
					menuButton.setPressed(true);
					long start = System.currentTimeMillis();
					// An open menu starts from minus the panel height, so dragging down from there
					// closes it.
					if (menuOpen) {
						ViewHelper.setAlpha(menuMask, 1);
						startOffset = -menuLayout.getMeasuredHeight();
					} else {
						ViewHelper.setAlpha(menuMask, 0);
						startOffset = 0;
					}
					menuLayout.setVisibility(View.VISIBLE);
					blurBackground();
					startY = y;
					Logger.log("on touch menu btn --- > " + startOffset + " "
							+ (System.currentTimeMillis() - start));
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					animateMenu(menuProgress >= 0.5f);
					break;
				case MotionEvent.ACTION_MOVE: {
					// Example with a 600 px panel: from open, dragging down 300 px gives offset
					// -300 and progress 0.5; the view moves only while the offset stays within the
					// panel height.
					float offset = startOffset + y - startY;
					menuProgress = -offset
							/ menuLayout.getMeasuredHeight();
					Logger.log("on touch menu btn --- " + "》" + y + " " + offset
							+ " " + menuProgress + " "
							+ menuLayout.getMeasuredHeight());
					if (menuProgress > 1) {
						menuProgress = 1;
					}
					if (menuProgress < 0) {
						menuProgress = 0f;
					}
					ViewHelper.setAlpha(menuMask, menuProgress);
					if (Math.abs(offset) <= menuLayout.getMeasuredHeight()) {
						ViewHelper.setTranslationY(v, offset);
						ViewHelper.setTranslationY(menuLayout, offset
								+ menuLayout.getMeasuredHeight());
						menuLayout.setProgress(menuProgress);
					}
					break;
				}
				}
				return false;
			}
		});
	}

	/**
	 * Plays the arrow hint and reposts itself every 2 seconds until a touch or onPause removes it.
	 */
	Runnable arrowRunnable = new Runnable() {
		@Override
		public void run() {
			arrowView.animateProgress();
			handler.postDelayed(arrowRunnable, 2000);
		}
	};

	/**
	 * Animates the menu to fully open or closed from where the drag left it; the duration scales
	 * with the remaining distance, so opening from 0.7 takes 200 × 0.3 = 60 ms.
	 */
	private void animateMenu(final boolean show) {
		Logger.log("on touch menu btn --- > " + show + " " + menuProgress);
		final int startTransY = (int) ViewHelper.getTranslationY(menuButton);
		int endTransY = 0;

		final int startLayoutTransY = (int) ViewHelper.getTranslationY(menuLayout);
		int endLayoutTransY = 0;

		int height = menuLayout.getMeasuredHeight();

		float progress = 0;
		// Opening moves the button up by the panel height and the panel to 0; closing returns the
		// button to 0 and moves the panel down by its height.
		if (show) {
			endTransY = -height;
			progress = 1 - menuProgress;
		} else {
			endLayoutTransY = height;
			progress = menuProgress;
		}
		final int dyLayout = endLayoutTransY - startLayoutTransY;
		final int dy = endTransY - startTransY;
		final float outerProgress = progress;
		AnimUtil.animate(menuLayout,
				(long) (200 * progress), new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float value = (Float) animation.getAnimatedValue();
						if (show) {
							ViewHelper
									.setAlpha(menuMask, menuProgress + outerProgress
											* value);
							menuLayout.setProgress(menuProgress + outerProgress
									* value);
						} else {
							ViewHelper
									.setAlpha(menuMask, menuProgress - outerProgress
											* value);
							menuLayout.setProgress(menuProgress
									- outerProgress * value);
						}
						ViewHelper.setTranslationY(menuButton, startTransY + dy * value);
						ViewHelper.setTranslationY(menuLayout, value * dyLayout
								+ startLayoutTransY);
					}
				}, new Runnable() {
					@Override
					public void run() {
						Logger.log("on touch menu btn --- > over --- >?" + show
								+ " " + menuProgress);
						// menuOpen changes only when the animation ends; closing also hides the
						// mask and panel.
						menuOpen = show;
						if (show) {
							menuProgress = 1;
						} else {
							menuProgress = 0;
							menuMask.setVisibility(View.INVISIBLE);
							menuLayout.setVisibility(View.INVISIBLE);
						}
						menuButton.setPressed(false);
					}
				});
	}

	/**
	 * Drives the wallpaper preview; the switch compares the raw action without masking.
	 */
	private void setupWallpaperSwipe() {
		randomWallpaperBtn.setClickable(true);
		randomWallpaperBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int act = ev.getAction();
				float x = ev.getRawX();
				float y = ev.getRawY();
				switch (act) {
				case MotionEvent.ACTION_DOWN: {
					Logger.log("cleam memory --- > test "
							+ mainLayout.getHandler());
					handler.removeCallbacks(autoLockRunnable);
					touchStartX = x;
					touchStartY = y;
					// Each press alternates the preview layer, so the layer preloaded by
					// loadWallpaperItem is shown while the other can be filled.
					currentLayerIndex = (currentLayerIndex == 0 ? 1 : 0);
					currentWallpaperLayer = wallpaperLayers[currentLayerIndex];
					randomWallpaperText = (TextView) currentWallpaperLayer
							.findViewById(R.id.tv_random_wallpaper);
					currentWallpaperLayer.setVisibility(View.VISIBLE);
					setSlideWallpaperProgress(0);
					if (NetworkUtil.isConnected(ScreenLockActivity.this)) {
						randomWallpaperText
								.setText(R.string.loading_wallpaper);
					} else {
						randomWallpaperText
								.setText(R.string.can_not_load_wallpaper_for_no_internet);
					}
					// Cleared again on release just before switchWallpaper, so it is true only
					// between press and release.
					randomMode = true;
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					randomMode = false;
					switchWallpaper();
					break;
				case MotionEvent.ACTION_MOVE: {
					float dx = x - touchStartX;
					float progress = dx / mainLayout.getWidth();
					setSlideWallpaperProgress(progress);
					break;
				}
				}
				return false;
			}
		});
	}

	/**************
	 * 速度跟踪
	 ********************************/
	VelocityTracker velocityTracker;

	/**
	 * Creates the tracker on first use and feeds it each event; releaseVelocity recycles it after
	 * a release is evaluated.
	 */
	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	protected void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Sends message 1009 to go full screen or 1010 to leave it, so the handler applies the flags
	 * on the main looper.
	 */
	public void setFullScreen(boolean fullscreen) {
		int what = fullscreen ? 1009 : 1010;
		Message message = handler.obtainMessage();
		message.what = what;
		handler.sendMessage(message);
	}

	private float touchSlop;

	/**
	 * Returns the swipe to 0 over 800 ms times the distance, so 0.25 takes 200 ms; animating
	 * blocks overlapping runs.
	 */
	private void animateSlideBack() {
		if (!animating) {
			animating = true;
			final int down = swipeDirection;
			swipeDirection = 0;
			final float startProgress = swipeProgress;
			final float targetProgress = 0;
			final float delta = targetProgress - startProgress;
			Logger.log("velocity --- > lock" + swipeProgress + " " + delta);
			AnimUtil.animate(mainLayout, (long) (800 * Math.abs(swipeProgress)),
					new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float value = (Float) animation.getAnimatedValue();
							float newProgress = value * delta + startProgress;
							setSwipeProgressAndView(newProgress, down);
						}
					}, new Runnable() {
						@Override
						public void run() {
							mainLayout.setDrawingCacheEnabled(false);
							animating = false;
						}
					});
		}
	}

	long lastCircleTime;

	/**
	 * Spawns a colored ripple at most every 20 ms, colored by the background pixel under the
	 * finger.
	 */
	private void showTouchRipple(final int x, final int y) {
		if (System.currentTimeMillis() - lastCircleTime >= 20) {
			lastCircleTime = System.currentTimeMillis();
			Drawable d = mainLayout.getBackground();
			if (d != null && d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				float fired = (float) mainLayout.getWidth()
						/ (float) bitmap.getWidth();
				int pixelX;
				int pixelY;
				// Coordinates inside the bitmap are used directly; otherwise they are divided by
				// the view-to-bitmap width ratio and clamped to the last row and column.
				if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
					pixelY = y;
					pixelX = x;
				} else {
					pixelX = (int) (x / fired);
					pixelY = (int) (y / fired);
				}
				int pixel = bitmap.getPixel(
						pixelX >= bitmap.getWidth() ? bitmap.getWidth() - 1 : pixelX,
						pixelY >= bitmap.getHeight() ? bitmap.getHeight() - 1 : pixelY);
				RippleCircleView circleView = null;
				// Takes the first idle RippleCircleView added by initRippleViews; with none free,
				// no ripple is shown.
				for (int i = 0; i < mainLayout.getChildCount(); i++) {
					View childAt = mainLayout.getChildAt(i);
					if ((childAt instanceof RippleCircleView)
							&& !((RippleCircleView) childAt).isAnimating()) {
						circleView = (RippleCircleView) childAt;
						break;
					}
				}
				if (circleView != null) {
					circleView.setIsAnimating(true);
					final int width = circleView.getCurWidth();
					circleView.setColor(pixel);
					circleView.invalidate();
					circleView.layout(x, y, x + width, y + width);
					circleView.setVisibility(View.VISIBLE);
					final int size = width;
					// The ripple drifts up to five sizes sideways and up to five sizes upward over
					// 1500 ms, fading out from API 14.
					final float deltaX = RandomUtil.random((float) (size * -5),
							(float) (size * 5));
					final float deltaY = RandomUtil.random(size * -5, 0.0F);

					final RippleCircleView rippleView = circleView;
					AnimUtil.animate(circleView, 1500, new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									if (rippleView.getVisibility() != View.VISIBLE) {
										rippleView.setVisibility(View.VISIBLE);
									}

									Float newValue = (Float) animation.getAnimatedValue();
									rippleView.layout(
											(int) (x + deltaX * newValue),
											(int) (y + deltaY * newValue),
											(int) (x + deltaX * newValue + size),
											(int) (y + deltaY * newValue + size));
									if (Build.VERSION.SDK_INT >= 14) {
										rippleView.setAlpha(1 - newValue);
									}
									rippleView.invalidate();
								}
							},
							new Runnable() {
								@Override
								public void run() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											rippleView.setIsAnimating(false);
											if (Build.VERSION.SDK_INT < 14) {
												rippleView.setVisibility(View.GONE);
											}
										}
									});
								}
							});
				}
			}
		}
	}

	private void initRippleViews() {
		long currentTimeMillis = System.currentTimeMillis();
		// Creates 100 hidden ripple views of random 15 to 40 dp only when the effect is 2.
		swipeEffect = PreferenceUtils.getIntPref(this, "swipe_effect", 3);
		if (swipeEffect == 2) {
			for (int i = 0; i < 100; i++) {
				RippleCircleView circleView = new RippleCircleView(this);
				int size = DensityUtil.dip2px(this, RandomUtil.random(15, 40));
				circleView.setSize(size, size);
				circleView.setVisibility(View.INVISIBLE);
				mainLayout.addView(circleView);
			}
		}
		Logger.log("circle view count --- > " + (System.currentTimeMillis() - currentTimeMillis));
	}

	/**
	 * Completes the unlock by animating the swipe out and finishing; starting at 0.4 with effect 3
	 * it targets 1 over 300 ms, and effect 4 targets ±2 over 500 ms.
	 */
	private void finishUnlockAnimation() {
		if (!animating) {
			animating = true;
			final int down = swipeDirection;
			swipeDirection = 0;
			boolean show = swipeEffect == 4;
			long duration = show ? 500 : 300;
			final float startProgress = swipeProgress;
			final float targetProgress = startProgress < 0 ? (show ? -2 : -1) : (show ? 2 : 1);
			final float delta = targetProgress - startProgress;
			Logger.log("on touch activity --- > " + swipeProgress + " " + delta);
			AnimUtil.animate(mainLayout, duration, new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float value = (Float) animation.getAnimatedValue();
							float newProgress = value * delta + startProgress;
							setSwipeProgressAndView(newProgress, down);
						}
					}, new Runnable() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The overlay is removed and the unlock time recorded before
									// finish, which onResume compares against.
									LockUtils.removeLockView(ScreenLockActivity.this, mainLayout);
									animating = false;
									lastUnlockTime = System.currentTimeMillis();
									Logger.log("on new intent --- > destory " + swipeProgress + " " + flingVelocity);
									finish();
								}
							});

						}
					});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed; on key up it closes the menu, or with the password container
		// open re-runs onResume, which hides it again.
		boolean handle = true;
		Logger.log("on new intent --- > keyevent " + event.getKeyCode() + " "
				+ event.getAction());
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (KeyEvent.ACTION_UP == event.getAction()) {
				if (menuOpen) {
					animateMenu(false);
				} else if (passwordContainer.getVisibility() == View.VISIBLE) {
					onResume();
				}
			}
			break;
		default:
			handle = super.dispatchKeyEvent(event);
			break;
		}
		return handle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.log("velocity --- > " + ev.getAction());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Saves auto-change, URL, index and random count, cancels the auto-lock, stops the
		// executor, releases bitmaps and clears the image cache.
		super.onDestroy();
		touchActive = false;
		AppPrefs
				.setWallpaperAutoChange(this, isRandomWallpaper);
		AppPrefs.setLastSettedWallpaperUrl(this, currentImageUrl);
		AppPrefs.setCurWallpaperIndex(this, wallpaperIndex);
		handler.removeCallbacks(autoLockRunnable);
		executor.shutdown();
		saveLockState();
		for (FrameLayout wallpaperLayer : wallpaperLayers) {
			if (wallpaperLayer == null)
				continue;
			ImageView imageView = (ImageView) wallpaperLayer.findViewById(
					R.id.iv_random_wallpaper);
			imageView.setImageBitmap(null);
		}
		if (mainLayout != null)
			mainLayout.setBackgroundDrawable(null);
		ImageLoader.getInstance().clearCache();
		AppPrefs.setLockRandomCount(this, randomCount);
		boolean needLauncher = getIntent().getBooleanExtra(
				"need_launcher_when_finish", false);
		Logger.log("on new intent --- > destory " + needLock + " " + needLauncher);
		if (needLock) {
		}
		if (mainLayout != null)
			unregisterReceiver(finishReceiver);
	}

	/**
	 * Draws the clock as digit images from a fixed-width HH:mm string: "09:47" gives 0, 9, a
	 * separator, 4 and 7 for children 0 to 4, set in both the normal and dark rows.
	 */
	private void updateTime() {
		String time = new SimpleDateFormat("HH:mm").format(new Date());
		timeText.setText(time);
		String h1 = time.substring(0, 1);
		String h2 = time.substring(1, 2);
		String m1 = time.substring(3, 4);
		String m2 = time.substring(4);
		Logger.log("sub string time --- > "+h1+" "+h2+" "+m1+" "+m2);
		int childCount = timeHourLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView childAt = (ImageView) timeHourLayout.getChildAt(i);
			ImageView childAt1 = (ImageView) timeDarkLayout.getChildAt(i);
			Drawable d = null;
			if (i == 0) {
				d = DrawableLoader.loadDrawable(this, ScreenLockIcons.timeNumbers[Integer
						.valueOf(h1)]);
			} else if (i == 1) {
				d = DrawableLoader.loadDrawable(this, ScreenLockIcons.timeNumbers[Integer
						.valueOf(h2)]);
			} else if (i == 2) {
				d = DrawableLoader.loadDrawable(this, "icon_time_point");
			} else if (i == 3) {
				d = DrawableLoader.loadDrawable(this, ScreenLockIcons.timeNumbers[Integer
						.valueOf(m1)]);
			} else if (i == 4) {
				d = DrawableLoader.loadDrawable(this, ScreenLockIcons.timeNumbers[Integer
						.valueOf(m2)]);
			}
			childAt.setImageDrawable(d);
			childAt1.setImageDrawable(d);
		}
	}

	private void updateDate() {
		String data_str = getString(R.string.date_format);
		String data = new SimpleDateFormat(data_str).format(new Date());
		String week = null;
		// DAY_OF_WEEK is 1 for Sunday, so Sunday maps to index 0 of the weekdays array.
		int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		String[] strings = getResources().getStringArray(R.array.weekdays);
		if (index >= 0) {
			week = strings[index];
		}

		dateText.setText(data + " " + week);
	}

	/**
	 * Registers the time, battery and network receivers and sets the flag that unregisterReceivers
	 * checks.
	 */
	private void registerReceivers() {
		receiversRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, intentFilter);

		IntentFilter batteryIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		batteryIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		batteryIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(batteryReceiver, batteryIntentFilter);
		IntentFilter networkIntentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkIntentFilter);
	}

	private void unregisterReceivers() {
		if (receiversRegistered) {
			unregisterReceiver(timeReceiver);
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(networkReceiver);
			receiversRegistered = false;
		}
	}

	/**
	 * Loads the saved screenshot tmpFile.png from a screenLock folder on mounted external storage
	 * or the cache directory, falling back to the default wallpaper when missing or undecodable.
	 */
	private void loadBackground() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			lockDir = new File(Environment.getExternalStorageDirectory()
					+ "/screenLock");
		} else {
			lockDir = getCacheDir();
		}
		if (!lockDir.exists()) {
			lockDir.mkdirs();
		}
		tmpFile = new File(lockDir, "tmpFile.png");
		if (tmpFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
			if (bitmap != null && !bitmap.isRecycled()) {
				mainLayout.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bitmap));
			} else {
				setDefaultWallpaper();
			}
		} else {
			setDefaultWallpaper();
		}

	}

	static boolean overlayPermissionGranted;
	private TextView weatherText;

	/**
	 * Records overlay permission in the static flag, or from API 21 opens the settings screen with
	 * request code 1.
	 */
	private void checkOverlayPermission() {
		Logger.log("isHavePermission --- > "
				+ LockUtils.hasPermission(
						"android.permission.SYSTEM_ALERT_WINDOW",
						getPackageName(), this));
		if (LockUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW",
				getPackageName(), this)) {
			overlayPermissionGranted = true;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Intent myIntent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				myIntent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(myIntent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When overlays are allowed after the settings screen, it broadcasts the start action and
		// finishes.
		if (requestCode == 1 && Settings.canDrawOverlays(this)) {
			Logger.log("");
			overlayPermissionGranted = true;
			sendBroadcast(new Intent("com.zzb.exmaple.ACTION_OTHER_START_LOCK"));
			finish();
		}
	}

	/**
	 * City name to id map, loaded lazily by the location callback and onSuccess, and nulled after
	 * the location lookup.
	 */
	public static HashMap<String, String> cityIdMap;
	boolean pendingWallpaperChange = false;
	long createTime = System.currentTimeMillis();
	/**
	 * Index of the next entry to show or preload; showWallpaperAt and loadWallpaperItem advance
	 * it, and it wraps to 0 past the end.
	 */
	private int wallpaperIndex;

	boolean needLock;

	@Override
	protected void onPause() {
		Logger.log("on new intent --- > pause " + swipeProgress);
		super.onPause();
		long start = System.currentTimeMillis();
		LockUtils.startAnalytics(this);
		// Receivers live only between onResume and onPause.
		unregisterReceivers();
		handler.removeCallbacks(arrowRunnable);
		Logger.log("on new intent --- > pause "
				+ needLock
				+ " "
				+ (System.currentTimeMillis() - start)
				+ " "
				+ getIntent().getStringExtra(
						"intent_action") + " " + currentImageUrl);
		AppPrefs.isWallpaperAutoChange(this);
	}

	@Override
	public void finish() {
		// The lock UI was added as its own window, so it must be removed explicitly; the
		// flashlight camera is also released.
		if (mainLayout != null) {
			LockUtils.removeLockView(this, mainLayout);
		}
		FlashlightController.releaseCamera(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		Logger.log("on resume --- > " + touchActive);
		super.onResume();
		isRandomWallpaper = AppPrefs
				.isWallpaperAutoChange(this);
		// A resume within 1500 ms of an unlock, while touchActive is set, keeps the current state.
		if (touchActive && System.currentTimeMillis() - lastUnlockTime < 1500) {
			return;
		}
		hideStatusBar = PreferenceUtils.getBooleanPref(this, "hide_statusbar",
				true);
		setFullScreen(hideStatusBar);
		Logger.log("on new intent --- >  resume "
				+ hideStatusBar
				+ " "
				+ (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
		if (timeText != null) {
			updateTime();
			updateDate();
		}
		saveLockBitmap = AppPrefs.isSaveOnLineBitmap(this);
		swipeOrientation = PreferenceUtils.getIntPref(this, "swipe_orientation",
				4);
		swipeEffect = PreferenceUtils.getIntPref(this, "swipe_effect", 3);
		if (arrowView != null) {
			arrowView.setmScrollType(swipeOrientation);
		}
		if (cameraButton != null) {
			cameraButton.setVisibility(View.VISIBLE);
		}
		boolean needClearBitmap = PreferenceUtils.getBooleanPref(this,
				"need_clear_bitmap", false);
		if (needClearBitmap) {
			// When clearing is requested and no screenshot exists, the flag is cleared and the
			// default wallpaper restored.
			if (tmpFile != null && !tmpFile.exists()) {
				PreferenceUtils.putPref(this, "need_clear_bitmap", false);
				if (mainLayout != null) {
					setDefaultWallpaper();
				}
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}
		boolean darkModeOpen = AppPrefs.isNeedDarkMode(this);
		if (darkModeLayout != null) {
			if (darkModeOpen) {
				darkModeLayout.setVisibility(View.VISIBLE);
			} else {
				darkModeLayout.setVisibility(View.GONE);
			}
		}
		if (passwordContainer != null) {
			password = PreferenceUtils.getStringPref(this, " passowrd", null);
			// Shrinks the password container to end above the menu button: top 800, bottom 1500
			// and button top 1400 give 600 / 700 ≈ 0.86.
			if (passwordContainer.getBottom() > 0
						&& passwordContainer.getBottom() >= menuButton
								.getTop()) {
				float ratio = (float) (menuButton.getTop() - passwordContainer
						.getTop())
						/ (float) (passwordContainer.getBottom() - passwordContainer
								.getTop());
				ViewHelper.setScaleY(passwordContainer, ratio);
				ViewHelper.setScaleX(passwordContainer, ratio);
			}
			// Type 1 shows the pattern view and others show the keypad; the container stays hidden
			// until an unlock swipe.
			if (AppPrefs.getPasswordType(this) == 1) {
				passwordContainer
						.findViewById(R.id.layout_lock_password_contain_input)
						.setVisibility(View.GONE);
				passwordContainer
						.findViewById(
								R.id.pdv_image_password_activity_screen_lock)
						.setVisibility(View.VISIBLE);
			} else {
				passwordContainer
						.findViewById(R.id.layout_lock_password_contain_input)
						.setVisibility(View.VISIBLE);
				passwordContainer
						.findViewById(
								R.id.pdv_image_password_activity_screen_lock)
						.setVisibility(View.GONE);
			}
			passwordContainer.setVisibility(View.GONE);
		}
		if (cameraButton != null) {
			// With a password of 4 or more characters the camera shortcut is hidden.
			if (password != null && password.length() >= 4) {
				cameraButton.setVisibility(View.GONE);
			} else {
				cameraButton.setVisibility(View.VISIBLE);
			}
		}
		handler.removeCallbacks(autoLockRunnable);
		// Schedules the auto-lock 3 seconds after each resume.
		handler.postDelayed(autoLockRunnable, 3000);
		if (swipeOrientation == 4 && arrowView != null) {
			arrowView.setVisibility(View.GONE);
		}
		if (arrowView != null) {
			handler.post(arrowRunnable);
		}
		if (mainLayout != null) {
			mainLayout.setEffectType(swipeEffect);
		}
		registerReceivers();
		LockUtils.stopAnalytics(this);
	}

	/**
	 * Uses a bundled default_wallpaper drawable when present; otherwise the system wallpaper,
	 * recording "default" as the URL.
	 */
	private void setDefaultWallpaper() {
		int id = getResources().getIdentifier("default_wallpaper", "drawable",
				getPackageName());
		if (id > 0) {
			setWallpaperBitmap(BitmapFactory.decodeResource(getResources(), id));
		} else {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			try {
				setWallpaperBitmap(((BitmapDrawable) wallpaperManager
						.getDrawable()).getBitmap());
			} catch (Exception e1) {
				try {
					mainLayout.setBackgroundDrawable(wallpaperManager
							.getDrawable());
				} catch (Exception e) {
				}
			}
			AppPrefs.setLastSettedWallpaperUrl(this, "default");
		}
	}

	private void setWallpaperBitmap(Bitmap bitmap) {
		setWallpaperBitmapAndSave(bitmap, false);
	}

	/**
	 * Crops to the screen aspect and sets it as background; when saveTmp is true the screenshot is
	 * written on a background thread.
	 */
	private void setWallpaperBitmapAndSave(Bitmap bitmap, boolean saveTmp) {
		final Bitmap b = cropToScreen(bitmap);
		mainLayout.setBackgroundDrawable(
				new BitmapDrawable(getResources(), b));
		if (saveTmp) {
			new Thread() {
				@Override
				public void run() {
					LockUtils.saveScreenshot(ScreenLockActivity.this, b);
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Crops the centered screen-shaped strip at full height: 1600x1200 on a 1080x1920 screen gives
	 * width 675 starting at x 462; null or recycled input returns null.
	 */
	private Bitmap cropToScreen(Bitmap originBitmap) {
		Bitmap result = null;
		if (originBitmap != null && !originBitmap.isRecycled()) {
			float ratio = (float) LockUtils.getScreenWidth(this)
					/ (float) LockUtils.getScreenHeight(this);
			int newWidth = (int) (ratio * originBitmap.getHeight());
			result = Bitmap.createBitmap(originBitmap,
					(originBitmap.getWidth() - newWidth) / 2, 0, newWidth,
					originBitmap.getHeight());
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.log("on new intent --- > screenlock " + intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStart(int id) {
	}

	@Override
	public void onSuccess(int data, HttpResponse result) {
		// The weather task is checked separately; active and wallpaper tasks form an else-if chain
		// below.
		if (weatherTask != null && data == weatherTask.taskId()) {
			Logger.log("get weather success ? --- > "
					+ result.getStatusLine().getStatusCode() + " "
					+ result.getEntity());
			if (result.getStatusLine().getStatusCode() == 200) {
				try {
					String json = EntityUtils
							.toString(result.getEntity(), "UTF-8");
					JSONObject jo = new JSONObject(json);
					new JSONObject(json);
					JSONObject weather = jo.getJSONObject("weather_info");
					final String newCityName = weather.getString("city");
					final String cityId = weather.getString("cityid");
					final String weatherTemp = weather.getString("cur_temp");
					final String weatherStatus = weather
							.getString("cur_weather");
					weather.getString("cur_weather_pic");
					Logger.log("get weather --- > "+newCityName+" "+cityId+" "+cityName+" "+json);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With no city name, the name is found by reverse lookup of the
							// returned id in cityIdMap; a stored id is not replaced.
							if (cityName == null
									|| TextUtils.isEmpty(cityName.trim())) {
								if (cityIdMap == null) {
									cityIdMap = CityDataSource
											.loadCityMap(ScreenLockActivity.this);
								}
								Logger.log("get weather --- > city ? "
										+ cityIdMap);
								if (cityIdMap != null) {
									Logger.log("get weather --- > city ? "
											+ cityIdMap.size());
								}
								Iterator<Map.Entry<String, String>> it = cityIdMap
										.entrySet().iterator();
								while (it.hasNext()) {
									Map.Entry<String, String> entry = it
											.next();
									Logger.log("get weather --- > city ? "
											+ entry.getKey() + " "
											+ entry.getValue() + " " + cityId
											+ " " + newCityName);
									if (cityId.equals(entry.getValue())) {
										cityName = entry.getKey();
										AppPrefs.setWeatherCity(
												ScreenLockActivity.this,
												cityName);
										break;
									}
								}
							}
							if (ScreenLockActivity.this.cityId == null
									|| TextUtils
											.isEmpty(ScreenLockActivity.this.cityId
													.trim())) {
								ScreenLockActivity.this.cityId = cityId;
								AppPrefs.setWeatherId(ScreenLockActivity.this,
										ScreenLockActivity.this.cityId);
							}
							weatherText.setText(cityName + " "
									+ weatherStatus + " " + weatherTemp + "°");
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A successful activity report marks today and resets both counters, so reportActive skips
		// until the next day.
		if (activeTask != null && data == activeTask.taskId()) {
			Logger.log("active array --- > "
					+ AppPrefs.isLockDateToday(this) + " "
					+ AppPrefs.getLockRandomCount(this) + " "
					+ activeTask.getUrl());
			AppPrefs.setLockCurrentDateToday(this);
			AppPrefs.setLockRandomCount(this, 0);
			AppPrefs.setLockLockCount(this, 0);
			Logger.log("active array --- > " + AppPrefs.isLockDateToday(this) + " " + AppPrefs.getLockRandomCount(this));
		} else if (wallpaperTask != null && data == wallpaperTask.taskId()) {
			// Records the class the list was fetched for, so refreshWallpaper reuses the cached
			// JSON while the class is unchanged.
			String cur = AppPrefs.getWallpaperClass(this);
			if (cur == null)
				cur = "";
			AppPrefs.setWallpaperLastApi(this, cur);
			Logger.log("update random wallpaper --- > " + cur + " "
					+ AppPrefs.getWallpaperLastApi(this));
			try {
				String json = EntityUtils
						.toString(result.getEntity(), "UTF-8");
				Logger.log("update random wallpaper --- > " + json);
				AppPrefs.setWallpaperInfos(this, json);
				wallpaperJson = json;
				if (AppPrefs.isWallpaperAutoChange(this) && (!AppPrefs.isWallpaperAutoChangeOnlyWifi(this) || NetworkUtil.isWifi())) {
					showWallpaper(wallpaperIndex);
				}
				// Two calls preload two entries into both layers: at index 3, entry 3 goes to
				// layer 1 and entry 4 to layer 0, leaving the index at 5.
				showWallpaperAndRefresh(wallpaperIndex);
				showWallpaperAndRefresh(wallpaperIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showWallpaper(int index) throws JSONException {
		showWallpaperAt(index, null);
	}

	/**
	 * Shows an entry as background: past the end it wraps to 0, clears the last-fetch class and
	 * preloads; below 0 it jumps to the last entry; the index and randomCount grow before the
	 * download.
	 */
	private void showWallpaperAt(final int index, final Runnable onFinsh) throws JSONException {
		final long b = System.currentTimeMillis();
		Logger.log("get image cost time --- >  " + (System.currentTimeMillis() - b) + " " + isRandomWallpaper);
		JSONArray array = new JSONArray(wallpaperJson);
		if (array.length() == 0) {
			return;
		}
		if (index >= array.length()) {
			AppPrefs.setWallpaperLastApi(this, null);
			wallpaperIndex = 0;
			showWallpaperAt(wallpaperIndex, onFinsh);
			changeLockWallpaper();
		} else if (index < 0)
		{
			wallpaperIndex = array.length() - 1;
			showWallpaperAt(wallpaperIndex, onFinsh);
		} else {
			Logger.log(" next or previous --- > " + array.length() + " " + wallpaperIndex);
			JSONObject item = array.getJSONObject(index);
			item.getString("id");
			item.getString("name");
			item.getString("class_id");
			final String pic = item.getString("big_pic");
			item.getString("wp_offset");
			wallpaperIndex++;
			randomCount++;
			Logger.log("get image cost time --- >  "
					+ (System.currentTimeMillis() - b));
			try {
				executor.submit(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap bitmap = ImageLoader.getInstance()
									.loadBitmap(pic);
							if (bitmap == null) {
								ToastHelper.show(ScreenLockActivity.this,
										R.string.toast_image_get_failed_internet);
							} else {
								Logger.log("get image cost time --- > 1  "
										+ (System.currentTimeMillis() - b));
								// The bitmap is applied on the UI thread, then the URL is recorded
								// and onFinsh runs.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setWallpaperBitmapAndSave(bitmap, true);
										Logger.log("get image cost time --- > 4 "
												+ (System.currentTimeMillis() - b));
										currentImageUrl = pic;
										AppPrefs.setLastSettedWallpaperUrl(
												ScreenLockActivity.this, pic);
										if (onFinsh != null) {
											onFinsh.run();
										}
									}
								});
							}
						} catch (Exception e) {
							ToastHelper.show(ScreenLockActivity.this,
									R.string.toast_image_get_failed_internet);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showWallpaperAndRefresh(int index) throws JSONException {
		loadWallpaperItem(index, true);
	}

	/**
	 * Preloads an entry into layer index % 2; with refresh it advances the index by 1, or by 2
	 * when pendingWallpaperChange is consumed, and counts randomCount only without it.
	 */
	private void loadWallpaperItem(int index, boolean refresh)
			throws JSONException {
		JSONArray array = new JSONArray(wallpaperJson);
		if (index >= array.length()) {
			AppPrefs.setWallpaperLastApi(this, null);
			wallpaperIndex = 0;
			changeLockWallpaper();
		}
		JSONObject item = array.getJSONObject(index);
		item.getString("id");
		item.getString("name");
		item.getString("class_id");
		String pic = item.getString("big_pic");
		item.getString("wp_offset");
		loadLayerImage(pic, index % 2);
		if (refresh) {
			if (pendingWallpaperChange) {
				wallpaperIndex++;
				pendingWallpaperChange = false;
			} else {
				randomCount++;
			}
			wallpaperIndex++;
		}
	}

	/**
	 * Writes back the values read in onCreate.
	 */
	private void saveLockState() {
		AppPrefs.setCurImageUrl1(this, savedClassId);
		AppPrefs.setCurImageUrl2(this, savedImageKey);
	}

	/**
	 * Failures are only logged; nothing is retried.
	 */
	@Override
	public void onError(int id, Exception ex) {
		ex.printStackTrace();
		Logger.log("update random wallpaper --- > " + ex + " " + savedClassId + " " + savedImageKey);
	}

	/**
	 * Loads an image into a preview layer with fade-in off, so the layer appears at once when
	 * revealed; the callback only logs.
	 */
	private void loadLayerImage(String pic, int index) {
		final FrameLayout layout = wallpaperLayers[index];
		if (layout != null) {
			try {
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.iv_random_wallpaper);
				ImageLoader.getInstance().setFadeIn(false);
				ImageLoader.getInstance().addCallback(pic,
						new ImageLoader.OnImageLoadedListener() {
							@Override
							public void onImageLoaded(ImageView imageView,
									String url) {
								Logger.log("get image view --- > " + url);
							}
						});
				ImageLoader.getInstance().load(pic, imageView);
			} catch (Exception e1) {
			}
		}
	}

}
