package com.jalvaza.store.context;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Toast;

import com.jalvaza.picturestore.R;

/**
 * 分页监听器
 */
class WallpaperPreviewActivityClosure9 implements ViewPager.OnPageChangeListener{
	final WallpaperPreviewActivity activity;
	private long lastToastTime;
	private int toastInterval;
	private int scrollState;
	WallpaperPreviewActivityClosure9(WallpaperPreviewActivity activity){
		this.activity=activity;
		toastInterval=2000;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		System.out.println("onPageScrollStateChanged: "+ arg0);
		scrollState=arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if(arg0==0&&arg1==0f&&arg2==0){
			showTip(scrollState,R.string.first_pag);
		}else if(WallpaperPreviewActivity.resources.size()-1==arg0&&arg1==0f&&arg2==0){
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		activity.updatePage(arg0);
		lastToastTime=0;
		if(arg0>WallpaperPreviewActivity.resources.size()-2&&WallpaperPreviewActivity.sharedHelper !=null){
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
