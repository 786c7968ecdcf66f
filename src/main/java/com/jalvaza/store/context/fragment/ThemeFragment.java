/*
 * Hosts a swipeable three-page theme browser: two paged resource lists and a category list, with a
 * header of shortcuts above the first list. Each list is filled by a network request (Volley, or a
 * plain thread calling StoreApi). Every request reports back through one Handler as a Message with
 * arg1 as the outcome (2 success, 1 failure) and arg2 as the target (1 first list, 2 second list,
 * 3 topics, 4 categories, 5 home-top header). That handler hides loading views, creates or
 * refreshes adapters, or shows error views with retry buttons. Per-list loading and loaded flags,
 * page indices and server totals decide when page selection, pull-to-refresh and scrolling near
 * the end start another request.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.astuetz.PagerSlidingTabStrip;
import com.jalvaza.imagediy.common.util.DensityUtils;
import com.jalvaza.store.context.DIYActivity;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.adapter.WallpaperCategoryAdapter2;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.CategoryListActivity;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.SpecialTopicTheme;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.model.HomeTopResourceList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.SpecialTopicResource;
import com.jalvaza.store.model.SpecialTopicResourceList;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperSubclassResource;
import com.jalvaza.store.model.WallpaperSubclassResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.DiyThemeRelativeLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页 主题 (最热 最新 分类)
 */
public class ThemeFragment extends WallpaperBaseFragment {

	/**
	 * Hosts the three pages built in createPages; the tab strip is bound to it there, so it is
	 * non-null once onCreateView has run.
	 */
	public ViewPager viewPager;

	/**
	 * ThemeHandler created in initPages before any request is sent; every load result arrives here
	 * as a Message, so all list and view updates run on the thread that created it.
	 */
	private Handler handler;

	/**
	 * Created in onCreate from the application context and stopped and set to null in onDestroy,
	 * so any request issued after onDestroy would have no queue.
	 */
	private RequestQueue requestQueue;

	/**
	 * Points at the most recently created fragment; it is reassigned on every onCreate.
	 */
	private static ThemeFragment instance;

	private ImageView menuButton, searchButton;

	private TextView topRankingText, topDailyHotText, topRecommendText,
			topTopicText;

	private ListView newListView;

	private View rootView;

	RelativeLayout topPaddingLayout;

	private PagerSlidingTabStrip tabStrip;
	private List<View> pageViews;
	private RelativeLayout newPageView;
	private RelativeLayout recommendPageView;
	private RelativeLayout categoryPageView;
	private RelativeLayout topicPageView;
	private DiyThemeRelativeLayout diyPageView;

	private ProgressBar newProgressBar, recommendProgressBar,
			topicProgressBar;

	private LinearLayout newErrorView, recommendErrorView, categoryErrorView,
			topicErrorView;
	private TextView newRetryText, newSetNetText, recommendRetryText,
			recommendSetNetText, categoryRetryText, categorySetNetText,
			topicRetryText, topicSetNetText;

	private LinearLayout newLoadingLayout, recommendLoadingLayout,
			categoryLoadingLayout, topicLoadingLayout;
	private TextView newEmptyText, recommendEmptyText, categoryEmptyText,
			topicEmptyText;

	/**
	 * Totals reported by the server for each list; the scroll listeners compare them with the list
	 * sizes to decide whether another page exists and whether to show the no-more toast.
	 */
	private int newTotal = 0, recommendTotal = 0, topicTotal = 0;
	private int tabCount = 3;
	private int lastPosition = 0;
	public int currentIndex = 0;
	public int currentTab = 0;

	private PullToRefreshListView newRefresh, recommendRefresh, topicRefresh,
			categoryRefresh;
	private ListView categoryListView, topicListView, recommendListView = null;

	private WallpaperCategoryAdapter2 categoryAdapter;
	private SpecialTopicAdapter2 newAdapter, recommendAdapter;
	private SpecialTopicAdapter topicAdapter;

	/**
	 * Key passed to StoreApi.themeIndexUrl for both paged lists; categories use the key "subclass"
	 * instead.
	 */
	private String themesListKey = "themeslist";
	/**
	 * The first page's request sends this order value, the second page's request sends newOrder,
	 * so each field is used by the page other than the one its name suggests.
	 */
	private String recommendOrder = "recommend";
	private String newOrder = "new";

	/** 壁纸最新 最热 的classid 为空 */
	private String classId = "";
	/**
	 * Sent unchanged in every list request and forwarded as intent extras when a category is
	 * opened.
	 */
	private String orderType = "total";
	private int payType = 0;

	/**
	 * Page indices are 1-based; each success increments one and each refresh or retry resets it to
	 * 1, so after two successful loads of the first list newPageIndex is 3.
	 */
	private int newPageIndex = 1;
	private int recommendPageIndex = 1;
	private int topicPageIndex = 1;
	/**
	 * These lists are handed to the adapters when those are created; the code only changes them in
	 * place with clear and addAll and then calls notifyDataSetChanged.
	 */
	private List<Resource> newResources = new ArrayList<Resource>();
	private List<Resource> recommendResources = new ArrayList<Resource>();
	private List<Resource> categoryResources = new ArrayList<Resource>();
	private List<Resource> topicResources = new ArrayList<Resource>();
	/**
	 * Filled by the home-top response; the first entry supplies the daily-hot header text and the
	 * target of its click.
	 */
	private List<WallpaperResource> homeTopList;
	private WallpaperResource specialResource;
	/**
	 * Loading flags block a second concurrent request for the same list; they are set before a
	 * request is sent and cleared by ThemeHandler when its result message is handled.
	 */
	private boolean isNewLoading = false, isRecommendLoading = false,
			isCategoryLoading = false, isTopicLoading = false;
	/**
	 * isHomeTopRequesting is cleared by every type-5 message, but isHomeTopLoaded is set only on
	 * success, so a failed home-top load is tried again on the next call.
	 */
	private boolean isHomeTopLoaded = false, isHomeTopRequesting = false;
	/**
	 * Loaded flags are set by the first successful response and stop onPageSelected from starting
	 * an initial load again when the user swipes back to that page.
	 */
	private boolean isNewLoaded = false;
	private boolean isRecommendLoaded = false;
	private boolean isCategoryLoaded = false;
	private boolean isTopicLoaded = false;
	/**
	 * Set in onDestroy; NewScrollListener checks it so scrolling no longer starts requests
	 * afterwards.
	 */
	boolean destroyed = false;

	private OnClickListener gridClickListener;

