/*
 * Bottom-anchored dialog with a title, a message, and confirm and cancel buttons; the layout is
 * inflated in the main constructor before the text views are looked up. show stretches the window
 * to full width at the bottom of the screen and slides the content up from below over 300 ms.
 * cancel, which also runs on touches outside the dialog because that option is enabled, slides the
 * content back down and dismisses the dialog once the slide completes.
 */
package com.example.zzb.screenlock.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.example.zzb.screenlock.R;

public class TextDialog extends Dialog {

	 /**
	  * Set to true by cancel and to false by show, then passed on to dismissWithAnimation.
	  */
	 private boolean cancelled;
	 private Context context;




    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * The layout must be set before bindViews, because the lookups search the inflated content;
     * every other constructor runs this one first.
     */
    public TextDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.text_dialog_layout);
        bindViews();
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    public TextDialog(Context context) {
        // Uses the dialog theme from resources; the title and message keep the layout's values
        // until they are set.
        this(context, R.style.DownloadAppDialog);
    }

    public TextDialog(Context context, String title, String msg) {
        this(context);
        titleView.setText(title);
        contentView.setText(msg);
    }

    /**
     * Resolves both string resources through the context before setting them.
     */
    public TextDialog(Context context, int titleId, int msgId) {
        this(context);
        titleView.setText(context.getString(titleId));
        contentView.setText(context.getString(msgId));
    }

    @Override
    public void cancel() {
        cancelled = true;
        dismissWithAnimation(cancelled);
    }

    protected void bindViews() {
        cancelButton = (TextView) findViewById(R.id.cancel);
        confirmButton = (TextView) findViewById(R.id.confirm);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content_text);

    }

    /**
     * A null text keeps the label from the layout, but the click listener is still replaced.
     */
    public void setCancelButton(String cancelButtonText, View.OnClickListener cancelOnClick) {
        if (cancelButtonText != null) {
        	cancelButton.setText(cancelButtonText);
        }
        cancelButton.setOnClickListener(cancelOnClick);
    }

    /**
     * Resource id 0 leaves the label unchanged; the listener is set either way.
     */
    public void setCancelButton(int cancelButtonText, View.OnClickListener cancelOnClick) {
        if (cancelButtonText != 0) {
        	cancelButton.setText(cancelButtonText);
        }
        cancelButton.setOnClickListener(cancelOnClick);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public void setConfirmButton(String confirmButtonText, View.OnClickListener confirmOnClick) {
        if (confirmButtonText != null) {
        	confirmButton.setText(confirmButtonText);
        }
        confirmButton.setOnClickListener(confirmOnClick);
    }

    public void setConfirmButton(int confirmButtonText, View.OnClickListener confirmOnClick) {
        if (confirmButtonText != 0) {
        	confirmButton.setText(confirmButtonText);
        }
        confirmButton.setOnClickListener(confirmOnClick);
    }

    @Override
    public void show() {
        cancelled = false;
        Window window = getWindow();
        // Clearing the decor padding and using MATCH_PARENT width lets the panel span the screen
        // from edge to edge; the attributes are applied before super.show.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
        // On older platform versions the panel appears without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            animateIn(window.getDecorView());
        }
    }

    /**
     * Slides the decor view down by its own height: at animated value 0.5 and height 400 it sits
     * 200 px lower, and on reaching 1 it is hidden and the dialog is dismissed.
     */
    public void dismissWithAnimation(boolean cancelled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dismiss();
        }
        Window window = getWindow();
        final View v = window.getDecorView();

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(300);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses platform translation where available; otherwise the nineoldandroids helper
                // applies the same offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    v.setTranslationY((Float) animation.getAnimatedValue() * (v.getMeasuredHeight()));
                } else {
                	ViewHelper.setTranslationY(v, ((Float) animation.getAnimatedValue() * v.getMeasuredHeight()));
                }

                // Dismissal waits for the final frame, so the slide finishes before the window
                // goes away.
                if((Float) animation.getAnimatedValue() >= 1){
                	System.out.println(" 1111 animation -- >" + (Float)animation.getAnimatedValue());
                	v.setVisibility(View.INVISIBLE);
            		dismiss();
                }
            }
        });
        va.start();
    }

    /**
     * Mirror of the exit slide: translation runs from the full measured height down to 0, so the
     * panel rises from below the bottom edge.
     */
    public void animateIn(final View v) {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(300);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    v.setTranslationY((1.0f - (Float) animation.getAnimatedValue()) * v.getMeasuredHeight());
                } else {
                    ViewHelper.setTranslationY(v, ((1.0f - (Float) animation.getAnimatedValue()) * v.getMeasuredHeight()));
                }
            }
        });
        va.start();
    }
}
