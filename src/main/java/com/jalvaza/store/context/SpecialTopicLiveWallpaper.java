/*
 * Shows a live-wallpaper topic as a pull-to-refresh list, with an optional header holding the
 * topic icon and description. onCreate reads the topic from the launching Intent, builds the
 * views, then starts the first load. loadResources fetches the topic on a background thread and
 * parses it with Gson. It passes the items and a result message back to ResultHandler on the main
 * thread, which builds or refreshes the adapter or shows the error screen. The loading, refreshing
 * and loaded flags coordinate the first load, pull-to-refresh and load-more on scroll so that only
 * one request runs at a time.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.backpress.wvHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态壁纸专题
 */
public class SpecialTopicLiveWallpaper extends Activity implements OnClickListener {
	private ListView listView;
	private Handler handler;

	private int resourceId;// 专题ID
	private String topicName;
	private String description;
	private String iconUrl;

	private int topType;// 标识哪种专题
	private boolean openMore;// 是否更多入口
	/**
	 * Item count reported by the server; load-more keeps fetching while this is larger than
	 * resources.size().
	 */
	private int totalCount = 0;// 数据总量
	private int page = 1;// 分页页码;
	private List<Resource> resources = new ArrayList<Resource>(); // 所有数据列表
	

	private RelativeLayout loadingLayout;// 需要读取网络数据时显示
	private ProgressBar loadingProgress;// 用户滚动LIST时加载更多时显示
	private PullToRefreshListView refreshList;// PULL刷新控件
	private LinearLayout loadingView;// （loading时界面）
	private TextView emptyView;// 对应LIST无数据时的界面
	private LinearLayout errorLayout;// 网络错误时的界面
	private TextView setNetButton;
	private TextView retryButton;
	// TOP/相关信息
	private ImageView topicIcon;// ICON
	private RelativeLayout topLayout;// top
	private ImageView backButton;
	private ImageView searchButton;
	private TextView titleText;
	private SpecialTopicAdapter2 adapter;
	
	// 优化滑动策略标识
	private boolean loading = false;// 正在加载更多（此时要过滤LIST滚动消息）
	/**
	 * Tells the main-thread runnable in loadResources to clear the old list before adding the
	 * fetched items.
	 */
	private boolean refreshing = false;// PULL刷新中
	/**
	 * Set after the first load starts, so startInitialLoad runs its body at most once per activity
	 * instance.
	 */
	private boolean loaded = false;// 是否已加载首页数据
	private float touchStartX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which runs inside super.onCreate's caller order here;
		// window features cannot be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_topic_livewallpaper);

		readIntentExtras();

		initViews();

