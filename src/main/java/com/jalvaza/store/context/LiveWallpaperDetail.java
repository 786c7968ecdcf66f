/*
 * Shows the store detail page for one live wallpaper. It posts a detail request for the resource
 * id from the launching intent, then routes every screen change through DetailHandler messages
 * keyed by arg1. A successful response first builds the recommendation pages (arg1 5), and that
 * branch re-posts arg1 1. Arg1 1 binds the text fields, picks the download, install or launch
 * button state, starts a preview download, shows the first ad and fetches comments on a worker
 * thread that reports back with arg1 4. Download progress and package install or removal arrive as
 * broadcasts at DownloadReceiver, which keeps the same button and progress views in step with the
 * shared LocalResourceCache maps, and onDestroy sets a flag that makes the handler ignore late
 * messages.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.ThemeDetailAdapter;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.download.GifDownloadTask;
import com.jalvaza.store.model.Comment;
import com.jalvaza.store.model.CommentList;
import com.jalvaza.store.model.GifResource;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.ReplyDialog;
import com.jalvaza.store.view.ThemeScrollLayout;
import com.jalvaza.store.view.ThemeScrollView;
import com.jalvaza.store.view.VideoSurface;
import com.jalvaza.store.view.gif.GifView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.wvHandler;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity that also receives ReplyDialog confirmations. A subclass can change resourceKind and
 * installText and override the createTask, installApk, launchApp and bindResourceDetail hooks,
 * which keeps the page flow while changing the resource type.
 */
