package com.nordenex.base.ui.presenter;

import com.nordenex.base.ui.BaseFragment2;

/**
 * A base fragment driven by a presenter of type P.
 */
public abstract class PresenterFragment<P extends Presenter> extends BaseFragment2 {
}
