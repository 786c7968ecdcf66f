/*
 * Custom view that draws a row of count dots and enlarges one of them, redrawing itself over and
 * over to animate the highlight; each onDraw advances progress by 0.05 and wraps it to 0 once it
 * passes 1.
 */
package com.jalvaza.launcher3d.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.baseframework.R;

/**
 * 简单的程序旋转点
 */
public class SimpleLoadingView extends View {

	private Paint paint;
	private int count;
	float progress;
	private String label;
	private int color;

	public SimpleLoadingView(Context context) {
		super(context);
		initPaint(context);
	}

	public SimpleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public SimpleLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setmCount(int mCount) {
		this.count = mCount;
	}

	public void setmStr(String str) {
		label = str;
	}

	public float getmProgress() {
		return progress;
	}

	public void setmProgress(float progress) {
		this.progress = progress;
	}

	public int getmColor() {
		return color;
	}

	public void setmColor(int mColor) {
		this.color = mColor;
	}

	private int getColorValue(int id){
		return getContext().getResources().getColor(id);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int mMesuredWidth = getMeasuredWidth();
		int mMesuredHeight = getMeasuredHeight();

		// The radii are 7/16 and 6/16 of the height, so a height of 32 gives 14 and 12 pixels.
		int bigRadius = mMesuredHeight * 7;// 最大圆的半径
		int smallRadius = mMesuredHeight * 6;
		bigRadius = bigRadius / 16;
		smallRadius = smallRadius / 16;

		// Because progress stays between 0 and just over 1, alp is 0, 1 or 2; for example, 0.4 /
		// 0.35 truncates to 1, so the second dot is drawn large.
		int alp = (int)(progress / 0.35f);
		
		Logger.log("simple loading view --- > " + progress + " " + alp);
		
		int mInitRadius = (mMesuredHeight / 2);
		int mInternal = (mMesuredHeight / 2);

		if(count > 1){
			// The spacing puts the last big dot against the right edge: with width 200, height 32
			// and count 3, (200 - 16 - 14) / 2 = 85, which gives centres at 16, 101 and 186.
			mInternal = (mMesuredWidth - mMesuredHeight/2 -bigRadius) / (count - 1);
		}
		
		for (int i = 0; i < count; i++) {
			
			if(alp == i){
				paint.setColor(getColorValue(R.color.gray_light_black));
				canvas.drawCircle(mInitRadius + mInternal * i, mMesuredHeight / 2, bigRadius, paint);
				
			}else{
				paint.setColor(getColorValue(R.color.gray));
				canvas.drawCircle(mInitRadius + mInternal * i, mMesuredHeight / 2, smallRadius, paint);
			}
		}
		progress += 0.05f;
		
		if(progress > 1){
			progress = 0;
		}
		
		// Requesting another draw from inside onDraw keeps the animation going for as long as the
		// view is shown.
		invalidate();
	}

}
