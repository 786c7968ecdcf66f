/*
 * Shows the resources of one topic, chosen by the intent extras, in a pull-to-refresh list that
 * loads more rows as the user scrolls. Each batch comes from a Volley POST. Both the success and
 * the error listener turn the outcome into a Message for MessageHandler, which builds or refreshes
 * the adapter and switches between the loading, empty and error views. The loading, refreshing and
 * page fields are shared between the scroll and refresh triggers and the handler: loading is set
 * before a request and cleared only by the handler. While loading is set, scroll and pull triggers
 * start no new request.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jalvaza.store.context.fragment.TopicActivity;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.webview.wvHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialTopicTheme extends Activity implements View.OnClickListener {

	private RelativeLayout loadingLayout;
	private ProgressBar loadingProgress;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private LinearLayout loadingView;
	private TextView emptyView;
	private SpecialTopicAdapter2 adapter;
	/**
	 * Static flag, true from onCreate until onDestroy; MessageHandler drops every message while it
	 * is false, so replies that arrive after the screen closes touch no views.
	 */
	public static boolean isActive = false;
	/**
	 * total is the count reported by the server, or the size of the batch when the server reports
	 * 0; scrolling loads more only while fewer resources than total are held.
	 */
	private int total = 0, page = 1;
	private List<Resource> resources = new ArrayList<Resource>();
	private RequestQueue requestQueue;
	/**
	 * Set before each request and cleared only by MessageHandler, so a second request cannot start
	 * while one is pending.
	 */
	private boolean loading = false;
	private float touchStartX;
	/**
	 * When set, the next successful response clears the list before appending, so a
	 * pull-to-refresh replaces the rows instead of adding to them.
	 */
	private boolean refreshing = false;
	/**
	 * Makes loadInitialData run its request only once per activity instance.
	 */
	private boolean loaded = false;
	private boolean openMore;
	private TextView retryText;
	private TextView setNetText;
	private LinearLayout errorLayout;

	private ImageView topicIcon;
	private int resourceId;
	private int topType;
	private Handler handler;
	private RelativeLayout topLayout;
	private ImageView backButton;
	private ImageView searchButton;
	private String topicName;
	private String description;
	private String iconUrl;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isActive = true;
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_topic_livewallpaper);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		// Extras are read first because initViews uses topicName and iconUrl and the request uses
		// resourceId and topType.
		readIntentExtras();
		initViews();
		loadInitialData();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		resourceId = intent.getIntExtra("resourceId", 0);
		topicName = intent.getStringExtra("name");
		description = intent.getStringExtra("describle");
		iconUrl = intent.getStringExtra("iconurl");
		topType = intent.getIntExtra("top_type", 0);
		openMore = intent.getBooleanExtra("open_more", false);
	}

	private void initViews() {
		ImageView paddingView = (ImageView) findViewById(R.id.image_padding_category_special);
		// The spacer is as wide as its parent (-1 is MATCH_PARENT) and exactly as tall as the
		// status bar.
		paddingView.setLayoutParams(new RelativeLayout.LayoutParams(-1, SystemUtils.getStatusBarHeightCompat(this)));
		handler = new MessageHandler();
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_new_theme);
		loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.pb_new_loading);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullRefreshList.getRefreshableView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		loadingView = (LinearLayout) loadingLayout.findViewById(R.id.new_loading);
		emptyView = (TextView) loadingLayout.findViewById(R.id.new_empty);
		errorLayout = (LinearLayout) loadingLayout.findViewById(R.id.new_false);
		retryText = (TextView) loadingLayout.findViewById(R.id.new_reflash);
		setNetText = (TextView) loadingLayout.findViewById(R.id.new_set_net);
		searchButton = (ImageView) findViewById(R.id.search);
		topLayout = (RelativeLayout) findViewById(R.id.category_top);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_resource_title);

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		topLayout.setVisibility(View.VISIBLE);

		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				refresh();
			}

		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpecialTopicTheme.this, ThemeResSearch.class);
				intent.putExtra("resType", "theme");
				startActivity(intent);

			}
		});
		titleView.setText(topicName);

		// Loading more is triggered only in onScroll; onScrollStateChanged just records a time
		// once the end is reached and everything is loaded.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// last load time
			private long lastLoadTime = 0;
			private long loadInterval = 2000;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long curTime = System.currentTimeMillis();
				if (curTime - lastLoadTime > loadInterval) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (resources.size() >= total) {
							lastLoadTime = curTime;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fetches the next batch when no request is pending, the server has more, and
				// either the last visible row is the last held resource or every row already fits
				// on screen. Example: total 30, 20 held, last visible position 19 starts a
				// request.
				if (!loading && total > resources.size() && (view.getLastVisiblePosition() == resources.size() - 1 && view.getLastVisiblePosition() != -1 || visibleItemCount == totalItemCount)) {
					loading = true;
					loadingProgress.setVisibility(View.VISIBLE);
					requestResources();
				}
			}

		});		
		// The header is only built when an icon URL was passed. It is added as not selectable, so
		// taps on it produce no item click.
		if (iconUrl != null) {
			View headView = getLayoutInflater().inflate(R.layout.wallpaper_topic_list_two_head, null);
			topicIcon = (ImageView) headView.findViewById(R.id.topic_icon);
			TextView detail = (TextView) headView.findViewById(R.id.topic_detail);
			listView.addHeaderView(headView, null, false);
			// A cached bitmap is used directly; otherwise the icon is downloaded in the
			// background, with resourceId + 10000 passed as both ids.
			Bitmap bitmap = BitmapLoader.loadCached(resourceId, 1, 2);
			if (bitmap != null) {
				topicIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				downloadTopicIcon(this, resourceId + 10000, resourceId + 10000, iconUrl, handler);
			}
			if (description != null) {
				detail.setText(description);
			}
		}

	}

	/**
	 * BitmapLoader runs on the shared TaskExecutor and reports through the given handler, so the
	 * icon is set on the main thread.
	 */
	private void downloadTopicIcon(Context context, int id, int topicId, String iconUrl, Handler handler) {
		// download the image
		BitmapLoader loader = new BitmapLoader(context, id, topicId, 1, iconUrl, handler);
		TaskExecutor.getInstance().execute(loader);
	}

	/**
	 * Ignored while a request is pending; otherwise starts over at page 1 and marks the reply to
	 * replace the current rows.
	 */
	private void refresh() {
		if (!loading) {
			loading = true;
			refreshing = true;
			page = 1;
			requestResources();
		}
	}

	/**
	 * Posts resourceId and topType to the "speciainfo" endpoint. Every outcome becomes a message
	 * with arg2 = 1; arg1 is 2 for a non-null response and 1 for a null response or a Volley
	 * error. Exceptions from building the JSON are ignored.
	 */
	private void requestResources() {
		JSONObject params = new JSONObject();
		try {
			params.put("sessionid", "sessionid");
			params.put("resourceId", resourceId);
			params.put("top_type", topType);
		} catch (Exception e) {
		}
		Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
			@Override
			public void onResponse(ResourceList response) {
				// page advances on every successful reply, including one with a null body.
				page++;
				if (refreshing) {
					resources.clear();
				}
				Message msg = new Message();
				if (response != null) {
					total = response.total;
					// Example: a batch of 12 items with total 0 sets total to 12, so no further
					// pages are requested.
					if (total == 0) {
						total = response.subList.size();
					}
					for (int i = 0; i < response.subList.size(); i++) {
						resources.add(response.subList.get(i));
						// Records each resource's packageName against its resourceId in the shared
						// wallpaperCounts map.
						LocalResourceCache.wallpaperCounts.put(response.subList.get(i).packageName, response.subList.get(i).resourceId);
					}
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		};
		ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl("speciainfo"), params, ResourceList.class, successListener, errorListener);
	}

	private void loadInitialData() {
		// Returns without doing anything if the first load already ran or another request is
		// pending.
		if (loaded || loading) {
			return;
		}
		resources.clear();
		loading = true;
		page = 1;
		// The spinner and list are shown and the error panel hidden before the request, so a retry
		// after a failure starts from a clean screen.
		loadingView.setVisibility(View.VISIBLE);
		pullRefreshList.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		requestResources();
		loaded = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A rightward swipe longer than 0.6 × StorageConfig.unusedIntP closes the screen. For
			// example, with a value of 1080 the threshold is 648 px. The event still reaches super
			// either way.
			if (event.getX() - touchStartX > StorageConfig.unusedIntP * 0.6f) {
				finish();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Clearing isActive first makes MessageHandler discard any reply still in flight. Stopping
		// the queue ends its dispatchers.
		isActive = false;
		if (adapter != null) {
			adapter.clearCache();
		}
		resources.clear();
		pullRefreshList = null;
		listView = null;
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
		isActive = false;
	}

	@Override
	public void onClick(View v) {
		// enter detail page
		if (v.getId() == R.id.theme_more_topic) {
			Intent intent = new Intent(this, TopicActivity.class);
			intent.putExtra(TopicActivity.topicTypeExtra, 10003);
			startActivity(intent);
		} else {
			Resource resource = (Resource) v.getTag(R.id.TAG_ID);
			int resId = resource.resourceId;
			Intent intent = new Intent(this, ResourceDetail.class);
			intent.putExtra("ResourceId", resId);
			startActivityForResult(intent, 110);
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread. It handles icon messages (what 10086,
	 * bitmap in obj) and request outcomes (arg2 1, with arg1 2 for success or 1 for failure).
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			int res = msg.arg1;
			int dismiss = msg.arg2;
			if (!isActive) {
				return;
			}
			if (msg.what == 10086) {
				int id = msg.arg1;
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					topicIcon.setImageBitmap(bitmap);
				}
			}
			if (dismiss == 1) {// 网络请求
				loadingProgress.setVisibility(View.GONE);
				if (res == 2) {// suc
					// The adapter is created on the first successful reply and only notified on
					// later ones; an empty result sets the empty view in both cases.
					if (listView.getAdapter() == null) {
						adapter = new SpecialTopicAdapter2(SpecialTopicTheme.this, resources, total, SpecialTopicTheme.this);
						adapter.setMoreVisible(openMore);
						adapter.setListView(listView);
						TaskExecutor loader = TaskExecutor.getInstance();
						adapter.setLoader(loader);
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
					loadingView.setVisibility(View.GONE);
					pullRefreshList.onRefreshComplete();
					loading = false;
					refreshing = false;
				} else if (res == 1) {// fail
					pullRefreshList.onRefreshComplete();
					loading = false;
					refreshing = false;
					listView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					setNetText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtils.openSettings(SpecialTopicTheme.this);
						}
					});
					retryText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							pullRefreshList.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.VISIBLE);
							page = 1;
							resources.clear();
							requestResources();
						}
					});
				}
			}

		}
	}
	@Override
	public void onBackPressed() {
		// Back presses go to wvHandler.handleBackPress with argument 2 instead of the default
		// finish.
		wvHandler.handleBackPress(this, 2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
