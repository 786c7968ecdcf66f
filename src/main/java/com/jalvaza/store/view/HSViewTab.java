/*
 * A horizontally scrolling row of text tabs built from a list of titles. setListData rebuilds the
 * tabs and clears the selection. Tapping a tab calls setSelect and then notifies the listener. A
 * direct setSelect call only restyles and scrolls, with no notification. The selected index is the
 * state that links these paths.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 横向可滚动的标签行：点标签时选中它并通知 OnSelectChangeListener；setSelect 只改变选中状态并把标签滚到可见处
 */
public class HSViewTab extends HorizontalScrollView {

	public interface OnSelectChangeListener {
		void onSelectChange(View v, int position);
	}

	private static final int COLOR_NORMAL = 0xff666666;
	private static final int COLOR_SELECTED = 0xff41a5ee;

	private LinearLayout tabLayout;
	private OnSelectChangeListener listener;
	/**
	 * -1 means no tab is selected. setListData resets to it because an old index may not match the
	 * new tabs.
	 */
	private int selected = -1;

	public HSViewTab(Context context) {
		this(context, null);
	}

	public HSViewTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setListData(List<String> titles) {
		tabLayout.removeAllViews();
		selected = -1;
		// The 14dp horizontal padding converted to pixels, for example 42px at density 3. The cast
		// truncates any fraction.
		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(COLOR_NORMAL);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelect(index);
					if (listener != null) {
						listener.onSelectChange(v, index);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnSelectChangeListener(OnSelectChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Out-of-range positions are ignored and the current selection is kept. The previously
	 * selected tab is restyled only if its index still exists among the children.
	 */
	public void setSelect(int position) {
		if (position < 0 || position >= tabLayout.getChildCount()) {
			return;
		}
		if (selected >= 0 && selected < tabLayout.getChildCount()) {
			TextView old = (TextView) tabLayout.getChildAt(selected);
			old.setSelected(false);
			old.setTextColor(COLOR_NORMAL);
		}
		selected = position;
		final TextView tab = (TextView) tabLayout.getChildAt(position);
		tab.setSelected(true);
		tab.setTextColor(COLOR_SELECTED);
		// The scroll is posted so it uses the tab's laid-out position. It centers the tab: for
		// example, left 300, tab width 100 and view width 400 give a target of 300 - 150 = 150.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}
}
