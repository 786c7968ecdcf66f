package com.nordenex.base.toolbar;

import android.content.Intent;

/**
 * What a fragment of the base library may ask of the activity hosting it.
 */
public interface FragmentInteractionListener {

    void fragmentBackPressed();

    void fragmentBackPressed(boolean isUseActivity);

    void switchToActivity(Class<?> cls, Intent intent, boolean isClearHistory);
}
