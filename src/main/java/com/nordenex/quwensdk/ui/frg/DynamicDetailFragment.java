/*
 * Shows one post's detail screen as a pull-to-refresh list. The list has a header item built for
 * the post's type, the first comments as its body, and a footer with up to three recommended
 * entries. onContentViewCreated starts loading: loadDetail posts the id, replaces dynamicInfo,
 * builds the footer and binds the header, then chains loadComments to fill the adapter. BaseItem
 * and its subclasses fill the header's media area through small DynamicItemView holders. The video
 * holders, playVideo and VideoStateReceiver share the static videoPlayer, the playerContainer view
 * and the static returningFromFullScreen flag. Vote changes set dataChanged, which makes onPause
 * broadcast the updated entity, and onDestroy unregisters the receiver and releases the player.
 */
package com.nordenex.quwensdk.ui.frg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnVideoStateListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.IMediaPlayer;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;
import com.nordenex.base.util.DebugLog;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.base.widget.Toolbar;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.AppDownloadHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.api.ApiConstants;
import com.nordenex.quwensdk.entity.json.req.DynamicTagsReqEntity;
import com.nordenex.quwensdk.entity.json.req.DynamicVoteReqEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicCommentItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicCommentListRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicDetailFootEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicDetailRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicDocumentRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicTransitMeetRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicTransitTopicRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.PraiseUserInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.TopicRelResopEntity;
import com.nordenex.quwensdk.entity.json.resp.VoteListItemInfoRespEntity;
import com.nordenex.quwensdk.ui.act.DetailActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.adapter.DynamicCommentAdapter;
import com.nordenex.quwensdk.ui.adapter.PraiseUserAdapter;
import com.nordenex.quwensdk.ui.base.BaseActivity;
import com.nordenex.quwensdk.ui.base.BasePullToRefreshListFragment;
import com.nordenex.quwensdk.ui.dialog.InputDialog;
import com.nordenex.quwensdk.ui.dialog.PromptDialog;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicCommentOperate;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.impl.LinkCheckCallback;
import com.nordenex.quwensdk.ui.widgets.ActionSheetDialog;
import com.nordenex.quwensdk.ui.widgets.ClearEditText;
import com.nordenex.quwensdk.ui.widgets.CollapsibleTextViewLength;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.FlowLayout;
import com.nordenex.quwensdk.ui.widgets.GridImageView;
import com.nordenex.quwensdk.ui.widgets.LinkListView;
import com.nordenex.quwensdk.ui.widgets.SexAgeView;
import com.nordenex.quwensdk.ui.widgets.ShowDocumentLayout;
import com.nordenex.quwensdk.ui.widgets.VideoRelativeLayout;
import com.nordenex.quwensdk.ui.widgets.VoteOptionsView;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.utils.DensityUtils;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance acts as click handler, comment callback, empty handler and both vote listeners, so
 * adapters, holders and widgets all call back into the same fragment state. The lifecycle order
 * matters: onCreate reads the arguments and registers the receiver. onContentViewCreated builds
 * the list and starts loading. onPause and onResume hand the shared player back and forth, and
 * onDestroy undoes the registration and releases the player.
 */
public class DynamicDetailFragment extends BasePullToRefreshListFragment implements View.OnClickListener, IDynamicCommentOperate, ClearEditText.OnEmptyHandler, VoteView.VoteResultListener, DynamicVoteListView.ItemActionListener {
    /**
     * The comment page number is 1-based and sent as the "page" field. Pull-to-refresh resets it
     * to 1 and load-more increments it. loadComments clears the adapter list only when the value
     * is 1, so a refresh replaces the comments while later pages append to them.
     */
    private int pageIndex = 1;
    /**
     * Holds the arguments' entity at first, then the server entity once loadDetail succeeds. Click
     * handlers, footer building and playVideo all read this field, so it must be non-null before
     * those paths run.
     */
    private DynamicListItemRespEntity dynamicInfo;
    private String dynamicId;
    private DynamicCommentAdapter adapter;
    /**
     * Created at most once per fragment by createContentItem, either from the arguments or from
     * the first detail response, and then reused: later loads only call bindDynamicItem on it
     * again.
     */
    private BaseItem contentItem;
    private TextView goToTopicView;
    private ActionSheetDialog actionSheet;
    private PraiseUserAdapter praiseAdapter;
    private List<PraiseUserInfoRespEntity> praiseUsers;
    /**
     * Stays -1 until a comment's "more" operation records the adapter position that was tapped.
     */
    private int selectedCommentPos = -1;
    private ArrayList<PhotoInfo> photoInfos = new ArrayList();
    /**
     * Set to true by both vote callbacks. Nothing in this class resets it, so once a vote happens,
     * every later onPause broadcasts the current entity.
     */
    private boolean dataChanged = false;
    private VideoStateReceiver stateReceiver;
    /**
     * Points at the root view of the most recently constructed VideoHolder, because each
     * VideoHolder constructor assigns it. playVideo and VideoStateReceiver look up rel_video_bg
     * and frl_video inside it to place the player.
     */
    public View playerContainer;
    /**
     * The layout the VideoPlayerView was built on. It is inflated lazily in playVideo, or replaced
     * with the player's root view by VideoStateReceiver when a playing player is moved back into
     * this screen.
     */
    private View videoPlayerView;

    /**
     * Static, so it is shared by every instance of this fragment. While true, onPause skips
     * pausing so playback continues across the switch to the full-screen activity. onResume sets
     * it back to false.
     */
    private static boolean returningFromFullScreen = false;
    private boolean isVideoPlaying;
    /**
     * Static and shared by every instance and by FullScreenVideoActivityNew. It can outlive one
     * fragment, so a new fragment may find a player already created and attach it instead of
     * building one.
     */
    private static VideoPlayerView videoPlayer;

    /**
     * Lets another screen hand a player back to this class. Setting the flag makes the next
     * onPause leave playback running until onResume clears the flag again.
     */
    public static void setVideoPlayer(VideoPlayerView videoPlayer) {
        DynamicDetailFragment.videoPlayer = videoPlayer;
        returningFromFullScreen = true;
    }

    private int cancelTopicId;
    private boolean canCancelTop;
    /**
     * The comment passed in the arguments. loadComments copies it into highlightedComment 500 ms
     * after each comment page arrives.
     */
    private DynamicCommentItemRespEntity commentInfo;
    private TopicRelResopEntity topicInfo;
    private DynamicCommentItemRespEntity highlightedComment;

    /**
     * Gates openLink. The background link check sets it to false and the result callback restores
     * it to true, so taps that arrive while it is false return without opening anything.
     */
    private boolean linkCheckEnabled = true;

