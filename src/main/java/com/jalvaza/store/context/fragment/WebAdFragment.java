/*
 * Shows a discovery page of image tiles, where each tile opens a web page in a child
 * WebViewFragment inside this fragment. initData fills the tiles from the static adList, and when
 * that list is empty it first fetches it from the server on a background thread. showAdViews binds
 * each entry to the child view at the same index and stores the entry as that view's tag. onClick
 * reads the tag to pick the URL and title, swaps the menu button for a back button, disables the
 * drawer and registers backPressListener with the host. popWebFragment reverses those steps, and
 * webShowing lets onResume keep the menu hidden while a page is open.
 */
package com.jalvaza.store.context.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.FragmentHelper;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.entity.WebAdInfo;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.example.media.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.example.zzb.http.HttpCallback;
import com.example.zzb.http.HttpGetTask;

public class WebAdFragment extends com.jalvaza.launcher3d.baseview.BaseFragment implements
		View.OnClickListener {

	ImageView backButton;
	WebViewFragment webFragment;
	ImageView titleMenuView;
	private TextView titleView;

	/**
	 * Static, so every instance shares it and a recreated fragment reuses the entries already
	 * fetched instead of asking again. fetchAds clears it and refills it.
	 */
	public static List<WebAdInfo> adList = new ArrayList<WebAdInfo>();
	private boolean webShowing;
	private String titleText;

	/**
	 * Closes an open page on the system back key. It returns false while this fragment isn't
	 * visible, so the activity handles back itself.
	 */
	ShowWallpaperFragmentActivty.BackHandler backPressListener = new ShowWallpaperFragmentActivty.BackHandler() {
		@Override
		public boolean handleBack() {
			if (!isVisible()) {
				return false;
			}
			return popWebFragment();
		}
	};

	@Override
	protected void initViews() {
		titleView = (TextView) findView(R.id.textView1);

		ImageView img = (ImageView) findView(R.id.image_padding_ring);
		// Spacer sized to the status bar height, so the title row sits below the status bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(getActivity()));
		img.setLayoutParams(lp);
		backButton = (ImageView) findView(R.id.iv_back_fragment_new_web_ad);
		backButton.setOnClickListener(this);
		titleMenuView = (ImageView) findView(R.id.ring_top_title_menu);
		titleMenuView.setOnClickListener(this);

		// The four tiles share onClick. The WebAdInfo tags set in showAdViews decide which page
		// each tile opens.
		findView(R.id.iv_ringtone_fragment_web_ad).setOnClickListener(this);
		findView(R.id.iv_novelist_fragment_web_ad).setOnClickListener(this);
		findView(R.id.iv_entertainment_fragment_web_ad).setOnClickListener(this);
		findView(R.id.iv_comic_fragment_web_ad).setOnClickListener(this);
	}

	/**
	 * Pops the child page and restores the title, menu button and drawer. Any exception, such as a
	 * ClassCastException from a host that isn't ShowWallpaperFragmentActivty, makes it return
	 * false so the back key falls through.
	 */
	private boolean popWebFragment() {
		try {
			getChildFragmentManager().popBackStack();
			titleView.setText(titleText);
			if (titleMenuView != null) {
				titleMenuView.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
			}
			((ShowWallpaperFragmentActivty) getActivity())
					.menuDrawer.setMenuAble(true);
			webShowing = false;
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	protected void initData() {
		titleText =getString(R.string.tab_found) ;
		titleView.setText(titleText);
		// An empty list means nothing has been fetched in this process yet, or the last response
		// held no items, so the server is asked.
		if (adList.size() == 0) {
			fetchAds();
		} else {
			showAdViews();
		}
	}

	private void showAdViews() {
		ViewGroup parent = (ViewGroup) findView(R.id.ll_fragment_new_web_ad);
		// The container needs at least as many children as there are entries, because entry i goes
		// to child i. For example, 3 entries make children 0–2 visible, and only ImageView
		// children get the tag and image.
		int childCount = adList.size();
		for (int i = 0; i < childCount; i++) {
			WebAdInfo ad = adList.get(i);
			View v = parent.getChildAt(i);
			v.setVisibility(View.VISIBLE);
			if (v instanceof ImageView) {
				v.setTag(ad);
				ImageLoader.getInstance().load(ad.getImageUrl(),
						(ImageView) v);
			}
		}
	}

	private void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_web_ad;
	}

	@Override
	public void onClick(View v) {

		// A new WebViewFragment is built on every click, including menu and back clicks, but only
		// the default branch shows it.
		webFragment = new WebViewFragment();
		Object tag = v.getTag();
		// A tile's URL is stored statically on WebViewFragment before the new fragment is shown,
		// because that fragment loads currentUrl when it builds its view.
		if (tag != null && tag instanceof WebAdInfo) {
			WebAdInfo webAdInfo = (WebAdInfo) tag;
			WebViewFragment.setCurrentUrl(webAdInfo.getUrl());
			setTitle(webAdInfo.getName());
		} 
		switch (v.getId()) {
		case R.id.ring_top_title_menu:
			ShowWallpaperFragmentActivty.menuDrawer.toggle();
			break;
		case R.id.iv_back_fragment_new_web_ad:
			popWebFragment();
			break;

		// Any other clicked view is one of the tiles, so it opens the page and locks the drawer
		// while the page is shown.
		default:
			if (titleMenuView != null) {
				titleMenuView.setVisibility(View.INVISIBLE);
				backButton.setVisibility(View.VISIBLE);
			}
			if (getActivity() instanceof ShowWallpaperFragmentActivty)
				((ShowWallpaperFragmentActivty) getActivity())
						.menuDrawer.setMenuAble(false);
			webShowing = true;
			FragmentHelper.showFragment(getChildFragmentManager(), webFragment,
					R.id.fl_content_fragment_web_ad);

			// Registered after the page is shown, so the next back press pops it. WebViewFragment
			// swaps in its own handler once a link is followed.
			if (getActivity() instanceof ShowWallpaperFragmentActivty)
				((ShowWallpaperFragmentActivty) getActivity())
						.setBackHandler(backPressListener);
			break;
		}
	}

	@Override
	public void onPause() {
		// The menu button is made visible while paused, and onResume hides it again if a page is
		// still open.
		if (titleMenuView != null && titleMenuView.getVisibility() != View.VISIBLE) {
			titleMenuView.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (titleMenuView != null && webShowing) {
			titleMenuView.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	/**
	 * Builds the discovery request from the stored device and channel values, adds the user id
	 * when a user is cached, and runs it on a new thread.
	 */
	private void fetchAds() {
		String url = "http://api.store.example/wallpaper/default/discover"
				+ "?channelId=" + StorageConfig.channelId + "&imei="
				+ StorageConfig.deviceId + "&version="
				+ StorageConfig.versionName + ""
				+ StorageConfig.userId + "&is_user_int=" + StorageConfig.channelCode;
		if (LocalResourceCache.userInfo != null) {
			url += "&userId="+LocalResourceCache.userInfo.id;
		}
		HttpGetTask getModules = new HttpGetTask(url);
		getModules.setListener(new HttpCallback() {
			@Override
			public void onStart(int reason) {

			}

			@Override
			public void onSuccess(int statusCode, HttpResponse res) {
				try {
					// The body must be a JSON array of objects with url, icon and title strings.
					// Invalid JSON throws before adList is touched and leaves it as it was. A
					// missing key in any item leaves it empty, because it has already been
					// cleared.
					String str = EntityUtils.toString(res.getEntity(), "UTF-8");
					Logger.log("ring fragment --- > " + str);
					JSONArray array = new JSONArray(str);
					// Parsed into a local list first, and copied into adList only after every item
					// has succeeded.
					final List<WebAdInfo> ads = new ArrayList<WebAdInfo>();
					adList.clear();
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = array.getJSONObject(i);
						String targetUrl = item.getString("url");
						String iconUrl = item.getString("icon");
						String name = item.getString("title");
						ads.add(new WebAdInfo(name, targetUrl, iconUrl));
					}
					adList.addAll(ads);
					// Views are updated on the UI thread. If the fragment has been detached,
					// getActivity() is null, and the resulting exception is caught below, so the
					// tiles are not shown.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAdViews();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, so an empty adList makes the next initData fetch again.
			@Override
			public void onError(int statusCode, Exception e) {

			}
		});
		new Thread(getModules).start();
	}

}
