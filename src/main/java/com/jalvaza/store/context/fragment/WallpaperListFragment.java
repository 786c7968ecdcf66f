/*
 * Shows one category's wallpapers in a paged grid that is filled by Volley POST requests and can
 * grow from the preview screen as well. initViews wires up the views and starts refreshList, which
 * asks for page 1. The response listener appends items to the shared resources list, advances
 * currentPage and posts a Message to ResultHandler. ResultHandler then updates the views and
 * reports to any LoadCallback. Further pages come from loadNextPage, reached by scrolling near the
 * end or through onLoadMore. The isLoading flag keeps requests from overlapping, and totalCount
 * compared with resources.size() decides whether more pages exist.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperAdapter;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.LoadMoreListener;
import com.jalvaza.store.context.WallpaperListTwo;
import com.jalvaza.store.context.WallpaperPreviewActivity;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WallpaperListFragment extends Fragment implements LoadMoreListener {
    /**
     * Sent as classId or as class_two_id, depending on requestType.
     */
    private int classId;//分类id
    private String title;

    /**
     * Read by buildRequest when the request is built, and incremented once per response, even one
     * with a null body.
     */
    private int currentPage = 1;//当前请求页数
    /**
     * Overwritten by the server's total on each response; paging continues only while it exceeds
     * resources.size().
     */
    private int totalCount = 0;//总条数
    private ProgressBar progressBar;//加载动画
    private WallpaperAdapter adapter;
    private GridView gridView;
    private Handler handler;
    private View rootView;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private TextView emptyView;
    private TextView reloadButton;
    private TextView setNetButton;
    /**
     * The same list object is the adapter's data and WallpaperPreviewActivity.resources, so items
     * appended here show up in both.
     */
    private List<Resource> resources = new ArrayList<Resource>();//传给PreviewActivity
    /**
     * Lets ResultHandler drop responses that arrive after onDestroy.
     */
    private Boolean isDestroyed = false;
    /**
     * Set before a request is sent and cleared only in ResultHandler, so a new page cannot start
     * until the current one has been handled.
     */
    private boolean isLoading; // 是否正在加载中
    private boolean hasNoMore;

    private RequestQueue requestQueue;
    /**
     * These are not final; buildRequest treats any value other than TYPE_CLASS or TYPE_DOWNLOAD as
     * TYPE_DEFAULT.
     */
    public static int TYPE_DEFAULT = 0;//通过class_two_id 请求数据
    public static int TYPE_CLASS = 1;//通过classId 请求数据
    public static int TYPE_DOWNLOAD = 2;//通过classId 并带fileType=downs 请求数据

    private int requestType;//请求类型, 取值见TYPE_*

    public WallpaperListFragment() {
    }

    /**
     * classId and requestType go into the arguments so they survive recreation. The RequestQueue
     * cannot go into a Bundle, and title is not stored there, so only this constructor sets title.
     */
    public WallpaperListFragment(RequestQueue requestQueue, int classId, String title, int requestType) {
        this.classId = classId;
        this.title = title;
        this.requestType = requestType;
        this.requestQueue = requestQueue;
        Bundle args = new Bundle();
        args.putInt("classId", classId);
        args.putInt("requestType", requestType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (requestQueue == null) {
            // 重建时由系统用空构造创建: 分类和请求类型取自参数, 请求队列取自宿主
            classId = getArguments().getInt("classId");
            requestType = getArguments().getInt("requestType");
            // The host activity must be a WallpaperListTwo, or this cast throws.
            requestQueue = ((WallpaperListTwo) getActivity()).requestQueue;
        }
        // The inflated view is kept and reused on later calls, so the grid and its loaded pages
        // survive. It must be detached from its old parent first, because Android throws
        // IllegalStateException when a view that still has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wallpaper_list_two_fragment, container, false);
            initViews(inflater);
        } else {
            ViewGroup group = ((ViewGroup) rootView.getParent());
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(LayoutInflater inflater) {
        handler = new ResultHandler();
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id._loading);
        errorLayout = (LinearLayout) rootView.findViewById(R.id._false);
        reloadButton = (TextView) rootView.findViewById(R.id._reflash);
        setNetButton = (TextView) rootView.findViewById(R.id._set_net);
        emptyView = (TextView) rootView.findViewById(R.id._empty);
        gridView = (GridView) rootView.findViewById(R.id.grid_wallpaper);
        // A transparent selector removes the pressed highlight from grid cells.
        gridView.setSelector(new ColorDrawable(0));
        // Pauses image loading while scrolling or flinging, and also triggers paging near the end
        // of the grid.
        gridView.setOnScrollListener(new ScrollLoadListener(ImageLoader.getInstance(), true, true));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Hands over the list and this fragment through static fields, so the clicked
                // position indexes the same list the preview pages through.
                WallpaperPreviewActivity.resources = resources;
                WallpaperPreviewActivity.sharedHelper = WallpaperListFragment.this;
                intent.setClass(getActivity(), WallpaperPreviewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        refreshList();
    }

    private void refreshList() {
        // Does nothing while a request is in flight. If it proceeds, it resets to page 1 with an
        // empty list.
        if (hasNoMore || isLoading) {
            return;
        }
        isLoading = true;
        currentPage = 1;
        resources.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The request is sent 100 ms later on the main-thread handler created in initViews.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPage(null);
            }
        }, 100);
    }


    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (adapter != null) {
            adapter.clearBitmapCache();
        }
        super.onDestroy();
    }

    /**
     * Example: with totalCount 40 and 32 items loaded, and nothing loading, page currentPage is
     * requested. With 40 of 40 loaded, the callback gets (false, 2). While a request is running,
     * it gets (false, 1).
     */
    private void loadNextPage(final LoadCallback callback) {
        if (!isLoading && totalCount > resources.size()) {
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            requestPage(callback);
        } else if (isLoading) {
            if (callback != null)
                callback.onLoadResult(false, 1);
        } else if (totalCount <= resources.size()) {
            if (callback != null)
                callback.onLoadResult(false, 2);
        }
    }

    /**
     * The callback travels in Message.obj to ResultHandler, which reports the result only after
     * the views are updated.
     */
    private void requestPage(LoadCallback callback) {
        final ListRequest listRequest = buildRequest(requestType);
        final LoadCallback callback2 = callback;
        Response.Listener<WallpaperResourceList> listener = new Response.Listener<WallpaperResourceList>() {
            @Override
            public void onResponse(WallpaperResourceList taskList) {
                Message message = new Message();
                message.obj = callback2;
                // Incremented before parsing, so after page 1 returns, the next buildRequest asks
                // for page 2.
                currentPage++;
                new com.google.gson.Gson();
                try {
                    if (taskList != null) {
                        totalCount = taskList.total;
                        for (int i = 0; i < taskList.list.size(); i++) {
                            resources.add(taskList.list.get(i));
                        }
                        // arg1 stays 0 when the body is null. ResultHandler then only hides the
                        // progress bar and clears isLoading.
                        message.arg1 = 2;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // arg1 1 makes ResultHandler show the error layout.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = new Message();
                message.obj = callback2;
                message.arg1 = 1;
                handler.sendMessage(message);
            }
        };
        ApiRequests.postRequest(requestQueue, listRequest.url, listRequest.params,
                WallpaperResourceList.class, listener, errorListener);
    }

    /**
     * All three branches post to the same URL with a page size of 16. TYPE_CLASS sends classId,
     * TYPE_DOWNLOAD also adds fileType "downs", and any other type sends class_two_id.
     */
    private ListRequest buildRequest(int requestType) {
        String url;
        JSONObject params;
        if (requestType == TYPE_CLASS) {
            params = new JSONObject();
            try {
                params.put("type", StorageConfig.deviceModel);
                params.put("machine", StorageConfig.deviceBrand);
                params.put("curPage", currentPage);
                params.put("offsetCount", 16);
                params.put("classId", classId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = StoreApi.pathUrl("http://api.store.example/wallpaper/default/", "getlistbyclass");
        } else if (requestType == TYPE_DOWNLOAD) {
            params = new JSONObject();
            try {
                params.put("type", StorageConfig.deviceModel);
                params.put("machine", StorageConfig.deviceBrand);
                params.put("curPage", currentPage);
                params.put("offsetCount", 16);
                params.put("classId", classId);
                params.put("fileType", "downs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = StoreApi.pathUrl("http://api.store.example/wallpaper/default/", "getlistbyclass");
        } else {
            params = new JSONObject();
            try {
                params.put("type", StorageConfig.deviceModel);
                params.put("machine", StorageConfig.deviceBrand);
                params.put("curPage", currentPage);
                params.put("offsetCount", 16);
                params.put("class_two_id", classId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = StoreApi.pathUrl("http://api.store.example/wallpaper/default/", "getlistbyclass");
        }
        return new ListRequest(url, params);
    }

    /**
     * Holds the URL and JSON body that buildRequest produces for requestPage.
     */
    class ListRequest {
        public String url;
        public JSONObject params;

        public ListRequest(String url, JSONObject params) {
            this.url = url;
            this.params = params;
        }
    }


    /**
     * Created on the main thread, so it runs all view updates there. It hides the progress bar and
     * clears isLoading before checking the result code.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed) {
                return;
            }
            //arg1: 2为加载成功, 1为加载失败
            int loadResult = msg.arg1;
            int loadErrStatus = msg.arg2;
            LoadCallback cb = null;
            if (msg.obj != null) {
                cb = (LoadCallback) msg.obj;
            }
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            if (loadResult == 2) {
                // The adapter is created on the first success and wraps resources directly, so
                // later pages need only notifyDataSetChanged.
                if (gridView.getAdapter() == null) {
                    adapter = new WallpaperAdapter(getActivity(), resources);
                    adapter.setListView(gridView);
                    TaskExecutor taskExecutor = TaskExecutor.getInstance();
                    adapter.setTaskExecutor(taskExecutor);
                    gridView.setAdapter(adapter);
                    // The empty view is attached only when a response leaves no items.
                    if (resources.size() == 0) {
                        gridView.setEmptyView(emptyView);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    if (resources.size() == 0) {
                        gridView.setEmptyView(emptyView);
                    }
                }

                loadingLayout.setVisibility(View.GONE);
                // Success is reported as (true, 0) only after the grid has been updated.
                if (cb != null)
                    cb.onLoadResult(true, 0);

            } else if (loadResult == 1) {
                // Any failed page, including a later one, hides the whole grid behind the error
                // layout.
                gridView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Click listeners are set again on each failure, replacing the earlier ones.
                setNetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.openSettings(getActivity());
                    }
                });
                // Retry starts over from page 1 with an emptied list and no callback.
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        resources.clear();
                        requestPage(null);
                    }
                });
            }
        }
    }

    public class ScrollLoadListener extends PauseOnScrollListener {

        /**
         * Remembers where the previous scroll ended, so the toast shows only on newly reaching the
         * last item.
         */
        private int lastVisiblePosition;

        public ScrollLoadListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Example: with 40 items, scrolling from last position 35 to 39 shows the toast if all
            // totalCount items are loaded. Staying at 39 on the next scroll does not show it
            // again.
            if (lastVisiblePosition != view.getCount() - 1 && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (resources.size() >= totalCount) {
                    Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
                }
            }
            lastVisiblePosition = view.getLastVisiblePosition();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Prefetches when the last visible cell is within three of the end. For example, with
            // 32 items, position 29 triggers a load. The value is -1 when no cell is laid out.
            // loadNextPage ignores repeat calls while one is loading.
            if (view.getLastVisiblePosition() >= resources.size() - 3
                    && view.getLastVisiblePosition() != -1) {
                loadNextPage(null);
            }
        }
    }

    /**
     * Called through LoadMoreListener. Only id 0 loads a page, with the result going to callback,
     * and it always returns false.
     */
    @Override
    public boolean onLoadMore(int id, LoadCallback callback) {
        if (id == 0) {
            loadNextPage(callback);
        }
        return false;
    }
}
