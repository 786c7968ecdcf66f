/*
 * Shows a list of images in a swipeable full-screen pager and can save the current one to the
 * gallery. The photo list and the start index arrive as intent extras. Each page first shows a
 * thumbnail in a small PhotoView, then loads the full image into one of two views: a zoomable
 * PhotoView for GIFs and normal images, or an XImageView for very tall or very wide ones. The
 * start page can animate from and back to its origin rectangle. Taps and Back finish with no
 * window transition. The page views, mList, mPosition, isFirst and the two fade animations on
 * mLlPhotoView are shared between the activity and its inner adapter.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.jalvaza.android.utils.app.BRApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.widgets.CircularProgressBar;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoView;
import com.nordenex.quwensdk.ui.widgets.xImageView.IXImageView;
import com.nordenex.quwensdk.ui.widgets.xImageView.XImageView;
import com.nordenex.quwensdk.utils.FileUtils;
import com.nordenex.quwensdk.utils.ImageLoader;
import com.nordenex.quwensdk.utils.ImageSourceUtils;
import com.nordenex.quwensdk.utils.glide.progress.ProgressModelLoaderFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  多图预览
 */
public class PhotoViewActivityNew extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent keys: EXTRA_PHOTO_INFO must hold a parcelable ArrayList of PhotoInfo, and
     * EXTRA_POSITION holds the page to open first (0 when absent).
     */
    public static final String EXTRA_PHOTO_INFO = "extra_photo_info";
    public static final String EXTRA_POSITION = "extra_position";

    private ViewPager mVpPhotoView;//大图预览
    private PhotoAdpater mAdpater;
    /**
     * Root layout that fades in when the first page is built and fades out before a close that
     * animates back to the origin.
     */
    private RelativeLayout mLlPhotoView;
    /**
     * This empty list is replaced in initData by the intent's list, which is null when the extra
     * is missing; then no adapter or listeners are set up.
     */
    private List<PhotoInfo> mList = new ArrayList<>();
    /**
     * Index of the page opened first; only the page at this index plays the animation from its
     * origin rectangle.
     */
    private int mPosition;
    /**
     * Both fades get their 500 ms duration in initData, and only when a list was supplied.
     */
    AlphaAnimation mIn = new AlphaAnimation( 0f, 1f ); //fade in
    AlphaAnimation mOut = new AlphaAnimation( 1f, 0f ); //fade out
    /**
     * Makes the fade-in run once, on the first instantiateItem call, instead of once for each page
     * the pager builds.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_new);
        // The order matters: initData needs the views from initView, and initEvents reads the
        // mList and mPosition set by initData.
        initView();
        initData();
        initEvents();
    }

    @Override
    public void onClick(View v) {
        // Only the download button is routed here; the URL comes from the mList entry at the
        // pager's current index, so it always matches the page on screen.
        if (v.getId() == R.id.imv_photo_view_download) {
            if (!NetworkHelper.isNetworkAvailable(this)) {
                ActivityHelper.showToast("网络不可用…");
            }
            downImageFile(mList.get(mVpPhotoView.getCurrentItem()).getImageInfo().getUrl());
        }
    }

    private void initView() {
        mVpPhotoView = (ViewPager) findViewById(R.id.vp_photo_view);
        mLlPhotoView = (RelativeLayout) findViewById(R.id.ll_photo_view);
    }

    private void initData() {
        // getParcelableArrayListExtra returns null when the extra is absent, which is why all
        // setup below is guarded by a null check.
        mList = getIntent().getParcelableArrayListExtra(EXTRA_PHOTO_INFO);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (mList != null) {
            mAdpater = new PhotoAdpater();
            mVpPhotoView.setAdapter(mAdpater);
            // The start index is applied only when it lies inside the list; for example, position
            // 5 with 3 photos leaves the pager on page 0.
            if (mPosition != -1 && mPosition < mList.size()) {
                mVpPhotoView.setCurrentItem(mPosition);
            }
            mIn.setDuration( 500 );
            mOut.setDuration( 500 );
        }
    }

    /**
     * 设置事件
     */
    private void initEvents() {
        if (mList != null) {
            //初始化加载
            if (mPosition != -1 && mPosition < mList.size()) {
                if (mList.get(mPosition).getImageInfo().getUrl().startsWith("file://")) {
                    findViewById(R.id.imv_photo_view_download).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imv_photo_view_download).setVisibility(View.VISIBLE);
                }
            }
            //滑动加载
            mVpPhotoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Repeats the start-page rule each time the user swipes to a page, so the button
                // always reflects the selected image's source.
                @Override
                public void onPageSelected(int position) {
                    //本地图片控制
                    if (mList.get(position).getImageInfo().getUrl().startsWith("file://")) {
                        findViewById(R.id.imv_photo_view_download).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.imv_photo_view_download).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //保存图片
            findViewById(R.id.imv_photo_view_download).setOnClickListener(this);
        }
    }


    /**
     * ViewPager 适配器
     */
    private class PhotoAdpater extends PagerAdapter {
        /**
         * Last view passed to setPrimaryItem; onBackPressed reads it to find the big image view of
         * the page on screen.
         */
        private View mCurrentView;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent and attached to the container just before returning.
            View view = View.inflate(PhotoViewActivityNew.this, R.layout.item_photo_view, null);
            final PhotoView bigImageView = (PhotoView) view.findViewById(R.id.imv_big_image);
            final XImageView largeImageView = (XImageView)view.findViewById(R.id.imv_large_image);
            final PhotoView smallImageView = (PhotoView) view.findViewById(R.id.imv_small_image);
            final CircularProgressBar pbLoading = (CircularProgressBar)view.findViewById(R.id.pbLoading);
            // The big view can zoom; the small view shows the thumbnail centred and scaled to fit
            // while the full image loads.
            bigImageView.setAdjustViewBounds(true);
            bigImageView.enableZoom();
            smallImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final PhotoInfo photoInfo = mList.get(position);
            final ImageInfo imageInfo = photoInfo.getImageInfo();
            // When the photo has no ImageInfo, the page stays empty but is still added to the
            // container.
            if (Helper.isNotNull(imageInfo)) {
                // Local files load their own URL into the small view through ImageLoader. Remote
                // images load the separate thumbnail URL, cached on disk at every stage, into a
                // target that just sets the drawable.
                if (imageInfo.getUrl().startsWith("file://")) {
                    ImageLoader.loadImage(PhotoViewActivityNew.this, photoInfo.getImageInfo().getUrl(), smallImageView);
                } else {
                    ImageLoader.with(PhotoViewActivityNew.this)
                            .load(photoInfo.getImageInfo().getThumbnailUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(
                            new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {

                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> arg1) {
                                    smallImageView.setImageDrawable(resource);
                                }
                            });
                }
                //竖图处理
                boolean isVertical;
                // A ratio below 0.33 counts as tall and pins the big image to the top (FIT_START);
                // for example 0.25 gives FIT_START and 0.5 gives FIT_CENTER. A ratio of exactly
                // 0.33 is not tall here, but actionBigImage still sends it to the XImageView.
                if(imageInfo.getAspectRatio() < 0.33){
                    isVertical = true;
                }else {
                    isVertical = false;
                }
                if(isVertical){
                    bigImageView.setScaleType(ImageView.ScaleType.FIT_START);
                }else {
                    bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // The big view stays hidden and the spinner visible until the full image arrives;
                // actionBigImage then chooses which view to reveal.
                bigImageView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.VISIBLE);
                //入场动画
                if(isFirst){
                    mLlPhotoView.startAnimation(mIn);
                    isFirst = false;
                }
                // Only the start page with origin info animates the thumbnail from its origin, and
                // its full-size load waits for that animation's completion callback. Every other
                // page starts the load at once.
                if (mPosition == position && photoInfo.getOriginInfo() != null) {
                    smallImageView.animateFrom(photoInfo.getOriginInfo());
                    smallImageView.setCompleteCallBack(new Runnable() {
                        @Override
                        public void run() {
                            actionBigImage(bigImageView,smallImageView,pbLoading,largeImageView,photoInfo);
                        }
                    });
                } else {
                    actionBigImage(bigImageView,smallImageView,pbLoading,largeImageView,photoInfo);
                }
                // isVertical is assigned on two branches, so it is not effectively final; this
                // final copy is what the anonymous listener below captures.
                final boolean isVerticalImage = isVertical;
                smallImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the thumbnail closes the viewer. Non-tall images with origin
                        // info fade the root out and shrink back to the origin before finishing.
                        // Tall images, or any without origin info, finish at once.
                        // overridePendingTransition(0, 0) suppresses the window animation in both
                        // cases.
                        if(photoInfo.getOriginInfo() != null && !isVerticalImage) {
                            mLlPhotoView.startAnimation(mOut);
                            smallImageView.animateTo(photoInfo.getOriginInfo());
                            smallImageView.setCompleteCallBack(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    if(pbLoading.getVisibility() == View.VISIBLE){
                                        pbLoading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }else {
                            finish();
                            overridePendingTransition(0, 0);
                            if(pbLoading.getVisibility() == View.VISIBLE){
                                pbLoading.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            container.addView(view);
            return view;
        }

        /**
         * Picks the viewer from the URL and the aspect ratio. Examples: a .gif URL goes to
         * showGifImage; ratio 0.2 or 3.5 goes to the XImageView; 1.5 or 0 goes to the PhotoView,
         * because 0 fails both the > 0 and the >= 3 test. The GIF test looks at getUrl() alone,
         * but every load uses getUrl() plus getUrlSuffix().
         */
        private void actionBigImage(PhotoView bigImageView,PhotoView smallImageView,CircularProgressBar progressBar,XImageView largeImageView,PhotoInfo photoInfo) {
            ImageInfo imageInfo = photoInfo.getImageInfo();
            if(isGif(imageInfo.getUrl())){
                showGifImage(bigImageView,smallImageView,progressBar,imageInfo.getUrl() + imageInfo.getUrlSuffix(),photoInfo);
            }else if(imageInfo.getAspectRatio() > 0 && imageInfo.getAspectRatio() <= 0.33 || imageInfo.getAspectRatio() >= 3){//超长、超宽图
                largeImageView.setVisibility(View.VISIBLE);
                // Only wide images (ratio above 1) get FIT_VIEW_MIN; tall ones keep the
                // XImageView's default init type.
                if(imageInfo.getAspectRatio() > 1) {
                    largeImageView.setInitType(IXImageView.InitType.FIT_VIEW_MIN);
                }
                bigImageView.setVisibility(View.GONE);
                showLargeImageView(largeImageView,smallImageView,progressBar,imageInfo.getUrl() + imageInfo.getUrlSuffix());
            }else {
                largeImageView.setVisibility(View.GONE);
                bigImageView.setVisibility(View.VISIBLE);
                showOriginalImage(bigImageView,smallImageView,progressBar,imageInfo.getUrl() + imageInfo.getUrlSuffix(),photoInfo);
            }
        }

        /**
         * 显示大图
         */
        private void showOriginalImage(final PhotoView bigImageView,final ImageView smallImageView,final CircularProgressBar progressBar, String url, final PhotoInfo photoInfo) {
            // A Handler passed to ProgressModelLoaderFactory receives progress messages during the
            // load, and the listener reveals the big view once the drawable is ready.
            Glide
                    .with(PhotoViewActivityNew.this)
                    .using(new ProgressModelLoaderFactory(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(!Helper.isNull(PhotoViewActivityNew.this)) {
                                switch (msg.what) {
                                    default:
                                        break;
                                    case 1:
                                        // The 1f factor forces float division. For example, arg1 =
                                        // 250 and arg2 = 1000 gives 25; integer division would
                                        // give 0 until the load finished. If arg2 is 0, the float
                                        // result is infinite or NaN and the int cast gives
                                        // Integer.MAX_VALUE or 0.
                                        int percent = (int) (1f * msg.arg1 / msg.arg2 * 100);
                                        progressBar.setProgress(percent);
                                        break;
                                }
                            }
                        }
                    }))
                    .load(url)
                    .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                        // Returning false leaves failure handling to Glide. The spinner and
                        // thumbnail stay on screen, and the big view is never shown.
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Swaps the thumbnail and spinner for the big view. Returning false lets
                        // the SimpleTarget below still receive the drawable.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            smallImageView.setVisibility(View.GONE);
                            bigImageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // The close-on-tap handler is attached only 300 ms after the image
                            // appears; until then, taps on the big view do not reach this handler.
                            bigImageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //图片点击
                                    bigImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same close logic as the thumbnail tap, but with no
                                            // tall-image check: any page with origin info animates
                                            // back to it.
                                            if(photoInfo.getOriginInfo() != null) {
                                                mLlPhotoView.startAnimation(mOut);
                                                bigImageView.animateTo(photoInfo.getOriginInfo());
                                                bigImageView.setCompleteCallBack(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        overridePendingTransition(0, 0);
                                                        if(progressBar.getVisibility() == View.VISIBLE){
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }else {
                                                finish();
                                                overridePendingTransition(0, 0);
                                                if(progressBar.getVisibility() == View.VISIBLE){
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }
                            },300);
                            return false;
                        }
                    })
                    .into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            bigImageView.setImageDrawable(resource);
                        }
                    });
        }

        /**
         * 显示Gif图
         */
        private void showGifImage(final PhotoView bigImageView,final ImageView smallImageView, final CircularProgressBar progressBar, String url, final PhotoInfo photoInfo) {
            // Unlike the other branches, the big view is made visible before the load. The GIF is
            // loaded straight into bigImageView, so Glide sets and runs the drawable in the view
            // itself. Progress and close handling match showOriginalImage.
            bigImageView.setVisibility(View.VISIBLE);
            Glide
                    .with(PhotoViewActivityNew.this)
                    .using(new ProgressModelLoaderFactory(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(!Helper.isNull(PhotoViewActivityNew.this)) {
                                switch (msg.what) {
                                    default:
                                        break;
                                    case 1:
                                        int percent = (int) (1f * msg.arg1 / msg.arg2 * 100);
                                        progressBar.setProgress(percent);
                                        break;
                                }
                            }
                        }
                    }))
                    .load(url)
                    .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            smallImageView.setVisibility(View.GONE);
                            bigImageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            bigImageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //图片点击
                                    bigImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(photoInfo.getOriginInfo() != null) {
                                                mLlPhotoView.startAnimation(mOut);
                                                bigImageView.animateTo(photoInfo.getOriginInfo());
                                                bigImageView.setCompleteCallBack(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        overridePendingTransition(0, 0);
                                                        if(progressBar.getVisibility() == View.VISIBLE){
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }else {
                                                finish();
                                                overridePendingTransition(0, 0);
                                                if(progressBar.getVisibility() == View.VISIBLE){
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }
                            },300);
                            return false;
                        }
                    })
                    .into(bigImageView);
        }

        /**
         * 显示超长/超宽图
         */
        private void showLargeImageView(final XImageView bigImageView,final ImageView smallImageView, final CircularProgressBar progressBar, String url) {
            // Loads the very tall or very wide image into the XImageView. The decoded drawable is
            // converted by ImageSourceUtils.fromDrawable and passed to setImage.
            Glide
                    .with(PhotoViewActivityNew.this)
                    .using(new ProgressModelLoaderFactory(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (!Helper.isNull(PhotoViewActivityNew.this)) {
                                switch (msg.what) {
                                    default:
                                        break;
                                    case 1:
                                        int percent = (int) (1f * msg.arg1 / msg.arg2 * 100);
                                        progressBar.setProgress(percent);
                                        break;
                                }
                            }
                        }
                    }))
                    .load(url)
                    .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            smallImageView.setVisibility(View.GONE);
                            bigImageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            //图片点击
                            bigImageView.setActionListener(new XImageView.ActionListener() {
                                @Override
                                public void onSingleTapped(XImageView view, MotionEvent event, boolean isDoubleTap) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    if(progressBar.getVisibility() == View.VISIBLE){
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                            return false;
                        }
                    })
                    .into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> arg1) {
                            bigImageView.setImage(ImageSourceUtils.fromDrawable(resource));
                        }
                    });
        }

        /**
         * 判断是否是Gif图
         */
        private boolean isGif(String url) {
            // Takes the text after the last dot and compares it case-sensitively with "gif". For
            // example, "a/b.gif" is true; "a/b.GIF", "a/b.gif?x=1" and a URL ending in "." are
            // false.
            boolean isGif = false;
            if (!TextUtils.isEmpty(url)) {
                int position = url.lastIndexOf(".");
                if (position >= 0 && position < url.length()) {
                    String extension = url.substring(position + 1);
                    if (TextUtils.equals("gif", extension)) {
                        isGif = true;
                    }
                }
            }
            return isGif;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view only; the position argument is not used.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this repeatedly with the page it considers current, so the reference
            // follows swipes.
            mCurrentView = (View) object;
        }

        public View getCurrentView() {
            return mCurrentView;
        }
    }

    @Override
    public void onBackPressed() {
        // The list entry comes from the pager index, and the view comes from the adapter's primary
        // item.
        int currentIndex = mVpPhotoView.getCurrentItem();
        View currentView = mAdpater.getCurrentView();
        if (currentView != null) {
            PhotoView bigImageView = (PhotoView) currentView.findViewById(R.id.imv_big_image);
            // Animates back to the origin only when the big view already holds a drawable and the
            // photo has origin info. Otherwise it finishes at once, as it also does when no
            // primary view is known yet.
            if (bigImageView.getDrawable() != null && mList.get(currentIndex).getOriginInfo() != null) {
                bigImageView.animateTo(mList.get(currentIndex).getOriginInfo());
                bigImageView.setCompleteCallBack(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 下载图片文件到SD卡
     */
    private void downImageFile(final String url) {
        // The file is named IMG_ followed by the local time to the second (yyyyMMdd_HHmmss) and
        // .jpg. Two saves in the same second therefore target the same path, and the .jpg
        // extension is used whatever the real format is.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String timestamp = timeStampFormat.format(new Date());
        final File file = new File(FileUtils.getImageDir(PhotoViewActivityNew.this) + File.separator + "IMG_" + timestamp + ".jpg");
        // The download uses getUrl() without the suffix that the page display appends. The
        // progress, error, paused and warn callbacks only defer to the base listener; only
        // completed acts.
        FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setCallbackProgressTimes(1000).setListener(new FileDownloadSampleListener() {


            @Override
            protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                super.progress(baseDownloadTask, soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask baseDownloadTask, Throwable e) {
                super.error(baseDownloadTask, e);
            }

            @Override
            protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                super.paused(baseDownloadTask, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // 图片保存
                if (!Helper.isNull(file) && file.exists()) {
                    try {
                        MediaStore.Images.Media.insertImage(
                                BRApplication.getInstance().getContentResolver(),
                                file.getAbsolutePath(), file.getName(), null);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        PhotoViewActivityNew.this.sendBroadcast(intent);
                        ActivityHelper.showToast("图片已保存到相册中");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        }).start();
    }

}
