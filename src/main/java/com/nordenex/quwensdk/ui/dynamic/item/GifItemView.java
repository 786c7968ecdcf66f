/*
 * Shows a carousel of GIF or image moments that pages sideways and moves on by itself every six
 * seconds. It follows the same flow as the funny carousel: bindData builds a GifPagerAdapter with
 * all pages created up front, starts the pager at a middle index, and schedules a Timer whose task
 * posts moves to autoScrollHandler. Wi-Fi state decides which of two image views each page shows.
 * It also decides how scrolling behaves: on Wi-Fi, scroll state changes start or pause every GIF
 * and switch auto scroll off; otherwise dragging alone pauses auto scroll. Tapping an image opens
 * PhotoViewActivityNew with the moment's media list. setCallback must run before bindData, because
 * page building reads the callback's scroll state.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.ActionProviderHolder;
import com.nordenex.quwensdk.ui.widgets.VideoRelativeLayout;
import com.nordenex.quwensdk.ui.widgets.WrapFakeViewPager;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.viewpagerindicator.FakeCirclePagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class GifItemView implements DynamicItemView {

    private Context context;
    private View rootView;

    private WrapFakeViewPager viewPager;
    private FakeCirclePagerIndicator pageIndicator;
    /**
     * Read by the timer task on each tick and written by the page listener. On Wi-Fi the first
     * scroll state change sets it false and nothing sets it back; off Wi-Fi only dragging clears
     * it.
     */
    private boolean autoScrollEnabled;
    /**
     * Row position in the host list, taken from bindData. It is compared with the callback's
     * visible range and passed with every operate call.
     */
    private int currentPosition;
    private Timer autoScrollTimer;
    /**
     * Adapter index of the selected page, kept by onPageSelected and used by the timer to choose
     * the next index.
     */
    private int currentIndex;
    private IDynamicOperate operate;
    /**
     * Kept so the page listener can start or pause the GIFs of the adapter from the latest bind.
     */
    private GifPagerAdapter pagerAdapter;
    /**
     * Shared by every page's image click handlers: each tap clears and refills it before handing
     * it to the photo viewer.
     */
    private ArrayList<PhotoInfo> photoInfoList =new ArrayList<>();

    private DynamicItemCallback queueOperate;

    /**
     * 翻页处理
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When this row is no longer between the callback's first and last visible positions,
            // the timer is cancelled, but this message's move still runs. No callback means no
            // check.
            if(queueOperate!=null&&!((queueOperate.getFirstVisiblePosition()<=currentPosition)&&(currentPosition<=queueOperate.getLastVisiblePosition()))){
                autoScrollTimer.cancel();
            }
            // what 1 animates to the next index; what 0 jumps without animation back to the middle
            // of the range.
            if (msg.what==1) {
                viewPager.setCurrentItem(msg.arg1);
            } else if (msg.what==0){
                viewPager.setCurrentItem(msg.arg1,false);
            }
        }
    };

    public GifItemView(Context context) {
        this.context=context;
        // Inflated without a parent; the host attaches getView() itself.
        rootView= LayoutInflater.from(context).inflate(R.layout.item_news_gif,null);
        viewPager= (WrapFakeViewPager) rootView.findViewById(R.id.viewpager);
        pageIndicator= (FakeCirclePagerIndicator) rootView.findViewById(R.id.circlePageIndicator);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(int position, DynamicListItemRespEntity date) {
        // Returns early on an empty list, keeping any earlier adapter and timer and avoiding a
        // division by zero below.
        int pageCount=date.getModule().getMomentList().size();
        if(pageCount==0){
            return ;
        }
        currentPosition=position;
        autoScrollEnabled=true;
        // 从中间位置开始，并对齐到第一页
        int halfIndex = (Integer.MAX_VALUE / 2) / date.getModule().getMomentList().size()
                * date.getModule().getMomentList().size() ;
        // Rounds Integer.MAX_VALUE / 2 down to a multiple of the page count so the start maps to
        // page 0. With 3 pages: 1073741823 / 3 = 357913941, times 3 = 1073741823, and 1073741823 %
        // 3 = 0.
        currentIndex=halfIndex;
        // Must run after currentPosition is set, since the adapter constructor tags views with it
        // and reads queueOperate.
        pagerAdapter=new GifPagerAdapter(date.getModule().getMomentList());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(halfIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("ViewPager", "GifPageSelected:" + position);
                currentIndex=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wi-Fi is checked on every state change. On Wi-Fi, auto scroll is switched off,
                // every GIF found by ensureDrawables plays once the pager is idle, and they pause
                // while it drags or settles. Off Wi-Fi, dragging pauses auto scroll and any other
                // state resumes it.
                if(DynamicImageUtil.isWifiConnected()){
                    autoScrollEnabled=false;
                    if(state== ViewPager.SCROLL_STATE_IDLE){
                        pagerAdapter.startAll();
                    } else {
                        pagerAdapter.pauseAll();
                    }
                } else {
                    if(state== ViewPager.SCROLL_STATE_DRAGGING){
                        autoScrollEnabled=false;
                    } else {
                        autoScrollEnabled=true;
                    }
                }
            }
        });
        // The indicator is attached here, after the adapter and listener are in place.
        pageIndicator.setViewPager(viewPager);
        // Cancelling the timer from a previous bind keeps one running timer per view.
        if(autoScrollTimer!=null){
            autoScrollTimer.cancel();
        }
        // Timer ticks on its own thread, so moves go through the Handler rather than touching the
        // pager directly.
        autoScrollTimer=new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every six seconds after a six-second delay. An index at or below 0, or at or
                // above Integer.MAX_VALUE - 1, resets to Integer.MAX_VALUE / 2 without animation;
                // otherwise currentIndex + 1 is requested with animation.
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
        queueOperate=callback;
    }

    @Override
    public void setItemClickListener(View.OnClickListener clickListener) {

    }

    @Override
    public void setOperate(IDynamicOperate operate) {
        this.operate=operate;
    }

    /**
     * Holds one prebuilt page view per moment and reuses it for every adapter index that maps to
     * it. It can also start or pause the GIF drawables shown on its pages.
     */
    class GifPagerAdapter extends PagerAdapter implements ActionProviderHolder{
        private List<DynamicListItemRespEntity> items;
        private List<View> pageViews =new ArrayList<>();;
        /**
         * Gives the real page count through getActionProvider, while getCount reports
         * Integer.MAX_VALUE; its isViewFromObject is false because it owns no views.
         */
        private GifPageCountAdapter indicatorAdapter=new GifPageCountAdapter();
        /**
         * Filled lazily by ensureDrawables from the drawables of the pages' imvGifContentWifi
         * views.
         */
        private List<GifDrawable> gifDrawables;

        public GifPagerAdapter(List<DynamicListItemRespEntity> items){
            this.items=items;
            // Builds every page now. A tap anywhere on a page asks operate for the detail screen
            // of that moment with the current row position.
            for (int i = 0; i < this.items.size(); i++) {
                final View pageView=LayoutInflater.from(context).inflate(R.layout.item_news_gif_page,null);
                final DynamicListItemRespEntity item=this.items.get(i);
                pageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operate.onOperate(IDynamicOperate.Operate.detail,item,currentPosition);
                    }
                });
                TextView description= (TextView) pageView.findViewById(R.id.txvGifTitle);
                final PhotoImageView content= (PhotoImageView) pageView.findViewById(R.id.imvGifContentWifi);
                final PhotoImageView contentWifi= (PhotoImageView) pageView.findViewById(R.id.pivGifContent);
                VideoRelativeLayout vrlPhotoContent= (VideoRelativeLayout) pageView.findViewById(R.id.vrlGifContent);
                final VideoRelativeLayout vrlPhotoContentWifi= (VideoRelativeLayout) pageView.findViewById(R.id.vrlGifContentWifi);
                description.setText(items.get(i).getTitleOrContent());
                // Wi-Fi is checked once per page here. On Wi-Fi, imvGifContentWifi and
                // vrlGifContentWifi are shown and the image loads through showImageAlt with the
                // "!s2" suffix. Otherwise pivGifContent and vrlGifContent are shown, pivGifContent
                // gets the plain first image URL via setUrl, and a "!s4" preview loads. Only the
                // visible view of each pair gets an image.
                if(DynamicImageUtil.isWifiConnected()){
                    content.setVisibility(View.VISIBLE);
                    vrlPhotoContentWifi.setVisibility(View.VISIBLE);
                    contentWifi.setVisibility(View.GONE);
                    vrlPhotoContent.setVisibility(View.GONE);
                    content.setTag(currentPosition);
                    DynamicImageUtil.showImageAlt(DynamicImageUtil.getImageUrlWithSuffix(items.get(i),0,"!s2"),queueOperate.getScrollState(),queueOperate,context,content);
                } else {
                    content.setVisibility(View.GONE);
                    vrlPhotoContentWifi.setVisibility(View.GONE);
                    contentWifi.setVisibility(View.VISIBLE);
                    vrlPhotoContent.setVisibility(View.VISIBLE);
                    contentWifi.setUrl(DynamicImageUtil.getImageUrl(items.get(i), 0));
                    contentWifi.setTag(currentPosition);
                    DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffix(items.get(i),0,"!s4"),queueOperate.getScrollState(),queueOperate,context,contentWifi);
                }
                // Tap on pivGifContent: if Helper.isNull flags neither the context nor the media
                // list, this builds one PhotoInfo per media entry. Each gets its original URL,
                // extra, playback rate, that URL plus "!s4" as thumbnail, and this view's info. It
                // then opens PhotoViewActivityNew at position 0.
                contentWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Helper.isNull(context)){
                            List<ImageInfoRespEntity> urls=item.getMediaSerials();
                            if(!Helper.isNull(urls)){
                                photoInfoList.clear();
                                for(int j=0;j<urls.size();j++){
                                    PhotoInfo photoInfo=new PhotoInfo();
                                    ImageInfo imageInfo=new ImageInfo();
                                    imageInfo.setOriginalUrl(urls.get(j).getUrl());
                                    imageInfo.setExtra(urls.get(j).getExtra());
                                    imageInfo.setPlaybackRate(urls.get(j).getPlaybackRate());
                                    photoInfo.setImageInfo(imageInfo);
                                    imageInfo.setThumbnailUrl(urls.get(j).getUrl()+"!s4");
                                    photoInfo.setViewInfo(contentWifi.getInfo());
                                    photoInfoList.add(photoInfo);
                                }
                                Intent intent=new Intent(context, PhotoViewActivityNew.class);
                                intent.putExtra("extra_photo_info", photoInfoList);
                                intent.putExtra("extra_position",0);
                                context.startActivity(intent);
                                // Clickable is off for 400 ms so a quick second tap does not start
                                // the viewer twice.
                                contentWifi.setClickable(false);
                                contentWifi.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentWifi.setClickable(true);
                                    }
                                }, 400);
                            }
                        }
                    }
                });
                // Same flow for imvGifContentWifi, except that each thumbnail is the bare media
                // URL and the view info comes from this view.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Helper.isNull(context)){
                            List<ImageInfoRespEntity> urls=item.getMediaSerials();
                            if(!Helper.isNull(urls)){
                                photoInfoList.clear();
                                for(int j=0;j<urls.size();j++){
                                    PhotoInfo photoInfo=new PhotoInfo();
                                    ImageInfo imageInfo=new ImageInfo();
                                    imageInfo.setOriginalUrl(urls.get(j).getUrl());
                                    imageInfo.setExtra(urls.get(j).getExtra());
                                    imageInfo.setPlaybackRate(urls.get(j).getPlaybackRate());
                                    photoInfo.setImageInfo(imageInfo);
                                    imageInfo.setThumbnailUrl(urls.get(j).getUrl());
                                    photoInfo.setViewInfo(content.getInfo());
                                    photoInfoList.add(photoInfo);
                                }
                                Intent intent=new Intent(context, PhotoViewActivityNew.class);
                                intent.putExtra("extra_photo_info", photoInfoList);
                                intent.putExtra("extra_position",0);
                                context.startActivity(intent);
                                content.setClickable(false);
                                content.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        content.setClickable(true);
                                    }
                                }, 400);
                            }
                        }
                    }
                });
                pageViews.add(pageView);
            }
        }

        @Override
        public PagerAdapter getActionProvider() {
            return indicatorAdapter;
        }

        /**
         * Starts every collected GifDrawable. Pages whose image is not a GifDrawable, or not yet
         * loaded when the list was built, are not affected.
         */
        public void startAll(){
            ensureDrawables();
            for (int i = 0; i < gifDrawables.size(); i++) {
                gifDrawables.get(i).start();
            }
        }

        public void pauseAll(){
            ensureDrawables();
            for (int i = 0; i < gifDrawables.size(); i++) {
                GifDrawable gifDrawable=gifDrawables.get(i);
                // Pauses only drawables that report they can be paused.
                if(gifDrawable.canPause())
                    gifDrawable.pause();
            }
        }

        public void ensureDrawables(){
            // Scans pages only while the list is null or empty. If no GIF has loaded yet, the next
            // call scans again, but once any GifDrawable is found the list is kept as is. Only
            // imvGifContentWifi is scanned, which is the view used on Wi-Fi.
            if(gifDrawables==null||gifDrawables.size()==0){
                gifDrawables=new ArrayList<>();
                for(View pageView:pageViews){
                    ImageView imageView= (ImageView)pageView.findViewById(R.id.imvGifContentWifi);
                    Drawable drawable=imageView.getDrawable();
                    if(drawable instanceof GifDrawable)
                        gifDrawables.add((GifDrawable) drawable);
                }
            }
        }

        @Override
        public int getCount() {
            // Effectively endless paging; toRealPosition folds each index onto a page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One View serves every congruent index, so it is added only when unattached;
            // ViewGroup.addView rejects a child that already has a parent.
            View v=pageViews.get(toRealPosition(position));
            if(v.getParent()==null){
                container.addView(v);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached only if no other index kept by the pager still maps to it.
            if(!isInUse(position)){
                container.removeView(pageViews.get(toRealPosition(position)));
            }
        }

        /**
         * Checks every index from current minus the offscreen limit to current plus the limit,
         * skipping negatives and the index itself, for one that maps to the same view. E.g. 2
         * pages, current 10, limit 1: indices 9, 10 and 11; destroying 8 gives 8 % 2 = 0, which
         * matches 10 % 2 = 0, so that view stays.
         */
        private boolean isInUse(int position){
            int current=viewPager.getCurrentItem();
            int limit=viewPager.getOffscreenPageLimit();
            for(int p=current-limit;p<=current+limit;p++){
                if(p>=0&&p!=position&&toRealPosition(p)==toRealPosition(position)){
                    return true;
                }
            }
            return false;
        }

        public int toRealPosition(int position) {
            // Example with 2 pages: index 1073741823 % 2 = 1, the second page.
            return position % pageViews.size();
        }

        class GifPageCountAdapter extends PagerAdapter {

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
