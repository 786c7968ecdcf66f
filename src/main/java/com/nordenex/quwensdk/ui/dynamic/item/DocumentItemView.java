/*
 * Renders one long-text feed entry: a title, an HTML body folded to three lines with a full-text
 * link, and a media area that shows either a video holder or an image grid of up to three pictures
 * plus a count. bindData reads the callback, click listener and source fields at bind time and
 * hands them to the child views it builds, so setCallback, setItemClickListener and setItemInfo
 * must be called before it. One inflated view is kept and rebound, and the media container is
 * cleared before new media is added.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicDocumentRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.GridImageView;
import com.nordenex.quwensdk.ui.widgets.VoteView;

import java.util.ArrayList;
import java.util.List;

public class DocumentItemView implements DynamicItemView {
    private Context context;
    private View itemView;
    private int position;
    private DynamicItemCallback queueOperate;

    private TextView titleView;
    private TextView contentView;
    private TextView fullTextView;
    private FrameLayout mediaContainer;

    private View.OnClickListener itemClickListener;

    private int sourceType;
    private String sourceId;
    private String sourceTitle;
    private String sourceUrl;

    public DocumentItemView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_document, null);

        mediaContainer = (FrameLayout) itemView.findViewById(R.id.frl_dynamic_document_media);
        titleView = (TextView) itemView.findViewById(R.id.txv_title);
        contentView = (TextView) itemView.findViewById(R.id.txv_content);
        fullTextView = (TextView) itemView.findViewById(R.id.txv_fulltext);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void bindData(int position, final DynamicListItemRespEntity date) {
        this.position = position;
        // The item's content becomes the heading, while the body comes from the nested long-text
        // entity.
        final String title = date.getContent();
        final DynamicDocumentRespEntity entity = date.getLongTextInfo();
        // With no long-text info the bind stops here, and the views keep whatever an earlier bind
        // set.
        if (Helper.isNull(entity))
            return;

        String content = entity.getLongText();
        titleView.setText(title);
        contentView.setText(Html.fromHtml(content));
        // Lifts any three-line cap from a previous bind so the coming layout pass counts every
        // line of the new text.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the check runs once per bind; the setMaxLines call
                        // below triggers another layout that would otherwise run it again.
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // For example, a body laid out in 5 lines is cut to 3 and the full-text
                        // link appears; a 3-line body hides the link.
                        if (contentView.getLineCount() > 3) {
                            contentView.setMaxLines(3);
                            fullTextView.setVisibility(View.VISIBLE);
                        } else {
                            fullTextView.setVisibility(View.GONE);
                        }
                    }
                });
        fullTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the full-text view, not the item root, to the shared listener, so the
                // listener can tell this click apart.
                if (null != itemClickListener) itemClickListener.onClick(fullTextView);
            }
        });

        ArrayList<ImageInfoRespEntity> vs = entity.getVideoSerial();
        List<ImageInfoRespEntity> is = date.getMediaSerials();
        mediaContainer.setVisibility(View.VISIBLE);
        // A video from the long-text entity wins over the item's images; only one kind of media is
        // shown.
        if (Helper.isNotNull(vs) && vs.size() > 0) {  //显示视频
            mediaContainer.removeAllViews();
            // A fresh holder is built each bind and gets the same callback, listener and whole
            // item.
            VideoItemHolder holder = new VideoItemHolder(context);
            mediaContainer.addView(holder.getView());
            holder.setCallback(queueOperate);
            holder.setItemClickListener(itemClickListener);
            holder.bindData(position, date);
        } else if (Helper.isNotNull(is) && is.size() > 0) {//显示图片
            View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_document_more_image, null);
            GridImageView grid = (GridImageView) view.findViewById(R.id.grd_dynamic_image);
            grid.setFromLarge(true);
            grid.setSquare(true);
            grid.setTag(position);
            grid.setQueueOperate(queueOperate);
            // The item id is turned into a string by appending an empty string.
            grid.setSourceInfo(sourceType,date.getId()+"",sourceId,sourceTitle,sourceUrl);
            TextView imageCount = (TextView) view.findViewById(R.id.txv_image_count);
            mediaContainer.removeAllViews();
            mediaContainer.addView(view);
            if (date != null) {
                int size = is.size();
                if (size == 0) {
                    mediaContainer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    return;
                } else {
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bdp_5);
                    mediaContainer.setLayoutParams(params);
                }
                // For example, 7 images show the count "7" and the grid gets only the first three.
                if (size > 3) {
                    imageCount.setVisibility(View.VISIBLE);
                    imageCount.setText(String.valueOf(size));
                    grid.setImages(is.subList(0, 3));
                } else {
                    grid.setImages(is);
                }
            }
        } else {
            // Neither videos nor images, so the area takes no space.
            mediaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing; media is filled inside bindData.
     */
    @Override
    public void fillMedia(FrameLayout v, DynamicListItemRespEntity date, int position) {

    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        // The grid and video holder receive this reference at bind time, so setting a new callback
        // later does not reach views that are already bound.
        this.queueOperate = callback;
    }

    @Override
    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setVoteResultListener(VoteView.VoteResultListener listener) {

    }

    public void setItemActionListener(DynamicVoteListView.ItemActionListener listener) {

    }

    /**
     * These values are read only when bindData builds the image grid.
     */
    public void setItemInfo(int type, String id, String title, String url) {
        sourceType = type;
        sourceId = id;
        sourceTitle = title;
        sourceUrl = url;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {

    }
}
