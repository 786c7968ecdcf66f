/*
 * Base for dialog fragments that keeps dim amount, gravity, size and touch-outside cancelling in
 * fields, so they can be set before the dialog exists and applied once it does. The setters write
 * the field and push the value to the window at once when a dialog already exists. show adds the
 * fragment to a manager, tagged with its simple class name.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * A default of 1 darkens the area behind the dialog fully.
     */
    protected float dimAmount = 1;
    protected int gravity;
    protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelOnTouchOutside = true;

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            window.setAttributes(lp);
        }
    }

    public void setGravity2(int gravity) {
        this.gravity = gravity;
        if (getDialog() != null) {
            getDialog().getWindow().setGravity(gravity);
        }
    }

    /**
     * Skips a destroyed manager, commits with state loss allowed and swallows any exception, so a
     * call after the host has saved its state still adds the dialog, and a failure shows nothing.
     */
    public void show(FragmentManager fm) {
        try {
            if (!fm.isDestroyed()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, getClass().getSimpleName());
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The private flag is only ever true here, so every dialog built on this class closes when the
     * user touches outside it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
