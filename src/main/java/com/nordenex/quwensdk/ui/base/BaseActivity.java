/*
 * Gives the SDK's activities a shared abstract base that adds nothing to BaseActivity2.
 */
package com.nordenex.quwensdk.ui.base;

import com.nordenex.base.ui.BaseActivity2;

public abstract class BaseActivity extends BaseActivity2 {
}