    /**
     * This empty listener is still re-attached in playVideo, onResume and the receiver, so the
     * shared player always holds this fragment's instance rather than one from another screen.
     */
    private IMediaPlayer.OnVideoCompletionListener videoCompletionListener = new IMediaPlayer.OnVideoCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
        }
    };

    /**
     * The flag is set before the activity starts, so the onPause caused by the new activity does
     * not pause playback. The static player is handed to FullScreenVideoActivityNew before launch.
     * The launch goes through the hosting activity, so any result is delivered to the activity
     * rather than to this fragment.
     */
    private OnFullScreenListener fullScreenListener = new OnFullScreenListener() {
        @Override
        public void fullScreen() {
            DynamicDetailFragment.returningFromFullScreen = true;
            Intent intent = new Intent(getActivity(), FullScreenVideoActivityNew.class);
            FullScreenVideoActivityNew.setVideoPlay(videoPlayer);
            getActivity().startActivityForResult(intent, 0);
        }
    };

    /**
     * Forwards the player's share request to onShareClicked, the same handler the share text view
     * uses.
     */
    private OnVideoStateListener videoStateListener = new OnVideoStateListener() {
        @Override
        public void onShareRequested() {
            onShareClicked();
        }
    };

    /**
     * Reads every argument the screen uses. EXTRA_IS_PLAYING defaults to false and decides whether
     * VideoHolder reuses a running player. Receivers are registered only when arguments exist, so
     * stateReceiver stays null otherwise, and unregisterReceivers then does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (!Helper.isNull(args)) {
            dynamicId = args.getString("DYNAMIC_ID");
            dynamicInfo = args.getParcelable("DYNAMIC_INFO");
            commentInfo = args.getParcelable("DYNAMIC_COMMENT_INFO");
            topicInfo = args.getParcelable("DYNAMIC_DETAIL_TOPOIC_INFO");
            canCancelTop = args.getBoolean("extra_can_cancel_top");
            cancelTopicId = args.getInt("extra_cancel_topic_id");
            isVideoPlaying = args.getBoolean("EXTRA_IS_PLAYING", false);
            registerReceivers();
        }
    }

    /**
     * Runs four steps in order: hide the keyboard, broadcast the changed entity, pause the video
     * unless going full screen, then call super.
     */
    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (Helper.isNotNull(activity)) {
            // The soft keyboard is hidden through the window token of whichever view currently has
            // focus. When nothing has focus there is no token to use, so this step is skipped.
            View focus = getActivity().getWindow().getDecorView().findFocus();
            if (Helper.isNotNull(focus)) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        // The whole entity goes out under DYNAMIC_ITEM_ENTITY in a local broadcast, so list
        // screens can replace their copy with one call. Nothing is sent when no vote was made.
        if (Helper.isNotNull(activity) && Helper.isNotNull(dynamicInfo) && dataChanged) {
            Intent intent = new Intent("DYNAMIC_INFO_UPDATE");
            intent.putExtra("DYNAMIC_ITEM_ENTITY", dynamicInfo);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
        // When the flag is set, the pause is skipped so the full-screen activity receives a player
        // that is still playing.
        if (!DynamicDetailFragment.returningFromFullScreen) {
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_native_detail, container, false);
    }

    /**
     * The retry button on the no-network view is routed through onClick, which calls loadDetail
     * again.
     */
    @Override
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateInvalidNetworkView(inflater, container, savedInstanceState);
        view.findViewById(R.id.btn_invalid_network).setOnClickListener(this);
        return view;
    }

    /**
     * The adapter is kept in a field because the header, the footer and the comment data list are
     * all written through it later.
     */
    @Override
    protected RecyclerAdapter createAdapter() {
        adapter = new DynamicCommentAdapter(getActivity(), this);
        return adapter;
    }

    /**
     * Maps the post type to a header class and stores it in contentItem as a side effect. The
     * mapping is: 0 and 1 give CircleHiddenItem, 2 CircleGridItem, 3 CircleVideoItem, 4
     * CircleLinkItem, 5 CirclePhotoItem, 6 CircleVoteItem, 7 CircleDocumentItem, 8 TransitItem, 9
     * MeetTransitItem and 10 TopicTransitItem. Any other value gets a plain BaseItem. The method
     * returns only the view, so callers then bind through contentItem.
     */
    private View createContentItem() {
        switch (dynamicInfo.getType()) {
            case 0:
            case 1:
                contentItem = new CircleHiddenItem();
                break;
            case 2:
                contentItem = new CircleGridItem();
                break;
            case 3:
                contentItem = new CircleVideoItem();
                break;
            case 4:
                contentItem = new CircleLinkItem();
                break;
            case 5:
                contentItem = new CirclePhotoItem();
                break;
            case 6:
                contentItem = new CircleVoteItem();
                break;
            case 7:
                contentItem = new CircleDocumentItem();
                break;
            case 8:
                contentItem = new TransitItem();
                break;
            case 9:
                contentItem = new MeetTransitItem();
                break;
            case 10:
                contentItem = new TopicTransitItem();
                break;
            default:
                contentItem = new BaseItem();
                break;
        }

        return contentItem.getItemView();
    }

    /**
     * Inflates one row per recommended entry, at most three, and ends with the fixed download
     * footer from createFooterView. dynamicInfo must already hold the server entity, because its
     * recommend list is read directly.
     */
    private View buildFooter() {
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dynamic_footerview, null, false);
        LinearLayout llContentView = (LinearLayout) footerView.findViewById(R.id.ll_quwen_content_footerview);
        List<DynamicDetailFootEntity> footerList = dynamicInfo.getRecommendList();
        // The loop stops at three entries or at the end of the list, whichever comes first. With
        // five entries, rows 0 to 2 are shown. With two entries, only rows 0 and 1 are shown.
        for (int i = 0; i < 3 && i < footerList.size(); i++) {
            final DynamicDetailFootEntity footEntity = footerList.get(i);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dynamic_footerview, null, false);
            llContentView.addView(itemView);
            bindFooterItem(itemView, footEntity);
            // A 1-pixel divider with 10 dp margins follows rows 0 and 1 only. Five entries produce
            // dividers after rows 0 and 1, while two entries also leave a divider after the last
            // row.
            if (i < 2) {
                ImageView view = new ImageView(getActivity());
                view.setBackgroundResource(R.color.color_eeeeee);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
                param.topMargin = DensityUtils.dip2px(getActivity(), 10);
                param.bottomMargin = DensityUtils.dip2px(getActivity(), 10);
                llContentView.addView(view, param);
            }
        }
        LinearLayout llFooterView = (LinearLayout) footerView.findViewById(R.id.ll_quwen_footerview);
        llFooterView.addView(createFooterView());
        return footerView;
    }

    /**
     * Binds one recommended row: image, title and play icon. The time label is always hidden.
     * Tapping the row calls shareToApp with code 10 and the entry's news id.
     */
    private void bindFooterItem(View itemView, final DynamicDetailFootEntity footerList) {
        PhotoImageView imvNews1 = (PhotoImageView) itemView.findViewById(R.id.imvNews1);
        TextView txvNewsTitle1 = (TextView) itemView.findViewById(R.id.txvNewsTitle1);
        TextView txvNewsTimeLabel1 = (TextView) itemView.findViewById(R.id.txvNewsTimeLabel1);
        txvNewsTimeLabel1.setVisibility(View.GONE);
        RelativeLayout rlNews1 = (RelativeLayout) itemView.findViewById(R.id.rlNews1);
        ImageView imvNewsExpressPlayIcon1 = (ImageView) itemView.findViewById(R.id.imvNewsExpressPlayIcon1);
        TextView txvNewsExpressPlayTime1 = (TextView) itemView.findViewById(R.id.txvNewsExpressPlayTime1);

        imvNews1.setTextScale(0.6F);
        DebugLog.log("get footerList --- > uri : " + footerList.getType() + " " + footerList.getVideoFlag() + " " + footerList.getImageUrl());
        String footerUrl = footerList.getImageUrl();
        // An image path that already starts with "http" (including https) is used unchanged. Any
        // other value, such as a relative path, is prefixed with a fixed static host before
        // loading.
        if (footerUrl.startsWith("http")) {
            footerUrl = footerList.getImageUrl();
        } else {
            footerUrl = "http://static.media.example/" + footerList.getImageUrl();
        }
        ImageLoader.loadImage(getActivity(), footerUrl, imvNews1);
        txvNewsTitle1.setText(footerList.getTitle());
        rlNews1.setVisibility(View.VISIBLE);
        rlNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDownloadHelper.getInstance().shareToApp(getActivity(), 10, footerList.getNewsId(), null);
            }
        });
        // Both type and videoFlag are strings parsed with Integer.parseInt, so they must hold
        // numeric text. The play icon shows when the type is 3 or the video flag is 1, and is
        // hidden otherwise.
        if (Integer.parseInt(footerList.getType()) == 3 || Integer.parseInt(footerList.getVideoFlag()) == 1) {
            imvNewsExpressPlayIcon1.setVisibility(View.VISIBLE);
        } else {
            imvNewsExpressPlayIcon1.setVisibility(View.GONE);
        }
    }

    /**
     * The download footer's click lands in onClick, which opens the download activity with code 5.
     */
    private View createFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.layout_dynamic_footer_view, null);
        footerView.findViewById(R.id.lin_dynamic_detail_footer).setOnClickListener(this);
        return footerView;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Refresh restarts the whole chain: loadDetail, then loadComments. Load-more fetches only the
     * next comment page.
     */
    @Override
    protected PullToRefreshLayout.OnRefreshListener createOnRefreshListener() {
        return new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The page must be 1 before loadDetail runs, because loadDetail chains into
                // loadComments, and that call clears the old comments only on page 1.
                pageIndex = 1;
                pauseVideo();
                loadDetail();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The index is advanced before the request, so the request carries the next page
                // number. For example, after page 1, the request asks for page 2.
                pageIndex++;
                loadComments();
            }
        };
    }

    /**
     * Shows what the arguments already provide straight away, then always asks the server for
     * fresh detail.
     */
    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        setupToolbar();
        setupListLayout(contentView);
        initEmptyHook();
        // The header is built from the argument entity so content appears before the network
        // responds. Type 7 and a missing entity skip this step, and loadDetail then creates the
        // header once the server answers.
        if (Helper.isNotNull(dynamicInfo) && dynamicInfo.getType() != 7) {
            adapter.setHeaderView(createContentItem());
            contentItem.bindDynamicItem(dynamicInfo);
        } else {
            super.setStatus(10001);
        }
        loadDetail();
    }

    /**
     * For user_detail the comment argument is not used: openUserDetail reads the post and author
     * ids from dynamicInfo. For "more", the position is recorded first so it can be read after the
     * detail is shown.
     */
    @Override
    public void onCommentOperate(Operate operate, DynamicCommentItemRespEntity commentInfo, int pos) {
        switch (operate) {
            case user_detail:
                openUserDetail(commentInfo);
                break;
            case more:
                selectedCommentPos = pos;
                showCommentDetail(commentInfo);
                break;
        }
    }


    /**
     * The action sheet is dismissed before dispatching, so any tap that reaches this handler
     * closes an open sheet. Branches with empty bodies do nothing beyond that dismissal.
     */
    @Override
    public void onClick(View v) {
        dismissActionSheet();
        int id = v.getId();
        if (id == R.id.btn_dynamic_detail_send) {
        } else if (id == R.id.imb_toolbar_right) {
            onToolbarRightClicked(v);
        } else if (id == R.id.txv_dynamic_detail_share) {
            onShareClicked();
        } else if (id == R.id.txv_dynamic_detail_delete) {
            confirmDelete();
        } else if (id == R.id.cancel_top) {
            cancelTop();
        } else if (id == R.id.txv_dynamic_detail_report) {
        } else if (id == R.id.imv_circle_dynamic_list_up_more) {
            onUpMoreClicked();
        } else if (id == R.id.txv_circle_dynamic_list_up) {
            AppDownloadHelper.getInstance().shareToApp(getActivity(), 7, "" + dynamicInfo.getId(), "" + dynamicInfo.getUserId());
        } else if (id == R.id.btn_invalid_network) {
            loadDetail();
        } else if (id == R.id.txv_dynamic_detail_go_to_topic) {
        } else if (id == R.id.imv_video_play) {
            // A network type of 1 plays at once. Any other type first shows a confirmation dialog,
            // and playback starts only from its OK callback.
            if (1 == NetworkHelper.getNetworkType(ActivityHelper.getGlobalApplicationContext())) {
                playVideo(dynamicInfo);
            } else {
                final InputDialog dialog = new InputDialog("您正在使用手机流量,是否继续播放视频");
                dialog.setOkCallback(new InputDialog.InputConfirmCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog1) {
                        playVideo(dynamicInfo);
                    }
                });
                if (null != this && !getChildFragmentManager().isDestroyed()) {
                    dialog.show(getChildFragmentManager());
                }
            }
        } else if (id == R.id.lin_dynamic_detail_footer) {
            AppDownloadHelper.getInstance().startDownloadActivity(getActivity(), 5);
        }
    }

    /**
     * 开始播放视频
     */
    private void playVideo(DynamicListItemRespEntity dynamicInfo) {
        // Builds the player on first use and picks the media entry to play. It then moves the
        // player view into the current playerContainer and sets the URL and cover. A null entity
        // does nothing.
        if (Helper.isNull(dynamicInfo)) {
            return;
        }
        // Creates a new player when either the view or the shared player is missing. The builder
        // chain hides most controls and attaches the same three listeners that onResume and the
        // receiver attach again later.
        if (Helper.isNull(videoPlayerView) || Helper.isNull(videoPlayer)) {
            videoPlayerView = View.inflate(getActivity(), R.layout.simple_player_view_player, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            videoPlayerView.setLayoutParams(params);
            videoPlayer = new VideoPlayerView(getActivity(), videoPlayerView);
            videoPlayer.setTitle(dynamicInfo.getContent()).setDisplayMode(0).setScaleType(6).setTouchDisabled(false)
                    .hideTopBar(true).hideMenu(true).hideFullscreen(true).hideBack(false)
                    .hideCenterPlayer(true).hideTimeText(true).hideRotation(true)
                    .hideBottomBar(true).setOnFullScreenListener(fullScreenListener)
                    .setOnVideoStateListener(videoStateListener);
            videoPlayer.setOnCompletionListener(videoCompletionListener);
        }
        // The width percent comes from the entity, and VideoHolder.bindData stores it there via
        // computeWidthPercent. bindData must therefore run before playback for the value to be
        // set.
        videoPlayer.setWidthPercent(dynamicInfo.getWidthPercent());
        ImageInfoRespEntity imageInfo = null;
        // Sources are checked in order. A type 7 post uses the first video of its long text. A
        // type 8 post uses the first media of the forwarded moment. Otherwise the post's own first
        // media is used. If every list is empty or null, imageInfo stays null and no URL is set.
        if (dynamicInfo.getType() == 7 && (dynamicInfo.getLongTextInfo() != null && dynamicInfo.getLongTextInfo().getVideoSerial() != null
                && dynamicInfo.getLongTextInfo().getVideoSerial().size() > 0)) {
            imageInfo = dynamicInfo.getLongTextInfo().getVideoSerial().get(0);
        } else if (dynamicInfo.getType() == 8 && (dynamicInfo.getForwardMoment() != null && dynamicInfo.getForwardMoment().getMediaSerials() != null &&
                dynamicInfo.getForwardMoment().getMediaSerials().size() > 0)) {
            imageInfo = dynamicInfo.getForwardMoment().getMediaSerials().get(0);
        } else if (dynamicInfo.getMediaSerials() != null && dynamicInfo.getMediaSerials().size() > 0) {
            imageInfo = dynamicInfo.getMediaSerials().get(0);
        }
        // An Android view can have only one parent, and addView throws IllegalStateException if it
        // already has one. So the player view is removed from its old container before being added
        // to frl_video, and the cover background is hidden.
        if (null != playerContainer) {
            playerContainer.findViewById(R.id.rel_video_bg).setVisibility(View.GONE);
            FrameLayout flVideo = (FrameLayout) playerContainer.findViewById(R.id.frl_video);
            flVideo.removeAllViews();
            ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
            if (null != parent)
                parent.removeAllViews();

            flVideo.addView(videoPlayerView);
        }
        // The URL and cover are set only when a media entry was found, so a post without media
        // leaves the player without a source.
        if (Helper.isNotNull(imageInfo)) {
            videoPlayer.setThumbnailVisibility(0);
            {
                videoPlayer.setTitle(dynamicInfo.getContent());
                videoPlayer.setStatusVisibility(0);
            }
            videoPlayer.setVideoUrl(imageInfo.getUrl());
            ImageLoader.loadImage(getActivity(), imageInfo.getCoverUrl(), videoPlayer.getThumbnailView());
        }
    }

    /**
     * Public and null-tolerant. Refresh and onPause call it, and it does nothing when no player
     * has been created yet.
     */
    public void pauseVideo() {
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
    }

    /**
     * Clears the full-screen flag so the next ordinary pause does pause playback. If a shared
     * player exists, it is re-attached to this activity and given this fragment's listeners again,
     * so callbacks reach this instance. The screen is kept on only while the player is playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DynamicDetailFragment.returningFromFullScreen) {
            DynamicDetailFragment.returningFromFullScreen = false;
        }
        if (null != videoPlayer) {
            videoPlayer.attachActivity(getActivity());
            videoPlayer.setOnVideoStateListener(videoStateListener);
            videoPlayer.setOnFullScreenListener(fullScreenListener);
            videoPlayer.setOnCompletionListener(videoCompletionListener);
            if (videoPlayer.isPlaying()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onHandleEmpty() {
    }

    /**
     * Two-way vote. A flag of true records choice 1 and bumps the agree count; false records
     * choice 2 and bumps the disagree count. Both paths mark the vote as done. For example, agree
     * count 4 with flag true becomes 5. Without a network, only a toast is shown and nothing
     * changes.
     */
    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity itemModel, boolean flag) {
        if (NetworkHelper.isNetworkAvailable(getContext())) {
            itemModel.getVoteInfo().setMyChoice(flag ? 1 : 2);
            itemModel.getVoteInfo().setVoted(1);
            if (flag) {
                itemModel.getVoteInfo().setAgreeCount(itemModel.getVoteInfo().getAgreeCount() + 1);
            } else {
                itemModel.getVoteInfo().setDisagreeCount(itemModel.getVoteInfo().getDisagreeCount() + 1);
            }
            // The whole header is rebound from the fragment's entity so the new counts show at
            // once, without a server round trip.
            contentItem.bindDynamicItem(dynamicInfo);
            logDynamicStats(itemModel);
            dataChanged = true;
        } else {
            ActivityHelper.showToast("投票失败");
        }
    }

    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity itemModel, List<Integer> tagIds) {
        if (NetworkHelper.isNetworkAvailable(getContext())) {
            List<String> optionsIds = new ArrayList<>();
            // Converts each id to a string before storing. For example, [3, 7] becomes ["3", "7"],
            // and logVoteUsers later reads this list back.
            for (int i = 0; i < tagIds.size(); i++) {
                optionsIds.add(tagIds.get(i) + "");
            }
            itemModel.getListVoteInfo().setChooseOptions(optionsIds);
            logVoteUsers(itemModel);

            List<VoteListItemInfoRespEntity> options = itemModel.getListVoteInfo().getListVoteOptions();
            // Each option whose id appears in tagIds gains one. With choices [3, 7], the options
            // with id 3 and id 7 each go up by one and all others stay unchanged.
            for (int i = 0; i < options.size(); i++) {
                if (tagIds.contains(options.get(i).getId())) {
                    options.get(i).setOptionCount(options.get(i).getOptionCount() + 1);
                }
            }
            itemModel.getListVoteInfo().setListVoteOptions(options);
            itemModel.getListVoteInfo().setVoteDone(1);
            itemModel.getListVoteInfo().setAnimation(true);
            // One user is counted once in voteCount, while count grows by the number of
            // selections. With two choices, voteCount rises by 1 and count rises by 2.
            itemModel.getListVoteInfo().setVoteCount(itemModel.getListVoteInfo().getVoteCount() + 1);
            itemModel.getListVoteInfo().setCount(itemModel.getListVoteInfo().getCount() + tagIds.size());
            contentItem.bindDynamicItem(dynamicInfo);
            dataChanged = true;
        } else {
            ActivityHelper.showToast("投票失败");
        }
    }

    /**
     * 初始化actionbar
     */
    private void setupToolbar() {
        // Sets the title, then prepares the toolbar's right image only when the host is a
        // BaseActivity with a toolbar. The image is hidden, but it already has its icon and click
        // handler, so making it visible is all that is needed.
        mToolbarAction.setTitle("动态详情");
        FragmentActivity activity = getActivity();
        if (!Helper.isNull(activity) && activity instanceof BaseActivity) {
            Toolbar toolbar = ((BaseActivity) activity).getToolBarView();
            if (!Helper.isNull(toolbar)) {
                toolbar.setRightLayoutVisibility(View.VISIBLE);
                ImageView view = toolbar.getRightImageView();
                view.setVisibility(View.GONE);
                view.setImageResource(R.drawable.selector_btn_other);
                view.setOnClickListener(this);
            }
        }
    }

    private void setupListLayout(View contentView) {
        // The cast assumes the pull-to-refresh layout sits in a RelativeLayout. Margins are 10
        // units on the top, left and right and 5 at the bottom, taken from the dimension
        // resources.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getPullToRefreshLayout().getLayoutParams();
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.bdp_10);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.bdp_10);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.bdp_10);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bdp_5);
        goToTopicView = (TextView) contentView.findViewById(R.id.txv_dynamic_detail_go_to_topic);
    }

    private void initEmptyHook() {
    }

    /**
     * 打开评论的用户详情
     */
    private void openUserDetail(DynamicCommentItemRespEntity commentInfo) {
        // The tapped comment is not used. The call passes code 3 with the post id and the author
        // id from dynamicInfo, so dynamicInfo must be non-null here.
        if (!Helper.isNull(getActivity())) {
            AppDownloadHelper.getInstance().shareToApp(getActivity(), 3, "" + dynamicInfo.getId(), "" + dynamicInfo.getUserId());
        }
    }

    private void logVoteUsers(DynamicListItemRespEntity itemModel) {

        // Builds a request entity holding the moment id and the chosen options joined with commas
        // and no trailing comma. For example, ["3", "7"] becomes "3,7" and a single "5" stays "5".
        if (!Helper.isNull(getActivity()) && !Helper.isNull(itemModel)) {
            DynamicTagsReqEntity voteUsersReqEntity = new DynamicTagsReqEntity();
            voteUsersReqEntity.setMomentId(itemModel.getId());
            List<String> tags = itemModel.getListVoteInfo().getChooseOptions();
            String tagString = "";
            for (int i = 0; i < tags.size(); i++) {
                tagString += tags.get(i);
                if (i != tags.size() - 1) {
                    tagString = tagString.concat(",");
                }
            }
            voteUsersReqEntity.setListVoteOption(tagString);
        }

    }


    private void logDynamicStats(DynamicListItemRespEntity itemModel) {
        // Builds a request entity holding the moment id and the choice stored by onVoteResult,
        // which is 1 or 2.
        if (!Helper.isNull(getActivity()) && !Helper.isNull(itemModel)) {
            DynamicVoteReqEntity requestEntity = new DynamicVoteReqEntity();
            requestEntity.setMomentId(itemModel.getId());
            requestEntity.setVoteOption(itemModel.getVoteInfo().getMyChoice());
        }
    }


    /**
     * 跳转到网页页面
     */
    private void openLink(final LinkInfoRespEntity linkInfo) {
        // The checks run in order: activity and link present, no check already in progress,
        // network available. Only then is the asynchronous check started. A valid link opens
        // DetailActivity hosting DynamicWebFragment with the URL, the title and the post. An
        // invalid link shows a prompt dialog naming the link.
        if (Helper.isNull(getActivity()) || Helper.isNull(linkInfo)) {
            return;
        }

        final String link = linkInfo.getUrl();

        if (!linkCheckEnabled) {
            return;
        }

        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            ActivityHelper.showToast("网络不给力，请检查网络！");
            return;
        }
        checkLinkValid(link, new LinkCheckCallback() {
            @Override
            public void onChecked(boolean linkValid) {
                // The gate is reopened before branching, so both a valid and an invalid result
                // allow the next tap.
                linkCheckEnabled = true;
                if (linkValid) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("FRG_NAME", DynamicWebFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putString("WEB_PAGE_URL", link);
                    args.putString("WEB_PAGE_TITLE", linkInfo.getTitle());
                    args.putParcelable("WEB_PAGE_DYNAMIC", dynamicInfo);
                    intent.putExtra("FRG_BUNDLE", args);
                    startActivity(intent);
                } else {
                    PromptDialog promptDialog = new PromptDialog(linkInfo.getTitle() + ":" + link + "是无效链接");
                    promptDialog.show(getChildFragmentManager());
                }
            }
        });
    }

    public void checkLinkValid(final String linkUrl, final LinkCheckCallback callback) {
        // The status request runs on an AsyncTask worker thread, and the callback is delivered
        // through onPostExecute on the main thread, so the callback may touch views.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The gate is closed from the worker thread, once the task is already running.
                linkCheckEnabled = false;
                if (linkUrl != null && linkUrl.length() > 0) {
                    int responseCode = getResponseCode(linkUrl);
                    // Responses 200, 301 and 302 count as valid, and any other status is invalid.
                    // HttpURLConnection follows redirects within the same protocol by default, so
                    // 301 and 302 are mostly seen when a redirect changes protocol.
                    return HttpURLConnection.HTTP_OK == responseCode
                            || HttpURLConnection.HTTP_MOVED_PERM == responseCode
                            || HttpURLConnection.HTTP_MOVED_TEMP == responseCode;
                }
                // A null or empty URL counts as invalid without any network request.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onChecked(result);
                }
            }

            // Returns -1 when any exception occurs, for example a malformed URL or no connection,
            // so those links are reported as invalid. The connection is opened with the default
            // GET method.
            private int getResponseCode(String urlString) {
                URL url;
                int res = -1;
                try {
                    url = new URL(urlString);
                    HttpURLConnection urlConn =
                            (HttpURLConnection) url.openConnection();
                    res = urlConn.getResponseCode();
                } catch (Exception e) {
                }
                return res;
            }
        }.execute();
    }

    /**
     * 展开评论
     */
    private void showCommentDetail(DynamicCommentItemRespEntity info) {
        // Uses the comment's own moment id and user id, not those of the displayed post, with code
        // 3.
        if (Helper.isNull(getActivity()) || Helper.isNull(info)) {
            return;
        }
        DebugLog.log("comment entity ---- >" + info.getUserId() + " " + dynamicInfo.getUserId() + " " + info.getMomentId() + " " + dynamicInfo.getId());
        AppDownloadHelper.getInstance().shareToApp(getActivity(), 3, "" + info.getMomentId(), "" + info.getUserId());
    }

    /**
     * 分享
     */
    private void onShareClicked() {

    }

    /**
     * 确认删除 动态
     */
    private void confirmDelete() {
        // Deletion only happens from the dialog's OK callback, so a stray tap on the delete item
        // cannot act without confirmation. The width option is applied after show is called.
        if (Helper.isNull(getActivity()) || Helper.isNull(dynamicInfo)) {
            return;
        }
        InputDialog confirmDialog = new InputDialog("确定要删除动态吗？");
        confirmDialog.setOkCallback(new InputDialog.InputConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                deleteDynamic();
            }
        });
        confirmDialog.show(getFragmentManager());
        confirmDialog.setWidthFull(true);
    }

    private void deleteDynamic() {
    }

    private void cancelTop() {
        if (Helper.isNull(getActivity()) || Helper.isNull(dynamicInfo)) {
            return;
        }

    }

    private void onToolbarRightClicked(View v) {
        if (Helper.isNull(dynamicInfo)) {
        }
    }

    /**
     * The field is cleared after dismissing, so the next check short-circuits and a new sheet has
     * to be built before it can show again.
     */
    private void dismissActionSheet() {
        if (!Helper.isNull(actionSheet) && actionSheet.isShowing()) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }


    private void onUpMoreClicked() {

    }

    /**
     * Without a network it shows a toast, sets status 10004 and stops. An empty id shows a toast
     * and stops without changing the status. Otherwise it posts a body such as {"id":"123"}.
     */
    private void loadDetail() {
        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            ActivityHelper.showToast("网络不给力，请检查网络！");
            setStatus(10004);
            return;
        }
        if (TextUtils.isEmpty(dynamicId)) {
            ActivityHelper.showToast("该动态不存在");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", dynamicId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success, dynamicInfo is replaced, the footer is rebuilt from the new recommend list,
        // and the header is created if needed and bound. Then the first comment page is loaded. A
        // null body or entity, or a fragment no longer added, falls through and returns false.
        postForResult(ApiConstants.ApiPaths.DYNAMIC_DETAIL, jsonObject.toString(), new ResponseCallback<DynamicDetailRespEntity>(DynamicDetailRespEntity.class) {
            @Override
            public boolean onData(DynamicDetailRespEntity data) {
                if (!Helper.isNull(data)) {
                    DynamicListItemRespEntity dynamicEntity = data.getList();
                    if (Helper.isNotNull(dynamicEntity)) {
                        DebugLog.log("get footerList --- > " + dynamicEntity.getCoverPic());
                    }
                    // isAdded guards against building views or using getActivity after the
                    // fragment has left its activity.
                    if (!Helper.isNull(dynamicEntity) && DynamicDetailFragment.this.isAdded()) {
                        dynamicInfo = dynamicEntity;

                        if (adapter != null) {
                            adapter.setFooterView(buildFooter());
                        }
                        // When a header already exists, the flag tells the subclass's
                        // bindDynamicItem to skip rebinding its media holder once and then clear
                        // the flag. For example, refreshing a playing video post updates the names
                        // and counts but does not call VideoHolder.bindData, whose else branch
                        // would stop and release the player. Type 7 is excluded, so document
                        // content always rebinds.
                        if (Helper.isNotNull(contentItem) && Helper.isNotNull(dynamicInfo) && dynamicInfo.getType() != 7) {
                            dynamicInfo.setToRefresh(true);
                        }
                        dynamicInfo = dynamicEntity;

                        // This path is taken when no header was built earlier, that is, when the
                        // arguments had no entity or a type 7 entity.
                        if (Helper.isNull(contentItem)) {
                            adapter.setHeaderView(createContentItem());
                        }
                        contentItem.bindDynamicItem(dynamicEntity);
                        loadComments();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onErrorCode(int stateCode) {
                // Any server error code sets status 10006.
                setStatus(10006);
                return false;
            }
        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // Uses the same two guards as loadDetail. The body carries the post id as moment_id and
        // the page as a string, for example {"moment_id":"123","page":"2"}.
        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            ActivityHelper.showToast("网络不给力，请检查网络！");
            setStatus(10004);
            return;
        }

        if (TextUtils.isEmpty(dynamicId)) {
            ActivityHelper.showToast("该动态不存在");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("moment_id", dynamicId);
            jsonObject.put("page", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        postForResult(ApiConstants.ApiPaths.DYNAMIC_COMMENT_LIST, jsonObject.toString(), new ResponseCallback<DynamicCommentListRespEntity>(DynamicCommentListRespEntity.class) {
            @Override
            public boolean onData(DynamicCommentListRespEntity data) {
                if (!Helper.isNull(data)) {
                    List<DynamicCommentItemRespEntity> commentItemsEntity = data.getComments();
                    if (!Helper.isNull(commentItemsEntity) && DynamicDetailFragment.this.isAdded()) {
                        // Page 1 empties the list and notifies the adapter, so a refresh does not
                        // leave old comments behind.
                        if (pageIndex == 1) {
                            adapter.getDataList().clear();
                            adapter.notifyDataSetChanged();
                        }

                        for (DynamicCommentItemRespEntity entity : commentItemsEntity) {
                            // The list is capped at three comments. A first page of five keeps
                            // three. A later page adds nothing once three are already held.
                            if (adapter.getDataList().size() < 3) {
                                adapter.getDataList().add(entity);
                            }
                        }
                        // A non-zero hasMore sets the refresh layout to state 0; otherwise it goes
                        // to state 6.
                        if (!Helper.isNull(data) && data.getHasMore() != 0) {
                            getPullToRefreshLayout().setState(0);
                        } else {
                            getPullToRefreshLayout().setState(6);
                        }
                        // The Handler posts to the looper of the thread running this callback.
                        // After 500 ms it copies the argument comment into highlightedComment, and
                        // does nothing if no comment was passed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Helper.isNotNull(commentInfo)) {
                                    highlightedComment = commentInfo;
                                }
                            }
                        }, 500);

                        // The header's comment block background changes depending on whether any
                        // comments are held.
                        if (contentItem != null) {
                            contentItem.setCommentEmpty(adapter.getDataList().size() == 0);
                        }

                        setStatus(10006);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onErrorCode(int stateCode) {
                return false;
            }
        });
    }

    /**
     * The same receiver instance is registered both with the global context and with
     * LocalBroadcastManager. Its filter lists three actions, but onReceive acts only on
     * ACTION_UPDATE_VIDEO_STATE.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = null;
        if (stateReceiver == null) {
            stateReceiver = new VideoStateReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_UPDATE_VIDEO_STATE");
            intentFilter.addAction("DYNAMIC_CREATE_SUCCESS");
            intentFilter.addAction("DYNAMIC_DELETE_SUCCESS");
        }
        getContext().registerReceiver(stateReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * Both registrations are removed together, and only when a receiver was created in onCreate.
     */
    private void unregisterReceivers() {
        if (stateReceiver != null) {
            getContext().unregisterReceiver(stateReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Holder for forwarded types 4 and 5: it shows the nickname with a " : " suffix followed by
     * the content. Tapping the name goes through onCommentOperate, so the ids passed along come
     * from the fragment's dynamicInfo, not the bound entity. The other interface methods have no
     * work here.
     */
    public class VoteTransitHolder implements DynamicItemView {

        private Context context;
        private View view;
        private TextView userNameView;
        private TextView contentView;

        public VoteTransitHolder(Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_transit_vote, null);
            userNameView = (TextView) view.findViewById(R.id.txv_dynamic_transit_vote_user_name);
            contentView = (TextView) view.findViewById(R.id.txv_dynamic_transit_vote_content);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bindData(int pos, DynamicListItemRespEntity dynamicInfo) {
            if (!Helper.isNull(dynamicInfo)) {
                userNameView.setText(dynamicInfo.getUserNickname() + " : ");
                contentView.setText(dynamicInfo.getContent());
                userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommentOperate(Operate.user_detail, null, 0);
                    }
                });
            }
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, DynamicListItemRespEntity dynamicInfo, int pos) {

        }
    }

    /**
     * Shows a long-text post through ShowDocumentLayout. Clicks inside the layout, including the
     * video play button, go to the fragment's onClick. The shared player and the isVideoPlaying
     * argument are passed in so a running video can be kept.
     */
    public class DocumentHolder implements DynamicItemView {

        private Context context;
        private View view;
        private TextView titleView;
        private ShowDocumentLayout documentLayout;

        public DocumentHolder(Context context) {
            this.context = context;
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_show_document, null);
            titleView = findView(view, R.id.txv_title);
            documentLayout = findView(view, R.id.layout_show_document);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bindData(int pos, final DynamicListItemRespEntity dynamicInfo) {
            // The layout is cleared and wired before the long-text check, so a post without long
            // text still ends up with an empty, wired layout and its title.
            String title = dynamicInfo.getContent();
            titleView.setText(title);
            documentLayout.removeAllViews();
            documentLayout.setOnClickListener(DynamicDetailFragment.this);
            documentLayout.setPlayView(videoPlayer);
            documentLayout.setIsPlaying(isVideoPlaying);
            documentLayout.setDynamicId(dynamicInfo.getId());
            DynamicDocumentRespEntity longTextInfo = dynamicInfo.getLongTextInfo();
            if (!Helper.isNotNull(longTextInfo)) {
                return;
            }

            // Only the first video is used, and its cover URL stays null when there is no video.
            ArrayList<ImageInfoRespEntity> videoData = longTextInfo.getVideoSerial();
            ImageInfoRespEntity videoInfo = null;
            if (Helper.isNotNull(videoData) && videoData.size() > 0) {
                videoInfo = videoData.get(0);
            }
            documentLayout.setMediaSerial(dynamicInfo.getMediaSerials());
            documentLayout.setVideoSerial(videoInfo);
            String coverUrl = null;
            if (Helper.isNotNull(videoInfo)) {
                coverUrl = videoInfo.getCoverUrl();
            }
            documentLayout.setDocument(longTextInfo.getLongText(), coverUrl);
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, DynamicListItemRespEntity dynamicInfo, int pos) {

        }

        public void setTitleVisibility(int visibility) {
            titleView.setVisibility(visibility);
        }
    }

    /**
     * Shows a post's links in a LinkListView. Each link tap goes to openLink, which runs the link
     * check before opening a web page.
     */
    public class LinkHolder implements DynamicItemView {

        private LinkListView linkListView;

        public LinkHolder(Context context) {
            linkListView = new LinkListView(context, null);
            linkListView.setLinkClickListener(new LinkListView.LinkClickListener() {
                @Override
                public void onLinkClick(LinkInfoRespEntity linkInfo) {
                    openLink(linkInfo);
                }
            });
        }

        @Override
        public View getView() {
            return linkListView;
        }

        @Override
        public void bindData(int pos, DynamicListItemRespEntity dynamicInfo) {
            linkListView.setLinks(dynamicInfo.getLinkInfo());
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, DynamicListItemRespEntity dynamicInfo, int pos) {
            // The media area depends on the vote media type: 1 shows a square image grid, 2 shows
            // a video, and any other value hides the area.
            int type = dynamicInfo.getVoteMediaType();
            if (type == 1) {
                mediaLayout.setVisibility(View.VISIBLE);
                GridImageView view = (GridImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_grid_image, null);
                mediaLayout.removeAllViews();
                mediaLayout.addView(view);
                view.setSourceInfo(13, "" + dynamicInfo.getId(), "", "", "");
                List<ImageInfoRespEntity> imageInfoRespEntities = dynamicInfo.getMediaSerials();
                if (dynamicInfo != null) {
                    // An empty media list collapses the area to a 0-by-0 size, so it takes no room
                    // in the header.
                    if (imageInfoRespEntities.size() == 0) {
                        mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    } else {
                        LinearLayout.LayoutParams toptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        toptParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10);
                        mediaLayout.setLayoutParams(toptParams);
                        view.setSquare(true);
                        view.setImages(dynamicInfo.getMediaSerials());
                    }
                }
            } else if (type == 2) {
                mediaLayout.setVisibility(View.VISIBLE);
                mediaLayout.removeAllViews();
                // A new VideoHolder is built each time, and its constructor replaces
                // playerContainer. playVideo therefore targets this latest holder.
                VideoHolder holder = new VideoHolder(getContext());
                mediaLayout.addView(holder.getView());
                holder.bindData(pos, dynamicInfo);
            } else {
                mediaLayout.setVisibility(View.GONE);
            }
        }

        public void setFromTransit(boolean fromTransit) {
            linkListView.setFromTransit(fromTransit);
        }
    }

    /**
     * Wraps a DynamicVoteListView. Votes made in it go to the fragment's list-vote onVoteResult,
     * and fillMedia shows either a single image or a video.
     */
    private class PhotoHolder implements DynamicItemView {
        private DynamicVoteListView voteListView;
        /**
         * This holder keeps its own list, separate from the fragment's field, and it is refilled
         * with exactly one entry on each fillMedia call.
         */
        ArrayList<PhotoInfo> photoInfos = new ArrayList<>();

        public PhotoHolder(Context context) {
            voteListView = new DynamicVoteListView(getContext());
        }

        @Override
        public View getView() {
            return voteListView;
        }

        @Override
        public void bindData(int pos, final DynamicListItemRespEntity dynamicInfo) {
            // Position 0 is passed because the header shows a single post, and the callback is set
            // after binding.
            voteListView.bindData(pos, dynamicInfo, false);
            voteListView.setVoteListResultCallBack(DynamicDetailFragment.this);
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, final DynamicListItemRespEntity dynamicInfo, int pos) {
            // Returns when the entity is null, before reading its vote media type.
            if (Helper.isNull(dynamicInfo)) {
                return;
            }
            int type = dynamicInfo.getVoteMediaType();
            if (type == 1) {
                mediaLayout.setVisibility(View.VISIBLE);
                final PhotoImageView imageView = new PhotoImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The height is half of the screen width minus 48 dp. On a 1080 px screen with
                // density 3, that is (1080 - 144) / 2 = 468 px. The width matches the parent.
                int viewWidth = (getContext().getResources().getDisplayMetrics().widthPixels - (int) (48 * getContext().getResources().getDisplayMetrics().density)) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewWidth);
                mediaLayout.removeAllViews();
                mediaLayout.addView(imageView, params);
                // The empty image view is added before this check, so a post with no media still
                // reserves the image height.
                if (dynamicInfo.getMediaSerials() == null || dynamicInfo.getMediaSerials().size() == 0) {
                    return;
                }
                // The thumbnail uses the media URL with a "!V9" suffix, while the original keeps
                // the bare URL, and both go into the viewer's ImageInfo.
                ImageLoader.loadImage(getContext(), dynamicInfo.getMediaSerials().get(0).getUrl() + "!V9", imageView);

                final PhotoInfo photoInfo = new PhotoInfo();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(dynamicInfo.getMediaSerials().get(0).getUrl() + "!V9");
                imageInfo.setOriginalUrl(dynamicInfo.getMediaSerials().get(0).getUrl());
                imageInfo.setExtra(dynamicInfo.getMediaSerials().get(0).getExtra());
                imageInfo.setPlaybackRate(dynamicInfo.getMediaSerials().get(0).getPlaybackRate());
                photoInfo.setImageInfo(imageInfo);
                photoInfos.clear();
                photoInfos.add(photoInfo);

                imageView.setUrl(dynamicInfo.getMediaSerials().get(0).getUrl());
                // The view's position is recorded before every draw, so the viewer receives
                // up-to-date on-screen bounds. Returning true lets drawing continue.
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        photoInfo.setViewInfo(imageView.getInfo());
                        return true;
                    }
                });
                // Launches PhotoViewActivityNew with the single-entry list at position 0.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoInfo.setViewInfo(imageView.getInfo());
                        if (isGifUrl(dynamicInfo.getMediaSerials().get(0).getUrl())) {

                        }
                        Intent intent = new Intent(getContext(), PhotoViewActivityNew.class);
                        intent.putExtra("extra_photo_info", photoInfos);
                        intent.putExtra("extra_position", 0);
                        getContext().startActivity(intent);
                        // Clicks are disabled for 400 ms after launch, so a quick second tap
                        // cannot open a second viewer.
                        imageView.setClickable(false);
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setClickable(true);
                            }
                        }, 400);
                    }
                });
            } else if (type == 2) {
                mediaLayout.setVisibility(View.VISIBLE);
                mediaLayout.removeAllViews();
                VideoHolder holder = new VideoHolder(getContext());
                mediaLayout.addView(holder.getView());
                holder.bindData(pos, dynamicInfo);
            } else {
                mediaLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows a two-way vote with VoteView and VoteOptionsView. Results go to the fragment's boolean
     * onVoteResult. Releasing a tap on the circle opens the option photos.
     */
    private class VoteHolder implements DynamicItemView {
        private VoteOptionsView optionsView;
        private VoteView voteView;
        private TextView tipsView;
        private View view;
        private ArrayList<PhotoInfo> photoInfos = new ArrayList();

        public VoteHolder(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_vote, null);
            optionsView = (VoteOptionsView) view.findViewById(R.id.vot_dynamic);
            voteView = (VoteView) view.findViewById(R.id.vtv_dynamic);
            tipsView = (TextView) view.findViewById(R.id.txv_dynamic_vote_tips);
            tipsView.setVisibility(View.GONE);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bindData(int pos, final DynamicListItemRespEntity dynamicInfo) {
            // Position 0 is used because the header holds only this post. The result callback is
            // set after the data so the view is ready before it can report.
            voteView.setVoteData(0, dynamicInfo);
            voteView.setVoteResultCallBack(DynamicDetailFragment.this);
            optionsView.setupData(dynamicInfo);
            voteView.setOnCircleClickListener(new VoteView.OnCircleListener() {
                @Override
                public void onCircleTap() {

                }

                @Override
                public void onCircleTouch(MotionEvent event) {

                }

                // Opens the option photos starting at the inner or the outer image, provided the
                // options view exists.
                @Override
                public void onCircleRelease(boolean isInner) {
                    if (!Helper.isNull(optionsView)) {
                        showPhotoViewer(optionsView.getPhotoViewList(), isInner);
                    }
                }
            });
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        /**
         * Same layout rules as PhotoHolder.fillMedia: vote media type 1 shows one image half the
         * usable screen width tall, type 2 shows a video, and anything else is hidden.
         */
        @Override
        public void fillMedia(FrameLayout mediaLayout, final DynamicListItemRespEntity dynamicInfo, int pos) {
            int type = dynamicInfo.getVoteMediaType();
            if (type == 1) {
                mediaLayout.setVisibility(View.VISIBLE);
                final PhotoImageView imageView = new PhotoImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                int viewWidth = (getContext().getResources().getDisplayMetrics().widthPixels - (int) (48 * getContext().getResources().getDisplayMetrics().density)) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewWidth);
                mediaLayout.removeAllViews();
                mediaLayout.addView(imageView, params);
                if (dynamicInfo.getMediaSerials() == null || dynamicInfo.getMediaSerials().size() == 0) {
                    return;
                }
                ImageLoader.loadImage(getContext(), dynamicInfo.getMediaSerials().get(0).getUrl() + "!V9", imageView);

                final PhotoInfo photoInfo = new PhotoInfo();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(dynamicInfo.getMediaSerials().get(0).getUrl() + "!V9");
                imageInfo.setOriginalUrl(dynamicInfo.getMediaSerials().get(0).getUrl());
                imageInfo.setExtra(dynamicInfo.getMediaSerials().get(0).getExtra());
                imageInfo.setPlaybackRate(dynamicInfo.getMediaSerials().get(0).getPlaybackRate());
                photoInfo.setImageInfo(imageInfo);
                photoInfos.clear();
                photoInfos.add(photoInfo);

                imageView.setUrl(dynamicInfo.getMediaSerials().get(0).getUrl());
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        photoInfo.setViewInfo(imageView.getInfo());
                        return true;
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isGifUrl(dynamicInfo.getMediaSerials().get(0).getUrl())) {

                        }
                        photoInfo.setViewInfo(imageView.getInfo());
                        Intent intent = new Intent(getContext(), PhotoViewActivityNew.class);
                        intent.putExtra("extra_photo_info", photoInfos);
                        intent.putExtra("extra_position", 0);
                        getContext().startActivity(intent);
                        imageView.setClickable(false);
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setClickable(true);
                            }
                        }, 400);
                    }
                });
            } else if (type == 2) {
                mediaLayout.setVisibility(View.VISIBLE);
                mediaLayout.removeAllViews();
                VideoHolder holder = new VideoHolder(getContext());
                mediaLayout.addView(holder.getView());
                holder.bindData(pos, dynamicInfo);
            } else {
                mediaLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the viewer on the first photo when the release was inner, and on the second
         * otherwise.
         */
        private void showPhotoViewer(ArrayList<PhotoInfo> photoInfos, boolean isInner) {
            Intent intent = new Intent(getContext(), PhotoViewActivityNew.class);
            intent.putExtra("extra_photo_info", photoInfos);
            if (isInner) {
                intent.putExtra("extra_position", 0);
            } else {
                intent.putExtra("extra_position", 1);
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * Holds the inline video area. Its constructor claims playerContainer, and bindData either
     * re-homes the running shared player or resets the area to a cover image with a play button.
     */
    private class VideoHolder implements DynamicItemView {

        private View view;
        private TextView timeView;
        private ImageView coverView;
        private VideoRelativeLayout videoLayout;

        public VideoHolder(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_exo_video_player, null);
            // Assigned here so that playVideo and the receiver find this holder's frl_video and
            // rel_video_bg.
            playerContainer = view;
            timeView = (TextView) view.findViewById(R.id.txv_video_time);
            coverView = (ImageView) view.findViewById(R.id.imv_video_cover);
            videoLayout = (VideoRelativeLayout) view.findViewById(R.id.rel_video_container);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bindData(int pos, final DynamicListItemRespEntity dynamicInfo) {
            if (Helper.isNull(dynamicInfo)) {
                return;
            }
            // Uses the first long-text video for type 7 and otherwise the first own media entry.
            // Unlike playVideo, it has no branch for forwarded moments.
            ImageInfoRespEntity imageInfo = null;
            if (dynamicInfo.getType() == 7 && (dynamicInfo.getLongTextInfo() != null && dynamicInfo.getLongTextInfo().getVideoSerial() != null
                    && dynamicInfo.getLongTextInfo().getVideoSerial().size() > 0)) {
                imageInfo = dynamicInfo.getLongTextInfo().getVideoSerial().get(0);
            } else if (dynamicInfo.getMediaSerials() != null && dynamicInfo.getMediaSerials().size() > 0) {
                imageInfo = dynamicInfo.getMediaSerials().get(0);
            }
            // The running player is reused when playback was flagged in the arguments and there is
            // no player, no media, or the player's URL equals this media URL. For example, with
            // isVideoPlaying true and matching URLs, the existing player view is moved in here
            // instead of being stopped.
            if (isVideoPlaying && (videoPlayer == null || imageInfo == null || TextUtils.equals(imageInfo.getUrl(), videoPlayer.getVideoUrl()))) {
                dynamicInfo.setPlaying(false);
                if (videoPlayer != null) {
                    view.findViewById(R.id.rel_video_bg).setVisibility(View.GONE);
                    FrameLayout flVideo = (FrameLayout) view.findViewById(R.id.frl_video);
                    flVideo.removeAllViews();
                    // The player's root view is removed from its old parent first, because a view
                    // with a parent cannot be added to another one.
                    if (videoPlayer.getPlayerRootView().getParent() != null) {
                        ((ViewGroup) videoPlayer.getPlayerRootView().getParent()).removeAllViews();
                    }
                    flVideo.addView(videoPlayer.getPlayerRootView());
                }
                dynamicInfo.setWidthPercent(videoLayout.computeWidthPercent(dynamicInfo));
            } else {
                // In the reset path, the play button is wired to the fragment's onClick and the
                // cover and duration are shown. An empty duration shows blank text.
                view.findViewById(R.id.imv_video_play).setOnClickListener(DynamicDetailFragment.this);
                videoLayout.setFormDetail(true);
                if (Helper.isNotNull(imageInfo)) {
                    ImageLoader.loadImage(getContext(), imageInfo.getCoverUrl(), coverView);
                    timeView.setText((TextUtils.isEmpty(imageInfo.getDuration()) ? "" : imageInfo.getDuration()));
                }
                // Any shared player is stopped and released, so sound from an earlier post does
                // not continue behind the cover.
                if (videoPlayer != null) {
                    videoPlayer.stop();
                    videoPlayer.release();       // 释放之前播放
                }
                // Both branches store the width percent on the entity, because playVideo reads it
                // back when playback starts.
                dynamicInfo.setWidthPercent(videoLayout.computeWidthPercent(dynamicInfo));
            }
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, DynamicListItemRespEntity dynamicInfo, int pos) {

        }
    }

    /**
     * Shows the post's media as a square image grid. A null entity leaves the grid unbound.
     */
    private class GridImageHolder implements DynamicItemView {

        private GridImageView gridImageView;

        public GridImageHolder(Context context) {
            gridImageView = (GridImageView) LayoutInflater.from(context).inflate(R.layout.layout_grid_image, null);
        }

        @Override
        public void bindData(int pos, DynamicListItemRespEntity dynamicInfo) {
            if (dynamicInfo != null) {
                gridImageView.setSquare(true);
                gridImageView.setImages(dynamicInfo.getMediaSerials());
                gridImageView.setSourceInfo(13, "" + dynamicInfo.getId(), "", "", "");
            }
        }

        @Override
        public void setItemClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setCallback(DynamicItemCallback callback) {

        }

        @Override
        public void setOperate(IDynamicOperate dynamicOperate) {

        }

        @Override
        public View getView() {
            return gridImageView;
        }

        @Override
        public void fillMedia(FrameLayout mediaLayout, DynamicListItemRespEntity dynamicInfo, int pos) {

        }
    }

    /**
     * The shared header for all post types. It shows the author, identity icons, text, address,
     * topics, praise users and comment count. Subclasses swap the content of
     * frl_circle_dynamic_list or show transitLayout, and call super.bindDynamicItem first.
     */
    class BaseItem {
        public LinearLayout transitLayout; // 转发layout
        private View itemView;
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private SexAgeView sexAgeView;
        private TextView seeNumberView;
        private TextView identifiedView;
        private ImageView photoIdView;
        private ImageView idcardView;
        private ImageView videoIdView;      // 视频认证
        private TextView contentView;
        private TextView addressView;       // 动态地点
        private TextView referView;     // 涉及到谁
        private TextView whoSeeView;        // 谁看过
        private View invitationLayout;
        private TextView upCountView;
        private final RecyclerView upRecyclerView;
        private ImageView upMoreView;
        private TextView commentCountView;
        private LinearLayout commentLayout;
        private RelativeLayout topicLayout;
        private FlowLayout topicFlow;

        /**
         * The transit area starts hidden. Only the transit subclasses make it visible, in their
         * constructors.
         */
        public BaseItem() {
            itemView = View.inflate(getContext(), R.layout.item_circle_dynamic_detail_base_header, null);
            avatarView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_nickname);
            sexAgeView = (SexAgeView) itemView.findViewById(R.id.sav_comment_dynamic_sex_age);
            seeNumberView = (TextView) itemView.findViewById(R.id.txv_comment_dynamic_see_number);
            timeView = (TextView) itemView.findViewById(R.id.txv_comment_dynamic_time);
            identifiedView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_identifi);
            photoIdView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_photo);
            idcardView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_identifi_idcard);
            videoIdView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_video);
            invitationLayout = itemView.findViewById(R.id.ll_check_item_invitation);
            contentView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_content);
            addressView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_address);
            referView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_refer_to_who);
            whoSeeView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_who_see);
            upCountView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_up);
            upRecyclerView = (RecyclerView) itemView.findViewById(R.id.rcv_circle_dynamic_list_up);
            upMoreView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_up_more);
            commentCountView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_total_comment_number);
            topicLayout = findView(itemView, R.id.rel_circle_dynamic_list_topic);
            topicFlow = findView(itemView, R.id.flow_circle_dynamic_list_topic);
            transitLayout = findView(itemView, R.id.lin_dynamic_transit);
            transitLayout.setVisibility(View.GONE);
            commentLayout = findView(itemView, R.id.lin_circle_dynamic_comment);

        }

        /**
         * Returns early without an entity or activity. Otherwise every call rebinds all texts and
         * listeners and builds a new praise adapter, so calling it again after data changes, as
         * the vote callbacks do, refreshes the whole header.
         */
        public void bindDynamicItem(final DynamicListItemRespEntity dynamicInfo) {
            if (Helper.isNull(dynamicInfo) || Helper.isNull(getActivity())) {
                return;
            }
            DebugLog.log("user icon --- > " + dynamicInfo.getUserPic() + " " + avatarView.getMeasuredHeight() + " " + avatarView.getScaleType() + " " + avatarView.getLayoutParams().height + " " + ImageLoader.formatUrl(dynamicInfo.getUserPic()));
            ImageLoader.loadImage(getContext(), ImageLoader.formatUrl(dynamicInfo.getUserPic()), avatarView);
            nicknameView.setText(dynamicInfo.getUserNickname());
            sexAgeView.setSex(dynamicInfo.getSex());
            sexAgeView.setAge("" + dynamicInfo.getAge());
            // The view count shows "0" when the addon or its count is missing.
            if (Helper.isNotNull(dynamicInfo.getMomentAddon()) && Helper.isNotNull(dynamicInfo.getMomentAddon().getViewCount())) {
                seeNumberView.setText("" + dynamicInfo.getMomentAddon().getViewCount());
            } else {
                seeNumberView.setText("0");
            }

            timeView.setText(dynamicInfo.getCreateTime());
            applyIdentityIcons(dynamicInfo);
            // The content view is hidden when the text is empty or null. CircleDocumentItem relies
            // on this to hide its text here.
            contentView.setVisibility(TextUtils.isEmpty(dynamicInfo.getContent()) ? View.GONE : View.VISIBLE);
            contentView.setText(dynamicInfo.getContent());

            // The address view is hidden when there is no address.
            if (!TextUtils.isEmpty(dynamicInfo.getAddress())) {
                addressView.setText(dynamicInfo.getAddress());
            } else {
                addressView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(getReferText(dynamicInfo))) {
                referView.setText(getReferText(dynamicInfo));
            } else {
                referView.setVisibility(View.GONE);
            }
            whoSeeView.setVisibility(View.GONE);
            // The praise count defaults to "0", and the highlighted icon is used only when
            // praiseDone equals 1.
            if (Helper.isNotNull(dynamicInfo.getMomentAddon()) && Helper.isNotNull(dynamicInfo.getMomentAddon().getPraiseCount())) {
                upCountView.setText("" + dynamicInfo.getMomentAddon().getPraiseCount());
            } else {
                upCountView.setText("0");
            }
            if (1 == dynamicInfo.getPraiseDone()) {
                upCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pic_zan_highlight, 0, 0, 0);
            } else {
                upCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pic_zan, 0, 0, 0);
            }
            // Topics are rebuilt from scratch on each bind. A missing or empty list hides the
            // whole topic row.
            if (!Helper.isNull(dynamicInfo.getTopicRelation()) && dynamicInfo.getTopicRelation().size() != 0) {
                topicLayout.setVisibility(View.VISIBLE);
                topicFlow.removeAllViews();
                topicFlow.setHorizontalSpacing(getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                topicFlow.setVerticalSpacing(getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                for (int i = 0; i < dynamicInfo.getTopicRelation().size(); i++) {
                    ViewGroup.MarginLayoutParams topicParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final TopicRelResopEntity topicRelResopEntity = dynamicInfo.getTopicRelation().get(i);
                    TextView textView = new TextView(getContext());
                    // Titles longer than 6 characters are cut to 6 and get "..." appended. For
                    // example, "ABCDEFGH" becomes "ABCDEF...", while a title of exactly 6
                    // characters stays unchanged.
                    textView.setText(topicRelResopEntity.getTit().length() <= 6 ? topicRelResopEntity.getTit() : topicRelResopEntity.getTit().subSequence(0, 6) + "...");
                    textView.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_8), getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_3),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_8), getActivity().getResources().getDimensionPixelSize(R.dimen.bdp_3));
                    textView.setBackgroundResource(R.drawable.blue_btn_topic_tab_bg);
                    textView.setTextColor(Color.parseColor("#989898"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    topicFlow.addView(textView, topicParams);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Helper.isNotNull(getContext())) {
                            }
                        }
                    });
                }
            } else {
                topicLayout.setVisibility(View.GONE);
            }

            //点赞的列表
            praiseUsers = dynamicInfo.getPraiseUsers();
            // The author id is captured as a string for the click listener, while the post id is
            // read from the fragment's field at click time.
            String userId = "" + dynamicInfo.getUserId();
            LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
            layoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
            upRecyclerView.setLayoutManager(layoutManage);
            praiseAdapter = new PraiseUserAdapter(getActivity());
            praiseAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDownloadHelper.getInstance().shareToApp(getActivity(), 3, "" + DynamicDetailFragment.this.dynamicInfo.getId(), userId);
                }
            });
            // The raw cast requires getPraiseUsers to return an ArrayList; any other List type
            // would throw ClassCastException here.
            praiseAdapter.setData((ArrayList) praiseUsers);
            upRecyclerView.setAdapter(praiseAdapter);


            // The comment count defaults to 0 when the addon or its count is missing.
            if (Helper.isNotNull(dynamicInfo.getMomentAddon()) && Helper.isNotNull(dynamicInfo.getMomentAddon().getCommentCount())) {
                setCommentCount(dynamicInfo.getMomentAddon().getCommentCount());
            } else {
                setCommentCount(0);
            }

            // Both views route to the fragment's onClick: the more arrow goes to onUpMoreClicked
            // and the praise count goes to shareToApp with code 7.
            upMoreView.setOnClickListener(DynamicDetailFragment.this);
            upCountView.setOnClickListener(DynamicDetailFragment.this);

            // The avatar goes through onCommentOperate with a null comment, which is safe because
            // openUserDetail does not read the comment.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommentOperate(Operate.user_detail, null, 0);
                }
            });

            invitationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * The label starts grey and turns black when any of the three checks equals 1. Each icon
         * picks its blue or grey version independently. For example, a phone check of 1 with the
         * others 0 gives black text, a blue phone icon and two grey icons.
         */
        private void applyIdentityIcons(DynamicListItemRespEntity dynamicInfo) {
            identifiedView.setTextColor(Color.parseColor("#d2d2d2"));
            if (dynamicInfo.getZhimaCheck() == 1) {
                identifiedView.setTextColor(Color.parseColor("#000000"));
                idcardView.setBackgroundResource(R.mipmap.pic_identifi_zhima_blue);
            } else {
                idcardView.setBackgroundResource(R.mipmap.pic_identifi_zhima_gray);
            }

            if (dynamicInfo.getPhoneCheck() == 1) {
                identifiedView.setTextColor(Color.parseColor("#000000"));
                photoIdView.setBackgroundResource(R.mipmap.pic_phone_idcard_blue2);
            } else {
                photoIdView.setBackgroundResource(R.mipmap.pic_phone_idcard_gray2);
            }

            if (dynamicInfo.getVideoCheck() == 1) {
                identifiedView.setTextColor(Color.parseColor("#000000"));
                videoIdView.setBackgroundResource(R.mipmap.icon_identifi_video_blue);
            } else {
                videoIdView.setBackgroundResource(R.mipmap.pic_identifi_video_gray);
            }
        }

        public String getReferText(DynamicListItemRespEntity item) {
            StringBuffer stringBuilder = new StringBuffer();
            if (Helper.isNull(item.getNotices())) {
                return stringBuilder.toString();
            }

            return stringBuilder.toString();
        }

        /**
         * The count is placed between two fixed pieces of text, so 12 shows as the number 12
         * inside the same fixed phrase.
         */
        public void setCommentCount(int count) {
            commentCountView.setText("共" + count + "条评论");
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * An empty list uses the fully rounded white background. Otherwise the background with
         * only a top shape is used, presumably so it joins the comment rows below.
         */
        public void setCommentEmpty(boolean isEmpty) {
            if (isEmpty) {
                commentLayout.setBackgroundResource(R.drawable.shape_white_bg);
            } else {
                commentLayout.setBackgroundResource(R.drawable.shape_white_bg_top);
            }
        }
    }

    /**
     * Hides the media frame entirely, so only the base header fields show.
     */
    class CircleHiddenItem extends BaseItem {
        public CircleHiddenItem() {
            super();
            getItemView().findViewById(R.id.frl_circle_dynamic_list).setVisibility(View.GONE);
        }
    }

    /**
     * Puts a GridImageHolder in the media frame. The frame collapses to 0-by-0 when the post has
     * no media.
     */
    class CircleGridItem extends BaseItem {
        private GridImageHolder gridHolder;
        private FrameLayout listLayout;

        public CircleGridItem() {
            super();
            gridHolder = new GridImageHolder(getContext());
            listLayout = (FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list);
            listLayout.removeAllViews();
            listLayout.addView(gridHolder.getView());
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            List<ImageInfoRespEntity> imageInfoRespEntities = dynamicInfo.getMediaSerials();
            if (dynamicInfo != null) {
                if (imageInfoRespEntities.size() == 0) {
                    listLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else {
                    LinearLayout.LayoutParams toptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    toptParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10);
                    listLayout.setLayoutParams(toptParams);

                    // When toRefresh is set, the grid keeps its current images and the flag is
                    // cleared, so the next bind updates them again.
                    if (!dynamicInfo.getToRefresh()) {
                        gridHolder.bindData(0, dynamicInfo);
                    } else {
                        dynamicInfo.setToRefresh(false);
                    }
                }
            }
        }
    }

    /**
     * Puts a VideoHolder in the media frame. Building it in the constructor makes this holder's
     * view the playerContainer.
     */
    class CircleVideoItem extends BaseItem {
        private VideoHolder videoHolder;

        public CircleVideoItem() {
            super();
            videoHolder = new VideoHolder(getContext());
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).removeAllViews();
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).addView(videoHolder.getView());
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (!Helper.isNull(dynamicInfo)) {
                // Skipping bindData while toRefresh is set keeps a playing video from being
                // stopped and released during a pull-to-refresh.
                if (!dynamicInfo.getToRefresh()) {
                    videoHolder.bindData(0, dynamicInfo);
                } else {
                    dynamicInfo.setToRefresh(false);
                }
            }
        }
    }

    /**
     * Puts a VoteHolder in the main frame and fills the separate media frame with the vote's image
     * or video.
     */
    class CircleVoteItem extends BaseItem {
        private VoteHolder voteHolder;
        private FrameLayout mediaLayout;

        public CircleVoteItem() {
            super();
            voteHolder = new VoteHolder(getContext());
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).removeAllViews();
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).addView(voteHolder.getView());
            mediaLayout = (FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (!Helper.isNull(dynamicInfo)) {
                // Both the vote data and the media are skipped together during a flagged refresh,
                // so the vote view keeps its current state until the next bind.
                if (!dynamicInfo.getToRefresh()) {
                    voteHolder.bindData(0, dynamicInfo);
                    voteHolder.fillMedia(mediaLayout, dynamicInfo, 0);
                } else {
                    dynamicInfo.setToRefresh(false);
                }
            }
        }
    }

    /**
     * Puts a PhotoHolder in the main frame and uses the separate media frame for its image or
     * video.
     */
    class CirclePhotoItem extends BaseItem {

        private PhotoHolder photoHolder;
        private FrameLayout mediaLayout;

        public CirclePhotoItem() {
            super();
            photoHolder = new PhotoHolder(getContext());
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).removeAllViews();
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).addView(photoHolder.getView());
            mediaLayout = (FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (!Helper.isNull(dynamicInfo)) {
                if (!dynamicInfo.getToRefresh()) {
                    photoHolder.bindData(0, dynamicInfo);
                    photoHolder.fillMedia(mediaLayout, dynamicInfo, 0);
                } else {
                    dynamicInfo.setToRefresh(false);
                }
            }
        }
    }

    /**
     * Puts a LinkHolder in the main frame and uses the separate media frame for its grid or video.
     */
    class CircleLinkItem extends BaseItem {
        private LinkHolder linkHolder;
        private FrameLayout mediaLayout;

        public CircleLinkItem() {
            super();
            linkHolder = new LinkHolder(getContext());
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).removeAllViews();
            ((FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list)).addView(linkHolder.getView());
            mediaLayout = (FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (!Helper.isNull(dynamicInfo)) {
                if (!dynamicInfo.getToRefresh()) {
                    linkHolder.bindData(0, dynamicInfo);
                    linkHolder.fillMedia(mediaLayout, dynamicInfo, 0);
                } else {
                    dynamicInfo.setToRefresh(false);
                }
            }
        }
    }

    /**
     * Puts a DocumentHolder in the main frame and shows the post text through the holder's title
     * instead of the base content view.
     */
    class CircleDocumentItem extends BaseItem {
        private DocumentHolder documentHolder;

        public CircleDocumentItem() {
            super();
            documentHolder = new DocumentHolder(getContext());
            FrameLayout frl = (FrameLayout) getItemView().findViewById(R.id.frl_circle_dynamic_list);
            frl.removeAllViews();
            frl.addView(documentHolder.getView());
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            // The content is nulled for the base bind so the header hides its text view, then
            // restored before the holder uses it as the title. This order avoids showing the text
            // twice. Unlike the other items, there is no null check on the entity.
            String content = dynamicInfo.getContent();
            dynamicInfo.setContent(null);
            super.bindDynamicItem(dynamicInfo);
            dynamicInfo.setContent(content);
            if (!dynamicInfo.getToRefresh()) {
                documentHolder.bindData(0, dynamicInfo);
            } else {
                dynamicInfo.setToRefresh(false);
            }
        }
    }

    /**
     * 转发的活动的item
     */
    class MeetTransitItem extends BaseItem {
        /**
         * Shows the transit area, which the meet layout or an error text fills on each bind.
         */
        public MeetTransitItem() {
            super();
            transitLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (Helper.isNull(dynamicInfo)) {
                return;
            }
            // A missing meet or an empty meet id replaces the transit area with a grey notice and
            // returns before inflating the meet layout.
            DynamicTransitMeetRespEntity transitMeetRespEntity = dynamicInfo.getForwardMeet();
            if (Helper.isNull(transitMeetRespEntity) || TextUtils.isEmpty(transitMeetRespEntity.getMeetId())) {
                TextView errorView = new TextView(getContext());
                errorView.setText("抱歉,此活动已被删除.");
                errorView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                errorView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                transitLayout.removeAllViews();
                transitLayout.addView(errorView);
                return;
            }
            View meetTransitView = View.inflate(getContext(), R.layout.layout_dynamic_transit_meet, null);
            ImageView meetTransitIconView = (ImageView) findView(meetTransitView, R.id.imv_dynamic_transit_meet_icon);
            TextView meetTransitTitleView = (TextView) findView(meetTransitView, R.id.txv_dynamic_transit_meet_title);
            TextView meetTransitContentView = (TextView) findView(meetTransitView, R.id.txv_dynamic_transit_meet_content);
            // The icon URL gets a "!s1" suffix before loading, and the view is rebuilt on each
            // bind.
            ImageLoader.loadImage(getContext(), transitMeetRespEntity.getIcon() + "!s1", meetTransitIconView);
            meetTransitTitleView.setText(transitMeetRespEntity.getTitle());
            meetTransitContentView.setText(transitMeetRespEntity.getContent());

            meetTransitView.setPadding(0, 0, 0, 0);
            transitLayout.removeAllViews();
            transitLayout.addView(meetTransitView);
            meetTransitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * 转发的话题的item
     */
    class TopicTransitItem extends BaseItem {
        /**
         * Shows the transit area, which the topic layout or an error text fills on each bind.
         */
        public TopicTransitItem() {
            super();
            transitLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            DynamicTransitTopicRespEntity topicRespEntity = dynamicInfo.getForwardTopic();
            // A missing topic or a topic id of 0 replaces the transit area with a grey notice and
            // stops.
            if (Helper.isNull(topicRespEntity) || topicRespEntity.getTopicId() == 0) {
                TextView errorView = new TextView(getContext());
                errorView.setText("抱歉,此话题已被删除.");
                errorView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                errorView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                transitLayout.removeAllViews();
                transitLayout.addView(errorView);
                return;
            }
            View topicTransitView = View.inflate(getContext(), R.layout.layout_dynamic_transit_topic, null);
            ImageView topicTransitIconView = (ImageView) findView(topicTransitView, R.id.imv_dynamic_transit_topic_icon);
            TextView topicTransitTitleView = (TextView) findView(topicTransitView, R.id.txv_dynamic_transit_topic_title);
            TextView topicTransitContentView = (TextView) findView(topicTransitView, R.id.txv_dynamic_transit_topic_content);
            ImageLoader.loadImage(getContext(), topicRespEntity.getIcon() + "!s1", topicTransitIconView);
            topicTransitTitleView.setText(topicRespEntity.getTitle());
            topicTransitContentView.setText(topicRespEntity.getContent());

            topicTransitView.setPadding(0, 0, 0, 0);
            transitLayout.removeAllViews();
            transitLayout.addView(topicTransitView);
            topicTransitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * 转发的动态的item
     */
    class TransitItem extends BaseItem {

        /**
         * Two frames inside the transit area: one for the forwarded post's main holder and one for
         * its media. The media frame starts hidden and only fillMedia can show it.
         */
        private FrameLayout transitListLayout;
        private FrameLayout transitMediaLayout;

        public TransitItem() {
            super();
            transitLayout.setVisibility(View.VISIBLE);
            transitListLayout = (FrameLayout) getItemView().findViewById(R.id.frl_dynamic_transit_list);
            transitMediaLayout = (FrameLayout) getItemView().findViewById(R.id.frl_dynamic_transit_media);
            transitMediaLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindDynamicItem(DynamicListItemRespEntity dynamicInfo) {
            super.bindDynamicItem(dynamicInfo);
            if (Helper.isNull(dynamicInfo)) {
                return;
            }
            // A missing forwarded moment, or one with id 0, replaces the whole transit area with a
            // grey notice and returns. The holder views in it are then gone until the item is
            // rebuilt.
            final DynamicListItemRespEntity transitDynamicInfo = dynamicInfo.getForwardMoment();
            if (Helper.isNull(transitDynamicInfo) || transitDynamicInfo.getId() == 0) {
                TextView errorView = new TextView(getContext());
                errorView.setText("抱歉,此动态已被原作者删除.");
                errorView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                errorView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5),
                        getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                transitLayout.removeAllViews();
                transitLayout.addView(errorView);

                return;
            }
            // The forwarded content is built only when no refresh flag is pending; otherwise the
            // flag is just cleared.
            if (!dynamicInfo.getToRefresh()) {

                // The user row is hidden for forwarded types 4 and 5, because VoteTransitHolder
                // already shows the nickname for them.
                if (transitDynamicInfo.getType() == 5 || transitDynamicInfo.getType() == 4) {
                    getItemView().findViewById(R.id.frl_dynamic_transit_user_info).setVisibility(View.GONE);
                } else {
                    getItemView().findViewById(R.id.frl_dynamic_transit_user_info).setVisibility(View.VISIBLE);
                    final CollapsibleTextViewLength transitTextView = (CollapsibleTextViewLength) getItemView().findViewById(R.id.txv_dynamic_transit_content);
                    final TextView userNameView = (TextView) getItemView().findViewById(R.id.txv_dynamic_transit_user_name);
                    transitTextView.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_14));
                    String userName = transitDynamicInfo.getUserNickname() + " : ";
                    // The length limit grows by the prefix length so the name does not use up the
                    // content budget. For example, a nickname of "Amy" gives "Amy : ", which is 6
                    // characters, so the limit becomes DEFAULT_MAX_COUNT plus 6.
                    transitTextView.setMaxCount(CollapsibleTextViewLength.DEFAULT_MAX_COUNT + userName.length());
                    // A type 7 forward shows its content in bold italic after the plain name
                    // prefix, and the span covers only the content. Any other type shows the name
                    // and content as one plain grey string.
                    if (transitDynamicInfo.getType() == 7) {
                        transitTextView.setTextColor(getContext().getResources().getColor(R.color.color_2e2e2e));
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(userName);
                        SpannableString spannableString = new SpannableString(transitDynamicInfo.getContent());
                        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                        spannableString.setSpan(styleSpan, 0, transitDynamicInfo.getContent().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        stringBuilder.append(spannableString);
                        transitTextView.setContent(stringBuilder);
                    } else {
                        transitTextView.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                        transitTextView.setContent(userName + transitDynamicInfo.getContent());
                    }

                    userNameView.setText(userName);
                    userNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentOperate(Operate.user_detail, null, 0);

                        }
                    });
                }

                DynamicItemView dynamicItemView = null;
                // The forwarded type picks the holder: 2 uses the image grid, 3 the video holder,
                // 4 and 5 VoteTransitHolder, 6 a link holder in transit mode, and 7 a document
                // holder without a title. Other types get no holder.
                switch (transitDynamicInfo.getType()) {
                    case 2:
                        dynamicItemView = new GridImageHolder(getContext());
                        break;
                    case 3:
                        dynamicItemView = new VideoHolder(getContext());
                        break;
                    case 4:
                        dynamicItemView = new VoteTransitHolder(getContext());
                        break;
                    case 5:
                        dynamicItemView = new VoteTransitHolder(getContext());
                        break;
                    case 6:
                        dynamicItemView = new LinkHolder(getContext());
                        ((LinkHolder) dynamicItemView).setFromTransit(true);
                        break;
                    case 7:
                        dynamicItemView = new DocumentHolder(getContext());
                        ((DocumentHolder) dynamicItemView).setTitleVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Both frames are emptied before adding, so repeated binds do not stack holder
                // views. A type with no holder leaves them empty.
                transitListLayout.removeAllViews();
                transitMediaLayout.removeAllViews();
                if (Helper.isNotNull(dynamicItemView)) {

                    transitListLayout.addView(dynamicItemView.getView());
                    dynamicItemView.bindData(0, transitDynamicInfo);
                    dynamicItemView.fillMedia(transitMediaLayout, transitDynamicInfo, 0);
                }
                // Tapping the transit area opens DetailActivity hosting a new
                // DynamicDetailFragment. It receives only DYNAMIC_ID of the forwarded post, so
                // that screen starts with no entity and loads everything from the server.
                transitLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("FRG_NAME", DynamicDetailFragment.class.getName());
                        Bundle args = new Bundle();
                        args.putString("DYNAMIC_ID", String.valueOf(transitDynamicInfo.getId()));
                        intent.putExtra("FRG_BUNDLE", args);
                        startActivity(intent);
                    }
                });
            } else {
                dynamicInfo.setToRefresh(false);
            }
        }
    }

    /**
     * Listens for video state updates, for example after returning from full screen. It points the
     * shared player back at this fragment and decides whether the player or the cover background
     * is shown in playerContainer.
     */
    private class VideoStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_VIDEO_STATE".equals(intent.getAction())) {
                if (intent != null) {
                    // The player's listeners, hidden controls and scale type are set again, and
                    // the player is attached to this fragment's activity so its callbacks and
                    // views are tied to this screen.
                    if (null != videoPlayer) {
                        videoPlayer.setOnCompletionListener(videoCompletionListener);
                        videoPlayer.setOnFullScreenListener(fullScreenListener);
                        videoPlayer.hideTopBar(true);
                        videoPlayer.hideMenu(true);
                        videoPlayer.hideBottomBar(true);
                        videoPlayer.setScaleType(6);
                        videoPlayer.attachActivity(getActivity());
                    }

                    if (null != playerContainer) {
                        View bgView = playerContainer.findViewById(R.id.rel_video_bg);
                        FrameLayout flVideo = (FrameLayout) playerContainer.findViewById(R.id.frl_video);
                        // Stops early when the container lacks either view or there is no player,
                        // so none of the lookups below can fail.
                        if (null == bgView || null == flVideo || null == videoPlayer) {
                            return;
                        }
                        // The player view is moved into frl_video when it is playing or its status
                        // is 335 or 336. Otherwise the cover background is shown again.
                        if (videoPlayer.isPlaying() || videoPlayer.getStatus() == 335 || videoPlayer.getStatus() == 336) {
                            bgView.setVisibility(View.GONE);
                            if (null != videoPlayer) {
                                videoPlayerView = videoPlayer.getPlayerRootView();
                            }
                            // 移除videoPlayer控件的parent
                            if (videoPlayerView != null && videoPlayerView.getParent() != null) {
                                ((ViewGroup) videoPlayerView.getParent()).removeAllViews();
                            }
                            // The root view is taken from the player itself and detached from its
                            // old parent before being added with full-size parameters, because a
                            // view can only have one parent.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            flVideo.addView(videoPlayerView, params);
                        } else {
                            bgView.setVisibility(View.VISIBLE);
                        }
                    }

                    // 恢复竖屏显示
                    if (null != getActivity()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }
    }

    /**
     * The check is case-sensitive and compares only the text after the last dot. "a/b.gif" is
     * true, "a/b.GIF" is false, "a/b.gif?x=1" is false, and "a." gives an empty suffix, so false.
     * A null or empty URL returns false at once.
     */
    private boolean isGifUrl(String url) {
        boolean isGif = false;
        if (TextUtils.isEmpty(url)) {
            return isGif;
        }
        int startIndex = url.lastIndexOf(".");
        if (startIndex < 0 || startIndex >= url.length()) {
            return isGif;
        }
        if (TextUtils.equals("gif", url.substring(startIndex + 1))) {
            isGif = true;
        }
        return isGif;
    }

    /**
     * The receivers are unregistered and the static player is released. Releasing it here affects
     * every screen that shares that player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        if (null != videoPlayer) {
            videoPlayer.release();
        }
    }

}