	/**
	 * Throttle timestamp for the request-failure toast in hasResources.
	 */
	private long lastToastTime;

	/**
	 * Used for rows of the second list: reads the Resource stored under the TAG_ID tag and opens
	 * ResourceDetail with its id and name, using request code 110 so the hosting activity receives
	 * the result.
	 */
	OnClickListener listClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Resource tag = (Resource) v.getTag(R.id.TAG_ID);

			int resid = tag.resourceId;
			String resourceName = tag.resourceName;
			Intent intent = new Intent(getActivity(), ResourceDetail.class);
			intent.putExtra("ResourceId", resid);
			intent.putExtra("ResourceName", resourceName);
			getActivity().startActivityForResult(intent, 110);
		}
	};

	/**
	 * Records the instance and creates the Volley queue before onCreateView, because initial loads
	 * started from there post to this queue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.requestQueue = Volley
				.newRequestQueue(getActivity().getApplicationContext());
	}

	/**
	 * Builds the view tree only once and reuses it on later calls, so pages, adapters and loaded
	 * data survive the view being torn down and created again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// First creation: initPages wires the pages and the pager, which starts the first list
		// load, and loadHomeTop fetches the header data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.desk_theme, container, false);
			this.topPaddingLayout = (RelativeLayout) rootView
					.findViewById(R.id.RelativeThemeTopPaddingLayout);
			this.tabStrip = (PagerSlidingTabStrip) rootView
					.findViewById(R.id.sliding_tabs);
			this.initPages(inflater);
			this.loadHomeTop();
		} else {
			// A reused rootView may still be attached to its old container; Android refuses to add
			// a view that already has a parent, so it is detached before being returned.
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}

		}

		return rootView;
	}

	/**
	 * Replaces the spacer's layout params with full width and the given height in pixels; for
	 * example 48 makes the spacer 48 px tall. It needs onCreateView to have run first.
	 */
	@Override
	public void setTopPadding(int topPadding) {
		this.topPaddingLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, topPadding));
	}

	/**
	 * Sets destroyed before stopping the queue so scroll callbacks arriving during teardown no
	 * longer start requests.
	 */
	@Override
	public void onDestroy() {
		destroyed = true;

		newResources.clear();
		recommendResources.clear();

		requestQueue.stop();
		this.requestQueue = null;
		super.onDestroy();
	}

	/**
	 * Order matters: the handler must exist before any load posts to it, and createPages must run
	 * before the listener setup below because it creates the list views those listeners attach to.
	 */
	private void initPages(LayoutInflater inflater) {

		handler = new ThemeHandler();

		initTopBar();

		this.createPages(inflater);

		this.bindRefreshListeners();

		// Used for rows of the first list; unlike listClickListener it opens ResourceDetail with
		// startActivity, so no result comes back.
		gridClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Resource tag = (Resource) v
						.getTag(R.id.TAG_ID);

				int resid = tag.resourceId;
				String resourceName = tag.resourceName;
				Intent intent = new Intent(getActivity(), ResourceDetail.class);
				intent.putExtra("ResourceId", resid);
				intent.putExtra("ResourceName", resourceName);
				getActivity().startActivity(intent);
			}
		};

		// Looks up recommendResources directly by position; no header view is added to this list,
		// so positions line up with list indices.
		recommendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								ResourceDetail.class);
						intent.putExtra("ResourceId",
								recommendResources.get(position).resourceId);
						getActivity().startActivityForResult(intent, 110);
					}
				});

		// Opens SpecialTopicTheme with the tapped topic's id, name, description and icon URL, and
		// does nothing while SpecialTopicTheme.isActive is set.
		topicListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!SpecialTopicTheme.isActive) {
							Intent intent = new Intent(getActivity(),
									SpecialTopicTheme.class);
							intent.putExtra("resourceId",
									topicResources.get(position).resourceId);
							intent.putExtra("name",
									((SpecialTopicResource) topicResources
											.get(position)).name);
							intent.putExtra("describle",
									topicResources.get(position).description); // 专题描述信息
							intent.putExtra("iconurl",
									topicResources.get(position).iconUrl);
							intent.putExtra("open_more", true);
							getActivity().startActivity(intent);
						}
					}
				});

		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Item positions count header rows, so the header count is subtracted and
						// a negative result clamped to 0; with one header, tapping position 3
						// opens categoryResources index 2.
						position = position - categoryListView.getHeaderViewsCount();
						if(position < 0){
							position = 0 ;
						}
						
						Intent intent = new Intent(getActivity(),
								CategoryListActivity.class);
						intent.putExtra("classTwo",
								((WallpaperSubclassResource)categoryResources.get(position))
										.getClassId());
						intent.putExtra("order", newOrder);
						intent.putExtra("payType", payType);
						intent.putExtra("orderType", orderType);
						intent.putExtra("categoryName",
								categoryResources.get(position).className);
						getActivity().startActivity(intent);
					}
				});

		// Each scroll listener both pauses image loading while scrolling or flinging, through the
		// PauseOnScrollListener base, and requests the next page near the end of the list.
		newListView
				.setOnScrollListener(new NewScrollListener(ImageLoader.getInstance(),
						true, true));
		recommendListView.setOnScrollListener(new RecommendScrollListener(
				ImageLoader.getInstance(), true, true));
		topicListView.setOnScrollListener(new TopicScrollListener(ImageLoader
				.getInstance(), true, true));
		// The category list gets a TopicScrollListener, whose conditions read topicResources and
		// topicTotal.
		categoryListView.setOnScrollListener(new TopicScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	/**
	 * init top search and menu buttons
	 */
	private void initTopBar() {
		// Both buttons get their own TopBarClickListener, which tells them apart by view id.
		this.menuButton = (ImageView) rootView
				.findViewById(R.id.theme_top_title_menu);
		this.searchButton = (ImageView) rootView
				.findViewById(R.id.theme_top_title_search);

		menuButton.setOnClickListener(new TopBarClickListener());
		searchButton.setOnClickListener(new TopBarClickListener());
	}

	/**
	 * Inflates each page and collects its widgets. The first two pages share the new_theme_two
	 * layout and therefore the same child ids, which is safe only because every lookup is scoped
	 * to that page's own root view.
	 */
	private void createPages(LayoutInflater inflater) {
		// for 最热
		this.newPageView = (RelativeLayout) inflater.inflate(
				R.layout.new_theme_two, null);
		this.newProgressBar = (ProgressBar) newPageView
				.findViewById(R.id.pb_new_loading);
		this.newRefresh = (PullToRefreshListView) newPageView
				.findViewById(R.id.pull_refresh_list_new_theme);
		this.newListView = newRefresh.getRefreshableView();

		this.newLoadingLayout = (LinearLayout) newPageView
				.findViewById(R.id.new_loading);
		this.newEmptyText = (TextView) newPageView.findViewById(R.id.new_empty);
		this.newErrorView = (LinearLayout) newPageView
				.findViewById(R.id.new_false);
		this.newRetryText = (TextView) newPageView
				.findViewById(R.id.new_reflash);
		this.newSetNetText = (TextView) newPageView
				.findViewById(R.id.new_set_net);
		// A transparent selector removes the default row highlight; the category list later
		// replaces it with vol_item_pre once its adapter is set.
		newListView.setSelector(new ColorDrawable(0));
		// Header with four shortcut texts, each handled by TopBarClickListener; the daily-hot,
		// recommend and topic labels are rewritten when the home-top data arrives.
		View headerView = inflater.inflate(R.layout.top_layout, null);
		this.topRankingText = (TextView) headerView
				.findViewById(R.id.ranking_list);
		this.topDailyHotText = (TextView) headerView
				.findViewById(R.id.top_daily_hot);
		this.topRecommendText = (TextView) headerView
				.findViewById(R.id.top_recommend);
		this.topTopicText = (TextView) headerView.findViewById(R.id.top_topic);

		this.topRankingText.setOnClickListener(new TopBarClickListener());
		this.topDailyHotText.setOnClickListener(new TopBarClickListener());
		this.topRecommendText.setOnClickListener(new TopBarClickListener());
		this.topTopicText.setOnClickListener(new TopBarClickListener());

		// Added as a non-selectable header, so the first list's item positions are shifted by one.
		this.newListView.addHeaderView(headerView, null, false);
		// for 最新
		this.recommendPageView = (RelativeLayout) inflater.inflate(
				R.layout.new_theme_two, null);
		this.recommendProgressBar = (ProgressBar) recommendPageView
				.findViewById(R.id.pb_new_loading);
		this.recommendRefresh = (PullToRefreshListView) recommendPageView
				.findViewById(R.id.pull_refresh_list_new_theme);
		this.recommendListView = recommendRefresh.getRefreshableView();
		this.recommendLoadingLayout = (LinearLayout) recommendPageView
				.findViewById(R.id.new_loading);
		this.recommendEmptyText = (TextView) recommendPageView
				.findViewById(R.id.new_empty);
		this.recommendErrorView = (LinearLayout) recommendPageView
				.findViewById(R.id.new_false);
		this.recommendRetryText = (TextView) recommendPageView
				.findViewById(R.id.new_reflash);
		this.recommendSetNetText = (TextView) recommendPageView
				.findViewById(R.id.new_set_net);

		recommendListView.setSelector(new ColorDrawable(0));
		// for 分类

		this.categoryPageView = (RelativeLayout) inflater.inflate(
				R.layout.category_theme, null);
		this.categoryRefresh = (PullToRefreshListView) categoryPageView
				.findViewById(R.id.Grid_Category);
		this.categoryListView = categoryRefresh.getRefreshableView();
		this.categoryLoadingLayout = (LinearLayout) categoryPageView
				.findViewById(R.id.category_loading);
		this.categoryEmptyText = (TextView) categoryPageView
				.findViewById(R.id.category_empty);
		this.categoryErrorView = (LinearLayout) categoryPageView
				.findViewById(R.id.category_false);
		this.categoryRetryText = (TextView) categoryPageView
				.findViewById(R.id.category_reflash);
		this.categorySetNetText = (TextView) categoryPageView
				.findViewById(R.id.category_set_net);

		categoryListView.setSelector(new ColorDrawable(0));
		// for 专题
		this.topicPageView = (RelativeLayout) inflater.inflate(
				R.layout.topic, null);
		this.topicProgressBar = (ProgressBar) topicPageView
				.findViewById(R.id.pb_topic_loading);
		this.topicRefresh = (PullToRefreshListView) topicPageView
				.findViewById(R.id.gv_topic);
		this.topicListView = topicRefresh.getRefreshableView();
		this.topicLoadingLayout = (LinearLayout) topicPageView
				.findViewById(R.id.topic_loading);
		this.topicEmptyText = (TextView) topicPageView
				.findViewById(R.id.topic_empty);
		this.topicErrorView = (LinearLayout) topicPageView
				.findViewById(R.id.topic_false);
		this.topicRetryText = (TextView) topicPageView
				.findViewById(R.id.topic_reflash);
		this.topicSetNetText = (TextView) topicPageView
				.findViewById(R.id.topic_set_net);
		topicListView.setSelector(new ColorDrawable(0));

		diyPageView = (DiyThemeRelativeLayout) inflater.inflate(
				R.layout.diy_theme_layout, null);

		viewPager = (ViewPager) rootView.findViewById(com.android.volley.R.id.view_pager);
		pageViews = new ArrayList<View>();

		// Titles pair by index with pageViews below and are returned by
		// ThemePagerAdapter.getPageTitle for the tab strip.
		String[] titles = new String[] { "最 热", "最 新", "分 类" };
		pageViews.add(newPageView);
		pageViews.add(recommendPageView);
		pageViews.add(categoryPageView);

		viewPager.setAdapter(new ThemePagerAdapter(pageViews, titles));
		// Selecting page 1 before the listener is registered and then page 0 afterwards makes the
		// pager report a real change to page 0, so onPageSelected(0) runs and starts the first
		// list's initial load.
		viewPager.setCurrentItem(1);

		viewPager.addOnPageChangeListener(new PageChangeListener());

		// set default num
		viewPager.setCurrentItem(0);

		// DensityUtils converts 1.5 dp to pixels for the indicator; setViewPager comes last so the
		// strip builds its tabs from the finished adapter.
		this.tabStrip
				.setIndicatorHeight(DensityUtils.dip2px(1.5f));
		this.tabStrip.setTabPaddingLeftRight(0);
		this.tabStrip.setLineWidth("文  字");
		this.tabStrip.setViewPager(viewPager);
	}

	/**
	 * Every pull-down handler calls refreshCurrentTab, which reloads whichever page currentTab
	 * names; pull-up handlers are empty, so further pages load only through the scroll listeners.
	 */
	private void bindRefreshListeners() {
		this.newRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}
		});

		this.recommendRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});

		this.topicRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

		this.categoryRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	/**
	 * Returns true when the list already holds items, in which case a failed load only shows the
	 * request_fail toast and existing rows stay visible. False means the caller switches to the
	 * error view. The toast appears at most once per 5000 ms: failures at 1000 ms and 4000 ms show
	 * one toast, and a third at 7000 ms shows another.
	 */
	private boolean hasResources(List<Resource> resources) {
		boolean flag = false;
		if (resources.size() != 0) {
			long l = System.currentTimeMillis();
			if (l - lastToastTime > 5000) {
				lastToastTime = l;
				Toast.makeText(getActivity(), R.string.request_fail,
						Toast.LENGTH_SHORT).show();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Jumps the list of the current page to its first row; any other tab value does nothing.
	 */
	private void scrollToTop() {
		switch (currentTab) {
		case 0:
			newListView.setSelection(0);
			break;
		case 1:
			recommendListView.setSelection(0);
			break;
		case 2:
			categoryListView.setSelection(0);
			break;
		default:
			break;
		}
	}

	/**
	 * A resource without ver_url opens SpecialTopicTheme with its id, name, description, icon and
	 * type; one with ver_url opens that URL through SystemUtils.openUrl.
	 */
	private void openHomeTop(WallpaperResource resource) {

		if (resource != null) {
			if (resource.ver_url == null) {
				Intent intent = new Intent(getActivity(),
						SpecialTopicTheme.class);
				intent.putExtra("resourceId", resource.id);
				intent.putExtra("name", resource.name);
				intent.putExtra("describle", resource.description); // 专题描述信息
				intent.putExtra("iconurl", resource.iconUrl);
				intent.putExtra("top_type", resource.type);
				intent.putExtra("open_more", true);
				getActivity().startActivity(intent);
			} else {
				String url = resource.ver_url;
				// When a user is signed in, the user id is appended as a userid query parameter.
				if (LocalResourceCache.userInfo != null) {
					url += "?userid=" + LocalResourceCache.userInfo.id;
				}
				SystemUtils.openUrl(getActivity(), url);
			}
		} else {
			// A null resource means home-top data has not arrived yet; the toast tells offline
			// users to check the network and online users to wait.
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_tryAgain,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.waitting,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* tab change listener */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Logger.log("load theme  --- >" + arg0);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Logger.log("load theme  --- >" + position + " " + positionOffset
					+ " " + positionOffsetPixels);
		}

		/**
		 * Records the page as currentTab, which refreshCurrentTab, scrollToTop and the search
		 * button rely on, and starts the first load of a page only if it is neither loaded nor
		 * loading.
		 */
		@Override
		public void onPageSelected(int position) {
			Logger.log("load theme  --- >" + position);
			switch (position) {
			case 0:
				currentTab = 0;
				onTabChanged(0);
				// Resets the list and page index to 1 and shows the loading layout in case an
				// earlier failure had swapped in the error view.
				if (!isNewLoaded && !isNewLoading) {
					newResources.clear();
					isNewLoading = true;
					newPageIndex = 1;
					newLoadingLayout.setVisibility(View.VISIBLE);
					newRefresh.setVisibility(View.VISIBLE);
					newListView.setVisibility(View.VISIBLE);
					newErrorView.setVisibility(View.GONE);
					loadNewResources(null);
					// Also asks for the header data; loadHomeTop returns immediately if that data
					// is loaded or already being requested.
					loadHomeTop();
				}
				break;
			case 1:
				currentTab = 1;
				onTabChanged(1);
				if (!isRecommendLoaded && !isRecommendLoading) {
					recommendResources.clear();
					isRecommendLoading = true;
					recommendPageIndex = 1;
					recommendLoadingLayout.setVisibility(View.VISIBLE);
					recommendRefresh.setVisibility(View.VISIBLE);
					recommendListView.setVisibility(View.VISIBLE);
					recommendErrorView.setVisibility(View.GONE);
					loadRecommendResources(null);

					loadHomeTop();
				}

				break;
			case 2:
				currentTab = 2;
				onTabChanged(2);
				if (!isCategoryLoaded && !isCategoryLoading) {
					categoryResources.clear();
					isCategoryLoading = true;
					categoryLoadingLayout.setVisibility(View.VISIBLE);
					categoryRefresh.setVisibility(View.VISIBLE);
					categoryListView.setVisibility(View.VISIBLE);
					categoryErrorView.setVisibility(View.GONE);
					loadCategories();

					loadHomeTop();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Called on every page selection with the new index; its body is empty.
	 */
	@SuppressLint("NewApi")
	private void onTabChanged(int tabIndex) {
	}

	/**
	 * Requests one page of the first list at newPageIndex. A non-null callback runs at the start
	 * of a successful response, before new items are appended, which refreshCurrentTab uses to
	 * clear the old page.
	 */
	private void loadNewResources(final Callback callback) {
		Logger.log("load theme new --- >" + callback);
		JSONObject json = new JSONObject();
		try {
			json.put("payType", payType);
			json.put("orderType", orderType);
			json.put("sessionid", null);
			json.put("type", StorageConfig.deviceModel);
			json.put("machine", StorageConfig.deviceBrand);
			json.put("curPage", newPageIndex);
			json.put("offsetCount", 15);
			json.put("classOne", 50054);
			json.put("classTwo", classId);
			json.put("downloadUrl", "1");
			json.put("order", recommendOrder); // 使用recommend 获取最热数据
			// movingShow is 1 while classId is empty, as it is in this class, and 0 otherwise.
			json.put("movingShow", classId.equals("") ? 1 : 0);
		} catch (Exception e) {
		}
		// Volley delivers this on the main thread; the list is updated here and the handler
		// message then drives the view update.
		Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
			@Override
			public void onResponse(ResourceList result) {
				if (callback != null) {
					callback.onDone();
				}
				isNewLoaded = true;
				// Moves to the next page even when result is null, so a null body still skips a
				// page on the next scroll load.
				newPageIndex++;
				Message msg = new Message();
				if (result != null) {
					newTotal = result.total;
					List<Resource> tempList = new ArrayList<Resource>();
					for (int i = 0; i < result.list.size(); i++) {
						tempList.add(result.list.get(i));
						// Records each resource's id keyed by package name in the shared
						// LocalResourceCache map; a repeated package name keeps the last id.
						LocalResourceCache.wallpaperCounts.put(
								result.list.get(i).packageName,
								result.list.get(i).resourceId);
					}
					newResources.addAll(tempList);
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
				msg.arg2 = 1;
				handler.sendMessage(msg);
				Logger.log("load theme new --- >" + result);
			}
		};
		// The page index is left unchanged on error, so the next scroll or retry requests the same
		// page again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		};
		// Posted to the themeslist endpoint; this request and the second list's differ only in
		// order, page index and the arg2 tag.
		ApiRequests.postRequest(requestQueue,
				StoreApi.themeIndexUrl(themesListKey), json,
				ResourceList.class, successListener, errorListener);
	}

	/**
	 * Same as loadNewResources for the second list: order newOrder, recommendPageIndex,
	 * recommendTotal, and messages tagged arg2 = 2.
	 */
	private void loadRecommendResources(final Callback callback) {
		Logger.log("load theme recommend --- >" + callback);
		JSONObject json = new JSONObject();
		try {
			json.put("payType", payType);
			json.put("orderType", orderType);
			json.put("sessionid", null);
			json.put("type", StorageConfig.deviceModel);
			json.put("machine", StorageConfig.deviceBrand);
			json.put("curPage", recommendPageIndex);
			json.put("offsetCount", 15);
			json.put("classOne", 50054);
			json.put("classTwo", classId);
			json.put("downloadUrl", "1");
			json.put("order", newOrder);
			json.put("movingShow", classId.equals("") ? 1 : 0);
		} catch (Exception e) {
		}
		Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
			@Override
			public void onResponse(ResourceList result) {
				if (callback != null) {
					callback.onDone();
				}
				isRecommendLoaded = true;
				recommendPageIndex++;
				Message msg = new Message();
				if (result != null) {
					recommendTotal = result.total;
					List<Resource> tempList = new ArrayList<Resource>();
					for (int i = 0; i < result.list.size(); i++) {
						tempList.add(result.list.get(i));
						LocalResourceCache.wallpaperCounts.put(
								result.list.get(i).packageName,
								result.list.get(i).resourceId);
					}
					recommendResources.addAll(tempList);
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}

				msg.arg2 = 2;
				handler.sendMessage(msg);
				Logger.log("load theme recommend --- >" + result);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		};
		ApiRequests.postRequest(requestQueue,
				StoreApi.themeIndexUrl(themesListKey), json,
				ResourceList.class, successListener, errorListener);
	}

	/**
	 * Fetches one topic page on a new thread with StoreApi.requestSpecialList, passing
	 * topicPageIndex and the fixed values 10 and 5. A null result or a Gson failure sends a type-3
	 * failure message.
	 */
	private void loadTopics() {
		Logger.log("load theme topic --- >");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = StoreApi.requestSpecialList(getActivity(),
						topicPageIndex, 10, 5);
				if (result == null) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.arg2 = 3;
					handler.sendMessage(msg);
				} else {
					// These fields are written on the background thread, while the list itself is
					// only changed inside the handler post below.
					isTopicLoaded = true;
					topicPageIndex++;
					Gson gson = new Gson();
					try {
						Message msg = new Message();
						SpecialTopicResourceList sList = gson.fromJson(result,
								SpecialTopicResourceList.class);
						if (sList != null) {
							topicTotal = sList.total;
							final List<Resource> tempList = new ArrayList<Resource>();
							for (int i = 0; i < sList.list.size(); i++) {
								tempList.add(sList.list.get(i));
							}
							// The append is posted to the handler before the status message is
							// sent; both go to the same queue in order, so the adapter sees the
							// new items when the message is handled.
							handler.post(new Runnable() {
								@Override
								public void run() {
									topicResources.addAll(tempList);
								}
							});
							msg.arg1 = 2;
						} else {
							msg.arg1 = 1;
						}

						msg.arg2 = 3;
						handler.sendMessage(msg);
						Logger.log("load theme topic --- >" + result);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.arg2 = 3;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Categories come in one unpaged request; a success with a non-null result appends every
	 * subclass and sends a type-4 success message.
	 */
	private void loadCategories() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", "sessionid");
			json.put("classId", 50054);
		} catch (Exception e) {
		}
		Response.Listener<WallpaperSubclassResourceList> successListener = new Response.Listener<WallpaperSubclassResourceList>() {

			@Override
			public void onResponse(WallpaperSubclassResourceList result) {
				isCategoryLoaded = true;
				if (result != null) {
					List<Resource> tempList = new ArrayList<Resource>();
					for (int i = 0; i < result.list.size(); i++) {
						tempList.add(result.list.get(i));
					}
					categoryResources.addAll(tempList);

					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = 4;
					handler.sendMessage(msg);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		};
		ApiRequests.postRequest(requestQueue,
				StoreApi.themeIndexUrl("subclass"), json,
				WallpaperSubclassResourceList.class, successListener,
				errorListener);
	}

	private void loadHomeTop() {
		// Two flags keep at most one home-top load running and skip it once loaded; the handler
		// clears isHomeTopRequesting on every type-5 message.
		if (!isHomeTopLoaded && !isHomeTopRequesting) {
			isHomeTopRequesting = true;
			JSONObject json = new JSONObject();
			try {
				json.put("class_id", 3);
				json.put("system_version", StorageConfig.sdkVersion);
			} catch (Exception e) {
			}
			Response.Listener<HomeTopResourceList> successListener = new Response.Listener<HomeTopResourceList>() {
				@Override
				public void onResponse(HomeTopResourceList result) {
					// Both outcomes tag the message arg2 = 5; only a non-null result stores
					// homeTopList and specialResource and counts as success.
					Message msg = new Message();
					msg.arg2 = 5;
					if (result != null) {
						homeTopList = result.homeTop;
						specialResource = result.special;
						msg.arg1 = 2;
					} else {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = new Message();
					msg.arg2 = 5;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			};
			Logger.log("test volley http ---- > " + requestQueue);
			// Both postings share the same body and listeners, so each response, success or error,
			// produces its own type-5 message.
			ApiRequests.postRequest(requestQueue,
					StoreApi.wallpaperIndexUrl("hometop"), json,
					HomeTopResourceList.class, successListener, errorListener);
			ApiRequests.postRequest(requestQueue,
					StoreApi.wallpaperIndexUrl("hometop"), json,
					HomeTopResourceList.class, successListener, errorListener);
		}
	}

	/**
	 * Restarts the current page from its first page unless a load is already running; during a
	 * load the pull gesture starts nothing new.
	 */
	private void refreshCurrentTab() {
		switch (currentTab) {
		case 0:
			if (!isNewLoading) {
				isNewLoading = true;
				newPageIndex = 1;
				// For the two paged lists the old items are cleared only when the new first page
				// arrives, so they stay visible during the request and remain if it fails.
				loadNewResources(new Callback() {
					@Override
					public void onDone() {
						newResources.clear();
					}
				});
			}
			break;
		case 1:
			if (!isRecommendLoading) {
				isRecommendLoading = true;
				recommendPageIndex = 1;
				loadRecommendResources(new Callback() {
					@Override
					public void onDone() {
						recommendResources.clear();
					}
				});
			}
			break;
		case 2:
			if (!isCategoryLoading) {
				// Categories are cleared at once and the adapter told, so the list shows empty
				// until the reload finishes.
				categoryResources.clear();
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				isCategoryLoading = true;
				loadCategories();
			}
			break;
		case 3:
			// Topics are reset to page 1, cleared and redrawn empty before loadTopics runs on its
			// thread.
			if (!isTopicLoading) {
				isTopicLoading = true;
				topicPageIndex = 1;
				topicResources.clear();
				if (topicAdapter != null) {
					topicAdapter.notifyDataSetChanged();
				}
				loadTopics();
			}
			break;
		default:
			break;
		}
	}

	/* 最热 */
	public class NewScrollListener extends PauseOnScrollListener {
		/**
		 * Each listener keeps its own toast time, separate from the fragment's lastToastTime, so
		 * its no-more toast appears at most once per 2000 ms.
		 */
		private long toastInterval = 2000;
		private long lastToastTime;

		public NewScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		/**
		 * When scrolling stops or starts with the last row visible and every item the server
		 * reported is loaded, a no-more-resources toast is shown.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long l = System.currentTimeMillis();
			if (l - lastToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 最后一项
					if (newResources.size() >= newTotal) {
						lastToastTime = l;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		/**
		 * Starts the next page of the first list, unless a load is running, all newTotal items are
		 * loaded, or this fragment or ShowWallpaperFragmentActivty is destroyed.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);

			// The trigger is lastVisible * 3 >= size - 3, or a list that fits entirely on screen.
			// With 30 items it fires once the last visible position reaches 9 (9 * 3 = 27 = 30 -
			// 3); with newTotal 40, loading continues at 30 items and stops at 40 or more.
			if (!isNewLoading && newTotal > newResources.size()
					&& !destroyed && !ShowWallpaperFragmentActivty.destroyed
					&& ((view.getLastVisiblePosition() * 3 >= newResources
							.size() - 3 && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount)) {
				isNewLoading = true;
				newProgressBar.setVisibility(View.VISIBLE);
				loadNewResources(null);
			}

		}
	}

	/* 最新 */
	public class RecommendScrollListener extends PauseOnScrollListener {

		/**
		 * Separate 2000 ms throttle for this listener's no-more toast.
		 */
		private long toastInterval = 2000;
		private long lastToastTime;

		public RecommendScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		/**
		 * Same end-of-list check as the first list's listener, using recommendResources and
		 * recommendTotal.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long l = System.currentTimeMillis();
			if (l - lastToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 最后一项
					if (recommendResources.size() >= recommendTotal) {
						lastToastTime = l;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		/**
		 * Same paging rule as NewScrollListener for the second list, except that this fragment's
		 * destroyed flag is not checked.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			if (!isRecommendLoading
					&& recommendTotal > recommendResources.size()
					&& !ShowWallpaperFragmentActivty.destroyed
					&& ((view.getLastVisiblePosition() * 3 >= recommendResources
							.size() - 3 && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount)) {
				isRecommendLoading = true;
				recommendProgressBar.setVisibility(View.VISIBLE);
				loadRecommendResources(null);
			}

		}
	}

	/* 专题 */
	public class TopicScrollListener extends PauseOnScrollListener {
		/**
		 * Separate 2000 ms throttle for this listener's no-more toast.
		 */
		private long toastInterval = 2000;
		private long lastToastTime;

		public TopicScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		/**
		 * Shows the no-more toast when the last row is visible and topicResources has reached
		 * topicTotal.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long l = System.currentTimeMillis();
			if (l - lastToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 最后一项
					if (topicResources.size() >= topicTotal) {
						lastToastTime = l;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		/**
		 * Loads the next topic page only when the last visible position is exactly the last topic
		 * index: with 10 topics and topicTotal 25 it fires at position 9. It also fires when all
		 * rows fit on screen.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			if (!isTopicLoading
					&& topicResources.size() < topicTotal
					&& !ShowWallpaperFragmentActivty.destroyed
					&& ((view.getLastVisiblePosition() == topicResources.size() - 1 && view
							.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount)) {
				isTopicLoading = true;
				topicProgressBar.setVisibility(View.VISIBLE);
				loadTopics();
			}

		}
	}

	/**
	 * Serves a fixed list of page views through the older View-based PagerAdapter callbacks; each
	 * page view is also its own key.
	 */
	public class ThemePagerAdapter extends PagerAdapter {

		public List<View> pages;

		String[] titles;

		public ThemePagerAdapter(List<View> pageViews, String[] titles2) {
			this.pages = pageViews;
			this.titles = titles2;
		}

		/**
		 * Does nothing, so pages the pager moves away from stay attached and keep their scroll
		 * state.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return pages.size();
		}

		/**
		 * Detaches the page from any previous parent before adding it at index 0, because a view
		 * can have only one parent; errors are printed and the page is still returned as its key.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			try {
				if (pages.get(arg1).getParent() != null) {
					((ViewGroup) pages.get(arg1).getParent())
							.removeView(pages.get(arg1));
				}
				((ViewPager) arg0).addView(pages.get(arg1), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pages.get(arg1);
		}

		/**
		 * The key is the view itself, so identity comparison is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * No adapter state is saved or restored.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Index must be within titles; with the three pages and three titles built in createPages
		 * they match one to one.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	/**
	 * handle resource changed
	 * 
	 */
	class ThemeHandler extends Handler {
		/**
		 * arg1 is the outcome (2 success, 1 failure) and arg2 the target. For every list target
		 * the loading indicators are hidden, the pull-to-refresh completed and the loading flag
		 * cleared first, so a new request can start however the load ended.
		 */
		@Override
		public void handleMessage(Message msg) {
			int what = msg.arg1;
			int type = msg.arg2;
			if (type == 1) { // new
				newProgressBar.setVisibility(View.GONE);
				newLoadingLayout.setVisibility(View.GONE);
				newRefresh.onRefreshComplete();
				isNewLoading = false;
				if (what == 2) {
					// The adapter is created on the first successful load with the fragment's list
					// and click listener and given the shared TaskExecutor; later successes only
					// notify it.
					if (newListView.getAdapter() == null) {
						newAdapter = new SpecialTopicAdapter2(getActivity(),
								newResources, gridClickListener, null);
						newAdapter.setListView(newListView);
						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						newAdapter.setLoader(taskExecutor);
						newListView.setAdapter(newAdapter);
						// An empty page after a success shows the empty text instead of the list.
						if (newResources.size() == 0) {
							newListView.setEmptyView(newEmptyText);
						}
					} else {
						newAdapter.notifyDataSetChanged();
						if (newResources.size() == 0) {
							newListView.setEmptyView(newEmptyText);
						}
					}
				} else if (what == 1) {
					// With items already shown a failure only toasts; with none, the list is
					// replaced by the error view, whose buttons open system settings or retry.
					if (!hasResources(newResources)) {
						newRefresh.setVisibility(View.GONE);
						newListView.setVisibility(View.GONE);
						newLoadingLayout.setVisibility(View.GONE);
						newErrorView.setVisibility(View.VISIBLE);
						newSetNetText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(getActivity());
							}
						});
						// Retry reloads the header data, shows the loading state again, and
						// restarts the list from page 1 with an empty list and the loading flag
						// set.
						newRetryText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadHomeTop();
								newErrorView.setVisibility(View.GONE);
								newRefresh.setVisibility(View.VISIBLE);
								newListView.setVisibility(View.VISIBLE);
								newLoadingLayout.setVisibility(View.VISIBLE);
								newPageIndex = 1;
								newResources.clear();
								isNewLoading = true;
								loadNewResources(null);
							}
						});
					}
				}
			} else if (type == 2) { // recommend
				// Same handling as the first list, using the second list's views and
				// listClickListener for its rows.
				recommendProgressBar.setVisibility(View.GONE);
				recommendLoadingLayout.setVisibility(View.GONE);
				recommendRefresh.onRefreshComplete();
				isRecommendLoading = false;
				if (what == 2) {
					if (recommendListView.getAdapter() == null) {
						recommendAdapter = new SpecialTopicAdapter2(
								getActivity(), recommendResources,
								listClickListener, null);
						recommendAdapter.setListView(recommendListView);
						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						recommendAdapter.setLoader(taskExecutor);
						recommendListView.setAdapter(recommendAdapter);
						if (recommendResources.size() == 0) {
							recommendListView.setEmptyView(recommendEmptyText);
						}
					} else {
						recommendAdapter.notifyDataSetChanged();
						if (recommendResources.size() == 0) {
							recommendListView.setEmptyView(recommendEmptyText);
						}
					}
				} else if (what == 1) {
					// Failure handling and retry match the first list, restarting the second list
					// from page 1.
					if (!hasResources(recommendResources)) {
						recommendRefresh.setVisibility(View.GONE);
						recommendListView.setVisibility(View.GONE);
						recommendLoadingLayout.setVisibility(View.GONE);
						recommendErrorView.setVisibility(View.VISIBLE);
						recommendSetNetText
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SystemUtils.openSettings(getActivity());
									}
								});
						recommendRetryText
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loadHomeTop();
										recommendErrorView
												.setVisibility(View.GONE);
										recommendRefresh
												.setVisibility(View.VISIBLE);
										recommendListView
												.setVisibility(View.VISIBLE);
										recommendLoadingLayout
												.setVisibility(View.VISIBLE);
										recommendPageIndex = 1;
										recommendResources.clear();
										isRecommendLoading = true;
										loadRecommendResources(null);
									}
								});
					}
				}
			} else if (type == 3) { // topic
				// Topic results follow the same pattern with SpecialTopicAdapter, which is given
				// the TaskExecutor through setTaskExecutor.
				topicProgressBar.setVisibility(View.GONE);
				topicLoadingLayout.setVisibility(View.GONE);
				topicRefresh.onRefreshComplete();
				isTopicLoading = false;
				if (what == 2) {
					if (topicListView.getAdapter() == null) {
						topicAdapter = new SpecialTopicAdapter(getActivity(),
								topicResources);
						topicAdapter.setListView(topicListView);
						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						topicAdapter.setTaskExecutor(taskExecutor);
						topicListView.setAdapter(topicAdapter);
						if (topicResources.size() == 0) {
							topicListView.setEmptyView(topicEmptyText);
						}
					} else {
						topicAdapter.notifyDataSetChanged();
						if (topicResources.size() == 0) {
							topicListView.setEmptyView(topicEmptyText);
						}
					}
				} else if (what == 1) {
					// Topic retry repeats loadTopics inline on its own thread after resetting the
					// page to 1 and clearing the list.
					if (!hasResources(topicResources)) {
						topicRefresh.setVisibility(View.GONE);
						topicListView.setVisibility(View.GONE);
						topicLoadingLayout.setVisibility(View.GONE);
						topicErrorView.setVisibility(View.VISIBLE);
						topicSetNetText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(getActivity());
							}
						});
						topicRetryText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadHomeTop();
								topicErrorView.setVisibility(View.GONE);
								topicRefresh.setVisibility(View.VISIBLE);
								topicListView.setVisibility(View.VISIBLE);
								topicLoadingLayout.setVisibility(View.VISIBLE);
								topicPageIndex = 1;
								topicResources.clear();
								isTopicLoading = true;
								// Same request, parse and post-then-send steps as loadTopics, so
								// items are appended before the success message is handled.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String result = StoreApi
												.requestSpecialList(
														getActivity(),
														topicPageIndex, 10, 5);
										if (result == null) {
											Message msg = new Message();
											msg.arg1 = 1;
											msg.arg2 = 3;
											handler.sendMessage(msg);
										} else {
											topicPageIndex++;
											Gson gson = new Gson();
											try {
												Message msg = new Message();
												SpecialTopicResourceList sList = gson
														.fromJson(result,
																SpecialTopicResourceList.class);
												if (sList != null) {
													topicTotal = sList.total;
													final List<Resource> tempList = new ArrayList<Resource>();
													for (int i = 0; i < sList.list
															.size(); i++) {
														tempList.add(sList.list
																.get(i));
													}
													handler.post(new Runnable() {
														@Override
														public void run() {
															topicResources.addAll(tempList);
														}
													});
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);
											} catch (Exception e) {
												e.printStackTrace();
												Message msg = new Message();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}
										}
									}
								}).start();
							}
						});
					}
				}
			} else if (type == 4) { // categories
				// Categories have no progress bar; only the loading layout is hidden before the
				// outcome is handled.
				categoryLoadingLayout.setVisibility(View.GONE);
				isCategoryLoading = false;
				categoryRefresh.onRefreshComplete();
				if (what == 2) {
					if (categoryListView.getAdapter() == null) {
						categoryAdapter = new WallpaperCategoryAdapter2(
								getActivity(), categoryResources,
								WallpaperCategoryAdapter2.TYPE_THREE,
								null);
						// Once categories load, the transparent selector set in createPages is
						// replaced by vol_item_pre.
						categoryListView.setSelector(R.drawable.vol_item_pre);
						categoryAdapter.attachToListView(categoryListView);
						categoryAdapter.setTaskExecutor(TaskExecutor.getInstance());
						categoryListView.setAdapter(categoryAdapter);
						if (categoryResources.size() == 0) {
							categoryListView.setEmptyView(categoryEmptyText);
						}
					} else {
						categoryAdapter.notifyDataSetChanged();
						if (categoryResources.size() == 0) {
							categoryListView.setEmptyView(categoryEmptyText);
						}
					}
				} else if (what == 1) {
					// Unlike the other lists, a category failure always replaces the list with the
					// error view, even if categories are already shown.
					categoryRefresh.setVisibility(View.GONE);
					categoryListView.setVisibility(View.GONE);
					categoryLoadingLayout.setVisibility(View.GONE);
					categoryErrorView.setVisibility(View.VISIBLE);

					categorySetNetText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtils.openSettings(getActivity());
						}
					});
					categoryRetryText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadHomeTop();
							categoryErrorView.setVisibility(View.GONE);
							categoryRefresh.setVisibility(View.VISIBLE);
							categoryListView.setVisibility(View.VISIBLE);
							categoryLoadingLayout.setVisibility(View.VISIBLE);
							categoryResources.clear();
							isCategoryLoading = true;
							// Category retry fetches subclasses with StoreApi.requestSubclass on a
							// thread rather than through Volley.
							new Thread(new Runnable() {
								@Override
								public void run() {
									String result = StoreApi.requestSubclass(
											getActivity(),
											50054);
									if (result == null) {
										Message msg = new Message();
										msg.arg1 = 1;
										msg.arg2 = 4;
										handler.sendMessage(msg);
									} else {
										Gson gson = new Gson();
										try {
											WallpaperSubclassResourceList wList = gson
													.fromJson(result,
															WallpaperSubclassResourceList.class);
											if (wList != null) {
												final List<Resource> tempList = new ArrayList<Resource>();
												for (int i = 0; i < wList.list
														.size(); i++) {
													tempList.add(wList.list
															.get(i));
												}
												// Append and success message are queued together in
												// one runnable, so the handler sees the new
												// categories; a null parse result sends no message.
												handler.post(new Runnable() {
													@Override
													public void run() {
														categoryResources.addAll(tempList);
														Message msg = new Message();
														msg.arg1 = 2;
														msg.arg2 = 4;
														handler.sendMessage(msg);
													}
												});
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.arg1 = 1;
											msg.arg2 = 4;
											handler.sendMessage(msg);
										}
									}
								}
							}).start();
						}
					});
				}
			} else if (type == 5) { // homeTop
				// Clearing the request flag on any outcome lets loadHomeTop try again after a
				// failure; only success marks the data as loaded.
				isHomeTopRequesting = false;
				if (what == 2) {
					isHomeTopLoaded = true;
					// The daily-hot text takes the first home-top entry's name only when the list
					// is non-empty; the other two labels are set to fixed text.
					if (homeTopList != null && !homeTopList.isEmpty()) {
						topDailyHotText.setText(homeTopList.get(0).name);
					}
					topRecommendText.setText("专题");
					topTopicText.setText("DIY主题");
				}
			}
		}
	}

	/**
	 * One listener class for the top-bar buttons and the list header, dispatching on the clicked
	 * view's id.
	 */
	public class TopBarClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// The two title ids move the pager one step from currentIndex depending on currentTab;
			// any other tab value does nothing.
			if (viewId == R.id.tv_new_title) { // 最新
				switch (currentTab) {
				case 1:
					viewPager.setCurrentItem(currentIndex - 1);
					break;
				case 2:
					viewPager.setCurrentItem(currentIndex + 1);
					break;

				default:
					break;
				}
			} else if (viewId == R.id.tv_recommend_title) { // 热门
				switch (currentTab) {
				case 0:
					viewPager.setCurrentItem(currentIndex + 1);
					break;
				case 2:
					viewPager.setCurrentItem(currentIndex - 1);
					break;

				default:
					break;
				}
			} else if (viewId == R.id.theme_top_title_menu) {
				// Toggles the static menu drawer of ShowWallpaperFragmentActivty.
				ShowWallpaperFragmentActivty.menuDrawer.toggleMenu();
			} else if (viewId == R.id.ranking_list) { // 排行榜
				// Opens the ranking screen with type 3.
				Intent intent = new Intent(getActivity(), DWMRankActivity.class);
				intent.putExtra("type", 3);
				getActivity().startActivity(intent);
			} else if (viewId == R.id.top_daily_hot) { // 每日更新
				// Before home-top data arrives, openHomeTop(null) shows a toast instead of opening
				// anything.
				if (homeTopList != null && !homeTopList.isEmpty()) {
					openHomeTop(homeTopList.get(0));
				} else {
					openHomeTop(null);
				}
			} else if (viewId == R.id.top_recommend) {  //专题
				// Opens TopicActivity with the fixed topic type 10003.
				Intent intent = new Intent(getActivity(), TopicActivity.class);
				intent.putExtra(TopicActivity.topicTypeExtra, 10003);
				getActivity().startActivity(intent);
			} else if (viewId == R.id.top_topic) { // DIY主题
				Intent intent = new Intent(getActivity(), DIYActivity.class);
				getActivity().startActivity(intent);
			} else if (viewId == R.id.title_tv) {
				scrollToTop();
			} else if (viewId == R.id.theme_top_title_search) { //搜索
				Intent intent = new Intent(getActivity(), ThemeResSearch.class);
				intent.putExtra("resType", "theme");
				// The search screen is always opened for themes; on the category page it also gets
				// theme_class 1.
				if (currentTab == 2) {
					intent.putExtra("theme_class", 1);
				}
				getActivity().startActivityForResult(intent, 110);
			}
		}

	}
}
