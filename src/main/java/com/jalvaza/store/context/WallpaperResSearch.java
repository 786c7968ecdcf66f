/*
 * Runs a wallpaper search screen: a background thread loads hot keywords into the KeywordsView,
 * and Enter, the search button or a tapped keyword starts a search from page 1. fetchPage requests
 * each page on a new thread, posts the parsed results into resources on the handler's thread, then
 * sends a Message that SearchHandler uses to build or refresh the two-column adapter, or to show
 * the no-network view. The loading flag, page, totalCount and resources are shared by these steps;
 * loading is set before every fetch and cleared only in SearchHandler, so searches and page loads
 * never overlap. Scrolling near the end, or a call to onLoadMore with a callback, requests the
 * next page through loadMore.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperPairAdapter;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.KeyWordsResource;
import com.jalvaza.store.model.KeyWordsResourceList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.KeywordsView;
import com.sdk.wvHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸搜索界面：热门关键词与分页搜索结果。
 */
public class WallpaperResSearch extends Activity implements OnClickListener,LoadMoreListener{
	/**
	 * X position of the last ACTION_DOWN; dispatchTouchEvent compares it with the ACTION_UP
	 * position to detect a rightward swipe.
	 */
	private float touchDownX;
	private ImageView backButton;
	private Button searchButton;
	private EditText searchInput;
	private ListView resultList;
	private LinearLayout keywordLayout;
	private KeywordsView keywordsView;
	private ImageButton cleanButton;
	private View loadingView;
	private View noNetView;
	private ProgressBar loadingBar;
	
	/**
	 * Filled on the keyword thread and read on the handler thread to build the names passed to
	 * KeywordsView.
	 */
	private List<KeyWordsResource> keywords = new ArrayList<KeyWordsResource>();
	private Handler handler;
	
	private String keyword;
	/**
	 * Next page to request; each new search resets it to 1, and fetchPage increments it as soon as
	 * a non-null response arrives.
	 */
	private int page = 1;
	private WallpaperPairAdapter adapter;
	private View.OnClickListener itemClickListener;
	private List<Resource> resources = new ArrayList<Resource>();
	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy.
	 */
	private static WallpaperResSearch instance;
	private View emptyView;
	/**
	 * Taken from the latest parsed page; SearchHandler hides the empty-result header when it is
	 * true and shows it when it is false.
	 */
	private boolean hasContext;
	/**
	 * Server-reported total for the current keyword; loadMore stops requesting once
	 * resources.size() reaches it, and while it is 0 nothing loads.
	 */
	private int totalCount;
	/**
	 * True from the start of a fetch until SearchHandler handles its result message; it blocks new
	 * searches and extra page loads meanwhile.
	 */
	private boolean loading;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Android only accepts window features before content is added, so this must run before
		// setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		instance = this;
		setContentView( R.layout.wallpaper_search );

		// Created on the main thread before initViews and loadKeywords, because their background
		// threads post to it.
		handler = new SearchHandler();

