/*
 * Tracks paging in the wallpaper preview: each selected page is passed to the activity, and
 * reaching the last page asks the shared helper to load more, with PageLoadCallback reporting
 * back. showTip shows a centered short toast only for type 1 and at most once per 2000 ms;
 * selecting a page resets that limit.
 */
package com.jalvaza.store.context;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Toast;

import com.jalvaza.picturestore.R;

/**
 * 分页监听器
 */
class WallpaperPreviewPageListener implements ViewPager.OnPageChangeListener{
	final WallpaperPreviewActivity activity;
	private long lastToastTime;
	/**
	 * Minimum milliseconds between two tips.
	 */
	private int toastInterval;
	private int scrollState;
	WallpaperPreviewPageListener(WallpaperPreviewActivity activity){
		this.activity=activity;
		toastInterval=2000;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("onPageScrollStateChanged: "+ state);
		scrollState=state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// At rest on the first page the tip appears only while scrollState is 1, ViewPager's
		// dragging state, so dragging past the start shows it.
		if(position==0&&positionOffset==0f&&positionOffsetPixels==0){
			showTip(scrollState,R.string.first_pag);
		}else if(WallpaperPreviewActivity.resources.size()-1==position&&positionOffset==0f&&positionOffsetPixels==0){
		}
	}

	@Override
	public void onPageSelected(int position) {
		activity.updatePage(position);
		// Resetting to 0 lets the next tip show at once.
		lastToastTime=0;
		// Triggers only on the last page: with 10 resources, position 9 is greater than 8.
		if(position>WallpaperPreviewActivity.resources.size()-2&&WallpaperPreviewActivity.sharedHelper !=null){
			//加载更多
			activity.showLoadingDialog();
			LoadMoreListener.LoadCallback callback=new PageLoadCallback(this);
			WallpaperPreviewActivity.sharedHelper.onLoadMore(activity.type, callback);
		}
	}
	
	final void showTip(int type,int resId){
		long now=System.currentTimeMillis();
		long delta=now-lastToastTime;
		if(type==1&&delta >toastInterval){
			lastToastTime=now;
			Toast toast=Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

}
