/*
 * Shows the signed-in user's achievement page. Cached profile data from LocalResourceCache appears
 * at once, while a request fetches a Resource by the user id. When it arrives, the page fills in
 * the counts, rank crown and up to two previews, plays a stamp animation and prompts when there
 * are no themes. The resource field links the success callback to the methods it calls, and a
 * main-thread Handler delays the follow-up dialog and launch. The share button captures the root
 * layout as an image and passes the saved file to a share chooser.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.PopularityEmptyDialog;
import com.jalvaza.store.view.ProgressDialog2;
import com.webview.wvHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SunAchievementActivity extends Activity implements View.OnClickListener {

	private ImageView userIcon, sexIcon, preview1, preview2, stampView, crownView;;
	private TextView nameView, themeCountView, downloadCountView, popularityView, levelView;
	/**
	 * Null until the success callback in loadAchievement sets it, so showResourceInfo and
	 * checkNoThemes may only run after that; onDestroy clears it again.
	 */
	private Resource resource;
	private ProgressDialog2 loadingDialog;
	/**
	 * Created with the activity on the main thread, so the runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_achievement_layout);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.sun_bt).setOnClickListener(this);

		userIcon = (ImageView) findViewById(R.id.user_icon);
		sexIcon = (ImageView) findViewById(R.id.sex);
		levelView = (TextView) findViewById(R.id.level_name);
		nameView = (TextView) findViewById(R.id.name);
		themeCountView = (TextView) findViewById(R.id.theme_count);
		downloadCountView = (TextView) findViewById(R.id.download_count);
		popularityView = (TextView) findViewById(R.id.people_count);
		preview1 = (ImageView) findViewById(R.id.preview_1);
		preview2 = (ImageView) findViewById(R.id.preview_2);
		stampView = (ImageView) findViewById(R.id.stamp);
		crownView = (ImageView) findViewById(R.id.cap);

		loadingDialog = new ProgressDialog2(this, R.style.SwitcheDialog);
		loadingDialog.setCancelable(true);

		// Cached profile data is shown before the request starts, so name and icon are visible
		// while the loading dialog is up.
		showUserInfo();
		loadAchievement();
	}

	private void showUserInfo() {
		// The name is only replaced when it is non-empty; otherwise the layout's own text stays.
		if (LocalResourceCache.userInfo.name != null && !LocalResourceCache.userInfo.name.equals("")) {
			nameView.setText(LocalResourceCache.userInfo.name);
		}
		// Values other than 0 and 1 leave the sex icon's background unchanged.
		if (LocalResourceCache.userInfo.user_sex == 0) {
			sexIcon.setBackgroundResource(R.drawable.user_man);
		} else if (LocalResourceCache.userInfo.user_sex == 1) {
			sexIcon.setBackgroundResource(R.drawable.user_female);
		}
		loadUserIcon();
	}

	private void loadUserIcon() {
		// A local icon file named from the user id plus "_icon.jpg" wins over the remote URL; with
		// neither, the layout's default image stays.
		if (new File(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg").exists()) {
			userIcon.setImageBitmap(BitmapFactory.decodeFile(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg"));
		} else if (LocalResourceCache.userInfo.icon_url != null && !LocalResourceCache.userInfo.icon_url.equals("")) {
			ImageLoader.getInstance().displayImage(LocalResourceCache.userInfo.icon_url, userIcon);
		}
	}

	private void showResourceInfo() {

		levelView.setText(resource.rankMsg);
		themeCountView.setText("主题总数 ：" + resource.themeCount);
		downloadCountView.setText("下载总数 : " + resource.themedowns);
		popularityView.setText("人气总数 : " + resource.popularity);
		showRankCrown(resource.ranking);

		// Each preview checks the array length on its own: a length of 1 shows preview1 and hides
		// preview2, and null hides both. INVISIBLE keeps the space in the layout.
		if (resource.multiplePic != null && resource.multiplePic.length >= 1) {
			ImageLoader.getInstance().displayImage(resource.multiplePic[0], preview1);
		} else {
			preview1.setVisibility(View.INVISIBLE);
		}
		if (resource.multiplePic != null && resource.multiplePic.length >= 2) {
			ImageLoader.getInstance().displayImage(resource.multiplePic[1], preview2);
		} else {
			preview2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only ranks 1 to 3 get a crown drawable; any other value, including 0, hides the crown view.
	 */
	private void showRankCrown(int rank) {
		switch (rank) {
		case 1:
			crownView.setBackgroundResource(R.drawable.user_crown1);
			break;
		case 2:
			crownView.setBackgroundResource(R.drawable.user_crown2);
			break;
		case 3:
			crownView.setBackgroundResource(R.drawable.user_crown3);
			break;
		default:
			crownView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void playStampAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Both animations run together in one set: the stamp shrinks from twice its size to normal
		// about its centre while fading in from 0.4 to full opacity over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setDuration(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		stampView.setVisibility(View.VISIBLE);
		stampView.startAnimation(animationSet);
	}

	private void checkNoThemes() {
		if (resource.themeCount == 0) {
			Toast.makeText(SunAchievementActivity.this, "目前还没有主题，赶紧去做一套吧！", Toast.LENGTH_SHORT).show();
			// The dialog appears 300 ms after the toast, and the isFinishing check skips it if the
			// activity is closing by then.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing())
						showNoThemeDialog();

				}
			}, 300);
		}
	}

	private void showNoThemeDialog() {
		final PopularityEmptyDialog dialog = new PopularityEmptyDialog(SunAchievementActivity.this, R.style.Dialog_Fullscreen);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SunAchievementActivity.this, "目前还没有主题，赶紧去做一套吧！", Toast.LENGTH_SHORT).show();
				// A zero delay still defers the DIY launch and finish until the current click
				// handling has returned.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SystemUtils.openDiyMake(SunAchievementActivity.this);
						finish();
					}
				}, 0);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		resource = null;
		SystemUtils.recycleImageViewBitmap(preview1);
		SystemUtils.recycleImageViewBitmap(preview2);
		SystemUtils.recycleImageViewBitmap(stampView);
		SystemUtils.recycleImageViewBitmap(crownView);
		SystemUtils.recycleImageViewBitmap(userIcon);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sun_bt) {
			// The drawing cache of the root layout becomes the shared image. It is written to one
			// fixed file name, so each tap overwrites the last capture before that path is shared.
			findViewById(R.id.layout).buildDrawingCache();
			SystemUtils.saveBitmapToFile(findViewById(R.id.layout).getDrawingCache(), StorageConfig.otherCacheDir + "sun_pic.jpg");
			SystemUtils.shareWithFile(SunAchievementActivity.this, "选择分享方式", "秀壁纸",
					"我在秀壁纸里设计了一些主题，大家看看如何?一起来玩吧！ " +LocalResourceCache.shareUrl,
					StorageConfig.otherCacheDir + "sun_pic.jpg");
		}
	}

	private void loadAchievement() {
		loadingDialog.show();
		UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object successData) {
				// The response can arrive after the user has left, so UI updates are skipped once
				// the activity is finishing.
				if (isFinishing())
					return;
				loadingDialog.dismiss();
				// The cast relies on the request having been made with Resource.class.
				resource = (Resource) successData;
				showResourceInfo();
				playStampAnimation();
				checkNoThemes();
			}

			@Override
			public void onError(VolleyError errorData) {
				if (isFinishing())
					return;
				loadingDialog.dismiss();
				Toast.makeText(SunAchievementActivity.this, "目前还没有主题，赶紧去做一套吧！", Toast.LENGTH_SHORT).show();
			}
		};
		// Uses the request queue held by the ShowWallpaperFragmentActivty instance and the cached
		// user id as the key.
		StoreApi.fetchByIdRequest(ShowWallpaperFragmentActivty.getInstance().requestQueue,LocalResourceCache.userInfo.id, Resource.class, callback);
	}
	@Override
	public void onBackPressed() {
		// Back presses go to wvHandler.handleBackPress instead of the default behaviour, since
		// super.onBackPressed is not called.
		wvHandler.handleBackPress(this, 2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
