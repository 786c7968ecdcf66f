package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the lock screen's font (assets/font.ttf: the digits of Roboto Thin, Apache-2.0, from Debian
 * fonts-roboto-unhinted).
 */
public class TypeFaceTextView extends TextView {

	private static Typeface typeface;

	public TypeFaceTextView(Context context) {
		super(context);
		applyTypeface(context);
	}

	public TypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	private void applyTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
		}
		setTypeface(typeface);
	}
}
