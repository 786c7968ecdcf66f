/*
 * Hosts the store's main screen: a sliding side menu wrapped around a FragmentTabHost of five
 * fragments, plus a separate TabMenu bar that mirrors the selected tab. onCreate decides whether
 * to open the fullscreen ad screen, starts the lock service, builds both tab sets and picks the
 * start tab, then defers the remaining startup work by 100 ms on the shared static handler. Static
 * fields (instance, tabHost, menuDrawer, requestQueue, handler) let other classes reach this
 * screen while it lives. The back key first goes to a stack of BackHandlers registered through
 * setBackHandler, then closes the menu, then leaves batch mode in the local tab, then shows the
 * exit dialog. onDestroy releases its bindings and receiver, and ends the process, first clearing
 * caches when the stored date is at least three days old.
 */
package com.jalvaza.store.showfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.GuideViewController;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.RequestQueueHolder;
import com.jalvaza.store.adapter.SlidingMenuAdapter;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config.UserInfoStore;
import com.jalvaza.store.context.FullscreenAdActivity;
import com.jalvaza.store.context.HelpAnswerOlActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;
import com.jalvaza.store.context.OneKeyWallpaperActivity;
import com.jalvaza.store.context.OtherUserInfoActivity;
import com.jalvaza.store.context.PictureStoreService;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.SpecialTopicLiveWallpaper;
import com.jalvaza.store.context.SpecialTopicTheme;
import com.jalvaza.store.context.UpdateActivity;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.context.fragment.InterestWebFragment;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.fragment.ThemeFragment;
import com.jalvaza.store.context.fragment.WallpaperStoreFragment;
import com.jalvaza.store.context.fragment.WebAdFragment;
import com.jalvaza.store.context.fragment.WebViewFragment;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.entity.WebAdInfo;
import com.jalvaza.store.model.Module;
import com.jalvaza.store.model.Msg;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.SlidMenuResource;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.network.NetworkChangeReceiver;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.notify.PushNotifier;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.update.UpdateChecker;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.FullscreenAdDialog;
import com.jalvaza.store.view.ExitDialog;
import com.jalvaza.store.view.tab.TabMenu;
import com.jalvaza.store.crash.CrashHandler;
import com.jalvaza.store.callback.Callback;
import com.wvsdk.wvHandler;
import com.analytics.agent.Analytics;
import com.example.zzb.http.HttpCallback;
import com.example.zzb.http.HttpGetTask;
import com.example.zzb.screenlock.LockService;
import com.example.zzb.screenlock.LockSettingActivity;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.nordenex.quwensdk.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowWallpaperFragmentActivty extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Key of an int extra that selects the start tab. onCreate reads it with default 5, so 5 means
	 * "no tab requested".
	 */
	public static String extraSwitch = "switch";

	/**
	 * Key of an int extra read by handleLaunchIntent: 1 leads to the live-wallpaper screens, 2 to
	 * the resource and theme screens, and any other value opens nothing.
	 */
	public static String extraResType = "res_type";

	/**
	 * Key of an int extra read by handleLaunchIntent: 1 opens a single-item detail screen, 2 opens
	 * a special-topic list.
	 */
	public static String extraClass = "class";

	/**
	 * Key of the int resource id forwarded to the detail or topic screen opened by
	 * handleLaunchIntent.
	 */
	public static String extraResId = "res_id";

	/**
	 * Key of the name forwarded only to the special-topic screens.
	 */
	public static String extraResName = "res_name";

	/**
	 * Shared Handler for every delayed step in this class. It is created when the class loads, so
	 * it is bound to the looper of the thread that first loads the class.
	 */
	public static Handler handler = new Handler();
	/**
	 * Set to true in onDestroy; nothing in this class sets it back to false.
	 */
	public static boolean destroyed = false;
	/**
	 * Index of the selected tab, 0 to 4. It equals the numeric tab id because the tab-change
	 * listener parses the id into this field, and showExitDialog saves it as the last used tab.
	 */
	private int currentTab = 0;

	private ImageView menuPaddingView;

	private NetworkChangeReceiver networkReceiver;
	private GuideViewController balloonGuide;

	private ImageView superGiftView;

	private View guideView;

	private PictureStoreService pictureStoreService;

	/**
	 * True from onPause until 500 ms after onResume.
	 */
	private boolean paused = false;

	/**
	 * Static, so other classes can open or close the drawer; assigned in onCreate.
	 */
	public static MenuDrawer menuDrawer;

	public TabMenu tabIndicator;
	private static ListView leftList;

	public TextView titleView;
	/**
	 * Static queue taken from RequestQueueHolder in onCreate and used by checkSuperGift.
	 */
	public static RequestQueue requestQueue;

	public static FragmentTabHost tabHost;

	public boolean pendingRefresh = false;

	private String lastChannel = null;

	/**
	 * Created lazily by setBackHandler; onKeyUp pops from it on the back key.
	 */
	private Stack<BackHandler> backStack;

	/**
	 * Registered through setBackHandler; handleBack returns true when it consumed the back key,
	 * which stops the search in onKeyUp.
	 */
	public interface BackHandler {
		boolean handleBack();
	}

	/**
	 * Assigned in onCreate after super.onCreate, so getInstance returns null before the first
	 * onCreate reaches that point.
	 */
	private static ShowWallpaperFragmentActivty instance;

	public static ShowWallpaperFragmentActivty getInstance() {
		return instance;
	}

	/**
	 * Options of displaying user icon.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Stays false for the first second after onCreate. Until then onSaveInstanceState skips the
	 * superclass call, so no state is saved during that second.
	 */
	boolean canSaveState;

	/**
	 * Keeps the bound PictureStoreService obtained through its LocalBinder. The binding is made
	 * only when sdkVersion is below 18, so on newer systems the field stays null.
	 */
	private ServiceConnection pictureConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			pictureStoreService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pictureStoreService = ((PictureStoreService.LocalBinder) service)
					.getService();
		}
	};

	/**
	 * Its callbacks do nothing. The binding in onCreate uses BIND_AUTO_CREATE, which keeps
	 * LockService created while this activity is bound, until onDestroy unbinds it.
	 */
	private ServiceConnection lockConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	/**
	 * Changing the tab fires the listener set in onCreate, which updates currentTab and the
	 * TabMenu bar.
	 */
	public void selectTab(int index) {
		tabHost.setCurrentTab(index);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log("on config change --- > " + newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A push notification can reopen this activity with a Msg attached; the download starts
		// before any tab switch.
		Serializable obj = intent.getSerializableExtra("push_msg_info");
		if (obj != null) {
			PushNotifier.startDownload((Msg) obj, this);
		}
		// An intent carrying FLAG_ACTIVITY_CLEAR_TOP always lands on tab 4, the local manager
		// fragment.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			selectTab(4);
		}

	}

	@Override
	protected int setContainerViewId() {
		// The same container id that tabHost.setup uses below, so the base class and the tab host
		// place fragments in one view.
		return R.id.realtabcontent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Checks whether this build's channel id is one of the fullscreen ad slot ids. The loop
		// keeps flag1 true once any entry matches.
		String id = getResources().getString(R.string.show_wallpaper_channel_id);
		boolean flag1 = false;
		for (String s : FullscreenAdActivity.adSlotIds) {
			flag1 = id.equals(s) ? true : flag1;
		}
		// needShow needs ggMode "-1", so whenever ggMode is "1" needShow is false. The ad screen
		// therefore starts exactly when ggMode is "1". loadUserInfo stores a new mode, which takes
		// effect on the next onCreate.
		String ggMode = LauncherPrefs.getGgMode(this);
		boolean needShow = flag1 && "-1".equals(ggMode);
		Logger.log("need show --- >" + needShow + " " + ggMode + " " + flag1);

		if (!needShow && ggMode.equals("1")) {
			startActivity(new Intent(this, FullscreenAdActivity.class));
		}

		// Bound before super.onCreate; unbound first thing in onDestroy.
		bindService(new Intent(this, LockService.class), lockConnection,
				Context.BIND_AUTO_CREATE);

		Logger.log("need show --- >1" + needShow + " " + ggMode + " " + flag1);
		// With the need_lock preference set, the lock service is also started explicitly, but only
		// when checkLauncherEnabled returns false.
		if (PreferenceUtils.getBooleanPref(this,
				"need_lock", false)) {
			Logger.log("check launcher --- > "+LockUtils
					.checkLauncherEnabled(this));
			if (!LockUtils.checkLauncherEnabled(this)) {
				startService(new Intent(this, LockService.class));
			}
		}
		
		// Start of the timing that fadeOutGuide logs.
		START_TIME = System.currentTimeMillis();
		// The fields below depend on this order: StorageConfig must be set up before the
		// screen-size fields are written, and instance must be set before any deferred callback
		// reads it.
		super.onCreate(savedInstanceState);
		StorageConfig.init(this);
		instance = this;

		requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
		// MenuDrawer.attach wraps the window. The content layout is therefore set through the
		// drawer, and every findViewById below depends on that layout being in place.
		menuDrawer = MenuDrawer.attach(this);
		menuDrawer.setDropShadowEnabled(false);
		menuDrawer.setContentView(R.layout.showwallpaper_fragment);
		menuDrawer.setMenuView(R.layout.left_slid_menu);
		menuDrawer.setMenuAble(true);

		// Uses the same placeholder for loading, empty URI and failure. RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_user_icon_new)
				.showImageForEmptyUri(R.drawable.menu_user_icon_new)
				.showImageOnFail(R.drawable.menu_user_icon_new).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Init the screen size
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel size is stored in global StorageConfig fields so other classes can read it
		// without a Context.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		StorageConfig.screenWidth = dm.widthPixels;
		StorageConfig.screenHeight = dm.heightPixels;

		// Must follow setContentView, because it looks up the guide view from the layout.
		loadGuideImage();
		Logger.log("need show --- >3" + needShow + " " + ggMode + " " + flag1);

		titleView = (TextView) findViewById(R.id.title_tv);
		leftList = (ListView) findViewById(R.id.left_list);
		// A transparent selector keeps the list from drawing its own highlight over the menu rows.
		leftList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuPaddingView = (ImageView) findViewById(R.id.image_menu_padding_view);
		// Sizes the spacer to the status bar height so the menu content starts below the status
		// bar.
		menuPaddingView.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils
						.getStatusBarHeightCompat(this)));

		// setup must run before any addTab call.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		LayoutInflater inflater = getLayoutInflater();
		// Tabs are added in index order 0 to 4: wallpaper store, theme, web ad, interest web and
		// local manager. The tab ids must stay the decimal strings of their index, because the
		// change listener runs Integer.parseInt on them and uses the result as the index.
		View tabView1 = inflater.inflate(R.layout.all_manage_tab_item, null);
		tabView1.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_wallpaper);
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("0").setIndicator(tabView1);
		tabHost.addTab(tabSpec1,
				WallpaperStoreFragment.class, null);

		View tabView2 = inflater.inflate(R.layout.all_manage_tab_item, null);
		tabView2.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_theme);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("1").setIndicator(tabView2);
		tabHost.addTab(tabSpec2, ThemeFragment.class,
				null);

		View tabView3 = inflater.inflate(R.layout.all_manage_tab_item, null);
		tabView3.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_ring);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("2").setIndicator(tabView3);
		tabHost.addTab(tabSpec3, WebAdFragment.class,
				null);

		View tabView4 = inflater.inflate(R.layout.all_manage_tab_item, null);
		tabView4.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_quwen);
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("3").setIndicator(tabView4);
		tabHost.addTab(tabSpec4, InterestWebFragment.class, null);

		View tabView5 = inflater.inflate(R.layout.all_manage_tab_item, null);
		tabView5.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_local);
		TabHost.TabSpec tabSpec5 = tabHost.newTabSpec("4").setIndicator(tabView5);
		tabHost.addTab(tabSpec5, LocalManagerFragment.class,
				null);
		
		//
		// Show main tab indicator
		//
		initTabIndicators();
		Logger.log("need show --- >4" + needShow + " " + ggMode + " " + flag1);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Logger.log("on tab changed --- > " + currentTab + " " + tabId);
				// Keeps currentTab and the bottom bar in step with every tab change, whether it
				// comes from selectTab, the bar or a new intent.
				currentTab = Integer.parseInt(tabId);
				tabIndicator.setCurrentIndex(currentTab);
				onTabSwitched(currentTab);
			}
		});

		//
		// Choose the start tab: the one requested by the intent, the
		// configured first page on the first start, or the last used tab.
		//
		String firstGotoPageString = getResources().getString(
				R.string.first_goto_pag);
		// The resource string must parse as an int. A negative value turns off the first-open jump
		// below.
		int firstGotoPage = Integer.parseInt(firstGotoPageString);
		// Switch to User defined tab
		if (this.getIntent().getIntExtra(extraSwitch, 5) != 5) {
			currentTab = this.getIntent().getIntExtra(extraSwitch, 0);
			if (currentTab == 2) {
				currentTab = 1;
			}
			tabHost.setCurrentTab(currentTab);
		} else {
			// The configured first page is used once: the flag is saved right after. Later
			// launches reopen the tab that showExitDialog stored.
			if (!LauncherPrefs.getOnceOpenGoto(this) && firstGotoPage >= 0) {
				tabHost.setCurrentTab(firstGotoPage);
				currentTab = firstGotoPage;
				LauncherPrefs.setOnceOpenGoto(this, true);
			} else {
				currentTab = LauncherPrefs.getLastTimeTab(this);
				tabHost.setCurrentTab(currentTab);
			}
		}
		// Starting on tab 2 marks the balloon guide as seen, so showBalloonGuide hides it in the
		// deferred block.
		if (currentTab == 2 && !LauncherPrefs.getBalloonGuidePager(this)) {
			LauncherPrefs.setBalloonGuidePager(this, true);
		}
		Logger.log("need show --- >5" + needShow + " " + ggMode + " " + flag1);
		// Runs after onCreate returns, about 100 ms later. The order matters: the menu adapter is
		// set before anything refreshes the user row, fadeOutGuide counts its own 800 ms from
		// here, and handleLaunchIntent opens the detail screen on top of the ready tabs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LocalResourceCache.loadInstalledPackages(ShowWallpaperFragmentActivty.this);
				LocalResourceCache.scanLocalFiles(ShowWallpaperFragmentActivty.this);
				registerNetworkReceiver();
				showBalloonGuide();
				checkSuperGift();
				setupSlideMenu();
				fadeOutGuide();
				createShortcutIfNeeded();
				checkDailyLogin();
				UpdateChecker.fetchWallpaper(ShowWallpaperFragmentActivty.this);
				handleLaunchIntent();
				runStartupTask();
				// onDestroy unbinds under the same sdkVersion test, so the two checks must stay
				// identical.
				if (StorageConfig.sdkVersion < 18) {
					//
					// For system versions below 18, bind the picture service.
					//
					bindService(new Intent(ShowWallpaperFragmentActivty.this,
							PictureStoreService.class), pictureConnection,
							Context.BIND_AUTO_CREATE);
				}
			}
		}, 100);
		
		// Request for the web-ad list shown in the WebAdFragment tab. A userId parameter is added
		// only when user info is already cached at this moment.
		String urlString = "http://api.store.example/wallpaper/default/discover?channelId=" +
				StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "&version=" +
				StorageConfig.versionName + "" + StorageConfig.userId + "&is_user_int=" + StorageConfig.channelCode;
		if(LocalResourceCache.userInfo != null){
			urlString += "&userId=" + LocalResourceCache.userInfo.id; 
		}
		HttpGetTask getTask = new HttpGetTask(urlString);
		getTask.setListener(new HttpCallback() {
			
			@Override
			public void onStart(int requestCode) {
			}
			
			@Override
			public void onSuccess(int requestCode, HttpResponse response) {
				try {
					// Expects a JSON array of objects with url, icon and title. The shared list is
					// cleared before parsing and filled only after the whole array parses, so any
					// missing key or malformed body leaves it empty.
					String resString = EntityUtils.toString(response.getEntity(),"UTF-8");
					Logger.log("ring fragment --- > " + resString);
					JSONArray array = new JSONArray(resString);
					List<WebAdInfo> adInfos = new ArrayList<WebAdInfo>();
					WebAdFragment.adList.clear();
					for(int i = 0, len = array.length(); i < len; i++){
						JSONObject jsonObject = array.getJSONObject(i);
						String url = jsonObject.getString("url");
						String icon = jsonObject.getString("icon");
						String title = jsonObject.getString("title");
						adInfos.add(new WebAdInfo(title, url, icon));
					}
					WebAdFragment.adList.addAll(adInfos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int requestCode, Exception e) {
			}
		});
		
		// Ends the one-second window in which onSaveInstanceState skips saving.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canSaveState = true;
			}
		}, 1000);
		// Started only after the listener is attached, on its own thread because the request
		// blocks.
		new Thread(getTask).start();
		Analytics.init(this, "", StorageConfig.getChannelId());
	}

	/**
	 * Called from onActivityResult after a login result of OK.
	 */
	public void closeMenuToLocalTab() {
		menuDrawer.closeMenu();
		selectTab(4);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// While canSaveState is false no fragment state is written, so a restore within that
		// window rebuilds the tabs from scratch.
		Logger.log("need show --- >11 "+canSaveState+" ");
		if(canSaveState){
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * Every case does nothing; tab 0 has an empty case.
	 */
	private void onTabSwitched(int currentTab2) {
		switch (currentTab2) {
		case 0:
			break;
		}
	}

	/**
	 * Gives a view a pressed look through its selected state. A tap shorter than 150 ms is cleared
	 * 2 ms after release rather than at once. For example, down then up after 100 ms posts the
	 * clear, while up after 300 ms clears immediately. Returning false lets click handling still
	 * receive the events.
	 */
	public void initCameraClickListener(final View view) {
		view.setOnTouchListener(new View.OnTouchListener() {

			long downTime = 0;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					downTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (System.currentTimeMillis() - downTime > 150) {
						v.setSelected(false);
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setSelected(false);
							}
						}, 2);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Kept as a field because loadUserInfo later replaces this tab's icon and title;
	 * initTabIndicators must have run before that callback fires.
	 */
	View foundTabView;
	/**
	 * The state-list icon from the module response; selected shows icon_current, otherwise icon.
	 */
	Drawable foundTabDrawable;

	/**
	 * Builds the bottom bar from inflated tab views, each with its icon background and label. The
	 * order added to the builder must match the tab host order, because a click index is passed
	 * straight to tabHost.setCurrentTab.
	 */
	private void initTabIndicators() {
		LayoutInflater inflater = getLayoutInflater();
		View wallpaperTabView = inflater.inflate(R.layout.all_manage_tab_item,
				null);
		wallpaperTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_wallpaper);
		TextView wallpaperTab = (TextView) wallpaperTabView
				.findViewById(R.id.tv_manage_tab_name);
		String wallpaperNameString = getString(R.string.tab_wallpaper);
		wallpaperTab.setText(wallpaperNameString);

		View liveTabView = inflater.inflate(R.layout.all_manage_tab_item, null);
		liveTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_livewallpaper);
		TextView liveWallpaperTab = (TextView) liveTabView
				.findViewById(R.id.tv_manage_tab_name);
		String liveWallpaperNameString = "";
		liveWallpaperTab.setText(liveWallpaperNameString);

		View themeTabView = inflater.inflate(R.layout.all_manage_tab_item, null);
		themeTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_theme);
		TextView themeTab = (TextView) themeTabView.findViewById(R.id.tv_manage_tab_name);
		String themeNameString = getString(R.string.tab_theme);
		themeTab.setText(themeNameString);
		foundTabView = inflater.inflate(R.layout.all_manage_tab_item, null);
		foundTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_found);
		TextView foundTab = (TextView) foundTabView.findViewById(R.id.tv_manage_tab_name);
		String foundNameString = getString(R.string.tab_found);
		foundTab.setText(foundNameString);

		View channelTabView = inflater.inflate(R.layout.all_manage_tab_item, null);
		channelTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_quwen);
		TextView channelTab = (TextView) channelTabView.findViewById(R.id.tv_manage_tab_name);
		String channelNameString = getString(R.string.quwen);
		channelTab.setText(channelNameString);

		View localTabView = inflater.inflate(R.layout.all_manage_tab_item, null);
		localTabView.findViewById(R.id.tv_manage_tab).setBackgroundResource(
				R.drawable.manager_tab_local);
		TextView localTab = (TextView) localTabView.findViewById(R.id.tv_manage_tab_name);
		String localNameString = getString(R.string.tab_local);
		localTab.setText(localNameString);

		// Here currentTab is still 0, because the start tab is chosen later in onCreate. A
		// different start tab then reaches the bar through the change listener; TabHost ignores a
		// setCurrentTab to the index it already shows, but the bar already starts at 0.
		tabIndicator = new TabMenu.TabMenuBuilder(this).setRootView(findViewById(R.id.main_layout))
				.addTab(wallpaperTabView).addTab(themeTabView).addTab(foundTabView)
				.addTab(channelTabView).addTab(localTabView).setInitialIndex(currentTab)
				.setListener(new TabMenu.TabMenuListener() {
					@Override
					public void onTabClick(TabMenu tabMenu, View v, int index) {
						tabHost.setCurrentTab(index);
					}
				}).build();
	}

	/**
	 * Lets fragments hide or show the bottom bar.
	 */
	public void setTabBarShown(boolean shown) {
		if (shown) {
			tabIndicator.show();
		} else {
			tabIndicator.hide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 902 is the request code used by openUserLogin when a logged-in user of a non-zero type
		// opens the login screen.
		case 902:
			if (resultCode == RESULT_OK) {
				closeMenuToLocalTab();
				refreshUserMenu();
			}
			break;
		}
	}

	/**
	 * Opens a detail screen named by the launch intent. The single-item screens take the key
	 * "ResourceId" and the topic screens take "resourceId" plus "name". A missing extra reads as
	 * 0, so nothing opens.
	 */
	private void handleLaunchIntent() {
		Intent intent = getIntent();
		int resType = intent.getIntExtra(extraResType, 0);
		int resClass = intent.getIntExtra(extraClass, 0);
		int resId = intent.getIntExtra(extraResId, 0);
		String resName = intent.getStringExtra(extraResName);
		if (resType == 1) {
			if (resClass == 1) {
				Intent i = new Intent(this, LiveWallpaperDetail.class);
				i.putExtra("ResourceId", resId);
				startActivity(i);
			} else if (resClass == 2) {
				Intent i = new Intent(this, SpecialTopicLiveWallpaper.class);
				i.putExtra("resourceId", resId);
				i.putExtra("name", resName);
				startActivity(i);
			}
		} else if (resType == 2) {
			if (resClass == 1) {
				Intent i = new Intent(this, ResourceDetail.class);
				i.putExtra("ResourceId", resId);
				startActivity(i);
			} else if (resClass == 2) {
				Intent i = new Intent(this, SpecialTopicTheme.class);
				i.putExtra("resourceId", resId);
				i.putExtra("name", resName);
				startActivity(i);
			}
		}
	}

	/**
	 * Installs the crash handler last, after the other deferred startup steps.
	 */
	private void runStartupTask() {
		new CrashHandler().install(this);
	}

	private void checkDailyLogin() {
		// A missing stored date becomes "", which never equals today's yyyy-MM-dd string, so that
		// case passes true to checkForUpdate. The format uses the default locale and time zone.
		String lastDate = LauncherPrefs.getDateActiveSend(this) == null ? ""
				: LauncherPrefs.getDateActiveSend(this);
		String curDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!lastDate.equals(curDate)) {
			UpdateChecker.checkForUpdate(this, true);
			LauncherPrefs.setUpdateDate(this, curDate);
		} else {
			UpdateChecker.checkForUpdate(this, false);
		}
	}

	/**
	 * Fetches user info only when none is cached. On success it caches the user and the share URL,
	 * and sets the login state from the user id (0 means logged out). It then refreshes the side
	 * menu and saves the info, may start the message service, stores the ad mode for the next
	 * onCreate, and may restyle the found tab from the module icons. On error it only posts a
	 * no-login event.
	 */
	public void loadUserInfo() {
		if (LocalResourceCache.userInfo == null) {
			UserInfoApi.fetchUserInfo(this,
					new UserInfoApi.ResultCallback() {

						@Override
						public void onSuccess(Object response) {
							if (((UserInfoResourceList) response).msg != null) {
								Logger.log(((UserInfoResourceList) response).msg.down_url
										+ "");
							}
							LocalResourceCache.userInfo = ((UserInfoResourceList) response).userInfoResource;
							if (((UserInfoResourceList) response).showwallpaperShareUrl != null) {
								LocalResourceCache.shareUrl = ((UserInfoResourceList) response).showwallpaperShareUrl;
							}
							if (LocalResourceCache.userInfo != null) {
								if (LocalResourceCache.userInfo.id != 0) {
									UserInfoApi.setLoggedIn();
								} else {
									UserInfoApi.setLoggedOut();
								}
								refreshUserMenu();
								UserInfoStore.save(ShowWallpaperFragmentActivty.this);
							}
							// The message service starts only for a non-blank icon_title. Any
							// exception in this block, such as a null title, is swallowed so the
							// rest of the response is still applied.
							if (((UserInfoResourceList) response).msg != null) {
								try {
									if (((UserInfoResourceList) response).msg.icon_title
											.trim().length() > 0) {
										Intent startPush = new Intent(
												"com.jalvaza.picturestore.ACTION_SHOW_MSG");
										startPush.setPackage(getPackageName());
										startPush
												.putExtra(
														"push_msg_info",
														((UserInfoResourceList) response).msg);
										startService(startPush);
									}
								} catch (Exception e) {
								}

							}
							if (((UserInfoResourceList) response).ggmode != null) {
								LauncherPrefs
										.setGgMode(
												ShowWallpaperFragmentActivty.this,
												((UserInfoResourceList) response).ggmode);
							}

							// A module with a blank url is ignored. Otherwise it is cached, the
							// web fragment reports its ad if it exists, and both icons load on a
							// worker thread. The drawable is then built on the UI thread because
							// it touches foundTabView.
							if (((UserInfoResourceList) response).module != null) {
								final Module module = ((UserInfoResourceList) response).module;
								if (module.url.trim().length() != 0) {
									LocalResourceCache.module = module;
									if (WebViewFragment.instance != null) {
										WebViewFragment.instance
												.reportAdShow();
									}
                                    Logger.log("module --- > "+module.icon+" "+
                                            module.icon_current+" "+module.stat_url+" "+module.url);

									new Thread() {
										@Override
										public void run() {
											super.run();
											final Bitmap bitmap = com.example.media.utils.ImageLoader
													.getInstance()
													.loadBitmap(module.icon);
											final Bitmap selectedBitmap = com.example.media.utils.ImageLoader
													.getInstance()
													.loadBitmap(module.icon_current);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													BitmapDrawable d = new BitmapDrawable(
															getResources(),
															bitmap);
													BitmapDrawable n = new BitmapDrawable(
															getResources(), selectedBitmap);
													BitmapDrawable p = new BitmapDrawable(
															getResources(), selectedBitmap);
													BitmapDrawable pr = new BitmapDrawable(
															getResources(), selectedBitmap);
													StateListDrawable drawable = new StateListDrawable();
													drawable.addState(
															new int[] { android.R.attr.state_selected },
															p);
													drawable.addState(
															new int[] { -android.R.attr.state_selected },
															d);

                                                    Logger.log("module --- > "+drawable+" "+
                                                            bitmap+" "+selectedBitmap+" "+foundTabView);

													foundTabDrawable = drawable;
													foundTabView.findViewById(
															R.id.tv_manage_tab)
															.setBackgroundDrawable(
																	foundTabDrawable);
													((TextView) foundTabView
															.findViewById(R.id.tv_manage_tab_name))
															.setText(module.title);
												}
											});
										}
									}.start();
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							UserInfoApi.postNoLoginEvent();
						}
					});
		}
	}

	/**
	 * Runs only when user info is cached and the menu list already holds the user row, which needs
	 * the adapter from setupSlideMenu. The icon comes from the local file userDir + id +
	 * "_icon.jpg" (for id 42, "42_icon.jpg") when it exists; otherwise a BitmapLoader fetches
	 * icon_url on the TaskExecutor, passing the same id and suffix. The red badge is shown only
	 * when new_comment_count > 0; this method never hides it, clearNewCommentCount does.
	 */
	public void refreshUserMenu() {
		if (LocalResourceCache.userInfo != null && leftList != null
				&& leftList.findViewById(R.id.user_menu_layout) != null) {
			if (new File(StorageConfig.userDir + LocalResourceCache.userInfo.id
					+ "_icon.jpg").exists()) {
				try {
					((ImageView) (leftList
							.findViewById(R.id.user_menu_layout))
							.findViewById(R.id.icon))
							.setImageBitmap(BitmapFactory
									.decodeFile(StorageConfig.userDir
											+ LocalResourceCache.userInfo.id
											+ "_icon.jpg"));
				} catch (NullPointerException e) {
				}

			} else if (LocalResourceCache.userInfo.icon_url != null) {

				final ImageView iconView = (ImageView) (leftList
						.findViewById(R.id.user_menu_layout))
						.findViewById(R.id.icon);
				BitmapLoader.BitmapCallback bitmapCallback = new BitmapLoader.BitmapCallback() {
					@Override
					public Bitmap process(Bitmap bitmap, int index) {
						iconView.setImageBitmap(bitmap);
						return null;
					}
				};
				BitmapLoader loader = new BitmapLoader(this,
						LocalResourceCache.userInfo.icon_url, bitmapCallback,
						LocalResourceCache.userInfo.id, "_icon.jpg", 5, true);
				TaskExecutor.getInstance().execute(loader);
			}			
			TextView pointView = (TextView) (leftList
					.findViewById(R.id.user_menu_layout))
					.findViewById(R.id.red_point);
			if (LocalResourceCache.userInfo.new_comment_count > 0) {
				pointView.setVisibility(View.VISIBLE);
				pointView.setText(LocalResourceCache.userInfo.new_comment_count
						+ "");
			}
			refreshUserName();
		}
	}
	/**
	 * A non-empty name is shown as is. Otherwise id 0 shows an empty name and any other id shows
	 * the default user_name string. A missing view or null user info ends in a swallowed
	 * NullPointerException.
	 */
	public void refreshUserName(){
		try {
			TextView nameView = ((TextView) (leftList
					.findViewById(R.id.user_menu_layout))
					.findViewById(com.android.volley.R.id.title));
			if (LocalResourceCache.userInfo.name != null
					&& !LocalResourceCache.userInfo.name.equals("")) {
				nameView.setText(LocalResourceCache.userInfo.name);
			} else {
				if (LocalResourceCache.userInfo.id == 0) {
					nameView.setText("");
				} else {
					nameView.setText(R.string.user_name);
				}
			}
		} catch (NullPointerException e) {
		}
	}
	/**
	 * Shows the saved guide wallpaper as the splash background, but only when the preference names
	 * one and its .jpg exists in the guide wallpaper directory; otherwise the layout's own
	 * background stays.
	 */
	private void loadGuideImage() {
		guideView = findViewById(R.id.guide);
		String guideName = LauncherPrefs
				.getCurrentGuideWallpaper(ShowWallpaperFragmentActivty.this);
		if (guideName != null) {
			String pathString = StorageConfig.guideWallpaperDir + guideName
					+ ".jpg";
			if ((new File(pathString).exists())) {
				Bitmap bitmap = BitmapFactory.decodeFile(pathString);
				BitmapDrawable background = new BitmapDrawable(bitmap);
				guideView.setBackgroundDrawable(background);
			}
		}
	}

	long START_TIME;

	/**
	 * Waits 800 ms, fades the splash out over 500 ms, and then sets it to GONE so it no longer
	 * covers the screen. Called about 100 ms after onCreate, the guide disappears roughly 1.4 s
	 * after start.
	 */
	public void fadeOutGuide() {
		Logger.log("spend time --- > "+(System.currentTimeMillis()-START_TIME));
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
				aniFadeOut.setDuration(500);
				aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						guideView.setVisibility(View.GONE);
					}
				});
				guideView.startAnimation(aniFadeOut);
			}
		}, 800);
	}

	/**
	 * Fetches the resource list and shows at most one gift: the first entry whose id is not in the
	 * stored ad-id list and that is either type 0 with its package not installed, or type 1. For
	 * example, with [A type 0 installed, B type 1] A is skipped and B is shown. Errors are
	 * ignored.
	 */
	private void checkSuperGift() {
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				ResourceList resources = (ResourceList) response;
				String[] adIds = LauncherPrefs
						.getAdIdList(ShowWallpaperFragmentActivty.instance);
				for (int i = 0; i < resources.list.size(); i++) {
					if (!SystemUtils.containsString(adIds, ""
							+ resources.list.get(i).resourceId)) {
						if (resources.list.get(i).classOne == 0
								&& !SystemUtils.isAppInstalled(
										ShowWallpaperFragmentActivty.this,
										resources.list.get(i).packageName)) {
							showSuperGift(resources.list.get(i));
							break;
						} else if (resources.list.get(i).classOne == 1) {
							showSuperGift(resources.list.get(i));
							break;
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		};
		StoreApi.fetchAllRequest(requestQueue, ResourceList.class, callback);
	}

	/**
	 * A click records the resource id through appendAdId, so checkSuperGift will skip it later,
	 * and then opens the fullscreen dialog. The icon pulses between 80% and 100% around its
	 * center, 700 ms each way, reversing forever until clicked.
	 */
	private void showSuperGift(final Resource resource) {
		superGiftView = (ImageView) findViewById(R.id.super_gift);
		superGiftView.setVisibility(View.VISIBLE);
		superGiftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				superGiftView.clearAnimation();
				superGiftView.setVisibility(View.GONE);
				LauncherPrefs.appendAdId(instance, resource.resourceId);
				new FullscreenAdDialog(ShowWallpaperFragmentActivty.this,
						resource, R.style.Dialog_Fullscreen).show();
			}
		});
		ImageLoader.getInstance().displayImage(resource.iconUrl,
				superGiftView);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(700);
		scaleAnimation.setRepeatCount(-1);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		superGiftView.startAnimation(scaleAnimation);
	}

	/**
	 * The titles are empty; each row is identified by its icon resource id, which onItemClick
	 * compares. Both arrays must have the same length because the loop indexes the icon array by
	 * the title array's length.
	 */
	private void setupSlideMenu() {
		String slidMenuTitle[] = {
				"",  "", "",
				"",  "",  "",
				"",  "",  "", "" };
		int slidMenuList[] = { R.drawable.menu_user_icon_new,  R.drawable.menu_screen_lock_setting,R.drawable.menu_oneclick_new,
				R.drawable.menu_diy_new,  R.drawable.menu_diy_wallpaper_new,  R.drawable.menu_feedback_new,
				R.drawable.menu_share_new,  R.drawable.menu_cache_new,  R.drawable.menu_update_new,
				R.drawable.menu_exit_new };

		List<SlidMenuResource> tempFrendsMenuInfos = new ArrayList<SlidMenuResource>();
		for (int i = 0; i < slidMenuTitle.length; i++) {
			tempFrendsMenuInfos.add(new SlidMenuResource(slidMenuTitle[i],
					slidMenuList[i]));
		}
		leftList.setAdapter(new SlidingMenuAdapter(this, tempFrendsMenuInfos));
		leftList.setOnItemClickListener(this);
	}

	private void registerNetworkReceiver() {

		networkReceiver = new NetworkChangeReceiver();
		// The current state is recorded before registering, so it is known before the first
		// broadcast; onDestroy unregisters the receiver.
		networkReceiver.updateNetworkState(this);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * The balloon guide shows once, and only with a network connection: the flag is saved at once
	 * and the views are set up 2 s later. In every other case the drawer is enabled and the guide
	 * view is hidden.
	 */
	private void showBalloonGuide() {
		View balloonView = findViewById(R.id.balloon_guide_layout);
		if (!LauncherPrefs
				.getBalloonGuidePager(ShowWallpaperFragmentActivty.this)
				&& NetworkUtils.isNetworkConnected(this)) {
			LauncherPrefs.setBalloonGuidePager(this, true);
			balloonGuide = new GuideViewController(this, balloonView);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					balloonGuide.setupViews();
				}
			}, 2000);
		} else {
			menuDrawer.setMenuAble(true);
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Finishes, asks SystemUtils to launch the named package, and then kills this process, so
	 * nothing after killProcess runs.
	 */
	public void exitApp() {
		finish();
		SystemUtils.launchApp(this, "com.jalvaza.picturestore");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's SlidMenuResource is read from the clicked view's tag, and its icon id chooses
		// the action. The ids are distinct, so the order of the checks does not matter.
		SlidMenuResource smr = (SlidMenuResource) view.getTag();
		if (smr.bitmap == R.drawable.menu_user_icon_new) {
			openUserLogin();
		} else if (smr.bitmap == R.drawable.menu_cache_new) {
			showClearCacheDialog(this);
		} else if (smr.bitmap == R.drawable.menu_share_new) {
			// Shares with the current guide wallpaper file first. When that call returns false, it
			// shares the bundled guide bitmap with the same texts.
			boolean flag = SystemUtils
					.shareWithFile(
							this,
							"\u9009\u62e9\u5206\u4eab\u65b9\u5f0f",
							"",
							"\u8d85\u591a\u7cbe\u7f8e\u9ad8\u6e05\u58c1\u7eb8,\u81ea\u7531\u5b9a\u5236\u9501\u5c4f; \u8fd8\u6709\u4e0a\u4e07\u65b0\u6f6e\u4e3b\u9898\u5305\u4e0e\u9177\u70ab\u7684\u52a8\u6001\u58c1\u7eb8,\u5b89\u88c5\u5305\u53ea\u67091.9M,\u7b80\u5c0f\u8f7b\u5feb; \u7b49\u4f60\u4e00\u8d77\u6765\u73a9!\n"
									+ "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvaza.picturestore",
							StorageConfig.guideWallpaperDir
									+ LauncherPrefs
											.getCurrentGuideWallpaper(this)
									+ ".jpg");
			if (!flag) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.guide);
				SystemUtils
						.shareWithBitmap(
								this,
								"\u9009\u62e9\u5206\u4eab\u65b9\u5f0f",
								"",
								"\u8d85\u591a\u7cbe\u7f8e\u9ad8\u6e05\u58c1\u7eb8,\u81ea\u7531\u5b9a\u5236\u9501\u5c4f; \u8fd8\u6709\u4e0a\u4e07\u65b0\u6f6e\u4e3b\u9898\u5305\u4e0e\u9177\u70ab\u7684\u52a8\u6001\u58c1\u7eb8,\u5b89\u88c5\u5305\u53ea\u67091.9M,\u7b80\u5c0f\u8f7b\u5feb; \u7b49\u4f60\u4e00\u8d77\u6765\u73a9!\n"
										+ "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvaza.picturestore",
								bitmap);
			}
		} else if (smr.bitmap == R.drawable.menu_oneclick_new) {// onekey
			addOneClickShortcut();
			Toast.makeText(this, "\u4e00\u952e\u6362\u58c1\u7eb8\u5feb\u6377\u952e\u521b\u5efa\u6210\u529f", Toast.LENGTH_SHORT).show();
		} else if (smr.bitmap == R.drawable.menu_diy_new) {// diy_make
			// DIY making needs a cached user with a non-zero id; otherwise the user center opens
			// instead.
			if (LocalResourceCache.userInfo == null
					|| LocalResourceCache.userInfo.id == 0) {
				openUserCenter();
			} else {
				SystemUtils.openDiyMake(this);
			}
		} else if (smr.bitmap == R.drawable.menu_diy_wallpaper_new) {
			SystemUtils.openDiyWallpaperPicker(this);
		} else if (smr.bitmap == R.drawable.menu_feedback_new) {
			startActivity(new Intent(this, HelpAnswerOlActivity.class));
		} else if (smr.bitmap == R.drawable.menu_update_new) {
			startActivity(new Intent(this, UpdateActivity.class));
		} else if (smr.bitmap == R.drawable.menu_info){
			startActivity(new Intent(this, UpdateActivity.class));
		}else if (smr.bitmap == R.drawable.menu_exit_new) {// user_exit
			showExitDialog();

		} else if (smr.bitmap == R.drawable.menu_screen_lock_setting) {
			// Tries the lock settings screen in the other package by explicit class name first.
			// Any failure, such as the activity not being found, falls back to this app's own
			// LockSettingActivity.
			try {
				Intent intent = new Intent("com.jalvaza.launcher2.LockSettings");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName("com.jalvaza.launcher2",
						LockSettingActivity.class.getName());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				startActivity(new Intent(this, LockSettingActivity.class));
			}
		}
	}

	/**
	 * Not logged in opens login as type 1. Logged in with user type 0 goes to the user center. Any
	 * other type opens login for result 902. Logged in with no cached info does nothing.
	 */
	public void openUserLogin() {
		Intent i = new Intent(this, UserActivity.class);
		if (!UserInfoApi.isLoggedIn()) {
			i.putExtra("type", 1);
			startActivity(i);
		} else if (LocalResourceCache.userInfo != null) {
			if (LocalResourceCache.userInfo.type == 0) {
				openUserCenter();
			} else {
				i.putExtra("type", 1);
				startActivityForResult(i, 902);
			}
		}
	}

	/**
	 * With no cached info it opens type 1 only when no user-info load is running, and does nothing
	 * while one runs. With cached info, user type 0 opens type 2 and any other type opens type 1.
	 */
	public void openUserCenter() {
		Intent i = new Intent(this, UserActivity.class);
		if (LocalResourceCache.userInfo == null && !UserInfoApi.loading) {
			i.putExtra("type", 1);
			startActivity(i);
		} else if (LocalResourceCache.userInfo != null) {
			if (LocalResourceCache.userInfo.type == 0) {
				i.putExtra("type", 2);
			} else {
				i.putExtra("type", 1);
			}
			startActivity(i);
		}

	}

	/**
	 * Needs the user row in the menu and cached user info, or it throws.
	 */
	public void clearNewCommentCount() {
		((TextView) (leftList.findViewById(R.id.user_menu_layout))
				.findViewById(R.id.red_point)).setVisibility(View.GONE);
		LocalResourceCache.userInfo.new_comment_count = 0;
	}

	/**
	 * Builder(Context, int) is missing on old systems, where the call throws NoSuchMethodError, so
	 * the one-argument form is the fallback. userDir is among the cleared folders, so
	 * refreshUserMenu has to fetch the user icon again later.
	 */
	private void showClearCacheDialog(final Activity activity) {
		AlertDialog.Builder dialog;
		try {
			dialog = new AlertDialog.Builder(this, 3);
		} catch (NoSuchMethodError e) {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle("\u6e05\u9664\u7f13\u5b58");
		dialog.setMessage("\u786e\u5b9a\u8981\u6e05\u9664\u7f13\u5b58\u5417\uff1f");
		dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SystemUtils.clearFilesAsync(activity, null, new String[] {
						StorageConfig.themePicCacheDir,
						StorageConfig.wallpaperCacheDir,
						StorageConfig.liveWallpaperPicCacheDir,
						StorageConfig.userDir, StorageConfig.otherCacheDir });
				Toast.makeText(ShowWallpaperFragmentActivty.this,
						"\u6b63\u5728\u52aa\u529b\u4e3a\u4f60\u6e05\u9664\u7f13\u5b58", Toast.LENGTH_LONG).show();
			}
		});
		dialog.setNegativeButton("\u53d6\u6d88", null);
		dialog.show();
	}

	/**
	 * OK saves currentTab first, so the next onCreate reopens this tab through getLastTimeTab.
	 */
	private void showExitDialog() {
		final ExitDialog dialog = new ExitDialog(this, R.style.Dialog_Fullscreen);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauncherPrefs.setLastTimeTab(ShowWallpaperFragmentActivty.this,
						currentTab);
				finish();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		paused = true;
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// paused turns false only 500 ms after resume, so code reading it in that half second
		// still sees true.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				paused = false;
			}
		}, 500);
		Analytics.onResume(this);
		super.onResume();
	}

	float touchX = 0, touchY = 0;
	long touchTime =0;
	/**
	 * Records the first MOVE position and time of a gesture and resets them on UP. touchY == 0
	 * serves as the "not set" marker. The event always goes on to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			touchY = 0;touchX = 0;touchTime =0;
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchY == 0){
				touchY = ev.getY();
				touchX = ev.getX();
				touchTime = System.currentTimeMillis();
			}else{
				if(Math.abs(ev.getY() - touchY) > 30){
					float speed = (ev.getY() - touchY)  / (System.currentTimeMillis() - touchTime);
				}
				break;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Back handling lives here, not in onBackPressed. Handlers are popped from the top until one
	 * returns true. Popped handlers that return false are dropped, and the consumer is also
	 * removed from any lower position. For example, with [A, B, C] where C declines and B
	 * consumes, only A stays. With no consumer: close an open menu, else leave batch mode in the
	 * local tab, else show the exit dialog.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			boolean toggle = false;
			boolean processed = false;
			if (backStack != null) {
				List<BackHandler> tempList = new ArrayList<BackHandler>();
				int stackSize = backStack.size();
				for (int i = 0; i < stackSize; i++) {
					BackHandler backHandler = backStack.pop();
				toggle = backHandler.handleBack();
					processed = processed || toggle;
					if (toggle) {
						tempList.add(backHandler);
						break;
					}
				}
				backStack.removeAll(tempList);
			}

			if (!processed) {
				if (menuDrawer.isMenuVisible()) {
					menuDrawer.closeMenu();
				} else {
					if (LocalManagerFragment.getInstance() != null
							&& LocalManagerFragment.getInstance().batchLayout != null
							&& LocalManagerFragment.getInstance().batchLayout
									.getVisibility() == View.VISIBLE) {
						LocalManagerFragment.getInstance().refreshFirstTab();
					} else {
						showExitDialog();
					}
				}
			} else {
				// Only a consumed back key returns true; every other path returns false without
				// calling the superclass.
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu key opens or closes the side drawer.
			menuDrawer.toggleMenu();
			break;
		}
		return false;
	}

	/**
	 * Id 0 means the profile cannot be opened and only a toast is shown. The user's own id opens
	 * UserActivity as type 2; any other id opens OtherUserInfoActivity with user_id. Any open
	 * instance is finished first, so one copy stays on the stack.
	 */
	public static void openUserProfile(Context context, int targetUserId) {
		if (targetUserId != 0) {
			if (LocalResourceCache.userInfo != null
					&& LocalResourceCache.userInfo.id != 0
					&& LocalResourceCache.userInfo.id == targetUserId) {
				if (UserActivity.getInstance() != null) {
					UserActivity.getInstance().finish();
				}
				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("type", 2);
				context.startActivity(intent);
			} else {
				if (OtherUserInfoActivity.getInstance() != null) {
					OtherUserInfoActivity.getInstance().finish();
				}
				Intent intent = new Intent(context, OtherUserInfoActivity.class);
				intent.putExtra("user_id", targetUserId);
				context.startActivity(intent);
			}
		} else {
			Toast.makeText(context, "\u5f53\u524d\u7528\u6237\u8bbe\u7f6e\u9690\u85cf\uff0c\u65e0\u6cd5\u8bbf\u95ee", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unbinds, unregisters and clears the tabs first, then ends the process. With no stored date
	 * it stores today and exits. If fewer than three days have passed since the stored date it
	 * exits. Otherwise it stores today, clears the cache and apps folders, and exits once the
	 * clearing is done. super.onDestroy is reached only on the parse-error path or while that
	 * clearing runs.
	 */
	@Override
	protected void onDestroy() {
		if(lockConnection != null){
			unbindService(lockConnection);
		}
		destroyed = true;
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		tabHost.clearAllTabs();
		// tabHost is static, so this clears it for every class that reads it.
		tabHost = null;
		if (StorageConfig.sdkVersion < 18) {
			unbindService(pictureConnection);
		}
		String sDate = LauncherPrefs
				.getDate(ShowWallpaperFragmentActivty.this);
		if (sDate == null) {
			Date curDate = new Date();
			LauncherPrefs.setDate(ShowWallpaperFragmentActivty.this,
					new SimpleDateFormat("yyyy-MM-dd").format(curDate));
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
					.killBackgroundProcesses(getPackageName());
			System.exit(0);
		} else {
			String endDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			try {
				if (daysBetween(sDate, endDate) < 3) {
					((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
							.killBackgroundProcesses(getPackageName());
					System.exit(0);
				} else {
					LauncherPrefs
							.setDate(ShowWallpaperFragmentActivty.this, endDate);
					SystemUtils.clearFilesAsync(null,new Callback() {
						@Override
						public void onDone() {
							((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
							.killBackgroundProcesses(getPackageName());
					System.exit(0); 
						}
						},
							new String[] {
									StorageConfig.themePicCacheDir,
									StorageConfig.wallpaperCacheDir,
									StorageConfig.liveWallpaperPicCacheDir,
									StorageConfig.otherCacheDir,
									StorageConfig.appsDir});
				}
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns whole days from sDate to eDate, both parsed as local midnight. For example, dates
	 * three days apart give 259200000 ms / 86400000 = 3. The result is truncated, so a span that
	 * crosses a daylight-saving change and is an hour short gives one day less. A null argument
	 * gives 0, and an end before the start gives a negative count.
	 */
	public long daysBetween(String sDate, String eDate) throws ParseException { 
		// 天数
		long quot = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (sDate != null && eDate != null) {
			Date date1 = sdf.parse(eDate);
			Date date2 = sdf.parse(sDate);
			quot = date1.getTime() - date2.getTime();
			quot = quot / 1000 / 60 / 60 / 24;
		}
		return quot;
	}

	/**
	 * Adds the desktop shortcut only on the first start, then clears the flag so it never runs
	 * again.
	 */
	private void createShortcutIfNeeded() {
		boolean isFirstStart = LauncherPrefs
				.getFirstStart(ShowWallpaperFragmentActivty.this);
		if (isFirstStart) {
			addDesktopShortcut();
			LauncherPrefs.setFirstStart(ShowWallpaperFragmentActivty.this,
					false);
		}
	}

	/**
	 * Uses the launcher's INSTALL_SHORTCUT broadcast; "duplicate" false asks the launcher not to
	 * add a second copy. The target is this activity as a MAIN/LAUNCHER intent started in a new
	 * task.
	 */
	public void addDesktopShortcut() {
		Intent addShortCutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCutIntent.putExtra("duplicate", false);

		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(com.android.volley.R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.showwallpaper_icon);
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 下面设置点击快捷方式的操作，这里是调用一个程序
		Intent intent = new Intent(this, getClass());
		intent.setComponent(new ComponentName("com.jalvaza.picturestore",
				"com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty"));
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(addShortCutIntent);
	}

	/**
	 * The same broadcast as addDesktopShortcut, but its target is OneKeyWallpaperActivity.
	 */
	public void addOneClickShortcut() {
		Intent addShortCutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCutIntent.putExtra("duplicate", false);

		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.one_click_wallpaper));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.one_change_logo);
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 下面设置点击快捷方式的操作，这里是调用一个程序
		Intent intent = new Intent(this, OneKeyWallpaperActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(addShortCutIntent);
	}

	/**
	 * The handler pushed last is asked first on the next back key.
	 */
	public void setBackHandler(BackHandler listener) {
		if (backStack == null) {
			backStack = new Stack<ShowWallpaperFragmentActivty.BackHandler>();
		}
		backStack.push(listener);
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Called after super.attachBaseContext, passing the context this activity was given.
		wvHandler.attach(context);
	};

	@Override
	public void onBackPressed() {
		// Does not call the superclass; the back key is also seen by onKeyUp above.
		wvHandler.handleBackPressed(this, 2);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
