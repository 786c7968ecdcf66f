/*
 * Shows a progress screen while the user info reloads, and reacts to login state events that
 * EventBus delivers on the main thread. It clears the cached user info and asks the main activity
 * to reload it. On success the host activity finishes after two seconds. On failure a retry layout
 * appears after one second. On completion that layout is hidden and UserActivity shows its first
 * page. The retry button reloads and hides the layout, and the other button opens the wireless
 * settings.
 */
package com.jalvaza.store.context.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.imagediy.module.event.LoginStateEvent;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;

/**
 * 注册时候的动画界面
 */
public class LoggingInFragment extends Fragment implements OnClickListener {

  private View rootView;

  private TextView reflashButton;
  private TextView setNetButton;
  private RelativeLayout loadFailedLayout;
  private ImageView backButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreateView. The isRegistered check there prevents a second
    // registration when the view is recreated, since EventBus rejects registering the same
    // subscriber twice.
    de.greenrobot.event.EventBus.getDefault().unregister(this);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
      de.greenrobot.event.EventBus.getDefault().register(this);
    }
    rootView = inflater.inflate(R.layout.logining_layout, container, false);
    ProgressBar p = (ProgressBar)rootView.findViewById(R.id.logining_progress);
    initViews();
    // Clears the cached user so the reload starts from null.
    LocalResourceCache.userInfo = null;
    // initViews has already called loadUserInfo, so each view creation requests the user info
    // twice.
    ShowWallpaperFragmentActivty.getInstance().loadUserInfo();
    return rootView;
  }
  
  /**
   * EventBus delivers this on the main thread because of the onEventMainThread name. The delays
   * are posted to a Handler made on that thread.
   */
  public void onEventMainThread (LoginStateEvent event) {
    if (event.state == LoginStateEvent.STATE_SUCCESS){
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The fragment may be detached during the two-second delay, so the activity is checked
          // first.
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
      }, 2000);
    } else if(event.state == LoginStateEvent.STATE_FAILED){
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadFailedLayout.setVisibility(View.VISIBLE);
        }
      }, 1000);
    } else if(event.state == LoginStateEvent.STATE_COMPLETE){
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadFailedLayout.setVisibility(View.GONE);
          if (getActivity() != null) {
            ((UserActivity)getActivity()).showFirstPage();
          }
        }
      }, 1000);
    }
  }

  private void initViews() {
    ImageView imageViewPadding = (ImageView) rootView.findViewById(R.id.image_padding_logining);
    LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(getActivity()));
    imageViewPadding.setLayoutParams(params);
    
    reflashButton = (TextView)rootView.findViewById(R.id.reflash);
    setNetButton = (TextView)rootView.findViewById(R.id.set_net);
    loadFailedLayout = (RelativeLayout)rootView.findViewById(R.id.relative_login_load_false);
    backButton = (ImageView)rootView.findViewById(R.id.back);
    backButton.setOnClickListener(this);
    
    ShowWallpaperFragmentActivty.getInstance().loadUserInfo();
    reflashButton.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        ShowWallpaperFragmentActivty.getInstance().loadUserInfo();
        loadFailedLayout.setVisibility(View.GONE);
      }
    });
    setNetButton.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        getActivity().startActivity(intent);
      }
    });
  }

  /**
   * Only the back image has this listener, so any click here closes the host activity.
   */
  @Override
  public void onClick(View v) {
    getActivity().finish();
  }
  
}
