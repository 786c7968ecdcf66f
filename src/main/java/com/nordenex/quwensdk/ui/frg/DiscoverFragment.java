/*
 * Shows topic categories as swipeable tabs, filling them from a cached response first and then
 * from the network. requestData is the central path: it shows any cached response, then posts a
 * request whose reply is always cached through cacheResponse but only builds tabs, via
 * handleInterestResponse and showCategories, when nothing was cached beforehand. The categories
 * list, the isRequesting flag and the pager adapter are shared by the Otto event handlers and the
 * local broadcast receiver, which switch to a tab, add one, or rebuild them. The fragment joins
 * the event bus and registers the receiver in onCreate, and undoes both in onDestroy.
 */
package com.nordenex.quwensdk.ui.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.jalvaza.android.utils.PreferencesHelper;
import com.nordenex.base.util.DebugLog;
import com.nordenex.base.model.ApiResult;
import com.nordenex.base.network.JsonHelper2;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.api.ApiConstants;
import com.nordenex.quwensdk.entity.json.resp.SquareInterestBoutiqueChoiceRespEntity;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicCategoryItemRespEntity;
import com.nordenex.quwensdk.ui.adapter.TopicPagerAdapter;
import com.nordenex.quwensdk.ui.base.BaseFragment;
import com.nordenex.quwensdk.ui.widgets.ParentViewPager;
import com.nordenex.quwensdk.ui.widgets.tab.SlidingTabLayout;
import com.nordenex.quwensdk.ui.widgets.tab.listener.OnTabSelectListener;
import com.nordenex.quwensdk.utils.CategoryHelper;
import com.nordenex.quwensdk.utils.TopicApi;
import com.nordenex.quwensdk.utils.bus.EventBus;
import com.nordenex.quwensdk.utils.bus.event.CategoryRefreshEvent;
import com.nordenex.quwensdk.utils.bus.event.ContentEvent;
import com.nordenex.quwensdk.utils.bus.event.TabChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页：按分类显示话题的标签页面
 */
public class DiscoverFragment extends BaseFragment {

    private TopicPagerAdapter pagerAdapter;

    private ParentViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private List<SquareTopicCategoryItemRespEntity> categories;

    /**
     * Sent as the page field of every discover request; only its initial value of 1 is set in this
     * class.
     */
    private int page = 1;

    /**
     * Stops requestData from starting a second request while one is pending; it is cleared in both
     * callbacks and in the offline branch, so each path releases it.
     */
    boolean isRequesting;

    /**
     * Items given to addRemovable stay in removableItems until a sweep after the pager goes idle
     * finds isRemovable returning true for them.
     */
    public interface Removable {
        boolean isRemovable();
    }

    /**
     * Reports true while the pager is being dragged or is settling, and false once it is idle.
     */
    public boolean isRemovable() {
        return isScrolling;
    }

