/*
 * Runs a search screen for themes or live wallpapers, chosen by the resType extra, that pages
 * store results into a list and keeps each row's action button in step with downloads and package
 * installs. onCreate builds the views and handler, registers the receiver for the chosen type and
 * starts a background fetch of suggested keywords. A search from the button, a keyword tap or
 * Enter resets pageIndex and resources. requestResources then fetches one page of 15 on a worker
 * thread and hands the parsed list to ResultHandler on the main thread, which fills the adapter
 * and switches the loading, empty and no-network views. Scrolling near the end loads the next page
 * while loading is false and fewer than totalCount items are held, and the receivers find a row's
 * button by the tag resourceId plus "abc" and rewrite its label, state and click action.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.VolleyError;
import com.backhandler.wvHandler;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.KeyWordsResource;
import com.jalvaza.store.model.KeyWordsResourceList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.KeywordsView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeResSearch extends Activity {
	private ListView resultList;
	private ImageView backButton;
	private Button searchButton;
	private ImageButton cleanButton;
	private EditText searchEdit;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView noNetView;
	private Handler handler;
	/**
	 * Guards against overlapping page requests: it is set before a request starts and cleared by
	 * ResultHandler for any message it handles.
	 */
	private boolean loading = false;
	/**
	 * Next page to request, starting at 1; a search resets it, and the worker thread raises it by
	 * one after each request, whatever the result.
	 */
	private int pageIndex = 1;
	/**
	 * Total hit count reported by the server; paging stops once resources holds this many, and
	 * removeResource lowers it so the two stay comparable.
	 */
	private int totalCount = 0;
	/**
	 * Shared list backing the adapter; new pages are added to it only in ResultHandler, on the
	 * main thread.
	 */
	private List<Resource> resources = new ArrayList<Resource>();
	private View emptyView;
	/**
	 * Search channel id sent with every request, chosen in onCreate from resType.
	 */
	private int requestId;
	private String keyword;
	private String resType;
	private SpecialTopicAdapter2 adapter;
	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;
	private BroadcastReceiver receiver;
	private float touchDownX;
	/**
	 * Folder the install buttons look in for downloaded apks when external storage is mounted.
	 */
	private String resDir;
	private LinearLayout keywordLayout;
	private KeywordsView keywordsView;
	private List<KeyWordsResource> keyWords = new ArrayList<KeyWordsResource>();
	/**
	 * Sent with every search request and checked by item clicks; it stays 0 for live wallpapers.
	 */
	private int themeClass ;
	private Intent intent;
	/**
	 * Taken from the last non-empty page; when it is false, ResultHandler shows the empty-result
	 * header even though results arrived.
	 */
	private boolean hasContext;
	/**
	 * Reads resType, then calls initViews before loadKeywords, because the keyword thread posts
	 * through handler, which initViews creates. A type other than theme or livewallpaper leaves
	 * requestId, resDir and the hint unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_search);
		intent = getIntent();
		resType = intent.getStringExtra("resType");
		initViews();
		loadKeywords();
		if (resType.equals("theme")) {
			searchEdit.setHint(R.string.search_theme);
			requestId = 50054;
			resDir = StorageConfig.themesDir;
			// 主题频道，1 为 DIY 主题
			themeClass = intent.getIntExtra("theme_class", 0);
		} else if (resType.equals("livewallpaper")) {
			searchEdit.setHint(R.string.search_trendsWallpaper);
			requestId = 50096;
			resDir = StorageConfig.liveWallpaperDir;
		}
	}

	/**
	 * Wires every view and listener, registers the broadcast receiver and creates handler; it
	 * reads resType, so onCreate must set resType first.
	 */
	private void initViews() {
		ImageView paddingLayout = (ImageView) findViewById(R.id.image_padding_live_paper_search);
		// Sizes the top spacer to the status bar height so the content starts below it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this));
		paddingLayout.setLayoutParams(params);
		backButton = (ImageView) findViewById(R.id.iv_back);
		searchButton = (Button) findViewById(R.id.search_button);
		searchEdit = (EditText) findViewById(R.id.search_content);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		noNetView = (TextView) findViewById(R.id.noNet);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		resultList = (ListView) findViewById(R.id.grid_search_theme);
		keywordsView = (KeywordsView) findViewById(R.id.keyword);
		keywordLayout = (LinearLayout) findViewById(R.id.keyword_layout);
		cleanButton = (ImageButton) findViewById(R.id.clean_search_text);
		emptyView = getLayoutInflater().inflate(R.layout.search_empty_layout, null);
		// The empty-result view sits in the list as a non-selectable header; ResultHandler later
		// removes or re-adds it depending on hasContext.
		resultList.addHeaderView(emptyView, null, false);
		// A transparent color as the selector hides the default row highlight.
		resultList.setSelector(new ColorDrawable(0));
		keywordsView.setDuration(500);
		keywordsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = ((TextView) v).getText().toString();
				onKeywordClick(v);
				searchEdit.setText(keyword);
			}
		});

		// Shows the clear button only while the box holds text.
		TextWatcher mTextWatcher = new TextWatcher() {

			// 监听文本输入框改变的事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyWord = s.toString();
				if (keyWord.equals(""))
					cleanButton.setVisibility(View.GONE);
				else
					cleanButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 编辑框的内容改变之前回调该方法

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 编辑框的内容改变以后回调该方法

			}
		};
		// 添加文本改变监听对象
		searchEdit.addTextChangedListener(mTextWatcher);
		// Enter, on key release, runs the same path as a keyword tap, with the EditText itself as
		// the view; returning false lets the box still handle the key.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						onKeywordClick(v);
					}
				}
				return false;
			}
		});

		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				SystemUtils.showKeyboard(searchEdit);
			}
		});
		// The loading panel starts hidden until a search begins.
		loadingLayout.setVisibility(View.GONE);
		// The receiver is registered here, and onDestroy unregisters that same object.
		registerReceivers(resType);
		handler = new ResultHandler();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				SystemUtils.hideKeyboard(searchEdit);
				ThemeResSearch.this.finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
		// Besides paging, this listener shows a toast that nothing more exists when the last row
		// is reached, at most once per 4000 ms.
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long toastInterval = 4000;
			private long lastToastTime;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long time = System.currentTimeMillis();
				// Example: a toast at time T blocks further ones until T plus 4000 ms, and a toast
				// fires only when every result is already loaded.
				if (time - lastToastTime > toastInterval && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (resources.size() >= totalCount) {
						lastToastTime = time;
						Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last visible position times 3 reaches three less
				// than the item count; with 15 items that is position 4 or later, since 4 times 3
				// equals 12. The loading flag stops repeated scroll callbacks from starting a
				// second request.
				if (!loading && resources.size() < totalCount && (view.getLastVisiblePosition()) * 3 >= resources.size() - 3) {
					loading = true;
					loadMore();
				}

			}
		});
		// Item views carry their Resource under TAG_ID; themes open ResourceDetail, and live
		// wallpapers open LiveWallpaperDetail with the thumbnail picture passed along.
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(v);
				if (resType.equals("theme")) {
					int resourceId = ((Resource) v.getTag(R.id.TAG_ID)).resourceId;
					Intent intent = new Intent(ThemeResSearch.this, ResourceDetail.class);
					intent.putExtra("ResourceId", resourceId);
					// 判断是否是diy主题
					if (ThemeResSearch.this.themeClass == 1) {
						intent.putExtra("diy_recourse", 1);
					}
					startActivity(intent);
				} else if (resType.equals("livewallpaper")) {
					int resourceId = ((Resource) v.getTag(R.id.TAG_ID)).resourceId;
					int imageId = (Integer) v.getTag(R.id.TAG_BITMAP);
					ImageView iv = (ImageView) v.findViewById(imageId);
					Intent intent = new Intent(ThemeResSearch.this, LiveWallpaperDetail.class);
					intent.putExtra("ResourceId", resourceId);
					intent.putExtra("Resource_thumpic", ((Resource) v.getTag(R.id.TAG_ID)).pic);
					ThemeResSearch.this.startActivity(intent);
				}
			}
		};
		// The takedown menu is built only for DIY themes in debug mode; otherwise
		// itemLongClickListener stays null when it is handed to the adapter.
		if (resType.equals("theme") && themeClass == 1 && StorageConfig.debugMode) {
			itemLongClickListener = new View.OnLongClickListener() {
				@Override
				@SuppressLint("NewApi")
				public boolean onLongClick(View v) {
					final Resource resource = (Resource) v.getTag(R.id.TAG_ID);
					AlertDialog.Builder builder = null;
					// The two-argument builder with the Holo light theme is tried first; where
					// that constructor is missing, the NoSuchMethodError falls back to the default
					// theme.
					try {
						builder = new AlertDialog.Builder(ThemeResSearch.this, AlertDialog.THEME_HOLO_LIGHT);
					} catch (NoSuchMethodError e) {
						builder = new AlertDialog.Builder(ThemeResSearch.this);
					}
					builder.setTitle("你很屌哦：");
					builder.setMessage("确定下架<" + resource.resourceName + ">主题?");
					// Confirming drops the row at once and then asks the server to take the
					// resource down.
					builder.setPositiveButton("下架", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteResource(resource);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
					return true;
				}
			};
		}
	}

	/**
	 * Fetches suggested keywords on a new thread, copies them into keyWords and posts the drawing
	 * of the keyword cloud to the main thread through handler. A null reply hides the keyword
	 * panel, and any exception from the request or from parsing is swallowed.
	 */
	private void loadKeywords() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String keywordsContent = StoreApi.requestSearchWords(ThemeResSearch.this, 30);
					if (keywordsContent == null) {
						keywordLayout.setVisibility(View.GONE);
					} else {
						Gson gson = new Gson();
						try {
							KeyWordsResourceList keyWordsResourceList = gson.fromJson(keywordsContent, KeyWordsResourceList.class);
							if (keyWordsResourceList != null) {
								for (int i = 0; i < keyWordsResourceList.list.size(); i++) {
									keyWords.add(keyWordsResourceList.list.get(i));
								}
							} else {
								keywordLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
						}
						// Drawing still runs after a parse failure, and then it draws an empty
						// array.
						handler.post(new Runnable() {
							@Override
							public void run() {
								String[] lists = new String[keyWords.size()];
								for (int i = 0; i < lists.length; i++) {
									lists[i] = keyWords.get(i).name;
								}
								keywordsView.clearKeywords();
								keywordsView.setKeyWordsList(lists);
								keywordsView.feedKeywords(keywordsView.getRandomArray());
								keywordsView.showKeywords(1);
							}
						});
					}
				} catch (Exception e) {
				}

			}
		});
		t.start();

	}

	// 下架资源
	private void deleteResource(final Resource res) {
		// Removes the row first, so the list updates before the server replies; on success the
		// server's message is shown as a toast, and errors are ignored.
		removeResource(res);
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				SystemUtils.showToastOnUiThread(ThemeResSearch.this, ((UserInfoResourceList) result).err_sg);
			}

			@Override
			public void onError(VolleyError error) {
			}
		};
		// Sends the current user's id and the resource id; the reply is parsed as
		// UserInfoResourceList.
		UserInfoApi.fetchListByUser(LocalResourceCache.userInfo.id, res.resourceId, UserInfoResourceList.class, callback);
	}

	/**
	 * Drops the resource from the shared list and lowers totalCount by one so paging still sees
	 * the right remainder, then refreshes the adapter on the main thread through handler.
	 */
	public void removeResource(Resource res) {
		resources.remove(res);
		totalCount--;
		handler.post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Treats a rightward drag longer than 60% of the screen width, measured from finger down to
	 * finger up, as a request to close; on a 1080 px screen that is more than 648 px. Every event
	 * is still passed to super, so the views below receive it too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (ev.getX() - touchDownX > StorageConfig.screenWidth * 0.6f) {
				finish();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Blank or whitespace-only input only shows a toast. Otherwise, when no request is running, it
	 * clears the results, resets to page 1, sets loading and starts a fresh search; a tap during
	 * loading is ignored.
	 */
	private void onSearchClick(View v) {
		keyword = searchEdit.getText().toString();
		if (keyword.trim().equals("")) {
			Toast.makeText(this, getString(R.string.search_content), Toast.LENGTH_SHORT).show();
		} else if (!loading) {
			SystemUtils.hideKeyboard(v);
			emptyView.setVisibility(View.GONE);
			noNetView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			resources.clear();
			pageIndex = 1;
			loading = true;
			requestResources();
		}
	}

	/**
	 * Copies the tapped word into the search box, hides the keyword panel and the list, and starts
	 * page 1 of a new search; the list stays hidden until ResultHandler shows it again.
	 */
	private void onKeywordClick(View v) {
		String text = ((TextView) v).getText().toString();
		searchEdit.setText(text);
		// Reads the text back from the box, so the keyword is whatever the EditText holds after
		// setText.
		keyword = searchEdit.getText().toString();
		if (keyword.trim().equals("")) {
			Toast.makeText(this, getString(R.string.search_content), Toast.LENGTH_SHORT).show();
		} else {
			resultList.setVisibility(View.GONE);
			noNetView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			keywordLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			resources.clear();
			pageIndex = 1;
			requestResources();
		}
	}

	/**
	 * Shows the footer spinner; the scroll listener has already set loading, and ResultHandler
	 * hides the spinner again.
	 */
	private void loadMore() {
		progressBar.setVisibility(View.VISIBLE);
		requestResources();
	}

	/**
	 * Fetches the page named by pageIndex, 15 items, for keyword, requestId and themeClass on a
	 * new thread, and reports through handler with arg1. Code 1 carries a ResourceList in obj,
	 * code 2 means the list parsed to null or was empty, and code 3 means a null reply. A parse
	 * exception leaves arg1 at 0, which ResultHandler handles only by hiding the spinner and
	 * clearing loading.
	 */
	private void requestResources() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = StoreApi.requestSearch(ThemeResSearch.this, null, StorageConfig.deviceModel, StorageConfig.deviceBrand, pageIndex, 15, requestId, themeClass,
						keyword);
				// Raised right after the call returns, whatever the result.
				pageIndex++;
				Message msg = new Message();
				if (jsonStr != null) {
					Gson gson = new Gson();
					try {
						ResourceList resourceList = gson.fromJson(jsonStr, ResourceList.class);
						if (resourceList != null && resourceList.list.size() != 0) {
							hasContext = resourceList.has_context;
							for (int i = 0; i < resourceList.list.size(); i++) {
								// Maps package name to resource id for every result; the receivers
								// use this map to find a row's button when a package is installed
								// or removed.
								LocalResourceCache.wallpaperCounts.put(resourceList.list.get(i).packageName, resourceList.list.get(i).resourceId);
							}
							// totalCount is updated on the worker thread before the message is
							// sent.
							totalCount = resourceList.total;
							msg.obj = resourceList;
							msg.arg1 = 1;
						} else {
							msg.arg1 = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					msg.arg1 = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread in initViews, so handleMessage runs there and may touch views and
	 * the adapter.
	 */
	class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if (code == 1) {
				resources.addAll(((ResourceList) msg.obj).list);
				// The adapter is built on the first successful page and reused after that; later
				// pages only append to resources and notify.
				if (resultList.getAdapter() == null) {
					adapter = new SpecialTopicAdapter2(ThemeResSearch.this, resources, itemClickListener, itemLongClickListener);
					adapter.setListView(resultList);
					adapter.setLoader(TaskExecutor.getInstance());
					resultList.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// The header tag is null until the header is first removed. When hasContext is
				// true, the header is removed and the tag set to false. When a later page has
				// hasContext false and the tag is false, the header is re-added and the tag set to
				// true; with a null tag, the original header is only made visible.
				if (hasContext) {
					emptyView.setVisibility(View.GONE);
					resultList.removeHeaderView(emptyView);
					emptyView.setTag(false);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					if (emptyView.getTag() != null && !((Boolean) emptyView.getTag())) {
						emptyView.setTag(true);
						resultList.addHeaderView(emptyView);
					}
				}
				resultList.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				noNetView.setVisibility(View.GONE);
			} else if (code == 2) {
				emptyView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			} else if (code == 3) {
				loadingLayout.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				noNetView.setVisibility(View.VISIBLE);
			}
			// Runs for any code, including 0 from a parse failure, so the next request is not
			// blocked.
			progressBar.setVisibility(View.GONE);
			loading = false;
		};
	};

	/**
	 * Registers one receiver object under two filters: one for package add and remove events, and
	 * one for the download progress, success and cancel actions of the chosen type.
	 */
	private void registerReceivers(String keyWords) {
		if (keyWords.equals("theme")) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: URI, so without this scheme the filter would
			// match none of them.
			intentFilter.addDataScheme("package");
			IntentFilter progressFilter = new IntentFilter();
			progressFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME");
			progressFilter.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME");
			progressFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME");
			receiver = new ThemeReceiver();
			registerReceiver(receiver, intentFilter);
			registerReceiver(receiver, progressFilter);
		} else if (keyWords.equals("livewallpaper")) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addDataScheme("package");
			IntentFilter progressFilter = new IntentFilter();
			progressFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_LIVEWALLPAPER");
			progressFilter.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_LIVEWALLPAPER");
			progressFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_LIVEWALLPAPER");
			receiver = new LiveWallpaperReceiver();
			registerReceiver(receiver, intentFilter);
			registerReceiver(receiver, progressFilter);
		}
	}

	/**
	 * Keeps theme rows' buttons in step with package and download broadcasts; each branch finds
	 * the button by the tag resourceId plus "abc", and a row whose button is not found is left
	 * unchanged.
	 */
	class ThemeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// getDataString gives "package:" followed by the name, and dropping 8 characters
				// leaves the bare name; for example, "package:a.b" becomes "a.b".
				String packageName = intent.getDataString().substring(8);
				LocalResourceCache.installedPackages.add(packageName);
				// Only packages seen in search results map to a resource id; any other package is
				// recorded as installed and nothing else changes.
				if (LocalResourceCache.wallpaperCounts == null || !LocalResourceCache.wallpaperCounts.containsKey(packageName)) {
					return;
				}
				int id = LocalResourceCache.wallpaperCounts.get(packageName);
				Button bt = (Button) resultList.findViewWithTag(String.valueOf(id) + "abc");
				if (bt != null) {
					bt.setBackgroundResource(R.drawable.store_list_button_disable);
					bt.setText(R.string.showwallpaper_installed);
					bt.setEnabled(false);
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString().substring(8);
				if (LocalResourceCache.installedPackages.contains(packageName)) {
					LocalResourceCache.installedPackages.remove(packageName);
				}
				// A removed package not in the results map stops here; a known one gets an install
				// button for its cached apk file name.
				Integer idInteger = LocalResourceCache.wallpaperCounts.get(packageName);
				if (idInteger == null) {
					return;
				}
				final String apkFileName = LocalResourceCache.apkFileNames.get(packageName);
				int id = idInteger;
				Button bt = (Button) resultList.findViewWithTag(String.valueOf(id) + "abc");
				if (bt != null) {
					bt.setBackgroundResource(R.drawable.store_list_button);
					bt.setText(R.string.install);
					bt.setEnabled(true);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File apkFile = null;
							// Installs from resDir when external storage is mounted, and otherwise
							// from the cache folder path, joined by plain string concatenation.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								apkFile = new File(resDir, apkFileName);
							} else {
								apkFile = new File(StorageConfig.cacheDir + apkFileName);
							}
							SystemUtils.installApk(context, apkFile);
						}
					});
				}
			} else if (intent.getAction().equals("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME")) {
				// A finished download turns the button back into an install button for
				// resourceName plus ".apk".
				final int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				Button button;
				try {
					button = (Button) resultList.findViewWithTag(resourceId + "abc");
					if (button != null) {
						button.setBackgroundResource(R.drawable.store_list_button);
						button.setEnabled(true);
						button.setText(R.string.install);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The name comes from the broadcast, so it must be a bare file
								// name before it is joined to a folder; otherwise the click does
								// nothing.
								if (!isPlainFileName(resourceName + ".apk")) {
									return;
								}
								File apkFile = null;
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									apkFile = new File(resDir, resourceName + ".apk");
								} else {
									apkFile = new File(StorageConfig.cacheDir + resourceName + ".apk");
								}
								SystemUtils.installApk(context, apkFile);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Cancel and progress events are handled only for resources already put in
				// resourceMap.
				if (!LocalResourceCache.resourceMap.containsKey(resourceId)) {
					return;
				}
				final Resource resource = LocalResourceCache.resourceMap.get(resourceId);
				Button button;
				try {
					button = (Button) resultList.findViewWithTag(resourceId + "abc");
					if (button != null) {
						button.setEnabled(true);
						// Only free resources, priced "0.00", get a fresh download button; for
						// others the button is re-enabled with its current label.
						if (resource.price.equals("0.00")) {
							button.setBackgroundResource(R.drawable.store_list_button);
							button.setText(R.string.theme_free);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									if (!NetworkUtils.isNetworkConnected(ThemeResSearch.this)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(ThemeResSearch.this, R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
											}
										});
										return;
									}
									// Caches the task and resource under the id before running it,
									// so progress broadcasts can find the task in itemCache and
									// pass the resourceMap check.
									DownloadTask theme = DownloadTaskFactory.createThemeTask(context, resource);
									LocalResourceCache.itemCache.put(resource.resourceId, theme);
									LocalResourceCache.resourceMap.put(resource.resourceId, resource);
									v.setEnabled(false);
									((Button) v).setText(R.string.loading_now);
									TaskExecutor.getInstance().execute(theme);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (!LocalResourceCache.resourceMap.containsKey(resourceId)) {
					return;
				}
				try {
					// Progress shows the task's percent, for example "42%"; with no cached task
					// the button reads as loading, and it stays disabled in both cases.
					DownloadTask instance = LocalResourceCache.itemCache.get(resourceId);
					if (instance != null) {
						int percent = instance.getProgress();
						Button button = (Button) resultList.findViewWithTag(resourceId + "abc");
						button.setText(percent + "%");
						button.setEnabled(false);
					} else {
						Button button = (Button) resultList.findViewWithTag(resourceId + "abc");
						button.setText(R.string.loading_now);
						button.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles live wallpaper rows the same way ThemeReceiver handles themes, driven by the live
	 * wallpaper download actions; its cancel branch also builds its task through createThemeTask.
	 */
	class LiveWallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString().substring(8);
				LocalResourceCache.installedPackages.add(packageName);
				if (LocalResourceCache.wallpaperCounts == null || !LocalResourceCache.wallpaperCounts.containsKey(packageName))
					return;
				int id = LocalResourceCache.wallpaperCounts.get(packageName);
				Button bt = (Button) resultList.findViewWithTag(String.valueOf(id) + "abc");
				if (bt != null) {
					bt.setBackgroundResource(R.drawable.store_list_button_disable);
					bt.setText(R.string.showwallpaper_installed);
					bt.setEnabled(false);
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString().substring(8);
				if (LocalResourceCache.installedPackages.contains(packageName)) {
					LocalResourceCache.installedPackages.remove(packageName);
				}
				Integer idInteger = LocalResourceCache.wallpaperCounts.get(packageName);
				if (idInteger == null) {
					return;
				}
				final String apkFileName = LocalResourceCache.apkFileNames.get(packageName);
				int id = idInteger;
				Button bt = (Button) resultList.findViewWithTag(String.valueOf(id) + "abc");
				if (bt != null) {
					bt.setBackgroundResource(R.drawable.store_list_button);
					bt.setText(R.string.install);
					bt.setEnabled(true);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File apkFile = null;
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								apkFile = new File(resDir, apkFileName);
							} else {
								apkFile = new File(StorageConfig.cacheDir + apkFileName);
							}
							SystemUtils.installApk(context, apkFile);
						}
					});
				}
			} else if (intent.getAction().equals("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_LIVEWALLPAPER")) {
				final int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				Button button;
				try {
					button = (Button) resultList.findViewWithTag(resourceId + "abc");
					if (button != null) {
						button.setBackgroundResource(R.drawable.store_list_button);
						button.setEnabled(true);
						button.setText(R.string.install);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!isPlainFileName(resourceName + ".apk")) {
									return;
								}
								File apkFile = null;
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									apkFile = new File(resDir, resourceName + ".apk");
								} else {
									apkFile = new File(StorageConfig.cacheDir + resourceName + ".apk");
								}
								SystemUtils.installApk(context, apkFile);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_LIVEWALLPAPER")) {
				final int resourceId = intent.getIntExtra("resourceId", 0);
				if (!LocalResourceCache.resourceMap.containsKey(resourceId))
					return;
				final Resource resource = LocalResourceCache.resourceMap.get(resourceId);
				Button button;
				try {
					button = (Button) resultList.findViewWithTag(resourceId + "abc");
					if (button != null) {
						button.setEnabled(true);
						if (resource.price.equals("0.00")) {
							button.setBackgroundResource(R.drawable.store_list_button);
							button.setText(R.string.theme_free);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									if (!NetworkUtils.isNetworkConnected(ThemeResSearch.this)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(ThemeResSearch.this, R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
											}
										});
										return;
									}
									DownloadTask theme = DownloadTaskFactory.createThemeTask(context, resource);
									LocalResourceCache.itemCache.put(resource.resourceId, theme);
									LocalResourceCache.resourceMap.put(resource.resourceId, resource);
									v.setEnabled(false);
									((Button) v).setText(R.string.loading_now);
									TaskExecutor.getInstance().execute(theme);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_LIVEWALLPAPER")) {
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (!LocalResourceCache.resourceMap.containsKey(resourceId)) {
					return;
				}
				Button button;
				try {
					DownloadTask instance = LocalResourceCache.itemCache.get(resourceId);
					if (instance != null) {
						int percent = instance.getProgress();
						button = (Button) resultList.findViewWithTag(resourceId + "abc");
						button.setText(percent + "%");
						button.setEnabled(false);
					} else {
						button = (Button) resultList.findViewWithTag(resourceId + "abc");
						button.setText(R.string.loading_now);
						button.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepts only a single non-empty path segment: no separator of either kind, not "." or "..",
	 * and unchanged by File.getName. For example, "theme.apk" passes, while "../x.apk" and
	 * "a/b.apk" fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with code 110 is passed on to this screen's caller, and this screen closes too.
		if (resultCode == 110) {
			setResult(110);
			finish();
		}
	}

	/**
	 * Clears the list and the adapter's cache, then unregisters the receiver registered in
	 * initViews.
	 */
	protected void onDestroy() {
		super.onDestroy();
		resources.clear();
		if (adapter != null)
			adapter.clearCache();
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to wvHandler with 2 and super is not called, so whether the screen closes
		// depends on that call.
		wvHandler.handleBackPressed(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
