/*
 * Shows one of three topic lists, chosen by an integer extra, behind a pull-to-refresh ListView.
 * It fetches pages from the store server with Volley POST requests and appends every page to one
 * shared resource list. onCreate builds the views, wires the listeners, then sends the first
 * 20-item request. Scrolling past a threshold asks for further 10-item pages, and pulling down
 * clears the list and starts again. Each load method checks connectivity first, and its callbacks
 * post an outcome code to resultHandler, which switches between the loading, error, empty and
 * content states; tapping a row opens a detail activity with that row's fields as extras.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter;
import com.jalvaza.store.adapter.WallpaperTopicAdapter;
import com.jalvaza.store.context.SpecialTopicLiveWallpaper;
import com.jalvaza.store.context.SpecialTopicTheme;
import com.jalvaza.store.context.WallpaperTopicListTwo;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.SpecialTopicResource;
import com.jalvaza.store.model.SpecialTopicResourceList;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.util.SystemUtils;
import com.cWmb.wvHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TopicActivity extends Activity{
    
    /**
     * Inflated from R.layout.topic; it holds the loading, error, empty and list views and is added
     * to the fragment_topic container in initViews.
     */
    private RelativeLayout contentView;

    
    /**
     * Full-screen loader, hidden by hideLoading or directly by the wallpaper and theme success
     * callbacks.
     */
    private LinearLayout loadingLayout;
    
    /**
     * Shown for outcome codes 1 and 4; the reload button hides it again before retrying.
     */
    private LinearLayout errorLayout;
    
    /**
     * Small progress bar made visible only when scrolling triggers a further page load.
     */
    private ProgressBar loadingBar;
    
    /**
     * Attached as the list's empty view only when a response leaves the list empty (code 2).
     */
    private TextView emptyView;
    
    /**
     * Created once in onCreate and shared by all three load methods.
     */
    private RequestQueue requestQueue;
    
    //内容区域
    PullToRefreshListView refreshList;
    
    /**
     * Inner ListView of refreshList; the adapter, scroll listener and click listener attach here.
     */
    ListView listView;
    
    private TextView reloadButton;
    
    private TextView setNetButton;
    
    //每次请求返回的资源总数
    private int wallpaperTotal = 0;
    /**
     * Total reported by the last theme-topic response; wallpaperTotal is written by the other two
     * loads.
     */
    private int themeTotal = 0;
    //当前的资源列表
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * Only one of these adapters is ever created, by the first non-null response, and each wraps
     * the resources list object itself, so later appends only need notifyDataSetChanged.
     */
    private WallpaperTopicAdapter wallpaperAdapter;
    private SpecialTopicAdapter themeAdapter;
    private SpecialTopicAdapter specialAdapter;
    /**
     * Next page for scroll paging. It starts at 2 because the first request asks for page 1 with
     * 20 items while later requests use 10 per page; reloadTopics resets it to 2.
     */
    private int currentPage = 2;
    
    //专题类型的Intent参数及三个分类标记
    public static String topicTypeExtra="10000";
    /**
     * Values expected under topicTypeExtra; THEME (10002) is served by loadSpecialTopics and
     * SPECIAL (10003) by loadThemeTopics in onCreate, reloadTopics and scroll paging alike.
     */
    private static final int WALLPAPER = 10001;
    private static final int THEME = 10002;
    private static final int SPECIAL=10003;
    
    /**
     * Read once in onCreate; a value other than the three constants sends no request and makes row
     * taps do nothing.
     */
    int topicType;
    
    ImageView backButton;
    
    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * activity. Codes: 1 request failed or returned null, 2 list empty after a response, 3 data
     * present, 4 no network.
     */
    private Handler resultHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoading();
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                    
                case 2:
                    hideLoading();
                    // Setting the empty view only here keeps it from showing while the first
                    // request is still pending.
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                    
                case 3:
                    hideLoading();
                    break;
                case 4:
                    hideLoading();
                    errorLayout.setVisibility(View.VISIBLE);
                    // Only the no-network case adds a toast on top of the error layout.
                    Toast.makeText(TopicActivity.this.getApplicationContext(), "网络不可用!", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the queue and all views must exist before a load method runs, because its
        // callbacks touch listView and the layouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        
        initViews();
        bindListeners();
        
        // The default of 1 matches no case, so an intent without this extra sends no request.
        topicType = getIntent().getIntExtra(topicTypeExtra,1);
        switch (topicType) {
            case 10001:
                loadWallpaperTopics(1, 20);
                break;
                
            case 10002:
                loadSpecialTopics(1, 20);
                break;
            case 10003:
                loadThemeTopics(1, 20);
            default:
                break;
        }
    }
    
    /**
     * Sizes the header spacer to the status bar height, then inflates the content layout, looks up
     * each state view inside it and adds it to the container.
     */
    private void initViews() {
      //设置头部的padding
        ImageView paddingImage=(ImageView)findViewById(R.id.image_padding_topic);
        paddingImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this)));
        
        //返回按钮初始化
        backButton=(ImageView)findViewById(R.id.iv_back);
        FrameLayout container = (FrameLayout) findViewById(R.id.fragment_topic);
        contentView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.topic, null);
        
        loadingBar = (ProgressBar)contentView.findViewById(R.id.pb_topic_loading);
        loadingLayout = (LinearLayout)contentView.findViewById(R.id.topic_loading);
        errorLayout = (LinearLayout)contentView.findViewById(R.id.topic_false);
        reloadButton = (TextView)contentView.findViewById(R.id.topic_reflash);
        setNetButton = (TextView)contentView.findViewById(R.id.topic_set_net);
        emptyView = (TextView)contentView.findViewById(R.id.topic_empty);    //没有内容时需要展示的View
        refreshList = (PullToRefreshListView)contentView.findViewById(R.id.gv_topic);
        // Adapters and row listeners go on this inner ListView, while refresh callbacks and
        // onRefreshComplete go on the wrapper.
        listView = refreshList.getRefreshableView();
        // A transparent selector hides the press highlight on rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        container.addView(contentView);
        
        
    }
    
    private void bindListeners() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down discards all loaded pages and starts again from page 1.
                reloadTopics();
            }

            // Left empty; further pages are driven by onScroll instead of pull-up.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // With currentPage 2 the threshold is (2-1)*10 = 10, so reaching row 10 bumps
                // currentPage to 3 and loads page 3 of 10 items; the next trigger is at row 20 for
                // page 4. Incrementing before the request raises the threshold, so the following
                // scroll callbacks do not fire again for the same page.
                if(firstVisibleItem>=(currentPage-1)*10&&firstVisibleItem!=0){
                    currentPage++;
                    loadingBar.setVisibility(View.VISIBLE);
                    if (topicType == WALLPAPER) {
                        loadWallpaperTopics(currentPage, 10);
                    } else if(topicType==THEME) {
                        loadSpecialTopics(currentPage, 10);
                     }else if(topicType==SPECIAL){
                         loadThemeTopics(currentPage,10);
                     }
                }
            }
        });
        //ListView的item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //listview上面有header
                int index = arg2-listView.getHeaderViewsCount();
                // Each branch casts to the model type its load method appended, so the list must
                // hold only that type for the current topicType.
                if (topicType == WALLPAPER) {
                    Intent intent = new Intent();
                    intent.putExtra("topicName", ((WallpaperResource)resources.get(index)).name);
                    intent.putExtra("topicId", ((WallpaperResource)resources.get(index)).id);
                    intent.putExtra("describle", ((WallpaperResource)resources.get(index)).info);
                    intent.putExtra("topicIcon", ((WallpaperResource)resources.get(index)).img_url);
                    intent.putExtra("open_more", true);
                    intent.setClass(TopicActivity.this,WallpaperTopicListTwo.class);
                    startActivity(intent);
                }else if(topicType==THEME){
                    // THEME rows open SpecialTopicLiveWallpaper and SPECIAL rows open
                    // SpecialTopicTheme, both with the same extra keys.
                    Intent intent=new Intent(TopicActivity.this,SpecialTopicLiveWallpaper.class);
                    intent.putExtra("resourceId", resources.get(index).resourceId);
                    intent.putExtra("name", ((SpecialTopicResource)resources.get(index)).name);
                    intent.putExtra("describle", ((SpecialTopicResource)resources.get(index)).description);
                    intent.putExtra("iconurl", ((SpecialTopicResource)resources.get(index)).iconUrl);
                    intent.putExtra("open_more", true);
                    startActivity(intent);
                } else if (topicType == SPECIAL) {
                    Intent intent=new Intent(TopicActivity.this,SpecialTopicTheme.class);
                    intent.putExtra("resourceId", resources.get(index).resourceId);
                    intent.putExtra("name", ((SpecialTopicResource)resources.get(index)).name);
                    intent.putExtra("describle", resources.get(index).description);
                    intent.putExtra("iconurl", resources.get(index).iconUrl);
                    intent.putExtra("open_more", true);
                    startActivity(intent);
                }
                
            }
        });
        
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the full-screen loader and hides the error layout before restarting;
                // hideLoading hides the loader again when the outcome message arrives.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                reloadTopics();
            }
            
        });
        
        setNetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置打开网络链接
                Intent intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                // Opens the system wireless settings screen.
                startActivity(intent);
            }
        });
        
        //点击返回键，关闭活动
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Clears all three loading indicators: the full-screen loader, the pull-to-refresh animation
     * and the paging bar. Every outcome code runs it.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        refreshList.onRefreshComplete();
        loadingBar.setVisibility(View.GONE);
    }
    
    //驱动资源的重新加载
    private void reloadTopics() {
        //重置请求参数
        currentPage = 2;
        //清空全部数据重新加载
        resources.clear();
        // The list is cleared in place, not replaced, because the adapter holds this same list
        // object; notifying right away keeps the ListView from drawing rows that no longer exist.
        if (wallpaperAdapter != null) wallpaperAdapter.notifyDataSetChanged();
        if (specialAdapter != null) specialAdapter.notifyDataSetChanged();
        if (themeAdapter != null) themeAdapter.notifyDataSetChanged();
        switch (topicType) {
            case 10001:
                loadWallpaperTopics(1, 20);
                break;
                
            case 10002:
                loadSpecialTopics(1, 20);
                break;
            case 10003:
                loadThemeTopics(1, 20);
                break;
            default:
                break;
        }
    }
    
    //获取壁纸专题
    public void loadWallpaperTopics(int currentPage,int pageSize){
        // Builds the POST body with page size, page number and session id; a JSONException is only
        // printed, so the request still goes out with whatever fields were already put.
        JSONObject data = new JSONObject();
        try {
            data.put("offsetCount", pageSize);
            data.put("curPage", currentPage);
            data.put("sessionid", "");  
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers this on the main thread by default. It appends the page to the shared
        // list, then either attaches the adapter on the first response or notifies the existing
        // one.
        Response.Listener<WallpaperResourceList> successCallback = new Response.Listener<WallpaperResourceList>() {

            @Override
            public void onResponse(WallpaperResourceList resources) {
                Message msg = new Message();
                if (resources != null) {
                    wallpaperTotal = resources.total;
                    for (int i = 0; i < resources.list.size(); i++) {
                        TopicActivity.this.resources.add(resources.list.get(i));
                    }
                    loadingLayout.setVisibility(View.GONE);
                    refreshList.onRefreshComplete();
                    if (listView.getAdapter() == null) {
                        wallpaperAdapter = new WallpaperTopicAdapter(TopicActivity.this, TopicActivity.this.resources);
                    
                        listView.setAdapter(wallpaperAdapter);
                    } else {
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                    
                    // The check is on the whole list, not on this page: a page with zero items
                    // after earlier pages still gives code 3.
                    if (TopicActivity.this.resources.size() == 0) {
                        msg.what = 2;   //没有数据
                    } else {
                        msg.what = 3;   //获取到数据
                    }
                } else {
                    // A null parsed response is treated the same as a network error.
                    msg.what = 1; 
                }
                
                resultHandler.sendMessage(msg);
            }
            
        };
        
        // Any Volley failure, such as a timeout or a parse error, ends in code 1 and the error
        // layout.
        Response.ErrorListener errorCallback = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        };
        // When offline, no request is queued and only code 4 is posted.
        if (!SystemUtils.isNetworkConnected(this)){
            Message msg = new Message(); 
            msg.what=4;
            resultHandler.sendMessage(msg);
        }else{
        // Posts the body to the URL StoreApi builds for this category and parses the reply into
        // WallpaperResourceList.
        ApiRequests.postRequest(requestQueue, StoreApi.wallpaperIndexUrl("special"), data, 
                WallpaperResourceList.class, successCallback, errorCallback);
        }   
    }
    
    //获取专题壁纸
    public void loadSpecialTopics(int currentPage,int pageSize){
        // Same flow as loadWallpaperTopics, but with class 9 in the body, themeIndexUrl and
        // SpecialTopicResourceList; an exception while building the body is swallowed.
        JSONObject data = new JSONObject();
        try {
            data.put("sessionid", "sessionid");
            data.put("curPage", currentPage);
            data.put("offsetCount", pageSize);
            data.put("class", 9);
        } catch (Exception e) {
        }
        Response.Listener<SpecialTopicResourceList> successCallback = new Response.Listener<SpecialTopicResourceList>() {

            @Override
            public void onResponse(SpecialTopicResourceList resources) {
                Message msg = new Message();
                if (resources != null) {
                    wallpaperTotal = resources.total;
                    for (int i = 0; i < resources.list.size(); i++) {
                        TopicActivity.this.resources.add(resources.list.get(i));
                    }

                    // Unlike the other two loads, this callback leaves the loader and refresh
                    // animation to hideLoading, which the code 2 or 3 message triggers.
                    if (listView.getAdapter() == null) {
                        specialAdapter = new SpecialTopicAdapter(TopicActivity.this,TopicActivity.this.resources);
                    
                        listView.setAdapter(specialAdapter);
                    } else {
                        specialAdapter.notifyDataSetChanged();
                    }
                    
                    if (TopicActivity.this.resources.size() == 0) {
                        msg.what = 2;   //没有数据
                    } else {
                        msg.what = 3;   //获取到数据
                    }
                } else {
                    msg.what = 1; 
                }
                
                resultHandler.sendMessage(msg);
            }
            
        };
        
        Response.ErrorListener errorCallback = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        };
        if (!SystemUtils.isNetworkConnected(this)){
            Message msg = new Message(); 
            msg.what=4;
            resultHandler.sendMessage(msg);
        }else{
            String theme="specia";
            ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl(theme), data, 
                    SpecialTopicResourceList.class, successCallback, errorCallback);
        }
    }
    
    //获取主题专题
    public void loadThemeTopics(int currentPage,int pageSize){
        // Mirrors loadSpecialTopics with class 5, its own themeAdapter and themeTotal; like the
        // wallpaper load, it also hides the loader directly in the callback.
        JSONObject data = new JSONObject();
        try {
            data.put("sessionid", "sessionid");
            data.put("curPage", currentPage);
            data.put("offsetCount", pageSize);
            data.put("class", 5);
        } catch (Exception e) {
        }
        Response.Listener<SpecialTopicResourceList> successCallback = new Response.Listener<SpecialTopicResourceList>() {

            @Override
            public void onResponse(SpecialTopicResourceList resources) {
                Message msg = new Message();
                if (resources != null) {
                    themeTotal = resources.total;
                    for (int i = 0; i < resources.list.size(); i++) {
                        TopicActivity.this.resources.add(resources.list.get(i));
                    }
                    loadingLayout.setVisibility(View.GONE);
                    refreshList.onRefreshComplete();
                    // A null adapter means this is the first successful response since the
                    // activity started, because reloadTopics keeps the adapter attached.
                    if (listView.getAdapter() == null) {
                        themeAdapter = new SpecialTopicAdapter(TopicActivity.this,TopicActivity.this.resources);
                    
                        listView.setAdapter(themeAdapter);
                    } else {
                        themeAdapter.notifyDataSetChanged();
                    }
                    
                    if (TopicActivity.this.resources.size() == 0) {
                        msg.what = 2;   //没有数据
                    } else {
                        msg.what = 3;   //获取到数据
                    }
                } else {
                    msg.what = 1; 
                }
                
                resultHandler.sendMessage(msg);
            }
            
        };
        
        Response.ErrorListener errorCallback = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        };
        if (!SystemUtils.isNetworkConnected(this)){
            Message msg = new Message(); 
            msg.what=4;
            resultHandler.sendMessage(msg);
        }else{
            String theme="specia";
            ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl(theme), data, 
                    SpecialTopicResourceList.class, successCallback, errorCallback);
        }
    }
    
    /**
     * Passes every key to the default handling unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        // Back presses go to wvHandler.d with this activity and 2; Activity.onBackPressed is not
        // called here, so its default finishing does not run from this method.
        wvHandler.d(TopicActivity.this, 2);
    }

}
