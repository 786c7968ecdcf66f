/*
 * Builds a vertical list of inflated link rows from link entities, replacing earlier rows on each
 * setLinks call. Each row shows an icon, a title and an optional badge chosen by media type, and
 * passes its entity to the registered listener on click. The background flag is read only while
 * rows are built, so setFromTransit must come before setLinks to affect them.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.List;

public class LinkListView extends LinearLayout {

    private LinkClickListener linkListener;
    private boolean fromTransit;

    public LinkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLinks(List<LinkInfoRespEntity> linkInfoEntityList) {
        // Rows are cleared before the null or empty check, so passing null or an empty list leaves
        // the view empty.
        this.removeAllViews();
        if (linkInfoEntityList == null || linkInfoEntityList.isEmpty()) return;
        for (int i = 0; i < linkInfoEntityList.size(); i++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Only rows before the last get the bottom spacing; with three links, the first two
            // get it and the last does not.
            if (i < linkInfoEntityList.size() - 1) {
                params.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10);
            }

            addView(createLinkView(linkInfoEntityList.get(i)), params);
        }
    }

    private View createLinkView(LinkInfoRespEntity linkInfoEntity) {
        View v = View.inflate(getContext(), R.layout.item_dynamic_list_link, null);

        RoundImageViewByXfermode iconImageView = (RoundImageViewByXfermode) v.findViewById(R.id.imv_dynamic_list_link_icon);
        TextView titleTextView = (TextView) v.findViewById(R.id.txv_dynamic_list_link_title);
        ImageView mediaTypeView = (ImageView) v.findViewById(R.id.imv_media_type_cov);
        // A null or empty URL falls back to a bundled placeholder image; otherwise the image is
        // loaded from the URL.
        if (TextUtils.isEmpty(linkInfoEntity.getIconUrl())) {
            iconImageView.setVisibility(VISIBLE);
            iconImageView.setImageResource(R.mipmap.pic_link2);
        } else {
            iconImageView.setVisibility(VISIBLE);
            ImageLoader.loadImage(getContext(), linkInfoEntity.getIconUrl(), iconImageView);
        }

        if (fromTransit) {
            v.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        }

        titleTextView.setText(linkInfoEntity.getTitle());
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after setLinks still
                // receives clicks; with none set, clicks do nothing.
                if (LinkListView.this.linkListener != null) {
                    LinkListView.this.linkListener.onLinkClick((LinkInfoRespEntity) v.getTag());
                }
            }
        });
        // The click handler takes its entity from this tag rather than capturing it, so the tag
        // must stay set on the row.
        v.setTag(linkInfoEntity);

        // Media type 3 shows the play badge and 4 the music badge; any other value hides the
        // badge.
        if (linkInfoEntity.getMediaType() == 3) {
            mediaTypeView.setVisibility(VISIBLE);
            mediaTypeView.setBackgroundResource(R.mipmap.pic_play_white_s);
        } else if (linkInfoEntity.getMediaType() == 4) {
            mediaTypeView.setVisibility(VISIBLE);
            mediaTypeView.setBackgroundResource(R.mipmap.pic_music_white_s);
        } else {
            mediaTypeView.setVisibility(GONE);
        }

        return v;
    }

    public void setLinkClickListener(LinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public interface LinkClickListener {
        void onLinkClick(LinkInfoRespEntity linkInfo);
    }

    public void setFromTransit(boolean fromTransit) {
        this.fromTransit = fromTransit;
    }
}
