/*
 * Draws a three-by-three grid of dots and lets the user trace a path through them with one finger.
 * The entered code is a string of cell indexes 0–8, numbered in row-major order. Touch handling
 * only records the finger position and requests a redraw; the hit test that adds a cell to the
 * path runs inside draw, so cells build up as the view repaints during a drag. onMeasure must run
 * before drawing, because it derives the cell and dot radii from the measured width and the gap.
 * When the finger lifts, the numeric state decides which listener callback receives the entered
 * string, and isPasswordCorrect compares that string with the stored password.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.DistanceUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.screenlock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码输入view
 */
public class PasswordDrawView extends View {

    /**
     * Shared by every drawing step; within one draw pass its colour switches between normalColor,
     * lineColor and selectedColor.
     */
    private Paint paint;
    //密码
    private String curPassword;
    //已选择的点
    private List<Point> selectedPoints;
    //当前的坐标
    Point currentPoint;
    //状态
    private int state;
    //监听器
    OnPasswordCheckedListener listener;
    //圆之间的间距
    private float gap;
    //圆的半径
    private float cellRadius;
    /**
     * Radius of the small dot at each cell centre, a quarter of cellRadius; cellRadius itself is
     * also the touch radius for hitting a cell.
     */
    private float dotRadius;
    //锁定状态
    private boolean locked;
    //触摸
    boolean isTouching;

    /**
     * Holds one digit per visited cell, appended in the same order as selectedPoints; reset
     * replaces it with a new buffer on every finger down.
     */
    private StringBuffer inputBuffer;
    //默认的颜色
    private int normalColor = 0xff004eaa;
    //选择的颜色
    private int selectedColor = 0xffff0000;
    //线条的颜色
    private int lineColor = 0xff00ff00;

