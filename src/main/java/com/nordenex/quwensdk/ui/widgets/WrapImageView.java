/*
 * Both constructors end in the two-argument one, so every instance has adjusted bounds and a
 * wrap_content side follows the drawable's aspect ratio.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose bounds wrap its picture's proportions.
 */
public class WrapImageView extends ImageView {

    public WrapImageView(Context context) {
        this(context, null);
    }

    public WrapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }
}
