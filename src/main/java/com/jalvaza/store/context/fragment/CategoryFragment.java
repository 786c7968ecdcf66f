/*
 * Shows a paged grid of wallpapers for one subcategory and returns the one the user taps to the
 * host activity. onCreateView inflates the view once and calls reloadItems, which resets paging
 * and, after a short delay, calls requestPage. Its callback appends the page to items and sends
 * arg1 2 for success or 1 for failure to ResultHandler, which updates the adapter or the error
 * views and clears the loading flag. While scrolling, ImageScrollListener calls loadMoreIfNeeded
 * near the end of the grid, and a tap finishes the activity with the image URL and id.
 */
package com.jalvaza.store.context.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.adapter.DecorateAdapter;
import com.jalvaza.store.context.DiyDecorateActivity;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.model.WallpaperSubClassCategory;
import com.jalvaza.store.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 *壁纸分类下的壁纸页
 */
public class CategoryFragment extends Fragment {

	private LinearLayout loadingLayout;

	private ProgressBar progressBar;// 上下拉动progressBar
	private LinearLayout errorLayout;
	private TextView emptyView;
	private TextView reloadButton;
	private TextView setNetButton;
	private GridView gridView;
	private DecorateAdapter gridAdapter;
	private Handler resultHandler;
	/**
	 * Set before each request and cleared only in ResultHandler, so scrolling starts at most one
	 * page request at a time.
	 */
	private boolean loading;// 加载状态
	private View rootView;
	/**
	 * Total reported by the server; it stays 0 until the first success, so loadMoreIfNeeded does
	 * nothing before then.
	 */
	private int totalCount=0;
	/**
	 * Next page to request: 1 after a reload, and raised only in onSuccess, so a failed page is
	 * asked for again on the next load.
	 */
	private int page=1;
	private List<WallpaperResource> items = new ArrayList<WallpaperResource>();
	/**
	 * Set in onDestroy so that responses arriving later are ignored instead of touching views.
	 */
	private Boolean destroyed = false;
	private WallpaperSubClassCategory category;
	private RequestQueue requestQueue;

	public CategoryFragment() {
	}

