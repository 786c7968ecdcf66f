/*
 * Builds one card view for a boutique entity whose module holds a list of moments. Moment 0 fills
 * the top block, shown as a video player, one photo, two photos or three photos depending on its
 * media count, along with its title or content. Moments 1 to 3 fill up to three news rows with a
 * thumbnail, title, time, play icon and play time; later moments are ignored. Taps on the top
 * block and rows report detail, and the video play button reports play_video, each through the
 * operate listener with the holder's current position. setCallback and setOperate must come before
 * bindData, since binding reads the callback's scroll state and taps call the listener directly.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.WrapImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;

public class NewsBoutiqueHolder implements DynamicItemView {
    private Context context;
    private View rootView;
    private TextView contentText;
    private RelativeLayout topContainer1;
    private LinearLayout topContainer2;
    private LinearLayout topContainer3;
    private FrameLayout topVideoContainer;
    /**
     * One player per card, created with the holder and placed into the top video container
     * whenever moment 0 has one media item and passes hasFirstImage.
     */
    private VideoItemHolder videoPlayer;
    private PhotoImageView photo1, photo2, photo3;
    private WrapImageView singlePhoto;
    private PhotoImageView expressPhoto1, expressPhoto2, expressPhoto3;
    private RelativeLayout newsItem1, newsItem2, newsItem3;
    private TextView title1, title2, title3;
    private TextView timeLabel1, timeLabel2, timeLabel3;
    private android.widget.LinearLayout topContainer;
    private ImageView boutiquePlayIcon;
    private ImageView playIcon1, playIcon2, playIcon3;
    private TextView playTime1, playTime2, playTime3;

    public NewsBoutiqueHolder(Context context) {
        this.context = context;
        // Inflated without a parent, so the root has no layout params until whoever adds getView()
        // to a container supplies them.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.item_news_boutique, null);
        contentText = (TextView) rootView.findViewById(R.id.txvNewsBoutiqueContent);
        // top video
        topVideoContainer = (FrameLayout) rootView.findViewById(R.id.flBoutiqueTopVideo);
        videoPlayer = new VideoItemHolder(context);

        // express and photo group
        expressPhoto1 = (PhotoImageView) rootView.findViewById(R.id.imvNews1);
        expressPhoto2 = (PhotoImageView) rootView.findViewById(R.id.imvNews2);
        expressPhoto3 = (PhotoImageView) rootView.findViewById(R.id.imvNews3);
        title1 = (TextView) rootView.findViewById(R.id.txvNewsTitle1);
        title2 = (TextView) rootView.findViewById(R.id.txvNewsTitle2);
        title3 = (TextView) rootView.findViewById(R.id.txvNewsTitle3);
        timeLabel1 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel1);
        timeLabel2 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel2);
        timeLabel3 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel3);
        topContainer = (LinearLayout) rootView.findViewById(R.id.llNewsBoutiqueTop);
        topContainer1 = (RelativeLayout) rootView.findViewById(R.id.llNewsBoutiqueTopContainer1);
        topContainer2 = (LinearLayout) rootView.findViewById(R.id.llNewsBoutiqueTopContainer2);
        topContainer3 = (LinearLayout) rootView.findViewById(R.id.llNewsBoutiqueTopContainer3);
        newsItem1 = (RelativeLayout) rootView.findViewById(R.id.rlNews1);
        newsItem2 = (RelativeLayout) rootView.findViewById(R.id.rlNews2);
        newsItem3 = (RelativeLayout) rootView.findViewById(R.id.rlNews3);
        boutiquePlayIcon = (ImageView) rootView.findViewById(R.id.imvBoutiquePlayIcon);
        playIcon1 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon1);
        playIcon2 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon2);
        playIcon3 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon3);
        playTime1 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime1);
        playTime2 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime2);
        playTime3 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime3);
    }

    /**
     * Supplies the scroll state and the guard passed to every DynamicImageUtil.showImage call, and
     * is also handed to the video player.
     */
    private DynamicItemCallback imageConfig;
    private IDynamicOperate operateListener;
    private View.OnClickListener clickListener;
    /**
     * Click handlers read this field when tapped rather than capturing the bind argument, so a
     * reused card reports the position of its latest bind.
     */
    private int position;

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(final int position, final DynamicListItemRespEntity entity) {
        // Stored before bindEntity runs, because bindEntity passes this field to the video player.
        this.position = position;
        // Rows are hidden first so that a card reused from an entity with more moments does not
        // keep stale rows. For example, with 3 moments rows 1 and 2 show and row 3 stays hidden.
        newsItem1.setVisibility(View.GONE);
        newsItem2.setVisibility(View.GONE);
        newsItem3.setVisibility(View.GONE);
        bindEntity(entity);
        // item 0 is the top entry, items 1 to 3 fill the news rows below it
        for (int i = 0; i < entity.getModule().getMomentList().size(); i++) {
            // Each pass captures its own moment, so each tap handler reports that moment rather
            // than the whole boutique entity.
            final DynamicListItemRespEntity item = entity.getModule().getMomentList().get(i);
            switch (i) {
                case 0:
                    // The whole top area reports moment 0 as detail; the listener is set again on
                    // each bind so it captures the current moment.
                    topContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateListener.onOperate(IDynamicOperate.Operate.detail, item, NewsBoutiqueHolder.this.position);
                        }
                    });
                    break;
                case 1:
                    // The thumbnail is tagged with the bind position. setUrl gets getImageUrl of
                    // the first media, while showImage loads the URL built with the "!s2" suffix
                    // option.
                    expressPhoto1.setTag(position);
                    expressPhoto1.setTextScale(0.6f);
                    expressPhoto1.setUrl(DynamicImageUtil.getImageUrl(item, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s2", true), imageConfig.getScrollState(), imageConfig, context, expressPhoto1);
                    title1.setText(item.getTitleOrContent());
                    timeLabel1.setText(item.getCreateTime());
                    newsItem1.setVisibility(View.VISIBLE);
                    newsItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateListener.onOperate(IDynamicOperate.Operate.detail, item, NewsBoutiqueHolder.this.position);
                        }
                    });
                    DynamicImageUtil.setImageVisibility(item, playIcon1);
                    DynamicImageUtil.setTextAndVisibility(item, playTime1);
                    break;
                case 2:
                    // Same steps as the first row, applied to the second and third row views.
                    expressPhoto2.setTag(position);
                    expressPhoto2.setTextScale(0.6f);
                    expressPhoto2.setUrl(DynamicImageUtil.getImageUrl(item, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s2", true), imageConfig.getScrollState(), imageConfig, context, expressPhoto2);
                    title2.setText(item.getTitleOrContent());
                    timeLabel2.setText(item.getCreateTime());
                    newsItem2.setVisibility(View.VISIBLE);
                    newsItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateListener.onOperate(IDynamicOperate.Operate.detail, item, NewsBoutiqueHolder.this.position);
                        }
                    });
                    DynamicImageUtil.setImageVisibility(item, playIcon2);
                    DynamicImageUtil.setTextAndVisibility(item, playTime2);
                    break;
                case 3:
                    expressPhoto3.setTag(position);
                    expressPhoto3.setTextScale(0.6f);
                    expressPhoto3.setUrl(DynamicImageUtil.getImageUrl(item, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s2", true), imageConfig.getScrollState(), imageConfig, context, expressPhoto3);
                    title3.setText(item.getTitleOrContent());
                    timeLabel3.setText(item.getCreateTime());
                    newsItem3.setVisibility(View.VISIBLE);
                    newsItem3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateListener.onOperate(IDynamicOperate.Operate.detail, item, NewsBoutiqueHolder.this.position);
                        }
                    });
                    DynamicImageUtil.setImageVisibility(item, playIcon3);
                    DynamicImageUtil.setTextAndVisibility(item, playTime3);
                    break;
            }
        }
    }

    @Override
    public void fillMedia(FrameLayout parent, DynamicListItemRespEntity item, int position) {

    }

    /**
     * The same callback object is later passed to the video player inside bindEntity.
     */
    @Override
    public void setCallback(DynamicItemCallback imageConfig) {
        this.imageConfig = imageConfig;
    }

    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {
        this.operateListener = operate;
    }


    /**
     * Lays out the top block from moment 0 only, so the list must hold at least one moment or
     * get(0) throws. All top containers are hidden first, and then at most one is shown by media
     * count. One item gives the video or the single photo, 2 give the two-photo row, and 3 or more
     * give the three-photo row. With 0 no media container shows, only the text. The method is
     * public, so a direct call uses whatever position bindData stored last.
     */
    public void bindEntity(DynamicListItemRespEntity entity) {
        topContainer1.setVisibility(View.GONE);
        topContainer2.setVisibility(View.GONE);
        topContainer3.setVisibility(View.GONE);
        topVideoContainer.setVisibility(View.GONE);
        final DynamicListItemRespEntity item = entity.getModule().getMomentList().get(0);

        int size = item.getMediaSerials().size();
        if (1 == size) {
            // Only one-media moments for which hasFirstImage is true get the video player; the
            // rest get the single photo.
            if (DynamicImageUtil.hasFirstImage(item)) {
                topContainer1.setVisibility(View.GONE);
                topVideoContainer.setVisibility(View.VISIBLE);
                // Only taps on the view with id imv_video_play report play_video; other taps on
                // the player are ignored here.
                videoPlayer.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = v.getId();
                        if (R.id.imv_video_play == i) {
                            operateListener.onOperate(IDynamicOperate.Operate.play_video, item, NewsBoutiqueHolder.this.position);
                        }
                    }
                });
                // The callback is handed to the player before it binds, so its image loading uses
                // the same guard.
                videoPlayer.setCallback(imageConfig);
                // skip rebinding the player once when the item is flagged, then clear the flag
                if (!item.getToRefresh()) {
                    videoPlayer.bindData(position, item);
                } else {
                    item.setToRefresh(false);
                }
                // Clearing first keeps the container at one child, since the same player view is
                // added again on every bind.
                topVideoContainer.removeAllViews();
                topVideoContainer.addView(videoPlayer.getView());
            } else {
                topContainer1.setVisibility(View.VISIBLE);
                topVideoContainer.setVisibility(View.GONE);
                // The photo views are looked up on each bind rather than in the constructor. The
                // single photo loads the "!s4" variant instead of "!s2".
                singlePhoto = (WrapImageView) rootView.findViewById(R.id.imvNewsBoutiqueOne1);
                singlePhoto.setTag(position);
                DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s4", true), imageConfig.getScrollState(), imageConfig, context, singlePhoto);
            }
        }
        // This is a plain if after the one-item block, but the size cases exclude each other, so
        // at most one branch runs.
        if (2 == size) {
            topContainer2.setVisibility(View.VISIBLE);
            photo1 = (PhotoImageView) rootView.findViewById(R.id.imvNewsBoutiqueTwo1);
            photo2 = (PhotoImageView) rootView.findViewById(R.id.imvNewsBoutiqueTwo2);
            // Two-photo tiles use text scale 0.8; three-photo tiles and news thumbnails use 0.6.
            photo1.setTextScale(0.8f);
            photo2.setTextScale(0.8f);
            photo1.setUrl(DynamicImageUtil.getImageUrl(item, 0));
            photo2.setUrl(DynamicImageUtil.getImageUrl(item, 1));
            photo1.setTag(position);
            photo2.setTag(position);
            DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s2", true), imageConfig.getScrollState(), imageConfig, context, photo1);
            DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 1, "!s2", true), imageConfig.getScrollState(), imageConfig, context, photo2);
        } else if (3 <= size) {
            topContainer3.setVisibility(View.VISIBLE);
            photo1 = (PhotoImageView) rootView.findViewById(R.id.imvNewsBoutiqueThree1);
            photo2 = (PhotoImageView) rootView.findViewById(R.id.imvNewsBoutiqueThree2);
            photo3 = (PhotoImageView) rootView.findViewById(R.id.imvNewsBoutiqueThree3);
            // With more than three media, only indexes 0 to 2 are shown.
            photo1.setUrl(DynamicImageUtil.getImageUrl(item, 0));
            photo2.setUrl(DynamicImageUtil.getImageUrl(item, 1));
            photo3.setUrl(DynamicImageUtil.getImageUrl(item, 2));
            photo1.setTextScale(0.6f);
            photo2.setTextScale(0.6f);
            photo3.setTextScale(0.6f);
            photo1.setTag(position);
            photo2.setTag(position);
            photo3.setTag(position);
            DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 0, "!s2", true), imageConfig.getScrollState(), imageConfig, context, photo1);
            DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 1, "!s2", true), imageConfig.getScrollState(), imageConfig, context, photo2);
            DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(item, 2, "!s2", true), imageConfig.getScrollState(), imageConfig, context, photo3);
        }

        // Set for every media count, including 0.
        contentText.setText(item.getTitleOrContent());
    }


}
