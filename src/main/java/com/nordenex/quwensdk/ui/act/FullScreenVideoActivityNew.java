/*
 * Shows a video full screen in landscape, either with a new player built for the intent's
 * "VIDEO_PLAY_URL" or by moving in a player view handed over beforehand through the static
 * setVideoPlay. onCreate inflates the layout, keeps the screen on, then attaches and wires the
 * player. Completion, close and back all end in sendBroadcast, which restores the window,
 * announces "ACTION_UPDATE_VIDEO_STATE" and finishes. The two static player fields are shared by
 * every instance, and onDestroy releases the player only when this class built it.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnCloseListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.VideoPlayer;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;

public class FullScreenVideoActivityNew extends FragmentActivity {


    private String mUrl;
    private FrameLayout mFrlVideo;
    /**
     * Static, so a caller can hand a player in before the activity starts; it stays set across
     * instances until onDestroy clears it for a self-built player.
     */
    private static VideoPlayerView mPlayerView;
    /**
     * Holds the player this class built itself, so onDestroy can tell it apart from a handed-over
     * one and release only that.
     */
    private static VideoPlayerView mCreatedPlayer;
    /**
     * Set once sendBroadcast starts closing, so the onPause that follows finish() does not pause
     * the video.
     */
    private boolean isClosed;
    /**
     * True until the first onPause, which keeps the first onResume after onCreate from calling
     * resume on a player that has just started.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.layout_full_screen_video_new, null));
        isClosed = false;
        isFirst = true;
        initView();
        initData();

    }


    /**
     * Must be called before the activity is started for the player to be reused; passing null
     * makes initData build a fresh player.
     */
    public static void setVideoPlay(VideoPlayerView videoPlay) {
        mPlayerView = videoPlay;

    }


    private void initView() {
        mFrlVideo = (FrameLayout) findViewById(R.id.frl_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initData() {
        mUrl = getIntent().getStringExtra("VIDEO_PLAY_URL");

        //没有传入播放器时新建一个，否则把已有播放器的视图移到当前页面
        if (Helper.isNull(mPlayerView)) {
            View view = View.inflate(this, R.layout.simple_player_view_player, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mPlayerView = new VideoPlayerView(this, view);
            // Remembered so that the release in onDestroy applies to this player only.
            mCreatedPlayer = mPlayerView;
            mPlayerView.setTitle("")
                    .setScaleType(0)
                    .setPlayerOrientation(0)
                    .setShowTopBar(false)
                    .setShowFullScreenButton(false)
                    .setShowVolumeButton(false)
                    .setAutoHideController(true)
                    .setLooping(false)
                    .setShowBottomBar(true)
                    .setSeekEnabled(true)
                    .setShowLoading(true)
                    .setShowCover(false);
            mFrlVideo.addView(mPlayerView.getView());
            mPlayerView.setActivity(this);
            mPlayerView.setOnCompletionListener(new VideoPlayer.OnVideoCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer player) {
                    sendBroadcast();
                }
            });
            mPlayerView.setOnFullScreenListener(new OnFullScreenListener() {
                @Override
                public void fullScreen() {
                    mPlayerView.toggleFullScreen();


                }
            });
            mPlayerView.setOnCloseListener(new OnCloseListener() {
                @Override
                public void onClose() {
                    // The close listener is cleared before closing, so a repeated close event does
                    // not reach this listener again.
                    mPlayerView.setOnCloseListener(null);
                    sendBroadcast();
                }
            });
            mPlayerView.setStartPosition(0);
            mPlayerView.play(mUrl);

        } else {
            if (mPlayerView != null && mPlayerView.getView() != null) {
                ViewGroup parent = (ViewGroup) mPlayerView.getView().getParent();
                // removeAllViews empties the whole old container, not only the player view; the
                // view must be detached before addView below can take it.
                if (parent != null)
                    parent.removeAllViews();

                mPlayerView.setShowFullScreenButton(false);
                mPlayerView.setShowVolumeButton(false);
                mPlayerView.setShowCover(false);
                mPlayerView.setPlayerOrientation(0);
                mPlayerView.getView().requestLayout();
                if (mPlayerView.getControllerView().getVisibility() == View.VISIBLE) {
                    mPlayerView.hideController();
                }
                mFrlVideo.addView(mPlayerView.getView());
                // The listeners are replaced, so events from the moved player now close this page
                // instead of acting on its old host.
                mPlayerView.setActivity(this);
                mPlayerView.setOnCompletionListener(new VideoPlayer.OnVideoCompletionListener() {
                    @Override
                    public void onCompletion(VideoPlayer player) {
                        sendBroadcast();
                    }
                });
                mPlayerView.setOnFullScreenListener(new OnFullScreenListener() {
                    @Override
                    public void fullScreen() {
                        mPlayerView.toggleFullScreen();


                    }
                });
                mPlayerView.setOnCloseListener(new OnCloseListener() {
                    @Override
                    public void onClose() {
                        mPlayerView.setOnCloseListener(null);
                        sendBroadcast();
                    }
                });

            }
        }

        // Runs on both paths, after the player is attached.
        requestPageToLandscape();
    }

    //请求页面横屏
    private void requestPageToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mPlayerView) {
            // Portrait maps to player orientation 6, any other orientation to 0, the value both
            // setup paths start with.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPlayerView.setPlayerOrientation(6);
            } else {
                mPlayerView.setPlayerOrientation(0);
            }

        }


    }


    /**
     * This no-argument overload is the single close path for completion, close and back. It sets
     * isClosed first, clears the fullscreen and no-limits window flags, sends the
     * "ACTION_UPDATE_VIDEO_STATE" intent through the inherited sendBroadcast(Intent), drops
     * keep-screen-on and finishes without a transition animation.
     */
    public void sendBroadcast() {
        isClosed = true;
        //恢复Activity上面的状态栏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        sendBroadcast(new Intent("ACTION_UPDATE_VIDEO_STATE"));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendBroadcast();
    }

    public void pauseVideo() {
        if (mPlayerView != null) {

            mPlayerView.pause();
        }
    }

    public void resumeVideo() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isFirst = false;
        // Once sendBroadcast has run the page is finishing, so the video is left playing as it is.
        if (!isClosed) {
            pauseVideo();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, for example after returning from another app, playback is resumed.
        if (!isFirst) {
            resumeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change the static fields keep the player for the recreated instance,
        // whose initData takes the reuse path, so nothing is released.
        if (isChangingConfigurations()) {
            return;
        }
        // A handed-over player is neither released nor cleared from mPlayerView here;
        // mCreatedPlayer is reset either way.
        if (mCreatedPlayer != null && mPlayerView == mCreatedPlayer) {
            mPlayerView.release();
            mPlayerView = null;
        }
        mCreatedPlayer = null;
    }

}
