/*
 * Builds the wallpaper store screen: a tab strip over a ViewPager holding three list pages
 * (newest, most popular and categories), a header of shortcut entries on the newest list, and a
 * top bar with search and menu buttons. Each list is filled by a Volley POST whose response or
 * error listener updates the shared resource lists and posts a Message to LoadHandler, with arg1
 * holding the load state, arg2 the list type and obj an optional LoadCallback. LoadHandler clears
 * the matching requesting flag, creates the list adapter on the first success or notifies it
 * later, and switches between the loading, list and failure layouts. Loads start on the first
 * selection of a pager page, on pull-to-refresh of the current page, when a scroll listener nears
 * the end of a list, and through onLoadMore from the preview activity, which reads the same list
 * objects this fragment appends to. A topic page with its own request and scroll paging is also
 * built, but only three pages are handed to the pager.
 */
package com.jalvaza.store.context.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.astuetz.PagerSlidingTabStrip;
import com.jalvaza.imagediy.common.util.DensityUtils;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperCategoryAdapter;
import com.jalvaza.store.adapter.WallpaperPairAdapter;
import com.jalvaza.store.adapter.WallpaperTopicAdapter;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.LoadMoreListener;
import com.jalvaza.store.context.WallpaperList;
import com.jalvaza.store.context.WallpaperListTwo;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.context.WallpaperResSearch;
import com.jalvaza.store.context.WallpaperTopicListTwo;
import com.jalvaza.store.model.HomeTopResourceList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.model.WallpaperSubclassResource;
import com.jalvaza.store.model.WallpaperSubclassResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener passed to the category adapter (see onClick) and as the
 * LoadMoreListener handed to WallpaperPreviewActivity, so the preview can ask for further pages of
 * the list it shows.
 */
public class WallpaperStoreFragment extends WallpaperBaseFragment implements OnClickListener, LoadMoreListener {

	/**
	 * Load states travel in Message.arg1 to LoadHandler; LOAD_STATE_FALSE and LOAD_STATE_SUCCESS
	 * are also passed as the second argument of LoadCallback.onLoadResult when no request is sent.
	 */
	private static final int LOAD_STATE_FALSE = 1;
	private static final int LOAD_STATE_SUCCESS = 2;
	/**
	 * List types travel in Message.arg2 and pick the branch of LoadHandler.handleMessage;
	 * LOAD_HOME_TOP below shares that numbering.
	 */
	private static final int LOAD_TYPE_CATEGORY = 1;
	private static final int LOAD_TYPE_NEW = 2;
	private static final int LOAD_TYPE_RECOMMEND = 3;
	private static final int LOAD_TYPE_TOPIC = 4;

	private static final int LOAD_HOME_TOP = 5;
	private ListView categoryListView;
	private PullToRefreshListView categoryList;
	private RelativeLayout categoryPage;
	private TextView categoryReloadText;
	private LinearLayout categoryLoadingLayout;
	private TextView categorySetNetText;
	private LinearLayout categoryFalseLayout;
	private TextView categoryEmptyText;

	private ImageView searchButton;
	private ImageView menuButton;

	private PagerSlidingTabStrip tabStrip;

	private TextView rankingListText;
	private TextView dailyHotText;
	private TextView recommendText;
	private TextView topicText;

	public ViewPager viewPager;

	private ListView newListView;
	private TextView newReloadText;

	private TextView newSetNetText;
	private TextView newEmptyText;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static WallpaperStoreFragment instance;
	private LinearLayout newLoadingLayout;
	private LinearLayout newFalseLayout;
	private PullToRefreshListView newList;
	private View rootView;

	private LinearLayout topicLoadingLayout;
	private LinearLayout topicFalseLayout;
	private TextView topicReloadText;

	private TextView topicSetNetText;

	private OnClickListener newClickListener;
	private long lastToastTime;
	private TextView topicEmptyText;

	/**
	 * Pager pages in tab order; the index of each view here is the page position used by
	 * currentPage, onPullRefresh and scrollCurrentListToTop (0 newest, 1 popular, 2 categories).
	 */
	private List<View> pageViews;
	private RelativeLayout newPage;
	private RelativeLayout recommendPage;
	private RelativeLayout topicPage;
	private ListView recommendListView;
	private ListView topicListView;
	private WallpaperPairAdapter recommendAdapter;
	private LinearLayout recommendLoadingLayout;
	private LinearLayout recommendFalseLayout;
	private TextView recommendReloadText;
	private TextView recommendSetNetText;
	private TextView recommendEmptyText;
	private WallpaperPairAdapter newAdapter;
	private PullToRefreshListView recommendList;
	private WallpaperCategoryAdapter categoryAdapter;
	private PullToRefreshListView topicList;
	private WallpaperTopicAdapter topicAdapter;
	private ProgressBar newProgress;
	private ProgressBar topicProgress;
	private ProgressBar recommendProgress;
	/**
	 * Filled together with homeTopList and homeTopSubclass by the home-top response;
	 * homeTopSubclass stays null until that request succeeds, which ClickHandler checks before
	 * opening the daily-hot category.
	 */
	private WallpaperResource specialResource;

	private List<WallpaperResource> homeTopList;
	private WallpaperSubclassResource homeTopSubclass;
	/**
	 * Created in onCreateView on the thread that builds the view, so every posted load result is
	 * handled on that thread's looper where the views may be touched.
	 */
	private Handler handler;
	private RequestQueue requestQueue;
	/**
	 * Requesting flags are set before a request is sent and cleared only in LoadHandler, so while
	 * one is true the paging, scroll and refresh paths skip sending another request for that list.
	 */
	private boolean categoryRequesting;
	private boolean newRequesting;
	private boolean topicRequesting;
	private boolean destroyed;
	/**
	 * Loaded flags are set on any response, even an empty body; PageChangeListener starts the
	 * first load for a page only while its flag is false.
	 */
	private boolean categoryLoaded;
	private boolean newLoaded;
	private boolean topicLoaded;
	RelativeLayout wallpaperPaddingLayout;

	/**
	 * Totals reported by the server; they stay 0 until the first response, so loadNewResources and
	 * loadRecommendResources send nothing before the first page has arrived through another path.
	 */
	private int newTotal = 0;
	private int recommendTotal = 0;
	private int topicTotal = 0;
	private int pageOffset = 0;
	public int lastPage = 0;
	public int currentPage = 0;
	private int pageCount = 3;
	private List<Resource> newResources = new ArrayList<Resource>();
	private List<Resource> recommendResources = new ArrayList<Resource>();
	private List<Resource> categoryResources = new ArrayList<Resource>();
	private List<Resource> topicResources = new ArrayList<Resource>();
	private boolean recommendRequesting = false;
	private boolean recommendLoaded = false;
	/**
	 * Next page number to request, starting at 1; each response listener advances it, whether or
	 * not the body could be read.
	 */
	private int newPageNumber = 1;
	private int recommendPageNumber = 1;
	private int topicPageNumber = 1;
	private boolean homeTopLoaded = false;
	private boolean homeTopRequesting = false;

