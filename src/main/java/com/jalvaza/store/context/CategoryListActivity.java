/*
 * Shows a paged, pull-to-refresh list of store resources for one category, fetched from the store
 * API on background threads and handed to the UI thread through a Handler. Intent extras fix the
 * query, loadFirstPage requests page 1, scrolling near the end requests the next page, and
 * pull-down refresh or the retry button start again from page 1. Each fetch posts a Message with
 * arg2 set to 1 and arg1 giving the outcome. The handler appends rows to the shared resources
 * list, builds the adapter on the first success and swaps to a failure panel on error. A broadcast
 * receiver watches package and download events and updates the install button of matching rows,
 * found by a tag made from the resource id plus "abc".
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.backpress.wvHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends Activity
{
    /**
     * Query filter read from the intent and passed unchanged to every list request; it is 0 when
     * the extra is absent.
     */
    private int payType;
    private String order;
    private String orderType;
    /**
     * List kind sent with each request; nothing in this class changes it.
     */
    private String listType = "themeslist";
    private TextView titleView;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position in
     * dispatchTouchEvent to detect a right swipe.
     */
    private float touchDownX;
    private String categoryName;
    private ImageView backButton;
    private RelativeLayout topLayout;
    private ProgressBar loadingProgress;
    /**
     * Wrapper that supplies pull-to-refresh; the adapter, selector and click and scroll listeners
     * go on the inner listView taken from it.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Loading, empty and failure panels that the handler and loadFirstPage switch between the list
     * and each other.
     */
    private LinearLayout loadingLayout;
    private TextView emptyView;
    private LinearLayout failLayout;
    private TextView retryView;
    private TextView netSettingsView;
    private RelativeLayout newThemeLayout;
    private String classTwo;
    /**
     * Backing rows shared with the adapter. The handler appends to it on the UI thread and the
     * first load, refresh and retry clear it, so click positions index straight into it.
     */
    private List<Resource> resources;
    /**
     * Item total reported by the server, 0 until a page-1 response sets it. Paging continues only
     * while it exceeds resources.size().
     */
    private int totalCount;
    /**
     * One-based number of the next page to request. Each returned request advances it, so after
     * page 1 arrives it is 2.
     */
    private int pageIndex;
    /**
     * True while a fetch is in flight. It is set before a thread starts and cleared by the handler
     * when a page arrives successfully, so scroll and refresh callbacks do not start a second
     * fetch.
     */
    private boolean loadingMore;
    private Handler handler;
    private DownloadReceiver receiver;
    /**
     * Created by the handler on the first successful load; until then it is null, which refresh
     * and retry check before notifying it.
     */
    private SpecialTopicAdapter2 adapter;
    /**
     * Makes loadFirstPage act only once for each activity instance.
     */
    private boolean loaded;
    /**
     * Resource class sent with each request, set to 50096 or 50054 by readIntentExtras.
     */
    private int resourceClass;

    /**
     * Starts paging at page 1 with an empty row list and no fetch in flight.
     */
    public CategoryListActivity()
    {
        totalCount = 0;
        pageIndex = 1;
        resources = new ArrayList<Resource>();
        loadingMore = false;
        loaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_livewallpaper_theme);
        // Extras come first because initViews sets the title from categoryName. initViews must
        // precede loadFirstPage because it creates the handler and views that the fetch and its
        // result touch.
        readIntentExtras();
        initViews();
        registerReceivers();
        loadFirstPage();
    }


    /**
     * Copies the query parameters from the launching intent; missing string extras stay null and
     * go to the request as null.
     */
    private void readIntentExtras()
    {
        Intent intent = getIntent();
        classTwo = intent.getStringExtra("classTwo");
        order = intent.getStringExtra("order");
        orderType = intent.getStringExtra("orderType");
        payType = intent.getIntExtra("payType", 0);
        categoryName = intent.getStringExtra("categoryName");
        String type = intent.getStringExtra("type");
        // 50096: live wallpapers, 50054: themes
        if ("livewallpaper".equals(type))
        {
            resourceClass = 50096;
        } else
        {
            // Any other type, including a missing extra, selects 50054.
            resourceClass = 50054;
        }
    }


    /**
     * Finds the views, sizes the status-bar spacer and installs the back, item-click, pull-refresh
     * and scroll listeners. The scroll listener is what drives paging beyond page 1.
     */
    private void initViews()
    {
        ImageView imgPadding=(ImageView)findViewById(R.id.image_padding_live_category_child);
        // The spacer is full width and as tall as the status bar, so the content below it starts
        // under the bar.
        RelativeLayout.LayoutParams paddingParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this));
        imgPadding.setLayoutParams(paddingParams);
        // Constructed here on the UI thread, so its messages run on the main looper even when
        // background fetch threads post them.
        handler = new ResourceListHandler();
        newThemeLayout = (RelativeLayout) findViewById(R.id.rl_new_theme);
        loadingProgress = (ProgressBar) newThemeLayout.findViewById(R.id.pb_new_loading);
        refreshListView = (PullToRefreshListView) newThemeLayout.findViewById(R.id.Grid_New_Theme);
        listView = refreshListView.getRefreshableView();
        loadingLayout = (LinearLayout) newThemeLayout.findViewById(R.id.new_loading);
        emptyView = (TextView) newThemeLayout.findViewById(R.id.new_empty);
        failLayout = (LinearLayout) newThemeLayout.findViewById(R.id.new_false);
        retryView = (TextView) newThemeLayout.findViewById(R.id.new_reflash);
        netSettingsView = (TextView) newThemeLayout.findViewById(R.id.new_set_net);
        topLayout = (RelativeLayout) findViewById(R.id.category_top);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_resource_title);
        // A ColorDrawable of 0 is fully transparent, which removes the pressed-row highlight.
        listView.setSelector(new ColorDrawable(0));
        topLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        titleView.setText(categoryName);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes resources directly. classOne picks the detail screen, and
                // any other class value does nothing.
                Resource clickedResource = resources.get(position);
                if (clickedResource.classOne == 50054)
                {
                    Intent intent = new Intent(CategoryListActivity.this, ResourceDetail.class);
                    intent.putExtra("ResourceId", resources.get(position).resourceId);
                    startActivity(intent);
                } else if (clickedResource.classOne == 50096)
                {
                    Intent intent = new Intent(CategoryListActivity.this, LiveWallpaperDetail.class);
                    intent.putExtra("ResourceId", resources.get(position).resourceId);
                    startActivity(intent);
                }

            }
        });
        // OnRefreshListener2 gives separate pull-down and pull-up callbacks. Only pull-down
        // reloads, because later pages come from the scroll listener.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // lastToastTime starts at 0, so the first qualifying scroll shows the toast. After
            // that, at most one toast is shown every 2000 ms.
            private long lastToastTime;
            private long minIntervalMillis = 2000;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                long time = System.currentTimeMillis();
                // All three tests must hold: the interval has passed, the last row is visible, and
                // every known item is loaded. With totalCount 30 and 30 rows held, reaching the
                // bottom shows the toast. Before any response, totalCount is 0, so the size test
                // already holds.
                if (time - lastToastTime > minIntervalMillis && view.getLastVisiblePosition() == view.getCount() - 1 && resources.size() >= totalCount)
                {
                    lastToastTime = time;
                    Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount)
            {
                // Fetch only when nothing is in flight and the server reported more items than are
                // held.
                if (!loadingMore && totalCount > resources.size())
                {
                    // For example, with 15 rows held, size minus 3 is 12, so a last visible
                    // position of 4 gives 12 >= 12 and triggers a fetch. The -1 check skips the
                    // state with no visible rows. The second test covers a list short enough to
                    // fit on screen.
                    if ((view.getLastVisiblePosition() * 3 >= (resources.size() - 3) && view.getLastVisiblePosition() != -1) || visibleItemCount == totalItemCount)
                    {
                        // The flag is set before the thread starts, so the many onScroll calls
                        // that follow skip this block.
                        loadingMore = true;
                        // Footer progress shown for the load; the handler hides it for both
                        // outcomes.
                        loadingProgress.setVisibility(View.VISIBLE);
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // Requests page pageIndex with a page size of 15 and the same
                                // filters as loadResources.
                                String data = StoreApi.requestWallpaperListMoving(CategoryListActivity.this, "http://api.store.example/themes/default/index", listType, null, StorageConfig.deviceModel, StorageConfig.deviceBrand, pageIndex, 15, resourceClass, classTwo, order, payType, orderType);
                                // Advanced as soon as the request returns, before the body is
                                // parsed.
                                pageIndex = pageIndex + 1;
                                Gson gson = new Gson();
                                try
                                {
                                    Message msg = new Message();
                                    // A null response body makes Gson return null, which takes the
                                    // failure branch below.
                                    ResourceList resourceList = gson.fromJson(data, ResourceList.class);
                                    if (resourceList != null)
                                    {

                                        for (int i = 0; i < resourceList.list.size(); i++)
                                        {
                                            // Maps package name to resource id so the receiver can
                                            // find a row's button when that package is installed
                                            // or removed; a repeated package name overwrites the
                                            // earlier id.
                                            LocalResourceCache.wallpaperCounts.put(resourceList.list.get(i).packageName, resourceList.list.get(i).resourceId);

                                        }
                                        // Only the rows are passed on; totalCount keeps the value
                                        // set by the page-1 response.
                                        msg.obj = resourceList.list;
                                        msg.arg1 = 2;
                                    } else
                                    {
                                        msg.arg1 = 1;
                                    }
                                    // The handler acts only on messages whose arg2 is 1, and every
                                    // message posted in this class sets it.
                                    msg.arg2 = 1;
                                    handler.sendMessage(msg);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // Any exception while parsing or walking the list, such as a
                                    // missing list field, is reported as a failed load.
                                    Message msg = new Message();
                                    msg.arg1 = 1;
                                    msg.arg2 = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();

                    }
                }
            }

        });
    }

    /**
     * Given to the adapter for clicks inside a row. It reads the Resource from the view's TAG_ID
     * tag, so that tag must be set on any view using this listener, and it then opens the same
     * detail screens as a row click.
     */
    private View.OnClickListener resourceClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {

            Resource resourceItem = (Resource) view.getTag(R.id.TAG_ID);
            if (resourceItem.classOne == 50054)
            {
                Intent intent = new Intent(CategoryListActivity.this, ResourceDetail.class);
                intent.putExtra("ResourceId", resourceItem.resourceId);
                startActivity(intent);
            } else if (resourceItem.classOne == 50096)
            {
                Intent intent = new Intent(CategoryListActivity.this, LiveWallpaperDetail.class);
                intent.putExtra("ResourceId", resourceItem.resourceId);
                startActivity(intent);
            }
        }
    };

    /**
     * Two filters are needed because package broadcasts carry a package: data URI, and a filter
     * with a data scheme does not match intents that have no data, such as the download actions.
     * One receiver instance serves both registrations.
     */
    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadReceiver.DOWNLOAD_SUCCESS_THEME);
        intentFilter.addAction(DownloadReceiver.DOWNLOAD_CANCEL_THEME);
        intentFilter.addAction(DownloadReceiver.DOWNLOAD_RUNNNING_THEME);
        receiver = new DownloadReceiver();
        registerReceiver(receiver, filter);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x.apk" ends up
     * outside the directory and yields false. The separator is appended so a sibling such as
     * /a/themes2/x.apk does not pass the prefix test for /a/themes. An IOException also yields
     * false.
     */
    private boolean isInThemesDir(File file)
    {
        try
        {
            String base = new File(StorageConfig.themesDir, "").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Pull-down handler. It is ignored while a fetch is in flight. Otherwise it restarts at page 1
     * and clears the rows, notifying the adapter so they disappear before the new page arrives.
     */
    private void refreshList()
    {
        if (!loadingMore)
        {
            loadingMore = true;
            pageIndex = 1;
            resources.clear();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            loadResources();
        }
    }

    /**
     * Fetches page pageIndex on a new thread and posts the outcome to the handler. It serves both
     * the first load and pull-down refresh.
     */
    private void loadResources()
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String data = StoreApi.requestWallpaperListMoving(CategoryListActivity.this, "http://api.store.example/themes/default/index", listType, null, StorageConfig.deviceModel, StorageConfig.deviceBrand, pageIndex, 15, resourceClass, classTwo, order, payType, orderType);

                // A null response is reported as a failure without advancing pageIndex.
                if (data == null)
                {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                } else
                {
                    pageIndex = pageIndex + 1;
                    Gson gson = new Gson();
                    try
                    {
                        Message msg = new Message();
                        ResourceList resourceList = gson.fromJson(data, ResourceList.class);
                        if (resourceList != null)
                        {
                            // Only page-1 style loads set the total that the scroll listener uses
                            // to decide when to stop paging.
                            totalCount = resourceList.total;
                            for (int i = 0; i < resourceList.list.size(); i++)
                            {
                                LocalResourceCache.wallpaperCounts.put(resourceList.list.get(i).packageName, resourceList.list.get(i).resourceId);

                            }
                            msg.obj = resourceList.list;
                            msg.arg1 = 2;
                        } else
                        {
                            msg.arg1 = 1;
                        }
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    }

                }
            }
        }).start();
    }

    /**
     * Runs once per instance: it resets paging, shows the loading panel and the list, hides the
     * failure panel and starts the fetch.
     */
    private void loadFirstPage()
    {
        if (!loaded && !loadingMore)
        {
            resources.clear();
            loadingMore = true;
            pageIndex = 1;
            loadingLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            loadResources();
            loaded = true;
        }
    }



    /**
     * Sees every touch before child views do, records where a press started and compares it on
     * release. With a screen width of 1080 the threshold is 648, so a swipe from x 100 to x 800
     * finishes the screen. The event is still passed on to super, so children also receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            {
                float touchUpX = event.getX();
                // a swipe to the right over 60% of the width closes the screen
                if (touchUpX - touchDownX > StorageConfig.screenWidth * 0.6f)
                {
                    finish();
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy()
    {
        resources.clear();
        // Pairs with registerReceivers; one unregister call removes both filter registrations of
        // this receiver.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so whether the screen closes is left to
        // wvHandler.handleBackPressed.
        wvHandler.handleBackPressed(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread and is the only place rows are appended or the list and failure panels
     * are switched after a fetch.
     */
    class ResourceListHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // arg1: 2 = page loaded, 1 = load failed
            int messageId = msg.arg1;
            if (msg.arg2 == 1)
            {
                // The pull indicator and footer progress are stopped for both success and failure.
                refreshListView.onRefreshComplete();
                loadingProgress.setVisibility(View.GONE);
                if (messageId == 2)
                {
                    if (msg.obj != null)
                    {
                        resources.addAll((List<Resource>) msg.obj);
                    }
                    // The adapter is built on the first success; later successes only notify it,
                    // because it was given the same resources list.
                    if (listView.getAdapter() == null)
                    {
                        adapter = new SpecialTopicAdapter2(CategoryListActivity.this, resources, resourceClickListener, null);
                        adapter.setListView(listView);
                        // The shared TaskExecutor instance is handed to the adapter as its loader.
                        TaskExecutor loader = TaskExecutor.getInstance();
                        adapter.setLoader(loader);
                        listView.setAdapter(adapter);
                        // The empty view is attached only when a load returns no rows.
                        if (resources.size() == 0)
                        {
                            listView.setEmptyView(emptyView);
                        }
                    } else
                    {
                        adapter.notifyDataSetChanged();
                        if (resources.size() == 0)
                        {
                            listView.setEmptyView(emptyView);
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                    // Only a successful page clears the in-flight flag.
                    loadingMore = false;
                } else if (messageId == 1)
                {
                    // On failure, the list and loading panel are hidden and the failure panel is
                    // shown. Both click listeners are installed again on each failure, replacing
                    // the previous ones.
                    refreshListView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                    netSettingsView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            SystemUtils.openSettings(CategoryListActivity.this);
                        }
                    });
                    retryView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            failLayout.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // Retry restarts from page 1 and clears the rows so the list refills
                            // from scratch.
                            pageIndex = 1;
                            resources.clear();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                            // Repeats the loadResources request. The returned rows are copied into
                            // a new ArrayList before being posted.
                            new Thread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    String data = StoreApi.requestWallpaperListMoving(CategoryListActivity.this, "http://api.store.example/themes/default/index", listType, null, StorageConfig.deviceModel, StorageConfig.deviceBrand, pageIndex, 15, resourceClass, classTwo, order, payType, orderType);

                                    if (data == null)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        msg.arg2 = 1;
                                        handler.sendMessage(msg);
                                    } else
                                    {
                                        pageIndex = pageIndex + 1;
                                        Gson gson = new Gson();
                                        try
                                        {
                                            Message msg = new Message();
                                            ResourceList resourceList = gson.fromJson(data, ResourceList.class);
                                            if (resourceList != null)
                                            {
                                                totalCount = resourceList.total;
                                                msg.obj = new ArrayList<Resource>(resourceList.list);
                                                msg.arg1 = 2;
                                            } else
                                            {
                                                msg.arg1 = 1;
                                            }
                                            msg.arg2 = 1;
                                            handler.sendMessage(msg);
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            Message msg = new Message();
                                            msg.arg1 = 1;
                                            msg.arg2 = 1;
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

    /**
     * Keeps the row buttons in step with installs, removals and download progress. Each button is
     * looked up with findViewWithTag, so only rows currently attached to the list are updated.
     */
    class DownloadReceiver extends BroadcastReceiver
    {
        /**
         * These action strings must match exactly what the download code broadcasts; they are used
         * as written.
         */
        public static final String DOWNLOAD_SUCCESS_THEME = "con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME";
        public static final String DOWNLOAD_CANCEL_THEME = "com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME";
        public static final String DOWNLOAD_RUNNNING_THEME = "com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME";
        /**
         * Context from the latest broadcast, used later by the click listeners for the network
         * check and toasts.
         */
        Context context;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            this.context = context;
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
            {
                // data string has the form "package:<name>"
                String packName = intent.getDataString().substring(8);
                // Index 8 is the length of "package:", so the substring is the bare package name,
                // which is recorded as installed.
                LocalResourceCache.installedPackages.add(packName);

                if (LocalResourceCache.wallpaperCounts != null && packName != null)
                {
                    try
                    {
                        // Unboxing a missing map entry throws NullPointerException, which the
                        // empty catch below swallows, so packages not listed here are ignored.
                        int resourceId = LocalResourceCache.wallpaperCounts.get(packName);
                        ListView[] listViews = { listView };
                        for (int i = 0; i < listViews.length; i++)
                        {
                            // The row button's tag is the resource id plus "abc", for example
                            // "123abc" for resource 123.
                            Button button = (Button) listViews[i].findViewWithTag(resourceId + "abc");
                            if (button != null)
                            {
                                // An installed resource gets a disabled button with the installed
                                // label.
                                button.setBackgroundResource(R.drawable.store_list_button_disable);
                                button.setText(R.string.showwallpaper_installed);
                                button.setEnabled(false);
                            }
                        }
                    } catch (NullPointerException e)
                    {
                    }

                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                // The package name is taken the same way as for an install and then dropped from
                // the installed set.
                String packName = intent.getDataString().substring(8);
                if (LocalResourceCache.installedPackages.contains(packName))
                {
                    LocalResourceCache.installedPackages.remove(packName);
                }
                try
                {
                    // An unknown package again fails at unboxing and is caught by the general
                    // catch below.
                    int resourceId = LocalResourceCache.wallpaperCounts.get(packName);
                    final String apkFileName = LocalResourceCache.apkFileNames.get(packName);
                    ListView[] listViews = { listView };
                    for (int i = 0; i < listViews.length; i++)
                    {
                        Button button = (Button) listViews[i].findViewWithTag(resourceId + "abc");
                        if (button != null)
                        {
                            button.setBackgroundResource(R.drawable.store_list_button);
                            button.setText(R.string.install);
                            button.setEnabled(true);
                            // The button returns to install. A click installs the APK file
                            // recorded for the package, but only if its path stays inside the
                            // themes directory.
                            button.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    File file = new File(StorageConfig.themesDir, apkFileName);
                                    if (isInThemesDir(file))
                                    {
                                        SystemUtils.installApk(CategoryListActivity.this, file);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(DOWNLOAD_SUCCESS_THEME))
            {
                // A missing resourceId extra reads as 0. The saved file name is resourceName plus
                // ".apk".
                int packId = intent.getIntExtra("resourceId", 0);
                final String apkName = intent.getStringExtra("resourceName");
                try
                {
                    ListView[] listViews = { listView };
                    for (int i = 0; i < listViews.length; i++)
                    {
                        Button button = (Button) listViews[i].findViewWithTag(packId + "abc");
                        if (button != null)
                        {
                            button.setBackgroundResource(R.drawable.store_list_button);
                            button.setEnabled(true);
                            button.setText(R.string.install);
                            button.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    File file = new File(StorageConfig.themesDir, apkName + ".apk");
                                    if (isInThemesDir(file))
                                    {
                                        SystemUtils.installApk(CategoryListActivity.this, file);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(DOWNLOAD_CANCEL_THEME))
            {
                int packId = intent.getIntExtra("resourceId", 0);
                // Only resources known in resourceMap are updated. A free item, with price "0.00",
                // gets a download button again; any other price only re-enables the button.
                if (LocalResourceCache.resourceMap.containsKey(packId))
                {
                    final Resource resource = LocalResourceCache.resourceMap.get(packId);
                    try
                    {
                        ListView[] listViews = { listView };
                        for (int i = 0; i < listViews.length; i++)
                        {
                            Button button = (Button) listViews[i].findViewWithTag(packId + "abc");
                            if (button != null)
                            {
                                button.setEnabled(true);
                                if (resource.price.equals("0.00"))
                                {
                                    button.setBackgroundResource(R.drawable.store_list_button);
                                    button.setText(R.string.theme_free);
                                    button.setOnClickListener(new View.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(View v)
                                        {
                                            // The task is stored in itemCache and resourceMap
                                            // before it starts, so later download broadcasts can
                                            // find the resource. The button is disabled to block a
                                            // second start.
                                            if (NetworkUtils.isNetworkConnected(DownloadReceiver.this.context))
                                            {
                                                DownloadTask task = DownloadTaskFactory.createThemeTask(context, resource);
                                                LocalResourceCache.itemCache.put(resource.resourceId, task);
                                                LocalResourceCache.resourceMap.put(resource.resourceId, resource);
                                                v.setEnabled(false);
                                                ((Button) v).setText(R.string.loading_now);
                                                TaskExecutor.getInstance().execute(task);
                                            } else
                                            {
                                                ((Activity) DownloadReceiver.this.context).runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        Toast.makeText(DownloadReceiver.this.context, R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                        }

                                    });
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            } else if (intent.getAction().equals(DOWNLOAD_RUNNNING_THEME))
            {
                // A running download shows the loading label and disables the button so it cannot
                // start the download again.
                int packId = intent.getIntExtra("resourceId", 0);
                if (LocalResourceCache.resourceMap.containsKey(packId))
                {
                    try
                    {
                        ListView[] listViews = { listView };
                        for (int i = 0; i < listViews.length; i++)
                        {
                            Button button = (Button) listViews[i].findViewWithTag(packId + "abc");
                            if (button != null)
                            {
                                button.setText(R.string.loading_now);
                                button.setEnabled(false);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
        }

    }
}
