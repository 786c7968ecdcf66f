/*
 * Shows the guide's welcome page from a fixed layout; it keeps no state, so onHide has nothing to
 * do.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.callback.PageCallback;

/**
 * 引导第一页: 欢迎页
 */
public class GuideFirstFragment extends Fragment implements PageCallback {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		return inflater.inflate(R.layout.guide_first_fragment, container, false);
	}

	@Override
	public void onHide() {
	}
}
