package com.nordenex.quwensdk.ui.widgets.xImageView;

/**
 * How an XImageView first scales its image.
 */
public interface IXImageView {

    enum InitType {
        /** The whole image fits in the view. */
        FIT_VIEW_MIN
    }
}
