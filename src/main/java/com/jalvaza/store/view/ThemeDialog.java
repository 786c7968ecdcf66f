/*
 * Shows a message and, on OK, queues an app download for the given resource unless one is already
 * registered in LocalResourceCache, then shows a toast saying it started. Both buttons go to
 * onClick, and every click ends by dismissing the dialog.
 */
package com.jalvaza.store.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.thread.TaskExecutor;

/**
 * 没有能应用主题的桌面时的提示：确定后下载并安装 3D 桌面（resource）
 */
public class ThemeDialog extends Dialog implements View.OnClickListener {

	private String message;
	private Resource resource;

	public ThemeDialog(Context context, int style, String message, Resource resource, String packageName,
			String filePath) {
		super(context, style);
		this.message = message;
		this.resource = resource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_dialog);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The itemCache key check prevents a second task for the same resourceId. The task and
		// resource are registered in both caches before the executor runs the task.
		if (v.getId() == R.id.dialog_ok && !LocalResourceCache.itemCache.containsKey(resource.resourceId)) {
			DownloadTask task = DownloadTaskFactory.createAppTask(getContext(), resource, true);
			LocalResourceCache.itemCache.put(resource.resourceId, task);
			LocalResourceCache.resourceMap.put(resource.resourceId, resource);
			TaskExecutor.getInstance().execute(task);
			Toast.makeText(getContext(), "开始下载3D桌面", Toast.LENGTH_SHORT).show();
		}
		// Cancel, or OK when a download is already registered, just closes the dialog.
		dismiss();
	}
}
