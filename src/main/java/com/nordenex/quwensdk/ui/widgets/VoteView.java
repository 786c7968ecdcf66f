/*
 * Draws a two-sided vote card and turns a press-and-hold on one half into a vote. Before a vote,
 * onDraw paints a centre badge with the total count. While a side is held it adds a darkening
 * overlay and a filling arc driven by progress, which advances each frame until reaching 100 fires
 * a floating +1 animation and then VoteResultListener. After a vote (status 1) it paints each
 * side's percentage. onTouchEvent keeps the press flags that drawing reads and reports centre
 * taps, touches starting elsewhere and, for type-2 votes, releases to OnCircleListener; everything
 * is skipped until setVoteData binds data.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;

public class VoteView extends ViewGroup {

    /**
     * One paint serves circles, overlays, pills and text, so each drawing step sets its own size,
     * colour and alpha before use.
     */
    private Paint textPaint = new Paint();
    private Paint arcPaint = new Paint();

    private DynamicListItemRespEntity voteData;
    /**
     * Set while drawing to the red circle's diameter and used as the half-size of the square tap
     * box around the centre; it is zero until the first draw.
     */
    private int circleRadius;

    /**
     * True while a finger holds a side before voting; drawProgressRing only advances progress
     * while it is set.
     */
    private boolean pressed = false;
    /**
     * The side chosen by the last down event, passed back with the vote result.
     */
    private boolean leftSide = false;
    /**
     * True after a down or up with no move or cancel since; the tap-timeout runnable reads it to
     * decide whether to call onCircleRelease.
     */
    private boolean touchPending = false;

    /**
     * Whether the last down landed in the centre tap box; such touches neither start the hold
     * redraw nor reach onCircleTouch.
     */
    private boolean insideCircle;
    /**
     * Hold progress from 0 to 100, in steps of 2, one step per drawn frame.
     */
    private int progress = 0;
    /**
     * The position given to setVoteData, echoed back to VoteResultListener.
     */
    private int position = 0;

    private VoteResultListener resultListener;
    private OnCircleListener circleListener;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height is forced to width × 4 / 11 with integer division, so 1100 wide gives 400
        // high.
        int height = width * 4 / 11;

        int childSize = (int) (width - 6.0F * getResources().getDisplayMetrics().density) / 2;

        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * No children are positioned; setVoteData removes any that were added.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //NOOP
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setVoteData has bound data.
        if (Helper.isNull(voteData)) return;

        canvas.translate(0, 0);
        // The hold overlay goes first so that the centre circle is painted over it. drawVoteState
        // can leave the canvas translated and rotated, and that shift also applies to drawPercent
        // in the same frame.
        drawProgressRing(canvas);

        drawVoteState(canvas);
        drawPercent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a vote (any status other than 1) a down arms the hold; after a vote only the
        // circle callbacks run.
        if (Helper.isNotNull(voteData) && 1 != voteData.getVoteInfo().getVoteStatus()) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first down of a press schedules the runnable; pressed is set true
                    // either way.
                    if (!pressed) {
                        touchPending = true;
                        recordSide(event);
                        checkCircleTap(event);

                        // After the tap timeout, a press still held outside the circle starts the
                        // redraw loop that drives progress. If the finger has already lifted
                        // outside the circle and the up was the latest event, a type-2 vote
                        // reports a release.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pressed) {
                                    if (!insideCircle) {
                                        postInvalidateDelayed(50);
                                    }
                                } else if (2 == voteData.getVoteInfo().getVoteType()) {
                                    if (touchPending && !insideCircle && circleListener != null) {
                                        circleListener.onCircleRelease(leftSide);
                                    }
                                }

                                touchPending = false;
                            }
                        }, ViewConfiguration.getTapTimeout());
                    }
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    touchPending = true;
                    // An unfinished hold is discarded, so letting go before progress reaches 100
                    // never votes; the delayed redraw then draws without the overlay.
                    if (progress < 100) {
                        progress = 0;
                    }
                    if (!insideCircle) {
                        postInvalidateDelayed(50);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    touchPending = false;
                    if (progress < 100) {
                        progress = 0;
                    }
                    if (!insideCircle) {
                        postInvalidateDelayed(50);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchPending = false;
                    break;
            }

            // Every event of a touch whose down landed outside the centre box is forwarded, the
            // down included.
            if (!insideCircle && circleListener != null) {
                circleListener.onCircleTouch(event);
            }
        } else if (Helper.isNotNull(voteData)) {

            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    touchPending = true;

                    recordSide(event);

                    checkCircleTap(event);

                    // After voting only release detection remains: at the tap timeout a type-2
                    // vote outside the circle fires onCircleRelease unless the latest event was a
                    // move or cancel, so a finger held still also counts.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (2 == voteData.getVoteInfo().getVoteType() && touchPending && !insideCircle && circleListener != null) {
                                circleListener.onCircleRelease(leftSide);
                            }

                            touchPending = false;
                        }
                    }, ViewConfiguration.getTapTimeout());

                    break;
                case MotionEvent.ACTION_UP:
                    touchPending = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_MOVE:
                    touchPending = false;
                    break;
            }
        }

        // init makes the view clickable, so this returns true for the down, and the rest of the
        // gesture keeps arriving here.
        return super.onTouchEvent(event);
    }

    private void init() {
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

        setClickable(true);

        textPaint.setAntiAlias(true);
        arcPaint.setAntiAlias(true);
    }

    private void recordSide(MotionEvent event) {
        Rect frame = new Rect();
        getGlobalVisibleRect(frame);

        // Left means strictly left of the middle: at width 1080, x 539 is left and x 540 is right.
        leftSide = (int) event.getX() < getWidth() / 2;
    }

    private void checkCircleTap(MotionEvent event) {
        insideCircle = false;

        Rect frame = new Rect();

        getGlobalVisibleRect(frame);

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        // Square test around the centre with half-side circleRadius; since circleRadius holds the
        // red circle's full diameter, the box reaches twice that circle's radius from the centre.
        if (eventX >= getWidth() / 2 - circleRadius && eventX <= getWidth() / 2 + circleRadius && eventY >= getHeight() / 2 - circleRadius && eventY <= getHeight() / 2 + circleRadius) {
            insideCircle = true;

            if (Helper.isNotNull(circleListener)) {
                circleListener.onCircleTap();
            }
        }

    }

    public void setVoteData(int position, DynamicListItemRespEntity voteData) {
        // voteData itself must not be null; data without vote info is ignored, and the previous
        // binding stays.
        if (Helper.isNull(voteData.getVoteInfo())) return;
        this.position = position;
        // Clears any hold in progress so that it cannot carry over to the new data.
        progress = 0;
        pressed = false;
        this.voteData = voteData;
        removeAllViews();
        invalidate();
    }

    private void drawVoteState(Canvas canvas) {
        Rect rect = new Rect();

        String voteNum = String.valueOf(voteData.getVoteInfo().getAgreeCount() + voteData.getVoteInfo().getDisagreeCount());

        int spaceHeight = (int) (2 * getResources().getDisplayMetrics().density);

        textPaint.setTextSize(dpToPx(12));
        textPaint.getTextBounds("投票", 0, "投票".length(), rect);
        int textWidth1 = rect.width();
        int textHeight1 = rect.height();

        textPaint.setTextSize(dpToPx(10));
        textPaint.getTextBounds(voteNum, 0, voteNum.length(), rect);

        int textWidth2 = rect.width();
        int textHeight2 = rect.height();

        // The circle diameter is the largest of the two text widths, a third of the view height
        // and the stacked text height, plus a 2dp gap. Example: height 400 at density 3 gives 133
        // + 6 = 139, so the red radius is 69 and the white ring reaches 81.
        int maxWidth = Math.max(textWidth2, textWidth1);
        maxWidth = Math.max(getHeight() / 3, maxWidth);
        maxWidth = Math.max(maxWidth, (textHeight1 + spaceHeight + textHeight2));

        maxWidth += spaceHeight;

        // draw white circle
        textPaint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, maxWidth / 2 + spaceHeight * 2, textPaint);

        textPaint.setColor(Color.RED);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, maxWidth / 2, textPaint);

        circleRadius = maxWidth;

        // When idle the label sits above the centre line and the total below it; when held the
        // eased percentage shows instead, e.g. progress 50 shows 75%.
        if (!pressed) {
            textPaint.setColor(Color.WHITE);
            canvas.drawText("投票", getWidth() / 2 - textWidth1 / 2, getHeight() / 2 - spaceHeight, textPaint);
            canvas.drawText(voteNum, getWidth() / 2 - textWidth2 / 2, getHeight() / 2 + spaceHeight + textHeight2, textPaint);
        } else {
            String progressText = (int) (getInterpolation() * 100) + "%";
            Rect pRect = new Rect();
            textPaint.setTextSize(spToPx(12));
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(0xff);
            textPaint.getTextBounds(progressText, 0, progressText.length(), pRect);
            int textWidth = pRect.width();
            int textHeight = pRect.height();
            canvas.drawText(progressText, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, textPaint);

            // The arc rect is centred on the origin because the canvas is moved to the view centre
            // below. Its stroke, spaceHeight wide at radius maxWidth/2 + spaceHeight, lies inside
            // the white ring.
            RectF arcRect = new RectF();
            arcRect.left = -maxWidth / 2 - spaceHeight;
            arcRect.top = -maxWidth / 2 - spaceHeight;
            arcRect.right = maxWidth / 2 + spaceHeight;
            arcRect.bottom = maxWidth / 2 + spaceHeight;

            SweepGradient shader = new SweepGradient(0, 0, Color.WHITE, Color.RED);

            arcPaint.setShader(shader);
            arcPaint.setStrokeWidth(spaceHeight);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setStyle(Paint.Style.STROKE);

            // The 170° arc turns with eased progress: the rotation is -270° at progress 0, 0° at
            // progress 50 and 90° at 100.
            int angle = (int) (getInterpolation() * 360) - 270;

            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(angle);
            canvas.drawArc(arcRect, 10f, 170, false, arcPaint);

            Log.e("^^^^^^^^", angle + "");
        }
    }

    private void drawPercent(Canvas canvas) {
        if (1 == voteData.getVoteInfo().getVoteStatus()) {
            int numA = voteData.getVoteInfo().getAgreeCount();
            // The agree share is truncated to a whole percent and the right side gets the rest: 1
            // agree and 2 disagree give 33% and 67%. With no votes the float division gives NaN,
            // which casts to 0, showing 0% and 100%.
            int percent = (int) (numA / ((float) (numA + voteData.getVoteInfo().getDisagreeCount())) * 100);
            String textL = percent + "%";
            String textR = 100 - percent + "%";

            // The check mark goes left only for choice 1; any other value marks the right side.
            if (1 == voteData.getVoteInfo().getMyChoice()) {
                textL = "√" + textL;
            } else {
                textR = "√" + textR;
            }

            Rect rect = new Rect();

            textPaint.setTextSize(spToPx(10));
            textPaint.setColor(Color.WHITE);
            int border = (int) (8 * getResources().getDisplayMetrics().density);
            textPaint.getTextBounds(textL, 0, textL.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();
            // The left pill pads the text by border on each side and is inset by border from the
            // top-left corner; the right pill mirrors it from the right edge.
            RectF rectF = new RectF();
            rectF.left = border;
            rectF.top = border;
            rectF.right = textWidth + border * 2;
            rectF.bottom = border * 2 + textHeight;

            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha(0x66);
            canvas.drawRoundRect(rectF, Math.min(rectF.width(), rectF.height()) / 2, Math.min(rectF.width() / 2, rectF.height()), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(0xff);
            canvas.drawText(textL, border + border / 2, border / 2 + border + textHeight, textPaint);


            textPaint.getTextBounds(textR, 0, textR.length(), rect);

            int textWidth1 = rect.width();
            int textHeight1 = rect.height();
            rectF.left = getWidth() - border * 2 - textWidth1;
            rectF.top = border;
            rectF.right = getWidth() - border;
            rectF.bottom = border * 2 + textHeight1;

            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha(0x66);
            canvas.drawRoundRect(rectF, Math.min(rectF.width(), rectF.height()) / 2, Math.min(rectF.width() / 2, rectF.height()), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(0xff);
            canvas.drawText(textR, getWidth() - border - border / 2 - textWidth1, border + border / 2 + textHeight1, textPaint);
        }
    }

    private void drawProgressRing(Canvas canvas) {
        if (1 != voteData.getVoteInfo().getVoteStatus()) {
            if (pressed) {
                // A finished hold is handled on the frame after progress reaches 100: the hold is
                // cleared, the view redraws without the overlay, and the +1 animation starts.
                if (progress >= 100) {
                    pressed = false;
                    progress = 0;
                    invalidate();
                    showPlusOneAnimation();
                } else {
                    // Each half is the view width minus a 6dp gap, halved: 1080 px at density 3
                    // gives 531.
                    int width = (int) (getWidth() - 6.0F * getResources().getDisplayMetrics().density) / 2;
                    textPaint.setColor(Color.BLACK);
                    textPaint.setAlpha(0x99);
                    Rect rect = new Rect();
                    if (leftSide) {
                        rect.left = 0;
                        rect.top = 0;

                        rect.right = width;
                        rect.bottom = getHeight();

                    } else {
                        rect.left = getWidth() - width;
                        rect.top = 0;

                        rect.right = getWidth();
                        rect.bottom = getHeight();
                    }
                    canvas.drawRect(rect, textPaint);

                    // Two steps per frame with a 20ms repost means at least 50 frames, a second or
                    // more, from the first draw to 100.
                    progress = progress + 2;
                    if (progress >= 100) {
                        progress = 100;
                    }

                    postInvalidateDelayed(20);
                }
            }
        }
    }

    private float getInterpolation() {
        // An ease-out curve, 1 - (1 - p)²: p 0.5 gives 0.75, so the shown percentage and the arc
        // run ahead early and slow down near the end.
        float input = progress / 100f;
        return 1.0f - (1.0f - input) * (1.0f - input);
    }

    private void showPlusOneAnimation() {
        // Requires the view's context to be an Activity. A full-screen layer is added to its decor
        // view so the label can float outside this view's bounds.
        final ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        final LinearLayout layout = new LinearLayout(getContext());
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final int size = (int) (56 * getResources().getDisplayMetrics().density);
        final TextView view = new TextView(getContext());
        view.setText("+1");
        view.setPivotX(size / 2);
        view.setPivotY(size / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        // setTextSize takes sp, so 52 px is converted first: at scaled density 3 this gives 17.
        view.setTextSize(pxToSp(52));
        layout.addView(view, new LinearLayout.LayoutParams(size, size));
        int[] coordinate = new int[2];
        getLocationInWindow(coordinate);
        // The centre of this view in window coordinates; the label is centred on it horizontally.
        final int y = coordinate[1] + getHeight() / 2;
        final int x = coordinate[0] + getWidth() / 2;
        view.setX(x - size / 2);
        view.setY(y);

        AnimatorSet animatorSet = new AnimatorSet();
        // Over one second the label fades in while translationY moves from y - size/2 to y -
        // size·4/3, a rise of five sixths of size, about 47dp for 56dp.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1f),
                ObjectAnimator.ofFloat(view, "translationY",
                        y - size / 2, y - size * 4 / 3));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layer is removed before the callback, which receives the side recorded when
                // the press began.
                parent.removeView(layout);

                if (Helper.isNotNull(resultListener)) {
                    resultListener.onVoteResult(position, voteData, leftSide);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(1000).start();
    }

    public int dpToPx(float dp) {
        final float scaledPx = getResources().getDisplayMetrics().density * dp;
        // Rounds to nearest by adding 0.5 before truncating: 12dp at density 2.625 is 31.5, which
        // becomes 32.
        return (int) (scaledPx + 0.5f);
    }

    /**
     * This method converts scale pixels to device specific pixels.
     *
     * @param sp A value in sp (a scale pixel)
     * @return int equivalent in px for the current device configuration. Rounded to nearest pixel.
     */
    public int spToPx(float sp) {
        final float scaledPx = getResources().getDisplayMetrics().scaledDensity * sp;
        return (int) (scaledPx + 0.5f);
    }

    /**
     * This method converts device specific pixels to scale pixels.
     *
     * @param px A value in px (a device specific pixel)
     * @return int equivalent in sp for the current device configuration. Rounded to nearest unit.
     */
    public int pxToSp(float px) {
        final float scaledPx = px / getResources().getDisplayMetrics().scaledDensity;
        return (int) (scaledPx + 0.5f);
    }

    public void setVoteResultCallBack(VoteResultListener listener) {
        resultListener = listener;
    }

    public void setOnCircleClickListener(OnCircleListener listener) {
        circleListener = listener;
    }

    /**
     * Called once per completed hold, after the +1 animation ends.
     */
    public interface VoteResultListener {
        void onVoteResult(int position, DynamicListItemRespEntity voteData, boolean isLeft);
    }

    /**
     * Fed from onTouchEvent: onCircleTap on a down inside the centre box, onCircleTouch for
     * pre-vote touches that start outside it, and onCircleRelease from the tap-timeout check on
     * type-2 votes.
     */
    public interface OnCircleListener {
        void onCircleTap();

        /**
         * called for touch events of a touch that did not start on the circle
         *
         * @param event event
         */
        void onCircleTouch(MotionEvent event);

        void onCircleRelease(boolean isLeft);
    }

}
