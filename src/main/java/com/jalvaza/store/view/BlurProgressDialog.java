/*
 * A non-cancelable dialog that shows a message and percent progress over a blurred picture of a
 * bound activity. On start it captures the activity content, blurs it on a new thread, and posts
 * the result to the main thread unless cancelBlurTask ran first. bindActivity must be called
 * before show for the background to appear. The failure area and its two buttons are exposed for
 * callers to wire up.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.util.SystemUtils;

/**
 * 全屏进度框：背景是所绑定界面的模糊截图；带进度、提示语，以及网络失败时的“重试”“个人中心”按钮
 */
public class BlurProgressDialog extends Dialog {

	private String message;
	private Activity activity;
	private Thread blurTask;
	/**
	 * Volatile so a cancel from another thread is seen when the posted runnable checks it.
	 */
	private volatile boolean blurCancelled;
	/**
	 * Bound to the main looper so the blurred bitmap is applied on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageView backgroundView;
	private ProgressBar progressBar;
	private TextView messageView;
	private TextView percentView;

	public BlurProgressDialog(Context context, int style, String message) {
		super(context, style);
		this.message = message;
		setCancelable(false);
		setContentView(R.layout.blur_progress_dialog);
		backgroundView = (ImageView) findViewById(R.id.blur_background);
		progressBar = (ProgressBar) findViewById(R.id.blur_progress);
		messageView = (TextView) findViewById(R.id.blur_message);
		percentView = (TextView) findViewById(R.id.blur_percent);
		messageView.setText(message);
	}

	/** 背景取自这个界面 */
	public void bindActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		startBlurTask();
	}

	private void startBlurTask() {
		// While a blur task is recorded, later onStart calls start no new one.
		if (activity == null || blurTask != null) {
			return;
		}
		final View content = activity.getWindow().findViewById(android.R.id.content);
		// A content view without size cannot be captured, so the dialog keeps its plain
		// background.
		if (content == null || content.getWidth() == 0 || content.getHeight() == 0) {
			return;
		}
		final Bitmap screen = SystemUtils.captureActivityScreen(activity);
		if (screen == null) {
			return;
		}
		blurCancelled = false;
		blurTask = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap blurred = SystemUtils.blurBitmapFromView(screen, content, activity);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The blur still runs to the end after a cancel; only applying the result
						// is skipped.
						if (!blurCancelled) {
							backgroundView.setImageBitmap(blurred);
						}
					}
				});
			}
		});
		blurTask.start();
	}

	public void cancelBlurTask() {
		blurCancelled = true;
		// Clearing the task lets the next onStart blur again.
		blurTask = null;
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// The value is shown as given, so 45 appears as 45%.
		percentView.setText(progress + "%");
	}

	public void setMessage(String message) {
		this.message = message;
		messageView.setText(message);
	}

	/** 网络失败时显示的区域（初始不可见） */
	public View getNetFalseLayout() {
		return findViewById(R.id.net_false_layout);
	}

	public View getRestartButton() {
		return findViewById(R.id.restart_button);
	}

	public View getSelfCenterButton() {
		return findViewById(R.id.self_center_button);
	}
}
