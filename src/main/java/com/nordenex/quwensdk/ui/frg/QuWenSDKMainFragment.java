/*
 * Builds the main entry screen. It inflates the layout and decides whether the red-package image
 * is visible, which depends on whether one specific app package is installed and on the caller's
 * flag. It then places a DiscoverFragment in the child container. Tapping the image shows
 * RedPackageDialogFragment as a child dialog and hides the image. setNeedShowRedPackage only takes
 * effect if it is called before init runs from onContentViewCreated.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.base.BaseFragment;
import com.nordenex.quwensdk.utils.ApkInstaller;

/**
 * 趣闻总入口 ： 趣闻主要入口页面，已经包装默认的发现页面
 */
public class QuWenSDKMainFragment extends BaseFragment {

    private ImageView mImvAdRedPackage;
    /**
     * Defaults to true; false forces the image hidden whatever the install check says.
     */
    private boolean mNeedShowRedPackage = true;

    public void setNeedShowRedPackage(boolean value) {
        mNeedShowRedPackage = value;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isLauncherStyle;

    public boolean isLauncherStyle() {
        return isLauncherStyle;
    }

    public void setLauncherStyle(boolean isLauncherStyle) {
        this.isLauncherStyle = isLauncherStyle;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qu_wen_sdk_main, null);
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        init(contentView);
    }


    private void init(View parentView) {
        mImvAdRedPackage = findView(parentView, R.id.imv_ad_red_package);

        // If that package is already installed the image is hidden, otherwise it is shown.
        if (ApkInstaller.isPackageInstalled(getContext(), "com.nordenex.hepaiandroid")) {
            mImvAdRedPackage.setVisibility(View.GONE);
        } else {
            mImvAdRedPackage.setVisibility(View.VISIBLE);
        }

        // Applied after the install check so a false flag always wins over it.
        if (!mNeedShowRedPackage) {
            mImvAdRedPackage.setVisibility(View.GONE);
        }

        mImvAdRedPackage.setOnClickListener(mOnClickListener);
        // 加入发现页面
        fragment = Fragment.instantiate(getContext(), DiscoverFragment.class.getName(), null);
        if (Helper.isNotNull(fragment)) {

            if (!fragment.isAdded()) {
                FragmentTransaction ft1 = getChildFragmentManager().beginTransaction();
                // replace removes whatever is in rel_container and tags the new fragment with its
                // class name; the transaction goes onto the child back stack.
                ft1.replace(R.id.rel_container, fragment, DiscoverFragment.class.getName());
                ft1.addToBackStack(null);
                ft1.commit();

            } else {
                FragmentTransaction ft1 = getChildFragmentManager().beginTransaction();
                ft1.show(fragment);
                ft1.commit();
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (R.id.imv_ad_red_package == viewId) {

                showRedPackageFragment();
                // Hidden after the dialog is shown so the image cannot open a second one; it stays
                // hidden until init runs again.
                mImvAdRedPackage.setVisibility(View.GONE);
            }
        }
    };

    private void showRedPackageFragment() {

        // Created with no arguments; the cast below holds because the class name passed is
        // RedPackageDialogFragment.
        Fragment fragment = Fragment.instantiate(getContext(), RedPackageDialogFragment.class.getName(), null);

        if (Helper.isNotNull(fragment)) {

            RedPackageDialogFragment completeInfoDialog = (RedPackageDialogFragment) fragment;
            completeInfoDialog.show(getChildFragmentManager(), RedPackageDialogFragment.class.getName());
        }
    }

    /**
     * Holds the DiscoverFragment created by the latest init call.
     */
    private Fragment fragment;

}
