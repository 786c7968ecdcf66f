/*
 * Reports a load-more result back to the preview pager: success refreshes the pager's adapter, and
 * failure shows a tip chosen by the code.
 */
package com.jalvaza.store.context;

import com.jalvaza.picturestore.R;

/**
 * 多页反馈
 */
class PageLoadCallback implements LoadMoreListener.LoadCallback {
	final WallpaperPreviewPageListener pageListener;
	PageLoadCallback(WallpaperPreviewPageListener pageListener) {
		this.pageListener=pageListener;
	}
	@Override
	public void onLoadResult(boolean result, int msg) {
		if(result){
			pageListener.activity.viewPager.getAdapter().notifyDataSetChanged();
			pageListener.activity.dismissLoadingDialog();
		}else{
			pageListener.activity.dismissLoadingDialog();
			// Codes other than 1 and 2 close the dialog without showing a tip.
			if(msg==1) {
				pageListener.showTip(1, R.string.data_loading);
			}else if(msg==2){
				pageListener.showTip(1, R.string.last_pag);
			}
		}
		
	}

	
}
