/*
 * Shows one tab of a discovery screen as a pull-to-refresh list of posts for a category, fetched
 * page by page and optionally narrowed to a sub-category picked in a horizontal tag header.
 * Results go from requestData through a response callback into handleResponse and updateList,
 * which fill both the fragment's own dataList and the adapter's list; page one is also saved to
 * preferences, and that copy is shown when the network is missing or a first-page request fails.
 * While the parent DiscoverFragment shows another tab, results are held back in a Removable
 * callback handed to the parent, which applies them once this tab is current. One VideoPlayerView
 * and its container are shared by all rows: playVideo moves them into the tapped row, the child
 * attach listener rebinds or releases them as rows scroll, and the fullscreen, detail, broadcast
 * and lifecycle handlers coordinate through fromFullScreen, fullScreenActive, videoPosition and
 * playingPosition. Row and tag actions come back through onOperate.
 */
package com.nordenex.quwensdk.ui.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.jalvaza.android.utils.PreferencesHelper;
import com.google.gson.Gson;
import com.nordenex.base.model.ApiResult;
import com.nordenex.base.util.DebugLog;
import com.nordenex.base.network.JsonHelper2;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.AppDownloadHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.api.ApiConstants.ApiPaths;
import com.nordenex.quwensdk.entity.json.req.DynamicTagsReqEntity;
import com.nordenex.quwensdk.entity.json.req.DynamicVoteReqEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.SquareInterestBoutiqueChoiceRespEntity;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicCategoryItemRespEntity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;
import com.nordenex.quwensdk.ui.adapter.DynamicListAdapter;
import com.nordenex.quwensdk.ui.adapter.InterestTagAdapter;
import com.nordenex.quwensdk.ui.base.BasePullToRefreshListFragment;
import com.nordenex.quwensdk.ui.dialog.InputDialog;
import com.nordenex.quwensdk.ui.dialog.PromptDialog;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.impl.LinkCheckCallback;
import com.nordenex.quwensdk.ui.widgets.CustomLayoutManager;
import com.nordenex.quwensdk.ui.widgets.InnerRecyclerView;
import com.nordenex.quwensdk.utils.ImageLoader;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnVideoStateListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.IVideoPlayer;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.IVideoPlayer.OnVideoCompletionListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;
import com.android.volley.RequestQueue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IDynamicOperate so that both DynamicListAdapter and InterestTagAdapter, which receive
 * this fragment, can route taps back to onOperate; the recycler view, pull-to-refresh layout,
 * setStatus and the request helpers used below are inherited.
 */
public class InterestBoutiqueChoiceItemFragment extends BasePullToRefreshListFragment implements IDynamicOperate {
    /**
     * 1-based page sent as "page". It is reset to 1 on refresh, reconnect, sub-category change and
     * post broadcasts, raised on load-more, and stepped back by loadCache when a later page fails.
     */
    private int currentPage = 1;
    /**
     * Category from the arguments; it supplies tagClass, the toolbar title and the sub-category
     * list for the header. When it is null, tagClass and subClass stay empty and no header is
     * built.
     */
    private SquareTopicCategoryItemRespEntity categoryInfo;
    /**
     * Sent as "from" in each request and used as the adapter's display mode; defaults to 1 when
     * the argument is absent.
     */
    private int sourceFrom;
    private int sourcePosition;
    /**
     * Sent as "pos2": empty when there are no sub-categories, "-1" when onCreate picked the first
     * one by default, and the tapped index as text after selectSubCategory.
     */
    private String position2 = "";
    /**
     * This tab's index inside the parent DiscoverFragment, compared with getCurrentTabIndex to
     * decide whether loaded data can be shown now or must wait.
     */
    private int itemPosition;
    long startTime;
    /**
     * Row position of the post last opened in detail; stays -1 until one is opened.
     */
    private int detailPosition = -1;

    /**
     * Sent as "tag_class", passed to the adapter as its source key and used in the cache key; the
     * value "1" also enables the download footer on the last page.
     */
    private String tagClass = "";

    /**
     * Sent as "sub_class" and used as the adapter's extra key and in the cache key; empty when the
     * category has no sub-categories.
     */
    private String subClass = "";
    /**
     * 视频播放控件
     */
    private VideoPlayerView videoPlayer;
    /**
     * 视频控件容器
     */
    private View videoContainer;
    /**
     * Post whose id and user id shareDynamic reports. Both the share action and playVideo set it,
     * so after playback starts it refers to the playing post.
     */
    private DynamicListItemRespEntity shareItem;
    /**
     * Cleared when a link check starts its background work and set again when the result comes
     * back, so link taps made while a check runs are ignored.
     */
    private boolean canOpenLink = true;
    /**
     * UI广播接收器
     */
    private DynamicBroadcastReceiver stateReceiver;
    /**
     * 动态适配器
     */
    private DynamicListAdapter adapter;
    /**
     * Frame in the fragment layout, outside the list rows, that holds the sub-category header as a
     * pinned copy while the user scrolls up; hidden otherwise.
     */
    private FrameLayout headerTempContainer;
    /**
     * Frame given to the adapter as its header row. It holds either headerView itself or, while
     * the header is pinned, a blank view of the header's height so rows below do not jump. Created
     * only when sub-categories exist.
     */
    private FrameLayout headerContainer;
    private CustomLayoutManager layoutManager;
    /**
     * 二级分类头部视图
     */
    private View headerView;
    /**
     * 跳转全屏或详情页时为true，此时onPause不暂停视频
     */
    private boolean fromFullScreen;
    /**
     * The fragment's own copy of loaded posts, kept next to the adapter's list. showCachedList
     * rebuilds the adapter from it when the view is created again for the same fragment instance;
     * refresh clears it. Null until the first successful updateList.
     */
    private List<DynamicListItemRespEntity> dataList;
    /**
     * 标记是否为全屏播放的返回
     */
    private boolean fullScreenActive;

