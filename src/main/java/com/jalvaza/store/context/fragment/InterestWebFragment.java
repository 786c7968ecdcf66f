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

    private int mContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        mContainerId = View.generateViewId();
        frame.setId(mContainerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String tag = QuWenSDKMainFragment.class.getName();
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            QuWenSDKMainFragment fragment = new QuWenSDKMainFragment();
            getChildFragmentManager().beginTransaction().replace(mContainerId, fragment, tag).commit();
        }
    }
}
