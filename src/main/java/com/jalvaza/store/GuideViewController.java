/*
 * Runs the first-launch guide: a ViewPager of two or three fragment pages with a dot indicator, a
 * bottom image that swings on each page change, and an optional page recommending one app, which
 * is downloaded automatically when the guide is hidden. The constructor starts fetching the
 * recommendation list. setupViews must be called afterwards, and the middle page appears only if a
 * not-yet-installed app was found by then. hideGuide closes the guide, starts the recommended
 * download when enabled, and tells each page it was hidden.
 */
package com.jalvaza.store;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.callback.PageCallback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.fragment.GuideFirstFragment;
import com.jalvaza.store.context.fragment.GuideSecondFragment;
import com.jalvaza.store.context.fragment.GuideThreeFragment;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.PageIndicator;
import com.jalvaza.store.view.PreviewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 * 
 * 
 */
public class GuideViewController{
	
	
	ViewPager viewPager;
	/**
	 * The first fetched resource whose package is not installed; stays null when the fetch has not
	 * finished, failed, or every listed app is installed.
	 */
	private Resource recommendedResource;
	PageIndicator slideIndicator;
	private PreviewPager pointIndicator;
	private FragmentActivity activity;
	private ImageView bottomImage;
	private List<Fragment> fragments;
	private View rootView;
	private boolean loading = false;
	/**
	 * When false, hideGuide skips the automatic download.
	 */
	private boolean enabled = true;
	/**
	 * Last selected page, compared with the new position to choose the swing direction.
	 */
	private int currentPage = 0;
	/**
	 * True from the start of a swing until its return animation ends; page changes during that
	 * time still move the dots but start no new swing.
	 */
	boolean rotating = false;
	boolean autoRotate = true;
	
	/**
	 * Starts the fetch before any view exists. A result arriving after setupViews has run still
	 * sets recommendedResource, and hideGuide will download it, but the middle page is not added.
	 */
	public GuideViewController(FragmentActivity activity,View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		loadRecommendation();
	}