	/**
	 * Click handler for items of the popular list whose view tag holds the item index. It hands
	 * the fragment's own list object to the preview, so pages appended later through onLoadMore
	 * become visible to the preview without copying.
	 */
	private OnClickListener recommendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			Intent intent = new Intent();
			WallpaperPreviewActivity.resources = recommendResources;
			WallpaperPreviewActivity.sharedHelper = WallpaperStoreFragment.this;
			intent.setClass(getActivity(), WallpaperPreviewActivity.class);
			intent.putExtra("position", index);
			// The type extra matches the type value onLoadMore expects: 1 selects the popular
			// list, 0 the newest list.
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before the view exists, so readers of instance may see it while rootView is
		// still null.
		instance = this;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is inflated only once per fragment instance; later calls reuse rootView
		// with its pages, adapters and loaded data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.wallpaper_store, container,
					false);
			handler = new LoadHandler();

			// The request queue is built on the application context so it does not keep the
			// activity reachable.
			requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity()
					.getApplicationContext());
			wallpaperPaddingLayout=(RelativeLayout) rootView.findViewById(R.id.RelativeWallPaperPaddingLayout);
			tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.sliding_tabs);
			initTopBar();
			initPages(inflater);
			initScrollListeners();
			initRefreshListeners();
			initItemListeners();
			// Only the home-top data is requested here; the newest list itself is first requested
			// when the pager reports page 0 as selected in initPages.
			requestHomeTop();
		} else {
			// A reused rootView may still be attached to the container of an earlier view
			// creation, and a view can have only one parent, so it is detached before being
			// returned.
			if (rootView.getParent() != null) {
				ViewGroup contain = (ViewGroup) rootView.getParent();
				contain.removeView(rootView);
			}
		}

		return rootView;
	}




	@Override
	public void setTopPadding(int vHeight) {
		// Replaces the layout params with full width and the given height; any rules the layout
		// params carried before are dropped along with them.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, vHeight);
		wallpaperPaddingLayout.setLayoutParams(layoutParams);
	}



	@Override
	public void onDestroy() {
		// Responses that arrive after this point are ignored by LoadHandler because of this flag.
		destroyed = true;
		// These lists are the same objects given to WallpaperPreviewActivity.resources, so
		// clearing them also empties what that class references.
		newResources.clear();
		recommendResources.clear();
		categoryResources.clear();
		topicResources.clear();

		pageViews.clear();
		viewPager = null;
		super.onDestroy();
	}

	
	private void initTopBar() {
		searchButton = (ImageView) rootView.findViewById(R.id.wallpaper_top_title_search);
		menuButton = (ImageView) rootView.findViewById(R.id.wallpaper_top_title_menu);
		// Each button gets its own ClickHandler; the handler holds no state, it only branches on
		// the clicked view id.
		searchButton.setOnClickListener(new ClickHandler());
		menuButton.setOnClickListener(new ClickHandler());
	}

	/**
	 * 三个页面的样式基本上是一样的。
	 */
	private void initPages(LayoutInflater inflater) {
		// The popular page reuses the newest page layout and the category and topic pages follow
		// the same pattern: a loading layout, a failure layout with reload and network-settings
		// texts, an empty text and a pull-to-refresh list whose inner ListView is kept separately.
		categoryPage = (RelativeLayout) inflater.inflate(
				R.layout.wallpaper_category, null);
		categoryLoadingLayout = (LinearLayout) categoryPage
				.findViewById(R.id.category_loading);
		categoryFalseLayout = (LinearLayout) categoryPage
				.findViewById(R.id.category_false);
		categoryReloadText = (TextView) categoryPage
				.findViewById(R.id.category_reflash);
		categorySetNetText = (TextView) categoryPage
				.findViewById(R.id.category_set_ne);
		categoryEmptyText = (TextView) categoryPage
				.findViewById(R.id.category_empty);
		categoryList = (PullToRefreshListView) categoryPage
				.findViewById(R.id.grid_wallpaper_category);
		categoryListView = categoryList.getRefreshableView();
		// A fully transparent selector hides the list's pressed and focused highlight.
		categoryListView.setSelector(new ColorDrawable(0));

		newPage = (RelativeLayout) inflater.inflate(
				R.layout.new_wallpaper_two, null);
		newProgress = (ProgressBar) newPage.findViewById(R.id.pb_new_loading);
		newLoadingLayout = (LinearLayout) newPage
				.findViewById(R.id.new_loading);
		newFalseLayout = (LinearLayout) newPage.findViewById(R.id.new_false);
		newReloadText = (TextView) newPage.findViewById(R.id.new_reflash);
		newSetNetText = (TextView) newPage.findViewById(R.id.new_set_net);
		newEmptyText = (TextView) newPage.findViewById(R.id.new_empty);
		newList = (PullToRefreshListView) newPage
				.findViewById(R.id.pull_refresh_list_new_wallpaper);
		newListView = newList.getRefreshableView();
		newListView.setSelector(new ColorDrawable(0));
		// Header with the ranking, daily-hot, special and live-wallpaper shortcuts; its texts are
		// replaced once the home-top request succeeds.
		View rankingView = inflater.inflate(R.layout.top_layout, null);
		rankingListText = (TextView) rankingView
				.findViewById(R.id.ranking_list);
		dailyHotText = (TextView) rankingView.findViewById(R.id.top_daily_hot);
		topicText = (TextView) rankingView.findViewById(R.id.top_topic);
		recommendText = (TextView) rankingView.findViewById(R.id.top_recommend);
		rankingListText.setOnClickListener(new ClickHandler());
		dailyHotText.setOnClickListener(new ClickHandler());
		recommendText.setOnClickListener(new ClickHandler());
		topicText.setOnClickListener(new ClickHandler());
		// The header is added as not selectable and occupies position 0 of the newest ListView, so
		// list positions there are one more than item rows.
		newListView.addHeaderView(rankingView, null, false);

		// Because the same layout is inflated again, the same ids are looked up inside this
		// separate tree, giving the popular page its own independent views.
		recommendPage = (RelativeLayout) inflater.inflate(
				R.layout.new_wallpaper_two, null);
		recommendProgress = (ProgressBar) recommendPage
				.findViewById(R.id.pb_new_loading);
		recommendLoadingLayout = (LinearLayout) recommendPage
				.findViewById(R.id.new_loading);
		recommendFalseLayout = (LinearLayout) recommendPage
				.findViewById(R.id.new_false);
		recommendReloadText = (TextView) recommendPage
				.findViewById(R.id.new_reflash);
		recommendSetNetText = (TextView) recommendPage
				.findViewById(R.id.new_set_net);
		recommendEmptyText = (TextView) recommendPage
				.findViewById(R.id.new_empty);
		recommendList = (PullToRefreshListView) recommendPage
				.findViewById(R.id.pull_refresh_list_new_wallpaper);
		recommendListView = recommendList.getRefreshableView();
		recommendListView.setSelector(new ColorDrawable(0));

		// Built like the other pages, but not placed in pageViews below.
		topicPage = (RelativeLayout) inflater.inflate(R.layout.topic_wallpaper,
				null);
		topicProgress = (ProgressBar) topicPage
				.findViewById(R.id.pb_topic_loading);
		topicLoadingLayout = (LinearLayout) topicPage
				.findViewById(R.id.topic_loading);
		topicFalseLayout = (LinearLayout) topicPage
				.findViewById(R.id.topic_false);
		topicReloadText = (TextView) topicPage
				.findViewById(R.id.topic_reflash);
		topicSetNetText = (TextView) topicPage
				.findViewById(R.id.topic_set_net);
		topicEmptyText = (TextView) topicPage.findViewById(R.id.topic_empty);
		topicList = (PullToRefreshListView) topicPage
				.findViewById(R.id.grid_topic_wallpaper);
		topicListView = topicList.getRefreshableView();
		topicListView.setSelector(new ColorDrawable(0));

		viewPager = (ViewPager)rootView.findViewById(com.android.volley.R.id.view_pager);
		pageViews = new ArrayList<View>();
		pageViews.add(newPage);
		pageViews.add(recommendPage);
		pageViews.add(categoryPage);
		// Titles are matched to pages by index: newest, most popular and categories.
		String[] titles = { "最 新", "最 热", "分 类" };
		ResourcePagerAdapter adapter = new ResourcePagerAdapter(pageViews,
				titles);
		viewPager.setAdapter(adapter);

		// Selecting page 1 before the listener is attached and then page 0 after it makes the
		// pager report a change of selection, so onPageSelected(0) fires and starts the first load
		// of the newest list.
		viewPager.setCurrentItem(1);

		viewPager.addOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
		
		// The indicator height is converted from 1.5 dp to pixels for the current screen density.
		tabStrip.setIndicatorHeight(DensityUtils.dpToPx(1.5f));
		tabStrip.setTabPaddingLeftRight(0);
		tabStrip.setLineWidth("文  字");
		tabStrip.setViewPager(viewPager);
	}

	private void initScrollListeners() {
		// Each listener pauses the image loader while scrolling and flinging, and also drives
		// paging and the no-more-results toast for its list.
		newListView.setOnScrollListener(new NewScrollListener(ImageLoader.getInstance(),
				true, true));
		recommendListView
				.setOnScrollListener(new RecommendScrollListener(ImageLoader
						.getInstance(), true, true));
		topicListView.setOnScrollListener(new TopicScrollListener(
				ImageLoader.getInstance(), true, true));
	}

	private void initRefreshListeners() {
		// Every refresh listener calls onPullRefresh, which acts on currentPage rather than on the
		// list that was pulled.
		newList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullRefresh();
			}
		});
		// The popular list refreshes from the start on a pull in either direction.
		recommendList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						onPullRefresh();
					}

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						onPullRefresh();
					}
				});
		topicList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// Pulling up on the topic and category lists does nothing; only a pull down reloads.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullRefresh();
			}
		});
		categoryList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullRefresh();
			}
		});
	}

	private void initItemListeners() {
		categoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts any header views from the adapter position; a negative result, as when
				// a header itself is reported, is clamped to the first category.
				int index = position
						- categoryListView.getHeaderViewsCount();
				if (index < 0) {
					index = 0;
				}

				Intent intent = new Intent();
				intent.putExtra("categoryName",
						((WallpaperSubclassResource) categoryResources.get(index)).getClassName());
				intent.putExtra("categoryId", ((WallpaperSubclassResource) categoryResources.get(index))
						.getClassId());
				// The category screen is opened only while WallpaperListTwo reports no categories;
				// otherwise the click does nothing. Its categories are set through the static
				// addCategories before the activity starts.
				if (!WallpaperListTwo.hasCategories) {
					intent.setClass(getActivity(), WallpaperListTwo.class);
					WallpaperListTwo.addCategories(((WallpaperSubclassResource) categoryResources.get(index)).subClass,
							Integer.parseInt(((WallpaperSubclassResource) categoryResources.get(index))
									.getClassId()));
					startActivity(intent);
				}
			}

		});

		// Click handler for the newest list, given to its adapter; the view tag holds the item
		// index. The list object and this fragment are shared through static fields of the preview
		// activity, and type 0 routes later load requests to the newest list.
		newClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Intent intent = new Intent();
				WallpaperPreviewActivity.resources = newResources;
				WallpaperPreviewActivity.sharedHelper = WallpaperStoreFragment.this;
				intent.setClass(getActivity(), WallpaperPreviewActivity.class);
				intent.putExtra("position", index);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		};

		// The popular ListView has no header view, so the adapter position is passed to the
		// preview without adjustment.
		recommendListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				WallpaperPreviewActivity.resources = recommendResources;
				WallpaperPreviewActivity.sharedHelper = WallpaperStoreFragment.this;
				intent.setClass(getActivity(), WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		});

		// Opens the topic detail screen for the clicked topic; open_more is always true from here.
		topicListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("topicName", ((WallpaperResource) topicResources.get(position)).name);
				intent.putExtra("topicId", ((WallpaperResource) topicResources.get(position)).id);
				intent.putExtra("describle", ((WallpaperResource) topicResources.get(position)).info);
				intent.putExtra("topicIcon",
						((WallpaperResource) topicResources.get(position)).img_url);
				intent.putExtra("open_more", true);
				intent.setClass(getActivity(), WallpaperTopicListTwo.class);
				startActivity(intent);
			}

		});
	}

	/**
	 * Loads the next page of the newest list, for scrolling and for the preview. It sends a
	 * request only when none is pending and the server total exceeds the items held. With a
	 * pending request it reports (false, LOAD_STATE_FALSE) to the callback at once; when all items
	 * are held it reports (false, LOAD_STATE_SUCCESS). When a request is sent, the callback is
	 * answered later by LoadHandler with (true, 0) on success.
	 */
	private void loadNewResources(final LoadCallback callback) {

		if (!newRequesting
				&& newTotal > newResources.size()) {
			newRequesting = true;
			// The small progress bar stays visible until LoadHandler handles the result of this
			// request.
			newProgress.setVisibility(View.VISIBLE);
			final int offsetCount = 16;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("machine", StorageConfig.deviceBrand);
				jsonObject.put("curPage", newPageNumber);
				jsonObject.put("offsetCount", offsetCount);
				jsonObject.put("type", "new");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {

				@Override
				public void onResponse(WallpaperResourceList obj) {
					// The callback rides in Message.obj so LoadHandler can answer it on the
					// handler's thread after the list has been updated.
					Message message = new Message();
					message.obj = callback;
					newLoaded = true;
					// The page counter advances before the body is checked, so a response without
					// a body still moves to the next page.
					newPageNumber++;
					if (obj != null) {
						// The server total replaces the stored one on each page, so later guards
						// compare against the latest count.
						newTotal = obj.total;
						for (int i = 0; i < obj.list.size(); i++) {
							newResources.add(obj.list.get(i));
						}
						message.arg1 = LOAD_STATE_SUCCESS;

					} else {
						message.arg1 = LOAD_STATE_FALSE;
					}
					message.arg2 = LOAD_TYPE_NEW;
					handler.sendMessage(message);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// This failure message carries no callback, so a caller of loadNewResources
					// receives no answer when the request fails.
					Message message = new Message();
					message.arg1 = LOAD_STATE_FALSE;
					message.arg2 = LOAD_TYPE_NEW;
					handler.sendMessage(message);
				}
			};
			ApiRequests
					.postRequest(requestQueue, StoreApi.pathUrl(
							"http://api.wallpaper-store.example/wallpaper/default/",
							"getlist"),
							jsonObject, WallpaperResourceList.class, listener,
							errorListener);
		} else if (newRequesting) {
			if (callback != null) {
				callback.onLoadResult(false, LOAD_STATE_FALSE);
			}
		}else if(newTotal <= newResources.size()){
			if (callback != null) {
				callback.onLoadResult(false, LOAD_STATE_SUCCESS);
			}
		}
	}

	/**
	 * 加载最热壁纸
	 */

	private void loadRecommendResources(final LoadCallback callback) {
		// Same flow as loadNewResources for the popular list: nothing is sent until recommendTotal
		// is known, and the callback is answered at once when a request is pending or all items
		// are held.
		if (!recommendRequesting
				&& recommendTotal > recommendResources.size()) {
			recommendRequesting = true;
			recommendProgress.setVisibility(View.VISIBLE);
			final int offsetCount = 16;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("machine", StorageConfig.deviceBrand);
				jsonObject.put("curPage", recommendPageNumber);
				jsonObject.put("offsetCount", offsetCount);
				jsonObject.put("type", "recommend");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {

				@Override
				public void onResponse(WallpaperResourceList obj) {
					recommendLoaded = true;
					recommendPageNumber++;
					Message message = new Message();
					message.obj = callback;
					if (obj != null) {
						recommendTotal = obj.total;
						for (int i = 0; i < obj.list.size(); i++) {
							recommendResources.add(obj.list.get(i));
						}
						message.arg1 = LOAD_STATE_SUCCESS;
					} else {
						message.arg1 = LOAD_STATE_FALSE;
					}
					message.arg2 = LOAD_TYPE_RECOMMEND;
					handler.sendMessage(message);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Message message = new Message();
					// Unlike the newest list, a failed popular request passes the callback to
					// LoadHandler, so it is answered there once the failure is handled.
					message.obj = callback;
					message.arg1 = LOAD_STATE_FALSE;
					message.arg2 = LOAD_TYPE_RECOMMEND;
					handler.sendMessage(message);
				}
			};
			ApiRequests
					.postRequest(requestQueue, StoreApi.pathUrl(
							"http://api.wallpaper-store.example/wallpaper/default/",
							"getlist"),
							jsonObject, WallpaperResourceList.class, listener,
							errorListener);
		} else if (recommendRequesting) {
			if (callback != null) {
				callback.onLoadResult(false, LOAD_STATE_FALSE);
			}
		}else if(recommendTotal <= recommendResources.size()){
			if (callback != null) {
				callback.onLoadResult(false, LOAD_STATE_SUCCESS);
			}
		}

	}

	/**
	 * 点击分类的处理方法
	 */

	@Override
	public void onClick(View v) {
		// Handles clicks from category cells. The category index comes from the parent view's tag
		// when set, otherwise from the clicked view's own tag; with neither tag set the click is
		// ignored.
		Logger.log("on click category --- > " + v.getTag());
		if ((((View) v.getParent()).getTag() == null)
				&& (v.getTag() == null)) {
			return;
		}

		int parentIndex = 0;
		if ((((View) v.getParent()).getTag() != null)) {
			parentIndex = (Integer) ((View) v.getParent()).getTag();
		} else {
			parentIndex = (Integer) v.getTag();
		}
		// index falls back to parentIndex when the clicked view has no tag; it is only written to
		// the log, while the category extras are read at parentIndex.
		int index = v.getTag() != null ? (Integer) v.getTag() : parentIndex;
		Intent intent = new Intent();
		Logger.log("on click category --- > " + index + " "
				+ ((WallpaperSubclassResource) categoryResources.get(parentIndex)).getClassName() + " "
				+ ((WallpaperSubclassResource) categoryResources.get(parentIndex)).getClassId());
		intent.putExtra("categoryName",
				((WallpaperSubclassResource) categoryResources.get(parentIndex)).getClassName());
		intent.putExtra("categoryId", ((WallpaperSubclassResource) categoryResources.get(parentIndex))
				.getClassId());


		// On SDK versions below 11 the simpler list screen is opened without its categories;
		// otherwise the category's subclasses are registered through
		// WallpaperListTwo.addCategories before starting that screen.
		if (StorageConfig.sdkVersion < 11) {
			intent.setClass(getActivity(), WallpaperList.class);
		} else {
			intent.setClass(getActivity(), WallpaperListTwo.class);
			WallpaperListTwo.addCategories(((WallpaperSubclassResource) categoryResources.get(parentIndex)).subClass,
					Integer.parseInt(((WallpaperSubclassResource) categoryResources.get(parentIndex))
							.getClassId()));
		}
		startActivity(intent);
	}

	/**
	 * 列表已有数据时只提示请求失败（最多每 5 秒一次），返回 true。
	 */
	private boolean hasResources(List<Resource> list) {
		// An empty list returns false, and LoadHandler then replaces the list with the failure
		// layout; a non-empty list keeps its content on screen and only gets the rate-limited
		// toast.
		if (list.size() == 0) {
			return false;
		}
		long currentMillis = System.currentTimeMillis();
		// The 5000 ms window is shared by all lists through lastToastTime, so failures of
		// different lists within 5 seconds show one toast.
		if (currentMillis - lastToastTime > 5000) {
			lastToastTime = currentMillis;
			Toast.makeText(getActivity(), R.string.request_fail,
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	private void openLiveWallpaper() {
		getActivity()
				.startActivity(
						new Intent(getActivity(),
								LiveWallpaperActivity.class));
	}

	private void scrollCurrentListToTop() {
		// Cases follow the pager order set in initPages; any other value of currentPage scrolls
		// nothing.
		switch (currentPage) {
		case 0:
			newListView.setSelection(0);
			break;
		case 1:
			recommendListView.setSelection(0);
			break;
		case 2:
			categoryListView.setSelection(0);
			break;
		}
	}



	private void openTopic(WallpaperResource topic) {
		// With a null topic no screen opens: the toast asks to retry when there is no network, or
		// to wait when the network is up but the data has not arrived.
		if (topic != null) {
			Intent intent = new Intent();
			intent.putExtra("topicName", topic.name);
			intent.putExtra("topicId", topic.id);
			intent.putExtra("describle", topic.info);
			intent.putExtra("topicIcon", topic.img_url);
			intent.putExtra("top_type", topic.type);
			intent.putExtra("open_more", true);
			intent.setClass(getActivity(), WallpaperTopicListTwo.class);
			startActivity(intent);
		} else {
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_tryAgain,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.waitting,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void onTabSelected(int position) {

	}

	/**
	 * Keeps all page views alive for the fragment's lifetime: destroyItem leaves them in place and
	 * instantiateItem adds the same stored view again.
	 */
	public class ResourcePagerAdapter extends PagerAdapter {
		public List<View> pageViews;
		public String[] pageTitles;

		public ResourcePagerAdapter(List<View> views, String[] titles) {
			pageViews = views;
			pageTitles = titles;
		}

		/**
		 * Pages are never removed here, so their lists and scroll positions persist while other
		 * pages are shown.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			System.out.println("instantiateItem  position: " + position);
			// A page view can already be inside a container from an earlier instantiation, so it
			// is removed from there before being added to the pager.
			if (pageViews.get(position).getParent() != null) {
				ViewGroup contain = (ViewGroup) pageViews.get(position)
						.getParent();
				contain.removeView(pageViews.get(position));
			}
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state; pages are rebuilt from the
			// stored views.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

	}

	@Override
	public boolean onLoadMore(int type, LoadCallback callback) {
		// Type 0 loads the newest list and type 1 the popular list, matching the type extra given
		// to the preview activity; other types do nothing. The result is reported through the
		// callback, and the return value is always false.
		if (type == 0) {
			loadNewResources(callback);
		} else if (type == 1) {
			loadRecommendResources(callback);
		}
		return false;
	}

	private void refreshNewResources() {
		// Restarts the newest list from page 1. The flag is set here because requestNewResources
		// does not check or set it; the old items stay visible until the response arrives.
		newRequesting = true;
		newPageNumber = 1;
		// The clear runs inside the response listener, before the new page is appended, so a
		// failed refresh leaves the old items in place.
		requestNewResources(new Callback() {

			@Override
			public void onDone() {
				newResources.clear();
			}
		});
	}

	private void refreshRecommendResources() {
		// Same restart for the popular list; the old items are cleared only when the first page
		// comes back.
		recommendRequesting = true;
		recommendPageNumber = 1;
		System.out.println("assadasd:totototo:");
		requestRecommendResources(new Callback() {

			@Override
			public void onDone() {
				recommendResources.clear();
			}
		});
	}

	/**
	 * Sends one request for the page in newPageNumber without checking or setting newRequesting;
	 * callers handle the flag, and LoadHandler clears it.
	 */
	private void requestNewResources(final Callback callback) {
		final int offsetCount = 16;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("machine", StorageConfig.deviceBrand);
			jsonObject.put("curPage", newPageNumber);
			jsonObject.put("offsetCount", offsetCount);
			jsonObject.put("type", "new");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {

			@Override
			public void onResponse(WallpaperResourceList obj) {
				Message message = new Message();
				// onDone runs before the new page is appended, which is what lets a refresh clear
				// the old items without removing the new ones.
				if (callback != null) {
					callback.onDone();
				}
				newLoaded = true;
				newPageNumber++;
				if (obj != null) {
					newTotal = obj.total;

					// Items are gathered into a typed list first and then appended in one addAll.
					List<WallpaperResource> resources = new ArrayList<WallpaperResource>();
					for (int i = 0; i < obj.list.size(); i++) {
						resources.add(obj.list.get(i));
					}
					newResources.addAll(resources);

					message.arg1 = LOAD_STATE_SUCCESS;

				} else {
					message.arg1 = LOAD_STATE_FALSE;
				}
				message.arg2 = LOAD_TYPE_NEW;
				handler.sendMessage(message);
			}
		};

		// The callback is not run on failure, so a refresh that fails keeps the items already
		// shown.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.arg1 = LOAD_STATE_FALSE;
				message.arg2 = LOAD_TYPE_NEW;
				handler.sendMessage(message);
			}
		};
		ApiRequests.postRequest(requestQueue,
				StoreApi.pathUrl("http://api.wallpaper-store.example/wallpaper/default/",
						"getlist"), jsonObject,
				WallpaperResourceList.class, listener, errorListener);
	}

	private void requestRecommendResources(final Callback callback) {
		final int offsetCount = 16;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("machine", StorageConfig.deviceBrand);
			jsonObject.put("curPage", recommendPageNumber);
			jsonObject.put("offsetCount", offsetCount);
			jsonObject.put("type", "recommend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {

			@Override
			public void onResponse(WallpaperResourceList obj) {
				recommendLoaded = true;
				recommendPageNumber++;
				Message message = new Message();
				// As with the newest list, onDone must run before the append so a refresh clears
				// only the old items.
				if (callback != null) {
					callback.onDone();
				}
				if (obj != null) {
					recommendTotal = obj.total;
					for (int i = 0; i < obj.list.size(); i++) {
						recommendResources.add(obj.list.get(i));
					}
					message.arg1 = LOAD_STATE_SUCCESS;
				} else {
					message.arg1 = LOAD_STATE_FALSE;
				}
				message.arg2 = LOAD_TYPE_RECOMMEND;
				handler.sendMessage(message);
				System.out.println("assadasd:msg.arg1:" + message.arg1);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.arg1 = LOAD_STATE_FALSE;
				message.arg2 = LOAD_TYPE_RECOMMEND;
				handler.sendMessage(message);
			}
		};
		ApiRequests.postRequest(requestQueue, StoreApi.pathUrl(
				"http://api.wallpaper-store.example/wallpaper/default/", "getlist"),
				jsonObject, WallpaperResourceList.class, listener, errorListener);
	}

	/**
	 * Requests the next page of topics from the special index path; topicRequesting is set by the
	 * callers and cleared in LoadHandler.
	 */
	private void requestTopicResources() {
		final int offsetCount = 16;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("offsetCount", offsetCount);
			jsonObject.put("curPage", topicPageNumber);
			jsonObject.put("sessionid", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {

			@Override
			public void onResponse(WallpaperResourceList obj) {
				topicLoaded = true;
				topicPageNumber++;
				Message message = new Message();
				if (obj != null) {
					topicTotal = obj.total;
					List<WallpaperResource> resources = new ArrayList<WallpaperResource>();
					for (int i = 0; i < obj.list.size(); i++) {
						resources.add(obj.list.get(i));
					}
					// Pages are appended; callers that restart the list clear topicResources and
					// reset topicPageNumber first.
					topicResources.addAll(resources);
					message.arg1 = LOAD_STATE_SUCCESS;
				} else {
					message.arg1 = LOAD_STATE_FALSE;
				}
				message.arg2 = LOAD_TYPE_TOPIC;
				handler.sendMessage(message);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.arg1 = LOAD_STATE_FALSE;
				message.arg2 = LOAD_TYPE_TOPIC;
				handler.sendMessage(message);
			}
		};
		ApiRequests.postRequest(requestQueue,
				StoreApi.wallpaperIndexUrl("special"), jsonObject,
				WallpaperResourceList.class, listener, errorListener);
	}

	/**
	 * Requests the full category list in one call; there is no paging, so callers clear
	 * categoryResources before calling or the new categories are appended after the old ones.
	 */
	private void requestCategories() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionid", "sessionid");
			jsonObject.put("classId", 70001);
			jsonObject.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<WallpaperSubclassResourceList> listener = new Response.Listener<WallpaperSubclassResourceList>() {

			@Override
			public void onResponse(WallpaperSubclassResourceList obj) {
				categoryLoaded = true;
				Message message = new Message();
				if (obj != null) {
					List<WallpaperSubclassResource> resources = new ArrayList<WallpaperSubclassResource>();
					for (int i = 0; i < obj.list.size(); i++) {
						resources.add(obj.list.get(i));
					}
					categoryResources.addAll(resources);
					message.arg1 = LOAD_STATE_SUCCESS;
				} else {
					message.arg1 = LOAD_STATE_FALSE;
				}
				message.arg2 = LOAD_TYPE_CATEGORY;
				handler.sendMessage(message);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.arg1 = LOAD_STATE_FALSE;
				message.arg2 = LOAD_TYPE_CATEGORY;
				handler.sendMessage(message);
			}
		};
		ApiRequests.postRequest(requestQueue, StoreApi.pathUrl(
				"http://api.wallpaper-store.example/wallpaper/default/", "getClass"),
				jsonObject, WallpaperSubclassResourceList.class, listener,
				errorListener);
	}

	private void requestHomeTop() {
		// The home-top data is requested at most once at a time and never again after success;
		// after a failure homeTopLoaded stays false, so the next page selection or reload click
		// asks again.
		if (homeTopLoaded || homeTopRequesting) {
			return;
		}
		homeTopRequesting = true;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("class_id", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<HomeTopResourceList> listener = new Response.Listener<HomeTopResourceList>() {

			@Override
			public void onResponse(HomeTopResourceList obj) {
				Message message = new Message();
				message.arg2 = LOAD_HOME_TOP;
				if (obj != null) {
					// These fields are assigned on the network callback and read later by
					// LoadHandler and ClickHandler.
					homeTopList = obj.homeTop;
					specialResource = obj.special;
					homeTopSubclass = obj.hometopsubclass;
					message.arg1 = LOAD_STATE_SUCCESS;
				} else {
					message.arg1 = LOAD_STATE_FALSE;
				}

				handler.sendMessage(message);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.arg2 = LOAD_HOME_TOP;
				message.arg1 = LOAD_STATE_FALSE;
				handler.sendMessage(message);
			}
		};
		ApiRequests.postRequest(requestQueue,
				StoreApi.wallpaperIndexUrl("hometop"), jsonObject,
				HomeTopResourceList.class, listener, errorListener);
	}

	/**
	 * Reloads the list of the page in currentPage. When that list already has a request pending,
	 * only the pull animation is ended, so the pending response still fills the list.
	 */
	private void onPullRefresh() {
		System.out.println("assadasd:currentPageId:" + currentPage);
		switch (currentPage) {
		case 0:
			if (!newRequesting) {
				// The break is inside the branch so a started refresh leaves the pull animation
				// running until LoadHandler calls onRefreshComplete.
				refreshNewResources();
				break;
			}
			newList.onRefreshComplete();
			break;
		case 1:
			if (!recommendRequesting) {
				refreshRecommendResources();
				break;
			}
			recommendList.onRefreshComplete();
			break;
		case 2:
			if (!categoryRequesting) {
				categoryRequesting = true;
				// Categories are cleared and the adapter notified before the request, so the list
				// shows empty while loading, unlike the newest and popular lists, which keep their
				// items until the response.
				categoryResources.clear();
				if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
				requestCategories();
				break;
			}
			categoryList.onRefreshComplete();
			break;
		// Topic refresh restarts from page 1 and clears the list at once.
		case 3:
			if (!topicRequesting) {
				topicRequesting = true;
				topicPageNumber = 1;
				topicResources.clear();
				if (topicAdapter != null) topicAdapter.notifyDataSetChanged();
				requestTopicResources();
				break;
			}
			topicList.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies every load result to the views. Because it runs after the response listeners have
	 * already changed the lists, notifyDataSetChanged here picks up the new items.
	 */
	class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Once onDestroy has run, results are dropped so no view is touched after the fragment
			// is gone.
			if (destroyed) {
				return;
			}
			int state = msg.arg1;
			int type = msg.arg2;
			LoadCallback callback = null;
			// Only messages built by loadNewResources or loadRecommendResources carry a
			// LoadCallback; the others leave obj null.
			if (msg.obj != null) {
				callback = (LoadCallback) msg.obj;
			}
			if (type == LOAD_TYPE_CATEGORY) {
				categoryRequesting = false;
				// The pull animation is ended on every result, success or failure, so a refresh
				// never stays stuck.
				categoryList.onRefreshComplete();
				if (state == LOAD_STATE_SUCCESS) {
					// The adapter is created on the first success and bound to the shared list;
					// later results only notify it, since the list object stays the same.
					if (categoryListView.getAdapter() == null) {
						categoryAdapter = new WallpaperCategoryAdapter(getActivity(),
								categoryResources, categoryResources.size(),
								WallpaperStoreFragment.this);
						categoryAdapter.setListView(categoryListView);
						TaskExecutor executor = TaskExecutor.getInstance();
						categoryAdapter.setTaskExecutor(executor);
						categoryListView.setAdapter(categoryAdapter);
						// The empty view is set only when a success brings no items, so it shows
						// the empty text instead of a blank list.
						if (categoryResources.size() == 0) {
							categoryListView.setEmptyView(categoryEmptyText);
						}
					} else {
						categoryAdapter.notifyDataSetChanged();
						if (categoryResources.size() == 0) {
							categoryListView.setEmptyView(categoryEmptyText);
						}
					}
					categoryLoadingLayout.setVisibility(View.GONE);
					categoryLoaded = true;
				} else if (state == LOAD_STATE_FALSE) {
					// A failed category load always swaps in the failure layout, even when
					// categories are already shown, because this branch does not call
					// hasResources.
					categoryList.setVisibility(View.GONE);
					categoryListView.setVisibility(View.GONE);
					categoryLoadingLayout.setVisibility(View.GONE);
					categoryFalseLayout.setVisibility(View.VISIBLE);
					// The listeners are set again on each failure; each replaces the one before.
					categorySetNetText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SystemUtils.openSettings(getActivity());
						}
					});
					categoryReloadText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Reload also asks for the home-top data, which does nothing when it
							// is loaded or pending, then shows the loading layout and requests all
							// categories again.
							requestHomeTop();
							categoryFalseLayout.setVisibility(View.GONE);
							categoryList.setVisibility(View.VISIBLE);
							categoryListView.setVisibility(View.VISIBLE);
							categoryLoadingLayout.setVisibility(View.VISIBLE);
							categoryResources.clear();
							requestCategories();
						}
					});
				}
			} else if (type == LOAD_TYPE_NEW) {
				// The progress bar used for paging is hidden on any result, success or failure.
				newProgress.setVisibility(View.GONE);
				newRequesting = false;
				newList.onRefreshComplete();
				if (state == LOAD_STATE_SUCCESS) {
					if (newListView.getAdapter() == null) {
						newAdapter = new WallpaperPairAdapter(getActivity(), newResources,
								newClickListener);
						newAdapter.setListView(newListView);
						TaskExecutor executor = TaskExecutor.getInstance();
						newAdapter.setTaskExecutor(executor);
						newListView.setAdapter(newAdapter);
						if (newResources.size() == 0) {
							newListView.setEmptyView(newEmptyText);
						}
					} else {
						newAdapter.notifyDataSetChanged();
						if (newResources.size() == 0) {
							newListView.setEmptyView(newEmptyText);
						}
					}
					newLoadingLayout.setVisibility(View.GONE);
					// Only successful loads answer the callback here, with (true, 0), so the
					// caller learns that new items were appended.
					if (callback != null) {
						callback.onLoadResult(true, 0);
					}
				} else if (state == LOAD_STATE_FALSE) {
					// With items already shown, a failure only shows a toast and returns, keeping
					// the list visible and leaving the callback unanswered.
					if (hasResources(newResources)) {
						return;
					}
					newList.setVisibility(View.GONE);
					newListView.setVisibility(View.GONE);
					newLoadingLayout.setVisibility(View.GONE);
					newFalseLayout.setVisibility(View.VISIBLE);
					newSetNetText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SystemUtils.openSettings(getActivity());
						}
					});
					newReloadText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							requestHomeTop();
							newFalseLayout.setVisibility(View.GONE);
							newList.setVisibility(View.VISIBLE);
							newListView.setVisibility(View.VISIBLE);
							newLoadingLayout.setVisibility(View.VISIBLE);
							// Reload restarts from page 1 with an empty list; newRequesting is not
							// set on this path.
							newPageNumber = 1;
							newResources.clear();
							requestNewResources(null);
						}
					});
				}
			}

			else if (type == LOAD_TYPE_RECOMMEND) {
				recommendProgress.setVisibility(View.GONE);
				recommendRequesting = false;
				recommendList.onRefreshComplete();
				if (state == LOAD_STATE_SUCCESS) {
					if (recommendListView.getAdapter() == null) {
						// The popular adapter uses recommendClickListener, which sends index tags
						// from its views to the preview with type 1.
						recommendAdapter = new WallpaperPairAdapter(getActivity(),
								recommendResources, recommendClickListener);
						recommendAdapter.setListView(recommendListView);
						TaskExecutor executor = TaskExecutor.getInstance();
						recommendAdapter.setTaskExecutor(executor);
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
					recommendLoadingLayout.setVisibility(View.GONE);
					if (callback != null) {
						callback.onLoadResult(true, 0);
					}
				} else if (state == LOAD_STATE_FALSE) {
					if (hasResources(recommendResources)) {
						return;
					}
					recommendList.setVisibility(View.GONE);
					recommendListView.setVisibility(View.GONE);
					recommendLoadingLayout.setVisibility(View.GONE);
					recommendFalseLayout.setVisibility(View.VISIBLE);
					recommendSetNetText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SystemUtils.openSettings(getActivity());
						}
					});
					recommendReloadText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							requestHomeTop();
							recommendFalseLayout.setVisibility(View.GONE);
							recommendList.setVisibility(View.VISIBLE);
							recommendListView.setVisibility(View.VISIBLE);
							recommendLoadingLayout.setVisibility(View.VISIBLE);
							// Reload restarts the popular list from page 1 with an empty list.
							recommendPageNumber = 1;
							recommendResources.clear();
							requestRecommendResources(null);
						}
					});
				}
			} else if (type == LOAD_TYPE_TOPIC) {
				// Topic results carry no callback; paging for topics is driven only by
				// TopicScrollListener.
				topicProgress.setVisibility(View.GONE);
				topicRequesting = false;
				topicList.onRefreshComplete();
				if (state == LOAD_STATE_SUCCESS) {
					if (topicListView.getAdapter() == null) {
						topicAdapter = new WallpaperTopicAdapter(getActivity(),
								topicResources);
						topicAdapter.attachToListView(topicListView);
						TaskExecutor executor = TaskExecutor.getInstance();
						topicAdapter.setTaskExecutor(executor);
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
					topicLoadingLayout.setVisibility(View.GONE);
				} else if (state == LOAD_STATE_FALSE) {
					// As with the other paged lists, existing topics stay visible after a failed
					// page and only the rate-limited toast appears.
					if (hasResources(topicResources)) {
						return;
					}
					topicList.setVisibility(View.GONE);
					topicListView.setVisibility(View.GONE);
					topicLoadingLayout.setVisibility(View.GONE);
					topicFalseLayout.setVisibility(View.VISIBLE);
					topicSetNetText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SystemUtils.openSettings(getActivity());
						}
					});
					topicReloadText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							requestHomeTop();
							topicFalseLayout.setVisibility(View.GONE);
							topicList.setVisibility(View.VISIBLE);
							topicListView.setVisibility(View.VISIBLE);
							topicLoadingLayout.setVisibility(View.VISIBLE);
							topicPageNumber = 1;
							topicResources.clear();
							requestTopicResources();
						}
					});
				}
			} else if (type == LOAD_HOME_TOP) {
				// The home-top flag is cleared on any result; homeTopLoaded is set only on
				// success, so failures allow a retry.
				homeTopRequesting = false;
				if (state == LOAD_STATE_SUCCESS) {

					homeTopLoaded = true;

				
					// The daily-hot header shows the class name returned by the home-top request;
					// the other two entries get fixed labels.
					dailyHotText.setText(homeTopSubclass.className);
					recommendText.setText("专题");
					topicText.setText(R.string.live_wallpaper);
				}
			}
		}
	}

	/**
	 * Pauses image loading while the topic list scrolls, requests the next topic page near the
	 * end, and shows a no-more-results toast when the end is reached with all topics held.
	 */
	public class TopicScrollListener extends PauseOnScrollListener {
		private long lastScrollToastTime;
		private long toastInterval = 2 * 1000;

		public TopicScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			System.out.println("getScrollY  " + view.getScrollY());
			long currentMillis = System.currentTimeMillis();
			// The toast is limited to one per 2 seconds per listener, and only shows when the last
			// visible position is the final one and the held count has reached topicTotal.
			if (currentMillis - lastScrollToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (topicResources.size() >= topicTotal) {
						lastScrollToastTime = currentMillis;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// The next page is requested when no request is pending, more topics exist, and the
			// last visible position is within three of the item count; for 16 held topics that is
			// position 13 or more. A last visible position of -1, reported before anything is laid
			// out, never triggers a load.
			if (!topicRequesting
					&& topicTotal > topicResources.size()
					&& (view.getLastVisiblePosition() >= topicResources.size() - 3)
					&& view.getLastVisiblePosition() != -1) {
				// The flag is set before the request so the many onScroll calls that follow do not
				// send duplicates.
				topicRequesting = true;
				topicProgress.setVisibility(View.VISIBLE);
				requestTopicResources();
			}
		}

	}

	/**
	 * Pauses image loading while the popular list scrolls, asks for the next page as the end
	 * nears, and shows the no-more-results toast at the end once all items are held.
	 */
	public class RecommendScrollListener extends PauseOnScrollListener {
		private long lastScrollToastTime;
		private long toastInterval = 2 * 1000;

		public RecommendScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long currentMillis = System.currentTimeMillis();
			if (currentMillis - lastScrollToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (recommendResources.size() >= recommendTotal) {
						lastScrollToastTime = currentMillis;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// The last visible row position is doubled before comparing with the item count: with
			// 16 items the threshold is 14, so row 7 or later triggers. loadRecommendResources
			// returns early while a request is pending or when all items are held, so repeated
			// onScroll calls send at most one request.
			if (view.getLastVisiblePosition() * 2 >= (recommendResources
					.size() - 2)
					&& view.getLastVisiblePosition() != -1) {
				loadRecommendResources(null);
			}
		}
	}

	/**
	 * Same behaviour for the newest list, whose header view is counted in the positions the list
	 * reports.
	 */
	public class NewScrollListener extends PauseOnScrollListener {
		private long lastScrollToastTime;
		private long toastInterval = 2 * 1000;

		public NewScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
				boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long currentMillis = System.currentTimeMillis();
			if (currentMillis - lastScrollToastTime > toastInterval) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (newResources.size() >= newTotal) {
						lastScrollToastTime = currentMillis;
						Toast.makeText(view.getContext(), R.string.no_more_res,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// With 16 items the threshold is 14, so a last visible position of 7 or more calls
			// loadNewResources, which sends nothing while a request is pending, before newTotal is
			// known, or once all items are held.
			if (view.getLastVisiblePosition() * 2 >= (newResources.size() - 2)
					&& view.getLastVisiblePosition() != -1) {
				loadNewResources(null);
			}
		}
	}

	/**
	 * Records the selected page in currentPage and starts the first load for a page the first time
	 * it is shown; only onPageSelected does any work.
	 */
	public class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				currentPage = 0;
				onTabSelected(0);
				// The first load is sent only when the page has never had a response and none is
				// pending; the flag is set here because requestNewResources does not set it.
				if (!newLoaded && !newRequesting) {
					newRequesting = true;
					newPageNumber = 1;
					newResources.clear();
					// The loading, list and failure layouts are reset so a page that failed
					// earlier shows its loading state again.
					newLoadingLayout.setVisibility(View.VISIBLE);
					newList.setVisibility(View.VISIBLE);
					newListView.setVisibility(View.VISIBLE);
					newFalseLayout.setVisibility(View.GONE);
					requestNewResources(null);
					// Each first load also asks for the home-top data, which does nothing once it
					// has loaded or while it is pending.
					requestHomeTop();
				}
				break;
			case 1:
				currentPage = 1;
				onTabSelected(1);
				if (!recommendLoaded && !recommendRequesting) {
					recommendRequesting = true;
					recommendPageNumber = 1;
					recommendResources.clear();
					recommendLoadingLayout.setVisibility(View.VISIBLE);
					recommendList.setVisibility(View.VISIBLE);
					recommendListView.setVisibility(View.VISIBLE);
					recommendFalseLayout.setVisibility(View.GONE);
					requestRecommendResources(null);
					requestHomeTop();
				}
				break;
			case 2:
				currentPage = 2;
				onTabSelected(2);
				// Categories are loaded in one request with no paging, so the whole list is
				// cleared before it is requested.
				if (!categoryLoaded && !categoryRequesting) {
					categoryRequesting = true;
					categoryResources.clear();
					categoryLoadingLayout.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.VISIBLE);
					categoryListView.setVisibility(View.VISIBLE);
					categoryFalseLayout.setVisibility(View.GONE);
					requestCategories();
					requestHomeTop();
				}
				break;
			}
		}

	}

	/**
	 * Dispatches clicks from the top bar and the newest list header by view id; views with other
	 * ids do nothing.
	 */
	public class ClickHandler implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Logger.log("on click --- > "
					+ getActivity().getResources()
							.getResourceEntryName(id));
			if (id == R.id.wallpaper_top_title_search) {
				Intent intent = new Intent(getActivity(),
						WallpaperResSearch.class);
				getActivity().startActivity(intent);
			} else if (id == R.id.wallpaper_top_title_menu) {
				// Toggles the drawer through the static menuDrawer field of
				// ShowWallpaperFragmentActivty.
				ShowWallpaperFragmentActivty.menuDrawer.toggleMenu();
			} else if (id == R.id.ranking_list) {
				Intent intent = new Intent(getActivity(),
						DWMRankActivity.class);
				intent.putExtra("type", 1);
				getActivity().startActivity(intent);
			} else if (id == R.id.top_daily_hot) {
				// The daily-hot entry opens its category only after the home-top request has
				// supplied homeTopSubclass; until then openTopic(null) shows a network or wait
				// toast.
				if (homeTopSubclass != null) {
					Intent intent = new Intent();
					intent.putExtra("categoryName",
							homeTopSubclass.getClassName());
					intent.putExtra("categoryId", homeTopSubclass.getClassId());

					// Same version check as the category onClick: below SDK 11 the simpler list
					// screen opens without categories.
					if (StorageConfig.sdkVersion < 11) {
						intent.setClass(getActivity(),
								WallpaperList.class);
					} else {
						intent.setClass(getActivity(),
								WallpaperListTwo.class);
						WallpaperListTwo.addCategories(homeTopSubclass.subClass,
								Integer.parseInt(homeTopSubclass.getClassId()));
					}
					startActivity(intent);
				} else {
					openTopic(null);
				}

			} else if (id == R.id.top_recommend) {
				Intent intent = new Intent(getActivity(),
						TopicActivity.class);
				intent.putExtra(TopicActivity.topicTypeExtra, 10001);
				getActivity().startActivity(intent);
			} else if (id == R.id.top_topic) {
				openLiveWallpaper();
			} else if (id == R.id.title_tv) {
				// Scrolls the list of the page in currentPage back to its first position.
				scrollCurrentListToTop();
			}
		}
	}

}