		initViews();
		loadKeywords();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 向右滑动超过屏幕宽度的60%时关闭界面
			float delt = ev.getX() - touchDownX;
			// With a screenWidth of 1080 the finger must come up more than 648 pixels right of
			// where it went down; a leftward swipe gives a negative delta and never closes.
			if (delt > StorageConfig.screenWidth * 0.6f) {
				finish();
			}
			break;
		}
		// The event is still dispatched normally, so child views receive the same touches used to
		// detect the swipe.
		return super.dispatchTouchEvent(ev);
	}

	private void initViews(){
		// A spacer image is sized to the status bar height so the layout starts below the status
		// bar.
		ImageView padding = (ImageView) findViewById(R.id.image_padding_search_wallpaper);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.getStatusBarHeightCompat(this));
		padding.setLayoutParams(layoutParams);
		backButton = (ImageView) findViewById( R.id.iv_back );
		searchButton = (Button) findViewById( R.id.search_button );
		searchInput = (EditText) findViewById( R.id.search_content );
		loadingView = findViewById( R.id.loading );
		noNetView = findViewById( R.id.noNet );
		loadingBar = (ProgressBar) findViewById( R.id.pb_loading );
		
		resultList = (ListView) findViewById( R.id.grid_search_wallpaper );
		keywordLayout = (LinearLayout) findViewById( R.id.keyword_layout );
		keywordsView = (KeywordsView) findViewById( R.id.keyword );
		cleanButton = (ImageButton) findViewById( R.id.clean_search_text );
		emptyView = getLayoutInflater().inflate( R.layout.search_empty_layout, null );
		// Added as a non-selectable header; SearchHandler later hides or re-adds it depending on
		// hasContext.
		resultList.addHeaderView( emptyView, null, false );
		keywordsView.setDuration( 500 );
		// A tapped keyword is searched first, then copied into the input so the box shows what was
		// searched.
		keywordsView.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View v ) {
				String keyword = ((TextView)v).getText().toString();
				search( keyword );
				searchInput.setText( keyword );
			}
		} );
		

		// A fully transparent selector, so pressed rows show no highlight.
		resultList.setSelector(new ColorDrawable(0));

		searchInput.setOnKeyListener( new OnKeyListener(){
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Enter is handled on key up; returning false in every case still lets the
				// EditText process the key itself.
				if( event.getAction() == KeyEvent.ACTION_UP ) {
					switch( keyCode ) {
						case KeyEvent.KEYCODE_ENTER:
							searchCurrentText();
							break;
						case KeyEvent.KEYCODE_BACK:
							return false;
						default:
					}
				}
				return false;
			}
		} );
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				// The clear button is shown only while the input holds text.
				if( s.toString().equals( "" ) ) {
					cleanButton.setVisibility( View.GONE );
				} else {
					cleanButton.setVisibility( View.VISIBLE );
				}
			}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			@Override
			public void afterTextChanged( Editable s ) {

			}
		};
		searchInput.addTextChangedListener( textWatcher );
		
		backButton.setOnClickListener( this );
		searchButton.setOnClickListener( this );
		cleanButton.setOnClickListener( this );
		
		
		// Each item view's tag holds its index in resources; the list and this screen are handed
		// to the preview screen through static fields before it starts with that position and type
		// 0.
		itemClickListener = new OnClickListener()  {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(v);
				int position = (Integer) v.getTag();
				Intent intent = new Intent();
				WallpaperPreviewActivity.resources = resources;
				WallpaperPreviewActivity.sharedHelper = WallpaperResSearch.this;
				intent.setClass(WallpaperResSearch.this, WallpaperPreviewActivity.class);
				intent.putExtra("position",position);
				intent.putExtra("type",0);
				startActivity(intent);
			}
		};
		// 每行显示两张壁纸，滚动到末尾附近时加载下一页
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Throttles the "no more" toast to once per 5-second interval.
			private long lastTime;
			private long interval = 5 * 1000l;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				long curTime = System.currentTimeMillis();
				long dt = curTime - lastTime;
				System.out.println("view.getLastVisiblePosition()" + absListView.getLastVisiblePosition());
				// With 16 resources and last visible position 7, 7*2+2 = 16 ≥ 16; if totalCount is
				// also 16, the toast appears, at most once every five seconds.
				if (dt > interval && absListView.getLastVisiblePosition() * 2 + 2 >= resources.size() && resources.size() >= totalCount) {
					lastTime = curTime;
					Toast.makeText(absListView.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// Position -1 means no rows are laid out yet; repeated calls while scrolling are
				// absorbed by loadMore's loading check.
				if (absListView.getLastVisiblePosition() * 2 + 2 >= resources.size() && absListView.getLastVisiblePosition() != -1) {
					loadMore(null);
				}
			}
		});
	}
	@Override
	public boolean onLoadMore(int index, LoadCallback cb) {
		loadMore(cb);
		return false;
	}
	/**
	 * Fetches the next page when none is in flight and more remain, e.g. totalCount 40 with 32
	 * loaded. Otherwise cb, when given, receives false with code 1 if a load is running, or code 2
	 * if everything is loaded.
	 */
	private void loadMore(final LoadCallback cb) {
		if (!loading && totalCount > resources.size()) {
			loading = true;
			loadingBar.setVisibility(View.VISIBLE);
			fetchPage(cb);
		} else if(loading && cb != null){
			cb.onLoadResult(false,1);
		} else if(totalCount <= resources.size() && cb != null) {
			cb.onLoadResult(false,2);
		}

	}

	/**
	 * Requests the keyword list with a 30-second timeout on a new thread. A null response hides
	 * the keyword area, a parse failure is ignored, and the names are handed to KeywordsView on
	 * the handler's thread.
	 */
	private void loadKeywords() {
		new Thread( new Runnable(){
			@Override
			public void run() {
				try {
					String response = null;
					final int TIME_OUT = 30;
					response = StoreApi.requestSearchWords( WallpaperResSearch.this, TIME_OUT );
					if( response == null ) {
						keywordLayout.setVisibility( View.GONE );
					} else {
						Gson gson = new Gson();
						try{
							KeyWordsResourceList list = gson.fromJson( response, KeyWordsResourceList.class );
							if( list != null ) {
								for( int i = 0; i < list.list.size(); ++i ) {
									keywords.add( list.list.get( i ) );
								}
							} else {
								keywordLayout.setVisibility( View.GONE );
							}
						} catch( Exception exception ) {}
						// Runs even after a parse failure, filling the view with whatever keywords
						// were collected.
						handler.post( new Runnable(){
							@Override
							public void run() {
								String[] keywordsArray = new String[keywords.size()];
								for( int i = 0; i < keywordsArray.length; ++i ) {
									keywordsArray[i] = keywords.get( i ).name;
								}
								keywordsView.clearKeywords();
								keywordsView.setKeyWordsList( keywordsArray );
								keywordsView.feedKeywords(keywordsView.getRandomArray());
								keywordsView.showKeywords( 1 );
							}
						} );
					}
				} catch( Exception e ) {
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the results and the adapter's bitmap cache before the activity is destroyed, and
		// clears the static instance.
		resources.clear();
		if(adapter!=null)
			adapter.bitmapCache.clear();
		System.gc();
		instance = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick( View v ) {
		int id = v.getId();
		switch( id ) {
			case R.id.iv_back:
				SystemUtils.hideKeyboard( searchInput );
				finish();
				break;
			case R.id.search_button:
				// Presses are ignored while a fetch is in flight.
				if( !loading ) {
					SystemUtils.hideKeyboard( v );
					searchCurrentText();
				}
				break;
			case R.id.clean_search_text:
				// Clearing the text also hides the clear button through the TextWatcher; the
				// keyboard is reopened for new input.
				searchInput.setText( "" );
				SystemUtils.showKeyboard(searchInput);
				break;
			default:
				break;
		}
	}

	/**
	 * A blank or whitespace-only input shows a hint toast. While loading, the keyword field is
	 * still updated but no request starts; otherwise results and page are reset and page 1 is
	 * fetched.
	 */
	private void searchCurrentText() {
		keyword = searchInput.getText().toString();
		if (keyword.trim().equals("")) {
			Toast.makeText(this, R.string.search_content, Toast.LENGTH_LONG).show();
		} else if (!loading) {
			resultList.setVisibility(View.GONE);
			noNetView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
            resources.clear();
			page = 1;
			fetchPage(null);
		}
	}

	/**
	 * Same flow as searchCurrentText but for a given keyword, and it also hides the keyword area.
	 */
	private void search(String keyword) {
		this.keyword = keyword;
		if( this.keyword.trim().equals( "" ) ) {
			Toast.makeText( this, R.string.search_content, Toast.LENGTH_LONG ).show();
		} else if( !loading ) {
			resultList.setVisibility( View.GONE );
			noNetView.setVisibility( View.GONE );
			loadingBar.setVisibility( View.GONE );
			keywordLayout.setVisibility( View.GONE );
			loadingView.setVisibility( View.VISIBLE );
			resources.clear();
			page = 1;
			fetchPage(null);
		}
	}

	/**
	 * Requests 16 results for keyword and page. The Message carries the callback in obj, 1
	 * (failure) or 2 (success) in arg1, and 2 in arg2 as the failure code for the callback.
	 */
	private void fetchPage(final LoadCallback cb){
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = cb;
				String response = null;
				int pageCount = 16;
				response = StoreApi.requestWallpaperSearch( WallpaperResSearch.this, keyword, page, pageCount );
				if( response == null ) {
					msg.arg1 = 1;
					msg.arg2 = 2;
					handler.sendMessage( msg );
				} else {
					page++;
					Gson gson = new Gson();
					try {
						WallpaperResourceList jsonObject = gson.fromJson( response, WallpaperResourceList.class );
						// hasContext is set from the response here and read later by
						// SearchHandler.
						hasContext = jsonObject.has_context;
						if( jsonObject != null ) {
							final WallpaperResourceList result = jsonObject;
							// Posted before sendMessage, so the handler's looper appends the
							// results and updates totalCount before handleMessage sees the
							// success.
							handler.post(new Runnable() {
								@Override
								public void run() {
									totalCount = result.total;
									for (int i = 0; i < result.list.size(); ++i) {
										resources.add(result.list.get(i));
									}
								}
							});
							msg.arg1 = 2;
						} else {
							msg.arg1 = 1;
						}
						msg.arg2 = 2;
						handler.sendMessage( msg );
					} catch (Exception exception) {
						exception.printStackTrace();
						msg.arg1 = 1;
						msg.arg2 = 2;
						handler.sendMessage( msg );
					}
				}
			}
		}).start();
	}

	/**
	 * arg1 1 shows the no-network view and reports failure with code arg2; arg1 2 shows the
	 * results and reports success with code 0. Every message clears loading.
	 */
	class SearchHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int op = msg.arg1;
			int p = msg.arg2;
			LoadCallback cb = (LoadCallback) msg.obj;
			if( op == 1 ) {
				loadingView.setVisibility( View.GONE );
				resultList.setVisibility( View.GONE );
				noNetView.setVisibility( View.VISIBLE );
				loadingBar.setVisibility( View.GONE );
				if(cb != null){
					cb.onLoadResult(false, p);
				}
			} else if (op == 2) {
					// The first successful page creates an adapter over the shared resources list;
					// later pages only notify it, since the list is already appended.
					if( resultList.getAdapter() == null ) {
						adapter = new WallpaperPairAdapter( WallpaperResSearch.this, resources, itemClickListener );
						adapter.setListView(resultList);
						adapter.setTaskExecutor(TaskExecutor.getInstance());
						resultList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// The tag tracks the header: false after removal, true after re-adding. At
					// first the tag is null, so the header added in initViews is never added
					// twice; it is re-added only after a removal.
					if(hasContext){
						emptyView.setVisibility(View.GONE);
						resultList.removeHeaderView(emptyView);
						resultList.setTag(false);
					}else{
						emptyView.setVisibility(View.VISIBLE);
						if(resultList.getTag() != null && (Boolean)resultList.getTag() == false) {
							resultList.setTag(true);
							resultList.addHeaderView(emptyView);
						}
					}
					resultList.setVisibility( View.VISIBLE );
					noNetView.setVisibility( View.GONE );
					loadingBar.setVisibility( View.GONE );
					loadingView.setVisibility( View.GONE );
					keywordLayout.setVisibility( View.GONE );
				if(cb != null){
					cb.onLoadResult(true, 0);
				}
				}
			// Cleared for every message, including failures, so the next search or page can start.
			loading = false;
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
