/*
 * Shows the content-feed SDK's main fragment inside a plain frame, nesting it through the child
 * fragment manager so the SDK page is created and restored along with this tab.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenex.quwensdk.ui.frg.QuWenSDKMainFragment;

/**
 * The "趣闻" tab: hosts the content-feed SDK's entry fragment.
 */
public class InterestWebFragment extends Fragment {

    private static final String KEY_CONTAINER_ID = "container_id";

    private int mContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID, mContainerId);
        }
        // The frame's id is generated once and kept across recreation through the saved state,
        // because the child fragment manager puts a restored child back into a container with the
        // same id.
        if (mContainerId == 0) {
            mContainerId = View.generateViewId();
        }
        frame.setId(mContainerId);
        return frame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String tag = QuWenSDKMainFragment.class.getName();
        // Looking up the tag first avoids adding a second SDK fragment when the child manager has
        // already restored one.
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            QuWenSDKMainFragment fragment = new QuWenSDKMainFragment();
            getChildFragmentManager().beginTransaction().replace(mContainerId, fragment, tag).commit();
        }
    }
}
