/*
 * A RelativeLayout that reports each size change to a single optional listener. It notifies only
 * after the superclass has finished its own size handling; onDraw and onLayout add nothing to the
 * parent behaviour.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrawRelativeLayout extends RelativeLayout {

    private OnSizeChangedListener listener;
    public DrawRelativeLayout(Context context) {
        super(context);
    }

    public DrawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOndrawListener(OnSizeChangedListener listener){
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(null != listener){
            // Called after super.onSizeChanged, so the listener sees the view's new size; the new
            // and old sizes are not passed on.
            listener.onSizeChanged2();
        }
    }

    public  interface  OnSizeChangedListener{
        public void onSizeChanged2() ;
    }
}
