/*
 * Draws one filled white circle per character of the assigned text in a single row, as a masked
 * readout; the characters themselves are never drawn. Circle size comes from the view width minus
 * the space reserved by setDeleteBtnWidth, scaled so that four circles and three gaps fit.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;

public class PasswordEditText extends View {
	
	/***
	 * 文字间的间距
	 */
	int textPadding;
	
    /**
     * 最多容纳的字符个数
     */
	int maxEms;
	
    /**
     * Width reserved for a delete button, subtracted before the circle radius is computed.
     */
    private int deleteBtnWidth;
    
    private Paint paint;
    
    String text;
    
    public int getmMaxEms() {
        return maxEms;
    }

    public void setmMaxEms(int maxEms) {
        this.maxEms = maxEms;
    }
	
	public PasswordEditText(Context context) {
		super(context);
		initView();
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	
	
	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		setTextPadding(20);
	}
	
	/***
	 * 设置删除按钮的宽度，是为了准确把圆圈位置
	 * @param deleteBtnWidth
	 */
	public void setDeleteBtnWidth(int deleteBtnWidth) {
		this.deleteBtnWidth = deleteBtnWidth;
		setTextPadding(20);
		invalidate();
	}
	
	//设置文字的间距
	public void setTextPadding(int padding) {
		 // Padding is given in dp and stored in pixels; initView and setDeleteBtnWidth both pass
		 // 20.
		 textPadding = DensityUtil.dpToPx(getContext(), padding);
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.save();

		int width = getMeasuredWidth();
        int height = getMeasuredHeight();



        // Null, empty or all-whitespace text draws nothing.
        if(text!= null && text.trim().length() != 0) {

            int cIndex = text.length();
            
            int cx = getPaddingLeft();
            
            int cy = height / 2;
            
            // Four circles (eight radii) and three gaps fit the free width: width 400, delete
            // button 80, left padding 10 and gap 20 give radius (400−80−20−60)/8 = 30, with
            // centres at 40, 120, 200 and 280.
            int radius = (width - deleteBtnWidth - getPaddingLeft() * 2 - textPadding * 3) / 8;
            
            Logger.log("passowrd --- > " + text.length() + " " + width + " " + height + " " + cx + " " + cy + " " + radius);

                for (int j = 0; j < cIndex; j ++) {
                	canvas.drawCircle(cx + radius, cy, radius, paint);
                	cx = cx + radius * 2 + textPadding;
                }
            


            canvas.restore();
            super.onDraw(canvas);
        }
        
	}

}
