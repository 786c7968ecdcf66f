/*
 * Shows live wallpaper rankings in three swipeable tabs (day, week, total). Each tab is a
 * pull-to-refresh list that loads pages of 16 items from the ranking endpoint. A tab is selected
 * through the ViewPager's page-change listener, or through a title tap that moves the pager.
 * Selection goes to selectTab for title colors and the cursor animation, and on a tab's first
 * visit to that tab's load method. Each load method posts a request through the shared Volley
 * queue. Its callbacks append to the tab's resource list and send a Message to RankHandler, which
 * updates the adapter or the error views and clears the tab's requesting flag.
 */
package com.jalvaza.store.context.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.LiveWallpaperDetail;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 动态壁纸排行页面，三个标签页分别显示日、周、总排行
 */
public class LiveWallpaperRankFragment extends Fragment{

	/**
	 * Created in onCreate, stopped and nulled in onDestroy; all three load methods post through
	 * it.
	 */
	private RequestQueue mRequestQueue;
	private View rootView;
	private Activity activity;
	private ImageView backButton;
	private ImageView searchButton;
	/**
	 * Created in onCreateView on the main thread, so RankHandler makes its view changes there.
	 */
	private Handler handler;
	/**
	 * Shared by all three tabs in toastIfHasResources, so one failure toast within 5000 ms covers
	 * any tab.
	 */
	private long lastToastTime;
	
	//三个页面滑动，ViewPager
	private ImageView cursor;//动画图片
	/**
	 * newTitle selects tab 0 (day), recommendTitle tab 1 (week) and topicTitle tab 2 (total),
	 * matching the page order in pageViews.
	 */
	private TextView newTitle,topicTitle,recommendTitle;//三个标题
	private TextView newEmptyView;//无结果
	private TextView topicEmptyView;
	private TextView recommendEmptyView;
	private LinearLayout recommendLoadingView,topicLoadingView,newLoadingView;//正在加载
	private LinearLayout newErrorView,topicErrorView,recommendErrorView;//无网络或加载出错
	private RelativeLayout newPage,topicPage,recommendPage;//各页面
	private TextView newReloadButton,topicReloadButton,recommendReloadButton;
	private TextView newSetNetButton,topicSetNetButton,recommendSetNetButton;
	private PullToRefreshListView newRefreshList;
	private PullToRefreshListView topicRefreshList;
	private PullToRefreshListView recommendRefreshList;
	private ListView newList;//各项目
	private ListView topicList;
	private ListView recommendList;
	private List<View> pageViews;
	private ViewPager viewPager;
	private int cursorWidth;//动画图片宽度
	
	private SpecialTopicAdapter2 newAdapter;
	private SpecialTopicAdapter2 recommendAdapter;
	private SpecialTopicAdapter2 topicAdapter;
	/**
	 * Totals reported by the server. While a total is still 0, before any response, the load-more
	 * check in onScroll cannot pass.
	 */
	private int newTotal = 0 ;
	private int recommendTotal = 0 ;
	private int topicTotal = 0 ;
	
	private ProgressBar newProgress , recommendProgress , topicProgress;
	/**
	 * Number of pages; used for the cursor geometry and for reducing pager positions to a tab
	 * index.
	 */
	private int tabCount = 3; // 标签数量
	private int cursorOffset =  0 ;//动画图片偏移量
	/**
	 * A multiple of tabCount, so 300 % 3 = 0 starts on tab 0 and leaves room to swipe left in the
	 * near-endless pager. It is overwritten with the pager position on every selection.
	 */
	private int viewPagerPosition = 300 ;//viewPager设置item位置
	/**
	 * Index 0 to 2 of the shown tab; selectTab reads it as the previous tab before overwriting it.
	 */
	private int selectedTab = 0 ; // 选中的标签
	//查询类别
	private String themesListType = "themeslist";
	
