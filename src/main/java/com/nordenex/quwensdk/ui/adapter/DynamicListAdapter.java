/*
 * Binds a feed of posts to a RecyclerView and acts as the shared callback for the card views
 * inside each row. onCreateItemHolder inflates one of two row layouts and picks a holder by item
 * type. Each holder binds a common header, content and counter area, then passes the entity to its
 * card view, which reports clicks, votes and image loads back to this adapter. Card views queue
 * ImageViews through addPendingImage; startImageQueue sets the scroll mode and visible range, then
 * posts to a Handler that drains the queue. Vote callbacks update the entity in place and refresh
 * the affected row.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.MomentAddonRespEntity;
import com.nordenex.quwensdk.entity.json.resp.TopicRelResopEntity;
import com.nordenex.quwensdk.entity.json.resp.VoteListItemInfoRespEntity;
import com.nordenex.quwensdk.ui.dynamic.item.DocumentItemView;
import com.nordenex.quwensdk.ui.dynamic.item.ExpressNewsHolder;
import com.nordenex.quwensdk.ui.dynamic.item.FunnyItemView;
import com.nordenex.quwensdk.ui.dynamic.item.GifItemView;
import com.nordenex.quwensdk.ui.dynamic.item.GridImageHolder;
import com.nordenex.quwensdk.ui.dynamic.item.MixedImageHolder;
import com.nordenex.quwensdk.ui.dynamic.item.NewsBoutiqueHolder;
import com.nordenex.quwensdk.ui.dynamic.item.RecommendTopicHolder;
import com.nordenex.quwensdk.ui.dynamic.item.VideoItemHolder;
import com.nordenex.quwensdk.ui.dynamic.item.VisionItemHolder;
import com.nordenex.quwensdk.ui.dynamic.item.VoteItemHolder;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.ItemBindable;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.ExpandableTextView;
import com.nordenex.quwensdk.ui.widgets.FlowLayout;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.utils.ImageLoader;
import com.nordenex.quwensdk.utils.KeyboardUtils;
import com.nordenex.quwensdk.utils.bus.EventBus;
import com.nordenex.quwensdk.utils.bus.event.TabChangeEvent;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 动态列表适配器.
 */
public class DynamicListAdapter extends RecyclerAdapter<DynamicListItemRespEntity> implements DynamicItemCallback, VoteView.VoteResultListener, DynamicVoteListView.ItemActionListener {

    /**
     * Kept for the network checks in both onVoteResult handlers.
     */
    private Context context;
    /**
     * Receives every user action raised by ItemClickListener and by the vote handlers; each call
     * site checks it for null first.
     */
    private IDynamicOperate operateListener;
    /**
     * Read only in onCreateItemHolder, so changing it affects holders created afterwards, not rows
     * that already exist.
     */
    private boolean   transparentBackground;

    /**
     * Passed with extraKey to each card's setItemInfo on every bind.
     */
    private String sourceKey;
    private String extraKey;
    /**
     * A value of 1 makes each card's setItemInfo receive 2; any other value makes it receive 1.
     */
    private int displayMode;
    /**
     * Handed back to card views through getCurrentPlayer.
     */
    private VideoPlayerView videoPlayer;
    /**
     * Hidden after each up/down vote when it is non-null.
     */
    private TextView        tipView;

