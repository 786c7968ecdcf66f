/*
 * Wraps an already inflated title bar. init looks up the title and the left and right image and
 * text buttons by id, and every other method forwards to one of those views. init must run first,
 * because the fields stay null until it does, and an id missing from the layout leaves its field
 * null. The getters hand out the views themselves for changes these helpers do not cover.
 */
package com.nordenex.base.widget;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenex.base.R;

/**
 * The title bar of the base library's screens: a title, and on each side an image button and a text button
 * (ids txv_toolbar_title, imb_toolbar_left/right, txv_toolbar_left/right in the toolbar view).
 */
public class Toolbar {

    private View mView;
    private TextView mTitle;
    private ImageButton mLeftImb;
    private ImageButton mRightImb;
    private TextView mLeftTxv;
    private TextView mRightTxv;

    /**
     * Keeps the root so that setRightLayoutVisibility can tell a separate right-side container
     * from the root itself.
     */
    public void init(View view) {
        mView = view;
        mTitle = (TextView) view.findViewById(R.id.txv_toolbar_title);
        mLeftImb = (ImageButton) view.findViewById(R.id.imb_toolbar_left);
        mRightImb = (ImageButton) view.findViewById(R.id.imb_toolbar_right);
        mLeftTxv = (TextView) view.findViewById(R.id.txv_toolbar_left);
        mRightTxv = (TextView) view.findViewById(R.id.txv_toolbar_right);
    }

    public View getView() {
        return mView;
    }

    /**
     * Takes a string resource id; the String overload sets literal text.
     */
    public void setTitle(int resTitle) {
        mTitle.setText(resTitle);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setLeftImbRes(int res) {
        mLeftImb.setImageResource(res);
    }

    public void setLeftImbVisibility(int visibility) {
        mLeftImb.setVisibility(visibility);
    }

    public void setLeftImbOnClickListener(View.OnClickListener listener) {
        mLeftImb.setOnClickListener(listener);
    }

    public ImageButton getLeftImb() {
        return mLeftImb;
    }

    public void setRightImbRes(int res) {
        mRightImb.setImageResource(res);
    }

    public void setRightImbVisibility(int visibility) {
        mRightImb.setVisibility(visibility);
    }

    public void setRightImbOnClickListener(View.OnClickListener listener) {
        mRightImb.setOnClickListener(listener);
    }

    public ImageButton getRightImb() {
        return mRightImb;
    }

    /**
     * Returns the same right image button, typed as ImageView.
     */
    public ImageView getRightImageView() {
        return mRightImb;
    }

    /** Shows or hides the right side of the bar (the layout holding the right buttons). */
    public void setRightLayoutVisibility(int visibility) {
        // If the right image button sits in its own container, the whole container changes
        // visibility, along with anything else inside it. If its parent is the toolbar root, only
        // the right image and text buttons change, so the root itself is never hidden here.
        ViewParent parent = mRightImb.getParent();
        if (parent instanceof View && parent != mView) {
            ((View) parent).setVisibility(visibility);
        } else {
            mRightImb.setVisibility(visibility);
            mRightTxv.setVisibility(visibility);
        }
    }

    public void setLeftTxvText(int res) {
        mLeftTxv.setText(res);
    }

    public void setLeftTxvText(String text) {
        mLeftTxv.setText(text);
    }

    public void setLeftTxvVisibility(int visibility) {
        mLeftTxv.setVisibility(visibility);
    }

    public void setLeftTxvOnClickListener(View.OnClickListener listener) {
        mLeftTxv.setOnClickListener(listener);
    }

    public TextView getLeftTxv() {
        return mLeftTxv;
    }

    public void setRightTxvText(int res) {
        mRightTxv.setText(res);
    }

    public void setRightTxvText(String text) {
        mRightTxv.setText(text);
    }

    public void setRightTxvVisibility(int visibility) {
        mRightTxv.setVisibility(visibility);
    }

    public void setRightTxvOnClickListener(View.OnClickListener listener) {
        mRightTxv.setOnClickListener(listener);
    }

    public TextView getRightTxv() {
        return mRightTxv;
    }
}
