/*
 * Shows messages for LocalResourceCache.userInfo.id in a pull-to-refresh list, fetched page by
 * page, 10 at a time, through StoreApi. loadMessages sends the request. Its result callback
 * appends to the shared messages list and posts a Message whose arg1 says success or failure and
 * whose arg2 says whether rows came back. MessageHandler then updates the loading, empty and
 * failure views. The loading flag is set before each request and cleared only in handleMessage, so
 * only one request is in flight at a time. Pull-to-refresh, scrolling to the end and the reload
 * button all call loadMessages, each resetting the page in its own way.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.adapter.UserMessageAdapter;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.model.UserMessageResource;
import com.jalvaza.store.model.UserMessageResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.webview.wvHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserMessageListActivity extends Activity implements
        View.OnClickListener {

    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ProgressBar progressBar;
    private View loadingView;
    private View loadFailedView;
    private View emptyView;
    private TextView reloadText;
    private TextView setNetText;
    private Handler handler;
    private UserMessageAdapter adapter;
    /**
     * Set in onDestroy so that late network callbacks stop before they touch views or the handler.
     */
    private boolean destroyed;
    /**
     * Last page requested. It is incremented before each request, so starting from 0 the first
     * request asks for page 1, and onError steps it back so a retry asks for the same page again.
     */
    private int pageIndex;
    /**
     * Total reported by the server. Comparing it with messages.size() decides whether more pages
     * remain.
     */
    private int totalCount;
    /**
     * arg1 carries failureCode or successCode and arg2 carries noDataCode or dataCode. Because
     * they sit in separate slots, the same numbers can be reused.
     */
    private final int failureCode = 1;
    private final int successCode = 2;
    private final int noDataCode = 1;
    private final int dataCode = 2;
    /**
     * The adapter is built on this same list object, so any clear or addAll here shows up after
     * notifyDataSetChanged.
     */
    private List<UserMessageResource> messages = new ArrayList<UserMessageResource>();
    /**
     * Guards against overlapping requests. loadMessages sets it to true and only MessageHandler
     * sets it back to false.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message_list_layout);
        // The Handler is created in onCreate, so handleMessage runs on the thread that runs
        // onCreate and can safely touch views.
        handler = new MessageHandler();
        initViews();
    }

    private void initViews() {
        // Sizes a spacer image to the status bar height so the content starts below the status
        // bar.
        ImageView statusBarView = (ImageView) findViewById(R.id.image_padding_message);
        statusBarView
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        SystemUtils
                                .getStatusBarHeightCompat(UserMessageListActivity.this)));
        backButton = (ImageView) findViewById(R.id.back);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingView = findViewById(R.id.loading);
        loadFailedView = findViewById(R.id.load_false);
        emptyView = findViewById(R.id.empty);
        reloadText = (TextView) findViewById(R.id.reflash);
        setNetText = (TextView) findViewById(R.id.set_net);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_message_list);
        listView = refreshListView.getRefreshableView();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        reloadText.setOnClickListener(this);
        setNetText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        refresh();
                    }
                });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private long lastToastTime;
            private long toastIntervalMillis = 2000;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                long currentTime = System.currentTimeMillis();
                // Shows at most one "no more" toast every 2000 ms. It fires only when the last row
                // is visible and every reported item is already loaded.
                if (currentTime - lastToastTime > toastIntervalMillis
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && (messages.size() >= totalCount)) {
                    lastToastTime = currentTime;
                    Toast.makeText(view.getContext(), R.string.no_more_res,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last loaded row is visible. For example, with
                // totalCount 25 and 20 rows loaded, position 19 becoming visible requests page 3.
                // A position of -1 means nothing is laid out yet.
                if (view.getLastVisiblePosition() >= (messages.size() - 1)
                        && (view.getLastVisiblePosition() != -1) && !loading
                        && (totalCount > messages.size())) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMessages(null);
                }
            }
        });
        // Initial load of page 1, done once the listeners are attached.
        loadMessages(null);
    }

    private void refresh() {
        if (loading) {
            return;
        }
        pageIndex = 0;
        // onDone runs on success before the new rows are added, so the refreshed first page
        // replaces the old list instead of being appended to it. If the request fails, the old
        // rows stay.
        loadMessages(new Callback() {
            @Override
            public void onDone() {
                messages.clear();
            }
        });
    }

    private void loadMessages(final Callback callback) {

        if (loading) {
            return;
        }
        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {

            @Override
            public void onSuccess(Object res) {
                if (destroyed || handler == null) {
                    return;
                }
                if (callback != null) {
                    callback.onDone();
                }
                Message message = new Message();
                // 消息被正确地接收
                message.arg1 = successCode;
                UserMessageResourceList resList = ((UserMessageResourceList) res);
                totalCount = resList.total;
                if (resList.list != null && resList.list.size() != 0) {
                    messages.addAll(resList.list);
                    // 加载到数据
                    message.arg2 = dataCode;
                } else {
                    message.arg2 = noDataCode;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onError(VolleyError error) {
                pageIndex--;
                if (destroyed || handler == null) {
                    return;
                }
                Message message = new Message();
                // 消息没有被正确以往
                message.arg1 = failureCode;
                handler.sendMessage(message);
            }
        };
        // Both loading and pageIndex are updated before the request is sent, so any scroll events
        // that arrive meanwhile are ignored.
        loading = true;
        pageIndex++;
        StoreApi.fetchPagedByClassAlt(ShowWallpaperFragmentActivty.requestQueue,LocalResourceCache.userInfo.id,
                pageIndex, 10, UserMessageResourceList.class, resultCallback);
    }

    // 定义一个内部类处理消息列表加载的结果
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.arg1;
            int resultType = msg.arg2;
            // Every result, whether success or failure, ends the refresh animation, hides both
            // spinners and allows the next load.
            loadingView.setVisibility(View.GONE);
            refreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            loading = false;
            // 消息已经被正确以往
            if (code == successCode) {
                // The adapter is created lazily on the first successful response and is reused for
                // later pages.
                if (listView.getAdapter() == null) {
                    adapter = new UserMessageAdapter(
                            UserMessageListActivity.this, messages);
                    listView.setAdapter(adapter);
                }
                if (resultType == dataCode) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else if (resultType == noDataCode) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
            } else if (code == failureCode) {
                // A failure with nothing loaded yet shows the reload screen. Otherwise the rows
                // already shown stay visible and only a toast is raised.
                if (messages.size() == 0) {
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(UserMessageListActivity.this, "请求失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Once destroyed is set, any response that arrives later returns early. messages is
        // emptied and then set to null.
        destroyed = true;
        messages.clear();
        messages = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.reflash) {
            loadFailedView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // Starts over from page 1 with an empty list, showing the full-screen loading view in
            // place of the failure view.
            pageIndex = 0;
            messages.clear();
            loadMessages(null);
        } else if (id == R.id.set_net) {
            SystemUtils.openSettings(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is passed to wvHandler.handleBack with this activity and 2, instead of
        // calling super.
        wvHandler.handleBack(this,2);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Key events are passed through unchanged to the default Activity handling.
        return super.onKeyDown(key, event);
    }
}