    public PasswordDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public PasswordDrawView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        selectedPoints = new ArrayList<Point>();
        // Built-in default that stays in place until setCurPassword replaces it; isPasswordCorrect
        // compares the traced digits with this string.
        curPassword = "012345678";
        inputBuffer = new StringBuffer();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordDrawView, defStyle, 0);

        // Falls back to 5dp converted to pixels when the layout sets no gap attribute; the value
        // is read here so onMeasure can subtract it.
        gap = a.getDimension(R.styleable.PasswordDrawView_gap, DensityUtil.dpToPx(context, 5));
        Logger.log("password view --- >1 " + gap + " " + getMeasuredWidth());
        a.recycle();
        initPaint();

    }

    /**
     * The state is read only when the finger lifts: 0 and 4 report completion, 1 reports
     * verification, 2 clears the path and reports a reset, and 3 reports an error; any other value
     * fires no callback.
     */
    public void setState(int state) {

        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setmOnPasswordCheckedListener(OnPasswordCheckedListener listener) {
        this.listener = listener;
    }

    public void setCurPassword(String password) {
        curPassword = password;
    }

    public String getCurPassword() {
        return curPassword;
    }

    public PasswordDrawView(Context context) {
        this(context, null);
        initPaint();
    }

    /**
     * Replaces the declared colour defaults with white tones, nearly opaque for dots and
     * translucent for the path and selection circles; every constructor path reaches this, so the
     * initial field values are never drawn.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        normalColor = 0xddffffff;
        selectedColor = 0x77ffffff;
        lineColor = 0x77ffffff;

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        paint.setColor(normalColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        paint.setColor(normalColor);
        paint.setStyle(Paint.Style.FILL);


        // Centre of cell i: for example, width 330, no padding and gap 15 give cellRadius 50, so
        // the columns sit at x = 50, 165 and 280, and rows use the same spacing.
        for (int i = 0; i < 9; i++) {
            int column = i % 3;
            int row = i / 3;
            float cX = left + cellRadius + column * (cellRadius * 2 + gap);
            float cY = top + cellRadius + row * (cellRadius * 2 + gap);
            canvas.drawCircle(cX, cY, dotRadius, paint);
        }

        // Each selected cell gets a line to the next selected cell and a translucent circle of
        // full cell radius over its dot; the last cell instead gets a line to the finger while the
        // finger is down.
        if (!selectedPoints.isEmpty()) {
            int size = selectedPoints.size();
            for (int i = 0; i < size; i++) {
                if (i < size - 1) {
                    Point s = selectedPoints.get(i);
                    Point e = selectedPoints.get(i + 1);

                    paint.setColor(lineColor);
                    canvas.drawLine(s.x, s.y, e.x, e.y, paint);
                    paint.setColor(selectedColor);
                    canvas.drawCircle(s.x, s.y, dotRadius, paint);
                    canvas.drawCircle(s.x, s.y, cellRadius, paint);

                } else {
                    Point s = selectedPoints.get(i);
                    if (currentPoint != null) {
                        paint.setColor(lineColor);
                        canvas.drawLine(s.x, s.y, currentPoint.x, currentPoint.y, paint);
                    }
                    paint.setColor(selectedColor);
                    canvas.drawCircle(s.x, s.y, dotRadius, paint);
                    canvas.drawCircle(s.x, s.y, cellRadius, paint);

                }
            }
        }

        // Hit test: any unvisited cell whose centre lies within cellRadius of the finger is
        // appended to the path; a cell added here is painted as selected only on the next redraw,
        // because the selection drawing has already run.
        if (currentPoint != null) {
            for (int i = 0; i < 9; i++) {

                int column = i % 3;
                int row = i / 3;
                float cX = left + cellRadius + column * (cellRadius * 2 + gap);
                float cY = top + cellRadius + row * (cellRadius * 2 + gap);

                double distance = DistanceUtil.distance(currentPoint.x, currentPoint.y, cX, cY);
                //如果此时手指，在某个圆的范围内
                if (distance < cellRadius) {
                    Point p = new Point((int) cX, (int) cY);
                    // Point compares by x and y, so a cell the finger has already passed through
                    // is never added twice, and its digit appears once in the code.
                    if(!selectedPoints.contains(p)) {
                        inputBuffer.append(i);
                        selectedPoints.add(p);
                    }
                }
            }
            Logger.log("password view --- > " + width + " " + height + " " + left + " " + top + " " + gap);
        }
    }


    /**
     * Tracing the top row from left to right yields "012"; the result is true only when the whole
     * ordered sequence equals curPassword.
     */
    public boolean isPasswordCorrect() {

        if (inputBuffer == null)
            return false;

        return inputBuffer.toString().equals(curPassword);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        if (locked)
            return true;
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // Every new touch starts with an empty path and a fresh digit buffer.
                reset();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                //添加手指抬起的事件
                if (state == 0 || state == 4) {
                    if (listener != null)
                        listener.onPatternComplete(inputBuffer.toString());
                } else if (state == 1) {
                    if (listener != null)
                        listener.onPatternVerify(inputBuffer.toString());
                } else if (state == 2) {
                    // In state 2 the drawn path is cleared at once, but inputBuffer is kept, so
                    // the listener still receives the traced digits.
                    selectedPoints.clear();
                    currentPoint = null;
                    invalidate();
                    if (listener != null)
                        listener.onPatternReset(inputBuffer.toString());
                } else if (state == 3) {
                    if (listener != null)
                        listener.onPatternError(inputBuffer.toString());
                }
                
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves outside the view bounds are ignored, so the trailing line stays at the
                // last in-bounds position.
                if (x >= 0 && x < getMeasuredWidth() && y >= 0 && y < getMeasuredHeight()) {
                    Logger.log("touch password view --- > " + x + " " + y);
                    currentPoint = new Point((int) x, (int) y);
                    invalidate();
                }
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Drops only the finger position, which removes the trailing line but keeps the selected cells
     * and digits.
     */
    public void resetCurrentPoint() {
        currentPoint = null;
        invalidate();
    }

    public void reset() {
        selectedPoints.clear();
        currentPoint = null;
        inputBuffer = new StringBuffer();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log("password view --- > " + getMeasuredWidth() + " " + getMeasuredHeight());
        // Three cells of diameter 2r plus two gaps fill the padded width, so r = (content width −
        // 2·gap) / 6; the grid size depends on width only.
        cellRadius = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - gap * 2) / 6.0f;
        dotRadius = cellRadius / 4.0f;


    }

    /**
     * Each callback receives the digit string traced during the gesture that just ended; the
     * view's state selects which callback fires.
     */
    public interface OnPasswordCheckedListener {
        void onPatternComplete(String password);

        void onPatternVerify(String password);

        void onPatternReset(String password);

        void onPatternError(String password);
    }


}
