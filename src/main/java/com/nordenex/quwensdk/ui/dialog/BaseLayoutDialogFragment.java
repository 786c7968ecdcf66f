/*
 * Dialog fragment template that uses a frameless transparent style and builds its content from
 * subclass hooks: createView inflates the layout, then bindViews fills it. Once the activity is
 * created, it sizes the window, optionally to 84% of the screen width or height, and then applies
 * the stored gravity. The full-size flags must be set before onActivityCreated, for example from
 * bindViews, to take effect.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nordenex.quwensdk.R;

public abstract class BaseLayoutDialogFragment extends BaseDialogFragment {

    private boolean widthFull;
    private boolean heightFull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, because the dialog is built from it later.
        setStyle(STYLE_NO_FRAME, R.style.Transparent_Dialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // The dialog window already exists at this point, since onCreateDialog runs before
        // onCreateView, so the stored dim reaches the window.
        setDimAmount(dimAmount);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = getDialog().getWindow();
            if (widthFull) {
                // 4.2 / 5 is 0.84: on a display 1080 pixels wide, the width becomes (int) 907.2,
                // which is 907.
                width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 4.2 / 5);
            }

            if (heightFull) {
                height = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 4.2 / 5);
            }

            window.setLayout(width, height);
        }

        // Gravity is applied after the size, through the base setter, which writes it to the
        // window.
        setGravity2(gravity);
    }

    public void setWidthFull(boolean widthFull) {
        this.widthFull = widthFull;
    }

    public void setHeightFull(boolean heightFull) {
        this.heightFull = heightFull;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void bindViews(View view);
}