    private RequestQueue pendingRequest;

    /**
     * Set by initSubCategoryHeader; guards the header swapping in onScrolled, since headerView and
     * headerContainer exist only when it is true.
     */
    private boolean hasSubCategories;

    /**
     * 跳过已删除动态自动刷新功能
     */
    private boolean skipDeleteRefresh;

    /**
     * Adapter position, header row included, of the row that holds or last held the shared player;
     * the attach and detach handlers compare each row against it.
     */
    private int videoPosition;
    /**
     * 标记最近一次正在播放视频的position
     */
    private int playingPosition;

    /**
     * Item view of the row the player was last placed in; used to show its cover again when
     * opening detail and to put the player back after fullscreen.
     */
    private View playingItemView;

    /**
     * Reads the arguments and picks the first sub-category as the default filter before any view
     * exists, so createAdapter and the first request already see the final tagClass and subClass.
     * Receivers are registered here and unregistered only in onDestroy, so broadcasts still arrive
     * while the view is gone or hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        final Bundle bundle = getArguments();
        registerReceivers();
        if (!Helper.isNull(bundle)) {
            itemPosition = bundle.getInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION", 0);
            categoryInfo = bundle
                    .getParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO");
            sourceFrom = bundle
                    .getInt("INTEREST_BOUTIQUE_CHOICE_FROM", 1);
            sourcePosition = bundle.getInt("INTEREST_BOUTIQUE_CHOICE_POSITION", 1);

            if (Helper.isNotNull(categoryInfo)) {
                tagClass = categoryInfo
                        .getTagClass();
                if (Helper.isNotNull(categoryInfo.getSubClassList())
                        && categoryInfo.getSubClassList().size() > 0) {
                    subClass = categoryInfo.getSubClassList().get(0)
                            .getSubClass();
                    // Marks that the sub-category was chosen by default rather than tapped.
                    position2 = "-1";
                }
            }
            currentPage = 1;
        }
    }


    /**
     * Passes this fragment as the IDynamicOperate so row taps reach onOperate. The adapter's
     * source and extra keys copy tagClass and subClass and must be updated whenever subClass
     * changes, as selectSubCategory does.
     */
    @Override
    protected RecyclerAdapter createAdapter() {
        adapter = new DynamicListAdapter(getActivity(), this);
        adapter.setSourceKey(tagClass);
        adapter.setExtraKey(subClass);
        adapter.setDisplayMode(sourceFrom);
        // Rows get a transparent background only when this fragment sits in a DiscoverFragment
        // nested in a QuWenSDKMainFragment whose isLauncherStyle returns true; otherwise the
        // adapter keeps its default.
        if (getParentFragment() != null && getParentFragment() instanceof DiscoverFragment &&
                getParentFragment().getParentFragment() instanceof QuWenSDKMainFragment) {
            boolean likeStyle = ((QuWenSDKMainFragment) getParentFragment().getParentFragment()).isLauncherStyle();
            adapter.setTransparentBackground(likeStyle);
        }
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new CustomLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateInvalidNetworkView(inflater, container, savedInstanceState);
        View reconnectButton = view.findViewById(R.id.btn_invalid_network);
        // Reconnect restarts from page one and releases the player first, because the rows that
        // held it are about to be replaced.
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.release();
                }
                loadData(true);
            }
        });
        return view;
    }


    @Override
    protected PullToRefreshLayout.OnRefreshListener createOnRefreshListener() {
        return new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh replaces every row, so the player is released and the local copy
                // emptied before page one is requested.
                currentPage = 1;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.release();
                }
                if (dataList != null) {
                    dataList.clear();
                }
                loadData(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request; if that request fails, loadCache lowers it again so
                // the next load-more asks for the same page.
                currentPage++;
                loadData(true);
            }

        };
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest_boutique_choice_item, null);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        initView(contentView);
        setupScrollListener();
        setupChildAttachListener(contentView);
        initSubCategoryHeader();
        setStatus(10001);
        // The false path reuses dataList when this fragment instance already holds posts, so a
        // rebuilt view shows them without a new request; otherwise it fetches page one.
        loadData(false);
    }


    @Override
    public void onOperate(Operate operate, DynamicListItemRespEntity dynamicInfo, int position) {

        switch (operate) {
            case up_action:
                sendUpAction(position, dynamicInfo);
                break;
            case more:
                openProfile(dynamicInfo);
                break;
            case detail:
                // Remembered before opening so the row that led to the detail page is known.
                detailPosition = position;
                openDynamicDetail(dynamicInfo);
                break;
            case vote:
                voteDynamic(dynamicInfo);
                break;
            case vote_list:
                submitVoteTags(dynamicInfo);
                break;
            case address:
                openAddress(dynamicInfo);
                break;
            case userinfo:
                AppDownloadHelper.getInstance().shareToApp(getActivity(), 3, "" + dynamicInfo.getId(), "" + dynamicInfo.getUserId());
                break;
            case link:
                openLink(dynamicInfo);
                break;
            case share:
                shareItem = dynamicInfo;
                shareDynamic();
                break;
            case sub_tag:
                // Here position is an index into the category's sub-category list from the tag
                // header, not a post row.
                selectSubCategory(position);
                break;
            case play_video:
                if (Helper.isNotNull(dynamicInfo)) {
                }
                // Final copy so the dialog callback can capture it.
                final DynamicListItemRespEntity entity = dynamicInfo;
                // Network type 1 plays at once. Any other type opens a confirm dialog whose text
                // is a mobile-data warning when some network is available and a no-network message
                // otherwise; confirming plays in both cases.
                if (1 == NetworkHelper.getNetworkType(ActivityHelper.getGlobalApplicationContext())) {
                    playVideo(entity, position);
                } else {
                    String info = "";
                    if (NetworkHelper.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
                        info = "您正在使用手机流量,是否继续播放视频";
                    } else {
                        info = "网络不可用，请检查网络之后重试！";
                    }
                    InputDialog inputDialog = new InputDialog(info);
                    inputDialog.setOkCallback(new InputDialog.InputConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            playVideo(entity, position);
                        }
                    });
                    if (null != this) {
                        // Shows the dialog only while the child fragment manager is alive, so a
                        // late tap after teardown does not show it on a destroyed manager.
                        if (!getChildFragmentManager().isDestroyed()) {
                            inputDialog.show(getChildFragmentManager());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && videoPlayer != null) {
            videoPlayer.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        if (pendingRequest != null) {
            pendingRequest.stop();
            pendingRequest = null;
        }
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        // Kept hidden until onScrolled pins the header into it.
        headerTempContainer = findView(view, R.id.frl_boutique_choice_header_temp);
        headerTempContainer.setVisibility(View.GONE);
        // The title path reads categoryInfo.getName, so opening from discovery requires the
        // category argument to be present.
        if (getArguments().getBoolean("INTEREST_BOUTIQUE_CHOICE_FROM_DISCOVER")) {
            getToolbarAction().setTitle(categoryInfo.getName());
            getToolbarAction().setToolbarLeftImbVisibily(View.VISIBLE);
        }
    }

    /**
     * 设置滚动监听器
     */
    private void setupScrollListener() {
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                if (adapter == null) {
                    return;
                }
                // The layout manager is cast to LinearLayoutManager to read the visible range.
                int start = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
                int end = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();

                // Turns adapter positions into data indices: with a header, visible rows 1 to 4
                // become posts 0 to 3 before they go to the image queue.
                if (adapter.hasHeader()) {
                    start--;
                    end--;
                }

                adapter.startImageQueue(newState, start, end);
                // Any change of scroll state also hides the soft keyboard.
                adapter.hideKeyboard();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Three cases, checked in order. When the first fully visible row is the header
                // row, the header goes back inside the list. A move up by more than 15 px pins it
                // in headerTempContainer and leaves a spacer. A move down by more than 15 px puts
                // it back in the list. Smaller moves change nothing. A view can have one parent
                // only, so both containers are emptied before headerView is added again.
                int firstPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                // Tested before the direction checks, so at the top the header sits in the list
                // even while the user is still scrolling up.
                if (hasSubCategories && firstPosition == 0) {
                    headerTempContainer.removeAllViews();
                    headerTempContainer.setVisibility(View.GONE);
                    headerContainer.removeAllViews();
                    FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerContainer.addView(headerView, ll);
                } else if (hasSubCategories && dy < -15) {
                    DebugLog.log("sub tag --- >  " + headerView.getHeight());
                    headerTempContainer.removeAllViews();
                    headerContainer.removeAllViews();

                    headerTempContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerTempContainer.addView(headerView, ll);
                    // The spacer takes headerView's height as measured at this moment, so the list
                    // keeps its layout while the real header is pinned.
                    View blankView = new View(getContext());
                    FrameLayout.LayoutParams ll1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            headerView.getHeight());
                    headerContainer.addView(blankView, ll1);
                } else if (hasSubCategories && dy > 15) {
                    headerTempContainer.removeAllViews();
                    headerContainer.removeAllViews();

                    headerTempContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerContainer.addView(headerView, ll);
                }
            }
        });
    }

    /**
     * 当item滑出屏幕之后，及时停止并释放播放器
     */
    private void setupChildAttachListener(final View rootView) {
        // Row views are recycled, so the player's place must be checked each time a row enters or
        // leaves the window.
        getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                final View coverView = view.findViewById(R.id.rel_video_bg);
                final FrameLayout videoLayout = (FrameLayout) view.findViewById(R.id.frl_video);
                //只有之前正在播放的position才需要考虑播放器重新绑定关系
                if (coverView != null && videoLayout != null && videoPlayer != null) {
                    // A recycled row may keep a hidden cover from an earlier binding, so every
                    // video row starts with its cover shown.
                    coverView.setVisibility(View.VISIBLE);
                    if (getRecyclerView().getChildAdapterPosition(view) == videoPosition) {
                        // The row's video frame is emptied even when the player is not added back
                        // below.
                        videoLayout.removeAllViews();
                        //正在播放或准备中时隐藏封面
                        if (videoPlayer != null && (videoPlayer.isPlaying() || videoPlayer.getPlayState() == 335)) {
                            coverView.setVisibility(View.GONE);
                        }
                        //恢复显示播放器
                        if (videoPlayer.getPlayState() == 335) {
                            // addView fails for a child that still has a parent, so the container
                            // is first taken out of the row it was in; removeAllViews also clears
                            // any other children of that old parent.
                            if (videoContainer.getParent() != null) {
                                ((ViewGroup) videoContainer.getParent()).removeAllViews();
                            }
                            videoLayout.addView(videoContainer);
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the row holding the player leaves the window, playback is stopped and
                // released, but the player object is kept, so the next playVideo reuses it rather
                // than creating a new one.
                if (getRecyclerView().getChildAdapterPosition(view) == videoPosition) {
                    //移除所有子view
                    FrameLayout videoLayout = (FrameLayout) view.findViewById(R.id.frl_video);
                    if (videoLayout != null) {
                        videoLayout.removeAllViews();
                    }

                    if (videoPlayer != null) {
                        videoPlayer.stop();
                        videoPlayer.release();
                    }
                }
            }
        });
    }

    /**
     * 播放视频
     *
     * @param item     当前动态实体的实体信息
     * @param position 当前播放点击的item的位置
     */
    private void playVideo(DynamicListItemRespEntity item, int position) {
        // The position argument is a data index. The shared container is taken from whatever row
        // held it, that row's cover is shown again, and the container goes into the tapped row
        // with the URL from getCoverImage. With a header, tapping post 2 gives videoPosition 3.
        if (!Helper.isNull(item)) {
            shareItem = item;
            // Player and container are created together only when either is missing; later calls
            // move the same pair between rows.
            if (Helper.isNull(videoContainer) || Helper.isNull(videoPlayer)) {
                videoContainer = View.inflate(getActivity(), R.layout.simple_player_view_player, null);
                FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                videoContainer.setLayoutParams(ll);
                videoPlayer = new VideoPlayerView(getActivity(), videoContainer);
                videoPlayer.setTitle(item.getContent())
                        .setDisplayType(0)
                        .setScaleType(6)
                        .setLooping(false)
                        .setAutoPlay(true)
                        .setShowController(true)
                        .setShowTopBar(true)
                        .setShowLock(false)
                        .setShowBack(true)
                        .setShowFullScreen(true)
                        .setShowProgress(true)
                        .setMute(true)
                        .setFullScreenListener(fullScreenListener).setVideoStateListener(videoStateListener);
                // The adapter gets the same player instance that every row shares.
                adapter.setVideoPlayer(videoPlayer);
                videoPlayer.setVideoCompletionListener(videoCompletionListener);
            }

            // Width percent is set from each tapped post, since the player is reused across posts.
            videoPlayer.setWidthPercent(item.getWidthPercent());

            if (adapter.hasHeader()) {
                position += 1;
            }

            videoPosition = position;

            // Stops the old playback only when another row is tapped while something plays;
            // tapping the playing row again leaves it running.
            if (position != playingPosition && videoPlayer.isPlaying()) {

                videoPlayer.stop();
                videoPlayer.release();
            }

            //不为默认值,即为之前放置处于播放状态的
            if (playingPosition != -1) {
                View lastCoverView = null;
                // The container's parent is the video frame of the previous row, and that frame's
                // parent is expected to hold the cover view that is shown again.
                ViewGroup lastContainer = (ViewGroup) videoContainer.getParent();
                if (lastContainer != null) {
                    lastContainer.removeAllViews();
                    View lastItem = (View) lastContainer.getParent();
                    if (lastItem != null && lastItem.findViewById(R.id.rel_video_bg) != null) {
                        lastCoverView = lastItem.findViewById(R.id.rel_video_bg);
                        lastCoverView.setVisibility(View.VISIBLE);
                    }

                }
            }

            //从原父容器中移除播放器容器
            if (videoContainer.getParent() != null) {
                ((ViewGroup) videoContainer.getParent()).removeAllViews();
            }

            // Requires the row at videoPosition to be bound on screen, which holds when the tap
            // came from that row.
            playingItemView = getRecyclerView().findViewHolderForAdapterPosition(videoPosition).itemView;
            if (videoContainer != null && videoPlayer != null) {
                View coverView = playingItemView.findViewById(R.id.rel_video_bg);
                coverView.setVisibility(View.GONE);
                FrameLayout videoLayout = (FrameLayout) playingItemView.findViewById(R.id.frl_video);
                videoLayout.removeAllViews();
                videoLayout.addView(videoContainer);
                // If the post has no media entry, the container is still placed but no URL or
                // cover is set.
                ImageInfoRespEntity entity1 = getCoverImage(item);
                if (Helper.isNotNull(entity1)) {
                    videoPlayer.setCoverMode(0);
                    videoPlayer.setTitle(item.getContent());
                    videoPlayer.setStartPosition(0);
                    videoPlayer.setUrl(entity1.getUrl());
                    // Each play with a media entry hands one more Removable to the parent.
                    bindParentScrollCallback();
                    ImageLoader.loadImage(getActivity(), entity1.getCoverUrl(), videoPlayer.getCoverView());
                }
            }

            playingPosition = position;
        }
    }

    /**
     * The callback pauses a playing video whenever the parent invokes it while another tab is
     * current. It always returns false, unlike the one-time callbacks in requestData and
     * showCachedList, which return true once they have applied their data.
     */
    private void bindParentScrollCallback() {
        //添加孙fragment播放器页面可移除函数，用于当fragment换页的时候触发
        ((DiscoverFragment) getParentFragment()).addRemovable(new DiscoverFragment.Removable() {
            @Override
            public boolean isRemovable() {
                if (itemPosition != ((DiscoverFragment) getParentFragment()).getCurrentTabIndex()) {
                    DebugLog.log("on page stop srolling 1 " + videoPlayer.isPlaying());
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 获取视频封面图，分别处理长文、转发和普通动态
     */
    private ImageInfoRespEntity getCoverImage(DynamicListItemRespEntity entity) {
        // Falls through by type: a type 7 post with no long-text videos fails the type 8 test too
        // and ends at its own media list. Returns null when no list has an entry.
        ImageInfoRespEntity imageInfoRespEntity = null;
        if (entity.getType() == 7 && entity.getLongTextInfo() != null
                && entity.getLongTextInfo().getVideoSerial() != null
                && entity.getLongTextInfo().getVideoSerial().size() > 0) {
            imageInfoRespEntity = entity.getLongTextInfo().getVideoSerial().get(0);
        } else if (entity.getType() == 8 && entity.getForwardMoment() != null
                && entity.getForwardMoment().getMediaSerials()
                != null && entity.getForwardMoment().getMediaSerials().size() > 0) {
            imageInfoRespEntity = entity.getForwardMoment().getMediaSerials().get(0);
        } else if (entity.getMediaSerials() != null && entity.getMediaSerials().size() > 0) {
            imageInfoRespEntity = entity.getMediaSerials().get(0);
        }
        return imageInfoRespEntity;
    }

    /**
     * 视频播放结束回调监听器
     */
    private OnVideoCompletionListener videoCompletionListener = new OnVideoCompletionListener() {
        @Override
        public void onCompletion(IVideoPlayer player) {
            // After completion the next playVideo skips the step that shows the previous row's
            // cover again.
            playingPosition = -1;
        }
    };

    /**
     * 全屏监听器
     */
    private OnFullScreenListener fullScreenListener = new OnFullScreenListener() {
        @Override
        public void fullScreen() {
            // fromFullScreen stops the onPause caused by launching the fullscreen activity from
            // pausing the video; fullScreenActive lets the later video-state broadcast put the
            // player back in its row.
            fromFullScreen = true;
            fullScreenActive = true;
            Intent intent = new Intent(getActivity(), FullScreenVideoActivityNew.class);
            intent.putExtra("VIDEO_PLAY_URL", videoPlayer.getUrl());
            // The player instance goes to the fullscreen activity through a static setter; only
            // its URL goes in the intent.
            FullScreenVideoActivityNew.setVideoPlay(videoPlayer);
            getActivity().startActivityForResult(intent, 0);
        }
    };

    /**
     * 播放状态监听器
     */
    private OnVideoStateListener videoStateListener = new OnVideoStateListener() {
        @Override
        public void onStateChanged() {
            // Every player state change reports the current shareItem through shareDynamic.
            shareDynamic();
        }
    };

    /**
     * 暂停视频
     */
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!fromFullScreen) {
            pauseVideo();
        } else {
            fromFullScreen = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared in case no onPause consumed it, so later pauses act normally.
        if (fromFullScreen) {
            fromFullScreen = false;
        }

        //重新绑定监听器,应用场景:全屏播放后返回小屏播放
        if (videoPlayer != null) {
            // The same player is given to FullScreenVideoActivityNew and DynamicDetailFragment
            // through static setters, so on return it is tied to this activity again and gets this
            // fragment's listeners.
            videoPlayer.attachActivity(getActivity());
            videoPlayer.setVideoStateListener(videoStateListener);
            videoPlayer.setFullScreenListener(fullScreenListener);
            videoPlayer.setVideoCompletionListener(videoCompletionListener);
        }

    }

    /**
     * 初始化二级分类头部视图
     * INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO
     */
    private void initSubCategoryHeader() {
        if (Helper.isNull(getActivity()) || Helper.isNull(categoryInfo) || Helper.isNull(categoryInfo.getSubClassList())
                || categoryInfo.getSubClassList().size() == 0) {
            hasSubCategories = false;
            return;
        }
        hasSubCategories = true;
        headerContainer = new FrameLayout(getContext());
        headerView = View.inflate(getActivity(), R.layout.fragment_interest_boutique_header, null);
        InnerRecyclerView recyclerView = findView(headerView, R.id.rcv_interest_boutique_header);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        InterestTagAdapter adapter = new InterestTagAdapter(getActivity(), this);
        // The tag selected at start is the default sub-category chosen in onCreate.
        adapter.setSelectedId(subClass);
        adapter.getDataList().clear();
        adapter.getDataList().addAll(categoryInfo.getSubClassList());
        recyclerView.setAdapter(adapter);

        recyclerView.setParentRecyclerView(getRecyclerView());
        recyclerView.setParentPullToRefreshLayout(getPullToRefreshLayout());

        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.addView(headerView, ll);
        this.adapter.setHeaderView(headerContainer);
    }

    /**
     * Switches the filter and fetches page one directly rather than through loadData(false), which
     * would show the old dataList. position must be a valid index into the sub-category list. The
     * cache key follows subClass, so each sub-category has its own cached first page.
     */
    private void selectSubCategory(int position) {
        if (Helper.isNull(getActivity()) || Helper.isNull(categoryInfo) || Helper.isNull(categoryInfo.getSubClassList())
                || categoryInfo.getSubClassList().size() == 0) {
            return;
        }
        position2 = "" + position;
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.release();
        }
        getRecyclerView().scrollToPosition(0);
        subClass = categoryInfo.getSubClassList().get(position)
                .getSubClass();
        adapter.setExtraKey(subClass);
        currentPage = 1;
        setStatus(10001);
        requestData();
    }

    /**
     * 获取数据
     */
    private void loadData(boolean showLoadingUi) {
        // true always asks the network; false first tries the in-memory dataList.
        if (showLoadingUi) {
            requestData();
        } else {
            showCachedList();
        }
    }

    /**
     * Sends page, category, sub-category, source values and last_id, which is 0 on page one.
     * Offline it shows a toast and goes to loadCache without a request.
     */
    private void requestData() {
        if (NetworkHelper.isNetworkAvailable(getContext())) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("page", currentPage).put("tag_class", tagClass)
                        .put("sub_class", subClass)
                        .put("from", sourceFrom)
                        .put("pos1", sourcePosition)
                        .put("pos2", position2)
                        .put("last_id", "" + getLastId());
            } catch (Exception ex) {
                // A failed put only leaves that key out; the request is still sent.
                ex.printStackTrace();
            }
            getForResult(ApiPaths.INTEREST_BOUTIQUE_CHOICE, jo.toString(), new ResponseCallback<SquareInterestBoutiqueChoiceRespEntity>(
                            SquareInterestBoutiqueChoiceRespEntity.class
                    ) {

                        @Override
                        public boolean onData(final SquareInterestBoutiqueChoiceRespEntity resp) {
                            boolean deferred = false;
                            if (getParentFragment() != null && getParentFragment() instanceof DiscoverFragment) {
                                int currentPosition = ((DiscoverFragment) getParentFragment()).getCurrentTabIndex();
                                // Shown at once only when the parent's isRemovable returns false
                                // and this tab is current. For example, data for tab 2 arriving
                                // while tab 0 is shown is parked in a callback that applies it and
                                // returns true once tab 2 is current and isRemovable is false.
                                deferred = !((DiscoverFragment) getParentFragment()).isRemovable() && itemPosition == currentPosition ? false : true;
                            }
                            if (deferred) {
                                ((DiscoverFragment) getParentFragment()).addRemovable(new DiscoverFragment.Removable() {
                                    @Override
                                    public boolean isRemovable() {
                                        int tabIndex = ((DiscoverFragment) getParentFragment()).getCurrentTabIndex();
                                        if (tabIndex == itemPosition && !((DiscoverFragment) getParentFragment()).isRemovable()) {
                                            handleResponse(resp);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                handleResponse(resp);
                            }
                            return true;
                        }

                        @Override
                        public boolean onErrorCode(int code) {
                            // A failed later page only lowers the page counter; a failed first
                            // page shows the cached copy.
                            loadCache();
                            return false;
                        }

                    }
            );
        } else {
            ActivityHelper.showToast("网络不给力，请检查网络！");
            loadCache();
        }
    }
    
    /**
     * Only page one is cached, so the cache always holds the newest first page for this key.
     */
    private void handleResponse(SquareInterestBoutiqueChoiceRespEntity resp){
    	if (currentPage == 1) {
            saveCache(resp);
        }
    	DebugLog.log("handle page --- > " + currentPage + " " + resp.getHasMore() + " " + itemPosition + " " + (dataList == null ? null : dataList.size()) + " " + resp.getItemList().size());
        updateList(resp);

        // On the last page a download footer is added only when tagClass is "1"; other categories
        // keep whatever footer they had. Pages with more to come remove the footer.
        if (resp.getHasMore() == 0) {
            if (TextUtils.equals(tagClass, "1") && adapter != null && Helper.isNotNull(getActivity())) {
                adapter.setFooterView(createFooterView());
            }
        } else {
            if (adapter != null && Helper.isNotNull(getActivity()))
                adapter.setFooterView(null);
        }
    }

    /**
     * Tapping the footer opens the download screen with code 5.
     */
    private View createFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.layout_dynamic_footer_view, null);
        footerView.findViewById(R.id.lin_dynamic_detail_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDownloadHelper.getInstance().startDownloadActivity(getActivity(), 5);
            }
        });
        return footerView;

    }

    /**
     * For a later page it lowers the counter and resets the pull layout, leaving the list as is: a
     * failed load of page 3 sets the counter back to 2. On page one the cached response replaces
     * the list, and a missing cache ends in the empty status.
     */
    private void loadCache() {
        if (currentPage > 1) {
            currentPage--;
            getPullToRefreshLayout().setState(0);
            return;
        }
        SquareInterestBoutiqueChoiceRespEntity resp = readCache();
        updateList(resp);
    }

    /**
     * Returns null when nothing is stored under this category's key; otherwise parses the stored
     * JSON.
     */
    public SquareInterestBoutiqueChoiceRespEntity readCache() {
        String cache = PreferencesHelper
                .getInstance("CHACHE_DISCOVER_BOUTIQUE").getString(getCacheKey(), "");
        SquareInterestBoutiqueChoiceRespEntity resp = null;
        if (!TextUtils.isEmpty(cache)) {
            resp = JsonHelper2
                    .fromJson(cache, SquareInterestBoutiqueChoiceRespEntity.class);
        }
        return resp;
    }

    /**
     * Joins a fixed prefix, tagClass and, when present, subClass; with tagClass "1" and subClass
     * "5" the prefix is followed by "15".
     */
    public String getCacheKey() {
        String cacheKey = "";
        cacheKey += "CHACHE_DISCOVER_BOUTIQUE";
        cacheKey += tagClass;
        if (!TextUtils.isEmpty(subClass)) {
            cacheKey += subClass;
        }
        return cacheKey;
    }

    /**
     * A null response is not stored, so an earlier cached copy survives.
     */
    public void saveCache(SquareInterestBoutiqueChoiceRespEntity resp) {
        if (!Helper.isNull(resp)) {
            Gson gson = new Gson();
            String jsString = gson
                    .toJson(resp, SquareInterestBoutiqueChoiceRespEntity.class);
            PreferencesHelper.getInstance("CHACHE_DISCOVER_BOUTIQUE").putString(getCacheKey(),
                    jsString);
        }
    }

    /**
     * 获取最后一次加载完成 的项目的id,若没有加载任何项目或为第一页,则返回0
     *
     * @return
     */
    private int getLastId() {
        // Reads the adapter's list, not dataList; after a first page of 20 posts, page two sends
        // the id of the 20th post.
        if (adapter.getDataList().size() == 0 || currentPage <= 1) {
            return 0;
        }
        return adapter.getDataList().get(adapter.getDataList().size() - 1)
                .getId();
    }

    /**
     * 刷新动态列表
     *
     * @param response
     */
    private void updateList(SquareInterestBoutiqueChoiceRespEntity response) {
        // A null response or item list sets the empty status and leaves the pull layout untouched.
        // Page one replaces both lists and redraws everything; later pages append and notify only
        // the new range, shifted by one for the header. With a header, 20 posts and 10 new ones,
        // the insert is reported at 21 for 10 rows. An empty but non-null list still counts as
        // success.
        if (Helper.isNull(response)) {
            setStatus(10005);

        } else if (Helper.isNull(response.getItemList())) {
            setStatus(10005);
        } else {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            if (currentPage == 1) {
                dataList.clear();
                adapter.getDataList().clear();
                adapter.getDataList().addAll(response.getItemList());
                dataList.addAll(response.getItemList());
                adapter.notifyDataSetChanged();
            } else {
                int insertStart = adapter.getDataList().size();
                dataList.addAll(response.getItemList());
                adapter.getDataList().addAll(response.getItemList());
                if (adapter.hasHeader()) {
                    adapter.notifyItemRangeInserted(insertStart + 1, response.getItemList().size());
                } else {
                    adapter.notifyItemRangeInserted(insertStart, response.getItemList().size());
                }
            }
            setStatus(10006);
            if (Helper.isNull(response) || 0 == response.getHasMore()) {
                // State 6 is set when the server reports no more pages, and state 0 otherwise.
                getPullToRefreshLayout().setState(6);
            } else {
                getPullToRefreshLayout().setState(0);
            }
        }
    }

    /**
     * Uses the in-memory copy when it has posts and applies it under the same deferral rule as
     * requestData; with nothing in memory it fetches.
     */
    private void showCachedList() {
        if (dataList != null && dataList.size() > 0) {
            setStatus(10006);
            boolean deferred = false;
            if (getParentFragment() != null && getParentFragment() instanceof DiscoverFragment) {
                int currentPosition = ((DiscoverFragment) getParentFragment()).getCurrentTabIndex();
                deferred = !((DiscoverFragment) getParentFragment()).isRemovable() && itemPosition == currentPosition ? false : true;
            }
            if (deferred) {
                ((DiscoverFragment) getParentFragment()).addRemovable(new DiscoverFragment.Removable() {
                    @Override
                    public boolean isRemovable() {
                        int tabIndex = ((DiscoverFragment) getParentFragment()).getCurrentTabIndex();
                        if (tabIndex == itemPosition && !((DiscoverFragment) getParentFragment()).isRemovable()) {
                            restoreList();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                restoreList();
            }
        } else {
            requestData();
        }
    }

    /**
     * Copies dataList into the adapter so both lists hold the same posts again.
     */
    private void restoreList() {
        adapter.getDataList().clear();
        adapter.getDataList().addAll(dataList);
        adapter.notifyDataSetChanged();
    }

    private void sendUpAction(int position, DynamicListItemRespEntity item) {
        // Returns early once the fragment is detached from its activity.
        if (Helper.isNull(getActivity())) {
            return;
        }
        AppDownloadHelper.getInstance().shareToApp(getActivity(), 7, "" + item.getId(), "" + item.getUserId());
    }

    /**
     * 打开用户信息
     */
    private void openProfile(DynamicListItemRespEntity dynamicInfo) {
        if (Helper.isNull(getActivity())) {
            return;
        }
        AppDownloadHelper.getInstance().shareToApp(getActivity(), 3, "" + dynamicInfo.getId(), "" + dynamicInfo.getUserId());
    }

    /**
     * Requires shareItem to have been set by a share action or by playVideo.
     */
    private void shareDynamic() {
        AppDownloadHelper.getInstance().shareToApp(getActivity(), 9, "" + shareItem.getId(), "" + shareItem.getUserId());
    }

    /**
     * 打开动态详情
     *
     * @param entity
     */
    private void openDynamicDetail(DynamicListItemRespEntity entity) {
        // fromFullScreen keeps the onPause caused by the new activity from pausing the video,
        // while clearing fullScreenActive makes the later video-state broadcast return early. The
        // playing row's cover is shown again, and the shared player goes to DynamicDetailFragment
        // through its static setter, with the play state in the bundle only when a player exists.
        FragmentActivity activity = getActivity();
        if (Helper.isNull(activity) || Helper.isNull(entity)) return;
        fromFullScreen = true;
        fullScreenActive = false;
        if (playingItemView != null) {
            View coverView = playingItemView.findViewById(R.id.rel_video_bg);
            if (Helper.isNotNull(coverView)) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
        Intent intent = new Intent(activity, ContentActivity.class);
        intent.putExtra("FRG_NAME", DynamicDetailFragment.class.getName());
        DynamicDetailFragment.setVideoPlayer(videoPlayer);
        if (sourceFrom == 1) {
        }
        Bundle bundle = new Bundle();
        bundle.putString("DYNAMIC_ID", String.valueOf(entity.getId()));
        bundle.putParcelable("DYNAMIC_INFO", entity);
        bundle.putBoolean("INTEREST_CIRCLE_DYNAMIC", true);
        bundle.putBoolean("INTEREST_FORM_CIRCLE_DYNAMIC", true);
        if (videoPlayer != null) {
            bundle.putBoolean("EXTRA_IS_PLAYING", videoPlayer.isPlaying());
        }
        intent.putExtra("FRG_BUNDLE", bundle);
        startActivity(intent);

    }

    /**
     * 进行投票
     *
     * @param entity
     */
    private void voteDynamic(DynamicListItemRespEntity entity) {
        // Sends the post id and the choice already stored in its vote info; any result is ignored.
        // Requires getVoteInfo to be non-null.
        if (Helper.isNull(getActivity()) || Helper.isNull(entity)) {
            return;
        }

        DynamicVoteReqEntity params = new DynamicVoteReqEntity();
        params.setMomentId(entity.getId());
        params.setVoteOption(entity.getVoteInfo().getMyChoice());
        postForResult(ApiPaths.DYNAMIC_VOTE, JsonHelper2.toJson(params), new ResponseCallback<ApiResult>(ApiResult.class) {
            @Override
            public boolean onData(ApiResult data) {
                return false;
            }

            @Override
            public boolean onErrorCode(int code) {
                return false;
            }
        });
    }

    /**
     * 提交多选投票
     *
     * @param entity
     */
    private void submitVoteTags(DynamicListItemRespEntity entity) {
        if (Helper.isNull(getActivity()) || Helper.isNull(entity)) {
            return;
        }

        DynamicTagsReqEntity params = new DynamicTagsReqEntity();
        params.setMomentId(entity.getId());
        // Joins the chosen options with commas and no trailing comma: ["a","b","c"] gives "a,b,c",
        // and an empty list gives "". Requires getListVoteInfo and its options to be non-null; the
        // result is ignored.
        List<String> tags = entity.getListVoteInfo().getChooseOptions();
        String tagString = "";
        for (int i = 0; i < tags.size(); i++) {
            tagString += tags.get(i);
            if (!(i == tags.size() - 1)) {
                tagString = tagString.concat(",");
            }
        }
        params.setListVoteOption(tagString);
        postForResult(ApiPaths.DYNAMIC_VOTE_LIST, JsonHelper2.toJson(params), new ResponseCallback<ApiResult>(ApiResult.class) {
            @Override
            public boolean onData(ApiResult data) {

                return false;
            }

            @Override
            public boolean onErrorCode(int code) {
                return false;
            }
        });
    }

    /**
     * 地址点击，暂无处理
     *
     * @param entity
     */
    private void openAddress(DynamicListItemRespEntity entity) {
        if (Helper.isNull(getActivity()) || Helper.isNull(entity)) {
            return;
        }
    }

    /**
     * 打开链接
     */
    private void openLink(DynamicListItemRespEntity entity) {
        // Only the first link of a post is used. A validity check runs in the background first; a
        // valid link opens DynamicWebFragment in ContentActivity, and an invalid one shows a
        // prompt naming its title and URL.
        if (Helper.isNull(getActivity()) || Helper.isNull(entity) ||
                entity.getLinkInfo() == null || entity.getLinkInfo().isEmpty()) {
            return;
        }
        if (sourceFrom == 1) {
        }
        final LinkInfoRespEntity linkInfo = entity.getLinkInfo().get(0);
        if (Helper.isNull(linkInfo)) {
            return;
        }

        final String url = linkInfo.getUrl();

        if (canOpenLink) {
            if (NetworkHelper.isNetworkAvailable(getContext())) {
                checkLinkValid(url, new LinkCheckCallback() {
                    @Override
                    public void onChecked(boolean valid) {
                        canOpenLink = true;
                        if (valid) {
                            Intent intent = new Intent(getActivity(), ContentActivity.class);
                            intent.putExtra("FRG_NAME", DynamicWebFragment.class.getName());
                            Bundle bundle = new Bundle();
                            bundle.putString("WEB_PAGE_URL", url);
                            bundle.putString("WEB_PAGE_TITLE", linkInfo.getTitle());
                            bundle.putParcelable("WEB_PAGE_DYNAMIC", entity);
                            intent.putExtra("FRG_BUNDLE", bundle);
                            startActivity(intent);
                        } else {
                            PromptDialog promptDialog = new PromptDialog(linkInfo.getTitle() + ":" + url + "是无效链接");
                            promptDialog.show(getChildFragmentManager());
                        }
                    }
                });
            } else {
                ActivityHelper.showToast("网络不给力，请检查网络！");
            }
        }
    }

    /**
     * The check runs on an AsyncTask: a null or empty URL, a malformed URL or any connection error
     * gives false; response codes 200, 301 and 302 give true. HttpURLConnection follows
     * same-protocol redirects on its own, so those report the final page's code. The callback runs
     * on the main thread in onPostExecute.
     */
    public void checkLinkValid(final String url, final LinkCheckCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                canOpenLink = false;
                if (url == null || url.length() <= 0) {
                    return false;
                }

                try {
                    URL url1 = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                    int code = con.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_PERM ||
                            code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null) {
                    callback.onChecked(aBoolean);
                }
            }
        };

        task.execute();
    }


    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        IntentFilter filter = null;
        if (stateReceiver == null) {
            stateReceiver = new DynamicBroadcastReceiver();
            filter = new IntentFilter();
            filter.addAction("ACTION_UPDATE_VIDEO_STATE");
            filter.addAction("DYNAMIC_CREATE_SUCCESS");
            filter.addAction("DYNAMIC_DELETE_SUCCESS");
        }
        getContext().registerReceiver(stateReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver, filter);
    }

    /**
     * 解除广播接收器
     */
    private void unregisterReceivers() {
        // Undoes both registrations made in registerReceivers.
        if (stateReceiver != null) {
            getContext().unregisterReceiver(stateReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
        }
    }

    /**
     * 动态相关广播接收器
     */
    private class DynamicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("video state changed --- >" + intent.getAction());
            // After fullscreen the shared player gets this fragment's listeners and display
            // settings again and is put back in the last playing row if it is playing or in state
            // 335 or 336; otherwise that row shows its cover. Portrait orientation is then
            // requested.
            if ("ACTION_UPDATE_VIDEO_STATE".equals(intent.getAction()) && intent != null) {
                if (videoPlayer != null) {
                    // Returning here also skips the portrait request below, so a return from the
                    // detail page changes nothing.
                    if (!fullScreenActive) {
                        return;
                    }

                    videoPlayer.setVideoCompletionListener(videoCompletionListener);
                    videoPlayer.setFullScreenListener(fullScreenListener);

                    videoPlayer.setAutoPlay(true);
                    videoPlayer.setShowController(true);
                    videoPlayer.setMute(true);
                    videoPlayer.attachActivity(getActivity());
                    videoPlayer.setScaleType(6);
                    if (playingItemView != null) {
                        View coverView = playingItemView.findViewById(R.id.rel_video_bg);
                        final FrameLayout videoLayout = (FrameLayout) playingItemView.findViewById(R.id.frl_video);

                        if (coverView == null || videoLayout == null || videoPlayer == null) {
                            return;
                        }

                        if (videoPlayer.isPlaying() || videoPlayer.getPlayState() == 335 || videoPlayer.getPlayState() == 336) {
                            coverView.setVisibility(View.GONE);
                            if (videoContainer.getParent() != null) {
                                ((ViewGroup) videoContainer.getParent()).removeAllViews();
                            }
                            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            videoLayout.addView(videoContainer, ll);
                        } else {
                            coverView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // A new post resets to page one and releases the player but starts no load; the next
            // load fetches page one. A deleted post reloads at once unless skipDeleteRefresh is
            // set.
            if ("DYNAMIC_CREATE_SUCCESS".equals(intent.getAction())) {
                skipDeleteRefresh = false;
                currentPage = 1;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.release();
                }
            } else if ("DYNAMIC_DELETE_SUCCESS".equals(intent.getAction())) {
                if (!skipDeleteRefresh) {
                    skipDeleteRefresh = false;
                    currentPage = 1;
                    if (videoPlayer != null) {
                        videoPlayer.pause();
                        videoPlayer.release();
                    }
                    loadData(true);
                }
            }

        }
    }
}