    /**
     * Created on the first addRemovable call, so it stays null until then and the idle sweep
     * checks for that.
     */
    List<Removable> removableItems;
    private boolean isScrolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus registration and the broadcast receiver are released in onDestroy, keeping the
        // handlers active for the whole fragment lifetime.
        EventBus.getInstance().register(this);
        registerTopicReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        unregisterTopicReceiver();
    }

    @Override
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View emptyView = super.onCreateInvalidNetworkView(inflater, container, savedInstanceState);

        // The retry button goes through loadData and so through the isRequesting guard, so
        // repeated taps during a request are ignored.
        View retryView = emptyView.findViewById(R.id.btn_invalid_network);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        return emptyView;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_discover_main, null);

        return rootView;
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        // initViewPager has to run before loadData, because showCategories uses the adapter, tab
        // layout and pager that it creates.
        initEmptyViews(contentView);
        initViewPager(contentView);
        loadData();

    }

    private void initEmptyViews(View contentView) {

    }

    private void initViewPager(View contentView) {

        tabLayout = findView(contentView, R.id.stlNewsChosen);

        viewPager = findView(contentView, R.id.vpNewsChosen);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, dragging or settling, counts as scrolling; reaching
                // idle clears the flag and schedules a sweep of removable items.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                    // The sweep runs 200 ms after the pager goes idle; matches are gathered into a
                    // separate list and removed afterwards, because removing inside the for-each
                    // loop would throw ConcurrentModificationException.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<Removable> tempList = new ArrayList<Removable>();
                            if (removableItems != null) {
                                for (Removable item : removableItems) {
                                    if (item.isRemovable()) {
                                        tempList.add(item);
                                    }
                                }
                                removableItems.removeAll(tempList);
                            }

                        }
                    }, 200);
                }
            }
        });

        pagerAdapter = new TopicPagerAdapter(getActivity(), getChildFragmentManager());
        pagerAdapter.setCurrentPosition(2);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // Runs last because it styles tabLayout, which is only assigned above.
        applyLauncherStyle();


    }


    private void loadData() {
        requestData();
    }

    private void requestData() {

        if (isRequesting) {
            return;
        }
        isRequesting = true;
        DebugLog.log("request new data --- > discover ");

        // If the cache holds a response, it is shown at once and showLoading turns false; the
        // network reply then only refreshes the cache and does not redraw the tabs.
        boolean showLoading = true;

        SquareInterestBoutiqueChoiceRespEntity responseEntity = getCachedData();
        if (responseEntity != null) {
            setStatus(10006);
            showLoading = false;
            // 先显示数据
            showCachedData();
        }

        if (showLoading) {
            setStatus(10001);
        }

        // When offline, the cached response is shown (handleInterestResponse sets status 10004 if
        // there is none), a toast is shown, and the guard is released.
        if (NetworkHelper.isNetworkAvailable(getContext())) {
            // 请求网络信息
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("page", page);
                jsonObject.put("from", 1);
                jsonObject.put("tag_class", "");
                jsonObject.put("sub_class", "");
                jsonObject.put("pos1", "-1");
                jsonObject.put("pos2", "-1");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The anonymous callback can only capture an effectively final local, and showLoading
            // may be reassigned above, so it is copied here.
            boolean finalShowLoading = showLoading;

            // 提交
            getForResult(ApiConstants.ApiPaths.INTEREST_BOUTIQUE_CHOICE, jsonObject.toString(), new ResponseCallback<SquareInterestBoutiqueChoiceRespEntity>(SquareInterestBoutiqueChoiceRespEntity.class) {
                @Override
                public boolean onData(SquareInterestBoutiqueChoiceRespEntity data) {

                    // 提示界面请求完毕
                    isRequesting = false;

                    // A non-null reply is always cached; tabs are rebuilt from it only when
                    // nothing had been shown from the cache, otherwise the method returns false.
                    if (!Helper.isNull(data)) {
                        cacheResponse(data);

                        if (finalShowLoading) {
                            // 数据加载成功
                            setStatus(10006);

                            return handleInterestResponse(data);

                        }
                    }

                    return false;
                }

                @Override
                public boolean onErrorCode(int errCode) {

                    // On an error code the cached response is shown instead, the same as when the
                    // network is unavailable.
                    setStatus(10006);

                    // 请求失败，显示本地缓存数据
                    showCachedData();

                    // 提示界面请求完毕
                    isRequesting = false;

                    return false;
                }
            });
        } else {
            setStatus(10006);
            // 请求失败，显示本地缓存数据
            showCachedData();
            ActivityHelper.showToast("网络不给力，请检查网络！");
            isRequesting = false;
        }
    }

    private void applyLauncherStyle() {

        Fragment parentFragment = getParentFragment();
        // Restyling happens only when the parent is a QuWenSDKMainFragment reporting launcher
        // style; otherwise the tab layout keeps the look from its layout.
        if (parentFragment instanceof QuWenSDKMainFragment) {

            // 如果是入口的模式，设置标签栏的文字颜色和背景
            if (((QuWenSDKMainFragment) parentFragment).isLauncherStyle()) {

                if (tabLayout != null) {
                    tabLayout.setTextUnselectColor(0xFF272727);
                    tabLayout.setBackgroundColor(0x44FFFFFF);
                }
            }
        }
    }

    @Subscribe
    public void onEventChangTab(TabChangeEvent event) {

        // Ignored when the event has no tag class, the fragment has no activity, or no categories
        // have been loaded yet.
        if (TextUtils.isEmpty(event.tagClass) || Helper.isNull(getActivity()) || categories == null) {
            return;
        }

        boolean find = false;

        // Linear search by tag class; for categories a, b, c and an event for b, page 1 is
        // selected without animation.
        for (int i = 0; i < categories.size(); i++) {
            SquareTopicCategoryItemRespEntity item = categories.get(i);
            if (item.getTagClass().equals(event.tagClass)) {
                find = true;
                viewPager.setCurrentItem(i, false);
                break;
            }
        }

        if (!find) {

            // An unknown tag class becomes a new last tab: with three categories it is added at
            // index 3, showCategories resets to page 0, and the pager then jumps to index 3.
            SquareTopicCategoryItemRespEntity item = new SquareTopicCategoryItemRespEntity();
            item.setTagClass(event.tagClass);
            item.setName(event.name);

            categories.add(item);

            showCategories(categories);

            viewPager.setCurrentItem(categories.size() - 1, false);

        }
    }

    @Subscribe
    public void onEventRefreshCategory(CategoryRefreshEvent event) {

        if (Helper.isNull(getActivity())) {
            return;
        }

        // On the first refresh, the cached category ids are submitted and the data is requested
        // again after success; later refreshes only reload the data.
        if (CategoryHelper.isFirstRefresh()) {

            refreshCategories();// 更新
        } else {
            loadData();
        }
    }

    /**
     * Returns true only when an activity is attached and the response has a category list; a null
     * response or list sets status 10004 and returns false.
     */
    private boolean handleInterestResponse(SquareInterestBoutiqueChoiceRespEntity data) {
        boolean ret = false;

        if (Helper.isNull(getActivity())) {
            return false;
        }

        // 展示数据
        if (Helper.isNull(data) || Helper.isNull(data.getCustomCategoryList())) {
            if (Helper.isNotNull(getActivity())) {
                setStatus(10004);
            }
        } else {
            // 显示数据
            showCategories(data.getCustomCategoryList());
            ret = true;
        }

        return ret;
    }

    private void showCategories(List<SquareTopicCategoryItemRespEntity> list) {

        // The input is copied into a new list, so later appends in onEventChangTab do not change
        // the caller's list, such as the one inside a cached response.
        categories = new ArrayList<>();
        categories.addAll(list);

        pagerAdapter.updateCategories(categories, null);
        pagerAdapter.notifyDataSetChanged();

        tabLayout.updateTabs();

        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Forwards the hidden state to each child page fragment held by the adapter.
        List<Fragment> fragments = pagerAdapter.getFragments();
        for (Fragment fragment : fragments) {

            fragment.onHiddenChanged(hidden);
        }
    }

    private void refreshCategories() {
        // Joins the ids of the cached categories into one key and submits it with refresh set, so
        // a successful submit triggers requestData.
        loadCategories(CategoryHelper.joinIds(CategoryHelper.CategoryCache.loadCategories(false)), true);
    }

    private void loadCategories(final String key, final boolean refresh) {

        TopicApi.submitCustomCategories("", key, new ResponseCallback<ApiResult>(ApiResult.class) {
            @Override
            public boolean onData(ApiResult data) {

                // requestData still respects the isRequesting guard, so a request already in
                // progress is not repeated.
                if (refresh) {

                    // 重新显示
                    requestData();
                }

                return true;
            }

            @Override
            public boolean onErrorCode(int errCode) {

                // A failed submit sets status 10004 and is not retried.
                setStatus(10004);
                return false;
            }
        });
    }

    private TopicChangeReceiver topicChangeReceiver;


    private void registerTopicReceiver() {

        // The receiver and its filter are built only when no receiver exists yet, and registration
        // happens only when an activity is attached.
        IntentFilter intentFilter = null;
        if (topicChangeReceiver == null) {
            topicChangeReceiver = new TopicChangeReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_EDIT_TOPIC_CHANGE");
        }

        if (Helper.isNotNull(getActivity())) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicChangeReceiver, intentFilter);
        }
    }

    private void unregisterTopicReceiver() {
        // Unregisters only when a receiver exists and an activity is attached.
        if (topicChangeReceiver != null && Helper.isNotNull(getActivity())) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicChangeReceiver);
        }
    }

    private class TopicChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ACTION_EDIT_TOPIC_CHANGE action triggers a reload.
            if (Helper.isNotNull(intent) && TextUtils.equals("ACTION_EDIT_TOPIC_CHANGE", intent.getAction())) {

                reloadFromCache();
            }
        }
    }


    /**
     * 更换订阅后，重新显示
     */
    private void reloadFromCache() {
        // 显示数据
        List<SquareTopicCategoryItemRespEntity> data = CategoryHelper.CategoryCache.loadCategories(true);

        // A missing or empty cached list falls back to a network request; otherwise the cached
        // categories are shown without any request.
        if (data == null || data.size() == 0) {

            requestData();
        } else {

            showCategories(data);
        }
    }

    /**
     * 先显示缓存的数据
     */
    private void showCachedData() {
        // 显示数据
        SquareInterestBoutiqueChoiceRespEntity data = getCachedData();

        // With no cached response, data is null and handleInterestResponse sets status 10004 when
        // an activity is attached.
        handleInterestResponse(data);
    }

    public SquareInterestBoutiqueChoiceRespEntity getCachedData() {

        String cache = "";

        // The response is stored as JSON under the same name, used both as the preferences file
        // and as the key; the empty default means nothing is cached, and the method then returns
        // null.
        PreferencesHelper helper = PreferencesHelper.getInstance("CHACHE_DISCOVER_MAIN");

        cache = helper.getString("CHACHE_DISCOVER_MAIN", "");

        if (!TextUtils.isEmpty(cache)) {
            SquareInterestBoutiqueChoiceRespEntity obj = JsonHelper2.fromJson(cache, SquareInterestBoutiqueChoiceRespEntity.class);
            return obj;

        } else {
            return null;
        }
    }


    public int getCurrentTabIndex() {
        // Needs initViewPager to have run, since viewPager is assigned there.
        return viewPager.getCurrentItem();
    }

    public void cacheResponse(SquareInterestBoutiqueChoiceRespEntity clhcResp) {

        if (Helper.isNull(clhcResp)) {
            return;
        }

        // Serializes the whole response for getCachedData, then caches its category list
        // separately for the category helpers.
        String str = JsonHelper2.toJson(clhcResp, SquareInterestBoutiqueChoiceRespEntity.class);

        PreferencesHelper helper = PreferencesHelper.getInstance("CHACHE_DISCOVER_MAIN");

        helper.putString("CHACHE_DISCOVER_MAIN", str);

        cacheCategories(clhcResp.getCustomCategoryList());
    }

    /**
     * 缓存自定义的频道
     */
    public void cacheCategories(List<SquareTopicCategoryItemRespEntity> list) {

        // Saves the full list first, then the result of filterCategories on the same list, in that
        // order.
        CategoryHelper.CategoryCache.saveCategories(list);

        List<SquareTopicCategoryItemRespEntity> topList = CategoryHelper.filterCategories(list);

        CategoryHelper.CategoryCache.saveCategories(topList);
    }

    /**
     * 收到 ContentEvent 事件
     */
    @Subscribe
    public void onEvent(ContentEvent event) {

        if (Helper.isNull(getActivity())) {
            return;
        }

        if (Helper.isNull(event) || event.getContent() == null) {
            return;
        }

    }

    /**
     * The list is created on first use; the same item may be added more than once, and items leave
     * it only in the idle sweep.
     */
    public void addRemovable(Removable removable) {

        if (removableItems == null) {
            removableItems = new ArrayList<Removable>();
        }

        removableItems.add(removable);
    }
}
