/*
 * Touch handling stays the plain ImageView's until enableZoom; after that every event feeds a
 * scale detector and a gesture detector, which change the view's own scale and translation
 * properties rather than the image matrix. The two animations drive the same properties through
 * ViewPropertyAnimator, using screen places captured with Info.of, and both call the complete
 * callback when they end or when the view has no size yet. The callback is read only when it is
 * run, so it can be set any time before that.
 */
package com.nordenex.quwensdk.ui.widgets.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The photo viewer's image: pinch or double tap zooms it once zoom is enabled, a single tap clicks it; it can
 * grow out of a thumbnail's place on screen (animateFrom) and shrink back into it (animateTo), then runs the
 * complete callback.
 */
public class PhotoView extends ImageView {

    private static final int ANIMATE_MILLIS = 300;
    /**
     * Upper bound for zoom; the lower bound is the unzoomed 1.
     */
    private static final float MAX_SCALE = 3f;

    private boolean zoomEnabled;
    private Runnable completeCallBack;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by each step's factor, so successive steps
                // compound; zoomTo clamps the result.
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 resets to 1, otherwise zooms to 2.
                zoomTo(getScaleX() > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning applies only while zoomed; the distance is previous minus current
                // position, hence subtracted.
                if (getScaleX() > 1f) {
                    setTranslationX(getTranslationX() - distanceX);
                    setTranslationY(getTranslationY() - distanceY);
                }
                return true;
            }
        });
    }

    public void enableZoom() {
        zoomEnabled = true;
    }

    public void setCompleteCallBack(Runnable completeCallBack) {
        this.completeCallBack = completeCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming, since the detectors need the move
        // and up events.
        return true;
    }

    private void zoomTo(float scale) {
        // A pinch to 4.5 gives 3, one to 0.5 gives 1.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        // Back at full size any pan is dropped so the image sits where layout placed it.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /** Starts at the thumbnail's place and grows to this view's own. */
    public void animateFrom(Info from) {
        Info self = Info.of(this);
        // Before layout the size is zero and the scale would divide by it, so the animation is
        // skipped and the callback runs at once.
        if (self.width == 0 || self.height == 0) {
            runComplete();
            return;
        }
        // A top-left pivot makes the offset of the left and top edges equal to the translation
        // alone. A 100x100 thumbnail at (20, 300) going into a 1080x1080 view at (0, 400) starts
        // at scale 0.093 with translation (20, -100).
        setPivotX(0);
        setPivotY(0);
        setScaleX((float) from.width / self.width);
        setScaleY((float) from.height / self.height);
        setTranslationX(from.left - self.left);
        setTranslationY(from.top - self.top);
        animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(ANIMATE_MILLIS)
                .setListener(completeListener()).start();
    }

    /** Shrinks back into the thumbnail's place. */
    public void animateTo(Info to) {
        Info self = Info.of(this);
        if (self.width == 0 || self.height == 0) {
            runComplete();
            return;
        }
        setPivotX(0);
        setPivotY(0);
        // The reverse of animateFrom: from the current state to the scale and offset that put this
        // view over the thumbnail.
        animate().scaleX((float) to.width / self.width).scaleY((float) to.height / self.height)
                .translationX(to.left - self.left).translationY(to.top - self.top).setDuration(ANIMATE_MILLIS)
                .setListener(completeListener()).start();
    }

    private Animator.AnimatorListener completeListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animate() returns the same animator each time, so the listener is cleared to
                // keep it from firing again when a later animation ends.
                animate().setListener(null);
                runComplete();
            }
        };
    }

    private void runComplete() {
        if (completeCallBack != null) {
            completeCallBack.run();
        }
    }

    /** A view's place and size on screen. */
    public static class Info implements Parcelable {
        final int left;
        final int top;
        final int width;
        final int height;

        Info(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        static Info of(View view) {
            int[] location = new int[2];
            // Screen coordinates, so places taken in different activities can be compared
            // directly.
            view.getLocationOnScreen(location);
            return new Info(location[0], location[1], view.getWidth(), view.getHeight());
        }

        protected Info(Parcel in) {
            this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written left, top, width, height, the order in which the Parcel constructor reads
            // them into the main constructor.
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }
}
