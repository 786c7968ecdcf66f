/*
 * A RelativeLayout that shows two paged, server-backed icon lists, "new" and "hot", in one
 * GridView, switches between them with two tabs, and lets the user pick one item. Child views are
 * looked up once, on the first layout pass, and that setup selects the new tab, which starts the
 * first fetch. Each fetch appends to its list and bumps its page in the request callback, then
 * posts a Message to a Handler. The Handler hides the loading indicators, shows or hides the error
 * panel, and refreshes the adapter. Scrolling near the end fetches the next page, and release()
 * drops both lists and cancels pending requests.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.adapter.IconSelectAdapter;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class DiyIconSelectView extends RelativeLayout implements View.OnClickListener {
	private View loadingView;
	private ProgressBar loadingBar;
	private GridView gridView;
	private TextView newTab;
	private TextView topTab;

	private IconSelectAdapter adapter;
	/**
	 * Starts at -1 so the first switchMode(MODE_NEW) passes its m != mode check and triggers the
	 * first load; updateTabStyle also styles neither tab while mode is -1.
	 */
	private int mode = -1;
	private List<Resource> newList = new ArrayList<Resource>();
	private List<Resource> hotList = new ArrayList<Resource>();
	
	private View errorView;
	private Context context;
	private ViewPager viewPager;
	
	/**
	 * Guard flags that stop a second page request for the same list while one is in flight;
	 * loadNew/loadHot set them and only the Handler clears them.
	 */
	private boolean loadingNew = false;
	private boolean loadingHot = false;


	public DiyIconSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private String requestName;
	public void setRequestName(String resourceName) {
		requestName = resourceName;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// onLayout runs on every layout pass, so initViews keeps itself to one run through its
		// gridView == null check; the child ids must already be inflated by then.
		initViews();
	}
	
	private void initViews() {
		if (gridView == null) {
			loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
			loadingView = findViewById(R.id._loading);
			errorView = findViewById(R.id.load_false);
			newTab = (TextView) findViewById(R.id._new);
			topTab = (TextView) findViewById(R.id._top);
			newTab.setOnClickListener(this);
			topTab.setOnClickListener(this);

			gridView = (GridView) findViewById(R.id.icon_gridview);
			updateTabStyle();
			// This adapter is not attached to the grid here; the grid gets an adapter only when
			// the Handler sees the first successful response.
			adapter = new IconSelectAdapter(context, newList);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 注消旧的选择
					if (selected != null) {
						selected.is_select = false;
						// The previous pick's cell is found by its tag; if that cell has been
						// recycled or is off screen, the lookup returns null and only its
						// is_select flag is cleared.
						View oldView = parent.findViewWithTag(selected);
						if (oldView != null) {
							oldView.findViewById(R.id.icon_select).setVisibility(View.GONE);
						}
					}
					// Relies on each grid cell's tag being the WallpaperResource it shows.
					selected = (WallpaperResource) view.getTag();
					selected.is_select = true;
					view.findViewById(R.id.icon_select).setVisibility(View.VISIBLE);
					if(viewPager != null){
						// When a ViewPager has been set, it advances one page from its current
						// position 200 ms after the tap.
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
							}
						}, 200);
					}

				}
			});

			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private long minInterval = 2000;
				private long lastToastTime;
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					long curTime = System.currentTimeMillis();
					// 当下面没有更多显示，up时
					if (curTime - lastToastTime > minInterval
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						lastToastTime = curTime;
						if (mode == MODE_NEW && newList.size() >= newTotal || mode == MODE_TOP && hotList.size() >= hotTotal) {
							Toast.makeText(view.getContext(),
									R.string.no_more_res, Toast.LENGTH_SHORT).show();
						}
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// getLastVisiblePosition is -1 before any child is laid out. Prefetch starts
					// three items before the end: with one 16-item page loaded, seeing position 13
					// (13 >= 16 - 3) requests page 2. While the total is still 0, size < total is
					// false, so the first page comes only from switchMode.
					if (view.getLastVisiblePosition() != -1) {
						// 滑到接近底部时开始加载
						if (mode == MODE_NEW
								&& view.getLastVisiblePosition() >= (newList
										.size()) - 3 && !loadingNew
								&& newList.size() < newTotal) {// 滑动到底部
							loadNew(null);
							loadingBar.setVisibility(View.VISIBLE);
						} else if (mode == MODE_TOP
								&& view.getLastVisiblePosition() >= (hotList
										.size() - 3) && !loadingHot
								&& hotList.size() < hotTotal) {
							loadHot(null);
							loadingBar.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			//默认是最新的
      switchMode(MODE_NEW);
		}
	}

	private static final int MODE_NEW = 0;
	private static final int MODE_TOP = 1;

	private void switchMode(int m) {
		// Re-selecting the current mode does nothing; otherwise the adapter is pointed at the
		// other list and scrolled to the top.
		if (m != mode) {
			mode = m;
			updateTabStyle();
			gridView.smoothScrollToPosition(0);
			if (mode == MODE_NEW) {
				adapter.setResources(newList);
				adapter.notifyDataSetChanged();
				// A list is fetched only the first time it is shown empty. loadNew sets loadingNew
				// synchronously, so the check just below sees it and shows the loading view.
				if (!loadingNew) {
					if (newList.size() == 0) {// 第一次拉取服务器数据
						loadNew(null);
					}
				}
				// 正在加载 显示加载中
				if (loadingNew) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			} else if (mode == MODE_TOP) {
				adapter.setResources(hotList);
				adapter.notifyDataSetChanged();
				if (!loadingHot) {
					if (hotList.size() == 0) {// 第一次拉取服务器数据
						loadHot(null);
						loadingView.setVisibility(View.VISIBLE);
					}
				}
				// 正在加载 显示加载中
				if (loadingHot) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		}
	}
	private SelectHandler handler = new SelectHandler();
	class SelectHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries TYPE_SUCCESS or TYPE_ERROR and arg2 carries FROM_NEW or FROM_TOP; both
			// indicators are hidden whichever list answered.
			int type = msg.arg1;
			int from = msg.arg2;
			
			loadingView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			if(from == FROM_NEW){
				loadingNew = false;
				if (type == TYPE_ERROR) {
					// An error on a list that has no data yet shows the error panel, with retry
					// and network-settings buttons. The listeners are re-bound on every such
					// error.
					if (newList.size() == 0) {// 以前没有数据 直接显示加载失败
						errorView.setVisibility(View.VISIBLE);
						errorView.findViewById(R.id.reflash).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!loadingNew) {
									loadingView.setVisibility(View.VISIBLE);
									loadNew(null);
								}
							}
						});
						errorView.findViewById(R.id.set_net).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(context);
							}
						});
					} else {// 以前有数据 更新错误不给提示
						errorView.setVisibility(View.GONE);
					}
				} else if (type == TYPE_SUCCESS) {
					errorView.setVisibility(View.GONE);
					// The first successful response of either list attaches an adapter bound to
					// the list of the mode shown at that moment.
					if (gridView.getAdapter() == null) {// 第一次加载数据
						adapter = new IconSelectAdapter(context, mode == MODE_TOP ? hotList : newList);
						gridView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			}
			if(from == FROM_TOP){
				loadingHot = false;
				if (type == TYPE_ERROR) {
					if (hotList.size() == 0) {// 以前没有数据 直接显示加载失败
						errorView.setVisibility(View.VISIBLE);
						errorView.findViewById(R.id.reflash).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!loadingHot) {
									loadingView.setVisibility(View.VISIBLE);
									loadHot(null);
								}
							}
						});
						errorView.findViewById(R.id.set_net).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SystemUtils.openSettings(context);
							}
						});
					} else {// 以前有数据 更新错误不给提示
						errorView.setVisibility(View.GONE);
					}
				} else if (type == TYPE_SUCCESS) {
					errorView.setVisibility(View.GONE);
					if (gridView.getAdapter() == null) {// 第一次加载数据
						adapter = new IconSelectAdapter(context, mode == MODE_TOP ? hotList : newList);
						gridView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Totals come from the server response. Pages start at 1 and advance on each onSuccess,
	 * including one whose result is null.
	 */
	private int newTotal;
	private int hotTotal;
	private int newPage = 1;
	private int hotPage = 1;

	/**
	 * 分别加载新和热门的数据
	 */
	private Request newRequest;
	private Request hotRequest;
	private static final int TYPE_SUCCESS = 2;
	private static final int TYPE_ERROR = 1;
	private static final int FROM_NEW = 1;
	private static final int FROM_TOP = 2;
	
	

 //加载最新的壁纸，call 不为null时在返回后回调
	private void loadNew(final Callback call) {
		// The flag is set before the request is built, so scroll events fired meanwhile skip this
		// list.
		loadingNew = true;
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
					// After release() sets newList to null, a late response for the new list is
					// ignored here.
					if (newList != null) {
						newPage ++ ;
						Message msg = new Message();
						if(call != null){
							// The caller's callback runs before the result is parsed or appended.
							call.onDone();
						}
						WallpaperResourceList list = (WallpaperResourceList) result;
						// A null result is reported to the Handler as an error.
						if(list != null){
							newTotal = list.total;
							newList.addAll(list.list);
							msg.arg1 = TYPE_SUCCESS;
						}else{
							msg.arg1 = TYPE_ERROR;
						}
						msg.arg2 = FROM_NEW;
						handler.sendMessage(msg);
					}
				}
			@Override
			public void onError(VolleyError error) {
				if (newList != null) {
					Message msg = new Message();
					msg.arg1 = TYPE_ERROR;
					msg.arg2 = FROM_NEW;
					handler.sendMessage(msg);
				}
			}
			};
			// Requests 16 items of the given page, sorted "new", on the shared request queue; the
			// Request is kept so release() can cancel it.
			newRequest = StoreApi.fetchByNameRequest(ShowWallpaperFragmentActivty.requestQueue, requestName, 16, newPage, "new", WallpaperResourceList.class, callback);
		}
	

	private void loadHot(final Callback call) {
		// Mirrors loadNew for the "hot" list, with its own page counter, total and loading flag.
		loadingHot = true;
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
					Message msg = new Message();
					hotPage ++;
					if(call != null){
						call.onDone();
					}
					WallpaperResourceList list = (WallpaperResourceList) result;
					if(list != null){
						hotTotal = list.total;
						hotList.addAll(list.list);
						msg.arg1 = TYPE_SUCCESS;
					}else{
						msg.arg1 = TYPE_ERROR;
					}
					msg.arg2 = FROM_TOP;
					handler.sendMessage(msg);
				}
			@Override
			public void onError(VolleyError error) {
					Message msg = new Message();
					msg.arg1 = TYPE_ERROR;
					msg.arg2 = FROM_TOP;
					handler.sendMessage(msg);
				}
			};
			hotRequest = StoreApi.fetchByNameRequest(ShowWallpaperFragmentActivty.requestQueue, requestName, 16, hotPage, "hot", WallpaperResourceList.class, callback);
	}

	private void updateTabStyle() {
		// Compares against the literals 0 and 1, which are MODE_NEW and MODE_TOP: the active tab
		// gets the most_color background and the other white, while both keep the same text color.
		if (mode == 0) {
			newTab.setBackgroundResource(R.color.most_color);
			topTab.setBackgroundResource(com.android.volley.R.color.white);
			newTab.setTextColor(getResources().getColor(R.color.most_color_title));
			topTab.setTextColor(getResources().getColor(R.color.most_color_title));
		} else if (mode == 1) {
			newTab.setBackgroundResource(com.android.volley.R.color.white);
			topTab.setBackgroundResource(R.color.most_color);
			newTab.setTextColor(getResources().getColor(R.color.most_color_title));
			topTab.setTextColor(getResources().getColor(R.color.most_color_title));
		}
	}

	/**
	 * The current pick is kept across tab switches; getSelect returns null until the user taps an
	 * item.
	 */
	private WallpaperResource selected;

	public WallpaperResource getSelect() {
		return selected;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id._new) {
			if (mode != MODE_NEW) {
				switchMode(MODE_NEW);
			}
		} else if (id == R.id._top) {
			if (mode != MODE_TOP) {
				switchMode(MODE_TOP);
			}
		}
	}

	/**
	 * Optional; without a ViewPager, picking an item only marks it.
	 */
	public void setViewPaper(ViewPager paper) {
		viewPager = paper;
	}
	
	/**
	 * Empties and drops both lists, then cancels any request not yet cancelled and forgets it.
	 */
	public void release(){
		newList.clear();
		hotList.clear();
		newList = null;
		hotList = null;
		if(newRequest != null && !newRequest.isCanceled()){
			newRequest.cancel();
			newRequest = null;
		}
		if(hotRequest != null && !hotRequest.isCanceled()){
			hotRequest.cancel();
			hotRequest = null;
		}
	}
	
}