    /**
     * hideKeyboard sets this to null after closing the keyboard, so a second call does nothing
     * until another EditText is stored.
     */
    private EditText editText;
    /**
     * Holds at most 9 pending ImageViews; once 9 are waiting, offer in addPendingImage returns
     * false and the new view is not queued.
     */
    private final int         queueCapacity     = 9;
    private       BlockingQueue imageQueue        = new ArrayBlockingQueue<>(queueCapacity);
    /**
     * Keyed by row position and shared by all holders, so a post's expanded or collapsed text can
     * be restored after its holder is recycled.
     */
    private       SparseBooleanArray expandStates    = new SparseBooleanArray();
    /**
     * 0 lets the handler load queued images and resumes Glide; any other value pauses Glide and
     * stops the drain loop. It is also reported as getScrollState.
     */
    private int imageLoadMode;
    /**
     * Together with lastVisiblePos this is an inclusive range; queued views whose tag falls
     * outside it are discarded when they are taken.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    private Handler imageHandler;
    /**
     * Cleared by the drain loop when imageLoadMode is non-zero, and set again by startImageQueue.
     */
    private boolean queueRunning = true;

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    /**
     * The Handler is created with the no-argument constructor, so it runs on the Looper of the
     * thread that builds the adapter. Every image-view update in handleMessage therefore happens
     * on that thread.
     */
    public DynamicListAdapter(Context mContext, IDynamicOperate mIDynamicOperate) {
        super(mContext);
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Emptiness is checked before take, so take does not block in this loop. Views
                // left in the queue after the loop stops wait for the next startImageQueue call.
                while (queueRunning && !imageQueue.isEmpty()) {
                    if (imageLoadMode == 0) {
                        try {
                            // The view is removed from the queue before the range check, so a view
                            // skipped here is not retried.
                            Object object = imageQueue.take();
                            if (object instanceof ImageView) {
                                final ImageView iv = (ImageView) object;
                                // The caller stores the row position in the tag and the image URL
                                // in the content description. A tag that is not an Integer throws
                                // here; the catch below logs it and the loop moves on to the next
                                // view.
                                int position = (int) iv.getTag();
                                String url = (iv.getContentDescription() == null) ? "" : iv.getContentDescription().toString();
                                Log.d("ImageViewQueue Take", String.format("----->Position:%d, Url:%s", position, url));
                                // Example: with firstVisiblePos 3 and lastVisiblePos 8, a view
                                // tagged 10 is dropped and a view tagged 5 is loaded.
                                if (position >= firstVisiblePos && position <= lastVisiblePos) {
                                    Log.d("ImageViewQueue Show", String.format("-----^Position:%d, Url:%s", position, url));
                                    // URLs ending in ".gif" are downloaded as a file and decoded
                                    // into a GifDrawable so the image animates. Other URLs go
                                    // through ImageLoader with every disk cache level enabled.
                                    if(url.endsWith(".gif")) {
                                        Glide.with(getContext()).load(url).downloadOnly(new SimpleTarget<File>() {
                                            @Override
                                            public void onResourceReady(File resource, GlideAnimation<? super File> transition) {
                                                try {
                                                    GifDrawable gd = new GifDrawable(resource);
                                                    iv.setImageDrawable(gd);
                                                } catch (IOException ioe) {
                                                    ioe.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        ImageLoader.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                                iv.setImageDrawable(resource);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any non-zero mode ends the loop on its next check, leaving the remaining
                        // views queued.
                        queueRunning = false;
                    }
                }
            }
        };
        context = mContext;
        operateListener = mIDynamicOperate;
    }

    /**
     * 设置图片正式开始加载模式
     */
    public void startImageQueue(final int LoadMode, final int first, final int last) {
        if(LoadMode == 0) {
            Glide.with(getContext()).resumeRequests();
        } else {
            Glide.with(getContext()).pauseRequests();
        }
        imageLoadMode = LoadMode;
        firstVisiblePos = first;
        lastVisiblePos = last;
        queueRunning = true;
        Log.e("ImageViewQueue Add", "Send Queue Take Message");
        imageHandler.sendEmptyMessage(0);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePos;
    }

    @Override
    public int getLastVisiblePosition() {
        return lastVisiblePos;
    }

    /**
     * Called by card views while they bind. The tag is cast to int for the log line and is not
     * caught here, so the caller must set an Integer tag and the URL content description before
     * offering the view. The return is false when the queue already holds 9 views.
     */
    @Override
    public boolean addPendingImage(ImageView object) {
        if (object instanceof ImageView) {
            ImageView iv = object;
            Log.e("ImageViewQueue Add", String.format("<-----Position:%d, Url:%s", (int) iv.getTag(), iv.getContentDescription()));
        }
        return imageQueue.offer(object);
    }

    @Override
    public int getScrollState() {
        return imageLoadMode;
    }

    @Override
    public VideoPlayerView getCurrentPlayer() {
        return videoPlayer;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public void setVideoPlayer(VideoPlayerView videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The entity's own type value is the RecyclerView view type that onCreateItemHolder switches
     * on.
     */
    @Override
    public int getItemType(int position) {
        return getDataList().get(position).getType();
    }

    long lastBindTime;

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {

        // Records the time of each holder creation.
        lastBindTime = System.currentTimeMillis();
        View view = null;
        View rootView = null;
        // Type -1 (a module block) uses the chosen-news layout; every other type shares the post
        // layout. rootView is looked up in the matching layout so the transparent background
        // replaces the right container.
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_chosen, parent, false);
            rootView = view.findViewById(R.id.ll_item_news_chosen);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_boutique_choice, parent, false);
            rootView = view.findViewById(R.id.ll_main_item_interest_boutique_choice);
        }
        if (transparentBackground) {
            rootView.setBackgroundResource(R.drawable.shape_transparent_white);
        }

        RecyclerView.ViewHolder viewHolder = null;
        // Types 0, 1 and any unknown value get EmptyHolder, which binds only the shared header,
        // content and counters. Types 2 to 7 each add a different card view to the shared layout.
        switch (viewType) {
            case -1:
                viewHolder = new NewsChosenHolder(view);
                break;
            case 0:
            case 1:
                viewHolder = new EmptyHolder(view);
                break;
            case 2:
                viewHolder = new ImageGridHolder(view);
                break;
            case 3:
                viewHolder = new TopicCardHolder(view);
                break;
            case 4:
                viewHolder = new MediaGridHolder(view);
                break;
            case 5:
                viewHolder = new MediaHolder(view);
                break;
            case 6:
                viewHolder = new ArticleHolder(view);
                break;
            case 7:
                viewHolder = new CardHolder(view);
                break;
            default:
                viewHolder = new EmptyHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Only holders that implement ItemBindable are bound. An exception thrown while binding one
     * row is printed and swallowed, so the list keeps binding the other rows.
     */
    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, final int position) {
        final DynamicListItemRespEntity entity = getDataList().get(position);
        if (holder instanceof ItemBindable) {
            try {
                ((ItemBindable) holder).bind(position, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called for an up or down vote. When the network is available, the choice is stored as 1 for
     * up or 2 for down and the listener is notified. The vote flag and counter are then updated
     * locally, without waiting for a server reply. When offline, only a toast appears and the
     * entity is unchanged.
     */
    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity entity, boolean isUp) {
        if (NetworkHelper.isNetworkAvailable(context)) {
            entity.getVoteInfo().setMyChoice(isUp ? 1 : 2);
            if (Helper.isNotNull(operateListener)) {
                operateListener.onOperate(IDynamicOperate.Operate.vote, entity, position);
            }
            // The local update and refresh happen only while position is inside the data list; the
            // listener has already been notified either way.
            if (position < getDataList().size()) {
                entity.getVoteInfo().setVoted(1);
                if (isUp) {
                    entity.getVoteInfo().setAgreeCount(entity.getVoteInfo().getAgreeCount() + 1);
                } else {
                    entity.getVoteInfo().setDisagreeCount(entity.getVoteInfo().getDisagreeCount() + 1);
                }
                // The data position is shifted by one when a header row exists. Example: with a
                // header, data position 4 refreshes adapter row 5.
                int pos = hasHeader() ? (position + 1) : position;
                notifyItemChanged(pos);
            }
        } else {
            ActivityHelper.showToast("投票失败");
        }
        if (Helper.isNotNull(tipView)) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a multi-option vote is submitted. The chosen ids are stored as strings on the
     * entity and the listener is notified before the option counts are changed locally.
     */
    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity dynamicInfo, List<Integer> voteIds) {
        if (NetworkHelper.isNetworkAvailable(context)) {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < voteIds.size(); i++) {
                ids.add(voteIds.get(i) + "");
            }
            dynamicInfo.getListVoteInfo().setChooseOptions(ids);

            if (Helper.isNotNull(operateListener)) {
                operateListener.onOperate(IDynamicOperate.Operate.vote_list, dynamicInfo, position);
            }
            List<VoteListItemInfoRespEntity> listItem = dynamicInfo.getListVoteInfo().getListVoteOptions();
            // Each option whose id is among the submitted ids gets one more vote.
            for (int i = 0; i < listItem.size(); i++) {
                if (voteIds.contains(listItem.get(i).getId())) {
                    listItem.get(i).setOptionCount(listItem.get(i).getOptionCount() + 1);
                }
            }
            dynamicInfo.getListVoteInfo().setListVoteOptions(listItem);
            dynamicInfo.getListVoteInfo().setVoteDone(1);
            // The animation flag is set together with voteDone so the row can animate its results
            // on the refresh below.
            dynamicInfo.getListVoteInfo().setAnimation(true);
            // voteCount grows by one per submission, while count grows by the number of options
            // chosen. Example: choosing ids 3 and 7 adds 1 to each of those options, 1 to
            // voteCount and 2 to count.
            dynamicInfo.getListVoteInfo().setVoteCount(dynamicInfo.getListVoteInfo().getVoteCount() + 1);
            dynamicInfo.getListVoteInfo().setCount(dynamicInfo.getListVoteInfo().getCount() + voteIds.size());
            //刷新列表投票结果
            int pos = hasHeader() ? (position + 1) : position;
            // The entity is passed as the change payload, so the row can be refreshed as a partial
            // update.
            notifyItemChanged(pos, dynamicInfo);
        } else {
            ActivityHelper.showToast("投票失败");
        }
    }

    /**
     * 关闭键盘
     */
    public void hideKeyboard() {
        // Does nothing when no EditText has been stored.
        if (!Helper.isNull(editText)) {
            KeyboardUtils.toggleSoftInput(editText, getContext(), true);
            editText = null;
        }
    }

    /**
     * Holds a module row with a clickable title bar and a frame for content. Each bind builds a
     * fresh card view chosen by the module's view type and replaces whatever the frame held
     * before.
     */
    class NewsChosenHolder extends RecyclerView.ViewHolder implements ItemBindable {

        private TextView titleView;
        private ImageView arrowView;
        private FrameLayout contentContainer;
        private RelativeLayout titleContainer;

        public NewsChosenHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txvNewChosenName);
            this.arrowView = (ImageView) itemView.findViewById(R.id.imvNewsChosenArrowRight);
            this.contentContainer = (FrameLayout) itemView.findViewById(R.id.flNewsChosenContent);
            this.titleContainer = (RelativeLayout) itemView.findViewById(R.id.rlTitleContainer);
        }

        public void replaceContent(View view) {
            // Views are removed first so a recycled holder shows only the card from the latest
            // bind, not an old card stacked with the new one.
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            if (entity == null) {
                return;
            }
            titleView.setText(entity.getModule().getName());
            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the title posts a TabChangeEvent only when the module has a tag
                    // class; otherwise the click does nothing.
                    if (!TextUtils.isEmpty(entity.getModule().getTagClass())) {
                        TabChangeEvent event = new TabChangeEvent();
                        event.tagClass = entity.getModule().getTagClass();
                        event.name = entity.getModule().getTagClassName();
                        EventBus.getInstance().post(event);
                    }
                }
            });
            boolean showArrow = false;
            // The arrow is shown when the module has a jump value, a tabType of at least 1, or a
            // tagClassNumber of at least 1. It is hidden only when all three are absent.
            if (TextUtils.isEmpty(entity.getModule().getJump()) && entity.getModule().getTabType() < 1 && entity.getModule().getTagClassNumber() < 1) {
            } else {
                showArrow = true;
            }
            arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);

            DynamicItemView itemView = null;
            // Module view types 1 to 6 each select a different card class.
            switch (entity.getModule().getViewType()) {
                case 1:
                    itemView = new ExpressNewsHolder(getContext());
                    break;
                case 2:
                    itemView = new NewsBoutiqueHolder(getContext());
                    break;
                case 3:
                    itemView = new RecommendTopicHolder(getContext());
                    break;
                case 4:
                    itemView = new FunnyItemView(getContext());
                    break;
                case 5:
                    itemView = new GifItemView(getContext());
                    break;
                case 6:
                    itemView = new VisionItemHolder(getContext());
                    break;
            }
            itemView.setOperate(operateListener);
            itemView.setCallback(DynamicListAdapter.this);
            // The listener captures the position and entity of this bind, so clicks report the row
            // as it was when it was bound.
            itemView.setItemClickListener(new ItemClickListener(position, entity));
            itemView.bindData(position, entity);
            replaceContent(itemView.getView());
        }
    }

    /**
     * 动态投稿基本视图类
     */
    class DynamicItemHolder extends RecyclerView.ViewHolder implements ItemBindable {

        private View rootView;
        private ImageView avatarView;
        private ImageView moreButton;
        private TextView nicknameView;
        private TextView addressView;
        private TextView publishTimeView;
        private TextView groupNameView;
        private ExpandableTextView contentView;
        private RelativeLayout topicContainer;
        private FlowLayout topicFlow;
        private TextView upNumView;
        private TextView commentNumView;
        private TextView shareNumView;

        public DynamicItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_avatar);
            moreButton = (ImageView) itemView.findViewById(R.id.imv_circle_dynamic_list_more_operate);
            nicknameView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_nickname);
            addressView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_address);
            publishTimeView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_publish_time);
            groupNameView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_group_name);
            contentView = (ExpandableTextView) itemView.findViewById(R.id.txv_circle_dynamic_list_content);
            topicContainer = (RelativeLayout) findView(itemView, R.id.rel_circle_dynamic_list_topic);
            topicFlow = (FlowLayout) findView(itemView, R.id.flow_circle_dynamic_list_topic);
            upNumView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_up_num);
            commentNumView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_comment_num);
            shareNumView = (TextView) itemView.findViewById(R.id.txv_circle_dynamic_list_share_num);
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            if (Helper.isNull(entity)) {
                return;
            }
            System.currentTimeMillis();
            try {
                // All of these views share ItemClickListener, which maps each click by view id.
                // The row itself is not among the mapped ids, so tapping the row reports the
                // detail action.
                avatarView.setOnClickListener(new ItemClickListener(position, entity));
                moreButton.setOnClickListener(new ItemClickListener(position, entity));
                nicknameView.setOnClickListener(new ItemClickListener(position, entity));
                addressView.setOnClickListener(new ItemClickListener(position, entity));
                rootView.setOnClickListener(new ItemClickListener(position, entity));
                shareNumView.setOnClickListener(new ItemClickListener(position, entity));
                upNumView.setOnClickListener(new ItemClickListener(position, entity));

                ImageLoader.loadImage(getContext(), ImageLoader.formatUrl(entity.getUserPic()), avatarView);//加载头像
                nicknameView.setText(entity.getUserNickname());
                String address = entity.getAddress();
                // Hidden when the post has no address, so an empty row does not take up space.
                addressView.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
                addressView.setText(address);

                //内容中的视图通过支持展开的文本视图处理
                contentView.setVisibility(TextUtils.isEmpty(entity.getContent()) ? View.GONE : View.VISIBLE);
                // The position and the shared expandStates let the text view restore whether this
                // post was expanded.
                contentView.setContent(entity.getContent(), expandStates, position);
                contentView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                        if (displayMode == 1) {
                        }
                    }
                });
                publishTimeView.setText(entity.getCreateTime());
                groupNameView.setText(entity.getGroupName());

                // A praiseDone value of 1 shows the highlighted praise icon; any other value shows
                // the plain one.
                if (1 == entity.getPraiseDone()) {
                    upNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pic_zan_highlight, 0, 0, 0);
                } else {
                    upNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pic_zan, 0, 0, 0);
                }
                MomentAddonRespEntity statistics = entity.getMomentAddon();
                // Each counter shows its label text when its count is 0 and the number otherwise.
                // When the entity has no statistics, the three texts keep whatever this recycled
                // holder showed before.
                if (Helper.isNotNull(statistics)) {
                    //有数据则显示
                    upNumView.setText(statistics.getPraiseCount() == 0 ? "点赞" : (statistics.getPraiseCount() + ""));
                    commentNumView.setText(statistics.getCommentCount() == 0 ? "评论" : (statistics.getCommentCount() + ""));
                    shareNumView.setText(statistics.getShareCount() == 0 ? "分享" : (statistics.getShareCount() + ""));
                }
                // A null or empty topic list hides the whole topic area.
                if (Helper.isNull(entity.getTopicRelation()) || entity.getTopicRelation().size() == 0) {
                    topicContainer.setVisibility(View.GONE);
                } else {
                    topicContainer.setVisibility(View.VISIBLE);
                    // Tags are rebuilt on every bind, so old views are cleared first; without this
                    // a recycled holder would add new tags after the previous post's tags.
                    topicFlow.removeAllViews();
                    topicFlow.setHorizontalSpacing(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                    topicFlow.setVerticalSpacing(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_5));
                    for (int i = 0; i < entity.getTopicRelation().size(); i++) {
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        TopicRelResopEntity info = entity.getTopicRelation().get(i);
                        TextView textView = new TextView(getContext());
                        // Titles longer than 6 characters are cut to their first 6 characters plus
                        // "...". Example: an 8-character title shows 6 characters followed by
                        // "...".
                        textView.setText(info.getTit().length() <= 6 ? info.getTit() : (info.getTit().subSequence(0, 6) + "..."));
                        textView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_8), getContext().getResources().getDimensionPixelSize(R.dimen.bdp_3), getContext().getResources().getDimensionPixelSize(R.dimen.bdp_8), getContext().getResources().getDimensionPixelSize(R.dimen.bdp_3));
                        textView.setBackgroundResource(R.drawable.blue_btn_topic_tab_bg);
                        textView.setTextColor(Color.parseColor("#989898"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        topicFlow.addView(textView, layoutParams);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Helper.isNotNull(getContext())) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a DynamicItemView card to the shared frame once, when the holder is built. Each bind
     * wires the adapter in as the card's callbacks and lets the card fill the separate media
     * frame.
     */
    class MediaHolder extends DynamicItemHolder {

        private FrameLayout mediaContainer;
        private com.nordenex.quwensdk.ui.dynamic.item.DynamicItemView mediaCardView = new com.nordenex.quwensdk.ui.dynamic.item.DynamicItemView(getContext());

        public MediaHolder(View itemView) {
            super(itemView);
            FrameLayout dynamicItemContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            dynamicItemContainer.removeAllViews();
            dynamicItemContainer.addView(mediaCardView.getView());
            mediaContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            super.bind(position, entity);
            if (mediaCardView != null) {
                mediaCardView.setItemClickListener(new ItemClickListener(position, entity));
                // The adapter serves as callback, vote-list listener and vote-result listener for
                // every card it hosts, so card events return to the handlers above.
                mediaCardView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                mediaCardView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                mediaCardView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                mediaCardView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                mediaCardView.setItemInfo(1, sourceKey, extraKey, "");
            }
            // A row flagged toRefresh skips rebinding its card once and clears the flag, so the
            // next bind rebinds the card fully. The shared header, bound by super.bind above, is
            // refreshed in both cases.
            if (!entity.getToRefresh()) {
                mediaCardView.bindData(position, entity);
                mediaCardView.fillMedia(mediaContainer, entity, position);
            } else {
                entity.setToRefresh(false);
            }
        }
    }

    /**
     * Same pattern as MediaHolder, but with a MixedImageHolder card, and it returns early after
     * the shared bind when the entity is null.
     */
    class MediaGridHolder extends DynamicItemHolder {

        private FrameLayout mediaContainer;
        private MixedImageHolder gridCardView = new MixedImageHolder(getContext());

        public MediaGridHolder(View itemView) {
            super(itemView);
            FrameLayout mediaCardContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            mediaCardContainer.removeAllViews();
            mediaCardContainer.addView(gridCardView.getView());
            mediaContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            super.bind(position, entity);
            if (Helper.isNull(entity)) {
                return;
            }
            if (gridCardView != null) {
                gridCardView.setItemClickListener(new ItemClickListener(position, entity));
                gridCardView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                gridCardView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                gridCardView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                gridCardView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                gridCardView.setItemInfo(1, sourceKey, extraKey, "");
            }

            if (!entity.getToRefresh()) {
                gridCardView.bindData(position, entity);
                gridCardView.fillMedia(mediaContainer, entity, position);
            } else {
                entity.setToRefresh(false);
            }
        }
    }

    /**
     * Hosts a VideoItemHolder card. Unlike the media holders, it passes no separate media frame,
     * so the card binds only its own view.
     */
    class TopicCardHolder extends DynamicItemHolder {
        VideoItemHolder topicCardView = new VideoItemHolder(getContext());

        public TopicCardHolder(View itemView) {
            super(itemView);
            FrameLayout dynamicItemContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            dynamicItemContainer.removeAllViews();
            dynamicItemContainer.addView(topicCardView.getView());
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            super.bind(position, entity);
            if (topicCardView != null) {
                topicCardView.setItemClickListener(new ItemClickListener(position, entity));
                topicCardView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                topicCardView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                topicCardView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                topicCardView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                topicCardView.setItemInfo(1, sourceKey, extraKey, "");
            }
            if (!entity.getToRefresh()) {
                topicCardView.bindData(position, entity);
            } else {
                entity.setToRefresh(false);
            }
        }
    }

    /**
     * Hosts a VoteItemHolder card plus the separate media frame. Wiring and the toRefresh handling
     * follow MediaHolder.
     */
    class ArticleHolder extends DynamicItemHolder {

        private FrameLayout mediaContainer;
        private VoteItemHolder articleCardView = new VoteItemHolder(getContext());

        public ArticleHolder(View itemView) {
            super(itemView);
            FrameLayout articleCardContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            articleCardContainer.removeAllViews();
            articleCardContainer.addView(articleCardView.getView());
            mediaContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list_media);
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            super.bind(position, entity);
            if (Helper.isNull(entity)) {
                return;
            }
            if (articleCardView != null) {
                articleCardView.setItemClickListener(new ItemClickListener(position, entity));
                articleCardView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                articleCardView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                articleCardView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                articleCardView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                articleCardView.setItemInfo(1, sourceKey, extraKey, "");
            }
            if (!entity.getToRefresh()) {
                articleCardView.bindData(position, entity);
                articleCardView.fillMedia(mediaContainer, entity, position);
            } else {
                entity.setToRefresh(false);
            }
        }
    }

    /**
     * Hosts a DocumentItemView card. The shared bind runs inside the not-toRefresh branch, so a
     * flagged row leaves both the header and the card as they were.
     */
    class CardHolder extends DynamicItemHolder {

        private DocumentItemView cardView = new DocumentItemView(getContext());

        public CardHolder(View itemView) {
            super(itemView);
            FrameLayout articleCardContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            articleCardContainer.removeAllViews();
            articleCardContainer.addView(cardView.getView());
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            if (Helper.isNull(entity)) {
                return;
            }
            if (cardView != null) {
                cardView.setItemClickListener(new ItemClickListener(position, entity));
                cardView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                cardView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                cardView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                cardView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                cardView.setItemInfo(1, sourceKey, extraKey, "");
            }
            if (!entity.getToRefresh()) {
                // 基本视图不显示正文,正文由卡片自身展示
                String content = entity.getContent();
                // Blanking the content makes the shared bind hide the expandable text view. The
                // original text is restored before the card binds, so the card and later binds
                // still see it.
                entity.setContent("");
                super.bind(position, entity);
                entity.setContent(content);
                cardView.bindData(position, entity);
            } else {
                entity.setToRefresh(false);
            }
        }
    }

    /**
     * Hosts a GridImageHolder whose frame collapses when the post has no media items.
     */
    class ImageGridHolder extends DynamicItemHolder {

        private FrameLayout gridContainer;
        private GridImageHolder imageGridView;

        public ImageGridHolder(View itemView) {
            super(itemView);
            gridContainer = (FrameLayout) itemView.findViewById(R.id.frl_circle_dynamic_list);
            gridContainer.removeAllViews();
            imageGridView = new GridImageHolder(itemView.getContext());
            gridContainer.addView(imageGridView.getView());
        }

        @Override
        public void bind(final int position, final DynamicListItemRespEntity entity) {
            super.bind(position, entity);
            // getMediaSerials is called before the null check below, so entity must be non-null
            // when this is reached.
            List<ImageInfoRespEntity> entities = entity.getMediaSerials();
            if (entity == null) {
                return;
            }

            if (imageGridView != null) {
                imageGridView.setItemClickListener(new ItemClickListener(position, entity));
                imageGridView.setCallback((DynamicItemCallback) DynamicListAdapter.this);
                imageGridView.setItemActionListener((DynamicVoteListView.ItemActionListener) DynamicListAdapter.this);
                imageGridView.setVoteResultListener((VoteView.VoteResultListener) DynamicListAdapter.this);
            }
            if (displayMode == 1) {
                imageGridView.setItemInfo(2, sourceKey, extraKey, "");
            } else {
                imageGridView.setItemInfo(1, sourceKey, extraKey, "");
            }
            // With no media items the frame gets 0 by 0 layout params and takes no space, and the
            // grid card is not rebound. Otherwise the frame fills the width, wraps its height and
            // gets the bdp_10 bottom margin.
            if (entities.size() == 0) {
                gridContainer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            } else {
                LinearLayout.LayoutParams gridParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridParam.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10);
                gridContainer.setLayoutParams(gridParam);
                if (!entity.getToRefresh()) {
                    imageGridView.bindData(position, entity);
                } else {
                    entity.setToRefresh(false);
                }
            }
        }
    }

    /**
     * Used for types 0, 1 and unknown types; it shows only what DynamicItemHolder binds.
     */
    class EmptyHolder extends DynamicItemHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 点击事件监听器
     */
    public class ItemClickListener implements View.OnClickListener {

        private int position = 0;
        private DynamicListItemRespEntity entity;

        public ItemClickListener(int position, DynamicListItemRespEntity entity) {
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Without an operate listener, a click does nothing.
            if (Helper.isNull(operateListener)) {
                return;
            }
            IDynamicOperate.Operate action = null;
            int id = view.getId();
            if (id == R.id.imv_circle_dynamic_list_avatar || id == R.id.txv_circle_dynamic_list_nickname) {
                action = IDynamicOperate.Operate.userinfo;
            } else if (id == R.id.imv_circle_dynamic_list_more_operate) {
                action = IDynamicOperate.Operate.more;
            } else if (id == R.id.txv_circle_dynamic_list_address) {
                action = IDynamicOperate.Operate.address;
            } else if (id == R.id.btn_circle_dynamic_list_send) {
                action = IDynamicOperate.Operate.comment;
            } else if (id == R.id.txv_dynamic_list_link_title || id == R.id.imv_dynamic_list_link_icon) {
                action = IDynamicOperate.Operate.link;
            } else if (id == R.id.txv_circle_dynamic_list_share_num) {
                action = IDynamicOperate.Operate.share;
            } else if (id == R.id.txv_circle_dynamic_list_up_num) {
                action = IDynamicOperate.Operate.up_action;
            } else if (id == R.id.imv_video_play) {
                action = IDynamicOperate.Operate.play_video;
            } else {
                action = IDynamicOperate.Operate.detail;
            }
            // The position and entity passed here are the ones captured when the row was bound.
            operateListener.onOperate(action, entity, position);
        }
    }
}
