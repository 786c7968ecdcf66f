/*
 * Second page of the guide: shows a recommended resource's picture and name with a download
 * checkbox. The box's state is passed to the GuideViewController, both when the view is built and
 * whenever the box changes. onHide clears the picture when the guide hides the page.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.GuideViewController;
import com.jalvaza.store.callback.PageCallback;
import com.jalvaza.store.model.Resource;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 引导第二页: 推荐的应用 (图片和名称); 勾选时离开引导后自动下载它
 */
public class GuideSecondFragment extends Fragment implements PageCallback {

	private Resource resource;
	private GuideViewController controller;
	private ImageView picView;

	/**
	 * Must be called before onCreateView for the name, picture and controller to take effect.
	 */
	public void setResourceAndCallback(Resource resource, GuideViewController controller) {
		this.resource = resource;
		this.controller = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_second_fragment, container, false);
		picView = (ImageView) view.findViewById(R.id.iv_guide_second_pic);
		TextView nameView = (TextView) view.findViewById(R.id.tv_guide_second_name);
		CheckBox downloadBox = (CheckBox) view.findViewById(R.id.cb_guide_second_download);
		// Without a resource, the name and picture stay as the layout sets them.
		if (resource != null) {
			nameView.setText(resource.resourceName);
			ImageLoader.getInstance().displayImage(resource.pic, picView);
		}
		if (controller != null) {
			// Brings the controller in line with the box's initial state before any change is
			// made.
			controller.setEnabled(downloadBox.isChecked());
		}
		downloadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (controller != null) {
					controller.setEnabled(isChecked);
				}
			}
		});
		return view;
	}

	@Override
	public void onHide() {
		// picView is null until the view has been created; afterwards the view drops its drawable.
		if (picView != null) {
			picView.setImageDrawable(null);
		}
	}
}
