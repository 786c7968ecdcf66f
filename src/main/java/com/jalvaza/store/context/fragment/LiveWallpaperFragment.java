/*
 * Shows live wallpapers in a three-page pager (newest, hottest, categories). Each page is a
 * pull-to-refresh list with its own loading, empty and error views, and the newest list has a
 * header of shortcut entries. The load methods send Volley POST requests. Their listeners append
 * to per-tab lists and send uiHandler a Message: arg2 names the section and arg1 the outcome.
 * ResultHandler then binds or refreshes the adapters on the main thread. Per-tab loading and
 * loaded flags, page counters and server totals decide when a first load, a refresh or a next page
 * starts. Scroll listeners fetch further pages near the end of a list.
 */
package com.jalvaza.store.context.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.astuetz.PagerSlidingTabStrip;
import com.jalvaza.imagediy.common.util.DensityUtils;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ApiRequests;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.SpecialTopicAdapter;
import com.jalvaza.store.adapter.SpecialTopicAdapter2;
import com.jalvaza.store.adapter.WallpaperCategoryAdapter2;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.CategoryListLiveWallpaper;
import com.jalvaza.store.context.DWMRankActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;
import com.jalvaza.store.context.SpecialTopicLiveWallpaper;
import com.jalvaza.store.context.ThemeResSearch;
import com.jalvaza.store.model.HomeTopResourceList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.SpecialTopicResource;
import com.jalvaza.store.model.SpecialTopicResourceList;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperSubclassResource;
import com.jalvaza.store.model.WallpaperSubclassResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A fragment whose view tree, adapters and data lists are built once per instance and reused each
 * time the view is requested again, so loaded pages survive view recreation until onDestroy.
 */
public class LiveWallpaperFragment extends Fragment  {
	/**
	 * Static, so the reference is shared by every instance of this class and replaced each time
	 * onCreate runs; it stays set after the view or the fragment goes away.
	 */
	private static LiveWallpaperFragment instance;

    private View rootView;

    /**
     * Page sizes sent as offsetCount in the request bodies: 15 items per page for the new and hot
     * lists, 10 for topics.
     */
    private static final int COUNT_LOAD_MORE_NEW = 15;
    private static final int COUNT_LOAD_MORE_HOT = 15;
    private static final int COUNT_LOAD_MORE_TOPIC = 10;
    /**
     * Totals reported by the server in the latest successful response for each list. The scroll
     * listeners request another page only while the list is shorter than its total, so a total of
     * 0 before the first response also blocks paging.
     */
    private int newTotal = 0;
    private int hotTotal = 0;
    private int topicTotal = 0;

    private int tabCount = 4;
    public int initialTab = 0;
    /** The current tab position(index). */
    public int currentTab = 0;

    private int pendingRequests = 0;

    /**
     * Request parameters shared by the new and hot loads: listType picks the index endpoint, the
     * two order strings choose the sort, subclassId feeds classTwo and orderType is also passed to
     * the category screen.
     */
    private String listType = "themeslist";
    private String hotOrder = "hot";
    private String newOrder = "new";
    private String subclassId = "";
    private String orderType = "total";
    
    /**
     * Next page number to request for each paged list. A first load or a refresh sets it to 1, and
     * each response advances it by one, so the next scroll load asks for the following page.
     */
    private int newPage = 1;
    private int hotPage = 1;
    private int topicPage = 1;

    /**
     * Per-tab data lists that the adapters are built from. The mutations shown run on the main
     * thread: in Volley listeners, in click and page handlers, in ResultHandler, or in runnables
     * that retry threads post to uiHandler.
     */
    private List<Resource> newResources = new ArrayList<Resource>();
    private List<Resource> hotResources = new ArrayList<Resource>();
    private List<Resource> topicResources = new ArrayList<Resource>();
    private List<Resource> categoryResources = new ArrayList<Resource>();

    /**
     * Set true by the first successful response of each tab. While true, selecting that page again
     * starts no automatic load, though pull-to-refresh still reloads it.
     */
    private boolean newLoaded = false;
    private boolean hotLoaded = false;
    private boolean topicLoaded = false;
    private boolean categoryLoaded = false;

    /**
     * Keep at most one request per tab in flight. Each is set before a request starts and cleared
     * by ResultHandler when that tab's result arrives, success or failure, so scroll paging and
     * refresh share one guard.
     */
    private boolean newLoading = false;
    private boolean hotLoading = false;
    private boolean topicLoading = false;
    private boolean categoryLoading = false;

    /**
     * Guards for the header data request: homeTopLoading blocks duplicate calls while one is
     * pending, and homeTopLoaded stops all later calls once one has succeeded.
     */
    private boolean homeTopLoaded = false;
    private boolean homeTopLoading = false;

    private PagerSlidingTabStrip tabStrip;

    private ListView categoryListView, hotListView, newListView, topicListView;

    private SpecialTopicAdapter2 newAdapter, hotAdapter;

    private WallpaperCategoryAdapter2 categoryAdapter;

    private SpecialTopicAdapter specialTopicAdapter;

    private PullToRefreshListView categoryRefreshList, hotRefreshList, newRefreshList, topicRefreshList;

    /**
     * Filled by the home-top response and null until then. The first entry's name labels the
     * daily-hot header entry, and tapping that entry opens the first entry as a special topic.
     */
    private List<WallpaperResource> homeTopList;

    /**
     * The special topic from the same home-top response. Its name becomes the topic header label,
     * and tapping the label opens it.
     */
    private WallpaperResource specialResource;

    private ProgressBar hotProgressBar, newProgressBar, topicProgressBar;

    private LinearLayout categoryLoadingLayout, hotLoadingLayout, newLoadingLayout, topicLoadingLayout;
    private TextView newEmptyText, hotEmptyText, topicEmptyText, categoryEmptyText;
    private LinearLayout categoryErrorLayout, hotErrorLayout, newErrorLayout, topicErrorLayout;
    private TextView newRetryText, newNetSettingText;
    private TextView hotRetryText, hotNetSettingText;
    private TextView topicRetryText, topicNetSettingText;
    private TextView categoryRetryText, categoryNetSettingText;

    private TextView dailyHotText, recommendText, topicText, rankingTextView;
    private RelativeLayout topicLayout, hotLayout, newLayout, categoryLayout;

    /**
     * Time of the last request-failure toast. hasItemsOrNotify uses it to throttle that toast
     * across all tabs.
     */
    private long lastToastTime;

    /**
     * Created in onCreate; every load method and the paging listeners post their requests to this
     * one queue.
     */
    private RequestQueue requestQueue;
    /**
     * Created in onCreateView on the main thread, so it handles messages on the main looper. That
     * lets retry threads hand results back to code that touches views.
     */
    private Handler uiHandler;
    /**
     * Passed to the new-list adapter, which is expected to attach it to item views; assigned in
     * initViews before any result can create that adapter.
     */
    private View.OnClickListener newClickListener;

