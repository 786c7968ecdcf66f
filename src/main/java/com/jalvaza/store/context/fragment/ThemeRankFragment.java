/*
 * Shows three ranked theme lists, requested from the ranking endpoint with the types "date",
 * "week" and "total" in pages of 15, each in its own pull-to-refresh list on a swipeable page. A
 * tab switch, title click, scroll near the end, pull-down or retry either resets or advances that
 * tab's page counter, sets its requesting flag and posts a Volley request. The response listeners
 * append to the tab's backing list and send a Message to a UI-thread Handler: arg2 names the tab
 * and arg1 the outcome. The Handler then builds or refreshes the adapter, or shows the error page.
 * A broadcast receiver, registered in setupViews and unregistered in onDestroy, updates per-item
 * buttons when packages are installed or removed and when downloads change state.
 */
package com.jalvaza.store.context.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.SpecialTopicResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 榜单 - 主题
 */
public class ThemeRankFragment extends Fragment {

	//标题
	private TextView newTitle;
	private TextView recommendTitle;
	private TextView topicTitle;

    //状态栏
	private NotificationManager notificationManager;

	//返回按钮
	private ImageView backButton;

	//刷新列表
	private PullToRefreshListView newRefreshList;
	private PullToRefreshListView recommendRefreshList;
	private PullToRefreshListView topicRefreshList; 

	//水平滚动屏幕
	private ViewPager viewPager;
	private List<View> pageViews;
	private ImageView tabCursor; 

	//标题切换的光标
	private int cursorWidth;
	/**
	 * Gap in pixels between a tab slot's edge and the cursor image, set by initCursor. Each tab
	 * slot is cursorWidth plus twice this value, and selectTab and animateCursor step the cursor
	 * by that slot width.
	 */
	private int cursorOffset = 0;

	//tab页面
	private RelativeLayout newPage;
	private RelativeLayout recommendPage;
	private RelativeLayout topicPage;

	//下一页进度条
	private ProgressBar newProgress;
	private ProgressBar recommendProgress;
	private ProgressBar topicProgress;

	//各页面刚进入时的进度条
	private LinearLayout newLoading;
	private LinearLayout recommendLoading;
	private LinearLayout topicLoading;

	//空页面
	private TextView newEmpty;
	private TextView recommendEmpty;
	private TextView topicEmpty;

	//错误页面
	private LinearLayout newError;
	private LinearLayout recommendError;
	private LinearLayout topicError;

	//错误页面中的重试按钮
	private TextView newRetry;
	private TextView newSetNet;
	private TextView recommendRetry;
	private TextView recommendSetNet;
	private TextView topicRetry;
	private TextView topicSetNet;

    //搜寻按钮
	private ImageView searchButton;

	//横向三列显示
	private int tabCount = 3;

	private int unusedCount = 0;

	//初始位置，向前向后都可滑动
	private int currentPageIndex = 300;

	/**
	 * Selected tab, 0 to 2. selectTab writes it; title clicks, refreshCurrentTab and the cursor
	 * replay in onCreateView read it. Its start value 0 matches the pager's start page 300,
	 * because 300 % 3 is 0.
	 */
	private int currentTab = 0;

	private String themesListType = "themeslist";
	private String recommendType = "recommend";
	private String newType = "new";

	private String extraParam = "";
	private String totalType = "total";

	//最后显示toast的时间
	private long lastToastTime;

	//各页面总数
	private int newTotal = 0;
	private int recommendTotal = 0;
	private int topicTotal = 0;

	//加载更多listview的list
	private ListView newListView;
	private ListView recommendListView;
	private ListView topicListView;

	// Adapter相关
	private SpecialTopicAdapter2 newAdapter;
	private SpecialTopicAdapter2 recommendAdapter;
	private SpecialTopicAdapter2 topicAdapter;

	//下一页请求次数
	private int newCurPage = 1;
	/**
	 * Next page number to request for each tab. Every call into a success listener increments it,
	 * even when the body is null. It goes back to 1, together with clearing the tab's list, on
	 * first page selection, pull-down refresh and retry.
	 */
	private int weekCurPage = 1;
	private int topicCurPage = 1;

	/**
	 * Backing lists for the three tabs. The adapters built in the result handler wrap these same
	 * list objects, so responses append here and the handler then only has to notify the adapter.
	 * Item-click positions index straight into them.
	 */
	private List<Resource> newResources = new ArrayList<Resource>();
	private List<Resource> recommendResources = new ArrayList<Resource>();
	private List<Resource> topicResources = new ArrayList<Resource>();

	//是否正在请求中
	private boolean newRequesting = false;
	/**
	 * In-flight flags. Each is set before a request and cleared only in the result handler, so
	 * scroll, page selection, pull-down and retry cannot start a second request for the same tab
	 * while one is pending.
	 */
	private boolean recommendRequesting = false;
	private boolean topicRequesting = false;

	//加载状态
	private boolean newLoaded = false;
	/**
	 * Set by the tab's success listener on its first response. onPageSelected starts the initial
	 * load only while the flag is still false, so returning to a tab keeps its loaded list.
	 */
	private boolean recommendLoaded = false;
	private boolean topicLoaded = false;

	/**
	 * Created in onCreate and stopped and nulled in onDestroy. Every load method posts to this
	 * queue, so no load may run after onDestroy.
	 */
	private RequestQueue requestQueue; // 请求队列
	private Handler resultHandler;
	private ThemeRankReceiver themeReceiver;
	private Activity activity;

