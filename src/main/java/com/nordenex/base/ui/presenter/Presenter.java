package com.nordenex.base.ui.presenter;

/**
 * The presenter of a {@link PresenterFragment}.
 */
public interface Presenter {
}
