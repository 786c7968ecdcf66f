package com.jalvaza.launcher3d.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Animations over NineOldAndroids: a 0..1 ValueAnimator driving a listener, and fades.
 */
public class AnimUtil {

	/** Runs a 0..1 animator for duration ms; end runs when it ends or is cancelled. */
	public static ValueAnimator animate(View view, long duration,
			ValueAnimator.AnimatorUpdateListener listener, final Runnable end) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(duration);
		animator.addUpdateListener(listener);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (end != null) {
					end.run();
				}
			}
		});
		animator.start();
		return animator;
	}

	/** Fades the view in (show, made visible first) or out over 300 ms. */
	public static void animate(View view, boolean show, Runnable end) {
		if (show) {
			view.setVisibility(View.VISIBLE);
		}
		animate(view, 300, show, null, end);
	}

	/** Fades the view in or out; start runs before, end after. */
	public static void animate(final View view, int duration, final boolean show,
			Runnable start, Runnable end) {
		if (start != null) {
			start.run();
		}
		animate(view, duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				ViewHelper.setAlpha(view, show ? value : 1 - value);
			}
		}, end);
	}
}
