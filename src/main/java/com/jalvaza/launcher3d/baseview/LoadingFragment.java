/*
 * Fragment base that inflates getLayoutId without attaching it to the container, then calls
 * initViews, initData and refresh in that order before returning the view; the last two are empty
 * hooks by default.
 */
package com.jalvaza.launcher3d.baseview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadingFragment extends Fragment {

	private ProgressDialog progressDialog;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(getLayoutId(), container, false);

		initProgressDialog();

		initViews();

		initData();

		refresh();

		return rootView;
	}
	
	/**
	 * This is only valid once onCreateView has set rootView, and the unchecked cast fails at the
	 * caller if the type is wrong.
	 */
	protected <T extends View>T findView(int id){
		return (T) rootView.findViewById(id);
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
	}

	protected abstract void initViews();

	protected void initData() {
	}

	protected void refresh() {
	}

	protected abstract int getLayoutId();
}
