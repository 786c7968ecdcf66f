/*
 * Shows a carousel that pages sideways through the moments in the bound item's module and moves on
 * by itself every six seconds. bindData builds a FunnyPagerAdapter that creates every page view up
 * front. It starts the pager near Integer.MAX_VALUE / 2 so the pager can scroll either way, then
 * schedules a Timer whose background task posts page moves to autoScrollHandler.
 * autoScrollEnabled, currentIndex and currentPosition are shared by the timer task, the page
 * listener and the page click handlers. setCallback must run before bindData, because building the
 * pages reads the callback's scroll state.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.ActionProviderHolder;
import com.nordenex.quwensdk.ui.widgets.RoundImageViewByXfermode;
import com.nordenex.quwensdk.ui.widgets.WrapFakeViewPager;
import com.viewpagerindicator.FakeCirclePagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 趣话
 */
public class FunnyItemView implements DynamicItemView {

    private Context context;
    private View rootView;

    private WrapFakeViewPager viewPager;
    private FakeCirclePagerIndicator pageIndicator;
    /**
     * Read by the timer task on each tick. It turns false while the user drags or after a page's
     * play button is tapped, and true again on any other scroll state. It is written on the UI
     * thread and read on the Timer thread.
     */
    private boolean autoScrollEnabled;
    /**
     * Row position of this item in the host list, taken from bindData. It is compared with the
     * callback's visible range and passed along with every operate call.
     */
    private int currentPosition;
    private Timer autoScrollTimer;
    /**
     * Adapter index of the selected page, updated by onPageSelected; the timer works out the next
     * move from it.
     */
    private int currentIndex;
    private IDynamicOperate operate;

    /**
     * Required before bindData: page building calls its getScrollState, and the handler checks its
     * visible range.
     */
    private DynamicItemCallback queueOperate;
    private View.OnClickListener itemClickListener;
    /**
     * 翻页处理
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once this row is outside the callback's first-to-last visible range, the timer is
            // cancelled for good, but the move carried by this message is still applied. With no
            // callback set, the check is skipped and the timer keeps running.
            if(queueOperate!=null&&!((queueOperate.getFirstVisiblePosition()<=currentPosition)&&(currentPosition<=queueOperate.getLastVisiblePosition()))){
                autoScrollTimer.cancel();
            }
            // what 1 is an animated step to the given index; what 0 is a jump with no animation,
            // used to recentre when the index reaches either end of the int range.
            if (msg.what==1) {
                viewPager.setCurrentItem(msg.arg1);
            } else if (msg.what==0){
                viewPager.setCurrentItem(msg.arg1,false);
            }
        }
    };

    public FunnyItemView(Context context) {
        this.context=context;
        // Inflated with no parent, so the host attaches getView() itself.
        rootView= LayoutInflater.from(context).inflate(R.layout.item_news_funny,null);
        viewPager= (WrapFakeViewPager) rootView.findViewById(R.id.viewpager);
        pageIndicator= (FakeCirclePagerIndicator) rootView.findViewById(R.id.circlePageIndicator);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(int position, DynamicListItemRespEntity date) {
        // An empty moment list returns here, leaving any earlier adapter and timer as they were;
        // this also keeps the division below from dividing by zero.
        int pageCount=date.getModule().getMomentList().size();
        if(pageCount==0){
            return ;
        }
        currentPosition=position;
        autoScrollEnabled=true;
        // 从中间位置开始，并对齐到第一页
        int halfIndex = (Integer.MAX_VALUE / 2) / date.getModule().getMomentList().size()
                * date.getModule().getMomentList().size() ;
        // halfIndex is Integer.MAX_VALUE / 2 rounded down to a multiple of the page count, so it
        // maps to page 0. With 4 pages: 1073741823 / 4 = 268435455, times 4 = 1073741820, and
        // 1073741820 % 4 = 0.
        currentIndex=halfIndex;
        viewPager.setAdapter(new FunnyPagerAdapter(date.getModule().getMomentList()));
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(halfIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex=position;
                Log.e("ViewPager", "FunnyPageSelected:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops auto scroll and asks operate to pause this row's video, so
                // operate must be set before the first drag. Settling or idle turns auto scroll
                // back on, even after a play tap had turned it off.
                if(state== ViewPager.SCROLL_STATE_DRAGGING){
                    autoScrollEnabled=false;
                    operate.onOperate(IDynamicOperate.Operate.pause_video,null,currentPosition);
                } else {
                    autoScrollEnabled=true;
                }
            }
        });
        // Cancelling the previous timer first leaves one running timer per view when the view is
        // bound again for another row.
        if(autoScrollTimer!=null){
            autoScrollTimer.cancel();
        }
        // Timer runs its task on a background thread, so the pager is only moved through the
        // Handler.
        autoScrollTimer=new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs every six seconds after a six-second delay. An index at or below 0, or at
                // or above Integer.MAX_VALUE - 1, resets to Integer.MAX_VALUE / 2 with no
                // animation; otherwise the next index is requested, e.g. 1073741820 to 1073741821.
                if (autoScrollEnabled) {
                    Message msg = new Message();
                    if (currentIndex <= 0) {
                        msg.what=0;
                        msg.arg1=Integer.MAX_VALUE/2;
                    } else if (currentIndex >=2147483646) {
                        msg.what=0;
                        msg.arg1=Integer.MAX_VALUE/2;
                    }else{
                        msg.what=1;
                        msg.arg1=currentIndex+1;
                    }
                    autoScrollHandler.sendMessage(msg);
                }
            }
        }, 6 * 1000, 6*1000);
    }

    @Override
    public void fillMedia(FrameLayout v, DynamicListItemRespEntity date, int position) {

    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.queueOperate=callback;
    }

    @Override
    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener=clickListener;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {
        this.operate=operate;
    }

    /**
     * Supplies the carousel pages: a fixed list of page views, one per moment, each reused for
     * every adapter index that maps to it.
     */
    class FunnyPagerAdapter extends PagerAdapter implements ActionProviderHolder{
        private List<DynamicListItemRespEntity> items;
        private List<View> pageViews =new ArrayList<>();;
        /**
         * Reports the real page count through getActionProvider, while this adapter reports
         * Integer.MAX_VALUE. It owns no views, so its isViewFromObject returns false.
         */
        private PageCountAdapter indicatorAdapter =new PageCountAdapter();

