package com.nordenex.quwensdk.ui.impl;

/**
 * The answer of a link check: whether the link leads to a page.
 */
public interface LinkCheckCallback {

    void onChecked(boolean isValid);
}