		startInitialLoad();
	}

	/**
	 * 读取意图中的额外数据
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		// Missing extras fall back to 0, false or null; a null iconUrl later skips the header view
		// entirely.
		resourceId = intent.getIntExtra("resourceId", 0);
		topicName = intent.getStringExtra("name");
		description = intent.getStringExtra("describle");
		iconUrl = intent.getStringExtra("iconurl");
		topType = intent.getIntExtra("top_type", 0);
		openMore = intent.getBooleanExtra("open_more", false);
	}

	private void initViews() {
		// Created on the main thread during onCreate, so its messages and posted runnables run on
		// the main looper where the views may be touched.
		handler = new ResultHandler();


		loadingLayout = (RelativeLayout) findViewById(R.id.rl_new_theme);
		
		// 状态栏高度占位
		ImageView viewTop = (ImageView) findViewById(R.id.image_padding_category_special);
		viewTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(SpecialTopicLiveWallpaper.this)));

		
		loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.pb_new_loading);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = refreshList.getRefreshableView();
		// A fully transparent selector so list rows show no highlight when pressed.
		listView.setSelector(new ColorDrawable(0));

		loadingView = (LinearLayout) loadingLayout.findViewById(R.id.new_loading);
		emptyView = (TextView) loadingLayout.findViewById(R.id.new_empty);
		errorLayout = (LinearLayout) loadingLayout.findViewById(R.id.new_false);
		retryButton = (TextView) loadingLayout.findViewById(R.id.new_reflash);
		setNetButton = (TextView) loadingLayout.findViewById(R.id.new_set_net);
		
		
		// 顶部栏
		topLayout = (RelativeLayout) findViewById(R.id.category_top);
		backButton = (ImageView) findViewById(R.id.iv_back);
		searchButton = (ImageView) findViewById(R.id.search);
		titleText = (TextView) findViewById(R.id.tv_resource_title);



		listView.setSelector(new ColorDrawable(0));

		topLayout.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpecialTopicLiveWallpaper.this, ThemeResSearch.class);
				intent.putExtra("resType", "livewallpaper");
				startActivity(intent);

			}
		});

		titleText.setText(topicName);
		
	
		
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshResources();
			}
		});

		// The two true flags pause image loading during both scroll and fling; the subclass adds
		// load-more on top of that.
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true));

		// ICON加载处理
		if (iconUrl != null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			View iconView = layoutInflater.inflate(R.layout.wallpaper_topic_list_two_head, null);
			topicIcon = (ImageView) iconView.findViewById(R.id.topic_icon);
			TextView detail = (TextView) iconView.findViewById(R.id.topic_detail);
			// The header is not selectable and adds one row to the ListView's own count and
			// positions.
			listView.addHeaderView(iconView, null, false);

			// On a cache miss the icon is fetched asynchronously with resourceId + 10000 as both
			// id and sort, e.g. topic 35 becomes 10035; the result returns through handler.
			Bitmap bitmap = BitmapLoader.loadCached(resourceId, 2, 2);
			if (bitmap != null) {
				topicIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				loadTopicImage(this, resourceId + 10000, resourceId + 10000, iconUrl, handler);
			}

			if (description != null) {
				detail.setText(description);
			}
		}

	}

	private void loadTopicImage(final Context context, final int resourceId, final int resourceSort, final String iconUrl, final Handler handler) {
		// Runs the loader on the shared TaskExecutor instead of a new thread; the loader reports
		// back through the given handler.
		BitmapLoader bitmapLoader = new BitmapLoader(context, resourceId, resourceSort, 1, iconUrl, handler);
		TaskExecutor.getInstance().execute(bitmapLoader);
	}

	/**
	 * 加载专题信息
	 */
	private void loadResources() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, which is why it runs off the main thread; a null response
				// is treated as a network failure.
				final String responseContent = StoreApi.requestSpecialInfo(SpecialTopicLiveWallpaper.this, resourceId, topType);
				if (responseContent == null) {// 网络出错
					final Message message = new Message();
					message.arg1 = ResultHandler.LOAD_FAIL;
					message.arg2 = ResultHandler.MAJOR;
					handler.sendMessage(message);
				} else {
					page++;
					Gson gson = new Gson();
					try {
						Message message = new Message();
						ResourceList resourceList = gson.fromJson(responseContent, ResourceList.class);
						if (resourceList != null) {
							totalCount = resourceList.total;
							// Falls back to the size of this page when the server reports no
							// total, e.g. total 0 with 12 items gives totalCount 12.
							if (totalCount == 0) {
								totalCount = resourceList.subList.size();
							}
							final List<Resource> items = new ArrayList<Resource>();
							for (int i = 0; i < resourceList.subList.size(); i++) {
								items.add(resourceList.subList.get(i));
								// Also records each item's resourceId in the shared cache, keyed
								// by package name.
								LocalResourceCache.wallpaperCounts.put(resourceList.subList.get(i).packageName, resourceList.subList.get(i).resourceId);
							}
							// The list is changed only on the main thread. Because this runnable
							// is posted before sendMessage below on the same handler, it runs
							// first, so ResultHandler always sees the updated list.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (refreshing) {// 如果是刷新，要先清空已一些数据
										resources.clear();
									}
									resources.addAll(items);
								}
							});
							message.arg1 = ResultHandler.LOAD_SUCCESS;
						} else {
							message.arg1 = ResultHandler.LOAD_FAIL;
						}
						message.arg2 = ResultHandler.MAJOR;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.arg1 = ResultHandler.LOAD_FAIL;
						message.arg2 = ResultHandler.MAJOR;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 刷新数据。刷新只读取第一页，然后从头显示
	 */
	private void refreshResources() {
		// A pull that arrives while another load runs is ignored. The pull view then stays in its
		// refreshing state until that load's result calls onRefreshComplete.
		if (!loading) {
			loading = true;
			refreshing = true;
			page = 1;
			loadResources();
		}
	}


	/**
	 * 初始化加载数据
	 */
	private void startInitialLoad() {
		if (!loaded && !loading) {
			resources.clear();
			loading = true;
			page = 1;
			loadingView.setVisibility(View.VISIBLE);
			refreshList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadResources();
			loaded = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dragX = ev.getX() - touchStartX;
			if (dragX > StorageConfig.screenWidth * 0.6f) {
				finish();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// The adapter exists only after a successful load, hence the null check.
		if (adapter != null)
			adapter.clearCache();
		resources.clear();
		super.onDestroy();
	}

	/**
	 * 数据处理
	 */
	class ResultHandler extends Handler {
		/**
		 * Carried in arg1, while arg2 set to MAJOR marks messages about topic data.
		 */
		static final int LOAD_FAIL = 1;
		static final int LOAD_SUCCESS = 2;

		static final int MAJOR = 1;

		@Override
		public void handleMessage(Message msg) {
			int resultCode = msg.arg1;
			int type = msg.arg2;

			// 专题图标加载完成
			if (msg.what == 10086) {
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					topicIcon.setImageBitmap(bitmap);
				}
			}
			if (type == MAJOR) {// MAJOR时一般是专题数据
				loadingProgress.setVisibility(View.GONE);
				if (resultCode == LOAD_SUCCESS) {
					// The first success creates the adapter over the shared resources list; later
					// successes only notify it, since the list was already changed in place.
					if (listView.getAdapter()== null) {
						adapter = new SpecialTopicAdapter2(SpecialTopicLiveWallpaper.this, resources, totalCount,SpecialTopicLiveWallpaper.this);
						adapter.setMoreVisible(openMore);
						adapter.setListView(listView);
						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						adapter.setLoader(taskExecutor);
						listView.setAdapter(adapter);
						// The empty view is attached only when the list is empty, so it stays
						// hidden while items exist.
						if (resources.size() == 0) {
							listView.setEmptyView(emptyView);
						}
					} else {
						adapter.notifyDataSetChanged();
						if (resources.size() == 0) {
							listView.setEmptyView(emptyView);
						}
					}
					loadingView.setVisibility(View.GONE);
					refreshList.onRefreshComplete();
					// Clearing both flags here re-enables pull-to-refresh and load-more.
					loading = false;
					refreshing = false;
				} else if (resultCode == LOAD_FAIL) {
					loading = false;
					refreshing = false;
					refreshList.onRefreshComplete();
					listView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					

					setNetButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SystemUtils.openSettings(SpecialTopicLiveWallpaper.this);
						}
					});
					
					// Retry resets to the first page and reloads directly; the listeners are set
					// again on each failure, replacing the earlier ones.
					retryButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							refreshList.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.VISIBLE);
							page = 1;
							resources.clear();
							loadResources();
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The more-topics entry opens TopicActivity with type 10002; any other clicked view must
		// carry a Resource under TAG_ID.
		if(view.getId() == R.id.theme_more_topic){
			Intent intent = new Intent(SpecialTopicLiveWallpaper.this, TopicActivity.class);
			intent.putExtra(TopicActivity.topicTypeExtra, 10002);
			startActivity(intent);
		}else{
			// Each row's Resource is read from the TAG_ID tag and its id and pic are passed to
			// LiveWallpaperDetail.
			int resourceId = ((Resource) view.getTag(R.id.TAG_ID)).resourceId;
			String url = ((Resource) view.getTag(R.id.TAG_ID)).pic;
			ImageView imageView = (ImageView) view.findViewById((Integer) view.getTag(R.id.TAG_BITMAP));
			Intent intent = new Intent(this, LiveWallpaperDetail.class);
			intent.putExtra("ResourceId", resourceId);
			intent.putExtra("Resource_thumpic", ((Resource) view.getTag(R.id.TAG_ID)).pic);
			intent.putExtra("Resource_thumpic", url);
			startActivity(intent);

		}
	}

	/**
	 * Adds load-more to the image loader's pause-on-scroll behaviour.
	 */
	public class LoadMoreScrollListener extends PauseOnScrollListener {
		private long lastLoadTime;
		private long loadIntervalMillis = 2000;

		public LoadMoreScrollListener(ImageLoader loader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(loader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastLoadTime > loadIntervalMillis && (view.getLastVisiblePosition() == view.getCount() - 1) && (resources.size() >= totalCount)) {
				lastLoadTime = currentTime;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Loads the next page when no load is running, the server has more items and the last
			// visible position equals resources.size() - 1 (and is not -1), or when all rows fit
			// on screen. For example, totalCount 40, 20 items held and last visible 19 triggers a
			// load.
			if (!loading && totalCount > resources.size() && ((view.getLastVisiblePosition() == resources.size() - 1) && view.getLastVisiblePosition() != -1 || visibleItemCount == totalItemCount)) {
				// Set at once, because onScroll fires many times during one scroll and would
				// otherwise start several threads.
				loading = true;
				loadingProgress.setVisibility(View.VISIBLE);
				loadResources();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is passed to wvHandler.handleBack with 2 and the default finish is not called.
		wvHandler.handleBack(this, 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
