/*
 * Gives the SDK's fragments a shared abstract base that adds nothing to BaseFragment2.
 */
package com.nordenex.quwensdk.ui.base;

import com.nordenex.base.ui.BaseFragment2;

public abstract class BaseFragment extends BaseFragment2 {
}
