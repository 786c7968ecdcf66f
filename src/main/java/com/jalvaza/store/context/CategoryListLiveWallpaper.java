/*
 * Shows a paged, pull-to-refresh list of store resources for one category, fetched from StoreApi
 * on a background thread 15 items at a time. Each fetch parses JSON with Gson and hands the result
 * to the main thread through ResultHandler. First a posted Runnable appends the items and stores
 * the total, then a Message whose arg1 is 2 (success) or 1 (failure) updates the views.
 * InfiniteScrollListener asks for the next page near the end of the list, guarded by the shared
 * loading flag. ThemeStateReceiver rewrites per-row action buttons when packages are installed or
 * removed and when theme downloads succeed, are cancelled or run; onCreate registers it and
 * onDestroy unregisters it.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.webview.wvHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryListLiveWallpaper extends Activity {
	/**
	 * Total item count reported by the server in the last parsed page; the scroll listener
	 * compares it with resources.size() to decide whether more pages remain.
	 */
	private int total = 0;

	/**
	 * Next 1-based page number to request; reset to 1 on refresh or reload and incremented after
	 * each non-null response.
	 */
	private int page = 1;
	/**
	 * Backing list for the adapter; the same instance is passed to SpecialTopicAdapter2, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private List<Resource> resources = new ArrayList<Resource>();

	/**
	 * Resource class sent with every list request, set in readIntent to 50096 or 50054.
	 */
	private int resourceType;
	/**
	 * True while a page request is in flight; refresh, loadInitialData and the scroll listener
	 * start nothing while it is set, and ResultHandler clears it only after a successful result.
	 */
	private boolean loading = false;
	
	private PullToRefreshListView refreshListView;
	
	private SpecialTopicAdapter2 adapter;
	
	private LinearLayout loadingLayout ;

	private TextView emptyText;
	private TextView reloadText;
	private RelativeLayout newThemeLayout;
	private ProgressBar loadingProgress;

	private LinearLayout errorLayout;
    private TextView setNetText;
    
	private ThemeStateReceiver receiver;

	private String classTwo;
	private String categoryName;
	private String order;
	private String orderType;
	private int payType;

	private ListView listView;
	
	/**
	 * Set once the first load has started, so loadInitialData fetches at most once per activity
	 * instance.
	 */
	private boolean loadRequested = false;
	
	private String listType = "themeslist";
	
	/**
	 * Created in initViews on the main thread, so it runs on the main looper; background fetch
	 * threads deliver results through it.
	 */
	private Handler handler;
	
	private RelativeLayout topLayout;
	private ImageView backButton;
	private TextView titleText;

	/**
	 * Finds a visible row's action button by the tag resourceId + "abc" and changes its look and
	 * click action for each broadcast; rows not currently in the list view are not found and stay
	 * unchanged.
	 */
	class ThemeStateReceiver extends BroadcastReceiver {
		/**
		 * Context from the latest broadcast, kept so the click listener built for cancelled
		 * downloads can show toasts and create tasks with it.
		 */
		Context context;

		@Override
		public void onReceive(final Context context, Intent intent) {
			this.context = context;
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// Package broadcasts carry a package: URI, so dropping the first 8 characters, the
				// length of "package:", leaves the package name.
				String packageName = intent.getDataString().substring(8);
				LocalResourceCache.installedPackages.add(packageName);
				try {
					// wallpaperCounts maps package name to resource id and is filled by fetchPage;
					// an unknown package gives null, whose unboxing throws the
					// NullPointerException caught below, so no button changes.
					int fileId = LocalResourceCache.wallpaperCounts
							.get(packageName);
					// One-element array, so the loop visits only listView.
					ListView[] targetLists = {  listView};
					for (int j = 0; j < targetLists.length; j++) {
						Button button = (Button) targetLists[j]
								.findViewWithTag(fileId + "abc");
						if (button != null) {
							button.setBackgroundResource(R.drawable.store_list_button_disable);
							button.setText(R.string.showwallpaper_installed);
							button.setEnabled(false);
						}
					}
				} catch (NullPointerException e) {

				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString().substring(8);
				if (LocalResourceCache.installedPackages.contains(packageName)) {
					LocalResourceCache.installedPackages.remove(packageName);
				}
				try {
					int fileId = LocalResourceCache.wallpaperCounts
							.get(packageName);
					// Captured as final so the click listener below can rebuild the apk path when
					// tapped.
					final String apkFileName = LocalResourceCache.apkFileNames
							.get(packageName);
					ListView[] targetLists = {  listView};
					for (int j = 0; j < targetLists.length; j++) {
						Button button = (Button) targetLists[j]
								.findViewWithTag(fileId + "abc");
						if (button != null) {
							button.setBackgroundResource(R.drawable.store_list_button);
							button.setText(R.string.install);
							button.setEnabled(true);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									File filePath = null;
									String status = Environment
											.getExternalStorageState();
									// With external storage mounted the apk is looked up inside
									// themesDir; otherwise the name is appended directly to the
									// cacheDir string, with no separator added.
									if (status.equals(Environment.MEDIA_MOUNTED)) {
										filePath = new File(
												StorageConfig.themesDir,
												apkFileName);
									} else {

										filePath = new File(
												StorageConfig.cacheDir
														+ apkFileName);
									}
									SystemUtils.installApk(CategoryListLiveWallpaper.this,
											filePath);

								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equals(
					"con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME")) {
				// Missing extras give resource id 0 and a null name.
				final int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				
				try {
					ListView[] targetLists = {  listView};
					for (int j = 0; j < targetLists.length; j++) {
						Button button = (Button) targetLists[j]
								.findViewWithTag(resourceId + "abc");
						if (button != null) {
							button.setBackgroundResource(R.drawable.store_list_button);
							button.setEnabled(true);
							button.setText(R.string.install);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The installer is pointed at themesDir/<resourceName>.apk.
									File file = new File(StorageConfig.themesDir, resourceName + ".apk"); 
									SystemUtils.installApk(CategoryListLiveWallpaper.this,
											file);

								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals(
					"com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME")) {
				final int resourceId = intent.getIntExtra("resourceId", 0);
				// Only resources already in resourceMap are handled, because the price check and
				// the new download task both need the cached Resource.
				if (LocalResourceCache.resourceMap.containsKey(resourceId)) {
					final Resource resource = LocalResourceCache.resourceMap
							.get(resourceId);

					try {
						ListView[] targetLists = {  listView};
						for (int j = 0; j < targetLists.length; j++) {
							Button button = (Button) targetLists[j]
									.findViewWithTag(resourceId + "abc");
							if (button != null) {

								button.setEnabled(true);
								// Only a price string of exactly "0.00" restores the free-download
								// button; any other price leaves the button merely enabled, with
								// its previous text and listener.
								if (resource.price.equals("0.00")) {

									button.setBackgroundResource(R.drawable.store_list_button);
									button.setText(R.string.theme_free);

									button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Without a network connection the tap only shows a
											// retry toast and starts no task.
											if (!NetworkUtils
													.isNetworkConnected(ThemeStateReceiver.this.context)) {
												((Activity) ThemeStateReceiver.this.context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(
																		ThemeStateReceiver.this.context,
																		R.string.network_tryAgain,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
												return;
											}
											DownloadTask task = DownloadTaskFactory
													.createThemeTask(context,
															resource);
											// The task and resource are cached by resource id
											// before the task runs, so later broadcasts and
											// lookups can find them.
											LocalResourceCache.itemCache.put(
													resource.resourceId, task);
											LocalResourceCache.resourceMap
													.put(resource.resourceId,
															resource);
											// Disabling the tapped button stops a second tap from
											// queueing a duplicate task.
											view.setEnabled(false);
											((Button) view)
													.setText(R.string.loading_now);
											TaskExecutor.getInstance().execute(
													task);
										}
									});
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (intent.getAction().equals(
					"com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (LocalResourceCache.resourceMap.containsKey(resourceId)) {
					try {
						ListView[] targetLists = {  listView};
						for (int j = 0; j < targetLists.length; j++) {
							Button button = (Button) targetLists[j]
									.findViewWithTag(resourceId + "abc");
							if (button != null) {
								button.setText(R.string.loading_now);
								button.setEnabled(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or Android throws; readIntent
		// precedes initViews because the title uses categoryName, and views must exist before
		// loadInitialData changes their visibility.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_livewallpaper_theme);
		readIntent();
		initViews();
		registerReceivers();
		loadInitialData();
	}

	private void readIntent() {
		Intent intent = this.getIntent();
		classTwo = intent.getStringExtra("classTwo");
		order = intent.getStringExtra("order");
		orderType = intent.getStringExtra("orderType");
		payType = intent.getIntExtra("payType", 0);
		categoryName = intent.getStringExtra("categoryName");
		// Type "livewallpaper" selects 50096; any other or missing value selects 50054.
		if ("livewallpaper".equals(intent.getStringExtra("type"))) {
			resourceType = 50096;
		} else {
			resourceType = 50054;
		}
	}

	private void initViews() {

		// Sizes the padding image to the status bar height so the content starts below it.
		ImageView paddingView = (ImageView) findViewById(R.id.image_padding_live_category_child);
		paddingView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.getStatusBarHeightCompat(this)));
		

		handler = new ResultHandler();
		newThemeLayout = (RelativeLayout) findViewById(R.id.rl_new_theme);
		loadingProgress = (ProgressBar) newThemeLayout
				.findViewById(R.id.pb_new_loading);
		refreshListView = (PullToRefreshListView) newThemeLayout.findViewById(R.id.Grid_New_Theme);
		listView = refreshListView.getRefreshableView();
		loadingLayout = (LinearLayout) newThemeLayout.findViewById(R.id.new_loading);

		emptyText = (TextView) newThemeLayout.findViewById(R.id.new_empty);
		errorLayout = (LinearLayout) newThemeLayout.findViewById(R.id.new_false);
		reloadText = (TextView) newThemeLayout.findViewById(R.id.new_reflash);
		setNetText = (TextView) newThemeLayout.findViewById(R.id.new_set_net);
		
		topLayout = (RelativeLayout)findViewById(R.id.category_top);
		backButton = (ImageView)findViewById(R.id.iv_back);
		titleText = (TextView)findViewById(R.id.tv_resource_title);
		
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		topLayout.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		titleText.setText(categoryName);
		// Opens a detail screen chosen by the item's classOne: ResourceDetail for 50054,
		// LiveWallpaperDetail (also given the thumbnail) for 50096; any other value does nothing.
		// The click position indexes resources directly.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long i) {
				Resource resource = resources.get(pos);
					if (resource.classOne == 50054) {
						Intent intent = new Intent(
								CategoryListLiveWallpaper.this, ResourceDetail.class);
						intent.putExtra("ResourceId",
								resources.get(pos).resourceId);
						startActivity(intent);
					} else if (resource.classOne == 50096) {
						Intent intent = new Intent(
								CategoryListLiveWallpaper.this, LiveWallpaperDetail.class);
						intent.putExtra("ResourceId",
								resources.get(pos).resourceId);
						intent.putExtra("Resource_thumpic", resources.get(pos).pic);
						startActivity(intent);
					}
			}

		});
		// Pull-down restarts from page 1; pull-up does nothing, since further pages come from the
		// scroll listener.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

		});
		// Pauses image loading while scrolling and flinging, and drives paging.
		listView.setOnScrollListener(new InfiniteScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts only match filters that declare the package data scheme, which is why
		// the download actions get their own filter without it.
		filter.addDataScheme("package");
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME");
		filter2.addAction("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME");
		filter2.addAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME");

		receiver = new ThemeStateReceiver();
		registerReceiver(receiver, filter);
		// One receiver is registered for both filters; the single unregisterReceiver in onDestroy
		// removes both registrations.
		registerReceiver(receiver, filter2);
	}

	/**
	 * Clearing the list and notifying the adapter empties the view first, then fetchPage appends
	 * page 1. Ignored while any load is in flight.
	 */
	private void refresh() {
		if (loading) {
			return;
		}
		loading = true;
		page = 1;
		resources.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		fetchPage();
	}

	/**
	 * Adds an end-of-list toast and next-page loading on top of the image loader's pause-on-scroll
	 * behaviour.
	 */
	public class InfiniteScrollListener extends PauseOnScrollListener {
		/**
		 * Minimum gap in milliseconds between two end-of-list toasts.
		 */
		private long toastInterval = 2000;
		private long lastToastTime;

		public InfiniteScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long currentTime = System.currentTimeMillis();
			// The toast shows only when scrolling changes state with the last row visible, every
			// item loaded, and more than 2000 ms since the last toast.
			if	(currentTime - lastToastTime > toastInterval && view.getLastVisiblePosition() == view.getCount()-1 && resources.size() >= total) {
				lastToastTime = currentTime;
				Toast.makeText(view.getContext(), R.string.no_more_res,
						Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			if (!loading && total > resources.size()) {
				// With 15 items loaded, lastVisible * 3 >= 12 holds from position 4 onward, so the
				// next page is fetched well before the end; a list that fits fully on screen also
				// triggers a fetch.
				if ((view.getLastVisiblePosition() * 3 >= resources.size() - 3 && view
						.getLastVisiblePosition() != -1)
						|| visibleItemCount == totalItemCount) {
					loading = true;
					loadingProgress.setVisibility(View.VISIBLE);
					fetchPage();
				}
			}
		}
	}

	/**
	 * Requests the current page of 15 items on a new thread; a null result or a parse exception
	 * sends a failure message (arg1 1), otherwise page advances and the parsed items go to the
	 * main thread.
	 */
	private void fetchPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = StoreApi.requestWallpaperList(CategoryListLiveWallpaper.this,
						"http://api.store-host.example/themes/default/index", listType,null,
						StorageConfig.deviceModel,
						StorageConfig.deviceBrand, page, 15,
						resourceType, classTwo, order, payType, orderType);

				if (result == null) {
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = 1;
					handler.sendMessage(message);
					return;
				}
				// page advances only after a non-null response, so a failed request is retried
				// with the same page number.
				page++;
				Gson gson = new Gson();
				try {
					Message message = new Message();
					ResourceList resourceList = gson.fromJson(result,
							ResourceList.class);
					if (resourceList != null) {
						final int newTotal = resourceList.total;
						final List<Resource> newItems = new ArrayList<Resource>();
						for (int j = 0; j < resourceList.list.size(); j++) {
							newItems.add(resourceList.list.get(j));
							// Records package name to resource id for each item so
							// ThemeStateReceiver can map package broadcasts back to row buttons.
							LocalResourceCache.wallpaperCounts.put(
									resourceList.list.get(j).packageName,
									resourceList.list.get(j).resourceId);
						}
						// The list and total change only on the main thread; this Runnable is
						// queued before the message below, so handleMessage sees the new items
						// when it notifies the adapter.
						handler.post(new Runnable() {
							@Override
							public void run() {
								total = newTotal;
								resources.addAll(newItems);
							}
						});
						message.arg1 = 2;

					} else {
						message.arg1 = 1;

					}
					// arg2 1 is the only request kind ResultHandler handles.
					message.arg2 = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = 1;
					handler.sendMessage(message);
				}

			}

		}).start();
	}

	private void loadInitialData() {
		//没有请求过数据才请求
		if (!loadRequested && !loading) {
			// Shows the loading layout and the list, and hides any error layout, before the first
			// fetch starts.
			resources.clear();
			loading = true;
			page =1;
			loadingLayout.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			fetchPage();
			loadRequested = true;
		}
	}

	/**
	 * Applies fetch results on the main thread: arg1 2 shows or updates the list, arg1 1 swaps the
	 * list for the error layout.
	 */
	class ResultHandler extends Handler {
		@Override
		public void handleMessage (Message msg){
			int isSuccess = msg.arg1;
			//判断哪个类型的请求会请求结果
			if (msg.arg2 == 1) {
				refreshListView.onRefreshComplete();
				loadingProgress.setVisibility(View.GONE);
				if (isSuccess == 2) {

					// The adapter is built on the first successful result and reused afterwards;
					// it shares the resources list, so later pages only need notifyDataSetChanged.
					if (listView.getAdapter() == null) {
						adapter = new SpecialTopicAdapter2(
								CategoryListLiveWallpaper.this, resources,
								itemClickListener, null);
						adapter.setListView(listView);
						TaskExecutor executor = TaskExecutor.getInstance();
						 adapter.setLoader(executor);
						listView.setAdapter(adapter);
						if (resources.size() == 0) {
							// An empty result shows emptyText in place of the list.
							listView.setEmptyView(emptyText);
						}
					} else {
						adapter.notifyDataSetChanged();
						if (resources.size() == 0) {
							listView.setEmptyView(emptyText);
						}
					}
					loadingLayout.setVisibility(View.GONE);
					// loading is cleared only on success; after a failure the error layout's
					// reload button starts the next fetch.
					loading = false;
				} else if (isSuccess == 1) {
					refreshListView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					setNetText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SystemUtils.openSettings(CategoryListLiveWallpaper.this);
						}
					});
					// Reload resets to page 1 and fetches on its own thread, with the same request
					// parameters and message protocol as fetchPage.
					reloadText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							refreshListView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							page = 1;
							resources.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									String result = StoreApi.requestWallpaperList(CategoryListLiveWallpaper.this,
											"http://api.store-host.example/themes/default/index", listType, null,
											StorageConfig.deviceModel,
											StorageConfig.deviceBrand, page,
											15, resourceType,
											classTwo, order, payType,orderType);

									if (result == null) {
										Message message = new Message();
										message.arg1 = 1;
										message.arg2 = 1;
										handler.sendMessage(message);
										return;
									}
									page++;
									
									Gson gson = new Gson();
									try {
										Message message = new Message();
										ResourceList resourceList = gson
												.fromJson(result,
														ResourceList.class);
										if (resourceList != null) {
											final int newTotal = resourceList.total;
											// Copies the parsed items so the Runnable posted to
											// the main thread appends a separate list.
											final List<Resource> newItems = new ArrayList<Resource>(resourceList.list);
											handler.post(new Runnable() {
												@Override
												public void run() {
													total = newTotal;
													resources.addAll(newItems);
												}
											});
											message.arg1 = 2;

										} else {
											message.arg1 = 1;

										}
										message.arg2 = 1;
										handler.sendMessage(message);
									} catch (Exception e) {
										e.printStackTrace();
										Message message = new Message();
										message.arg1 = 1;
										message.arg2 = 1;
										handler.sendMessage(message);
									}

								}

							}).start();
						}
					});

				}
			}
		}
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// A rightward swipe longer than 60% of the screen width closes the page
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// With a 1080 px wide screen the finger must move more than 648 px rightward between
			// down and up; the event is passed on to super either way.
			if (ev.getX() - touchDownX > StorageConfig.screenWidth * 0.6f) {
				finish();
			}
			break;
		default:
			break;

		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP.
	 */
	private float touchDownX;
	
	@Override
	public void onBackPressed() {
		// Back presses go to wvHandler.handleBack with this activity and 2; super.onBackPressed is
		// not called here.
		wvHandler.handleBack(this, 2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handed to the adapter; reads the Resource stored under R.id.TAG_ID on the clicked view and
	 * opens the same detail screens as row clicks. Any exception, such as a view without that tag,
	 * is logged and ignored.
	 */
	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View view){
			System.out.println("on click in category --- > "+view);
			if(view != null){
				System.out.println("on click in category --- > "+view.getTag());
			}
			try {
				Resource resource = (Resource) view.getTag(R.id.TAG_ID);
				if (resource.classOne == 50054) {
					Intent intent = new Intent(CategoryListLiveWallpaper.this,
							ResourceDetail.class);
					intent.putExtra("ResourceId", resource.resourceId);
					startActivity(intent);
				} else if (resource.classOne == 50096) {
					Intent intent = new Intent(CategoryListLiveWallpaper.this,
							LiveWallpaperDetail.class);
					intent.putExtra("ResourceId", resource.resourceId);
					intent.putExtra("Resource_thumpic", resource.pic);
					startActivity(intent);
				}
			} catch (Exception e) {
				Logger.log("on click in category --- > "+e);
			}

		}

	};

	@Override
	protected void onDestroy() {
		// Clears the shared list and unregisters the receiver before teardown, so broadcasts no
		// longer reach this activity's views.
		resources.clear();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