	private String hotType = "hot" ; // 人气
	private String newType = "new" ; // 新款
	private String emptyType = "" ;
	private String totalType = "total" ; // 全部
	//当前页数
	private int newCurPage = 1 ;
	/**
	 * Page counters hold the next page to request. They are reset to 1 on refresh or reload, and
	 * every response callback increments them, including one with a null body.
	 */
	private int recommendCurPage = 1 ;
	private int topicCurPage = 1;
	//当前获取数据存放
	private List<Resource> newResources = new ArrayList<Resource>();
	/**
	 * Each list is the same instance handed to its adapter, so appending here and calling
	 * notifyDataSetChanged is how new rows appear. The lists are cleared on refresh, reload and
	 * onDestroy.
	 */
	private List<Resource> recommendResources = new ArrayList<Resource>();
	private List<Resource> topicResources = new ArrayList<Resource>();
	//判断是否已加载数据
	private boolean newLoaded = false ;
	/**
	 * Set once a response callback runs, even with a null body, and never reset, so onPageSelected
	 * starts a tab's first request only until the server has answered once.
	 */
	private boolean recommendLoaded = false;
	private boolean topicLoaded = false;
	//判断是否正在请求
	private boolean newRequesting = false ;
	/**
	 * Raised just before a load method is called and lowered in RankHandler, so scrolling, page
	 * changes and pull-to-refresh cannot start a second request for a tab while one is pending.
	 */
	private boolean recommendRequesting = false;
	private boolean topicRequesting = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, so lists, adapters and loaded data
		// survive returning to this fragment.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.livewallpaper_dwm_rank_layout, container,false);
			handler = new RankHandler();
			initViews(inflater);
		}else{
			// A View can have only one parent, so the retained root is detached from its old
			// container before being returned; the cursor is then re-animated to the selected tab.
			if(rootView.getParent() != null){
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
			//回到该Fragment调整cursor
			moveCursorTo(selectedTab);
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Drops the loaded rows and stops the queue. Because the field is nulled, no load method
		// may run after this point.
		newResources.clear();
		recommendResources.clear();
		topicResources.clear();

		mRequestQueue.stop();
		mRequestQueue = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Adapters exist only after their tab's first successful response, hence the null checks
		// before forwarding pause and resume.
		if(newAdapter != null){
			newAdapter.onPause();
		}
		if(recommendAdapter != null){
			recommendAdapter.onPause();
		}
		if(topicAdapter != null){
			topicAdapter.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(newAdapter != null){
			newAdapter.onResume();
		}
		if(recommendAdapter != null){
			recommendAdapter.onResume();
		}
		if(topicAdapter != null){
			topicAdapter.onResume();
		}
	}
	
	private void initViews(LayoutInflater inflater) {

		// Sizes the placeholder image to the status bar height so the header starts below the
		// status bar.
		ImageView fakeStatusBar = ((ImageView)rootView.findViewById(R.id.image_padding_rank_live));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(getActivity()));
		fakeStatusBar.setLayoutParams(lp);
		
		searchButton = (ImageView) rootView.findViewById(R.id.search);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the activity with request code 110, so the result goes to the
				// activity's onActivityResult, not to this fragment. resType asks the search
				// screen for live wallpapers.
				final Intent intent = new Intent(activity,
						ThemeResSearch.class);
				intent.putExtra("resType", "livewallpaper");
				activity.startActivityForResult(intent, 110);
				
				
			}
		});
		
		//初始化顶部标签
		initTitles();
		
		//viewPager中标签的动画
		initCursor();
		
		//初始化viewPager及其标签内容
		initPages(inflater);
		
		// Order matters here. initCursor must run before initPages, because the initial page
		// selection calls selectTab, which uses the cursor geometry. initPages must run before
		// these refresh listeners and the list listeners below, since it creates the lists they
		// attach to.
		initRefreshListeners();
		
		//点击跳转到动态壁纸详情
		newList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the detail screen with the resource id and thumbnail path of the tapped
				// row, looked up by position in newResources; the two lists below do the same with
				// their own data.
				final Intent intent = new Intent(activity, LiveWallpaperDetail.class);
				intent.putExtra("ResourceId", newResources.get(position).resourceId);
				intent.putExtra("Resource_thumpic", newResources.get(position).pic);
				activity.startActivity(intent);
			}
		});
		
		recommendList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Intent intent = new Intent(activity, LiveWallpaperDetail.class);
				intent.putExtra("ResourceId", recommendResources.get(position).resourceId);
				intent.putExtra("Resource_thumpic", recommendResources.get(position).pic);
				activity.startActivity(intent);
			}
		});
		
		topicList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Intent intent = new Intent(activity, LiveWallpaperDetail.class);
				intent.putExtra("ResourceId", topicResources.get(position).resourceId);
				intent.putExtra("Resource_thumpic", topicResources.get(position).pic);
				activity.startActivity(intent);
			}
		});
		
		//滑到底部自动加载
		newList.setOnScrollListener(new OnScrollListener() {
			
			// Per-list throttle, so the "no more" toast is shown at most once every 2000 ms.
			private long lastNoMoreTime;
			private long noMoreInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				final long now = System.currentTimeMillis();
				if(now - lastNoMoreTime > noMoreInterval) {					
					// Toasts only when the last row is visible and everything the server reported
					// has been loaded, for example 32 loaded of a total of 32.
					if(listView.getLastVisiblePosition() == listView.getCount() -1) { 
						if(newResources.size() >= newTotal) {
							lastNoMoreTime = now;
							Toast.makeText(listView.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(newRequesting) {
					return;
				}
				// Loads the next page when the server has more and either the last visible
				// position times 3 reaches the loaded count minus 3, or every row fits on screen.
				// Example with 16 loaded: last visible 5 gives 15 >= 13 and triggers; last visible
				// 4 gives 12 < 13 and waits. The -1 check skips the state before any row is laid
				// out.
				if(newTotal > newResources.size() && 
					(((absListView.getLastVisiblePosition() * 3 ) >= (newResources.size() - 3) && absListView.getLastVisiblePosition() != -1)||
					(visibleItemCount == totalItemCount))) {				
				
						// The flag is raised before the request so the many onScroll calls during
						// a fling do not queue duplicates; RankHandler lowers it and hides the
						// progress bar.
						newRequesting = true ;
						newProgress.setVisibility(View.VISIBLE);
						
						loadNewResources();
				}
				
			}
		});
		
		// Same paging and "no more" logic as the day list, applied to the week tab's fields.
		recommendList.setOnScrollListener(new OnScrollListener() {
			private long lastNoMoreTime;
			private long noMoreInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				final long now = System.currentTimeMillis();
				if(now - lastNoMoreTime > noMoreInterval) {					
					if(listView.getLastVisiblePosition() == listView.getCount() -1) { 
						if(recommendResources.size() >= recommendTotal) {
							lastNoMoreTime = now;
							Toast.makeText(listView.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(recommendRequesting) {
					return;
				}
				if(recommendTotal > recommendResources.size() && 
					(((absListView.getLastVisiblePosition() * 3 ) >= (recommendResources.size() - 3) && absListView.getLastVisiblePosition() != -1)||
					(visibleItemCount == totalItemCount))) {					
						recommendRequesting = true ;
						recommendProgress.setVisibility(View.VISIBLE);
						
						loadRecommendResources();
				}

			}
		});
		// Same paging and "no more" logic again, for the total tab's fields.
		topicList.setOnScrollListener(new OnScrollListener() {
			private long lastNoMoreTime;
			private long noMoreInterval = 2000;
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				final long now = System.currentTimeMillis();
				if(now - lastNoMoreTime > noMoreInterval) {					
					if(listView.getLastVisiblePosition() == listView.getCount() -1) { 
						if(topicResources.size() >= topicTotal) {
							lastNoMoreTime = now;
							Toast.makeText(listView.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(topicRequesting) {
					return;
				}
				if(topicTotal > topicResources.size() && 
					(((absListView.getLastVisiblePosition() * 3 ) >= (topicResources.size() - 3) && absListView.getLastVisiblePosition() != -1)||
					(visibleItemCount == totalItemCount))) {					
						topicRequesting = true ;
						topicProgress.setVisibility(View.VISIBLE);
						
						loadTopicResources();
				}

			}
		});
	}
	
	
	
	
	/**
	 * All four views share TabClickListener, which dispatches on the clicked view's id.
	 */
	private void initTitles() {
		newTitle = (TextView) rootView.findViewById(R.id.tv_new_title);
		recommendTitle = (TextView) rootView.findViewById(R.id.tv_recommend_title);
		
		topicTitle = (TextView) rootView.findViewById(R.id.tv_topic_title);
		backButton = (ImageView) rootView.findViewById(R.id.back);
		
		newTitle.setOnClickListener(new TabClickListener());
		recommendTitle.setOnClickListener(new TabClickListener());
		topicTitle.setOnClickListener(new TabClickListener());
		backButton.setOnClickListener(new TabClickListener());
		
	}

	public class TabClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			final int id = view.getId();
			switch (id) {
			case R.id.tv_new_title:
				// Moves the pager one step to whichever neighboring page lands on tab 0, keeping
				// the circular order instead of jumping to a fixed index. Example: on tab 2 at
				// position 302, +1 gives 303, and 303 % 3 = 0. If tab 0 is already selected,
				// nothing happens.
				switch(selectedTab){
				case 1://当前是人气推荐
					viewPager.setCurrentItem(viewPagerPosition - 1);//-1
					break;
				case 2:
					viewPager.setCurrentItem(viewPagerPosition + 1);//+1
					break;
				}
				break;
				
			case R.id.tv_recommend_title:
				// From tab 0 a step of +1 lands on tab 1; from tab 2 a step of -1 does.
				switch(selectedTab){
				case 0://当前是新款
					viewPager.setCurrentItem(viewPagerPosition + 1);
					break;
				case 2:
					viewPager.setCurrentItem(viewPagerPosition - 1);
					break;
				}
				break;

			case R.id.tv_topic_title:
				// From tab 0 a step of -1 wraps to tab 2 (299 % 3 = 2); from tab 1 a step of +1
				// does.
				switch(selectedTab){
				case 0://当前是新款
					viewPager.setCurrentItem(viewPagerPosition - 1);
					break;
				case 1:
					viewPager.setCurrentItem(viewPagerPosition + 1);
					break;
				}
				break;
			case R.id.back:
				// The back arrow finishes the whole host activity.
				activity.finish();
				break;
			}
		}
		
	}
	
	private void initCursor() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);
		//计算动画移位单位偏移量,cursorWidth表示游标宽度
		ViewGroup.LayoutParams cursorParams = cursor.getLayoutParams();
		// Cursor width is capped at one tab's share of the screen width.
		if (cursorParams.width > StorageConfig.screenWidth /tabCount) {
			cursorWidth = StorageConfig.screenWidth /tabCount; 
		}else {
			cursorWidth = cursorParams.width;
		}
		View ll_title = rootView.findViewById(R.id.ll_title);
		ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
		
		int ll_titleWidth = 0 ;
		if (layoutParams.width > StorageConfig.screenWidth) {
			ll_titleWidth = StorageConfig.screenWidth ;
		} else {
			ll_titleWidth = layoutParams.width;
		}
		// cursorOffset is the gap on each side that centers the cursor in one tab slot. Example: a
		// title width of 720 and a cursor of 100 give (240 - 100) / 2 = 70.
		cursorOffset = ((ll_titleWidth /tabCount) - cursorWidth)/2 ; 
		Matrix matrix = new Matrix();
		// At first setup selectedTab is 0, so the image is shifted by one cursorOffset, centering
		// it under the first title. Later moves are done by animations, not by this matrix.
		matrix.postTranslate(cursorOffset * (selectedTab +1), 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	

	private void initPages(LayoutInflater inflater) {
		// Each page is inflated without a parent, and the pager adapter attaches it. The topic
		// page reuses the recommend layout, so it finds the same ids in its own separate instance.
		newPage = (RelativeLayout) inflater.inflate(R.layout.new_theme, null);
		newProgress = (ProgressBar) newPage.findViewById(R.id.pb_new_loading);
		newRefreshList = (PullToRefreshListView) newPage.findViewById(R.id.Grid_New_Theme);
		newList = newRefreshList.getRefreshableView();
		newLoadingView = (LinearLayout) newPage.findViewById(R.id.new_loading);
		newEmptyView = (TextView) newPage.findViewById(R.id.new_empty);
		newErrorView = (LinearLayout) newPage.findViewById(R.id.new_false);
		newReloadButton = (TextView) newPage.findViewById(R.id.new_reflash);
		newSetNetButton = (TextView) newPage.findViewById(R.id.new_set_net);
		// A transparent selector removes the list's default pressed highlight.
		newList.setSelector(new ColorDrawable(0));
		
		
		recommendPage = (RelativeLayout) inflater.inflate(R.layout.recommend_theme, null);
		recommendProgress = (ProgressBar) recommendPage.findViewById(R.id.pb_recommend_loading);
		recommendRefreshList = (PullToRefreshListView) recommendPage.findViewById(R.id.Grid_Recommend);
		recommendList = recommendRefreshList.getRefreshableView();
		recommendLoadingView = (LinearLayout) recommendPage.findViewById(R.id.recommend_loading);
		recommendEmptyView = (TextView) recommendPage.findViewById(R.id.recommend_empty);
		recommendErrorView = (LinearLayout) recommendPage.findViewById(R.id.recommend_false);
		recommendReloadButton = (TextView) recommendPage.findViewById(R.id.recommend_reflash);
		recommendSetNetButton = (TextView) recommendPage.findViewById(R.id.recommend_set_net);
		recommendList.setSelector(new ColorDrawable(0));

		
		topicPage = (RelativeLayout) inflater.inflate(R.layout.recommend_theme, null);
		topicProgress = (ProgressBar) topicPage.findViewById(R.id.pb_recommend_loading);
		topicRefreshList = (PullToRefreshListView) topicPage.findViewById(R.id.Grid_Recommend);
		topicList = topicRefreshList.getRefreshableView();
		topicLoadingView = (LinearLayout) topicPage.findViewById(R.id.recommend_loading);
		topicEmptyView = (TextView) topicPage.findViewById(R.id.recommend_empty);
		topicErrorView = (LinearLayout) topicPage.findViewById(R.id.recommend_false);
		topicReloadButton = (TextView) topicPage.findViewById(R.id.recommend_reflash);
		topicSetNetButton = (TextView) topicPage.findViewById(R.id.recommend_set_net);
		topicList.setSelector(new ColorDrawable(0));

		viewPager = (ViewPager) rootView.findViewById(com.android.volley.R.id.view_pager);
		
		pageViews = new ArrayList<View>();
		pageViews.add(newPage);
		pageViews.add(recommendPage);
		pageViews.add(topicPage);
		//设置viewPager适配器
		viewPager.setAdapter(new ViewPagerAdapter( pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());//注册页面变化时触发动作
		viewPager.setCurrentItem(viewPagerPosition);//设置viewPager初始位置

	}
	private void initRefreshListeners() {
		// Pulling down on any list refreshes whichever tab is selected. A pull-up is acted on only
		// by the week list, where it also restarts from page 1.
		newRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
			}
		});
		recommendRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCurrentTab();
			}

		});
		
		topicRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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
	 * Returns whether the list already holds items. If it does, a failed request leaves them on
	 * screen and a failure toast appears at most once per 5000 ms. Example: failures at 0 ms and
	 * 3000 ms toast once, and another at 6000 ms toasts again. An empty list returns false, so the
	 * caller shows the error page.
	 */
	private boolean toastIfHasResources(List<Resource> resources) {
		final boolean has = resources.size() != 0;
		if(has) {
			final long now = System.currentTimeMillis();
			if(now - lastToastTime > 5000) {
				lastToastTime = now;
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_SHORT).show();
			}
		}
		return has;
	}
	public class PageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int position) {
			// Pager positions keep growing or shrinking, so the tab is the remainder by tabCount;
			// for example, position 301 gives tab 1.
			viewPagerPosition = position;
			switch (viewPagerPosition % tabCount) {
			case 0:
				selectTab(0);
				// On the first visit only, paging is reset, the loading view is shown and any
				// error view is hidden before page 1 is requested. Later visits keep the loaded
				// data.
				if(!newLoaded && !newRequesting) {
					newResources.clear();
					newRequesting = true ;
					newCurPage = 1 ;
					newLoadingView.setVisibility(View.VISIBLE);
					newRefreshList.setVisibility(View.VISIBLE);
					newList.setVisibility(View.VISIBLE);
					newErrorView.setVisibility(View.GONE);
					loadNewResources();
				}
				break;
			case 1:
				selectTab(1);
				if(!recommendLoaded && !recommendRequesting) {

					recommendResources.clear();
					recommendRequesting = true ;
					recommendCurPage = 1 ;
					recommendLoadingView.setVisibility(View.VISIBLE);
					recommendRefreshList.setVisibility(View.VISIBLE);
					recommendList.setVisibility(View.VISIBLE);
					recommendErrorView.setVisibility(View.GONE);
					loadRecommendResources();
				}
				break;
			case 2:
				selectTab(2);
				if(!topicLoaded && !topicRequesting) {
					topicResources.clear();
					topicRequesting = true ;
					topicCurPage = 1 ;
					topicLoadingView.setVisibility(View.VISIBLE);
					topicRefreshList.setVisibility(View.VISIBLE);
					topicList.setVisibility(View.VISIBLE);
					topicErrorView.setVisibility(View.GONE);
					loadTopicResources();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Animates from the cursor's base position to the given tab. One step is a cursor width plus
	 * both side gaps; with width 100 and offset 70 that is 240 per tab, so tab 2 ends 480 to the
	 * right.
	 */
	private void moveCursorTo(int pageIndex){
		int offset =  (cursorWidth + 2 * cursorOffset);
		int one = offset * pageIndex;
		
		Animation animation = new TranslateAnimation(0,one ,0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);// 动画时间为300毫秒
		cursor.startAnimation(animation);// 开始动画
	}

	/**
	 * 根据标签位置，选择标签，并移动cursor滚动条
	 * @param position
	 */
	private void selectTab(int position) {
		// one is the distance between neighboring tab slots; two and three are its multiples, used
		// as animation start and end points.
		int one = 2 * cursorOffset + cursorWidth;
		int two = one * 2;// 页卡1 -> 页卡3偏移量
		int three = one * 3;// 页卡1 -> 页卡4偏移量
		ColorStateList selector = getActivity().getResources().getColorStateList(R.color.title_selector_color);
		ColorStateList normal = getActivity().getResources().getColorStateList(R.color.title_normal_color);
		// Stays null when position equals selectedTab, as on the initial selection of tab 0, so no
		// animation runs.
		Animation animation =null;
		// 根据参数设置标签颜色及动画
		if (position == 0) {
			newTitle.setTextColor(selector);
			recommendTitle.setTextColor(normal);
			topicTitle.setTextColor(normal);
			switch (selectedTab) {
			case 1://上次选择是：recommend
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 2://上次选择是：topic
				animation = new TranslateAnimation(two, 0, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(three, 0, 0, 0);
				break;
			}
		} else if (position == 1) {
			newTitle.setTextColor(normal);
			recommendTitle.setTextColor(selector);
			topicTitle.setTextColor(normal);
			switch (selectedTab) {
			case 0://上次选择是：new
				animation = new TranslateAnimation(0, one, 0, 0);
				break;
			case 2://上次选择是：topic
				animation = new TranslateAnimation(two, one, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(three, one, 0, 0);
				break;
			}
			
		} else if(position == 2) {
			newTitle.setTextColor(normal);
			recommendTitle.setTextColor(normal);
			topicTitle.setTextColor(selector);
			
			switch (selectedTab) {
			case 0://上次选择是：new
				animation = new TranslateAnimation(0, two, 0, 0);
				break;
			case 1://上次选择是：人气推荐
				animation = new TranslateAnimation(one, two, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(three, two, 0, 0);
				break;
			}
		}else if(position == 3){
			newTitle.setTextColor(normal);
			recommendTitle.setTextColor(normal);
			topicTitle.setTextColor(normal);
			switch (selectedTab) {
			case 0://上次选择是：new
				animation = new TranslateAnimation(0, three, 0, 0);
				break;
			case 1://上次选择是：人气推荐
				animation = new TranslateAnimation(one, three, 0, 0);
				break;
			case 2://上次选择是：topic
				animation = new TranslateAnimation(two, three, 0, 0);
				break;
			}
		}
		// Must be stored after the switch statements, which read the old value as the previous
		// tab.
		selectedTab = position;//当前选择变换
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);// 动画时间为300毫秒
			cursor.startAnimation(animation);// 开始动画
		}
	}
	
	
	
	/**
	 * viewPager适配器
	 *
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		
		public List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Reports a near-unlimited page count so swiping can continue in either direction;
			// positions are mapped onto the three views by remainder.
			return Integer.MAX_VALUE;
		}
 
		@Override
		public Object instantiateItem(View container, int position) {
			
			try {
				// The same three views serve every position, so a view is detached from wherever
				// it sits before being added for the new position. Because destroyItem is empty,
				// views stay attached until they are reused.
				int pos = position % (views.size());
				
				if(views.get(pos).getParent() != null){
					((ViewGroup) views.get(pos).getParent()).removeView(views.get(pos));
				}
				((ViewPager) container).addView(views.get(pos), 0);
			}catch (Exception e) {
				e.printStackTrace();
			}

			// The returned key is the view itself, which matches the identity check in
			// isViewFromObject.
			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}
	
	/**
	 * 获取新款列表
	 */
	private void loadNewResources() {
		// Day ranking request: type "date", class_id 2, page newCurPage, 16 items per page.
		final JSONObject param = new JSONObject();
		try {
			param.put("type", "date");
			param.put("class_id", 2);
			param.put("curPage", newCurPage);
			param.put("offsetCount", 16);
		} catch(Exception e) {}
		Listener<ResourceList> listener = new Listener<ResourceList>() {

			@Override
			public void onResponse(ResourceList response) {
				// Marks the tab as loaded and advances the page even for a null response, in which
				// case the handler receives the failure status.
				newLoaded = true;
				newCurPage++;
				Message msg = new Message();
				if(response != null) {
					newTotal = response.total;
					List<Resource> list = new  ArrayList<Resource>();
					// Each item is also recorded in LocalResourceCache.wallpaperCounts as package
					// name to resource id before the batch is appended.
					for (int i = 0; i < response.list.size(); i++) {
						list.add(response.list.get(i));
						LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
					}
					
					newResources.addAll(list);
					
					// Message protocol for RankHandler: arg1 is 2 for data or 1 for failure, and
					// arg2 names the tab (1 day, 2 week, 4 total).
					msg.arg1 = 2;
				}else{
					msg.arg1 = 1;
				}
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request errors take the same failure path as a null response, but leave the page
				// counter and the loaded flag unchanged.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		};
		
		ApiRequests.postRequest(mRequestQueue, StoreApi.wallpaperIndexUrl("ranking"),
				param, ResourceList.class, listener, errorListener);
	}
	
	/**
	 * 获取人气推荐列表
	 */
	private void loadRecommendResources() {
		// Week ranking: same as loadNewResources, but with type "week" and tab code 2.
		final JSONObject param = new JSONObject();
		try {
			param.put("type", "week");
			param.put("class_id", 2);
			param.put("curPage", recommendCurPage);
			param.put("offsetCount", 16);
		} catch(Exception e) {}
		Listener<ResourceList> listener = new Listener<ResourceList>() {

			@Override
			public void onResponse(ResourceList response) {
				recommendLoaded = true;
				recommendCurPage++;
				Message msg = new Message();
				if(response != null) {
					recommendTotal = response.total;						
					List<Resource> list = new  ArrayList<Resource>();
					for (int i = 0; i < response.list.size(); i++) {
						list.add(response.list.get(i));
						LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
					}
					recommendResources.addAll(list);
					msg.arg1 = 2;
				}else{
					msg.arg1 = 1;
				}
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		};
		ApiRequests.postRequest(mRequestQueue, StoreApi.wallpaperIndexUrl("ranking"),
				param, ResourceList.class, listener, errorListener);
	}
	
	/**
	 * 获取全部列表
	 */
	private void loadTopicResources() {
		// Total ranking: same as the other two, with type "total" and tab code 4.
		final JSONObject param = new JSONObject();
		try {
			param.put("type", "total");
			param.put("class_id", 2);
			param.put("curPage", topicCurPage);
			param.put("offsetCount", 16);

		} catch(Exception e) {}
		Listener<ResourceList> listener = new Listener<ResourceList>() {

			@Override
			public void onResponse(ResourceList response) {
				topicLoaded = true;
				topicCurPage++;
				Message msg = new Message();
				if(response != null) {
					topicTotal = response.total;					
					List<Resource> list = new  ArrayList<Resource>();
					for (int i = 0; i < response.list.size(); i++) {
						list.add(response.list.get(i));
						LocalResourceCache.wallpaperCounts.put(response.list.get(i).packageName, response.list.get(i).resourceId);
					}
					topicResources.addAll(list);
					msg.arg1 = 2;
				}else{
					msg.arg1 = 1;
				}
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		};
		ApiRequests.postRequest(mRequestQueue, StoreApi.wallpaperIndexUrl("ranking"),
				param, ResourceList.class, listener, errorListener);
	}
	
	/**
	 * 刷新所在页所有内容
	 */
	private void refreshCurrentTab(){
		// Restarts the selected tab from page 1 and clears its rows at once. If a request is
		// already pending, nothing new starts, and that request's response ends the pull indicator
		// through RankHandler.
		switch (selectedTab) {
		case 0: // new 
			if(!newRequesting) {
				newRequesting = true ;
				newCurPage = 1 ; 
				newResources.clear();
				if(newAdapter != null) newAdapter.notifyDataSetChanged();
				loadNewResources();
			}
			break;
		case 1:
			if(!recommendRequesting) {
				recommendRequesting = true ;
				recommendCurPage = 1 ; 
				recommendResources.clear();
				if(recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
				loadRecommendResources();
			}
			break;
		case 2:
			if(!topicRequesting) {
				topicRequesting = true ;
				topicCurPage = 1 ; 
				topicResources.clear();
				if(topicAdapter != null) topicAdapter.notifyDataSetChanged();
				loadTopicResources();
			}
			break;
		}
	}


	/**
	 * Every message first hides the tab's progress bar and loading view, finishes the pull gesture
	 * and lowers the requesting flag, whether the load succeeded or failed.
	 */
	class RankHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int status = msg.arg1;
			int type = msg.arg2;
			if(type == 1 ) { //new
				newProgress.setVisibility(View.GONE);
				newLoadingView.setVisibility(View.GONE);
				newRefreshList.onRefreshComplete();
				newRequesting = false ;
				if(status == 2) { //正常获取到数据
					// The adapter is built on the first successful response and wraps the shared
					// list, so later pages only need notifyDataSetChanged. The empty view is
					// attached only when the list has no items.
					if(newList.getAdapter() == null) {
						newAdapter = new SpecialTopicAdapter2(activity, newResources, itemClickListener, null);
						newAdapter.setListView(newList);
						
						TaskExecutor  threadpool = TaskExecutor.getInstance();
						newAdapter.setLoader(threadpool);
						newList.setAdapter(newAdapter);
						
						if(newResources.size() == 0) {
							newList.setEmptyView(newEmptyView);							
						}
					} else {
						newAdapter.notifyDataSetChanged();
						
						if(newResources.size() == 0) {
							newList.setEmptyView(newEmptyView);							
						}
					}					
				} else if(status == 1) {
					// On failure with rows already shown, the list stays. With nothing shown, the
					// list is replaced by the error page, whose buttons open the settings or retry
					// from page 1.
					if(!toastIfHasResources(newResources)) {
						newRefreshList.setVisibility(View.GONE);
						newList.setVisibility(View.GONE);
						newLoadingView.setVisibility(View.GONE);
						newErrorView.setVisibility(View.VISIBLE);
						newSetNetButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});
						newReloadButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								newErrorView.setVisibility(View.GONE);
								newRefreshList.setVisibility(View.VISIBLE);
								newList.setVisibility(View.VISIBLE);
								newLoadingView.setVisibility(View.VISIBLE);
								
								newCurPage = 1 ;
								newResources.clear();
								newRequesting = true ;
								loadNewResources();

							}
						});
					}
				}
			} else if(type == 2) { //人气
				// Week tab: same handling as the day tab, using the recommend fields.
				recommendProgress.setVisibility(View.GONE);
				recommendLoadingView.setVisibility(View.GONE);
				recommendRefreshList.onRefreshComplete();
				recommendRequesting = false ; 
				if(status == 2) { //正常获取到数据
					if(recommendList.getAdapter() == null) {
						recommendAdapter = new SpecialTopicAdapter2(activity, recommendResources, itemClickListener, null);
						recommendAdapter.setListView(recommendList);
						
						TaskExecutor  threadpool = TaskExecutor.getInstance();
						recommendAdapter.setLoader(threadpool);
						
						recommendList.setAdapter(recommendAdapter);
						if(recommendResources.size() == 0) {
							recommendList.setEmptyView(recommendEmptyView);							
						}
					} else {
						recommendAdapter.notifyDataSetChanged();
						if(recommendResources.size() == 0) {
							recommendList.setEmptyView(recommendEmptyView);							
						}
					}
				}  else if(status == 1) {
					if(!toastIfHasResources(recommendResources)) {
						recommendRefreshList.setVisibility(View.GONE);
						recommendList.setVisibility(View.GONE);
						recommendLoadingView.setVisibility(View.GONE);
						recommendErrorView.setVisibility(View.VISIBLE);
						recommendSetNetButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});
						recommendReloadButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								recommendErrorView.setVisibility(View.GONE);
								recommendRefreshList.setVisibility(View.VISIBLE);
								recommendList.setVisibility(View.VISIBLE);
								recommendLoadingView.setVisibility(View.VISIBLE);
								
								recommendCurPage = 1 ;
								recommendResources.clear();
								recommendRequesting = true ;
								loadRecommendResources();
							}
						});
					}
				}
			} else if(type ==4 ) {
				// Total tab: same handling as the day tab, using the topic fields.
				topicProgress.setVisibility(View.GONE);
				topicLoadingView.setVisibility(View.GONE);
				topicRefreshList.onRefreshComplete();
				topicRequesting = false ; 
				if(status == 2) { //正常获取到数据
					if(topicList.getAdapter() == null) {
						topicAdapter = new SpecialTopicAdapter2(activity, topicResources, itemClickListener, null);
						topicAdapter.setListView(topicList);
						
						TaskExecutor  threadpool = TaskExecutor.getInstance();
						topicAdapter.setLoader(threadpool);
						
						topicList.setAdapter(topicAdapter);
						if(topicResources.size() == 0) {
							topicList.setEmptyView(topicEmptyView);							
						}
					} else {
						topicAdapter.notifyDataSetChanged();
						if(topicResources.size() == 0) {
							topicList.setEmptyView(topicEmptyView);							
						}
					}
				}  else if(status == 1) {
					if(!toastIfHasResources(topicResources)) {
						topicRefreshList.setVisibility(View.GONE);
						topicList.setVisibility(View.GONE);
						topicLoadingView.setVisibility(View.GONE);
						topicErrorView.setVisibility(View.VISIBLE);
						topicSetNetButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(activity);
							}
						});
						topicReloadButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								topicErrorView.setVisibility(View.GONE);
								topicRefreshList.setVisibility(View.VISIBLE);
								topicList.setVisibility(View.VISIBLE);
								topicLoadingView.setVisibility(View.VISIBLE);
								
								topicCurPage = 1 ;
								topicResources.clear();
								topicRequesting = true ;
								loadTopicResources();
							}
						});
					}
				}
			}
		}
	}
	/**
	 * 
	 * 描述:列表项点击跳转到详情
	 */
	OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			// Reads the Resource stored in the clicked view's TAG_ID tag and opens its detail
			// screen with the same extras as the list item clicks; the adapters receive this
			// listener at creation.
			final int resourceId = ((Resource)v.getTag(com.jalvaza.picturestore.R.id.TAG_ID)).resourceId;
			
			final String thumpicPath = ((Resource)v.getTag(com.jalvaza.picturestore.R.id.TAG_ID)).pic;
			Intent intent = new Intent(activity, LiveWallpaperDetail.class);
			intent.putExtra("ResourceId", resourceId);
			intent.putExtra("Resource_thumpic", thumpicPath);
			activity.startActivity(intent);
		}
	};
	
}
