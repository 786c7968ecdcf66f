/*
 * Builds a feed row of up to four recommended topics, each slot made of a title and an image
 * inside its own layout. The constructor inflates the layout and looks up all twelve child views
 * once; bindData hides every slot, then fills and shows one slot per topic in list order.
 * setCallback must run before bindData, because each image load reads the scroll state from that
 * callback. The item click listener and operate callback passed in are ignored.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.AdapterWidthImageView;

public class RecommendTopicHolder implements DynamicItemView{
    private Context context;
    private int position;
    /**
     * Supplies the scroll state and loader context to DynamicImageUtil; if it is null, bindData
     * throws once the topic list has an entry.
     */
    private DynamicItemCallback queueOperate;
    private LinearLayout topicLayout1;
    private LinearLayout topicLayout2;
    private LinearLayout topicLayout3;
    private LinearLayout topicLayout4;
    private View rootView;
    private AdapterWidthImageView topicImage1;
    private AdapterWidthImageView topicImage2;
    private AdapterWidthImageView topicImage3;
    private AdapterWidthImageView topicImage4;
    private TextView topicTitle1;
    private TextView topicTitle2;
    private TextView topicTitle3;
    private TextView topicTitle4;

    public RecommendTopicHolder(Context context){
        this.context = context;
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied
        // as LayoutParams here.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_news_recommendtopic, null);
        topicImage1 = (AdapterWidthImageView) rootView.findViewById(R.id.awiTopic1);
        topicImage2 = (AdapterWidthImageView) rootView.findViewById(R.id.awiTopic2);
        topicImage3 = (AdapterWidthImageView) rootView.findViewById(R.id.awiTopic3);
        topicImage4 = (AdapterWidthImageView) rootView.findViewById(R.id.awiTopic4);
        topicTitle1 = (TextView) rootView.findViewById(R.id.txvTopic1);
        topicTitle2 = (TextView) rootView.findViewById(R.id.txvTopic2);
        topicTitle3 = (TextView) rootView.findViewById(R.id.txvTopic3);
        topicTitle4 = (TextView) rootView.findViewById(R.id.txvTopic4);

        topicLayout1 = (LinearLayout) rootView.findViewById(R.id.llRcmTopic1);
        topicLayout2 = (LinearLayout) rootView.findViewById(R.id.llRcmTopic2);
        topicLayout3 = (LinearLayout) rootView.findViewById(R.id.llRcmTopic3);
        topicLayout4 = (LinearLayout) rootView.findViewById(R.id.llRcmTopic4);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(int position, DynamicListItemRespEntity entity) {
        this.position = position;
        // All four slots are hidden first so that a rebind with fewer topics leaves no earlier
        // slot showing; with two topics, slots 1 and 2 show and 3 and 4 stay hidden.
        topicLayout1.setVisibility(View.GONE);
        topicLayout2.setVisibility(View.GONE);
        topicLayout3.setVisibility(View.GONE);
        topicLayout4.setVisibility(View.GONE);
        // The list is fetched from the module on each pass and its index picks the slot; there is
        // no default branch, so topics past the fourth are skipped.
        for(int i=0; i< entity.getModule().getTopicList().size(); i++) {
            DynamicListItemRespEntity.ModuleBean.TopicListBean bean = entity.getModule().getTopicList().get(i);
            switch (i) {
                case 0:
                    topicTitle1.setText(bean.getTopicTitle());
                    topicLayout1.setVisibility(View.VISIBLE);
                    topicImage1.setTag(position);
                    // The topic media value is joined with the "!s2" suffix by plain
                    // concatenation, so a null value becomes the text "null!s2".
                    DynamicImageUtil.showImage(bean.getTopicMedia() + "!s2", queueOperate.getScrollState(), queueOperate, context, topicImage1);
                    // Setting a listener makes the slot clickable, but the listener's body takes
                    // no action, so tapping a topic triggers nothing in this class.
                    topicLayout1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 1:
                    topicTitle2.setText(bean.getTopicTitle());
                    topicLayout2.setVisibility(View.VISIBLE);
                    topicImage2.setTag(position);
                    DynamicImageUtil.showImage(bean.getTopicMedia() + "!s2", queueOperate.getScrollState(), queueOperate, context, topicImage2);
                    topicLayout2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 2:
                    topicTitle3.setText(bean.getTopicTitle());
                    topicLayout3.setVisibility(View.VISIBLE);
                    topicImage3.setTag(position);
                    DynamicImageUtil.showImage(bean.getTopicMedia() + "!s2", queueOperate.getScrollState(), queueOperate, context, topicImage3);
                    topicLayout3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 3:
                    topicTitle4.setText(bean.getTopicTitle());
                    topicLayout4.setVisibility(View.VISIBLE);
                    topicImage4.setTag(position);
                    DynamicImageUtil.showImage(bean.getTopicMedia() + "!s2", queueOperate.getScrollState(), queueOperate, context, topicImage4);
                    topicLayout4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
            }
        }
    }

    /**
     * No separate media area is used; the given parent is left untouched.
     */
    @Override
    public void fillMedia(FrameLayout parent, DynamicListItemRespEntity entity, int position) {

    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.queueOperate = callback;
    }

    /**
     * The listener passed in is discarded, so rows of this type report no item clicks through it.
     */
    @Override
    public void setItemClickListener(OnClickListener clickListener) {

    }

    /**
     * The operate callback is discarded as well.
     */
    @Override
    public void setOperate(IDynamicOperate operateCallback) {

    }
}