public class LiveWallpaperDetail extends Activity
        implements ReplyDialog.OnReplyConfirmedListener {
    private LinearLayout suggestList;
    private TextView authorName;
    private TextView updateTime;
    private TextView sizeText;
    private TextView downloadTimes;
    private TextView introText;
    private ThemeScrollLayout themeScrollLayout;
    private RelativeLayout optionLayout;
    /**
     * A DetailHandler created in onCreate on the main thread. Network callbacks, the comment
     * worker thread and the preview task all post to it, so every view change happens in one
     * place.
     */
    private Handler handler;
    private DownloadReceiver receiver;
    private View loadingIcon;
    private View shareView;// 分享模块
    private LinearLayout loadingLayout;// 资源获取状态（加载/正常获取）
    private LinearLayout errorLayout;// 获取数据失败
    private RelativeLayout receiveView;
    protected TextView titleText;// 资源标题
    private ImageButton stopButton;
    private ImageButton cancelButton;
    private ProgressBar progressBar;
    private NotificationManager notificationManager;
    private DisplayImageOptions adImageOptions;
    private FrameLayout adLayout;
    private ImageView adDeleteButton;
    private ImageView adLine;
    private ImageView adImage;
    /**
     * Read from the "ResourceId" extra, 0 when absent, and replaced by the clicked item's id when
     * a recommendation is opened. Every detail request sends this value.
     */
    private int resourceId; // 资源id
    private ThemeScrollView previewScroll;
    private TextView percentText;
    private ImageView backButton;
    private Button downloadButton;// 下载后应用的加载、启动、安装
    private RequestQueue requestQueue;
    /**
     * Fixed slots of image loaders. onDestroy removes each non-null slot from the shared
     * TaskExecutor before dropping the array.
     */
    private BitmapLoader[] downloadTasks;
    public PackageManager packageManager;
    private VideoSurface videoSurface;// 预览
    private GifView gifView;// 预览
    private TextView moreSuggestText;
    private RelativeLayout moreSuggestLayout; // 更多评论
    private TextView commentsTitle;
    private TextView reflashButton;// 重新加载
    private TextView setNetButton;// 设置网络
    private View recommendLayout;

    /**
     * Length of the downloadTasks array allocated in onCreate.
     */
    private final int maxDownloadTasks = 15;
    private final int commentPreviewCount = 4;
    /**
     * Written by the comment worker thread from the response total and read when arg1 4 builds the
     * header. It can be larger than comments.size(), which holds only the first page of up to 10.
     */
    private int totalComments;
    /**
     * The running preview download. It is replaced on each startPreviewDownload, set to null when
     * its 10086 message arrives or a recommendation is opened, and cancelled in onDestroy if still
     * set.
     */
    private GifDownloadTask previewTask;// 预览
    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to detect a long right swipe.
     */
    private float touchDownX;
    /**
     * Replaced wholesale by the response's list, not appended to. Arg1 5 splits it into grid pages
     * of four.
     */
    private List<Resource> suggestResources = new ArrayList<Resource>();// 推荐列表
    /**
     * Only the element at index 0 is read, for the banner ad.
     */
    private List<Resource> adResources = new ArrayList<Resource>();// 广告item显示
    private ReplyDialog commentDialog;// 评论dialog
    /**
     * Filled by the comment worker thread and read on the main thread by the handler and the
     * scroll listener.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private LinearLayout suggestTheme;
    // 添加displayImageOptions相关信息...................................
    private DisplayImageOptions detailImageOptions;
    /**
     * The current detail record. Both success listeners assign it before posting their message,
     * and the click listeners read this field at click time, so they act on whichever resource was
     * loaded last.
     */
    protected Resource resource;
    /**
     * Set first in onDestroy so that handler messages still queued afterwards return before they
     * reach released or nulled views.
     */
    private boolean destroyed = false;
    /**
     * Suffix added to the download broadcast actions, both when registering the filter and when
     * matching in DownloadReceiver. Both must use the same value for the events to match.
     */
    protected String resourceKind = "LIVEWALLPAPER";// 下载广播的资源类别
    /**
     * String resource shown on the button once an APK is on disk but not installed.
     */
    protected int installText = R.string.install;

    /**
     * Builds the views, reads the resource id and shows the intent's thumbnail at once. It then
     * registers for package and download broadcasts, attaches the scroll listener and finally
     * starts the detail request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or
        // the framework throws.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        // After inflating, the padding image gets full width (-1, MATCH_PARENT) and a height equal
        // to the status bar height, so the content below starts under the status bar.
        setContentView(R.layout.livewallpaper_detail);
        ((ImageView)findViewById(R.id.image_padding_wallpaper_new_child)).setLayoutParams(new RelativeLayout.LayoutParams(-1, SystemUtils.getStatusBarHeightCompat(this)));
        // 请求队列
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // Comment avatars show the default user icon while loading, for an empty URI and on
        // failure. They are cached in memory and on disk and decoded as RGB_565, which stores two
        // bytes per pixel instead of four.
        detailImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.menu_user_icon_new)
                .showImageForEmptyUri(R.drawable.menu_user_icon_new)
                .showImageOnFail(R.drawable.menu_user_icon_new)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 广告
        adImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Allocated here so onDestroy can walk it; every slot starts null.
        downloadTasks = new BitmapLoader[maxDownloadTasks];
        // Created before any request is sent, so every network and worker callback has a handler
        // to post to.
        handler = new DetailHandler();

        previewScroll = (ThemeScrollView) findViewById(R.id.preview_scroll_layout);
        recommendLayout = findViewById(R.id.recommend_layout);
        gifView = (GifView) findViewById(R.id.preview_gif_image);
        videoSurface = (VideoSurface) findViewById(R.id.preview_video_image);

        loadingIcon = findViewById(R.id.icon_loading);
        authorName = (TextView) findViewById(R.id.author_name);
        updateTime = (TextView) findViewById(R.id.update_time);
        sizeText = (TextView) findViewById(R.id.size);
        downloadTimes = (TextView) findViewById(R.id.download_times);
        introText = (TextView) findViewById(R.id.intro);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        adLayout = (FrameLayout) findViewById(R.id.banner_layout);
        adDeleteButton = (ImageView) findViewById(R.id.iv_ad_delete);
        adLine = (ImageView) findViewById(R.id.line2);
        themeScrollLayout = (ThemeScrollLayout) findViewById(R.id.scrolllayout);
        packageManager = this.getPackageManager();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        commentsTitle = (TextView) findViewById(R.id.comments);
        suggestList = (LinearLayout) findViewById(R.id.suggest_list);
        errorLayout = (LinearLayout) findViewById(R.id.new_false);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        receiveView = (RelativeLayout) findViewById(R.id.receive_view);
        optionLayout = (RelativeLayout) findViewById(R.id.opition);
        suggestTheme = (LinearLayout) findViewById(R.id.suggest_theme);
        moreSuggestText = (TextView) findViewById(R.id.more_sugggest);
        moreSuggestText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreSuggestLayout = (RelativeLayout) findViewById(R.id.relative_more_sugggest);
        percentText = (TextView) findViewById(R.id.percent_txt);
        titleText = (TextView) findViewById(R.id.tv_resource_title);

        shareView = findViewById(R.id.iv_share);
        stopButton = (ImageButton) findViewById(R.id.download_stop);
        cancelButton = (ImageButton) findViewById(R.id.download_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_download);
        reflashButton = (TextView) findViewById(R.id.new_reflash);
        setNetButton = (TextView) findViewById(R.id.new_set_net);
        downloadButton = (Button) findViewById(R.id.download);

        // The loading layout stays up until the handler receives arg1 1, which hides it, or arg1
        // 2, which swaps it for the error layout.
        loadingLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        resourceId = intent.getIntExtra("ResourceId", 0);

        gifView.stop();
        gifView.clear();
        String gifImage = intent.getStringExtra("Resource_thumpic");
        Glide.with(this).load(gifImage).asBitmap().placeholder(R.drawable.theme_loading).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
                // The bitmap is wrapped in a GlideBitmapDrawable and set as the background, so it
                // sits behind whatever the GIF view later draws.
                gifView.setBackgroundDrawable(new GlideBitmapDrawable(getResources(), resource));
            }


        });


        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClick());
        moreSuggestLayout.setOnClickListener(new OnClick());


        // Package added and removed broadcasts carry a "package:" data URI, so the filter needs
        // the package scheme to match them.
        IntentFilter appInstallFilter = new IntentFilter();
        appInstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
        appInstallFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        appInstallFilter.addDataScheme("package");

        // Download actions end in resourceKind. With the default value, the running action ends in
        // "_LIVEWALLPAPER".
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_" + resourceKind);
        downloadFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_" + resourceKind);
        downloadFilter.addAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_" + resourceKind);
        receiver = new DownloadReceiver();
        // 注册广播接收app安装、下载状态情况
        registerReceiver(receiver, appInstallFilter);
        // One receiver is registered for both filters. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(receiver, downloadFilter);
        setupScrollListener();
        // The response arrives later on the handler, after the receivers and the scroll listener
        // are already in place.
        loadResourceDetail();
    }

    /**
     * Hides the recommendation bar once the page scrolls down past 200 px while more than four
     * comments are loaded, and shows it again near the top (under 10 px). Between 10 and 200 px
     * nothing changes, so small scrolls around one threshold do not toggle it back and forth.
     */
    private void setupScrollListener() {
        previewScroll.setScrollListener(new ThemeScrollView.ScrollListener() {
            // True while the bar is hidden, so each animation runs once per threshold crossing
            // rather than on every scroll event.
            private boolean flag = false;// 判断推荐显示的标记

            public void onScrollChanged(ThemeScrollView scrollView, int l, int t,
                          int oldl, int oldt) {
                if (t > 200 && comments.size() > 4) {
                    if (flag == false) {
                        flag = true;
                        doAnimation(true);
                    }
                } else if (t < 10) {
                    if (flag == true) {
                        flag = false;
                        doAnimation(false);
                    }
                }
            }
        });
    }

    /**
     * True fades the recommendation bar out while sliding it 50 px down over 200 ms, then sets it
     * GONE when the animation ends. False first makes it VISIBLE, because a GONE view draws
     * nothing, and then plays the reverse slide and fade.
     */
    private void doAnimation(boolean state) {
        if (state) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
            alpha.setRepeatCount(0);
            alpha.setDuration(200);
            TranslateAnimation translate = new TranslateAnimation(0f,
                    0f, 0f, 50f);
            translate.setDuration(200);
            set.addAnimation(translate);
            set.addAnimation(alpha);

            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recommendLayout.setVisibility(View.GONE);
                }
            });
            // clearAnimation drops any half-run animation on the bar before the new set starts.
            recommendLayout.clearAnimation();
            recommendLayout.startAnimation(set);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setRepeatCount(0);
            alpha.setDuration(200);

            TranslateAnimation translate = new TranslateAnimation(0f,
                    0f, 50f, 0f);
            translate.setDuration(200);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            recommendLayout.clearAnimation();
            recommendLayout.startAnimation(set);
        }
    }

    /**
     * Records the X of each touch-down and finishes the activity when the finger lifts more than
     * 60% of StorageConfig.screenWidth to the right. For example, on a 1080 px screen that is over
     * 648 px. The event is still passed to super, so child views receive every touch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A left swipe gives a negative difference and never finishes the page.
                if ((ev.getX() - this.touchDownX) > StorageConfig.screenWidth * 0.6f) {
                    finish();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == 2) {

        } else if (this.getResources().getConfiguration().orientation == 1) {

        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Teardown order: mark destroyed first so queued handler messages are dropped, then clear the
     * lists, cancel the preview and remove image loaders from the executor. After that it
     * unregisters the receiver, stops the request queue and releases the two preview views. The
     * delayed video runnable checks videoSurface for null because it can run after this point.
     */
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        suggestResources.clear();
        adResources.clear();
        comments.clear();
        resource = null;
        // Exceptions from cancel are swallowed so the rest of the teardown still runs.
        if (previewTask != null) {
            try {
                previewTask.cancel();
            } catch (Exception e) {
            }
        }
        // Slots that never received a loader stay null and are skipped.
        for (int i = 0; i < downloadTasks.length; i++) {
            if (downloadTasks[i] != null) {
                TaskExecutor.getInstance().remove(downloadTasks[i]);
            }
        }
        downloadTasks = null;
        // Pairs with the registerReceiver calls in onCreate. The activity must unregister before
        // it goes away, or Android reports a leaked receiver.
        unregisterReceiver(receiver);
        // Stops the queue's dispatchers so no further responses are handed to the listeners of
        // this finished page.
        requestQueue.stop();
        requestQueue = null;
        videoSurface.release();
        videoSurface = null;
        gifView.release();
        gifView = null;
    }


    /**
     * Shared listener for the back arrow and the "more comments" row, dispatched by the clicked
     * view's id.
     */
    private class OnClick implements OnClickListener {

        public void onClick(View viewClick) {
            switch (viewClick.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.relative_more_sugggest:
                    Intent intent = new Intent(LiveWallpaperDetail.this, AllCommentsActivity.class);
                    intent.putExtra("ResourceId", resourceId);
                    // Reads resource.type at click time, so it uses the resource bound most
                    // recently by arg1 1.
                    intent.putExtra("diy_recourse", resource.type);
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Main-thread message sink. A message with what 10086 carries a finished preview in obj.
     * Otherwise arg1 picks the action: 1 binds the loaded resource, 2 shows the error page, 4
     * renders comments, and 5 builds recommendation pages and then posts 1. Any other arg1,
     * including the 3 sent when comments fail, reaches default and changes nothing.
     */
    class DetailHandler extends Handler {

        public void handleMessage(Message msg) {
            // Network and worker threads post on their own schedule, so messages can arrive after
            // onDestroy has released the views.
            if (destroyed) {
                return;
            }
            // Preview finished: clear previewTask and hide the spinner, then show the result by
            // format. Format 3 feeds the stream to the GIF view, format 4 plays the file at
            // gifPath in the video surface, and any other format is decoded as a still bitmap and
            // set as the GIF view's background.
            if (msg.what == 10086) {
                previewTask = null;
                int format = msg.arg1;
                final GifResource resource = (GifResource) msg.obj;
                if (gifView != null) {
                    loadingIcon.setVisibility(View.GONE);
                    if (resource.format == 3) {
                        videoSurface.setVisibility(View.GONE);
                        gifView.setVisibility(View.VISIBLE);
                        gifView.prepare();
                        gifView.setGifImage(resource.getInputStream());
                    } else if (resource.format == 4) {
                        videoSurface.setVisibility(View.VISIBLE);
                        // When switching to video, a GIF view that is still shown dims from full
                        // to 70% opacity over 500 ms and is set GONE when the animation ends.
                        if (gifView.getVisibility() != View.GONE) {
                            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.7f);
                            alpha.setDuration(500);
                            alpha.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    gifView.setVisibility(View.GONE);
                                }
                            });
                            gifView.clearAnimation();
                            gifView.startAnimation(alpha);
                        }
                        // Playback starts 10 ms later, after the visibility change. The runnable
                        // re-checks videoSurface because onDestroy may have set it to null in
                        // between.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (videoSurface != null) {
                                    videoSurface.setDataSource(resource.gifPath);
                                    videoSurface.start();
                                }
                            }
                        }, 10);
                    } else {
                        // The running GIF is stopped and cleared before the background is
                        // replaced, so no earlier animation remains on the view.
                        gifView.stop();
                        gifView.clear();
                        gifView.setBackgroundDrawable(new BitmapDrawable(
                                BitmapFactory.decodeStream(resource.getInputStream())));
                    }
                }
                return;
            }
            switch (msg.arg1) {

                // Detail loaded: reveal the content, wire the stop, cancel and share buttons,
                // choose the main button state, bind the text, start the preview, show the ad and
                // reload comments. Listeners are set again on every arg1 1, replacing earlier
                // ones.
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    receiveView.setVisibility(View.VISIBLE);
                    titleText.setText(resource.resourceName);

                    stopButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击暂停
                            if (LocalResourceCache.itemCache.containsKey(resource.resourceId)) {
                                // Toggles the cached task. A cancelled task is marked live again
                                // and resubmitted to the executor, with the stop icon restored. A
                                // running one is only flagged cancelled, and the icon changes to
                                // continue. The same task object stays in itemCache in both cases.
                                if (LocalResourceCache.itemCache.get(resource.resourceId).isCancelled()) {

                                    stopButton.setBackgroundResource(R.drawable.download_stop_button);
                                    LocalResourceCache.itemCache.get(resource.resourceId).setCancelled(false);
                                    TaskExecutor.getInstance().execute(LocalResourceCache.itemCache.get(resource.resourceId));
                                } else {
                                    stopButton.setBackgroundResource(R.drawable.download_continue_button);
                                    LocalResourceCache.itemCache.get(resource.resourceId).setCancelled(true);
                                }
                            }
                        }
                    });
                    // Cancel returns the UI to the download button at 0%. If a task is cached, it
                    // is removed from itemCache, flagged cancelled, and its notification (whose id
                    // is the resource id) is cleared.
                    cancelButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击取消
                            progressBar.setProgress(0);
                            percentText.setText("0%");
                            cancelButton.setBackgroundResource(R.drawable.download_cancel_button);
                            downloadButton.setVisibility(View.VISIBLE);
                            optionLayout.setVisibility(View.GONE);
                            // itemCache is keyed by the resource id; remove returns the task it
                            // held, which is then flagged cancelled.
                            if (LocalResourceCache.itemCache.containsKey(new Integer(resource.resourceId))) {
                                LocalResourceCache.itemCache.remove(resource.resourceId).setCancelled(true);
                                notificationManager.cancel(resource.resourceId);
                            }

                        }
                    });
                    // First tries to share with the cached thumbnail file named after the resource
                    // id. If that call returns false, it shares again with no image path.
                    shareView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!SystemUtils.shareWithTracking(LiveWallpaperDetail.this, getString(R.string.share_way),
                                    "秀壁纸", getString(R.string.share_txt_3) + "<"
                                            + resource.resourceName + ">" + getString(R.string.share_txt_4)
                                            + "http://wap.wallstore.example/store/zhuti/down/id/" + resource.resourceId
                                            + "/mid/13204", StorageConfig.themePicCacheDir + resource.resourceId + ".jpg",
                                    resource.resourceId, 2)) {
                                SystemUtils.shareWithTracking(LiveWallpaperDetail.this, getString(R.string.share_way),
                                        "秀壁纸", getString(R.string.share_txt_3) + "<"
                                                + resource.resourceName + ">" + getString(R.string.share_txt_4)
                                                + "http://wap.wallstore.example/store/zhuti/down/id/" + resource.resourceId
                                                + "/mid/13204", null, resource.resourceId, 2);
                            }
                        }
                    });
                    // The tag holds the resource id. DownloadReceiver compares broadcast ids
                    // against it to decide whether an event belongs to the resource on screen.
                    downloadButton.setTag(resource.resourceId);
                    // Button state, checked in order: an installed package gives launch. A
                    // recorded APK file name with no task in itemCache gives install from disk. A
                    // task in itemCache gives the progress panel. Anything else gives a download
                    // button labelled free or with the price.
                    if (LocalResourceCache.installedPackages.contains(resource.packageName)) {
                        downloadButton.setVisibility(View.VISIBLE);
                        optionLayout.setVisibility(View.GONE);
                        downloadButton.setText(R.string.launch);
                        downloadButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                launchApp(resource.packageName);
                            }
                        });
                    } else {
                        // The itemCache check makes an in-progress or paused download show its
                        // progress panel, even when an APK name is already recorded for the
                        // package.
                        if (LocalResourceCache.apkFileNames.containsKey(resource.packageName)
                                && !LocalResourceCache.installedPackages.contains(resource.packageName)
                                && !LocalResourceCache.itemCache.containsKey(new Integer(resource.resourceId))) {
                            // 判断是否下载
                            downloadButton.setVisibility(View.VISIBLE);
                            optionLayout.setVisibility(View.GONE);
                            downloadButton.setEnabled(true);
                            downloadButton.setText(installText);
                            downloadButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    File apkFile = null;
                                    // The APK folder depends on classOne: 50054 uses themesDir,
                                    // 50096 uses liveWallpaperDir, and any other value uses
                                    // otherDir. The file name comes from apkFileNames for the
                                    // package.
                                    if (resource.classOne == 50054) {
                                        apkFile = new File(StorageConfig.themesDir,
                                                LocalResourceCache.apkFileNames.get(resource.packageName));
                                    } else if (resource.classOne == 50096) {
                                        apkFile = new File(StorageConfig.liveWallpaperDir,
                                                LocalResourceCache.apkFileNames.get(resource.packageName));
                                    } else {
                                        apkFile = new File(StorageConfig.otherDir,
                                                LocalResourceCache.apkFileNames.get(resource.packageName));
                                    }
                                    installApk(apkFile);
                                }
                            });

                        } else {
                            // 都不满足的情况下
                            if (LocalResourceCache.itemCache.containsKey(resource.resourceId)) {
                                // A task exists, so the progress panel replaces the button. Both
                                // cases show the task's current percentage; the icon is continue
                                // when the task is cancelled (paused) and stop when it is running.
                                downloadButton.setVisibility(View.GONE);
                                optionLayout.setVisibility(View.VISIBLE);
                                if (LocalResourceCache.itemCache.get(resource.resourceId).isCancelled()) {
                                    percentText.setText(LocalResourceCache.itemCache.get(resource.resourceId).getProgress()
                                            + "%");
                                    progressBar.setProgress(LocalResourceCache.itemCache.get(resource.resourceId).getProgress());
                                    stopButton.setBackgroundResource(R.drawable.download_continue_button);
                                } else {
                                    percentText.setText(LocalResourceCache.itemCache.get(resource.resourceId).getProgress()
                                            + "%");
                                    progressBar.setProgress(LocalResourceCache.itemCache.get(resource.resourceId).getProgress());
                                    stopButton.setBackgroundResource(R.drawable.download_stop_button);
                                }
                            } else {
                                // Nothing installed, no APK recorded and no task: offer a fresh
                                // download.
                                downloadButton.setEnabled(true);
                                downloadButton.setVisibility(View.VISIBLE);
                                optionLayout.setVisibility(View.GONE);
                                // The price is compared as text, so only exactly "0.00" counts as
                                // free; for example, "1.50" is shown as "1.50元".
                                if (resource.price.equals("0.00")) {
                                    downloadButton.setText(R.string.free_download);
                                } else {
                                    downloadButton.setText(resource.price + "元");
                                }

                                downloadButton.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // Without a connection, only a toast is shown and the
                                        // button stays as it is.
                                        if (!NetworkUtils.isNetworkConnected(LiveWallpaperDetail.this)) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Toast.makeText(LiveWallpaperDetail.this,
                                                            R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            return;
                                        }

                                        // Switch to the progress panel at 0% with the stop icon
                                        // before the task starts, so the first progress broadcast
                                        // updates a clean bar.
                                        v.setVisibility(View.GONE);
                                        optionLayout.setVisibility(View.VISIBLE);
                                        // 下载前将progressBar清零并设置stop按钮为开始位置
                                        progressBar.setProgress(0);
                                        percentText.setText("0%");
                                        stopButton.setBackgroundResource(R.drawable.download_stop_button);
                                        // createTask is an overridable hook. The task goes into
                                        // itemCache and the resource into resourceMap before the
                                        // task runs, because the stop and cancel buttons and
                                        // DownloadReceiver look both up by resource id.
                                        DownloadTask task = LiveWallpaperDetail.this
                                                .createTask(LiveWallpaperDetail.this, resource);
                                        LocalResourceCache.itemCache.put(resource.resourceId, task);
                                        // 添加进资源hashMap，帮助定位资源
                                        LocalResourceCache.resourceMap.put(resource.resourceId, resource);
                                        TaskExecutor.getInstance().execute(task);
                                        if (NetworkConstants.retryCount != 1) {
                                        }

                                    }

                                });
                            }

                        }
                    }

                    // bindResourceDetail parses fileSize with Integer.parseInt, which throws on
                    // non-numeric text. It runs before the preview and comments are started.
                    bindResourceDetail();

                    // Preview source priority: on SDK versions above 10, a non-blank videoUrl
                    // wins; then a non-blank gifUrl; otherwise the still picture. At 10 or below,
                    // the video option is skipped. The number passed before the handler is 4, 3 or
                    // 2 depending on the source, and the resource id fills the two slots before
                    // the URL.
                    if (StorageConfig.sdkVersion > 10) {
                        if (resource.videoUrl != null && !resource.videoUrl.trim().equals("")) {
                            startPreviewDownload(LiveWallpaperDetail.this, resource.resourceId,
                                    resource.resourceId, resource.videoUrl, 4, handler);
                        } else {
                            if (!resource.gifUrl
                                    .trim().equals("")) {
                                startPreviewDownload(LiveWallpaperDetail.this, resource.resourceId,
                                        resource.resourceId, resource.gifUrl, 3, handler);
                            } else {
                                startPreviewDownload(LiveWallpaperDetail.this, resource.resourceId,
                                        resource.resourceId, resource.pic, 2, handler);
                            }
                        }
                    } else {
                        if (!resource.gifUrl
                                .trim().equals("")) {
                            startPreviewDownload(LiveWallpaperDetail.this, resource.resourceId,
                                    resource.resourceId, resource.gifUrl, 3, handler);
                        } else {
                            startPreviewDownload(LiveWallpaperDetail.this, resource.resourceId,
                                    resource.resourceId, resource.pic, 2, handler);
                        }
                    }
                    // Tapping the comment area opens a ReplyDialog for this resource's id, type
                    // and user, with this activity passed as its OnReplyConfirmedListener.
                    suggestTheme.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            commentDialog = new ReplyDialog(LiveWallpaperDetail.this,
                                    LiveWallpaperDetail.this, resource.resourceId, resource.type,
                                    R.style.MyDialog, resource.user_id);
                            commentDialog.show();
                        }
                    });

                    // Only the first ad is used, and only while the user has not closed ads.
                    // ClassOne 1 always shows the banner image from gifUrl. ClassOne 0 shows it
                    // only while its package is not available on the device. Other values leave
                    // the banner's visibility unchanged.
                    if (adResources.size() > 0 && adResources.get(0) != null) {

                        if (!LauncherPrefs.getAdclose(LiveWallpaperDetail.this)) {
                            if (adResources.get(0).classOne == 1) {
                                adLayout.setVisibility(View.VISIBLE);
                                adLine.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(
                                        adResources.get(0).gifUrl,
                                        adImage, adImageOptions);
                            } else if (adResources.get(0).classOne == 0) {
                                if (!SystemUtils.isPackageAvailable(
                                        LiveWallpaperDetail.this, adResources.get(0).packageName.trim())) {
                                    adLayout.setVisibility(View.VISIBLE);
                                    adLine.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(
                                            adResources.get(0).gifUrl,
                                            adImage, adImageOptions);
                                } else {
                                    adLayout.setVisibility(View.GONE);
                                    adLine.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Closing the ad hides it and stores the choice in LauncherPrefs, so later
                        // detail pages skip the banner through the getAdclose check above.
                        adDeleteButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                adLayout.setVisibility(View.GONE);
                                adLine.setVisibility(View.GONE);
                                LauncherPrefs.setAdclose(LiveWallpaperDetail.this, true);
                            }
                        });

                        // The tap action follows classOne: 1 opens downloadUrl. Otherwise the app
                        // is launched if its package is available, or else an app download starts.
                        adImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (adResources.get(0).classOne == 1) {
                                    SystemUtils.openUrl(LiveWallpaperDetail.this, adResources.get(0).downloadUrl);
                                } else {
                                    if (SystemUtils.isPackageAvailable(
                                            LiveWallpaperDetail.this, adResources.get(0).packageName.trim())) {

                                        SystemUtils.launchApp(LiveWallpaperDetail.this,
                                                adResources.get(0).packageName.trim());

                                    } else {
                                        // The ad download is built from a new Resource with id 1.
                                        // Its task and resource are stored under key 1 in
                                        // itemCache and resourceMap.
                                        Resource resource = new Resource();
                                        resource.resourceId = 1;
                                        resource.resourceName = adResources.get(0).resourceName;
                                        resource.packageName = adResources.get(0).packageName;
                                        resource.downloadUrl = adResources.get(0).downloadUrl;
                                        DownloadTask task = DownloadTaskFactory
                                                .createAppTask(LiveWallpaperDetail.this, resource, false);
                                        LocalResourceCache.itemCache.put(resource.resourceId, task);
                                        LocalResourceCache.resourceMap.put(resource.resourceId, resource);
                                        TaskExecutor.getInstance().execute(task);
                                    }
                                }
                            }
                        });
                    }
                    // 添加评论信息
                    onReplyConfirmed(null);
                    break;

                // Request failed: the content is replaced with the error page. The set-network
                // button opens settings, and reload brings the spinner back and repeats
                // loadResourceDetail, whose outcome arrives again as arg1 5 or 2.
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    receiveView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    setNetButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SystemUtils.openSettings(LiveWallpaperDetail.this);
                        }
                    });

                    reflashButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);

                            loadResourceDetail();

                        }
                    });
                    break;

                // Comments loaded: the rows are rebuilt, and the header shows 最新评论 followed by the
                // total in brackets.
                case 4:
                    // The "more" row appears from three comments, while the scroll listener only
                    // starts hiding the recommendation bar above four.
                    if (comments.size() >= 3) {
                        moreSuggestLayout.setVisibility(View.VISIBLE);
                    }
                    suggestList.removeAllViews();
                    SpannableString str = new SpannableString("最新评论(" + totalComments
                            + ")");
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 3,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The second span starts at index 4, the opening bracket, and spans the digits
                    // plus both brackets. For example, a totalComments of 12 gives an end of 4 + 2
                    // + 2 = 8, the full header length.
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 4, 4 + String.valueOf(totalComments).length() + 2,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    commentsTitle.setText(str);

                    // Each comment inflates a list_item row with name, avatar, time and text. An
                    // IndexOutOfBoundsException ends the handler with the rows already added still
                    // in place.
                    if (comments.size() != 0) {
                        for (int i = 0; i < comments.size(); i++) {
                            View view = LayoutInflater.from(LiveWallpaperDetail.this).inflate(R.layout.list_item,
                                    null);
                            try {
                                Comment comment = comments.get(i);
                                TextView userName = (TextView) view.findViewById(R.id.user_name);
                                TextView time = (TextView) view.findViewById(R.id.time);
                                TextView content = (TextView) view.findViewById(com.android.volley.R.id.content);

                                userName.setText(comment.getUserName());
                                ImageView iko = (ImageView) view.findViewById(R.id.image_theme_icon);
                                ImageLoader.getInstance().displayImage(comment.icon_url, iko, detailImageOptions);
                                time.setText(comment.getCreateTime());
                                content.setText(comment.getMessage());
                                suggestList.addView(view);
                            } catch (IndexOutOfBoundsException e) {
                                return;
                            }
                        }
                    } else {
                        // With no comments, one underlined row is added; tapping it opens the same
                        // reply dialog as the comment area.
                        View view = LayoutInflater.from(LiveWallpaperDetail.this).inflate(
                                R.layout.comment_no_info_item, null);
                        TextView noInfo = (TextView) view.findViewById(R.id.no_info);
                        TextPaint text = noInfo.getPaint();
                        Paint paint = new Paint();
                        text.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        noInfo.getPaint().setAntiAlias(true);
                        noInfo.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                commentDialog = new ReplyDialog(
                                        LiveWallpaperDetail.this,
                                        LiveWallpaperDetail.this, resource.resourceId,
                                        resource.type, R.style.MyDialog, resource.user_id);
                                commentDialog.show();
                            }
                        });
                        suggestList.addView(view);
                    }

                    break;

                // Recommendations loaded: build the grid pages and then post arg1 1.
                case 5:

                    int pageCount;
                    // Pages hold four items each, rounded up. Nine items give 9 % 4 = 1, so 9 / 4
                    // + 1 = 3 pages; eight give exactly 2; an empty list gives 0 pages.
                    if (suggestResources.size() % 4 == 0) {
                        pageCount = suggestResources.size() / 4;
                    } else {
                        pageCount = suggestResources.size() / 4 + 1;
                    }

                    // Each page is a four-column GridView whose ThemeDetailAdapter receives the
                    // full list and the page index i. Taps go to onSuggestItemClick.
                    for (int i = 0; i < pageCount; i++) {
                        GridView gridView = new GridView(LiveWallpaperDetail.this);
                        gridView.setSelector(R.color.transparence);
                        ThemeDetailAdapter recommedAdapter = new ThemeDetailAdapter(LiveWallpaperDetail.this,
                                suggestResources, i);
                        gridView.setAdapter(recommedAdapter);
                        gridView.setVerticalSpacing(0);
                        gridView.setVerticalFadingEdgeEnabled(false);
                        gridView.setHorizontalSpacing(15);
                        gridView.setHorizontalFadingEdgeEnabled(false);
                        gridView.setNumColumns(4);
                        gridView.setOnItemClickListener(onSuggestItemClick);
                        themeScrollLayout.addView(gridView);
                    }

                    // A new Message with arg1 1 is queued, so binding runs on a later turn of the
                    // handler, after the pages have been added.
                    Message message = new Message();
                    message.arg1 = 1;
                    handler.sendMessage(message);
                    break;

                default:
                    break;
            }
        }
    }

    // 请求
    private void loadResourceDetail() {

        // Posts the detail request for resourceId with a JSON body holding a fixed session id, the
        // device model and the brand. Both listeners only post messages, so all view work stays in
        // DetailHandler: success posts arg1 5, failure posts arg1 2.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("sessionid", "sessionid");
            jsonRequest.put("type", StorageConfig.deviceModel);
            jsonRequest.put("machine", StorageConfig.deviceBrand);
            jsonRequest.put("resourceId", resourceId);
        } catch (Exception e) {
        }

        Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
            @Override
            public void onResponse(ResourceList response) {
                Message message = handler.obtainMessage();
                // The old lists are cleared first and then replaced only when the response has
                // them, so a null list or postAdList leaves an empty list rather than the previous
                // items.
                resource = null;
                suggestResources.clear();
                adResources.clear();
                resource = response.resourceDetail;
                if (null != response.list) {
                    suggestResources = response.list;

                }
                if (null != response.postAdList) {
                    adResources = response.postAdList;
                }

                // Arg1 5 builds the recommendation pages first, and that branch queues arg1 1 for
                // the detail binding.
                message.arg1 = 5;
                handler.sendMessage(message);

            }
        };
        Response.ErrorListener errorsListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 失败
                Message message = handler.obtainMessage();
                message.arg1 = 2;
                handler.sendMessage(message);
            }
        };
        // The request is given ResourceList.class, the type the success listener receives.
        com.jalvaza.store.ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl("detail"), jsonRequest,
                ResourceList.class, successListener, errorsListener);
    }


    /**
     * Opens a recommended item on this same page. The id comes from the adapter row, the preview
     * spinner shows, any running preview is cancelled, and the same detail request is sent.
     * Success posts arg1 1 directly, skipping arg1 5, so the recommendation pages stay as they are
     * and only the detail part is rebound.
     */
    public OnItemClickListener onSuggestItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击推荐进入资源详细页面
            resourceId = ((Resource) parent.getAdapter().getItem(position)).resourceId;
            // The error page is hidden, and the preview spinner stays visible until the next
            // preview message hides it.
            errorLayout.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            if (previewTask != null) {
                previewTask.cancel();
                previewTask = null;
            }
            // 构造json字符串
            JSONObject jsonRequest = new JSONObject();
            try {
                // 设置请求的json参数
                jsonRequest.put("sessionid", "sessionid");
                jsonRequest.put("type", StorageConfig.deviceModel);
                jsonRequest.put("machine", StorageConfig.deviceBrand);
                jsonRequest.put("resourceId", resourceId);
            } catch (Exception e) {
            }
            // 获取成功或者失败时会回调这个方法，刷新信息
            Response.Listener<ResourceList> successListener = new Response.Listener<ResourceList>() {
                @Override
                public void onResponse(ResourceList response) {
                    Message message = handler.obtainMessage();
                    resource = null;
                    resource = response.resourceDetail;
                    // Remembers the first resource id seen for each package. The PACKAGE_ADDED
                    // branch later compares this id with the button tag to switch the button to
                    // launch.
                    if (!LocalResourceCache.wallpaperCounts.containsKey(resource.packageName)) {
                        LocalResourceCache.wallpaperCounts.put(resource.packageName, resource.resourceId);
                    }
                    // Arg1 1 sets the button state and listeners again for the new resource and
                    // starts its preview and comment load.
                    message.arg1 = 1;
                    handler.sendMessage(message);

                }
            };
            Response.ErrorListener errorsListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 失败
                    Message message = handler.obtainMessage();
                    message.arg1 = 2;
                    handler.sendMessage(message);
                }
            };
            com.jalvaza.store.ApiRequests.postRequest(requestQueue, StoreApi.themeIndexUrl("detail"), jsonRequest,
                    ResourceList.class, successListener, errorsListener);
        }
    };

    /**
     * Fills the author, date, downloads, size and intro rows from the current resource. A null
     * author shows a single space.
     */
    protected void bindResourceDetail() {
        if (resource.authorName == null) {
            authorName.setText(" ");
        } else {
            authorName.setText(" " + resource.authorName);
        }
        // Dashes become dots and the first two characters are dropped, so a yyyy-MM-dd value shows
        // as yy.MM.dd.
        String time = resource.updateAt.replace("-", ".");
        updateTime.setText(" " + time.substring(2, time.length()));
        downloadTimes.setText(" " + resource.downs);
        // fileSize is read as kilobytes. Below 1024 it is shown as-is with "KB"; for example, 2560
        // gives 2560 / 1024 = 2.5, shown as "2.5MB" with at most two decimals.
        if (Integer.parseInt(resource.fileSize) < 1024) {
            sizeText.setText(" " + resource.fileSize + "KB");
        } else {
            float m = Integer.parseInt(resource.fileSize) / 1024f;
            NumberFormat fnt = NumberFormat.getInstance();
            fnt.setMaximumFractionDigits(2);
            sizeText.setText(" " + fnt.format(m) + "MB");
        }
        introText.setText(getString(R.string.store_detail_intro) + " " + resource.description);
    }

    /**
     * Overridable hook for task creation. This class delegates to DownloadTaskFactory, and the
     * installApk and launchApp hooks below delegate to SystemUtils.
     */
    protected DownloadTask createTask(Context context, Resource resource) {
        return DownloadTaskFactory.createTask(context, resource);
    }

    protected void installApk(File apkFile) {
        SystemUtils.installApk(this, apkFile);
    }

    protected void launchApp(String packageName) {
        SystemUtils.launchApp(this, packageName);
    }

    /**
     * Starts a preview download on the shared TaskExecutor and keeps it in previewTask so it can
     * be cancelled later. The given handler is passed to the task.
     */
    private void startPreviewDownload(Context context, int resourceId, int format, String url, int type,
                                      Handler handler) {
        previewTask = new GifDownloadTask(context, resourceId, format, "_preview",
                4, type, url, handler);
        TaskExecutor.getInstance().execute(previewTask);

    }

    /**
     * Reacts to package and download broadcasts. Package events update
     * LocalResourceCache.installedPackages, and download events are matched to this page by the
     * resource id extra against the id stored in the download button's tag.
     */
    class DownloadReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // 拿到下载ID比较一下，如果一样则要做下载过程处理
            // 下载状态：成功，失败，正在下载
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form "package:<name>", and the 8-character "package:"
                // prefix is removed to get the package name.
                String pkgName = intent.getDataString().substring(8);
                if (!LocalResourceCache.installedPackages.contains(pkgName)) {
                    LocalResourceCache.installedPackages.add(pkgName);
                }

                // The button switches to launch only when the new package maps, through
                // wallpaperCounts, to the id tagged on the button. Both ids are compared as
                // strings.
                if (LocalResourceCache.wallpaperCounts != null &&
                        LocalResourceCache.wallpaperCounts.containsKey(pkgName) &&
                        null != downloadButton) {
                    if (downloadButton.getTag() != null &&
                            LocalResourceCache.wallpaperCounts.get(pkgName) != null &&
                            ((Integer) downloadButton.getTag()).toString().equals(LocalResourceCache.wallpaperCounts.
                                    get(pkgName).toString())) {
                        // The package is now installed, so the current resource's download
                        // notification is cleared.
                        notificationManager.cancel(resource.resourceId);
                        downloadButton.setText(R.string.launch);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchApp(pkgName);
                            }
                        });
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                // Removal clears the current resource's notification and installed flag. If the
                // button belongs to the current resource, it becomes an install button pointing at
                // resourceName + ".apk" in the folder chosen by classOne.
                String pkgName = intent.getDataString().substring(8);
                if (resource != null) {
                    notificationManager.cancel(resource.resourceId);
                }
                if (LocalResourceCache.installedPackages.contains(pkgName)) {
                    LocalResourceCache.installedPackages.remove(pkgName);
                }

                Integer i = (Integer) downloadButton.getTag();
                if (i != null && resource != null && i == resource.resourceId) {
                    downloadButton.setTextColor(getResources().getColor(com.android.volley.R.color.white));
                    downloadButton.setText(installText);
                    downloadButton.setEnabled(true);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File apkFile = null;
                            if (resource.classOne == 50054) {
                                apkFile = new File(StorageConfig.themesDir, resource.resourceName + ".apk");
                            } else if (resource.classOne == 50096) {
                                apkFile = new File(StorageConfig.liveWallpaperDir, resource.resourceName + ".apk");

                            } else {
                                apkFile = new File(StorageConfig.otherDir, resource.resourceName + ".apk");
                            }

                            installApk(apkFile);

                        }
                    });
                }

            } else if (intent.getAction().equals("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_" + resourceKind)) {
                // 下载成功
                int resourceId = intent.getIntExtra("resourceId", 0);

                // A success for the resource on screen turns the button into install. If the
                // button has no tag, the unboxing to int throws, the catch prints it, and the
                // broadcast is ignored.
                final String resourceName = intent.getStringExtra("resourceName");
                try {
                    int i = (Integer) downloadButton.getTag();
                    if (i == resourceId) {
                        downloadButton.setVisibility(View.VISIBLE);
                        optionLayout.setVisibility(View.GONE);
                        downloadButton.setEnabled(true);
                        downloadButton.setText(installText);
                        downloadButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                File apkFile = null;
                                if (resource.classOne == 50054) {
                                    apkFile = new File(StorageConfig.themesDir, resourceName + ".apk");
                                } else if (resource.classOne == 50096) {
                                    apkFile = new File(StorageConfig.liveWallpaperDir, resource.resourceName + ".apk");

                                } else {
                                    apkFile = new File(StorageConfig.themesDir, resource.resourceName + ".apk");
                                }
                                installApk(apkFile);
                            }
                        });
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_CANCEL_" + resourceKind)) {
                // 下载取消
                int resourceId = intent.getIntExtra("resourceId", 0);
                // Acts only when the task is already gone from itemCache but the resource is still
                // in resourceMap. It then drops the resourceMap entry and restores a free-download
                // button.
                if (LocalResourceCache.itemCache.get(resourceId) == null) {
                    if (LocalResourceCache.resourceMap.containsKey(resourceId)) {
                        LocalResourceCache.resourceMap.remove(Integer.valueOf(resourceId));
                        downloadButton.setVisibility(View.VISIBLE);
                        optionLayout.setVisibility(View.GONE);
                        try {
                            downloadButton.setEnabled(true);
                            downloadButton.setText(R.string.free_download);
                            downloadButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!NetworkUtils.isNetworkConnected(LiveWallpaperDetail.this)) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toast.makeText(LiveWallpaperDetail.this,
                                                        R.string.network_tryAgain, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        return;
                                    }

                                    v.setVisibility(View.GONE);
                                    optionLayout.setVisibility(View.VISIBLE);
                                    stopButton.setBackgroundResource(R.drawable.download_stop_button);
                                    // A restart mirrors the first download: the task and resource
                                    // are stored by id, a running broadcast with the THEME suffix
                                    // and the resource id is sent, and then the task executes.
                                    DownloadTask task = LiveWallpaperDetail.this
                                            .createTask(context, resource);
                                    LocalResourceCache.itemCache.put(resource.resourceId, task);
                                    // 添加进资源hashMap，帮助定位资源
                                    LocalResourceCache.resourceMap.put(resource.resourceId, resource);
                                    Intent intent2 = new Intent();
                                    intent2.setAction("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME");
                                    intent2.putExtra("resourceId", resource.resourceId);
                                    LiveWallpaperDetail.this.sendBroadcast(intent2);
                                    TaskExecutor.getInstance().execute(task);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_" + resourceKind)) {
                // Progress is applied only for the displayed resource. If its task is no longer in
                // itemCache, for example after cancel, the bar is reset to 0% instead.
                int resourceId = intent.getIntExtra("resourceId", 0);
                if (resource != null && resourceId == resource.resourceId) {
                    // 下载
                    int progress = intent.getIntExtra("progress", 0);
                    progressBar.setProgress(progress);
                    percentText.setText(progress + "%");
                    if (!LocalResourceCache.itemCache.containsKey(resourceId)) {
                        progressBar.setProgress(0);
                        percentText.setText("0%");
                    }
                }
            }
        }
    }

    // 评论改变时需要回调的方法
    @Override
    public void onReplyConfirmed(String reply) {
        // Reloads the first page of comments. The rows and the list are cleared on the main
        // thread, then a new thread requests page 1 with 10 items for the current resource id and
        // type. A null reply posts arg1 3, a parsed reply fills comments and posts arg1 4, and a
        // parse error is only printed, leaving the list empty.
        suggestList.removeAllViews();
        comments.clear();
        new Thread(new Runnable() {
            public void run() {
                Message message = handler.obtainMessage();
                String content = StoreApi.requestComments(LiveWallpaperDetail.this,
                        resource.resourceId, resource.type, 1, 10);
                if (content == null) {
                    message.arg1 = 3;
                    handler.sendMessage(message);
                } else {
                    Gson gson = new Gson();
                    try {

                        CommentList commentList = gson.fromJson(content, CommentList.class);
                        totalComments = commentList.getTotal();
                        if (commentList != null) {
                            for (int i = 0; i < commentList.list.size(); i++) {
                                comments.add(commentList.list.get(i));
                            }
                            message.arg1 = 4;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    public boolean onKeyDown(int keyCode, KeyEvent eventKeyDown) {

        return super.onKeyDown(keyCode, eventKeyDown);
    }

    /**
     * Back presses go to wvHandler.handleBack with this activity and 2. super.onBackPressed is not
     * called, so this method does not finish the activity by itself.
     */
    public void onBackPressed() {
        wvHandler.handleBack(this, 2);
    }
}
