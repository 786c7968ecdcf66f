/*
 * Shows a full-screen dialog with two image buttons. The open button calls
 * AppDownloadHelper.openDownloadPage with this activity and the value 6, then cancels the dialog;
 * the close button only cancels it.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenex.quwensdk.AppDownloadHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.dialog.BaseLayoutDialogFragment;

public class RedPackageDialogFragment extends BaseLayoutDialogFragment {


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_red_package2, null);
    }

    @Override
    protected void bindViews(View contentView) {

        // Both size flags are set in bindViews, before the buttons are wired, so the dialog fills
        // the screen in both directions.
        setWidthFull(true);
        setHeightFull(true);

        initButtons(contentView);
    }


    private void initButtons(View contentView) {

        // Both views must exist in fragment_red_package2, because the listeners below are set
        // without null checks.
        openButton = (ImageView) contentView.findViewById(R.id.imv_btn_open);
        closeButton = (ImageView) contentView.findViewById(R.id.imv_btn_close);


        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The download page is opened before cancel, while getActivity still returns the
                // hosting activity.
                AppDownloadHelper.getInstance().openDownloadPage(getActivity(),6);
                getDialog().cancel();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
    }

    private ImageView openButton;
    private ImageView closeButton;

}
