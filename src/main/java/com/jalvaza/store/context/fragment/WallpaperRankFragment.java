/*
 * Shows three wallpaper ranking lists (latest, this week, all-time) as pages of an endlessly
 * swiping ViewPager, with a tab title bar and a sliding cursor above them. Each tab's first page
 * is requested when the tab is first selected. Later pages are requested when the list scrolls
 * near its end, on pull-down refresh, or when the preview screen calls onLoadMore. Every Volley
 * response or error becomes a Message whose arg1 is the result and arg2 the tab; ResultHandler
 * then updates that tab's adapter, loading, empty and error views on the handler's thread. Each
 * tab keeps its own page number, resource list, server total, loading flag and loaded flag.
 */
package com.jalvaza.store.context.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperPairAdapter;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.LoadMoreListener;
import com.jalvaza.store.context.LoadMoreListener.LoadCallback;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.WallpaperResSearch;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 壁纸排行
 */
public class WallpaperRankFragment extends Fragment implements View.OnClickListener,
		LoadMoreListener {
	/**
	 * fragment 实例
	 */
	private static WallpaperRankFragment instance;

	/**
	 * Each tab has its own loading, failure and empty views; ResultHandler and the retry links
	 * switch between these and the list.
	 */
	private LinearLayout newLoadingLayout;
	private LinearLayout weekLoadingLayout;
	private LinearLayout totalLoadingLayout;
	private LinearLayout newFalseLayout;
	private LinearLayout weekFalseLayout;
	private LinearLayout totalFalseLayout;
	private TextView newEmptyText;
	private TextView weekEmptyText;
	private TextView totalEmptyText;

	private TextView newRetryText;
	private TextView newNetSettingText;
	private TextView weekRetryText;
	private TextView weekNetSettingText;
	private TextView totalRetryText;
	private TextView totalNetSettingText;
	private ImageView searchButton;
	private ImageView backButton;

	/**
	 * 最新壁纸适配器
	 */

	private WallpaperPairAdapter newAdapter;
	/**
	 * 本周壁纸适配器
	 */

	private WallpaperPairAdapter weekAdapter;
	/**
	 * 总排行壁纸适配器
	 */

	private WallpaperPairAdapter totalAdapter;

	/**
	 * A ResultHandler created in onCreateView; the Volley listeners post all results through it,
	 * so every view update happens in handleMessage.
	 */
	private Handler handler;
	/**
	 * 是否正在加载最新
	 */
	private boolean loadingNew;
	/**
	 * 是否正在加载总排行
	 */
	private boolean loadingTotal;
	/**
	 * 是否已销毁
	 */
	private boolean destroyed;

	/**
	 * 是否已加载最新
	 */
	private boolean newLoaded;
	/**
	 * 是否已加载总排行
	 */
	private boolean totalLoaded;

	/**
	 * Captured in onCreate and used for toasts, adapters and starting activities, so these work
	 * without calling getActivity again.
	 */
	private Activity activity;

	private com.android.volley.RequestQueue requestQueue;

	/**
	 * Inflated once and kept, so returning to this fragment reuses the same view tree and the
	 * loaded lists.
	 */
	private View rootView;

	/**
	 * Last time the request-failure toast appeared; checkListAndToast uses it to show that toast
	 * at most once every 5000 ms.
	 */
	private long lastToastTime;

	private ProgressBar newProgress;
	private ProgressBar weekProgress;
	private ProgressBar totalProgress;

	private ViewPager viewPager;
	private List<View> pages;

	/**
	 * The tab indicator image; initCursor places it and moveCursor or selectTab animate it between
	 * tabs.
	 */
	private ImageView cursor;// 动画图片
	private TextView newTitle;
	private TextView topTitle;
	private TextView topicTitle;
	/**
	 * Width of the indicator, capped at a third of the screen; with the offset it sets the step
	 * between tabs.
	 */
	private int cursorWidth;

	/**
	 * 最新全部view
	 */
	private RelativeLayout newView;

	/**
	 * 本周全部view
	 */
	private RelativeLayout weekView;

	/**
	 * 总排行全部view
	 */
	private RelativeLayout totalView;

	/**
	 * 最新列表
	 */
	private PullToRefreshListView newList;
	/**
	 * 本周列表
	 */
	private PullToRefreshListView weekList;
	/**
	 * 总排行列表
	 */
	private PullToRefreshListView totalList;

	/**
	 * The inner ListViews come from getRefreshableView; scroll, click, adapter and visibility
	 * changes go to these, while refresh completion goes to the PullToRefresh wrappers.
	 */
	private ListView newListView;

	private ListView weekListView;

	private ListView totalListView;

	/**
	 * 最新的条数
	 */
	private int newCount = 0;
	/**
	 * 本周的条数
	 */
	private int weekCount = 0;
	/**
	 * 总共条数
	 */
	private int totalCount = 0;

	/**
	 * 偏移量
	 */
	private int offset = 0;

	/**
	 * Absolute pager position of the current page; 300 % 3 = 0, so the pager opens on the latest
	 * tab. onPageSelected updates it, and the tab clicks step one position either way from it.
	 */
	private int initPage = 300;// 初始化

	/**
	 * 目前所属tab
	 */
	private int currenIndex = 0;

	/**
	 * 分页数
	 */
	private int pageNumer = 3;

	/**
	 * 最新资源
	 */
	private List<Resource> newResources = new ArrayList<Resource>();

	/**
	 * 本周资源
	 */
	private List<Resource> weekResources = new ArrayList<Resource>();

	/**
	 * 总共资源
	 */
	private List<Resource> totalResources = new ArrayList<Resource>();

	/**
	 * 是否正在加载本周
	 */
	private boolean loadingWeek = false;

	/**
	 * 是否已加载本周
	 */
	private boolean weekLoaded = false;

	/**
	 * 最新页数
	 */
	private int newPage = 1;

	/**
	 * 本周页数
	 */
	private int weekPage = 1;

	/**
	 * 总排行页数
	 */
	private int totalPage = 1;

	/**
	 * Runs before onCreateView: keeps the fragment instance, the host activity and a Volley queue
	 * that requestNew, requestWeek and requestTotal all use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared again in onDestroy.
		instance = this;
		activity = getActivity();
		// The queue is built on the application context and is stopped and released in onDestroy.
		requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity()
				.getApplicationContext());
	}

	/**
	 * Builds the tree only on the first call. Later calls detach the saved root from its old
	 * parent and return it with all lists and state kept.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.wallpaper_dwm_rank_layout,
					container, false);
			// This spacer image is made as tall as the status bar, so the title bar sits below it.
			ImageView imagePadding = (ImageView) rootView
					.findViewById(R.id.image_padding_rank1);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					SystemUtils.getStatusBarHeightCompat(getActivity()));
			imagePadding.setLayoutParams(layoutParams);
			// The handler must exist before initPages, because setCurrentItem can fire
			// onPageSelected, which starts a request whose reply is posted here.
			handler = new ResultHandler();

			// Order matters: initCursor needs the title views' layout, and initPages triggers
			// selectTab, which reads cursorWidth and offset.
			initTitles();
			initCursor();
			initPages(inflater);
			initScrollListeners();
			initRefreshListeners();
			initItemClickListeners();

		} else {
			// A View can have only one parent, so the cached root is removed from the container it
			// was last added to before it is returned.
			if (rootView.getParent() != null) {
				ViewGroup p = (ViewGroup) rootView.getParent();
				p.removeView(rootView);
			}

			// Puts the indicator back under the current tab, since the rebuilt hierarchy does not
			// keep the old animation's end position.
			moveCursor(currenIndex);

		}
		return rootView;
	}

	/**
	 * Sets destroyed so ResultHandler drops any reply that arrives later. It then clears the lists
	 * and pages and stops the request queue.
	 */
	@Override
	public void onDestroy() {
		destroyed = true;
		newResources.clear();
		weekResources.clear();
		totalResources.clear();
		pages.clear();
		viewPager = null;
		requestQueue.stop();
		requestQueue = null;
		instance = null;
		super.onDestroy();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitles() {
		newTitle = (TextView) rootView.findViewById(R.id.tv_new_title);
		topTitle = (TextView) rootView.findViewById(R.id.tv_top_title);
		topicTitle = (TextView) rootView.findViewById(R.id.tv_topic_title);
		searchButton = (ImageView) rootView.findViewById(R.id.search);
		backButton = (ImageView) rootView.findViewById(R.id.back);
		newTitle.setOnClickListener(new TabClickListener());
		topTitle.setOnClickListener(new TabClickListener());
		topicTitle.setOnClickListener(new TabClickListener());
		searchButton.setOnClickListener(new TabClickListener());
		backButton.setOnClickListener(new TabClickListener());
	}

	/**
	 * Works out where the indicator sits inside the first tab. For example, with a 720 px title
	 * width, 3 tabs and a 100 px cursor, offset = (240 - 100) / 2 = 70, so the cursor starts 70 px
	 * from the left and each tab step is 100 + 2 * 70 = 240 px.
	 */
	private void initCursor() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);
		ViewGroup.LayoutParams cursorParams = cursor.getLayoutParams();
		// Keeps the cursor from being wider than one tab slot.
		if (cursorParams.width > StorageConfig.screenWidth / pageNumer) {
			cursorWidth = StorageConfig.screenWidth / pageNumer;
		} else {
			cursorWidth = cursorParams.width;
		}
		View rootTitle = rootView.findViewById(R.id.ll_title);
		ViewGroup.LayoutParams params = rootTitle.getLayoutParams();
		int width;
		if (params.width > StorageConfig.screenWidth) {
			width = StorageConfig.screenWidth;
		} else {
			width = params.width;
		}
		offset = (width / pageNumer - cursorWidth) / 2;

		// The initial position is set through the image matrix, which leaves the view's layout
		// untouched; later moves use TranslateAnimation.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

	}

	/**
	 * 初始化ViewPager页面
	 */
	private void initPages(LayoutInflater inflater) {
		// 初始化最新
		newView = (RelativeLayout) inflater.inflate(
				R.layout.new_wallpaper, null);
		newProgress = (ProgressBar) newView
				.findViewById(R.id.pb_new_loading);
		newLoadingLayout = (LinearLayout) newView
				.findViewById(R.id.new_loading);
		newFalseLayout = (LinearLayout) newView.findViewById(R.id.new_false);
		newRetryText = (TextView) newView.findViewById(R.id.new_reflash);
		newNetSettingText = (TextView) newView.findViewById(R.id.new_set_net);
		newEmptyText = (TextView) newView.findViewById(R.id.new_empty);
		newList = (PullToRefreshListView) newView
				.findViewById(R.id.grid_new_wallpaper);
		newListView = newList.getRefreshableView();
		// A transparent selector means tapped rows show no highlight.
		newListView.setSelector(new ColorDrawable(0));

		// 初始化本周
		weekView = (RelativeLayout) inflater.inflate(
				R.layout.top_wallpaper, null);
		weekProgress = (ProgressBar) weekView
				.findViewById(R.id.pb_top_loading);
		weekLoadingLayout = (LinearLayout) weekView
				.findViewById(R.id.top_loading);
		weekFalseLayout = (LinearLayout) weekView.findViewById(R.id.top_false);
		weekRetryText = (TextView) weekView.findViewById(R.id.top_reflash);
		weekNetSettingText = (TextView) weekView.findViewById(R.id.top_set_net);
		weekEmptyText = (TextView) weekView.findViewById(R.id.top_empty);
		weekList = (PullToRefreshListView) weekView
				.findViewById(R.id.grid_top_wallpaper);
		weekListView = weekList.getRefreshableView();
		weekListView.setSelector(new ColorDrawable(0));

		// 初始化总排行
		totalView = (RelativeLayout) inflater.inflate(
				R.layout.top_wallpaper, null);
		totalProgress = (ProgressBar) totalView
				.findViewById(R.id.pb_top_loading);
		totalLoadingLayout = (LinearLayout) totalView
				.findViewById(R.id.top_loading);
		totalFalseLayout = (LinearLayout) totalView.findViewById(R.id.top_false);
		totalRetryText = (TextView) totalView.findViewById(R.id.top_reflash);
		totalNetSettingText = (TextView) totalView.findViewById(R.id.top_set_net);
		totalEmptyText = (TextView) totalView.findViewById(R.id.top_empty);
		totalList = (PullToRefreshListView) totalView
				.findViewById(R.id.grid_top_wallpaper);
		totalListView = totalList.getRefreshableView();
		totalListView.setSelector(new ColorDrawable(0));

		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		pages = new ArrayList<View>();
		pages.add(newView);
		pages.add(weekView);
		pages.add(totalView);
		// The adapter repeats these three views endlessly, so a pager position maps to a tab by
		// position % 3.
		PagesAdapter adapter = new PagesAdapter(pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TabPageListener());
		// Jumping to 300 lets the user swipe left as well as right from the start. It also fires
		// onPageSelected, which loads the first page of the latest tab.
		viewPager.setCurrentItem(initPage);

	}

	/**
	 * 初始化滚动监听器
	 */
	private void initScrollListeners() {
		newListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// This listener has its own toast timestamp, separate from the fragment field
			// checkListAndToast uses, so the no-more toast and the failure toast are throttled
			// apart.
			private long lastToastTime;
			private long toastInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops at the last row and the list already holds the server's
				// total, a no-more toast is shown, at most once per 2000 ms for this list.
				long now = System.currentTimeMillis();
				if (now - lastToastTime > toastInterval) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (newResources.size() >= newCount) {
							lastToastTime = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The row index is doubled because each row shows two resources. With 16 resources
				// loaded, last visible row 7 gives 14 >= 14, so the next page is asked for when
				// the second-to-last row shows. The -1 check skips calls made while nothing is
				// laid out.
				if (view.getLastVisiblePosition() * 2 >= newResources.size()
						- 2 && view.getLastVisiblePosition() != -1) {
					// maybeLoadNew returns at once while a request is running or once everything
					// is loaded, so calling it on every scroll event starts at most one request.
					maybeLoadNew(null);
				}

			}
		});

		weekListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long lastToastTime;
			private long toastInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastTime > toastInterval) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (weekResources.size() >= weekCount) {
							lastToastTime = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (view.getLastVisiblePosition() * 2 >= weekResources.size()
						- 2 && view.getLastVisiblePosition() != -1) {
					maybeLoadWeek(null);
				}

			}
		});

		totalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long lastToastTime;
			private long toastInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastTime > toastInterval) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (totalResources.size() >= totalCount) {
							lastToastTime = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (view.getLastVisiblePosition() * 2 >= totalResources.size()
						- 2 && view.getLastVisiblePosition() != -1) {
					maybeLoadTotal(null);
				}

			}
		});
	}

	/**
	 * Pull-down on any of the three lists refreshes the tab named by currenIndex, which is the tab
	 * on screen. Pull-up is left empty, since paging is driven by the scroll hook.
	 */
	private void initRefreshListeners() {
		newList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a load is already running, refreshCurrentTab does nothing; the refresh
				// indicator is then closed when that request's reply reaches ResultHandler.
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		weekList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		totalList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	/**
	 * 初始化列表点击监听器
	 */
	private void initItemClickListeners() {
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The list is handed over by reference through a static field, and this fragment
				// goes with it as sharedHelper.
				WallpaperPreviewActivity.resources = newResources;
				WallpaperPreviewActivity.sharedHelper = WallpaperRankFragment.this;
				intent.setClass(activity, WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 0);
				startActivity(intent);

			}
		});

		weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				WallpaperPreviewActivity.resources = weekResources;
				WallpaperPreviewActivity.sharedHelper = WallpaperRankFragment.this;
				intent.setClass(activity, WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				startActivity(intent);

			}
		});

		totalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				WallpaperPreviewActivity.resources = totalResources;
				WallpaperPreviewActivity.sharedHelper = WallpaperRankFragment.this;
				intent.setClass(activity, WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 2);
				startActivity(intent);

			}
		});

	}

	/**
	 * Starts the next latest-page request only when no request is running and fewer items are held
	 * than the server's total. With a callback, it answers at once with code 1 when a load is
	 * already running, or 2 when everything is loaded. newCount is 0 until the first reply, so
	 * nothing is loaded here before that.
	 */
	private void maybeLoadNew(LoadCallback cb) {
		if (!loadingNew && newCount > newResources.size()) {
			loadingNew = true;
			// Shows the small paging spinner; ResultHandler hides it again on success and on
			// failure.
			newProgress.setVisibility(View.VISIBLE);
			requestNew(cb);
		} else if (loadingNew && cb != null) {
			cb.onLoadResult(false, 1);
		} else if (newCount <= newResources.size() && cb != null) {
			cb.onLoadResult(false, 2);
		}
	}

	/**
	 * Same rules as maybeLoadNew, applied to the week list, weekCount and loadingWeek.
	 */
	private void maybeLoadWeek(LoadCallback cb) {
		if (!loadingWeek && weekCount > weekResources.size()) {
			loadingWeek = true;
			weekProgress.setVisibility(View.VISIBLE);
			requestWeek(cb);
		} else if (loadingWeek && cb != null) {
			cb.onLoadResult(false, 1);
		} else if (weekCount <= weekResources.size() && cb != null) {
			cb.onLoadResult(false, 2);
		}
	}

	/**
	 * Same rules as maybeLoadNew, applied to the all-time list, totalCount and loadingTotal.
	 */
	private void maybeLoadTotal(LoadCallback cb) {
		if (!loadingTotal && totalCount > totalResources.size()) {
			loadingTotal = true;
			totalProgress.setVisibility(View.VISIBLE);
			requestTotal(cb);
		} else if (loadingTotal && cb != null) {
			cb.onLoadResult(false, 1);
		} else if (totalCount <= totalResources.size() && cb != null) {
			cb.onLoadResult(false, 2);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 处理加载结果: arg1 为 2 成功、1 失败; arg2 为 2 最新、3 本周、4 总排行
	 */
	class ResultHandler extends Handler {
		/**
		 * Replies reach this handler only as Messages sent by the request listeners. obj holds the
		 * optional LoadCallback given to the request.
		 */
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the views and lists are cleared, so late replies are ignored.
			if (!destroyed) {
				int code = msg.arg1;
				int type = msg.arg2;
				LoadCallback cb = null;
				if (msg.obj != null) {
					cb = (LoadCallback) msg.obj;
				}
				// Each case first clears that tab's loading flag, spinner and pull-to-refresh
				// state, so the next scroll, refresh or retry can start a new request whatever the
				// result.
				switch (type) {
				case 2:
					newProgress.setVisibility(View.GONE);
					loadingNew = false;
					newList.onRefreshComplete();
					if (code == 2) {
						// The adapter is created on the first successful reply and wraps
						// newResources itself. Later pages are appended to that same list, so a
						// notify is enough.
						if (newListView.getAdapter() == null) {
							newAdapter = new WallpaperPairAdapter(activity,
									newResources, itemClickListener);
							newAdapter.setListView(newListView);
							TaskExecutor downloader = TaskExecutor
									.getInstance();
							newAdapter.setTaskExecutor(downloader);

							newListView.setAdapter(newAdapter);
							// The empty text is attached only when the first reply holds no
							// resources, so it is not shown while the first load is still running.
							if (newResources.size() == 0) {
								newListView.setEmptyView(newEmptyText);
							}
						} else {
							// 通知改变
							newAdapter.notifyDataSetChanged();
							if (newResources.size() == 0) {
								newListView.setEmptyView(newEmptyText);
							}
						}
						newLoadingLayout.setVisibility(View.GONE);
						if (cb != null) {
							cb.onLoadResult(true, 0);
						}
					} else if (code == 1) {
						if (cb != null) {
							cb.onLoadResult(false, 0);
						}
						if (!checkListAndToast(newResources)) {
							newList.setVisibility(View.GONE);
							newListView.setVisibility(View.GONE);
							newLoadingLayout.setVisibility(View.GONE);
							newFalseLayout.setVisibility(View.VISIBLE);
							newNetSettingText
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SystemUtils.openSettings(activity);
										}
									});
							// Retry starts over from page 1 with an empty list and shows the
							// loading layout again.
							newRetryText
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											newFalseLayout
													.setVisibility(View.GONE);
											newList.setVisibility(View.VISIBLE);
											newListView
													.setVisibility(View.VISIBLE);
											newLoadingLayout
													.setVisibility(View.VISIBLE);
											newPage = 1;
											newResources.clear();
											requestNew(null);

										}
									});
						}
					}
					break;
				// Week tab: same flow as the latest case, using the week views, adapter and list.
				case 3:
					weekProgress.setVisibility(View.GONE);
					loadingWeek = false;
					weekList.onRefreshComplete();
					if (code == 2) {
						if (weekListView.getAdapter() == null) {
							weekAdapter = new WallpaperPairAdapter(
									getActivity(), weekResources,
									itemClickListener);
							weekAdapter.setListView(weekListView);
							TaskExecutor downloader = TaskExecutor
									.getInstance();
							weekAdapter.setTaskExecutor(downloader);

							weekListView.setAdapter(weekAdapter);
							if (weekResources.size() == 0) {
								weekListView.setEmptyView(weekEmptyText);
							}
						} else {
							// 通知改变
							weekAdapter.notifyDataSetChanged();
							if (weekResources.size() == 0) {
								weekListView.setEmptyView(weekEmptyText);
							}
						}
						weekLoadingLayout.setVisibility(View.GONE);
						if (cb != null) {
							cb.onLoadResult(true, 0);
						}
					} else if (code == 1) {
						if (cb != null) {
							cb.onLoadResult(false, 0);
						}
						if (!checkListAndToast(weekResources)) {
							weekList.setVisibility(View.GONE);
							weekListView.setVisibility(View.GONE);
							weekLoadingLayout.setVisibility(View.GONE);
							weekFalseLayout.setVisibility(View.VISIBLE);
							weekNetSettingText
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SystemUtils.openSettings(activity);
										}
									});
							weekRetryText
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											weekFalseLayout
													.setVisibility(View.GONE);
											weekList.setVisibility(View.VISIBLE);
											weekListView
													.setVisibility(View.VISIBLE);
											weekLoadingLayout
													.setVisibility(View.VISIBLE);
											weekPage = 1;
											weekResources.clear();
											requestWeek(null);

										}
									});
						}
					}
					break;

				// All-time tab: same flow as the latest case, using the all-time views, adapter
				// and list.
				case 4:
					totalProgress.setVisibility(View.GONE);
					loadingTotal = false;
					totalList.onRefreshComplete();
					if (code == 2) {
						if (totalListView.getAdapter() == null) {
							totalAdapter = new WallpaperPairAdapter(activity,
									totalResources, itemClickListener);
							totalAdapter.setListView(totalListView);
							TaskExecutor downloader = TaskExecutor
									.getInstance();
							totalAdapter.setTaskExecutor(downloader);

							totalListView.setAdapter(totalAdapter);
							if (totalResources.size() == 0) {
								totalListView.setEmptyView(totalEmptyText);
							}
						} else {
							// 通知改变
							totalAdapter.notifyDataSetChanged();
							if (totalResources.size() == 0) {
								totalListView.setEmptyView(totalEmptyText);
							}
						}
						totalLoadingLayout.setVisibility(View.GONE);
						if (cb != null) {
							cb.onLoadResult(true, 0);
						}
					} else if (code == 1) {
						if (cb != null) {
							cb.onLoadResult(false, 0);
						}
						if (!checkListAndToast(totalResources)) {
							totalList.setVisibility(View.GONE);
							totalListView.setVisibility(View.GONE);
							totalLoadingLayout.setVisibility(View.GONE);
							totalFalseLayout.setVisibility(View.VISIBLE);
							totalNetSettingText
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SystemUtils.openSettings(activity);
										}
									});
							totalRetryText
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											totalFalseLayout
													.setVisibility(View.GONE);
											totalList
													.setVisibility(View.VISIBLE);
											totalListView
													.setVisibility(View.VISIBLE);
											totalLoadingLayout
													.setVisibility(View.VISIBLE);
											totalPage = 1;
											totalResources.clear();
											requestTotal(null);

										}
									});
						}
					}
					break;

				}

			}

		}
	}

	/**
	 * Returns true when the list already holds items, telling the caller to keep the list and skip
	 * the error page. In that case the failure toast also shows, at most once per 5000 ms. An
	 * empty list returns false with no toast.
	 */
	private boolean checkListAndToast(List<Resource> list) {
		if (list.size() != 0) {
			long now = System.currentTimeMillis();
			if (now - lastToastTime > 5000) {
				lastToastTime = now;
				Toast.makeText(activity, R.string.request_fail,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the pager can be swiped forever in both directions, while
	 * only three real views exist.
	 */
	public class PagesAdapter extends PagerAdapter {
		public List<View> pages;

		public PagesAdapter(List<View> pages) {
			super();
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Many pager positions share one view (for example 300, 303 and 306 are all the latest
			// tab), so the view is detached from wherever it sits before being added again.
			position = position % pages.size();
			System.out.println("instantiateItem  position: " + position);
			if (pages.get(position).getParent() != null) {
				((ViewGroup) pages.get(position).getParent())
						.removeView(pages.get(position));
			}
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		/**
		 * Left empty so the three shared views are never removed here; instantiateItem re-parents
		 * them when needed.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * 页面变化监听器
	 */
	public class TabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Stores the absolute position for TabClickListener, maps it to a tab with position % 3,
		 * and moves the title highlight and cursor.
		 */
		@Override
		public void onPageSelected(int position) {
			initPage = position;
			switch (position % pageNumer) {
			case 0:
				selectTab(0);

				// The first page loads only the first time the tab is shown with no request
				// running; once any reply has arrived the loaded flag stays true, and later visits
				// keep the existing list.
				if (!newLoaded && !loadingNew) {
					// The flag is set before the request, so scroll hooks or a refresh cannot
					// start a second first-page request meanwhile.
					loadingNew = true;
					newPage = 1;
					newResources.clear();
					newLoadingLayout.setVisibility(View.VISIBLE);
					newList.setVisibility(View.VISIBLE);
					newListView.setVisibility(View.VISIBLE);
					newFalseLayout.setVisibility(View.GONE);

					requestNew(null);
				}

				break;
			case 1:
				selectTab(1);

				if (!weekLoaded && !loadingWeek) {
					loadingWeek = true;
					weekPage = 1;
					weekResources.clear();
					weekLoadingLayout.setVisibility(View.VISIBLE);
					weekList.setVisibility(View.VISIBLE);
					weekListView.setVisibility(View.VISIBLE);
					weekFalseLayout.setVisibility(View.GONE);

					requestWeek(null);
				}

				break;
			case 2:
				selectTab(2);
				if (!totalLoaded && !loadingTotal) {
					loadingTotal = true;
					totalPage = 1;
					totalResources.clear();
					totalLoadingLayout.setVisibility(View.VISIBLE);
					totalList.setVisibility(View.VISIBLE);
					totalListView.setVisibility(View.VISIBLE);
					totalFalseLayout.setVisibility(View.GONE);

					requestTotal(null);
				}
				break;
			}

		}

	}

	/**
	 * Title taps move the pager one step from the absolute position, choosing the direction that
	 * reaches the target tab. For example, at initPage 302 (tab 2), tapping the latest title goes
	 * to 303, and 303 % 3 = 0.
	 */
	public class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.tv_new_title) {
				switch (currenIndex) {
				case 1:
					viewPager.setCurrentItem(initPage - 1);
					break;
				case 2:
					viewPager.setCurrentItem(initPage + 1);
					break;
				}
			} else if (id == R.id.tv_top_title) {
				switch (currenIndex) {
				case 0:
					viewPager.setCurrentItem(initPage + 1);
					break;
				case 2:
					viewPager.setCurrentItem(initPage - 1);
					break;
				}
			} else if (id == R.id.tv_topic_title) {
				switch (currenIndex) {
				case 0:
					viewPager.setCurrentItem(initPage - 1);
					break;
				case 1:
					viewPager.setCurrentItem(initPage + 1);
					break;
				}
			} else if (id == R.id.search) {
				// Search and back share this listener; they open the search screen or close the
				// host activity.
				Intent intent = new Intent(activity, WallpaperResSearch.class);
				activity.startActivity(intent);
			} else if (id == R.id.back) {
				activity.finish();
			}
		}
	}

	/**
	 * 移动动画指示条
	 * 
	 * @param index
	 *            动画下标
	 */
	private void moveCursor(int index) {
		Animation animation = new TranslateAnimation(0, index * (cursorWidth + offset * 2), 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}

	/**
	 * 重置标题栏颜色
	 */
	private void selectTab(int rank) {

		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡3偏移量
		int three = one * 3;// 页卡4偏移量
		// 得到设置标题栏颜色
		Resources resources = getActivity().getResources();
		ColorStateList selectorColor = resources.getColorStateList(R.color.title_selector_color);
		ColorStateList normalColor = resources.getColorStateList(R.color.title_normal_color);
		Animation animations = null;
		if (rank == 0) {
			newTitle.setTextColor(selectorColor);
			topTitle.setTextColor(normalColor);
			topicTitle.setTextColor(normalColor);
			if (currenIndex == 1) {
				animations = new TranslateAnimation(one, 0, 0, 0);

			} else if (currenIndex == 2) {
				animations = new TranslateAnimation(two, 0, 0, 0);

			} else if (currenIndex == 3) {
				animations = new TranslateAnimation(three, 0, 0, 0);
			}

		} else if (rank == 1) {

			newTitle.setTextColor(normalColor);
			topTitle.setTextColor(selectorColor);
			topicTitle.setTextColor(normalColor);

			if (currenIndex == 0) {
				animations = new TranslateAnimation(0, one, 0, 0);

			} else if (currenIndex == 2) {
				animations = new TranslateAnimation(two, one, 0, 0);

			} else if (currenIndex == 3) {
				animations = new TranslateAnimation(three, one, 0, 0);
			}

		} else if (rank == 2) {

			newTitle.setTextColor(normalColor);
			topTitle.setTextColor(normalColor);
			topicTitle.setTextColor(selectorColor);

			if (currenIndex == 0) {
				animations = new TranslateAnimation(0, two, 0, 0);
			} else if (currenIndex == 1) {
				animations = new TranslateAnimation(one, two, 0, 0);
			} else if (currenIndex == 3) {
				animations = new TranslateAnimation(three, two, 0, 0);
			}

		}
		// Updated even when no animation was made, because refreshCurrentTab and TabClickListener
		// read it.
		currenIndex = rank;
		if (animations != null) {

			animations.setFillAfter(true);// True:图片停在动画结束位置
			animations.setDuration(300);
			cursor.startAnimation(animations);

		}
	}

	/**
	 * Entry point for a caller that holds this fragment as a LoadMoreListener. Type 0, 1 or 2
	 * picks the tab, the same numbers as the type extra given to the preview. The result always
	 * comes through the callback, and the method itself always returns false.
	 */
	@Override
	public boolean onLoadMore(int type, LoadCallback callback) {
		if (type == 0) {
			maybeLoadNew(callback);
		} else if (type == 1) {
			maybeLoadWeek(callback);
		} else if (type == 2) {
			maybeLoadTotal(callback);
		}
		return false;
	}

	/**
	 * 请求最新壁纸
	 * 
	 * @param cb
	 *            加载回调
	 */
	private void requestNew(final LoadCallback cb) {
		// JSONObject.put declares a checked exception; here every key is a constant and every
		// value is a plain string or int.
		JSONObject object = new JSONObject();
		try {
			object.put("type", "date");
			object.put("class_id", 1);
			object.put("curPage", newPage);
			object.put("offsetCount", 16);
		} catch (Exception ignore) {

		}

		com.android.volley.Response.Listener<WallpaperResourceList> nesResponseListener = new com.android.volley.Response.Listener<WallpaperResourceList>() {
			@Override
			public void onResponse(final WallpaperResourceList list) {
				Message msg = new Message();
				msg.obj = cb;
				// Set on any reply, even a null body, so onPageSelected will not run a first-page
				// load again for this tab.
				newLoaded = true;
				// Incremented on every reply, including a null body, so the next request asks for
				// the following page.
				newPage++;
				if (list != null) {
					// The server's total is what maybeLoadNew and the no-more toast compare the
					// list size against.
					newCount = list.total;
					List<Resource> resources = new ArrayList<Resource>();
					for (int i = 0; i < list.list.size(); i++) {
						resources.add(list.list.get(i));
					}
					// The items are appended, not swapped in, because the adapter holds this same
					// list object.
					newResources.addAll(resources);
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
				msg.arg2 = 2;
				handler.sendMessage(msg);

			}
		};

		// Network or parse failures take the same failure path as a null body: arg1 = 1.
		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.obj = cb;
				msg.arg1 = 1;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		};

		ApiRequests.postRequest(requestQueue,
				StoreApi.wallpaperIndexUrl("ranking"), object,
				WallpaperResourceList.class, nesResponseListener, errorListener);
	}

	/**
	 * 请求本周壁纸
	 * 
	 * @param cb
	 *            加载回调
	 */
	private void requestWeek(final LoadCallback cb) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", "week");
			object.put("class_id", 1);
			object.put("curPage", weekPage);
			object.put("offsetCount", 16);
		} catch (Exception ignore) {

		}

		com.android.volley.Response.Listener<WallpaperResourceList> responseListener = new com.android.volley.Response.Listener<WallpaperResourceList>() {
			@Override
			public void onResponse(final WallpaperResourceList list) {
				weekLoaded = true;
				weekPage++;
				Message msg = new Message();
				msg.obj = cb;
				if (list != null) {
					weekCount = list.total;
					List<Resource> resources = new ArrayList<Resource>();
					for (int i = 0; i < list.list.size(); i++) {
						resources.add(list.list.get(i));
					}
					weekResources.addAll(resources);
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
				msg.arg2 = 3;
				handler.sendMessage(msg);

			}
		};

		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.obj = cb;
				msg.arg1 = 1;
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		};

		ApiRequests.postRequest(requestQueue,
				StoreApi.wallpaperIndexUrl("ranking"), object,
				WallpaperResourceList.class, responseListener, errorListener);
	}

	/**
	 * 请求总共壁纸
	 * 
	 * @param cb
	 *            加载回调
	 */
	private void requestTotal(final LoadCallback cb) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", "total");
			object.put("class_id", 1);
			object.put("curPage", totalPage);
			object.put("offsetCount", 16);
		} catch (Exception ignore) {

		}

		com.android.volley.Response.Listener<WallpaperResourceList> responseListener = new com.android.volley.Response.Listener<WallpaperResourceList>() {
			@Override
			public void onResponse(final WallpaperResourceList list) {
				totalLoaded = true;
				totalPage++;
				Message msg = new Message();
				msg.obj = cb;
				if (list != null) {
					totalCount = list.total;
					List<Resource> resources = new ArrayList<Resource>();
					for (int i = 0; i < list.list.size(); i++) {
						resources.add(list.list.get(i));
					}
					totalResources.addAll(resources);
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
				msg.arg2 = 4;
				handler.sendMessage(msg);

			}
		};

		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.obj = cb;
				msg.arg1 = 1;
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		};

		ApiRequests.postRequest(requestQueue,
				StoreApi.wallpaperIndexUrl("ranking"), object,
				WallpaperResourceList.class, responseListener, errorListener);
	}

	/**
	 * Click handler given to each WallpaperPairAdapter, reading the position from the clicked
	 * view's tag. The current tab is found from the pager position, 301 % 3 = 1 for the week list,
	 * because all three adapters share this one listener.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int currentPage = viewPager.getCurrentItem() % 3;
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			if (currentPage == 0) {
				WallpaperPreviewActivity.resources = newResources;
			} else if (currentPage == 1) {
				WallpaperPreviewActivity.resources = weekResources;
			} else if (currentPage == 2) {
				WallpaperPreviewActivity.resources = totalResources;
			}
			WallpaperPreviewActivity.sharedHelper = WallpaperRankFragment.this;
			intent.setClass(activity, WallpaperPreviewActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("type", currentPage);
			startActivity(intent);
		}
	};

	/**
	 * 刷新当前列表
	 */
	private void refreshCurrentTab() {
		// Restarts the tab on screen from page 1. The list is cleared and the adapter notified
		// before the request, so old rows disappear at once. Nothing happens while that tab is
		// already loading.
		switch (currenIndex) {
		case 0:
			if (!loadingNew) {
				loadingNew = true;
				newPage = 1;
				newResources.clear();
				if (newAdapter != null) {
					newAdapter.notifyDataSetChanged();
				}
				requestNew(null);
			}

			break;
		case 1:
			if (!loadingWeek) {
				loadingWeek = true;
				weekPage = 1;
				weekResources.clear();
				if (weekAdapter != null) {
					weekAdapter.notifyDataSetChanged();
				}
				requestWeek(null);
			}

			break;
		case 2:
			if (!loadingTotal) {
				loadingTotal = true;
				totalPage = 1;
				totalResources.clear();
				if (totalAdapter != null) {
					totalAdapter.notifyDataSetChanged();
				}
				requestTotal(null);
			}

			break;
		default:
			break;
		}

	}

}
