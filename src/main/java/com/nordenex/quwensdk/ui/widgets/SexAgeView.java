package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small badge with a user's age, blue for men (sex 1), pink for women.
 */
public class SexAgeView extends TextView {

    public SexAgeView(Context context) {
        this(context, null);
    }

    public SexAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setSex(int sex) {
        setBackgroundColor(sex == 1 ? 0xFF5EB5F7 : 0xFFFF7DA5);
    }

    public void setAge(String age) {
        setText(age);
    }
}