	public void setupViews(){
		pointIndicator = (PreviewPager) rootView.findViewById(R.id.page_control);
		bottomImage = (ImageView) rootView.findViewById(R.id.bottom_2);
		
		fragments = new ArrayList<Fragment>();
		fragments.add(new GuideFirstFragment());
		// The recommendation page is included only if the fetch has already picked a resource, so
		// the guide has 2 or 3 pages.
		if (recommendedResource != null) {
			GuideSecondFragment second = new GuideSecondFragment();
			second.setResourceAndCallback(recommendedResource, this);
			fragments.add(second);
		}
		GuideThreeFragment third = new GuideThreeFragment();
		third.setCallback(this);
		fragments.add(third);
		
		pointIndicator.setPointDrawables(R.drawable.guide_point_normal, R.drawable.guide_point_select);
		pointIndicator.setSeparation(5);
		pointIndicator.setTotalItems(fragments.size());
		
		GuidePagerAdapter adapter = new GuidePagerAdapter(activity.getSupportFragmentManager());
		viewPager = (ViewPager) rootView.findViewById(R.id.slide_guide_viewPager);
		viewPager.setAdapter(adapter);
		
		// On API 11 and up, a PageIndicator is added to the layout and the page listener is
		// registered on it; older releases listen on the ViewPager directly and get no swing
		// animation.
		if (Build.VERSION.SDK_INT >= 11) {
			LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			slideIndicator = new PageIndicator(activity);
			slideIndicator.setLayoutParams(params0);
			((ViewGroup)rootView.findViewById(R.id.layout)).addView(slideIndicator);
			// Three pages means the recommendation page is present and the indicator keeps its
			// default colors; with two pages it is given the two explicit colors.
			if (fragments.size() == 3) {
				slideIndicator.setViewPager(viewPager);
			} else {
				slideIndicator.setViewPager(viewPager, 0xff68d0eb,
						0xffff8080);
			}
			
			slideIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
					// A move to a higher index swings one way: 0 to 1 calls rotateIndicator(true),
					// which rotates 0 to -38 degrees. Moving back, or reselecting the same page,
					// swings the other way.
					if (position - currentPage > 0) {
						rotateIndicator(true);
					} else {
						rotateIndicator(false);
					}
					currentPage = position;
					pointIndicator.setCurrentItem(position);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					pointIndicator.setCurrentItem(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	/**
	 * Serves pages directly from fragments, so the list must be complete before setAdapter is
	 * called in setupViews.
	 */
	public class GuidePagerAdapter extends FragmentStatePagerAdapter {
		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	  
    /**
     * Uses the shared ShowWallpaperFragmentActivty.requestQueue and treats a successful result as
     * a ResourceList; a null success result is ignored and leaves loading set.
     */
    private void loadRecommendation() {
    	loading = true;
    	UserInfoApi.ResultCallback callback = new UserInfoApi.ResultCallback() {
			
			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					loading = false;
					onRecommendationsLoaded(((ResourceList) t).list);
				}
			}
			
			@Override
			public void onError(VolleyError arg0) {
				loading = false;
			}
		};
		StoreApi.fetchAllCached(ShowWallpaperFragmentActivty.requestQueue, ResourceList.class, callback);
	}
    /**
     * Picks the first resource whose packageName is not installed; with [A installed, B not, C
     * not] it picks B and stops. It then asks ImageLoader to load that resource's picture with no
     * listener, so the load starts before the page is shown.
     */
    private void onRecommendationsLoaded(List<Resource> resources) {
    	if (resources != null) {
    		for (int i = 0; i < resources.size(); i++) {
    			Resource r = resources.get(i);
    			if (!SystemUtils.isAppInstalled(activity, r.packageName)) {
    				recommendedResource = resources.get(i);
    				break;
    			}
    		}
    		
    		if (recommendedResource != null) {
    			ImageLoader.getInstance().loadImage(recommendedResource.pic,
    					(com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
    		}
		}
	}
    
    /**
     * Requires setupViews to have run, since fragments is iterated here, and every page must
     * implement PageCallback because each one is cast to it.
     */
    @SuppressLint("NewApi")
	public void hideGuide() {
    	ShowWallpaperFragmentActivty.getInstance().menuDrawer.setMenuAble(true);
    	rootView.setVisibility(View.GONE);
    	startRecommendedDownload();
    	for (Fragment fragment : fragments) {
    		((PageCallback) fragment).onHide();
		}
	}
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
	}
    
    /**
     * Runs only when enabled and a recommendation exists. The resource's classOne is overwritten
     * with a fixed value, and the task is stored under resourceId in both LocalResourceCache maps
     * before TaskExecutor runs it.
     */
    private void startRecommendedDownload(){
    	if (enabled && recommendedResource != null) {
    		// 自动下载推荐的应用
    		recommendedResource.classOne = 50097;
    		DownloadTask task = DownloadTaskFactory.createAppTask(activity, recommendedResource,true);
    		LocalResourceCache.itemCache.put(recommendedResource.resourceId, task);
    		LocalResourceCache.resourceMap.put(recommendedResource.resourceId, recommendedResource);
        	TaskExecutor.getInstance().execute(task);
		}
    }
    
    /**
     * Ignored while a swing is in progress; rotating is reset only by the return animation in
     * rotateView.
     */
    private void rotateIndicator(boolean down) {
		if (!rotating) {
			rotating = true;
			
			if (down) {
				rotateView(bottomImage, 0, -38);
			} else {
				rotateView(bottomImage, 0, 38);
			}
		}
	}
    
    /**
     * Chains two animations, from→to and then, when that ends, -to→-from; rotateView(v, 0, -38)
     * runs 0 to -38 and then 38 to 0, each for 500 ms.
     */
    private void rotateView(final View view, final float from, final float to) {
		RotateAnimation rotation = createRotation(from, to);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 旋转结束后再旋转返回
				RotateAnimation rotation = createRotation(-to, -from);
				rotation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						rotating = false;
					}
				});
				view.startAnimation(rotation);
			}
		});
		
		view.startAnimation(rotation);
	}

	/**
	 * The pivot is the view's horizontal center and 2.9 times its height below its top edge, so
	 * the image swings about a point beneath itself instead of spinning in place.
	 */
	private RotateAnimation createRotation(float from, float to) {
		RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 2.9f);
		rotation.setDuration(500);
		return rotation;
	}
}
