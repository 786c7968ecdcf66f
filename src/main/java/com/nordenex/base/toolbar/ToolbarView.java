/*
 * Contract for setting a toolbar's title and its left and right image buttons' visibility, image
 * and click handler.
 */
package com.nordenex.base.toolbar;

import android.view.View;

public interface ToolbarView {

    void setToolbarLeftImbVisibily(int visibily);

    void setTitle(String title);

    void setToolbarRightImbRes(int res);

    void setToolbarRightImbOnClickListener(View.OnClickListener onClickListener);

    void setToolbarRightImbVisibily(int visibily);
}
