/*
 * Toggles an online wallpaper panel inside this layout. onFinishInflate hides the panel and makes
 * the online_wallpaper view open or close it on each click. The open flag tracks the panel's
 * state, and canSelectImage reports false while the panel is open. The listener hears onOpen and
 * onClose only when the state actually changes.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvaza.picturestore.R;

/**
 * DIY 第一步“选壁纸”页（diy_wallpaper_select_layout）：点“在线壁纸”打开/收起在线壁纸面板；
 * 面板打开时不能去选本地图片，开关时通知 OpenOrCloseListener
 */
public class DiyWallpaperSelectView extends RelativeLayout {

	public interface OpenOrCloseListener {
		void onOpen();

		void onClose();
	}

	private View panel;
	private boolean open;
	private OpenOrCloseListener listener;

	public DiyWallpaperSelectView(Context context) {
		super(context);
	}

	public DiyWallpaperSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must exist among the inflated children; otherwise findViewById returns null and
		// the calls that follow it fail.
		panel = findViewById(R.id.online_wallpaper_gridview);
		panel.setVisibility(View.GONE);
		findViewById(R.id.online_wallpaper).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					closePanel();
				} else {
					openPanel();
				}
			}
		});
	}

	public void setOpenOrCloseListener(OpenOrCloseListener listener) {
		this.listener = listener;
	}

	public boolean canSelectImage() {
		return !open;
	}

	private void openPanel() {
		open = true;
		panel.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onOpen();
		}
	}

	public void closePanel() {
		// Returning early here keeps onClose from firing when the panel is already closed, so
		// callers can call this without checking the state first.
		if (!open) {
			return;
		}
		open = false;
		panel.setVisibility(View.GONE);
		if (listener != null) {
			listener.onClose();
		}
	}
}
