/*
 * Builds one feed row that shows up to four news entries from the item's module moment list: the
 * first fills a large top block and the next three fill smaller rows with title, creation time,
 * thumbnail and optional play icon and duration. The constructor inflates the layout and looks up
 * the child views once, and bindData then fills them from the entity. setCallback has to run
 * before bindData, because binding reads the scroll state from that callback for every image load.
 * setOperate has to run before a block is tapped, because every click handler forwards a detail
 * request to it.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.WrapImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;

public class ExpressNewsHolder implements DynamicItemView{
    private Context context;
    private int position;
    /**
     * Source of the scroll state and loader context handed to DynamicImageUtil.showImage; it is
     * read during binding, so if it is null, bindData throws NullPointerException once the list
     * has an entry.
     */
    private DynamicItemCallback queueOperate;
    private OnClickListener clickListener;
    private View rootView;
    private FrameLayout videoContainer;
    private WrapImageView topImage;
    private PhotoImageView newsImage1;
    private PhotoImageView newsImage2;
    private PhotoImageView newsImage3;
    private TextView topTitle;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView timeLabel1;
    private TextView timeLabel2;
    private TextView timeLabel3;
    private RelativeLayout topLayout;
    private RelativeLayout item1Layout;
    private RelativeLayout item2Layout;
    private RelativeLayout item3Layout;
    private ImageView topPlayIcon;
    private ImageView playIcon1;
    private ImageView playIcon2;
    private ImageView playIcon3;
    private TextView topDuration;
    private TextView playTime1;
    private TextView playTime2;
    private TextView playTime3;
    /**
     * Read only when a block is tapped, not when bound; each handler calls it with Operate.detail,
     * the tapped moment and the bound position.
     */
    private IDynamicOperate operateCallback;
    private VideoItemHolder extraHolder;

    public ExpressNewsHolder(Context context){
        this.context = context;

        // Inflated with no parent, so the layout_ attributes on the layout's root are not turned
        // into LayoutParams at this point.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_news_express, null);
        topImage = (WrapImageView) rootView.findViewById(R.id.imvNewsTopImage);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.flNewsExpressVideo);
        newsImage1 = (PhotoImageView) rootView.findViewById(R.id.imvNews1);
        newsImage2 = (PhotoImageView) rootView.findViewById(R.id.imvNews2);
        newsImage3 = (PhotoImageView) rootView.findViewById(R.id.imvNews3);
        topTitle = (TextView) rootView.findViewById(R.id.txvNewsTopTitle);
        title1 = (TextView) rootView.findViewById(R.id.txvNewsTitle1);
        title2 = (TextView) rootView.findViewById(R.id.txvNewsTitle2);
        title3 = (TextView) rootView.findViewById(R.id.txvNewsTitle3);
        timeLabel1 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel1);
        timeLabel2 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel2);
        timeLabel3 = (TextView) rootView.findViewById(R.id.txvNewsTimeLabel3);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rlNewsExpressTop);
        item1Layout = (RelativeLayout) rootView.findViewById(R.id.rlNews1);
        item2Layout = (RelativeLayout) rootView.findViewById(R.id.rlNews2);
        item3Layout = (RelativeLayout) rootView.findViewById(R.id.rlNews3);
        topPlayIcon = (ImageView) rootView.findViewById(R.id.imvNewsExpressTopPlayIcon);
        playIcon1 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon1);
        playIcon2 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon2);
        playIcon3 = (ImageView) rootView.findViewById(R.id.imvNewsExpressPlayIcon3);
        topDuration = (TextView) rootView.findViewById(R.id.txvNewsTopDur);
        playTime1 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime1);
        playTime2 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime2);
        playTime3 = (TextView) rootView.findViewById(R.id.txvNewsExpressPlayTime3);

        extraHolder = new VideoItemHolder(context);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(final int position, DynamicListItemRespEntity entity) {
        this.position = position;

        // Only the three lower rows are reset, and a row becomes visible again only if its index
        // is reached below. For example, after a bind with four moments, a bind with two shows the
        // top block and row 1 while rows 2 and 3 stay hidden.
        item1Layout.setVisibility(View.GONE);
        item2Layout.setVisibility(View.GONE);
        item3Layout.setVisibility(View.GONE);

        int size = entity.getModule().getMomentList().size();
        // The loop index selects the slot: 0 is the top block, 1 to 3 are the rows, and the
        // default branch drops the rest, so six moments show four and skip indexes 4 and 5.
        for (int i = 0; i < size; i++) {
            final DynamicListItemRespEntity moment = entity.getModule().getMomentList().get(i);
            switch (i) {
                case 0:
                    // Any first entry hides the video container and shows the top block; with an
                    // empty list neither visibility is touched, so both keep their earlier state.
                    videoContainer.setVisibility(View.GONE);
                    topLayout.setVisibility(View.VISIBLE);
                    topImage.setTag(position);
                    // The top block requests the moment's first image with the "!s4" suffix, while
                    // the rows below use "!s2".
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(moment, 0, "!s4", true), queueOperate.getScrollState(), queueOperate, context, topImage);

                    topTitle.setText(moment.getTitleOrContent());

                    // The listener captures this moment and the final position parameter; a rebind
                    // replaces it, so a tap reports the values of the latest bind.
                    topLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateCallback.onOperate(IDynamicOperate.Operate.detail, moment, position);
                        }
                    });

                    // Whether the play icon and duration label show is left to DynamicImageUtil,
                    // decided from the moment's data.
                    DynamicImageUtil.setImageVisibility(moment, topPlayIcon);

                    DynamicImageUtil.setTextAndVisibility(moment, topDuration);
                    break;

                case 1:
                    newsImage1.setTag(position);
                    // The row image gets a text scale of 0.6 and, through setUrl, the unsuffixed
                    // URL of the moment's first image, while the bitmap shown is loaded from the
                    // "!s2" variant.
                    newsImage1.setTextScale(0.6f);
                    newsImage1.setUrl(DynamicImageUtil.getImageUrl(moment, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(moment, 0, "!s2", true), queueOperate.getScrollState(), queueOperate, context, newsImage1);

                    title1.setText(moment.getTitleOrContent());
                    // The creation time is shown exactly as the entity returns it, with no
                    // formatting here.
                    timeLabel1.setText(moment.getCreateTime());
                    item1Layout.setVisibility(View.VISIBLE);

                    item1Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateCallback.onOperate(IDynamicOperate.Operate.detail, moment, position);
                        }
                    });

                    DynamicImageUtil.setImageVisibility(moment, playIcon1);

                    DynamicImageUtil.setTextAndVisibility(moment, playTime1);
                    break;

                case 2:
                    newsImage2.setTag(position);
                    newsImage2.setTextScale(0.6f);
                    newsImage2.setUrl(DynamicImageUtil.getImageUrl(moment, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(moment, 0, "!s2", true), queueOperate.getScrollState(), queueOperate, context,  newsImage2);

                    title2.setText(moment.getTitleOrContent());
                    timeLabel2.setText(moment.getCreateTime());
                    item2Layout.setVisibility(View.VISIBLE);

                    item2Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateCallback.onOperate(IDynamicOperate.Operate.detail, moment, position);
                        }
                    });

                    DynamicImageUtil.setImageVisibility(moment, playIcon2);

                    DynamicImageUtil.setTextAndVisibility(moment, playTime2);
                    break;

                case 3:
                    newsImage3.setTag(position);
                    newsImage3.setTextScale(0.6f);
                    newsImage3.setUrl(DynamicImageUtil.getImageUrl(moment, 0));
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffixOption(moment, 0, "!s2", true), queueOperate.getScrollState(), queueOperate, context,  newsImage3);

                    title3.setText(moment.getTitleOrContent());
                    timeLabel3.setText(moment.getCreateTime());
                    item3Layout.setVisibility(View.VISIBLE);

                    item3Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateCallback.onOperate(IDynamicOperate.Operate.detail, moment, position);
                        }
                    });

                    DynamicImageUtil.setImageVisibility(moment, playIcon3);

                    DynamicImageUtil.setTextAndVisibility(moment, playTime3);
                    break;

                // Indexes from 4 up have no slot and are skipped.
                default:
                    break;
            }
        }
    }

    /**
     * No separate media area is filled for this layout; a call leaves the given parent untouched.
     */
    @Override
    public void fillMedia(FrameLayout parent, DynamicListItemRespEntity entity, int position) {

    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.queueOperate = callback;
    }

    @Override
    public void setItemClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setOperate(IDynamicOperate operateCallback) {
        this.operateCallback = operateCallback;
    }
}
