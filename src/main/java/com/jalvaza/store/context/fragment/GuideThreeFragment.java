/*
 * Shows the last guide page. Its enter button asks the GuideViewController passed to setCallback
 * to hide the guide. onHide does nothing here.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.GuideViewController;
import com.jalvaza.store.callback.PageCallback;

/**
 * 引导最后一页: "立即体验" 关闭引导
 */
public class GuideThreeFragment extends Fragment implements PageCallback {

	private GuideViewController controller;

	public void setCallback(GuideViewController controller) {
		this.controller = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_three_fragment, container, false);
		view.findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller may never have been set, so the click is ignored when setCallback
				// was not called before the button is tapped.
				if (controller != null) {
					controller.hideGuide();
				}
			}
		});
		return view;
	}

	@Override
	public void onHide() {
	}
}