    /**
     * Views shown by the pager, in tab order: index 0 new, 1 hot, 2 category, matching the titles
     * array and the cases in TabPageChangeListener.
     */
    private List<View> pageViews;

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = LiveWallpaperFragment.this;
        // Built from the application context, so the queue keeps no reference to the activity that
        // hosts this fragment.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once per fragment instance. Later calls return the same tree
        // with its adapters and data intact, instead of inflating fresh, empty pages.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.livewallpaper_store, container, false);

	        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.sliding_tabs);

	        // Must exist before initViews runs: selecting page 0 inside initTabPages starts the
	        // first request, and its response is sent to this handler.
	        uiHandler = new ResultHandler();
            //设置参数、适配器等
            initViews(inflater);
            // Requests the header labels. It is guarded, so later calls from page selection or
            // retry buttons do nothing once this request is running or has succeeded.
            loadHomeTop();
        } else {
            // A reused rootView may still be attached to the container of an earlier view
            // creation. A view can have only one parent, so it is detached here before being
            // returned to be added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
       
        return rootView;
    }

    @Override
    public void onDestroy() {
        newResources.clear();
        hotResources.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the lifecycle on to the two adapters that support pause and resume. Either may
        // still be null if its tab has not yet had a successful result.
        if (newAdapter != null) newAdapter.onPause();
        if (hotAdapter != null) hotAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newAdapter != null) newAdapter.onResume();
        if (hotAdapter != null) hotAdapter.onResume();
    }

    private void initViews(LayoutInflater inflater) {
        onViewsReady();
        // The pages must be created first: bindRefreshListeners and the click and scroll listeners
        // set below all use the list views that initTabPages looks up.
        initTabPages(inflater);
        bindRefreshListeners();//给listview设置刷新Listener

        // The title-bar search and menu buttons share TabClickListener, which tells them apart by
        // view id.
        searchButton = (ImageView) rootView.findViewById(R.id.livewallpaper_top_title_search);
		menuButton = (ImageView) rootView.findViewById(R.id.livewallpaper_top_title_menu);
		searchButton.setOnClickListener(new TabClickListener());
		menuButton.setOnClickListener(new TabClickListener());
		
        // Reads the Resource that the adapter stores on the clicked view under the TAG_ID tag. It
        // then opens the detail screen with that resource's id and thumbnail URL as extras.
        newClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = ((Resource) v.getTag(R.id.TAG_ID)).resourceId;
                String pic = ((Resource) v.getTag(R.id.TAG_ID)).pic;
                Intent intent = new Intent();
                intent.setClass(getActivity(), LiveWallpaperDetail.class);
                intent.putExtra("ResourceId", id);
                intent.putExtra("Resource_thumpic", pic);
                getActivity().startActivity(intent);
            }
        };

        // The row position is used directly as the index into hotResources; this list gets no
        // header view from this class.
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LiveWallpaperDetail.class);
                intent.putExtra("ResourceId", hotResources.get(position).resourceId);
                intent.putExtra("Resource_thumpic", hotResources.get(position).pic);
                getActivity().startActivity(intent);
            }
        });
        // Items here come from SpecialTopicResourceList responses, so each is cast to
        // SpecialTopicResource to read its name, description and icon for the topic screen.
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent specialTopicIntent = new Intent(getActivity(), SpecialTopicLiveWallpaper.class);
                specialTopicIntent.putExtra("resourceId", topicResources.get(position).resourceId);
                specialTopicIntent.putExtra("name", ((SpecialTopicResource) topicResources.get(position)).name);
                specialTopicIntent.putExtra("describle", ((SpecialTopicResource) topicResources.get(position)).description);
                specialTopicIntent.putExtra("iconurl", ((SpecialTopicResource) topicResources.get(position)).iconUrl);
                specialTopicIntent.putExtra("open_more", true);
                getActivity().startActivity(specialTopicIntent);
            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Skip header views when mapping the position to the data list
        		int pos = position - categoryListView.getHeaderViewsCount();
        		// Header rows come before the data in the list's positions, so the header count is
        		// subtracted. The clamp keeps a header tap from producing index -1: with one
        		// header, position 0 maps to -1 and opens the first category instead.
        		if (pos < 0) pos = 0;
                Intent categoryThemeIntent = new Intent(getActivity(), CategoryListLiveWallpaper.class);
                categoryThemeIntent.putExtra("classTwo", ((WallpaperSubclassResource) categoryResources.get(pos)).getClassId());
                categoryThemeIntent.putExtra("order", "new");
                categoryThemeIntent.putExtra("payType", 0);
                // The category screen receives the fragment's current orderType, with a fixed
                // "new" order and pay type 0.
                categoryThemeIntent.putExtra("orderType", orderType);
                categoryThemeIntent.putExtra("categoryName", categoryResources.get(pos).className);
                categoryThemeIntent.putExtra("type", "livewallpaper");
                getActivity().startActivity(categoryThemeIntent);
            }
        });

        // Each scroll listener pauses image loading while scrolling or flinging (the two true
        // flags to PauseOnScrollListener) and also fetches the next page near the end of its list.
        newListView.setOnScrollListener(new NewScrollListener(ImageLoader.getInstance(), true, true));
        hotListView.setOnScrollListener(new HotScrollListener(ImageLoader.getInstance(), true, true));
        topicListView.setOnScrollListener(new TopicScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void onViewsReady() {}

    private void initTabPages(LayoutInflater inflater) {
    	ImageView image_padding_livewallpaper = (ImageView) rootView.findViewById(R.id.image_padding_livewallpaper);
		
        // The new and hot pages inflate the same layout, so the same ids are looked up in each
        // inflated copy to get two separate sets of views.
        newLayout = (RelativeLayout) inflater.inflate(R.layout.new_theme_two, null);
        newProgressBar = (ProgressBar) newLayout.findViewById(R.id.pb_new_loading);

        newRefreshList = (PullToRefreshListView) newLayout.findViewById(R.id.pull_refresh_list_new_theme);
        newListView = newRefreshList.getRefreshableView();
        
        newLoadingLayout = (LinearLayout) newLayout.findViewById(R.id.new_loading);
        newEmptyText = (TextView) newLayout.findViewById(R.id.new_empty);
        
        newErrorLayout = (LinearLayout) newLayout.findViewById(R.id.new_false);
        newRetryText = (TextView) newLayout.findViewById(R.id.new_reflash);
        newNetSettingText = (TextView) newLayout.findViewById(R.id.new_set_net);
        newListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        View headerView = inflater.inflate(R.layout.top_layout, null);
        rankingTextView = (TextView) headerView.findViewById(R.id.ranking_list);
        dailyHotText = (TextView) headerView.findViewById(R.id.top_daily_hot);
        recommendText = (TextView) headerView.findViewById(R.id.top_recommend);
        topicText = (TextView) headerView.findViewById(R.id.top_topic);
        rankingTextView.setOnClickListener(new TabClickListener());
        dailyHotText.setOnClickListener(new TabClickListener());
        recommendText.setOnClickListener(new TabClickListener());
        topicText.setOnClickListener(new TabClickListener());
        // The header is added as non-selectable, so it takes no list selection, and it shifts
        // every data row of the new list down by one position.
        newListView.addHeaderView(headerView, null, false);
        
        hotLayout = (RelativeLayout) inflater.inflate(R.layout.new_theme_two, null);
        hotProgressBar = (ProgressBar) hotLayout.findViewById(R.id.pb_new_loading);

        hotRefreshList = (PullToRefreshListView) hotLayout.findViewById(R.id.pull_refresh_list_new_theme);
        hotListView = hotRefreshList.getRefreshableView();

        hotLoadingLayout = (LinearLayout) hotLayout.findViewById(R.id.new_loading);
        hotEmptyText = (TextView) hotLayout.findViewById(R.id.new_empty);
        hotErrorLayout = (LinearLayout) hotLayout.findViewById(R.id.new_false);
        hotRetryText = (TextView) hotLayout.findViewById(R.id.new_reflash);
        hotNetSettingText = (TextView) hotLayout.findViewById(R.id.new_set_net);
        
        hotListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        topicLayout = (RelativeLayout) inflater.inflate(R.layout.topic, null);
        topicProgressBar = (ProgressBar) topicLayout.findViewById(R.id.pb_topic_loading);

        topicRefreshList = (PullToRefreshListView) topicLayout.findViewById(R.id.gv_topic);
        topicListView = topicRefreshList.getRefreshableView();
        topicLoadingLayout = (LinearLayout) topicLayout.findViewById(R.id.topic_loading);
        topicEmptyText = (TextView) topicLayout.findViewById(R.id.topic_empty);
        topicErrorLayout = (LinearLayout) topicLayout.findViewById(R.id.topic_false);
        topicRetryText = (TextView) topicLayout.findViewById(R.id.topic_reflash);
        topicNetSettingText = (TextView) topicLayout.findViewById(R.id.topic_set_net);
        topicListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        categoryLayout = (RelativeLayout) inflater.inflate(R.layout.category_theme, null);
        categoryRefreshList = (PullToRefreshListView) categoryLayout.findViewById(R.id.Grid_Category);
        categoryListView = categoryRefreshList.getRefreshableView();
        categoryLoadingLayout = (LinearLayout) categoryLayout.findViewById(R.id.category_loading);
        categoryEmptyText = (TextView) categoryLayout.findViewById(R.id.category_empty);
        categoryErrorLayout = (LinearLayout) categoryLayout.findViewById(R.id.category_false);
        categoryRetryText = (TextView) categoryLayout.findViewById(R.id.category_reflash);
        categoryNetSettingText = (TextView) categoryLayout.findViewById(R.id.category_set_ne);
        categoryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        viewPager = (ViewPager) rootView.findViewById(com.android.volley.R.id.view_pager);

        pageViews = new ArrayList<View>();
        pageViews.add(newLayout);
        pageViews.add(hotLayout);
        pageViews.add(categoryLayout);

        //初始化各个Tab及其内容
        String[] titles = {"最 新", "最 热", "分 类"};
        // Titles are matched by index with pageViews: new, hot, category.
        WallpaperPagerAdapter wpAdapter = new WallpaperPagerAdapter(pageViews, titles);
        viewPager.setAdapter(wpAdapter);

        // Selecting page 1 before the listener is attached and page 0 after it makes a real page
        // change. onPageSelected(0) then fires and starts the first load of the new tab; ViewPager
        // reports no selection for the item it is already on.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        viewPager.setCurrentItem(0);

        // The indicator height is given in dp and converted to pixels for the tab strip.
        tabStrip.setIndicatorHeight(DensityUtils.dpToPx(1.5f));
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setLineWidth("文  字");
        tabStrip.setViewPager(viewPager);
    }

    /** Set up PullToRefresh listeners of each list view.*/
    private void bindRefreshListeners() {
        // The new list takes a single-callback refresh listener, so only its pull-down is handled;
        // the other lists use OnRefreshListener2 with separate pull-down and pull-up callbacks.
        newRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // refreshCurrentTab picks its work from currentTab, not from the list that was
                // pulled, so it reloads the tab the pager last selected.
                refreshCurrentTab();
            }
        });

        // On the hot list both pull directions start the same full reload from page 1; further
        // pages come from HotScrollListener, not from pulling up.
        hotRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCurrentTab();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCurrentTab();
            }
        });

        topicRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCurrentTab();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });

        // Pulling down on the category list reloads the whole category set; pull-up does nothing
        // because categories are not paged.
        categoryRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCurrentTab();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
    }

    /**
     * Returns whether the list already holds items. With items, a failed load is reported only by
     * a throttled toast and the existing items stay on screen. With an empty list it shows nothing
     * and returns false, so the caller shows the error layout instead.
     */
    private boolean hasItemsOrNotify(List<Resource> list) {
        boolean hadItems = list.size() != 0;
        if (hadItems) {
            // Show the failure toast at most once every 5 seconds
            long currCurrentTimeMillis = System.currentTimeMillis();
            // Throttle window of 5000 ms: failures at 0 s, 3 s and 6 s give toasts at 0 s and 6 s
            // only, because 3000 ms is not over the limit and 6000 ms is.
            if (currCurrentTimeMillis - lastToastTime > 5000) {
                lastToastTime = currCurrentTimeMillis;
                Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        }
        return hadItems;
    }

    private void scrollCurrentListToTop() {
        // Moves the list picked by currentTab back to its first row; any currentTab outside 0 to 3
        // does nothing.
        switch (currentTab) {
            case 0:
                newListView.setSelection(0);
                break;
            case 1:
                hotListView.setSelection(0);
                break;
            case 2:
                topicListView.setSelection(0);
                break;
            case 3:
                categoryListView.setSelection(0);
                break;
            default:
                break;
        }
    }

    /** Open a new activity to show the special topic pack. */
    private void openSpecialTopic(WallpaperResource specialResource) {
        // Passes the resource's id, name, description, icon and type to the special topic screen,
        // with open_more set.
        if (specialResource != null) {
            Intent specialTopicIntent = new Intent(getActivity(), SpecialTopicLiveWallpaper.class);
            specialTopicIntent.putExtra("resourceId", specialResource.id);
            specialTopicIntent.putExtra("name", specialResource.name);
            specialTopicIntent.putExtra("describle", specialResource.description);
            specialTopicIntent.putExtra("iconurl", specialResource.iconUrl);
            specialTopicIntent.putExtra("top_type", specialResource.type);
            specialTopicIntent.putExtra("open_more", true);
            getActivity().startActivity(specialTopicIntent);
        } else if (!NetworkUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.waitting, Toast.LENGTH_SHORT).show();
        }
    }

    /** A stub method. */
    private void onTabChanged(int tab) {}

    /** Load the NEW tab data.*/
    private void loadNewResources(final Callback callback) {
    	
        // Builds the POST body for one page of the new list: the page number comes from newPage,
        // the page size from COUNT_LOAD_MORE_NEW and the sort from newOrder.
        JSONObject jo = new JSONObject();
        try {
            jo.put("payType", 0);
            jo.put("orderType", orderType);
            // Android's JSONObject.put with a null value removes the key, so this body carries no
            // sessionid field.
            jo.put("sessionid", null);
            jo.put("type", StorageConfig.deviceModel);
            jo.put("machine", StorageConfig.deviceBrand);
            jo.put("curPage", newPage);
            jo.put("offsetCount", COUNT_LOAD_MORE_NEW);
            jo.put("classOne", 50096);
            // classTwo is sent empty when subclassId equals the top-level class value, and
            // otherwise as subclassId itself; with the default empty subclassId it is empty too.
            jo.put("classTwo", "50096".equals(subclassId) ? "" : subclassId);
            jo.put("downloadUrl", "1");
            jo.put("order", newOrder);
        } catch (Exception e) {

        }

        // Volley delivers this on the main thread. callback.onDone runs first, so a refresh clears
        // the old items only once the fresh page has arrived; if the request fails the callback
        // never runs and the old items stay.
        Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
            @Override
            public void onResponse(ResourceList loadedList) {
                if (callback != null) {
                    callback.onDone();
                }
                // The page counter advances with each response, so after a refresh sets it to 1
                // the response moves it to 2 and the next scroll load asks for page 2.
                newLoaded = true;
                newPage++;
                Message msg = new Message();
                if (loadedList != null) {
                    newTotal = loadedList.total;
                    List<Resource> tmpList = new ArrayList<Resource>();
					for (int i = 0; i < loadedList.list.size(); i++) {
                        tmpList.add(loadedList.list.get(i));
                        // Cache the resource id by package name.
                        LocalResourceCache.wallpaperCounts.put(loadedList.list
                                .get(i).packageName,
                                loadedList.list.get(i).resourceId);
                    }

                    // Items are appended, so pages accumulate: with 15 per page the list holds 15
                    // items after the first response and 30 after the second.
                    newResources.addAll(tmpList);
                    msg.arg1 = 2;// success
                } else {
                    msg.arg1 = 1;// fail
                }
                msg.arg2 = 1;// new
                uiHandler.sendMessage(msg);
            }
        };

        // Network or server errors report failure for the new section; the page counter and loaded
        // flag stay unchanged, so the same page is requested again next time.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.arg1 = 1;// fail
                msg.arg2 = 1;// new
                uiHandler.sendMessage(msg);
            }
        };
        // Both listeners report only through uiHandler, so ResultHandler is the single place where
        // the new tab's views change.
        ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl(listType), jo, ResourceList.class, successListener, errorListener);
    }

    /** Load the HOT tab data.*/
    private void loadHotResources(final Callback callback) {
        // Same request and flow as loadNewResources, but with hotPage, COUNT_LOAD_MORE_HOT and
        // hotOrder, and results reported under arg2 = 2.
        JSONObject jo = new JSONObject();
        try {
            jo.put("payType", 0);
            jo.put("orderType", orderType);
            jo.put("sessionid", null);
            jo.put("type", StorageConfig.deviceModel);
            jo.put("machine", StorageConfig.deviceBrand);
            jo.put("curPage", hotPage);
            jo.put("offsetCount", COUNT_LOAD_MORE_HOT);
            jo.put("classOne", 50096);
            jo.put("classTwo", "50096".equals(subclassId) ? "" : subclassId);
            jo.put("downloadUrl", "1");
            jo.put("order", hotOrder);
        } catch (Exception e) {

        }
        Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
            @Override
            public void onResponse(ResourceList loadedList) {
                if (callback != null) {
                    callback.onDone();
                }
                hotLoaded = true;
                hotPage++;
                Message msg = new Message();
                if (loadedList != null) {
                    hotTotal = loadedList.total;
                    List<Resource> tmpList = new ArrayList<Resource>();
                    for (int i = 0, size = loadedList.list.size(); i < size; i++) {
                        tmpList.add(loadedList.list.get(i));
                        LocalResourceCache.wallpaperCounts.put(loadedList.list
                                .get(i).packageName,
                                loadedList.list.get(i).resourceId);
                    }

                    hotResources.addAll(tmpList);
                    msg.arg1 = 2;// success
                } else {
                    msg.arg1 = 1;// fail
                }
                msg.arg2 = 2;// hot
                uiHandler.sendMessage(msg);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.arg1 = 1;// fail
                msg.arg2 = 2;// hot
                uiHandler.sendMessage(msg);
            }
        };

        ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl(listType), jo, ResourceList.class, successListener, errorListener);
    }

    //加载专题的数据信息
    private void loadTopicResources(final Callback callback) {
        // The topic body holds only the page, the page size and a fixed class value; unlike the
        // wallpaper lists, no device or order fields are sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("sessionid", "sessionid");
            jo.put("curPage", topicPage);
            jo.put("offsetCount", COUNT_LOAD_MORE_TOPIC);
            jo.put("class", 9);
        } catch (Exception e) {

        }
        Response.Listener<SpecialTopicResourceList> successListener = new Response.Listener<SpecialTopicResourceList>() {
            @Override
            public void onResponse(SpecialTopicResourceList loadedList) {
                if (callback != null) {
                    callback.onDone();
                }
                topicLoaded = true;
                topicPage++;
                Message msg = new Message();
                int i;
                if (loadedList != null) {
                    topicTotal = loadedList.total;
                    List<Resource> tmpList = new ArrayList<Resource>();
                    for (i = 0; i < loadedList.list.size(); i++) {
                        tmpList.add(loadedList.list.get(i));
                    }
                    topicResources.addAll(tmpList);
                    msg.arg1 = 2;// success
                } else {
                    msg.arg1 = 1;// fail
                }
                msg.arg2 = 4;// 专题
                uiHandler.sendMessage(msg);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.arg1 = 1;// fail
                msg.arg2 = 4;// 专题
                uiHandler.sendMessage(msg);
            }
        };

        ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl("specia"), jo, SpecialTopicResourceList.class, successListener, errorListener);
    }

    //加载分类数据信息
    private void loadCategories(final Callback callback) {
        // Categories are fetched in one request with no page counter, so every load, first or
        // refresh, asks for the full set.
        JSONObject jo = new JSONObject();
        try {
            jo.put("sessionid", "sessionid");
            jo.put("classId", 50096);
        } catch (Exception e) {}

        Response.Listener<WallpaperSubclassResourceList> successListener = new Response.Listener<WallpaperSubclassResourceList>() {
            @Override
            public void onResponse(WallpaperSubclassResourceList loadedList) {
                // As with the paged lists, the refresh callback runs before the new categories are
                // added, so its clear() empties only the old set.
                if (callback != null) {
                    callback.onDone();
                }
                categoryLoaded = true;
                Message msg = new Message();
                if (loadedList != null) {
                    // Success is reported only when the response is non-null; the handler then
                    // binds or refreshes the category adapter.
                    for (int i = 0; i < loadedList.list.size(); i++) {
                        categoryResources.add(loadedList.list.get(i));
                    }
                    msg.arg1 = 2;// success
                    msg.arg2 = 3;// category
                    uiHandler.sendMessage(msg);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.arg1 = 1;// fail
                msg.arg2 = 3;// category
                uiHandler.sendMessage(msg);
            }
        };
        ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl("subclass"), jo, WallpaperSubclassResourceList.class, successListener, errorListener);
    }

    //获得推荐页面和专题的相关信息
    private void loadHomeTop() {
        // Returns at once while a request is pending or after one has succeeded, so the many
        // callers (first page selection, retry buttons) start at most one request at a time.
        if (homeTopLoaded || homeTopLoading) {
            return ;
        }
        homeTopLoading = true;
        JSONObject jo = new JSONObject();
        try {
            jo.put("class_id", 2);
        } catch (Exception e) {

        }

        // The response fields are stored before the message is sent, so ResultHandler reads them
        // when it handles arg2 = 5.
        Response.Listener<HomeTopResourceList> successListener = new Response.Listener<HomeTopResourceList>() {
            @Override
            public void onResponse(HomeTopResourceList loadedList) {
                Message msg = new Message();
                msg.arg2 = 5;
                if (loadedList != null) {
                    homeTopList = loadedList.homeTop;
                    specialResource = loadedList.special;
                    msg.arg1 = 2;
                } else {
                    msg.arg1 = 1;
                }
                uiHandler.sendMessage(msg);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.arg2 = 5;
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            }
        };

        ApiRequests.postRequest(requestQueue, StoreApi.wallpaperIndexUrl("hometop"), jo, HomeTopResourceList.class, successListener, errorListener);
    }

    private void refreshCurrentTab() {
        // Restarts the current tab from page 1 unless a load for that tab is already running; the
        // shared loading flag means a pull during a scroll load is ignored. Each callback clears
        // the list inside the success listener, just before the fresh data is appended.
        switch (currentTab) {
            case 0:
                if (!newLoading){
                	newLoading = true;
                    newPage = 1;
                    loadNewResources(new Callback() {
						@Override
						public void onDone() {
							newResources.clear();
						}
					});
                }
                break;
            case 1:
                if(!hotLoading){
                    hotLoading = true;
                    hotPage = 1;
                    loadHotResources(new Callback() {
						@Override
						public void onDone() {
							hotResources.clear();
						}
					});
                }
                break;
            case 2:
                // Index 2 is the category page, which has no page counter, so only the loading
                // flag and the clearing callback are needed.
                if (!categoryLoading) {
                	categoryLoading = true;
                    loadCategories(new Callback() {
						@Override
						public void onDone() {
							categoryResources.clear();
						}
					});
                }
                
                break;
            default:
                break;
        }
    }

    //Tab改变
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the newly selected pager index (0 new, 1 hot, 2 category), and it becomes
			// currentTab for refresh and scroll-to-top.
			switch (arg0) {
                case 0://最新
                	onTabChanged(0);
                    currentTab = 0;
                    Log.e("动态壁纸","最新++++++++++++++++++++");
                    // First visit only: the list is emptied, page 1 is requested with the loading
                    // layout showing and the error layout hidden. Later visits keep what is
                    // loaded. The header request is retried here too and returns at once if it
                    // already succeeded or is running.
                    if (!newLoaded && !newLoading) {
                    	newResources.clear();
                    	newLoading = true;
                        newPage = 1;
                        newLoadingLayout.setVisibility(View.VISIBLE);
                        newRefreshList.setVisibility(View.VISIBLE);
                        newListView.setVisibility(View.VISIBLE);
                        newErrorLayout.setVisibility(View.GONE);
                        loadNewResources(null);
                        loadHomeTop();
                    }
                    break;
                case 1://最热
                    onTabChanged(1);
                    currentTab = 1;
                    Log.e("动态壁纸","最热++++++++++++++++++++");
                    // Same first-visit load for the hot page. Later returns to the page leave
                    // hotResources as they are until a pull-to-refresh.
                    if (!hotLoaded && !hotLoading) {
                    	hotResources.clear();
                    	hotLoading = true;
                        hotPage = 1;
                        hotLoadingLayout.setVisibility(View.VISIBLE);
                        hotRefreshList.setVisibility(View.VISIBLE);
                        hotListView.setVisibility(View.VISIBLE);
                        hotErrorLayout.setVisibility(View.GONE);
                        loadHotResources(null);
                    }
                	break;
                case 2://分类
                    onTabChanged(2);
                    currentTab = 2;
                    Log.e("动态壁纸","分类++++++++++++++++++++");
                    // Same first-visit load for categories, without a page counter.
                    if (!categoryLoaded && !categoryLoading) {
                    	categoryResources.clear();
                    	categoryLoading = true;
                        categoryLoadingLayout.setVisibility(View.VISIBLE);
                        categoryRefreshList.setVisibility(View.VISIBLE);
                        categoryListView.setVisibility(View.VISIBLE);
                        categoryErrorLayout.setVisibility(View.GONE);
                        loadCategories(null);
                    }
                	break;
                default:
            	break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
    	
    }

    /** Handles clicks on the list header entries and the title bar buttons. */
    public class TabClickListener implements View.OnClickListener {
        /**
         * Dispatches on the clicked view's id, so one class serves the header entries of the new
         * list and the title-bar buttons.
         */
        @Override
        public void onClick(View v) {
            int position = v.getId();
            if (position == R.id.ranking_list) {
                Intent rankIntent = new Intent(getActivity(), DWMRankActivity.class);
                rankIntent.putExtra("type", 2);
                getActivity().startActivity(rankIntent);
            } else if (position == R.id.top_daily_hot) {
                // An empty or missing home-top list falls back to openSpecialTopic(null), which
                // shows a toast instead of opening a screen.
                if (homeTopList != null && !homeTopList.isEmpty()) {
                    openSpecialTopic(homeTopList.get(0));
                } else {
                    openSpecialTopic(null);
                }
            } else if (position == R.id.top_recommend) {
                Intent i = new Intent(getActivity(), TopicActivity.class);
                i.putExtra(TopicActivity.topicTypeExtra, 10002);
                getActivity().startActivity(i);
            } else if (position == R.id.top_topic) {
                openSpecialTopic(specialResource);
            } else if (position == R.id.title_tv) {
                scrollCurrentListToTop();
            } else if (position == R.id.livewallpaper_top_title_search) {
                Intent searchIntent = new Intent(getActivity(), ThemeResSearch.class);
                searchIntent.putExtra("resType", "livewallpaper");
                // Started through the activity rather than the fragment, so any result is
                // delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(searchIntent, 110);
            } else if (position == R.id.livewallpaper_top_title_menu) {
                // Opens or closes the host activity's menu drawer through its static field.
                ShowWallpaperFragmentActivty.menuDrawer.toggle();
            }
        }
    }
    
    /**
     * Applies each load result on the main thread. arg2 picks the section (1 new, 2 hot, 3
     * category, 4 topic, 5 home top) and arg1 the outcome (2 success, 1 failure). For the four
     * list sections it first hides the spinners, ends the pull-to-refresh animation and clears the
     * loading flag, so a new load can start after either outcome.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int resultFlag = msg.arg1;// 1,2
            final int actionFlag = msg.arg2;// 1,2,3,4,5

            if (actionFlag == 1) {//new

                // newProgressBar is the bottom spinner shown by NewScrollListener while a further
                // page loads; newLoadingLayout covers the first load.
                newProgressBar.setVisibility(View.GONE);
                newLoadingLayout.setVisibility(View.GONE);
                newRefreshList.onRefreshComplete();
                newLoading = false;

                if (resultFlag == 2) {// success
                    // The first success creates and binds the adapter. Later successes only notify
                    // it, because the data list was already changed by the listener or a posted
                    // runnable.
                    if (newListView.getAdapter() == null) {
                        FragmentActivity context = getActivity();
                        // getActivity() is null when the fragment is detached at the time the
                        // result arrives; the host activity's static instance is used instead.
                        if (context == null) context = ShowWallpaperFragmentActivty.getInstance();
                        newAdapter = new SpecialTopicAdapter2(context, newResources, newClickListener, null);
                        newAdapter.setListView(newListView);
                        TaskExecutor e = TaskExecutor.getInstance();

                        newAdapter.setLoader(e);
                        newListView.setAdapter(newAdapter);
                        // The empty view is set only when a successful load returned no items, so
                        // the list shows the empty text instead of a blank page.
                        if (newResources.size() == 0) {
                            newListView.setEmptyView(newEmptyText);
                        }
                    } else {
                        newListView.requestLayout();
                        newAdapter.notifyDataSetChanged();
                        if (newResources.size() == 0) {
                            newListView.setEmptyView(newEmptyText);
                        }
                    }
                } else if (resultFlag == 1) {// fail,加载错误
                    // The error layout replaces the list only when nothing is loaded. With items
                    // already shown, hasItemsOrNotify shows a throttled toast instead and the list
                    // stays.
                    if (!hasItemsOrNotify(newResources)) {
                        newRefreshList.setVisibility(View.GONE);
                        newListView.setVisibility(View.GONE);
                        newLoadingLayout.setVisibility(View.GONE);
                        newErrorLayout.setVisibility(View.VISIBLE);
                        // Both buttons get new listeners each time the error layout is shown; the
                        // settings button opens the system settings through SystemUtils.
                        newNetSettingText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openSettings(getActivity());
                            }
                        });
                        newRetryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry resets the tab to page 1 with an empty list, shows the
                                // loading layout and fetches directly through StoreApi on a new
                                // thread instead of through Volley. It also retries the header
                                // request.
                                loadHomeTop();
                                newErrorLayout.setVisibility(View.GONE);
                                newRefreshList.setVisibility(View.VISIBLE);
                                newListView.setVisibility(View.VISIBLE);
                                newLoadingLayout.setVisibility(View.VISIBLE);
                                newPage = 1;
                                newResources.clear();
                                newLoading = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A blocking call made on the worker thread; a null result
                                        // is reported as a failure for the new section.
                                        String rlt = StoreApi.requestWallpaperList(
                                                getActivity(),
                                                "http://api.store.example/themes/default/index",
                                                listType, null,
                                                StorageConfig.deviceModel,
                                                StorageConfig.deviceBrand,
                                                newPage, COUNT_LOAD_MORE_NEW,
                                                50096, subclassId, newOrder, 0, orderType);
                                        if (rlt == null) {
                                            Message msg = new Message();
                                            msg.arg1 = 1;// fail
                                            msg.arg2 = 1;// new
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            // The page counter advances on the worker thread once
                                            // a response body exists, before parsing, matching the
                                            // Volley path where every response moves to the next
                                            // page.
                                            newPage++;
                                            Gson gson = new Gson();
                                            try {
                                                Message msg = new Message();
                                                ResourceList loadedList = gson.fromJson(rlt, ResourceList.class);
                                                if (loadedList != null) {
                                                    newTotal = loadedList.total;
                                                    final List<Resource> tempList = new ArrayList<Resource>();
                                                    for (int i = 0; i < loadedList.list.size(); i++) {
                                                        tempList.add(loadedList.list.get(i));
                                                    }
                                                    // The append is posted before sendMessage, so both
                                                    // run on the main thread in that order and
                                                    // newResources is filled before handleMessage
                                                    // notifies the adapter.
                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            newResources.addAll(tempList);
                                                        }
                                                    });
                                                    msg.arg1 = 2;// success
                                                } else {
                                                    msg.arg1 = 1;
                                                }
                                                msg.arg2 = 1;// new
                                                uiHandler.sendMessage(msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Message msg = new Message();
                                                msg.arg1 = 1;// fail
                                                msg.arg2 = 1;// new
                                                uiHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
                return;
            }
            if (actionFlag == 2) {// hot

                // Same flow as the new section, using the hot views, hotResources and
                // hotClickListener.
                hotProgressBar.setVisibility(View.GONE);
                hotLoadingLayout.setVisibility(View.GONE);
                hotRefreshList.onRefreshComplete();

                hotLoading = false;
                if (resultFlag == 2) {// success
                    if (hotListView.getAdapter() == null) {
                        // Unlike the new section there is no fallback when getActivity() returns
                        // null.
                        hotAdapter = new SpecialTopicAdapter2(getActivity(), hotResources, hotClickListener, null);
                        hotAdapter.setListView(hotListView);
                        TaskExecutor e = TaskExecutor.getInstance();
                        hotAdapter.setLoader(e);
                        hotListView.setAdapter(hotAdapter);

                        if (hotResources.size() == 0) {
                            hotListView.setEmptyView(hotEmptyText);
                        }
                    } else {
                        hotAdapter.notifyDataSetChanged();
                        if (hotResources.size() == 0) {
                            hotListView.setEmptyView(hotEmptyText);
                        }
                    }
                } else if (resultFlag == 1) {// fail
                    // As with the new list, the error layout appears only while hotResources is
                    // empty; otherwise a throttled toast is shown.
                    if (!hasItemsOrNotify(hotResources)) {
                        hotRefreshList.setVisibility(View.GONE);
                        hotListView.setVisibility(View.GONE);
                        hotLoadingLayout.setVisibility(View.GONE);
                        hotErrorLayout.setVisibility(View.VISIBLE);

                        hotNetSettingText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openSettings(getActivity());
                            }
                        });
                        hotRetryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadHomeTop();
                                hotErrorLayout.setVisibility(View.GONE);
                                hotRefreshList.setVisibility(View.VISIBLE);
                                hotListView.setVisibility(View.VISIBLE);
                                hotLoadingLayout.setVisibility(View.VISIBLE);
                                // The hot retry resets paging the same way: page 1, an empty list,
                                // and hotLoading set so scroll paging waits for this result.
                                hotPage = 1;
                                hotResources.clear();
                                hotLoading = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rlt = StoreApi.requestWallpaperList(
                                                getActivity(),
                                                "http://api.store.example/themes/default/index",
                                                listType, null,
                                                StorageConfig.deviceModel,
                                                StorageConfig.deviceBrand,
                                                hotPage, COUNT_LOAD_MORE_HOT,
                                                50096, subclassId, hotOrder, 0, orderType);
                                        if (rlt == null) {
                                            Message msg = new Message();
                                            msg.arg1 = 1;// fail
                                            msg.arg2 = 2;// hot
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            hotPage++;
                                            Gson gson = new Gson();
                                            try {
                                                Message msg = new Message();
                                                ResourceList loadedList = gson.fromJson(rlt, ResourceList.class);

                                                if (loadedList != null) {
                                                    hotTotal = loadedList.total;
                                                    final List<Resource> tempList = new ArrayList<Resource>();
                                                    for (int i = 0; i < loadedList.list.size(); i++) {
                                                        tempList.add(loadedList.list.get(i));
                                                    }
                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hotResources.addAll(tempList);
                                                        }
                                                    });
                                                    msg.arg1 = 2;// success
                                                } else {
                                                    msg.arg1 = 1;
                                                }
                                                msg.arg2 = 2;// hot
                                                uiHandler.sendMessage(msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Message msg = new Message();
                                                msg.arg1 = 1;// fail
                                                msg.arg2 = 2;// hot
                                                uiHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
                return;
            }
            if (actionFlag == 3) {// category
                // Category results skip the progress bar, since the category page has no bottom
                // spinner.
                categoryLoadingLayout.setVisibility(View.GONE);
                categoryLoading = false;
                categoryRefreshList.onRefreshComplete();

                if (resultFlag == 2) {// success
                    if (categoryListView.getAdapter() == null) {
                        categoryAdapter = new WallpaperCategoryAdapter2(getActivity(), categoryResources,
                                WallpaperCategoryAdapter2.TYPE_TWO, null);
                        categoryAdapter.attachToListView(categoryListView);
                        TaskExecutor e = TaskExecutor.getInstance();
                        categoryAdapter.setTaskExecutor(e);
                        // Once categories are bound the selector changes from the transparent one
                        // set in initTabPages to the pressed-item drawable.
                        categoryListView.setSelector(R.drawable.vol_item_pre);
                        categoryListView.setAdapter(categoryAdapter);

                        if (categoryResources.size() == 0) {
                            categoryListView.setEmptyView(categoryEmptyText);
                        }
                    } else {
                        categoryAdapter.notifyDataSetChanged();
                        if (categoryResources.size() == 0) {
                            categoryListView.setEmptyView(categoryEmptyText);
                        }
                    }

                } else if (resultFlag == 1) {// fail
                    // On failure the category page shows its error layout directly, without
                    // checking whether earlier categories are still listed.
                    categoryRefreshList.setVisibility(View.GONE);
                    categoryListView.setVisibility(View.GONE);
                    categoryLoadingLayout.setVisibility(View.GONE);
                    categoryErrorLayout.setVisibility(View.VISIBLE);

                    categoryNetSettingText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.openSettings(getActivity());
                        }
                    });
                    categoryRetryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadHomeTop();
                            categoryErrorLayout.setVisibility(View.GONE);
                            categoryRefreshList.setVisibility(View.VISIBLE);
                            categoryListView.setVisibility(View.VISIBLE);
                            categoryLoadingLayout.setVisibility(View.VISIBLE);
                            categoryResources.clear();
                            categoryLoading = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry fetches the whole category set on a worker thread,
                                    // then adds to categoryResources through a posted runnable
                                    // before sending the success message.
                                    String rlt = StoreApi.requestSubclass(getActivity(), 50096);
                                    if (rlt == null) {
                                        Message msg = new Message();
                                        msg.arg1 = 1;// fail
                                        msg.arg2 = 3;// category
                                        uiHandler.sendMessage(msg);
                                    } else {
                                        Gson gson = new Gson();
                                        try {
                                            WallpaperSubclassResourceList loadedList = gson.fromJson(rlt, WallpaperSubclassResourceList.class);
                                            if (loadedList != null) {
                                                final List<Resource> tempList = new ArrayList<Resource>();
                                                for (int i = 0; i < loadedList.list.size(); i++) {
                                                    tempList.add(loadedList.list.get(i));
                                                }
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        categoryResources.addAll(tempList);
                                                    }
                                                });
                                                // The success message is sent only when parsing gave
                                                // a non-null list; a null parse result sends no
                                                // message, and categoryLoading stays set.
                                                Message msg = new Message();
                                                msg.arg1 = 2;// success
                                                msg.arg2 = 3;// category
                                                uiHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message msg = new Message();
                                            msg.arg1 = 1;// fail
                                            msg.arg2 = 3;// category
                                            uiHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            }).start();
                        }
                    });
                }
                return;
            }
            if (actionFlag == 4) {// topic
                // Topic results follow the same steps as the new and hot sections, using topicPage
                // and COUNT_LOAD_MORE_TOPIC for retries.
                topicProgressBar.setVisibility(View.GONE);
                topicLoadingLayout.setVisibility(View.GONE);
                topicRefreshList.onRefreshComplete();
                topicLoading = false;

                if (resultFlag == 2) {// success
                    if (topicListView.getAdapter() == null) {
                        // The topic adapter is built from topicResources and takes no click
                        // listener; the row click handler set in initViews opens the topic screen.
                        specialTopicAdapter = new SpecialTopicAdapter(getActivity(), topicResources);
                        specialTopicAdapter.setListView(topicListView);
                        TaskExecutor e = TaskExecutor.getInstance();
                        specialTopicAdapter.setTaskExecutor(e);
                        topicListView.setAdapter(specialTopicAdapter);

                        if (topicResources.size() == 0) {
                            topicListView.setEmptyView(topicEmptyText);
                        }
                    } else {
                        specialTopicAdapter.notifyDataSetChanged();
                        if (topicResources.size() == 0) {
                            hotListView.setEmptyView(topicEmptyText);
                        }
                    }

                } else if (resultFlag == 1) {// fail
                    if (!hasItemsOrNotify(hotResources)) {
                        topicRefreshList.setVisibility(View.GONE);
                        topicListView.setVisibility(View.GONE);
                        topicLoadingLayout.setVisibility(View.GONE);
                        topicErrorLayout.setVisibility(View.VISIBLE);
                        topicNetSettingText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openSettings(getActivity());
                            }
                        });
                        topicRetryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadHomeTop();
                                topicErrorLayout.setVisibility(View.GONE);
                                topicRefreshList.setVisibility(View.VISIBLE);
                                topicListView.setVisibility(View.VISIBLE);
                                topicLoadingLayout.setVisibility(View.VISIBLE);
                                topicPage = 1;
                                topicResources.clear();
                                topicLoading = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rlt = StoreApi.requestSpecialList(getActivity(), topicPage, COUNT_LOAD_MORE_TOPIC, 9);
                                        if (rlt == null) {
                                            Message msg = new Message();
                                            msg.arg1 = 1;// fail
                                            msg.arg2 = 4;// topic
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            topicPage++;
                                            Gson gson = new Gson();
                                            try {
                                                Message msg = new Message();
                                                SpecialTopicResourceList loadedList = gson.fromJson(rlt, SpecialTopicResourceList.class);

                                                if (loadedList != null) {
                                                    topicTotal = loadedList.total;
                                                    final List<Resource> tempList = new ArrayList<Resource>();
                                                    for (int i = 0; i < loadedList.list.size(); i++) {
                                                        tempList.add(loadedList.list.get(i));
                                                    }
                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            topicResources.addAll(tempList);
                                                        }
                                                    });
                                                    msg.arg1 = 2;// success
                                                } else {
                                                    msg.arg1 = 1;
                                                }

                                                msg.arg2 = 4;// topic
                                                uiHandler.sendMessage(msg);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Message msg = new Message();
                                                msg.arg1 = 1;// fail
                                                msg.arg2 = 4;// topic
                                                uiHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });

                    }
                }
                return;
            } else if (actionFlag == 5) {//获得推荐页面和专题的相关信息
                homeTopLoading = false;
                // On success the header entries take their labels from the response: the first
                // home-top item for daily hot and the special resource for topic. The recommend
                // entry gets fixed text.
                if (resultFlag == 2) {// success
                    homeTopLoaded = true;
                    if (homeTopList != null && !homeTopList.isEmpty()) {
                        dailyHotText.setText(homeTopList.get(0).name);
                    }
                    recommendText.setText("专题");
                    if (specialResource != null) {
                        topicText.setText(specialResource.name);
                    }
                }
            }
        }
    }

    /**
     * Pauses image loading while the hot list scrolls (through the PauseOnScrollListener base),
     * fetches the next page near the end, and toasts when every item the server reported is
     * loaded.
     */
    public class HotScrollListener extends PauseOnScrollListener {
        private long lastToastTime;
        private long toastIntervalMs = 2000;

        public HotScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            long currCurrentTimeMillis = System.currentTimeMillis();
            // The toast needs the last row to be visible and the list to hold at least hotTotal
            // items. The per-listener timestamp allows at most one toast per 2000 ms.
            if (currCurrentTimeMillis - lastToastTime > toastIntervalMs && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (hotResources.size() >= hotTotal) {
                    lastToastTime = currCurrentTimeMillis;
                    Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // A next page is requested only if no hot load is running, the server total is larger
            // than the list, and the host activity's static destroyed flag is not set.
            if(!hotLoading && hotTotal > hotResources.size() && !ShowWallpaperFragmentActivty.destroyed){
                // && binds tighter than ||, so a list that fits on one screen triggers a load on
                // its own. Otherwise a load starts once three times the last visible position
                // reaches size minus 3: with 15 items that is position 4, since 12 >= 12.
                if(view.getLastVisiblePosition()*3 >= hotResources.size()-3 && view.getLastVisiblePosition() != -1 || visibleItemCount == totalItemCount){
                    // The flag is set before the request, so the many onScroll calls during one
                    // scroll send no duplicates; ResultHandler clears it when the page arrives.
                    hotLoading = true;
                    hotProgressBar.setVisibility(View.VISIBLE);
                    // No callback is passed, so nothing is cleared and the response is appended
                    // after the items already loaded.
                    loadHotResources((Callback)null);
                }
            }
        }
    }

    /**
     * Same behaviour as HotScrollListener, applied to the new list and its counters.
     */
    public class NewScrollListener extends PauseOnScrollListener {
        private long lastToastTime;
        private long toastIntervalMs = 2000;

        public NewScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            long currCurrentTimeMillis = System.currentTimeMillis();
            if (currCurrentTimeMillis - lastToastTime > toastIntervalMs && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (newResources.size() >= newTotal) {
                    lastToastTime = currCurrentTimeMillis;
                    Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Positions from getLastVisiblePosition include the header row, while newResources
            // does not, so the list view's positions run one ahead of the data indexes.
            if(!newLoading && newTotal > newResources.size() && !ShowWallpaperFragmentActivty.destroyed){//还可以加载
                // Same threshold as the hot list: with 30 items loaded, a load starts at last
                // visible position 9, since 27 >= 27.
                if(view.getLastVisiblePosition()*3 >= newResources.size()-3 && view.getLastVisiblePosition() != -1 || visibleItemCount == totalItemCount){
                    newLoading = true;
                    newProgressBar.setVisibility(View.VISIBLE);
                    loadNewResources(null);
                }
            }
        }
    }

    /**
     * Topic variant of the paging listener, with its own toast timestamp and a threshold based on
     * raw positions.
     */
    public class TopicScrollListener extends PauseOnScrollListener {
        private long lastToastTime;
        private long toastIntervalMs = 2000;

        public TopicScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            long currCurrentTimeMillis = System.currentTimeMillis();
            if (currCurrentTimeMillis - lastToastTime > toastIntervalMs && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (topicResources.size() >= topicTotal) {
                    lastToastTime = currCurrentTimeMillis;
                    Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if(!topicLoading && topicTotal > topicResources.size() && !ShowWallpaperFragmentActivty.destroyed){
                // No factor of 3 here: with 10 topics loaded, the next page starts once the last
                // visible position reaches 7, unless every item already fits on screen.
                if(view.getLastVisiblePosition() >= topicResources.size()-3 && view.getLastVisiblePosition() != -1 || visibleItemCount == totalItemCount){
                    topicLoading = true;
                    topicProgressBar.setVisibility(View.VISIBLE);
                    loadTopicResources(null);
                }
            }
        }
    }

    /*** ImageView setOnClickListener */
	private View.OnClickListener hotClickListener = new View.OnClickListener() {
		// Field initializer, so it exists as soon as the fragment object is constructed, before
		// ResultHandler hands it to the hot adapter. Like newClickListener, it reads the Resource
		// tagged under TAG_ID on the clicked view.
		public void onClick(View v) {
			int id = ((Resource) v.getTag(R.id.TAG_ID)).resourceId;
			String pic = ((Resource) v.getTag(R.id.TAG_ID)).pic;
			Intent intent = new Intent();
			intent.setClass(getActivity(), LiveWallpaperDetail.class);
			intent.putExtra("ResourceId", id);
			intent.putExtra("Resource_thumpic", pic);
			getActivity().startActivity(intent);
		}
	};

    /**
     * Serves a fixed list of pre-built page views and never removes them, so each page keeps its
     * list, scroll position and adapter while the user swipes.
     */
    public class WallpaperPagerAdapter extends PagerAdapter{
    	
    	public List<View> pageViews;
    	private String[] titles;
    	
    	
    	public WallpaperPagerAdapter(List<View> pageViews,String[] titles) {
    		this.pageViews = pageViews;
    		this.titles = titles;
    	}
    	
    	/**
    	 * Pages are left attached when the pager drops them; instantiateItem handles this by
    	 * detaching a view before adding it again.
    	 */
    	@Override
    	public void destroyItem(View container, int position, Object object) {
    	}

    	@Override
    	public void finishUpdate(View container) {
    	}

    	//页面列表的大小
    	@Override
		public int getCount() {
			return pageViews.size();
		}
    	
    	//页面初始化
    	@Override
    	public Object instantiateItem(View container, int position) {
	    	// The view is detached from any current parent first, because addView throws if it
	    	// already has one. Any exception here is only logged, and the view is still returned.
	    	try {
	    		if (pageViews.get(position).getParent()!= null) {
	    			ViewGroup viewGroup = (ViewGroup) pageViews.get(position).getParent();
	    			viewGroup.removeView(pageViews.get(position));
	    		}
	    		((ViewPager) container).addView(pageViews.get(position),0);
	    	    } catch (Exception e) {
	    	    	e.printStackTrace();
	    	    }
    		// Returning the page view itself as the key lets isViewFromObject compare by identity.
    		return pageViews.get(position);
    	}

    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		return arg0 == arg1;
    	}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given, so the current
			// page is not restored from the adapter.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
    	
    	/**set TabButton's Text */
        @Override
        public CharSequence getPageTitle(int position) { 
        	// Titles are indexed in step with pageViews; a titles array shorter than the page list
        	// would throw for the extra positions.
        	return titles[position];
        }
    }
    
    /**
     * Title-bar buttons looked up in initViews; both are handled by TabClickListener.
     */
    ImageView searchButton;
    ImageView menuButton;
}
