/*
 * Shows one wallpaper topic as a pull-to-refresh list, fetching pages from the server and showing
 * the topic's icon and description as a header. loadTopicList fetches a page that replaces the
 * list, and loadMore fetches the next page and appends it. Both run through Volley and post a
 * Message to ResponseHandler, which updates the adapter and views on the main thread.
 * curPageLoading keeps requests from overlapping, and curPage advances on each successful
 * response. The shared resources list is handed to the adapter and to WallpaperPreviewActivity, so
 * it is cleared and refilled in place rather than replaced.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.adapter.WallpaperPairAdapter;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.backpress.wvHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperTopicListTwo extends Activity implements
		LoadMoreListener, OnClickListener {
	private TextView categoryText;
	private ListView listView;
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView topicIconView;
	private TextView topicDetailView;
	private WallpaperPairAdapter adapter;

	private PullToRefreshListView pullRefreshList;
	private TextView emptyView;

	private Handler handler;
	private RequestQueue requestQueue;
	/**
	 * Total reported by the last response. It starts at 0, so loadMore sends nothing until a first
	 * page has arrived.
	 */
	private int totalCount = 0;
	/**
	 * The same list instance backs the adapter and the preview screen, so every change must mutate
	 * it rather than reassign it.
	 */
	private List<Resource> resources = new ArrayList<Resource>();

	/**
	 * Set just before a request is sent and cleared only by ResponseHandler on a success or error
	 * message.
	 */
	private boolean curPageLoading = false;
	/**
	 * Set by finish() so that late network or image messages are ignored once the activity is
	 * closing.
	 */
	private boolean finished;
	/**
	 * Page number sent with the next request. It is reset to 1 by refresh and retry, and
	 * incremented in every onResponse, even when the parsed body is null.
	 */
	private int curPage = 1;
	private boolean openMore;

	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private LinearLayout topicLayout;
	private TextView retryButton,setNetButton;
	private ProgressBar loadingProgress;

	private int topType;
	private int topicId;
	private String description;
	private String topicIcon;
	private String topicName;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static WallpaperTopicListTwo instance;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper_topic_list_two);
		instance = this;
		handler = new ResponseHandler();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		// readIntent must run before initViews, which reads topicName, topicIcon, topicId and
		// description.
		readIntent();
		initViews();
		loadTopicList();
	}

	private void readIntent() {
		Intent intent = getIntent();
		topicId = intent.getIntExtra("topicId", 0);
		description = intent.getStringExtra("describle");
		topicIcon = intent.getStringExtra("topicIcon");
		topicName = intent.getStringExtra("topicName");

		topType = intent.getIntExtra("top_type", 0);
		openMore = intent.getBooleanExtra("open_more", false);
	}

	/**
	 * Binds views and wires the buttons and pull-to-refresh. It adds the header only when a topic
	 * icon URL was passed, and installs the scroll listener that drives paging.
	 */
	private void initViews() {
		((ImageView)findViewById(R.id.image_padding_wallpaper_three_btn)).setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this)));
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_topic_wallpaper);
		listView = pullRefreshList.getRefreshableView();
		listView.setSelector(new ColorDrawable(0));
		categoryText = (TextView) findViewById(R.id.tv_category);
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.wallpaper_loading);
		errorLayout = (LinearLayout) findViewById(R.id.wallpaper_false);
		emptyView = (TextView) findViewById(R.id.wallpaper_empty);
		retryButton = (TextView) findViewById(R.id.wallpaper_reflash);
		setNetButton = (TextView) findViewById(R.id.wallpaper_set_net);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
		backButton = (ImageView) findViewById(R.id.iv_back);
		searchButton = (ImageView) findViewById(R.id.search);

		categoryText.setText(topicName);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WallpaperTopicListTwo.this,WallpaperResSearch.class);
				startActivity(intent);
			}
		});
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Refresh restarts at page 1. The response then clears resources, so the
						// list is replaced rather than extended.
						curPage = 1;
						loadTopicList();
					}
				});

		// The header is added as non-selectable. A cached bitmap is shown at once if present,
		// while a fresh image is loaded on TaskExecutor and reported to this activity's handler.
		if (null != topicIcon) {
			View wallpaperTopicHead = getLayoutInflater().inflate(
					R.layout.wallpaper_topic_list_two_head, null);
			topicIconView = (ImageView) wallpaperTopicHead.findViewById(R.id.topic_icon);
			topicDetailView = (TextView) wallpaperTopicHead
					.findViewById(R.id.topic_detail);
			listView.addHeaderView(wallpaperTopicHead, null, false);
			Bitmap bitmap = BitmapLoader.loadCached(topicId, 2, 2);
			if (bitmap!=null) {
				topicIconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			loadImage(this, topicId+10000, topicId+10000, topicIcon, handler);
			if (null != description) {
				topicDetailView.setText(description);
			}
		}

		listView.setOnScrollListener(new OnScrollListener() {

			private long lastScrollTime;
			private long scrollInterval = 2000;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long curTime = System.currentTimeMillis();
				if (curTime - lastScrollTime > scrollInterval
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& resources.size() >= totalCount) {
					lastScrollTime = curTime;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each adapter row holds a pair of wallpapers, so resources.size()/2 tracks the
				// row count. With 16 resources, loading starts when the last visible position
				// reaches 8. The -1 check skips calls made before layout. No callback is passed;
				// loadMore's guards stop repeated triggers.
				if ((view.getLastVisiblePosition() == (resources.size() / 2))
						&& (view.getLastVisiblePosition() != -1)) {
					loadMore(null);
				}
			}
		});

	}

	private void loadImage(Context context, int resId, int resType,
			String imageUrl, Handler handler) {
		BitmapLoader bitmapLoader = new BitmapLoader(context, resId, resType,
				2, imageUrl, handler);
		TaskExecutor.getInstance().execute(bitmapLoader);
	}

	/**
	 * Sends the current curPage with a fixed offsetCount of 16. The success listener empties
	 * resources before refilling it, so old items stay visible until new data arrives. arg1
	 * becomes 2 only when a body was parsed.
	 */
	private void loadTopicList() {
		if (!curPageLoading) {
			curPageLoading = true;
			JSONObject params = new JSONObject();
			try {
				params.put("id", topicId);
				params.put("offsetCount", 16);
				params.put("sessionid", "");
				params.put("curPage", curPage);
				params.put("top_type", topType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Listener<WallpaperResourceList> jsonListener = new Listener<WallpaperResourceList>() {

				@Override
				public void onResponse(WallpaperResourceList wallpaperResourceList) {
					resources.clear();
					curPage++;
					Message m = new Message();
					if (wallpaperResourceList != null) {
						totalCount = wallpaperResourceList.total;
						for (int i = 0; i < wallpaperResourceList.list.size(); i++) {
							resources.add(wallpaperResourceList.list.get(i));
						}
						m.arg1 = 2;
					}
					handler.sendMessage(m);
				}
			};

			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Message m = new Message();
					m.arg1 = 1;
					handler.sendMessage(m);
				}
			};
			ApiRequests.postRequest(requestQueue,
					StoreApi.wallpaperIndexUrl("specialinfo"), params,
					WallpaperResourceList.class, jsonListener, errorListener);
		}
	}

	/**
	 * Appends the next page when nothing is in flight and fewer than totalCount items are held.
	 * Otherwise it tells the callback state 1 if a request is running, or state 2 if everything is
	 * loaded. A null callback gets no report.
	 */
	private void loadMore(final LoadCallback callback) {

		if (!curPageLoading && resources.size() < totalCount) {

			loadingProgress.setVisibility(View.VISIBLE);
			curPageLoading = true;

			JSONObject params = new JSONObject();
			try {
				params.put("id", topicId);
				params.put("offsetCount", 16);
				params.put("sessionid", "");
				params.put("curPage", curPage);
				params.put("top_type", topType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Listener<WallpaperResourceList> jsonListener = new Listener<WallpaperResourceList>() {

				@Override
				public void onResponse(WallpaperResourceList wallpaperResourceList) {
					curPage++;
					Message m = new Message();
					// The callback travels in obj so ResponseHandler can report to it after the
					// adapter is updated. It is null when paging was triggered by scrolling.
					m.obj = callback;
					if (wallpaperResourceList != null) {
						totalCount = wallpaperResourceList.total;
						for (int i = 0; i < wallpaperResourceList.list.size(); i++) {
							resources.add(wallpaperResourceList.list.get(i));
						}
						m.arg1 = 2;
					}
					handler.sendMessage(m);
				}
			};

			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Message m = new Message();
					m.obj = callback;
					m.arg1 = 1;
					handler.sendMessage(m);
				}
			};
			ApiRequests.postRequest(requestQueue,
					StoreApi.wallpaperIndexUrl("specialinfo"), params,
					WallpaperResourceList.class, jsonListener, errorListener);
		} else if (curPageLoading && callback != null) {
			callback.onLoadResult(false, 1);
		} else if (resources.size() >= totalCount && callback != null) {
			callback.onLoadResult(false, 2);
		}
	}

	/**
	 * X position of the last ACTION_DOWN, used to detect a rightward swipe.
	 */
	private float touchStartX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A rightward swipe longer than 60% of the screen width closes the screen. On a 1080
			// px screen that means more than 648 px. The event is still passed on to super.
			if (ev.getX() - touchStartX > StorageConfig.screenWidth * 0.6f) {
				finish();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	};

	@Override
	protected void onDestroy() {
		// Stops the request queue and clears the shared list that the adapter and preview screen
		// hold.
		instance = null;
		resources.clear();
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		finished = true;
	}

	/**
	 * Dispatches on arg1: 0 carries a topic icon bitmap, 2 means a page loaded, and 1 means a
	 * request failed. Messages with what 10086 set the icon's image bitmap from obj.
	 */
	class ResponseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!finished) {
				if (msg.what == 10086) {
					int resId = msg.arg1;
					Bitmap topicIcon = (Bitmap) msg.obj;
					if (topicIcon != null) {
						topicIconView.setImageBitmap(topicIcon);
					}
				}
				if (msg.arg1 == 0) {
					// arg1 0 is also a new Message's default, so obj is checked to be a Bitmap
					// before use.
					Bitmap topicIcon = msg.obj instanceof Bitmap ? (Bitmap) msg.obj : null;
					if (null != topicIconView && null != topicIcon) {
						topicIconView.setBackgroundDrawable(new BitmapDrawable(
								topicIcon));
					}
				} else if (msg.arg1 == 2) {

					// The first successful load creates the adapter over the shared resources
					// list. Later loads only notify it, because the list was already changed in
					// place.
					if (listView.getAdapter() == null) {
						adapter = new WallpaperPairAdapter(
								WallpaperTopicListTwo.this, resources,
								totalCount, WallpaperTopicListTwo.this);
						adapter.setMoreVisible(openMore);
						adapter.setListView(listView);

						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						adapter.setTaskExecutor(taskExecutor);
						listView.setAdapter(adapter);
						
						if (resources.size() == 0) {
							listView.setEmptyView(emptyView);
						}
					} else {
						adapter.notifyDataSetChanged();
						if (resources.size() == 0) {
							listView.setEmptyView(emptyView);
						}
					}
					topicLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					// Clearing the flag here on the main thread allows the next refresh or
					// loadMore to send a request.
					curPageLoading = false;
					pullRefreshList.onRefreshComplete();

					LoadCallback callback = null;
					if (msg.obj != null) {
						callback = ((LoadCallback) msg.obj);
					}

					if (callback != null) {
						// State 0 with success true reports that the requested page was applied.
						callback.onLoadResult(true, 0);
					}
				} else if (msg.arg1 == 1) {
					// On failure the callback is told false with state 0, and the list is swapped
					// for the error layout.
					if (msg.obj instanceof LoadCallback) {
						((LoadCallback) msg.obj).onLoadResult(false, 0);
					}
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					topicLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					curPageLoading = false;
					setNetButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SystemUtils.openSettings(WallpaperTopicListTwo.this);
						}
					});
					retryButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							// Retry resets paging, empties the list and reloads from page 1.
							curPage = 1;
							resources.clear();
							loadTopicList();
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The more button opens TopicActivity. Any other clicked view must carry its Integer list
		// position as its tag.
		if (v.getId() == R.id.wallpaper_more) {
			Intent intent = new Intent(WallpaperTopicListTwo.this,
					TopicActivity.class);
			intent.putExtra(TopicActivity.topicTypeExtra,
					10001);
			startActivity(intent);
		} else {
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			// The preview screen receives this same list reference and this activity through
			// static fields instead of intent extras.
			WallpaperPreviewActivity.resources = resources;
			WallpaperPreviewActivity.sharedHelper = this;
			intent.setClass(WallpaperTopicListTwo.this,
					WallpaperPreviewActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("type", 0);
			startActivity(intent);
		}
	}

	@Override
	public boolean onLoadMore(int resource, LoadCallback callback) {
		// Only resource type 0 is handled. The method returns false in every case, and results
		// reach the caller only through the callback.
		if (resource == 0) {
			loadMore(callback);
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		wvHandler.handleBackPressed(this, 2);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
