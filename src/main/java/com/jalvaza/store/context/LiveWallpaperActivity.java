/*
 * Hosts a LiveWallpaperFragment in the activity_livewallpaper layout, with a back button that
 * finishes the activity. The layout, the views and the data come through the three overrides of
 * BaseLauncherActivity.
 */
package com.jalvaza.store.context;

import android.view.View;
import android.widget.ImageView;

import com.jalvaza.launcher3d.baseview.BaseLauncherActivity;
import com.jalvaza.launcher3d.baseview.FragmentHelper;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.fragment.LiveWallpaperFragment;
import com.jalvaza.store.util.SystemUtils;

public class LiveWallpaperActivity extends BaseLauncherActivity implements View.OnClickListener {

	@Override
	protected void initViews() {
		this.findView(R.id.back).setOnClickListener(this);
		ImageView padding = (ImageView) this.findViewById(R.id.image_padding_livewallpaper);
		// The params type has to match the spacer's RelativeLayout parent. The spacer is full
		// width and as tall as the status bar reported by SystemUtils.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this));
		padding.setLayoutParams(params);
	}

	@Override
	protected void initData() {
		// Each call adds a new fragment instance to the container.
		FragmentHelper.showFragment(this.getSupportFragmentManager(), new LiveWallpaperFragment(), R.id.fl_live_wallpaper_container);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled. Other clicks do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_livewallpaper;
	}
}
