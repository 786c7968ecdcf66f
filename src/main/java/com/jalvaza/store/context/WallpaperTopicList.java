/*
 * Shows one topic's wallpapers in a grid, with the topic name, description and icon taken from the
 * launching Intent. Pages of 16 come from StoreApi on new threads: the first from loadFirstPage,
 * later ones when scrolling nears the end, and page 1 again after the reload button. Each thread
 * reports to TopicHandler with a Message whose arg1 is 2 for success or 1 for failure. The loading
 * flag and page are shared by these threads and the handler; loading is set before the first page
 * and scroll loads and cleared when a success is handled. The icon comes from BitmapLoader's cache
 * first, then from a BitmapLoader task given the same handler.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperAdapter;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.sdk.wvHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Calling finish() sets finished, and TopicHandler then ignores every later message.
 */
public class WallpaperTopicList extends Activity {

	private LinearLayout topicLayout;
	private GridView gridView;
	private WallpaperAdapter adapter;
	private List<Resource> resources = new ArrayList<Resource>();
	private Handler handler;
	private ProgressBar loadingBar;
	/**
	 * Blocks overlapping first-page and scroll loads; only a successful result in TopicHandler
	 * resets it.
	 */
	private boolean loading = false;
	/**
	 * Next page to request; it is incremented as soon as a non-null response arrives, and reload
	 * resets it to 1.
	 */
	private int page = 1;
	private TextView categoryTitle;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private TextView emptyText;
	private ImageView reloadButton;
	private ImageView backButton;
	private ImageView topicIcon;
	private int topicId;
	private TextView topicDetail;
	private String topicDescription;
	private String iconUrl;
	private String topicName;
	/**
	 * Set by finish() so replies from background threads arriving afterwards do nothing.
	 */
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.wallpaper_topic_list);
		// Created before initViews because the icon loader started there is given this handler.
		handler = new TopicHandler();
		readIntentExtras();
		initViews();
		loadFirstPage();
	}
	private void readIntentExtras() {
		Intent intent = getIntent();
		// A missing topicId extra defaults to 0; the extra keys must match the ones the sender
		// used.
		topicId = intent.getIntExtra("topicId", 0);
		topicDescription = intent.getStringExtra("describle");
		iconUrl = intent.getStringExtra("topicIcon");
		topicName = intent.getStringExtra("topicName");
	}
	
	private void initViews() {
		gridView = (GridView) findViewById(R.id.grid_category_wallpaper);
		categoryTitle = (TextView) findViewById(R.id.tv_category);
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.wallpaper_loading);
		errorLayout = (LinearLayout) findViewById(R.id.wallpaper_false);
		emptyText = (TextView) findViewById(R.id.wallpaper_empty);
		reloadButton = (ImageView) findViewById(R.id.wallpaper_reflash);
		loadingBar = (ProgressBar) findViewById( R.id.pb_loading );
		backButton = (ImageView) findViewById( R.id.iv_back );
		topicIcon = (ImageView) findViewById(R.id.topic_icon);
		topicDetail = (TextView) findViewById(R.id.topic_detail);
		categoryTitle.setText(topicName);
		backButton.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The grid position indexes directly into resources, which the preview reads
				// through a static field.
				WallpaperPreviewActivity.resources = resources;
				intent.setClass(WallpaperTopicList.this, WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		
		gridView.setOnScrollListener( new OnScrollListener() {
			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState ) {
			}
			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount ) {
				// Fires only when the last visible position equals size minus 3; with 16 items
				// that is position 13.
				if( !loading && view.getLastVisiblePosition() == resources.size()-3 && view.getLastVisiblePosition() != -1 ) {
					loading = true;
					loadingBar.setVisibility( View.VISIBLE );
					new Thread( new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							String response = null;
							int pageCount = 16;
							response = StoreApi.requestSpecialInfoList( WallpaperTopicList.this, topicId, pageCount, page, null );
							if( response == null ) {
								msg.arg1 = 1;
								handler.sendMessage( msg );
							} else {
								page++;
								Gson gson = new Gson();
								try {
									WallpaperResourceList jsonObject = gson.fromJson( response, WallpaperResourceList.class );
									// The parsed list is copied and appended on the handler's
									// thread before the message is handled. When parsing gives
									// null, arg1 stays 0 and the message takes TopicHandler's icon
									// path with a null obj, which sets nothing.
									if( jsonObject != null ) {
										final List<Resource> items = new ArrayList<Resource>( jsonObject.list );
										handler.post( new Runnable() {
											@Override
											public void run() {
												for( int i = 0; i < items.size(); ++i ) {
													resources.add(items.get(i));
												}
											}
										} );
										msg.arg1 = 2;
									}
									handler.sendMessage( msg );
								} catch( Exception exception ) {
									exception.printStackTrace();
									msg.arg1 = 1;
									handler.sendMessage( msg );
								}
							}
						}
					} ).start();
				}
			}
		} );
		// A cached icon is shown immediately, before the download below finishes.
		Bitmap cachedBmp = BitmapLoader.loadCached(topicId, 2, 2);
		if(cachedBmp != null){
			topicIcon.setBackgroundDrawable(new BitmapDrawable(cachedBmp));
		}
		// Starts the icon download on the shared TaskExecutor, passing the handler so the result
		// can reach TopicHandler.
		loadTopicIcon(this, topicId + 10000, topicId+10000, iconUrl, handler);
		if (topicDescription != null){
			topicDetail.setText(topicDescription);
		}
	}
	private void loadTopicIcon(Context context, int seed, int topicId, String url, Handler h){
		BitmapLoader task = new BitmapLoader(context, seed, topicId, 2, url, h);
		TaskExecutor.getInstance().execute(task);
	}

	/**
	 * Unlike the scroll and reload loaders, this appends results to resources directly on the
	 * worker thread before sending the message.
	 */
	private void loadFirstPage(){
		if( !loading ) {
			loading = true;
			resources.clear();
			new Thread( new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					String response = null;
					int pageCount = 16;
					response = StoreApi.requestSpecialInfoList( WallpaperTopicList.this, topicId, pageCount, page, null );
					if( response == null ) {
						msg.arg1 = 1;
						handler.sendMessage( msg );
					} else {
						page++;
						Gson gson = new Gson();
						try {
							WallpaperResourceList jsonObject = gson.fromJson( response, WallpaperResourceList.class );
							if( jsonObject != null ) {
								for( int i = 0; i < jsonObject.list.size(); ++i ) {
									resources.add(jsonObject.list.get(i));
								}
								msg.arg1 = 2;
							}
							handler.sendMessage( msg );
						} catch( Exception exception ) {
							exception.printStackTrace();
							msg.arg1 = 1;
							handler.sendMessage( msg );
						}
					}
				}
			} ).start();
		}
	}
	@Override
	protected void onDestroy() {
		resources.clear();
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		finished = true;
	}
	class TopicHandler extends Handler {
		/**
		 * A message with what 10086 sets its obj as the icon image. arg1 is then checked
		 * separately: 0 sets obj as the icon background, 2 shows the grid, and 1 shows the error
		 * layout with a reload action.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (!finished) {
				if (msg.what == 10086) {
					int p = msg.arg1;
					Bitmap bmp = (Bitmap) msg.obj;
					if (bmp != null) {
						topicIcon.setImageBitmap(bmp);
					}
				}
				int op = msg.arg1;
				if (op == 0) {
					Bitmap bmp = (Bitmap) msg.obj;
					if (topicIcon != null && bmp != null) {
						topicIcon.setBackgroundDrawable(new BitmapDrawable(bmp));
					}
				} else if (op == 2) {
					// The first success creates the adapter over the shared list, and later ones
					// only notify it; an empty list shows emptyText in place of the grid.
					if (gridView.getAdapter() == null) {
						adapter = new WallpaperAdapter(WallpaperTopicList.this, resources);
						adapter.setListView(gridView);
						// 获取任务执行者
						TaskExecutor taskExecutor = TaskExecutor.getInstance();
						adapter.setTaskExecutor(taskExecutor);
						gridView.setAdapter(adapter);
						if (resources.size() == 0) {
							gridView.setEmptyView(emptyText);
						}
					} else {
						adapter.notifyDataSetChanged();
						if (resources.size() == 0) {
							gridView.setEmptyView(emptyText);
						}
					}
					topicLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					// Cleared only on success, so after a failure no scroll load starts until a
					// reload succeeds.
					loading = false;
				} else if (op == 1) {
					gridView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					topicLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					// A new listener is installed on each failure; reload clears results, restarts
					// from page 1 and reuses the same success and failure messages.
					reloadButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							page = 1;
							resources.clear();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									String response = null;
									int pageCount = 16;
									response = StoreApi.requestSpecialInfoList(WallpaperTopicList.this, topicId, pageCount,
											page, null);
									if (response == null) {
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										page++;
										Gson gson = new Gson();
										try {
											WallpaperResourceList jsonObject = gson.fromJson(response,
													WallpaperResourceList.class);
											if (jsonObject != null) {
												final List<Resource> items = new ArrayList<Resource>(jsonObject.list);
												handler.post(new Runnable() {
													@Override
													public void run() {
														// Appended on the handler's thread, ahead of the
														// success message sent next.
														resources.addAll(items);
													}
												});
												msg.arg1 = 2;
											}
											handler.sendMessage(msg);
										} catch (Exception exception) {
											exception.printStackTrace();
											msg.arg1 = 1;
											handler.sendMessage(msg);
										}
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
	public void onBackPressed() {
		// Back is passed to wvHandler.handleBack with 2, and Activity's default back handling is
		// not called.
		wvHandler.handleBack(this,2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
