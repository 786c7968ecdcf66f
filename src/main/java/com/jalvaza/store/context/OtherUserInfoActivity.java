/*
 * Shows another user's profile, chosen by the "user_id" intent extra, above a paged list of that
 * user's DIY themes. onCreate builds the views and requests the profile. Network callbacks post
 * Messages to messageHandler: what 1 carries user info and what 2 carries a page of resources,
 * with arg1 1 for success and 2 for failure. A successful profile result binds the header,
 * downloads the icon and background, and requests the first page. Later pages come from scrolling
 * near the end, and pull-to-refresh restarts at page one and swaps the list. The loading flag
 * allows one page request at a time, and destroyed makes late results be ignored. The static
 * instance lets other code reach the live activity.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.adapter.DiyThemeAdapter;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.DiyResourceList;
import com.jalvaza.store.model.DiyThemeResource;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.UserInfoResource;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.PullToZoomListView;
import com.plugin.wvHandler;

import java.util.ArrayList;
import java.util.List;

public class OtherUserInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Set true before each page request and cleared only when messageHandler receives a what == 2
	 * result; refresh and loadMoreIfNeeded skip while it is true.
	 */
	private boolean loading = false;
	/**
	 * Set in onDestroy so messageHandler ignores results that arrive after the views are torn
	 * down.
	 */
	private boolean destroyed = false;
	private int userId;
	private UserInfoResource userInfo;

	private ImageView backButton;
	private View userNameLayout;
	private PullToZoomListView pullToZoomList;
	private ListView listView;
	private TextView reflashButton;
	private TextView setNetButton;
	private View quickMakeThemeView;

	private DiyThemeAdapter adapter;

	private View userInfoView;
	private TextView userNameText;
	private ImageView userSexView;
	private TextView signatureText;
	private ImageView headerImage;
	private ImageView userIconView;
	private View loadingView;
	private View emptyView;

	private View loadFailedView;
	private View listLoadingView;

	private ProgressBar loadingProgress;

	/**
	 * Last page requested: loadResources increments it before each request and the error callback
	 * decrements it, so a failed page is asked for again next time.
	 */
	private int requestPage = 0;
	/**
	 * Server-reported total, updated on each page result; it stays 0 until the first page arrives,
	 * so loadMoreIfNeeded does nothing before then.
	 */
	private int totalCount;
	/**
	 * Runs on the handler thread before a successful page is appended; refresh uses it to clear
	 * the old list.
	 */
	private Callback pendingCallback;
	private List<Resource> resources = new ArrayList<Resource>();
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the activity is
	 * destroyed.
	 */
	private static OtherUserInfoActivity instance;

	public static OtherUserInfoActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_layout);
		// Falls back to 0 when the extra is absent.
		userId = this.getIntent().getIntExtra("user_id", 0);
		instance = this;
		initViews();
		loadUserInfo();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// Sizes a spacer to the status bar height so content starts below it.
		ImageView padding = (ImageView) this
				.findViewById(R.id.image_padding_other_userlayout);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(this));
		padding.setLayoutParams(params);
		findViewById(R.id.now_make_theme).setVisibility(View.GONE);
		listLoadingView = findViewById(R.id.diylist_laoding);
		emptyView = findViewById(R.id.empty);
		loadingView = findViewById(R.id.loading);
		loadFailedView = findViewById(R.id.load_false);
		reflashButton = (TextView) findViewById(R.id.reflash);
		setNetButton = (TextView) findViewById(R.id.set_net);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_diy_loading);
		quickMakeThemeView = findViewById(R.id.quick_make_theme);
		pullToZoomList = (PullToZoomListView) findViewById(R.id.pull_refresh_list_diy_theme);
		// Same object as pullToZoomList, held as a plain ListView for adapter and scroll calls.
		listView = pullToZoomList;
		backButton = (ImageView) findViewById(R.id.back);
		listView.setSelector(new ColorDrawable(0));
		quickMakeThemeView.setVisibility(View.GONE);
		reflashButton.setOnClickListener(this);
		setNetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		userInfoView = LayoutInflater.from(this).inflate(
				R.layout.user_info_layout, null);
		userNameLayout = userInfoView.findViewById(R.id.user_name_layout);
		userNameText = (TextView) userInfoView.findViewById(R.id.user_name);
		userSexView = (ImageView) userInfoView.findViewById(R.id.user_sex);
		signatureText = (TextView) userInfoView.findViewById(R.id.phone_number);
		userIconView = (ImageView) userInfoView.findViewById(R.id.user_icon);

		headerImage = pullToZoomList.getHeaderView();
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.user_diy_background));
		pullToZoomList.setRefreshImageBackground(R.drawable.preview_anim);
		pullToZoomList.setShadow(userInfoView);
		setupListView();
	}

	private void loadUserInfo() {
		// Both outcomes post a what == 1 message instead of touching views here; the handler is
		// created during field setup on the thread that builds the activity.
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				Message n = new Message();
				n.what = 1;
				UserInfoResourceList list = (UserInfoResourceList) result;
				n.obj = list.userInfoResource;
				n.arg1 = 1;
				messageHandler.sendMessage(n);
			}

			@Override
			public void onError(VolleyError error) {
				Message n = new Message();
				n.what = 1;
				n.arg1 = 2;
				messageHandler.sendMessage(n);
			}
		};

		StoreApi.fetchById(ShowWallpaperFragmentActivty.requestQueue, userId,
				UserInfoResourceList.class, callback);
	}

	/**
	 * Does nothing until user info has loaded, because the request needs userInfo.id.
	 */
	private void loadResources(final Callback callback) {
		if (userInfo == null) { // 用户还没加载
			return;
		}

		UserInfoApi.ResultCallback handler = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				Message n = new Message();
				n.what = 2;
				n.obj = result;
				n.arg1 = 1;
				// The callback is kept only on success, so a failed refresh leaves the current
				// list in place.
				if (callback != null) {
					pendingCallback = callback;
				}
				messageHandler.sendMessage(n);
			}

			@Override
			public void onError(VolleyError error) {
				requestPage--;
				Message n = new Message();
				n.what = 2;
				n.arg1 = 2;
				messageHandler.sendMessage(n);
			}
		};

		// Incremented before the request, so after a reset to 0 the first request asks for page 1.
		requestPage++;
		StoreApi.fetchPagedByClass(ShowWallpaperFragmentActivty.requestQueue,
				userInfo.id, 8, requestPage,
				DiyResourceList.class, handler);
	}

	private void setupListView() {
		pullToZoomList.setOnRefreshListener(new PullToZoomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		adapter = new DiyThemeAdapter(this, resources, this);
		adapter.setListView(listView);
		adapter.setLoader(TaskExecutor.getInstance());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private long minInterval = 2000;
			private long lastToastTime;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				long now = System.currentTimeMillis();
				if (now - lastToastTime > minInterval) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (resources.size() >= totalCount) { // 没有更多数据可以加载了
							lastToastTime = now;
							Toast.makeText(view.getContext(),
									R.string.no_more_res, Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Asks for more when the last visible position is within two of the loaded count,
				// e.g. 8 items and position 6; -1 means no rows are laid out yet.
				if (view.getLastVisiblePosition() >= resources.size() - 2) {
					if (view.getLastVisiblePosition() != -1) {
						loadMoreIfNeeded();
					}
				}
			}
		});
	}

	private void loadMoreIfNeeded() {
		if (resources.size() < totalCount && !loading) {
			loadingProgress.setVisibility(View.VISIBLE);
			loading = true;
			loadResources(null);
		}
	}

	/**
	 * Resets the page so loadResources asks for page 1 again. The list is cleared only when that
	 * page succeeds, just before its items are added.
	 */
	private void refresh() {
		if (loading) {
			return;
		}

		loading = true;
		requestPage = 0;
		loadResources(new Callback() {
			@Override
			public void onDone() {
				resources.clear();
			}
		});
	}

	/**
	 * Downloads the icon and the background separately through BitmapLoader on TaskExecutor, and
	 * only for URLs that are not null. The background callback ignores a null bitmap, while the
	 * icon callback sets whatever it receives.
	 */
	private void loadUserImages() {
		if (userInfo == null) {
			return;
		}
		if (userInfo.icon_url != null) {
			BitmapLoader.BitmapCallback iconCallback = new BitmapLoader.BitmapCallback() {
				@Override
				public Bitmap process(Bitmap bitmap, int id) {
					userIconView.setImageBitmap(bitmap);
					return null;
				}
			};
			downloadUserImage(OtherUserInfoActivity.this, userInfo.icon_url,
					userInfo.id, "_icon.jpg", iconCallback);
		}

		if (userInfo.background_url != null) {
			BitmapLoader.BitmapCallback backgroundCallback = new BitmapLoader.BitmapCallback() {
				@Override
				public Bitmap process(Bitmap bitmap, int id) {
					if (bitmap != null) {
						headerImage.setImageBitmap(bitmap);
					}
					return null;
				}
			};
			downloadUserImage(OtherUserInfoActivity.this,
					userInfo.background_url, userInfo.id,
					"_background.jpg", backgroundCallback);
		}

	}

	/**
	 * An empty or null name shows the default user_name string; sex 0 and 1 pick a drawable, and
	 * any other value leaves the view unchanged.
	 */
	private void bindUserInfo() {
		if (userInfo == null) {
			return;
		}

		signatureText.setText(userInfo.signature);
		if (userInfo.name == null || userInfo.name.equals("")) {
			userNameText.setText(R.string.user_name);
		} else {
			userNameText.setText(userInfo.name);
		}
		if (userInfo.user_sex == 0) {
			userSexView.setBackgroundResource(R.drawable.user_man);
		} else if (userInfo.user_sex == 1) {
			userSexView.setBackgroundResource(R.drawable.user_female);
		}
	}

	/**
	 * The user id is passed as resId and the suffix tells the icon and background apart;
	 * setDelay(0) sets the loader's delay to zero.
	 */
	private void downloadUserImage(Context context, String url, int resId,
			String suffix, final BitmapLoader.BitmapCallback callback) {
		BitmapLoader loader = new BitmapLoader(context, url, callback, resId,
				suffix, 5, true);
		loader.setDelay(0);
		TaskExecutor.getInstance().execute(loader);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// The tag is cast for every click but read only by the share and detail branches.
		int id = v.getId();
		DiyThemeResource resource = (DiyThemeResource) v.getTag();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.other_share) {
			SystemUtils
					.shareWithFile(
							this,
							"选择",
							"分享",
							"这是" + userInfo.name + "个人主题，下载地址："
									+ SystemUtils.buildWebUrl(resource.id, 4),
							"");
		} else if (id == R.id.other_diy_theme_icon) {
			// Finishes an already open ResourceDetail before starting a new one.
			if (ResourceDetail.getInstance() != null) {
				ResourceDetail.getInstance().finish();
			}
			Intent intent = new Intent(this, ResourceDetail.class);
			intent.putExtra("ResourceId", resource.id);
			intent.putExtra("diy_recourse", resource.diy_recourse);
			this.startActivity(intent);
		} else if (id == R.id.reflash) {
			// Reloading user info also reloads the first page once the profile arrives.
			loadingView.setVisibility(View.VISIBLE);
			loadUserInfo();
		} else if (id == R.id.set_net) {
			SystemUtils.openSettings(this);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing instance and setting destroyed come first, so messages still arriving find the
		// activity marked as gone.
		instance = null;
		destroyed = true;
		SystemUtils.recycleImageViewBitmap(userIconView);
		SystemUtils.recycleImageViewBitmap(headerImage);
		resources.clear();
		resources = null;
		adapter.cancelAllLoads();
		adapter = null;
		super.onDestroy();
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is dropped after onDestroy; otherwise both kinds hide the full-screen
			// loading view first.
			if (!destroyed) {
				int what = msg.what;
				loadingView.setVisibility(View.GONE);
				if (what == 1) {
					int result = msg.arg1;
					if (result == 1) {
						loadFailedView.setVisibility(View.GONE);
						userInfo = (UserInfoResource) msg.obj;
						loadUserImages();
						bindUserInfo();
						// Marks a page load in progress before the first request, so scrolling or
						// refresh can't start a second one at the same time.
						loading = true;
						listLoadingView.setVisibility(View.VISIBLE);
						loadResources(null);
					} else if (result == 2) {
						loadFailedView.setVisibility(View.VISIBLE);
					}
				} else if (what == 2) {
					listLoadingView.setVisibility(View.GONE);
					// Ends the pull-to-refresh animation for every page result, successful or not.
					pullToZoomList.onRefreshComplete();
					int result = msg.arg1;
					loading = false;
					if (result == 1) {
						// Runs before addAll, so after a refresh the old items are gone and only
						// page 1 remains.
						if (pendingCallback != null) {
							pendingCallback.onDone();
							pendingCallback = null;
						}
						loadFailedView.setVisibility(View.GONE);
						totalCount = ((DiyResourceList) msg.obj).total;
						if (((DiyResourceList) msg.obj).list != null) {
							resources.addAll(((DiyResourceList) msg.obj).list);
						}

						if (resources == null || resources.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						loadingProgress.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else if (result == 2) {
						loadFailedView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() { // 插件
		wvHandler.handleBackPressed(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