	/**
	 * Besides keeping the fields, stores the category id under "classId" so that a copy the system
	 * recreates through the empty constructor can rebuild the category in onCreateView.
	 */
	public CategoryFragment(RequestQueue requestQueue,
			WallpaperSubClassCategory category) {
		this.category = category;
		this.requestQueue = requestQueue;
		Bundle args = new Bundle();
		args.putInt("classId", category.id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null category means the no-argument constructor was used; the cast requires the host
		// to be a DiyDecorateActivity.
		if (category == null) {
			// 重建时由系统创建: 分类取自参数, 请求队列取自宿主
			category = new WallpaperSubClassCategory();
			category.id = getArguments().getInt("classId");
			requestQueue = ((DiyDecorateActivity) getActivity()).requestQueue;
		}
		// The view is inflated and loaded only once; on later calls the kept view is detached from
		// its old parent, because Android throws if a view that already has a parent is added
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.diy_decorate_fragment,
					container, false);
			initViews(inflater);
			reloadItems();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	private void initViews(LayoutInflater inflater) {
		resultHandler = new ResultHandler();
		progressBar = ((ProgressBar) rootView.findViewById(R.id.pb_loading));
		loadingLayout = ((LinearLayout) rootView.findViewById(R.id._loading));
		errorLayout = ((LinearLayout) rootView.findViewById(R.id._false));
		reloadButton = ((TextView) rootView.findViewById(R.id._reflash));
		setNetButton = ((TextView) rootView.findViewById(R.id._set_net));
		emptyView = (TextView) rootView.findViewById(R.id._empty);
		gridView = (GridView) rootView.findViewById(R.id.grid_wallpaper);
		// A transparent selector hides the default highlight on pressed cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 开启滚动监听
		gridView.setOnScrollListener(new ImageScrollListener(ImageLoader
				.getInstance(), true, true));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 返回选中的壁纸
				returnSelectedResult(position);

			}
		});
	}

	private void returnSelectedResult(int position) {
		// 把壁纸的地址和id传回去
		Intent intent = new Intent();
		// The extras "output" (image URL) and "biaoqianid" (resource id) go back to the caller
		// through the activity result, and the activity then finishes.
		intent.putExtra("output", items.get(position).img_url);
		intent.putExtra("biaoqianid",items.get(position).id);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
		return;
	}

	private void reloadItems() {
		loading = true;
		page = 1;
		items.clear();// 清空缓存
		loadingLayout.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// The request is posted on resultHandler, so it runs on the thread that created the
		// handler, 100 ms later.
		resultHandler.postDelayed(new Runnable() {
			public void run() {
				requestPage();
			}
		}, 100L);
	}

	@Override
	public void onDestroy() {
		// The flag is set before the list is cleared, so a message handled afterwards returns
		// early.
		destroyed = true;
		items.clear();
		super.onDestroy();
	}

	// 滚动到底部事件
	private void loadMoreIfNeeded() {
		// Example: with 16 per page, two successful pages give 32 items and page 3; if the total
		// is 40 and nothing is loading, page 3 is requested.
		if ((!loading) && (totalCount > items.size())) {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			requestPage();
		}
	}

	private void requestPage() {
		// 后台请求数据
		int type = category.id == 0 ? 1 : 0;
		UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {

			@Override
			public void onError(VolleyError error) {
				// The result kind travels in arg1 (1 failure, 2 success), which is the field
				// ResultHandler reads.
				Message msg = new Message();
				msg.arg1=1;
				resultHandler.sendMessage(msg);
				return;
			}

			@Override
			public void onSuccess(Object response) {
				page++;
				WallpaperResourceList wallpaperResourceList = (WallpaperResourceList)response;
				totalCount = wallpaperResourceList.total;
				for (int i = 0; i < wallpaperResourceList.list.size(); i++) {
					WallpaperResource resource=wallpaperResourceList.list.get(i);
					System.out.println(""+resource);
					System.out.println(""+resource);
				}
				items.addAll(wallpaperResourceList.list);
				Message msg = new Message();
				msg.arg1 = 2;
				resultHandler.sendMessage(msg);
				return;
			}
		};
		StoreApi.fetchPagedRequestByClass(requestQueue, category.id,
				type, page, 16,
				WallpaperResourceList.class, resultCallback);
	}

	// 滚动时暂停图片加载，接近底部时加载更多
	public class ImageScrollListener extends PauseOnScrollListener {

		/**
		 * Holds the last visible position recorded at the previous scroll-state change, so the
		 * toast appears only when the end newly comes into view.
		 */
		private int lastFirstVisible;

		public ImageScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Example: 40 cells, previous last position 35, now 39: the toast appears only if
			// items.size() has reached totalCount.
			if ((lastFirstVisible != view.getCount() - 1)
					&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
				if (items.size() >= totalCount) {
					Toast.makeText(view.getContext(), R.string.no_more_res,0)
							.show();
				}
			}
			lastFirstVisible = view.getLastVisiblePosition();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// Loads more once the last visible cell is within three of the end: with 32 items,
			// from position 29. The -1 check skips calls made before any cell is laid out.
			if (view.getLastVisiblePosition() >= items.size() - 3) {
				if ((view.getLastVisiblePosition() != -1)) {
					loadMoreIfNeeded();
				}
			}
		}
	}

	// 处理请求结果
	class ResultHandler extends Handler {

		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			int what = msg.arg1;
			// Both outcomes hide the bottom progress bar and clear loading so that a later scroll
			// can request again.
			progressBar.setVisibility(View.GONE);
			loading = false;
			if (what == 2) {
				// 获取数据成功
				// 创建adapter or 刷新adapter
				if (gridView.getAdapter() == null) {
					// The first success creates the adapter and later pages only notify it; the
					// empty view is attached only when no items were returned.
					gridAdapter = new DecorateAdapter(getActivity(),
							items);
					gridView.setAdapter(gridAdapter);
					if (items.size() == 0) {
						gridView.setEmptyView(emptyView);
					}
				} else {
					gridAdapter.notifyDataSetChanged();
					if (items.size() == 0) {
						gridView.setEmptyView(emptyView);
					}
				}
				// 关闭加载中的View
				loadingLayout.setVisibility(View.GONE);
			} else if (what == 1) {
				// 获取数据失败
				if (items.size() > 0) {
					// A failure after some pages keeps the grid and only shows a toast; with
					// nothing loaded, the grid is replaced by the error layout with settings and
					// retry buttons.
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					gridView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					setNetButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SystemUtils.openSettings(getActivity());
						}
					});
					reloadButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							// Retrying goes through reloadItems, which resets page to 1 and clears
							// items before requesting again.
							reloadItems();
						}
					});
				}
			}
		}

	}
}