        public FunnyPagerAdapter(List<DynamicListItemRespEntity> items){
            this.items=items;
            // Builds all pages at once. currentPosition must already be set, since it is captured
            // in tags and holder binding here.
            for (int i = 0; i < this.items.size(); i++) {
                final View pageView=LayoutInflater.from(context).inflate(R.layout.item_news_funny_page,null);
                final DynamicListItemRespEntity item=this.items.get(i);
                final RoundImageViewByXfermode funnyIcon= (RoundImageViewByXfermode) pageView.findViewById(R.id.imvFunnyIcon);
                ImageView linkPlayIcon= (ImageView) pageView.findViewById(R.id.imvLinkPlayIcon);
                TextView title= (TextView) pageView.findViewById(R.id.txvFunnyContent);
                LinearLayout linkContainer= (LinearLayout) pageView.findViewById(R.id.llLinkContainer);
                final VideoItemHolder holder=new VideoItemHolder(context);
                FrameLayout videoContainer= (FrameLayout) pageView.findViewById(R.id.flVideoContainer);
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id=v.getId();
                        // Only taps on the play button react. They stop auto scroll so the playing
                        // page stays put, and ask operate to play this moment.
                        if(R.id.imv_video_play==id){
                            autoScrollEnabled=false;
                            operate.onOperate(IDynamicOperate.Operate.play_video,item,currentPosition);
                        }
                    }
                });
                holder.setCallback(queueOperate);
                // An item flagged for refresh is not bound this time and has its flag cleared, so
                // the next adapter built from it binds it normally.
                if(!item.getToRefresh()){
                    holder.bindData(currentPosition,item);
                }else {
                    item.setToRefresh(false);
                }
                videoContainer.removeAllViews();
                videoContainer.addView(holder.getView());
                linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operate.onOperate(IDynamicOperate.Operate.detail,item,currentPosition);
                    }
                });
                funnyIcon.setTag(currentPosition);
                DynamicImageUtil.setImageVisibility(item,linkPlayIcon);
                // The icon comes from the first link info entry, with "!s1" appended to its URL.
                DynamicImageUtil.showImage(items.get(i).getLinkInfo().get(0).getIconUrl()+"!s1", queueOperate.getScrollState(),queueOperate,context,funnyIcon);
                title.setText(items.get(i).getTitleOrContent());
                pageViews.add(pageView);
            }
        }

        @Override
        public PagerAdapter getActionProvider() {
            return indicatorAdapter;
        }

        @Override
        public int getCount() {
            // Makes paging effectively endless; toRealPosition folds each index back onto a page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One View serves every index that is congruent modulo the page count, so it is added
            // only when unattached; ViewGroup.addView rejects a child that already has a parent.
            View v=pageViews.get(toRealPosition(position));
            if(v.getParent()==null){
                container.addView(v);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With one or two pages, neighbouring indices share a view that is still on screen, so
            // nothing is removed; with three or more, the view at the destroyed index is detached.
            if(pageViews.size()>2){
                container.removeView(pageViews.get(toRealPosition(position)));
            }
        }

        public int toRealPosition(int position) {
            // Example with 5 pages: 1073741822 % 5 = 2, so that index shows the third page.
            return position % pageViews.size();
        }

        class PageCountAdapter extends PagerAdapter{

            @Override
            public int getCount() {
                return pageViews==null?0:pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

        }
    }

}
