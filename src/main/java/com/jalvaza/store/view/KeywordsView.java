/*
 * Shows a cloud of keywords. getRandomArray draws up to MAX random words from the list set by
 * setKeyWordsList. feedKeywords collects up to MAX words, and showKeywords lays out whatever was
 * fed, one word per row, with a random size, color and horizontal offset, and animates each word
 * in. clearKeywords empties both the fed list and the shown views. Taps on a word go to the
 * listener passed to setOnClickListener, not to this view itself.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 热词云：把词随机排成若干行，字号、颜色随机，带动画出现；点词时 setOnClickListener 设置的监听收到该词的 TextView
 */
public class KeywordsView extends FrameLayout {

	/** 一次最多显示的词数 */
	public static final int MAX = 10;
	private static final int[] COLORS = { 0xffff6f61, 0xff41a5ee, 0xff5cb85c, 0xfff0ad4e, 0xff9b59b6, 0xff555555 };

	private int duration = 800;
	private String[] keyWordsList = new String[0];
	/**
	 * Accumulates across feedKeywords calls until clearKeywords is called, and never grows past
	 * MAX.
	 */
	private List<String> feeded = new ArrayList<String>();
	private OnClickListener itemClickListener;
	private Random random = new Random();

	public KeywordsView(Context context) {
		super(context);
	}

	public KeywordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** 点中某个词时回调，参数是该词的 TextView */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Because of this override, the listener is never attached to the view itself. It is only
		// called from the per-word click handlers built in showKeywords.
		itemClickListener = listener;
	}

	public void setKeyWordsList(String[] list) {
		keyWordsList = list == null ? new String[0] : list;
	}

	/** 从全部词中随机取出至多 MAX 个 */
	public String[] getRandomArray() {
		List<String> all = new ArrayList<String>();
		Collections.addAll(all, keyWordsList);
		// Shuffling a copy leaves keyWordsList unchanged. With 25 words the result holds 10; with
		// 4 words it holds all 4 in random order.
		Collections.shuffle(all, random);
		return all.subList(0, Math.min(MAX, all.size())).toArray(new String[0]);
	}

	public void feedKeywords(String[] keywords) {
		for (String keyword : keywords) {
			// Words beyond the cap are dropped. For example, with 7 already fed, only the first 3
			// of 5 new words are kept.
			if (feeded.size() >= MAX) {
				break;
			}
			feeded.add(keyword);
		}
	}

	public void clearKeywords() {
		feeded.clear();
		removeAllViews();
	}

	/** 显示送入的词，animType 为 1 时由小放大出现，否则淡入 */
	public void showKeywords(final int animType) {
		// Before layout the size is zero, so the call is retried once from a posted runnable. If
		// the width is still zero at that point, nothing is shown.
		if (getWidth() == 0 || getHeight() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (getWidth() > 0) {
						showKeywords(animType);
					}
				}
			});
			return;
		}
		removeAllViews();
		int count = feeded.size();
		if (count == 0) {
			return;
		}
		// Each word gets an equal horizontal band and is centered vertically in it. For example,
		// height 500 with 10 words gives 50px rows.
		int rowHeight = getHeight() / count;
		for (int i = 0; i < count; i++) {
			final TextView text = new TextView(getContext());
			text.setText(feeded.get(i));
			// Text sizes range from 14 to 21 sp.
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(8));
			text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			text.setGravity(Gravity.CENTER);
			text.setSingleLine(true);
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(v);
					}
				}
			});
			// Measured with no constraints, so the word's natural width decides how far right it
			// can be shifted without running past the edge.
			text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int free = Math.max(0, getWidth() - text.getMeasuredWidth());
			// nextInt needs a positive bound, hence the zero check. A word as wide as the view, or
			// wider, sits at the left edge.
			params.leftMargin = free == 0 ? 0 : random.nextInt(free);
			params.topMargin = i * rowHeight + Math.max(0, (rowHeight - text.getMeasuredHeight()) / 2);
			addView(text, params);
			text.startAnimation(createAnimation(animType));
		}
	}

	private Animation createAnimation(int animType) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		if (animType == 1) {
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
		}
		set.setDuration(duration);
		return set;
	}
}