	/**
	 * Inflated once and kept across view re-creation, so the pages, adapters and loaded data
	 * survive when the fragment's view is rebuilt.
	 */
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext()); // 初始化请求队列
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.theme_dwm_rank_layout, container, false);
			ImageView imageViewPadding = (ImageView) rootView.findViewById(R.id.image_padding_rank_theme);
			// A spacer image at the top gets the status bar height, which pushes the content below
			// the status bar.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(getActivity()));
			imageViewPadding.setLayoutParams(layoutParams);
			setupViews(inflater);
		} else {
			// The cached view may still be attached to the container from an earlier onCreateView.
			// It has to be detached before it is returned, because a view can have only one
			// parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// The cursor's slide animation is replayed from its base position to the current tab.
			// Example: with a 360-pixel slot and currentTab 2, it moves 720 pixels.
			animateCursor(currentTab);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The same receiver was registered with two filters, and one unregister call removes it
		// from both. The null check covers a fragment whose view was never built.
		if (themeReceiver != null) {
			getActivity().unregisterReceiver(themeReceiver);
		}
		newResources.clear();
		recommendResources.clear();
		topicResources.clear();
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
	}

	//初始化 控件
	private void setupViews(LayoutInflater inflater) {
		notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// The Handler is created here on the UI thread, so every result message, and every view
		// change it makes, runs on that thread.
		resultHandler = new ThemeRankResultHandler();
		searchButton = (ImageView) rootView.findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(activity, ThemeResSearch.class);
				mIntent.putExtra("resType", "theme");
				// The search and detail screens are started through the hosting activity with
				// request code 110, so their results go to the activity's onActivityResult, not to
				// this fragment.
				activity.startActivityForResult(mIntent, 110);
			}
		});
		// Order matters. inflatePages selects pager page 300, which triggers onPageSelected; that
		// calls selectTab on the titles and cursor and starts the first load through the result
		// handler. The titles, the cursor and the handler must therefore exist before inflatePages
		// runs.
		bindTitles();
		initCursor();
		inflatePages(inflater);
		setupRefreshListeners();

		//需要接收PACKAGE_ADDED/PACKAGE_REMOVED事件,因为需要改变安装状态 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME");
		intentFilter2.addAction("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME");
		intentFilter2.addAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME");
		intentFilter2.addAction("con.jalvaza.launcher.action.DELETE_THEME");
		themeReceiver = new ThemeRankReceiver();

		getActivity().registerReceiver(themeReceiver, intentFilter);
		getActivity().registerReceiver(themeReceiver, intentFilter2);

		// The click position is used directly as an index into the tab's backing list, which is
		// the same list the adapter displays.
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ResourceDetail.class);
				intent.putExtra("ResourceId", newResources.get(position).resourceId);
				activity.startActivityForResult(intent, 110);
			}
		});

		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ResourceDetail.class);
				intent.putExtra("ResourceId", recommendResources.get(position).resourceId);
				activity.startActivityForResult(intent, 110);
			}
		});
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ResourceDetail.class);
				intent.putExtra("ResourceId", topicResources.get(position).resourceId);
				activity.startActivityForResult(intent, 110);
			}
		});

		// 到底提示、加载更多
		newListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Throttle for this list only: the no-more-items toast appears at most once every 2000
			// ms.
			private long lastToastMillis;
			private long toastInterval = 2000;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastMillis > toastInterval) { // 两次Toast的时间间隔必须大于设置的间隔
					// The toast shows only when the last row is visible and everything the server
					// reported is already held. Example: with newTotal 30 and 30 resources it
					// shows; with 15 resources it does not.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (newResources.size() >= newTotal) {
							lastToastMillis = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads only when no request is pending and fewer items are held
				// than the server total. newTotal starts at 0, so nothing loads here before the
				// first response. The trigger is lastVisible*3 >= size-3, or the whole list
				// fitting on screen. Example: with 15 items, last visible position 4 gives 12 >=
				// 12 and page 2 loads; position 3 gives 9 and waits. The -1 check skips a list
				// that has not been laid out yet.
				if (!newRequesting && newTotal  > newResources.size())
					if (((view.getLastVisiblePosition() * 3 >= newResources.size() - 3) && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount) {
						// The flag is set before the call, so further onScroll callbacks during
						// the request post nothing. The result handler clears it and hides this
						// footer spinner.
						newRequesting = true;
						newProgress.setVisibility(View.VISIBLE);
						loadNewThemes();
					}
			}
		});
		// 到底提示、加载更多
		recommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long lastToastMillis;
			private long toastInterval = 2000;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastMillis > toastInterval) { // 两次Toast的时间间隔必须大于设置的间隔
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (recommendResources.size() >= recommendTotal) {
							lastToastMillis = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same paging rule as the new-themes list, applied to the recommend tab's list and
				// total.
				if (!recommendRequesting && recommendTotal > recommendResources.size())
					if (((view.getLastVisiblePosition() * 3 >= recommendResources.size() - 3) && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount) {
						recommendRequesting = true;
						recommendProgress.setVisibility(View.VISIBLE);
						loadWeekThemes();
					}
			}
		});

		// 到底提示、加载更多
		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long lastToastMillis;
			private long toastInterval = 2000;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastMillis > toastInterval) { // 两次Toast的时间间隔必须大于设置的间隔
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (topicResources.size() >= topicTotal) {
							lastToastMillis = now;
							Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same paging rule for the topic tab; the size-versus-total comparison is written
				// the other way round but is equivalent.
				if (!topicRequesting && topicResources.size() < topicTotal)
					if (((view.getLastVisiblePosition() * 3 >= topicResources.size() - 3) && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount) {
						topicRequesting = true;
						topicProgress.setVisibility(View.VISIBLE);
						loadTopicThemes();
					}
			}
		});
	}

	//绑定标题 
	private void bindTitles() {
		newTitle = (TextView) rootView.findViewById(R.id.tv_new_title);
		recommendTitle = (TextView) rootView.findViewById(R.id.tv_recommend_title);
		topicTitle = (TextView) rootView.findViewById(R.id.tv_topic_title);
		backButton = (ImageView) rootView.findViewById(R.id.back);

		// A single listener serves all three titles and the back button and tells them apart by
		// view id.
		ThemeRankTitleClickListener titleClickListener = new ThemeRankTitleClickListener();
		newTitle.setOnClickListener(titleClickListener);
		recommendTitle.setOnClickListener(titleClickListener);
		topicTitle.setOnClickListener(titleClickListener);
		backButton.setOnClickListener(titleClickListener);
	}

	//初始化切换标题的cursor
	private void initCursor() {
		tabCursor = (ImageView) rootView.findViewById(R.id.cursor);
		ViewGroup.LayoutParams cursorLayoutParams = tabCursor.getLayoutParams();
		// The cursor width is capped at one third of the screen, so it fits inside a single tab
		// slot.
		if (cursorLayoutParams.width > StorageConfig.screenWidth / tabCount)
			cursorWidth = StorageConfig.screenWidth / tabCount;
		else
			cursorWidth = cursorLayoutParams.width;

		View titleLayout = rootView.findViewById(R.id.ll_title);
		ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
		int titleWidth = 0;
		if (titleLayoutParams.width > StorageConfig.screenWidth)
			titleWidth = StorageConfig.screenWidth;
		else
			titleWidth = titleLayoutParams.width;

		// Centres the cursor in its slot. Example: screen and title width 1080 with a 200-pixel
		// cursor gives a 360-pixel slot and an offset of (360-200)/2 = 80.
		cursorOffset = (titleWidth / tabCount - cursorWidth) / 2;
		Matrix mMatrix = new Matrix();
		// Base position is offset*(currentTab+1), which is 80 pixels for tab 0 in the example
		// above. Later moves are TranslateAnimations drawn on top of this matrix, so their pixel
		// values are measured from this base.
		mMatrix.postTranslate(cursorOffset * (currentTab + 1), 0);
		tabCursor.setImageMatrix(mMatrix);
	}

	//得到页面布局
	private void inflatePages(LayoutInflater inflater) {
		//找到3个tab页面的控件
		newPage = (RelativeLayout) inflater.inflate(R.layout.new_theme, null);
		newProgress = (ProgressBar) newPage.findViewById(R.id.pb_new_loading);
		newRefreshList = (PullToRefreshListView) newPage.findViewById(R.id.Grid_New_Theme);
		newListView = newRefreshList.getRefreshableView();
		newLoading = (LinearLayout) newPage.findViewById(R.id.new_loading);
		newEmpty = (TextView) newPage.findViewById(R.id.new_empty);
		newError = (LinearLayout) newPage.findViewById(R.id.new_false);
		newRetry = (TextView) newPage.findViewById(R.id.new_reflash);
		newSetNet = (TextView) newPage.findViewById(R.id.new_set_net);
		// A transparent selector removes the pressed-row highlight.
		newListView.setSelector(new ColorDrawable(0));

		recommendPage = (RelativeLayout) inflater.inflate(R.layout.recommend_theme, null);
		recommendProgress = (ProgressBar) recommendPage.findViewById(R.id.pb_recommend_loading);
		recommendRefreshList = (PullToRefreshListView) recommendPage.findViewById(R.id.Grid_Recommend);
		recommendListView = recommendRefreshList.getRefreshableView();
		recommendLoading = (LinearLayout) recommendPage.findViewById(R.id.recommend_loading);
		recommendEmpty = (TextView) recommendPage.findViewById(R.id.recommend_empty);
		recommendError = (LinearLayout) recommendPage.findViewById(R.id.recommend_false);
		recommendRetry = (TextView) recommendPage.findViewById(R.id.recommend_reflash);
		recommendSetNet = (TextView) recommendPage.findViewById(R.id.recommend_set_net);
		recommendListView.setSelector(new ColorDrawable(0));

		// The topic page inflates the same layout as the recommend page, so its widgets are looked
		// up with the recommend ids. Each inflate still yields separate view objects.
		topicPage = (RelativeLayout) inflater.inflate(R.layout.recommend_theme, null);
		topicProgress = (ProgressBar) topicPage.findViewById(R.id.pb_recommend_loading);
		topicRefreshList = (PullToRefreshListView) topicPage.findViewById(R.id.Grid_Recommend);
		topicListView = topicRefreshList.getRefreshableView();
		topicLoading = (LinearLayout) topicPage.findViewById(R.id.recommend_loading);
		topicEmpty = (TextView) topicPage.findViewById(R.id.recommend_empty);
		topicError = (LinearLayout) topicPage.findViewById(R.id.recommend_false);
		topicRetry = (TextView) topicPage.findViewById(R.id.recommend_reflash);
		topicSetNet = (TextView) topicPage.findViewById(R.id.recommend_set_net);
		topicListView.setSelector(new ColorDrawable(0));

		viewPager = (ViewPager) rootView.findViewById(com.android.volley.R.id.view_pager);
		pageViews = new ArrayList<View>();
		pageViews.add(newPage);
		pageViews.add(recommendPage);
		pageViews.add(topicPage);
		//数据适配器
		ThemeRankPagerAdapter pagerAdapter = new ThemeRankPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		//监听page变化
		viewPager.setOnPageChangeListener(new ThemeRankPageListener());
		// Page 300 is a multiple of 3, so the pager opens on the first tab with room to swipe
		// backwards. Setting it fires onPageSelected, which starts the first load.
		viewPager.setCurrentItem(currentPageIndex);
	}

	private void setupRefreshListeners() {
		// A pull-down on any list refreshes whichever tab currentTab names.
		newRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});

		recommendRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// On this list a pull-up also restarts the tab from page 1.
				refreshCurrentTab();
			}
		});
		topicRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
	}

	/**
	 * 
	 * @param data
	 * @return 是否显示Toast：List不为空时显示
	 */
	private boolean toastIfHasData(List<Resource> data) {
		// If data is already shown, a failure keeps the list and only toasts, at most once per
		// 5000 ms through lastToastTime. The method returns true even when the toast is
		// suppressed. With an empty list it returns false and the caller shows the error page.
		if (data.size() != 0) {
			long now = System.currentTimeMillis();
			if (now - lastToastTime > 5000) {
				lastToastTime = now;
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return false;
		}
	}

	// 根据tab改变cursor
	private void animateCursor(int index) {
		// Slot width, e.g. 200 + 2*80 = 360. The animation always starts from the base matrix
		// position, so index 2 ends 720 pixels to the right.
		int cursorItemWidth = cursorWidth + cursorOffset * 2;

		Animation animation = new TranslateAnimation(0, cursorItemWidth * index, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		tabCursor.startAnimation(animation);
	}

	// 点击、滑动标题TAB均响应该方法
	private void selectTab(int index) {
		//计算偏移量
		int dpWidth = cursorWidth + cursorOffset * 2;
		int doubleWidth = dpWidth * 2;
		int tripleWidth = dpWidth * 3;

		Animation animation = null;
		Resources mResource = getActivity().getResources();
		ColorStateList selectColorStateList = mResource.getColorStateList(R.color.title_selector_color);
		ColorStateList normalColorStateList = mResource.getColorStateList(R.color.title_normal_color);

		if (index == 0) {
			newTitle.setTextColor(selectColorStateList);
			recommendTitle.setTextColor(normalColorStateList);
			topicTitle.setTextColor(normalColorStateList);

			if (currentTab == 1)
				animation = new TranslateAnimation(dpWidth, 0, 0, 0);
			else if (currentTab == 2)
				animation = new TranslateAnimation(doubleWidth, 0, 0, 0);
			else if (currentTab == 3)
				animation = new TranslateAnimation(tripleWidth, 0, 0, 0);

		} else if (index == 1) {
			newTitle.setTextColor(normalColorStateList);
			recommendTitle.setTextColor(selectColorStateList);
			topicTitle.setTextColor(normalColorStateList);

			if (currentTab == 0)
				animation = new TranslateAnimation(0, dpWidth, 0, 0);
			else if (currentTab == 2)
				animation = new TranslateAnimation(doubleWidth, dpWidth, 0, 0);
			else if (currentTab == 3)
				animation = new TranslateAnimation(tripleWidth, dpWidth, 0, 0);

		} else if (index == 2) {
			newTitle.setTextColor(normalColorStateList);
			recommendTitle.setTextColor(normalColorStateList);
			topicTitle.setTextColor(selectColorStateList);

			if (currentTab == 0)
				animation = new TranslateAnimation(0, doubleWidth, 0, 0);
			else if (currentTab == 1)
				animation = new TranslateAnimation(dpWidth, doubleWidth, 0, 0);
			else if (currentTab == 3)
				animation = new TranslateAnimation(tripleWidth, doubleWidth, 0, 0);

		} else if (index == 3) {
			newTitle.setTextColor(normalColorStateList);
			recommendTitle.setTextColor(normalColorStateList);
			topicTitle.setTextColor(normalColorStateList);

			if (currentTab == 0)
				animation = new TranslateAnimation(0, tripleWidth, 0, 0);
			else if (currentTab == 1)
				animation = new TranslateAnimation(dpWidth, tripleWidth, 0, 0);
			else if (currentTab == 2)
				animation = new TranslateAnimation(doubleWidth, tripleWidth, 0, 0);
		}
		// 改变currentTab
		currentTab = index;

		// When index equals currentTab no branch assigns an animation, so reselecting a tab leaves
		// the cursor where it is.
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			tabCursor.startAnimation(animation);

		}
	}
	/**
	 * Volley calls this on the main thread. It counts the page, records the server total, appends
	 * the items and records each item's package-to-id mapping. It then sends arg2 1 for this tab,
	 * with arg1 2 when there is a body and 1 when it is null.
	 */
	private Response.Listener<ResourceList> newListener = new Response.Listener<ResourceList>() {
		@Override
		public void onResponse(ResourceList response) {
			newLoaded = true;
			newCurPage++;
			Message msg = new Message();
			if (response != null) {
				newTotal = response.total;
				List<Resource> tmps = new ArrayList<Resource>();
				for (int i = 0; i < response.list.size(); i++) {
					tmps.add(response.list.get(i));
					// Maps each package name to its resource id, so the receiver can later find
					// the item's button and notification id from a package broadcast.
					LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
				}
				newResources.addAll(tmps);
				msg.arg1 = 2;
			} else {
				msg.arg1 = 1;
			}
			msg.arg2 = 1;
			resultHandler.sendMessage(msg);
		}
	};
	/**
	 * A failure sends arg1 1 for tab 1 and leaves the page counter unchanged, so the next
	 * scroll-triggered load asks for the same page again.
	 */
	private Response.ErrorListener newErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = 1;
			resultHandler.sendMessage(msg);
		}
	};

	/**
	 * The three load methods differ only in the type value, the page counter and the listener
	 * pair. All post to the same ranking endpoint with 15 items per page, and a JSON exception
	 * while building the body is ignored.
	 */
	private void loadNewThemes() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", "date");
			params.put("class_id", 3);
			params.put("curPage", newCurPage);
			params.put("offsetCount", 15);
		} catch (Exception e) {
		}
		ApiRequests.postRequest(requestQueue, StoreApi.wallpaperIndexUrl("ranking"), params, ResourceList.class, newListener, newErrorListener);
	}

	/**
	 * Same handling as newListener, for the recommend tab, reporting arg2 2.
	 */
	private Response.Listener<ResourceList> weekListener = new Response.Listener<ResourceList>() {
		@Override
		public void onResponse(ResourceList response) {
			recommendLoaded = true;
			weekCurPage++;
			Message msg = new Message();
			if (response != null) {
				recommendTotal = response.total;
				List<Resource> tmps = new ArrayList<Resource>();
				for (int i = 0; i < response.list.size(); i++) {
					tmps.add(response.list.get(i));
					LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
				}
				recommendResources.addAll(tmps);
				msg.arg1 = 2;
			} else {
				msg.arg1 = 1;
			}
			msg.arg2 = 2;
			resultHandler.sendMessage(msg);
		}
	};
	private Response.ErrorListener weekErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError response) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = 2;
			resultHandler.sendMessage(msg);
		}
	};

	private void loadWeekThemes() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", "week");
			params.put("class_id", 3);
			params.put("curPage", weekCurPage);
			params.put("offsetCount", 15);
		} catch (Exception e) {
		}
		ApiRequests.postRequest(requestQueue, StoreApi.wallpaperIndexUrl("ranking"), params, ResourceList.class, weekListener, weekErrorListener);
	}

	/**
	 * Topic responses are parsed as SpecialTopicResourceList but otherwise handled like the other
	 * tabs, reporting arg2 3.
	 */
	private Response.Listener<SpecialTopicResourceList> topicListener = new Response.Listener<SpecialTopicResourceList>() {
		@Override
		public void onResponse(SpecialTopicResourceList response) {
			topicLoaded = true;
			topicCurPage++;
			Message msg = new Message();
			if (response != null) {
				topicTotal = response.total;
				List<Resource> tmps = new ArrayList<Resource>();
				for (int i = 0; i < response.list.size(); i++) {
					tmps.add(response.list.get(i));
					LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
				}
				topicResources.addAll(tmps);
				msg.arg1 = 2;
			} else {
				msg.arg1 = 1;
			}
			msg.arg2 = 3;
			resultHandler.sendMessage(msg);
		}
	};

	private Response.ErrorListener topicErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError response) {

			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = 3;
			resultHandler.sendMessage(msg);
		}
	};

	private void loadTopicThemes() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", "total");
			params.put("class_id", 3);
			params.put("curPage", topicCurPage);
			params.put("offsetCount", 15);
		} catch (Exception e) {
		}
		ApiRequests.postRequest(requestQueue, StoreApi.wallpaperIndexUrl("ranking"), params, SpecialTopicResourceList.class, topicListener, topicErrorListener);
	}

	/**
	 * Title clicks move the pager one step left or right, so positions stay next to
	 * currentPageIndex. Example: on tab 0 at page 300, a topic click goes to 299, and 299 % 3 is
	 * 2. On tab 1 at 301 it goes to 302, also tab 2. Clicking the title of the selected tab
	 * returns without change.
	 */
	public class ThemeRankTitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == R.id.tv_new_title) {
				if (currentTab == 1) {
					viewPager.setCurrentItem(currentPageIndex - 1);
				} else if (currentTab == 2) {
					viewPager.setCurrentItem(currentPageIndex + 1);
				} else {
					return;
				}
			} else if (arg0.getId() == R.id.tv_recommend_title) {
				if (currentTab == 0) {
					viewPager.setCurrentItem(currentPageIndex + 1);
				} else if (currentTab == 2) {
					viewPager.setCurrentItem(currentPageIndex - 1);
				} else {
					return;
				}
			} else if (arg0.getId() == R.id.tv_topic_title) {
				if (currentTab == 0) {
					viewPager.setCurrentItem(currentPageIndex - 1);
				} else if (currentTab == 1) {
					viewPager.setCurrentItem(currentPageIndex + 1);
				} else {
					return;
				}
			} else if (arg0.getId() == R.id.back) {
				// The back button closes the hosting activity.
				activity.finish();
			}
		}
	}

	public class ThemeRankPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// The absolute position is kept so that title clicks can step from it; the tab is that
			// position modulo 3.
			currentPageIndex = i;
			switch (i % tabCount) {
				case 0:
					//滑动标题栏选中状态跟着改变
					selectTab(0);
					// First visit to this tab only: clears any leftovers, restarts at page 1,
					// shows the full-page spinner with the list and hides the error page. Later
					// visits keep the loaded list. The other two cases do the same for their tabs.
					if (!newLoaded && !newRequesting) {
						newResources.clear();
						newRequesting = true;
						newCurPage = 1;
						newLoading.setVisibility(View.VISIBLE);
						newRefreshList.setVisibility(View.VISIBLE);
						newListView.setVisibility(View.VISIBLE);
						newError.setVisibility(View.GONE);
						loadNewThemes();
					}
					break;
				case 1:
					//滑动标题栏选中状态跟着改变
					selectTab(1);
					if (!recommendLoaded && !recommendRequesting) {
						recommendResources.clear();
						recommendRequesting = true;
						weekCurPage = 1;
						recommendLoading.setVisibility(View.VISIBLE);
						recommendRefreshList.setVisibility(View.VISIBLE);
						recommendListView.setVisibility(View.VISIBLE);
						recommendError.setVisibility(View.GONE);
						loadWeekThemes();
					}
					break;
				case 2:
					selectTab(2);
					if (!topicLoaded && !topicRequesting) {
						topicResources.clear();
						topicRequesting = true;
						topicCurPage = 1;
						topicLoading.setVisibility(View.VISIBLE);
						topicRefreshList.setVisibility(View.VISIBLE);
						topicListView.setVisibility(View.VISIBLE);
						topicError.setVisibility(View.GONE);
						loadTopicThemes();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	/**
	 * The same three view objects serve every position. destroyItem does nothing, so a view stays
	 * attached until instantiateItem moves it.
	 */
	public class ThemeRankPagerAdapter extends PagerAdapter {
		public List<View> pageViews;

		public ThemeRankPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;// 设置成最大，使从任意一个位置都可以向前/向后切换，实际只有count个页面
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Example: position 301 gives key 1, the recommend page. The view is first removed
			// from its current parent, because a neighbouring position may already hold it, and a
			// view with a parent cannot be added again.
			int key = position % pageViews.size();
			try {
				if (pageViews.get(key).getParent() != null) {
					((ViewGroup) pageViews.get(key).getParent()).removeView(pageViews.get(key));
				}

				((ViewPager) container).addView(pageViews.get(key), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pageViews.get(key);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
	}

	// 下拉刷新当前tab
	private void refreshCurrentTab() {
		// A pull-down restarts the current tab from page 1 and clears its list first; notifying
		// the adapter at once empties the visible rows while the request runs. If a request is
		// already pending the refresh starts nothing new, and the pull spinner stops when that
		// pending result arrives.
		switch (currentTab) {
			case 0:
				if (!newRequesting) {
					newRequesting = true;
					newCurPage = 1;
					newResources.clear();
					if (newAdapter != null) newAdapter.notifyDataSetChanged();
					loadNewThemes();
				}
				break;

			case 1:
				if (!recommendRequesting) {
					recommendRequesting = true;
					weekCurPage = 1;
					recommendResources.clear();
					if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
					loadWeekThemes();
				}
				break;

			case 2:
				if (!topicRequesting) {
					topicRequesting = true;
					topicCurPage = 1;
					topicResources.clear();
					if (topicAdapter != null) topicAdapter.notifyDataSetChanged();
					loadTopicThemes();
				}
				break;
		}
	}

	/**
	 * Runs on the UI thread. arg2 selects the tab (1 new, 2 recommend, 3 topic) and arg1 the
	 * outcome (2 loaded, 1 failed). Every result first hides both spinners, ends the
	 * pull-to-refresh animation and clears the tab's requesting flag.
	 */
	class ThemeRankResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int status = msg.arg1;
			int cmd = msg.arg2;

			if (cmd == 1) {
				newProgress.setVisibility(View.GONE);
				newLoading.setVisibility(View.GONE);
				newRefreshList.onRefreshComplete();
				newRequesting = false;
				if (status == 2) {

					// The adapter is created on the first successful result and wraps the tab's
					// backing list; later results only notify it. An empty result sets the empty
					// view, so the page shows the empty text instead of rows.
					if (newListView.getAdapter() == null) {
						newAdapter = new SpecialTopicAdapter2(activity, newResources, resourceClickListener, null);
						newAdapter.setListView(newListView);
						TaskExecutor loader = TaskExecutor.getInstance();
						newAdapter.setLoader(loader);
						newListView.setAdapter(newAdapter);
						if (newResources.size() == 0)
							newListView.setEmptyView(newEmpty);

					} else {
						newAdapter.notifyDataSetChanged();
						if (newResources.size() == 0)
							newListView.setEmptyView(newEmpty);
					}

				} else if (status == 1) {
					// On a failure with nothing loaded, the list is hidden and the error page
					// shown. Its buttons open network settings or retry from page 1 with the
					// full-page spinner. The listeners are set again on each failure, replacing
					// the previous ones.
					if (!toastIfHasData(newResources)) {
						newRefreshList.setVisibility(View.GONE);
						newListView.setVisibility(View.GONE);
						newLoading.setVisibility(View.GONE);
						newError.setVisibility(View.VISIBLE);
						//点击跳转至网络设置 
						newSetNet.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});
						//点击重试
						newRetry.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								newError.setVisibility(View.GONE);
								newRefreshList.setVisibility(View.VISIBLE);
								newListView.setVisibility(View.VISIBLE);

								newLoading.setVisibility(View.VISIBLE);
								newCurPage = 1;
								newResources.clear();
								newRequesting = true;
								loadNewThemes();
							}
						});
					}
				}

			} else if (cmd == 2) {
				// Same result handling for the recommend tab and its widgets.
				recommendProgress.setVisibility(View.GONE);
				recommendLoading.setVisibility(View.GONE);
				recommendRefreshList.onRefreshComplete();
				recommendRequesting = false;

				if (status == 2) {

					if (recommendListView.getAdapter() == null) {
						recommendAdapter = new SpecialTopicAdapter2(activity, recommendResources, resourceClickListener, null);
						recommendAdapter.setListView(recommendListView);
						TaskExecutor loader = TaskExecutor.getInstance();
						recommendAdapter.setLoader(loader);

						recommendListView.setAdapter(recommendAdapter);
						if (recommendResources.size() == 0)
							recommendListView.setEmptyView(recommendEmpty);
					} else {
						recommendAdapter.notifyDataSetChanged();
						if (recommendResources.size() == 0)
							recommendListView.setEmptyView(recommendEmpty);
					}

				} else if (status == 1) {
					if (!toastIfHasData(recommendResources)) {
						recommendRefreshList.setVisibility(View.GONE);
						recommendListView.setVisibility(View.GONE);
						recommendLoading.setVisibility(View.GONE);
						recommendError.setVisibility(View.VISIBLE);
						//点击跳转至网络设置
						recommendSetNet.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});
						//点击重试
						recommendRetry.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								recommendError.setVisibility(View.GONE);
								recommendRefreshList.setVisibility(View.VISIBLE);
								recommendListView.setVisibility(View.VISIBLE);
								recommendLoading.setVisibility(View.VISIBLE);
								weekCurPage = 1;
								recommendResources.clear();
								recommendRequesting = true;
								loadWeekThemes();
							}
						});
					}
				}

			} else if (cmd == 3) {
				// Same result handling for the topic tab and its widgets.
				topicProgress.setVisibility(View.GONE);
				topicLoading.setVisibility(View.GONE);
				topicRefreshList.onRefreshComplete();
				topicRequesting = false;
				if (status == 2) {
					if (topicListView.getAdapter() == null) {
						topicAdapter = new SpecialTopicAdapter2(activity, topicResources, resourceClickListener, null);
						topicAdapter.setListView(topicListView);

						TaskExecutor loader = TaskExecutor.getInstance();
						topicAdapter.setLoader(loader);

						topicListView.setAdapter(topicAdapter);
						if (topicResources.size() == 0)
							topicListView.setEmptyView(topicEmpty);
					} else {
						topicAdapter.notifyDataSetChanged();
						if (topicResources.size() == 0)
							topicListView.setEmptyView(topicEmpty);
					}

				} else if (status == 1) {
					if (!toastIfHasData(topicResources)) {
						topicRefreshList.setVisibility(View.GONE);
						topicListView.setVisibility(View.GONE);
						topicLoading.setVisibility(View.GONE);
						topicError.setVisibility(View.VISIBLE);
						//点击跳转至网络设置
						topicSetNet.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});

						//点击重试
						topicRetry.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								topicError.setVisibility(View.GONE);
								topicRefreshList.setVisibility(View.VISIBLE);
								topicListView.setVisibility(View.VISIBLE);
								topicLoading.setVisibility(View.VISIBLE);
								topicCurPage = 1;
								topicResources.clear();
								topicRequesting = true;
								loadTopicThemes();
							}
						});
					}
				}
			}

		}
	}

	/**
	 * Used by the adapters. It reads the Resource stored on the clicked view under TAG_ID and
	 * opens that resource's detail screen with its id and name.
	 */
	View.OnClickListener resourceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Resource resource = (Resource) v.getTag(R.id.TAG_ID);
			int resourceId = resource.resourceId;
			String resourceName = resource.resourceName;
			Intent intent = new Intent(getActivity(), ResourceDetail.class);
			intent.putExtra("ResourceId", resourceId);
			intent.putExtra("ResourceName", resourceName);
			getActivity().startActivityForResult(intent, 110);
		}
	};

	/**
	 * Runs on the main thread and stores the last context it received, for use by the click
	 * listeners it installs. Buttons are searched only in the new and recommend lists, each found
	 * by a tag made of the resource id followed by abc.
	 */
	public class ThemeRankReceiver extends BroadcastReceiver {
		Context context;
		@Override
		public void onReceive(Context context, Intent intent) {
			this.context = context;
			/*安装此应用*/
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form package:name; skipping the eight characters of
				// package: leaves the package name.
				String packageName = intent.getDataString().substring(8);

				LocalResourceCache.installedPackages.add(packageName);
				// Only packages whose id was recorded by a list response are handled. That id is
				// also the notification id that gets cancelled.
				Integer resourceId = LocalResourceCache.wallpaperCounts.get(packageName);
				if (resourceId != null) {
					notificationManager.cancel(resourceId);
					ListView[] mLists = { newListView, recommendListView };
					for (int i = 0; i < mLists.length; i++) {
						Button b = (Button) mLists[i].findViewWithTag(resourceId + "abc");
						if (b != null) {
							b.setBackgroundResource(R.drawable.store_list_button_disable);
							b.setText(R.string.showwallpaper_installed);
							b.setEnabled(false);
						}
					}
				}

			}
			/*删除此应用时*/
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				String packageName = intent.getDataString().substring(8);

				if (LocalResourceCache.installedPackages.contains(packageName)) {
					LocalResourceCache.installedPackages.remove(packageName);
				}

				Integer resId = LocalResourceCache.wallpaperCounts.get(packageName);

				if (resId != null) {

					final int resourceId = resId.intValue();

					// The APK file name recorded for this package is captured for the reinstall
					// click below.
					final String fileMame = LocalResourceCache.apkFileNames.get(packageName);

					notificationManager.cancel(resourceId);

					try {
						ListView[] mLists = { newListView, recommendListView };
						for (int i = 0; i < mLists.length; i++) {
							Button b = (Button) mLists[i].findViewWithTag(resourceId + "abc");

							if (b != null) {
								b.setBackgroundResource(R.drawable.store_list_button_disable);
								// After removal, the button offers to install again from the
								// stored APK in the themes directory.
								b.setText(R.string.install);
								b.setEnabled(true);
								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										File file = new File(StorageConfig.themesDir, fileMame);
										SystemUtils.installApk(activity, file);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else if (intent.getAction().equals("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME")) {

				// The id defaults to 0 when the extra is missing, and the button lookup then uses
				// that value.
				int resourceId = intent.getIntExtra("resourceId", 0);
				String resourceName = intent.getStringExtra("resourceName");

				final String name = resourceName;
				try {
					ListView[] mLists = { newListView, recommendListView };
					for (int i = 0; i < mLists.length; i++) {
						Button b = (Button) mLists[i].findViewWithTag(resourceId + "abc");
						if (b != null) {
							b.setBackgroundResource(R.drawable.store_list_button);
							b.setEnabled(true);
							b.setText(R.string.install);
							b.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									File file = new File(StorageConfig.themesDir, name + ".apk");

									// The file gets mode 705 before the installer is opened on it
									// with ACTION_VIEW and the APK MIME type.
									// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
									// that is not an Activity.
									SystemUtils.runCommand(new String[] { "chmod", "705", file.getAbsolutePath() });

									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
									ThemeRankReceiver.this.context.startActivity(intent);

								}
							});

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Handled only for resources known to resourceMap. Only free items, whose price
				// string is 0.00, have their button reset to a free-download action; for any other
				// item the button is only re-enabled.
				if (LocalResourceCache.resourceMap.containsKey(resourceId)) {
					final Resource resource = LocalResourceCache.resourceMap.get(resourceId);
					try {
						ListView[] mLists = { newListView, recommendListView };
						for (int i = 0; i < mLists.length; i++) {
							Button b = (Button) mLists[i].findViewWithTag(resourceId + "abc");
							if (b != null) {
								b.setEnabled(true);
								if (resource.price.equals("0.00")) {
									b.setBackgroundResource(R.drawable.store_list_button);
									b.setText(R.string.theme_free);
									b.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The saved context is cast to Activity, so this path
											// needs the broadcast to have been delivered with an
											// Activity context.
											if (!NetworkUtils.isNetworkConnected(ThemeRankReceiver.this.context)) {
												((Activity) ThemeRankReceiver.this.context).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(ThemeRankReceiver.this.context, R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
													}
												});
											} else {
												DownloadTask item = null;
												// A theme download task is built, cached by resource
												// id along with the resource, and run on the shared
												// executor. The button stays disabled with the
												// loading text until a later broadcast changes it.
												item = DownloadTaskFactory.createThemeTask(context, resource);

												LocalResourceCache.itemCache.put(resource.resourceId, item);
												LocalResourceCache.resourceMap.put(resource.resourceId, resource);
												v.setEnabled(false);
												((Button) v).setText(R.string.loading_now);
												TaskExecutor.getInstance().execute(item);
											}
										}
									});

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Marks a known download as in progress by disabling its button and showing the
				// loading text.
				if (LocalResourceCache.resourceMap.containsKey(resourceId)) {
					try {
						ListView[] mLists = { newListView, recommendListView };
						for (int i = 0; i < mLists.length; i++) {
							Button b = (Button) mLists[i].findViewWithTag(resourceId + "abc");
							if (b != null) {
								b.setText(R.string.loading_now);
								b.setEnabled(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else if (intent.getAction().equals("con.jalvaza.launcher.action.DELETE_THEME")) {
				// The package is looked up in the new list first and then in the recommend list;
				// the first match wins.
				String packageName = intent.getStringExtra("package_name");

				Resource resource = null;

				for (int i = 0; i < newResources.size(); i++) {
					if (newResources.get(i).packageName.equals(packageName)) {
						resource = newResources.get(i);
						break;
					}
				}

				if (resource == null) {
					for (int i = 0; i < recommendResources.size(); i++) {
						if (recommendResources.get(i).packageName.equals(packageName)) {
							resource = recommendResources.get(i);
							break;
						}
					}
				}
				if (resource != null) {
					final Resource rs = resource;
					try {
						ListView[] mLists = { newListView, recommendListView };
						for (int i = 0; i < mLists.length; i++) {
							Button b = (Button) mLists[i].findViewWithTag(rs.resourceId + "abc");
							if (b != null) {
								b.setText(R.string.theme_free);

								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!NetworkUtils.isNetworkConnected(ThemeRankReceiver.this.context)) {
											((Activity) ThemeRankReceiver.this.context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(ThemeRankReceiver.this.context, R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
												}
											});
										} else {
											DownloadTask item = null;
											// Whatever task this yields is cached by resource id
											// and handed to the shared executor, and the button
											// shows the loading text and is disabled.
											if (rs.classOne == 50054) {
												item = DownloadTaskFactory.createThemeTask(context, rs);
											} else if (rs.classOne == 50096) {
											}
											((Button) v).setText(R.string.loading_now);
											v.setEnabled(false);
											LocalResourceCache.itemCache.put(rs.resourceId, item);
											TaskExecutor.getInstance().execute(item);
										}
									}
								});

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
}
