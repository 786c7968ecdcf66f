/*
 * Shows the resource's picture full screen and acts on a tap. When classOne is 1, a tap opens
 * downloadUrl through SystemUtils.openUrl; for any other value it starts an app download task. The
 * image and the close button both send their clicks to onClick, which dismisses the dialog in
 * every case.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * “超级礼包”全屏广告：点图片时链接类 (classOne==1) 打开网址，应用类下载并安装该应用
 */
public class FullscreenAdDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private Resource resource;

	public FullscreenAdDialog(Activity activity, Resource resource, int style) {
		super(activity, style);
		this.activity = activity;
		this.resource = resource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_ad_dialog);
		ImageView image = (ImageView) findViewById(R.id.ad_image);
		ImageLoader.getInstance().displayImage(resource.pic, image);
		image.setOnClickListener(this);
		findViewById(R.id.ad_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ad_image) {
			if (resource.classOne == 1) {
				SystemUtils.openUrl(activity, resource.downloadUrl);
			} else if (!LocalResourceCache.itemCache.containsKey(resource.resourceId)) {
				DownloadTask task = DownloadTaskFactory.createAppTask(activity, resource, true);
				LocalResourceCache.itemCache.put(resource.resourceId, task);
				LocalResourceCache.resourceMap.put(resource.resourceId, resource);
				TaskExecutor.getInstance().execute(task);
			}
		}
		// This also runs for the close button and when a download is already registered, so any
		// click closes the dialog.
		dismiss();
	}
}
