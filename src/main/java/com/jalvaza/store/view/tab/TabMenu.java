/*
 * A horizontal bar of tabs that share its width equally. A tap marks that tab selected, unmarks
 * the previous one and then tells the listener. Only TabMenuBuilder creates it: the builder adds
 * the collected views in order, selects the initial index and attaches the bar at the bottom of
 * the root view.
 */
package com.jalvaza.store.view.tab;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部的标签栏：每个标签平分宽度，点中时选中该标签并通知 TabMenuListener；
 * 由 TabMenuBuilder 建好后放在根视图底部
 */
public class TabMenu extends LinearLayout {

	public interface TabMenuListener {
		void onTabClick(TabMenu tabMenu, View v, int index);
	}

	private TabMenuListener listener;
	/**
	 * Index of the selected child, or -1 before any selection.
	 */
	private int currentIndex = -1;

	private TabMenu(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 选中第 index 个标签（不回调） */
	public void setCurrentIndex(int index) {
		// Out-of-range indexes are ignored and the old selection stays; the old index is checked
		// against the child count before it is deselected.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		if (currentIndex >= 0 && currentIndex < getChildCount()) {
			getChildAt(currentIndex).setSelected(false);
		}
		currentIndex = index;
		getChildAt(index).setSelected(true);
	}

	private void addTab(View tab, final int index) {
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is updated before the callback, so the listener already sees the
				// tapped tab as current.
				setCurrentIndex(index);
				if (listener != null) {
					listener.onTabClick(TabMenu.this, v, index);
				}
			}
		});
		// Zero width with weight 1 gives each tab an equal share: four tabs in 1080 px get 270 px
		// each.
		addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public static class TabMenuBuilder {
		private Activity activity;
		private View rootView;
		private List<View> tabs = new ArrayList<View>();
		/**
		 * Defaults to 0, the first tab; with no tabs, the selection is ignored.
		 */
		private int initialIndex;
		private TabMenuListener listener;

		public TabMenuBuilder(Activity activity) {
			this.activity = activity;
		}

		public TabMenuBuilder setRootView(View rootView) {
			this.rootView = rootView;
			return this;
		}

		public TabMenuBuilder addTab(View tab) {
			tabs.add(tab);
			return this;
		}

		public TabMenuBuilder setInitialIndex(int index) {
			initialIndex = index;
			return this;
		}

		public TabMenuBuilder setListener(TabMenuListener listener) {
			this.listener = listener;
			return this;
		}

		public TabMenu build() {
			TabMenu menu = new TabMenu(activity);
			for (int i = 0; i < tabs.size(); i++) {
				menu.addTab(tabs.get(i), i);
			}
			menu.listener = listener;
			menu.setCurrentIndex(initialIndex);
			// The layout params match the root's type, so the bar sits at the bottom of a
			// RelativeLayout or FrameLayout. In any other ViewGroup it is only appended, and a
			// null or non-group root leaves the bar unattached for the caller to add.
			if (rootView instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((ViewGroup) rootView).addView(menu, params);
			} else if (rootView instanceof FrameLayout) {
				((ViewGroup) rootView).addView(menu, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			} else if (rootView instanceof ViewGroup) {
				((ViewGroup) rootView).addView(menu, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return menu;
		}
	}
}
