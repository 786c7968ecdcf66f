/*
 * Shows one list row holding a looping, self-advancing carousel of moments, each page with a text
 * and up to four images. bindData gives the pager a virtual page count of Integer.MAX_VALUE and
 * starts near the middle so the user can swipe both ways. It also starts a Timer that posts to the
 * Handler every six seconds, and the Handler moves the pager on. Dragging pauses this, and the
 * Handler cancels the timer once the row leaves the callback's visible range. The callback must be
 * set before bindData if any moment has media, and operate must be set before a page is clicked.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.ActionProviderHolder;
import com.nordenex.quwensdk.ui.widgets.WrapFakeViewPager;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.viewpagerindicator.FakeCirclePagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VisionItemHolder implements DynamicItemView {
    private DynamicItemCallback callback;
    private IDynamicOperate operate;

	private Context context;
	private View rootView;
	private WrapFakeViewPager viewPager;
	private FakeCirclePagerIndicator indicator;
	private int currentPage;
	private Timer autoScrollTimer;
	private boolean autoScrollEnabled;
	private int position;

	/**
	 * Built with the default constructor, so messages run on the looper of the thread that creates
	 * the holder. Pager changes posted from the Timer thread therefore run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				int first = callback.getFirstVisiblePosition();
				int end = callback.getLastVisiblePosition();
				// The row has scrolled out of view, so the timer stops. The message that triggered
				// this is still applied below.
				if (position < first || position > end) {
					autoScrollTimer.cancel();
				}
			}
			// A what of 1 scrolls with animation, and a what of 0 jumps without animation, as used
			// for the wrap-around reset.
			if (msg.what == 1) {
				viewPager.setCurrentItem(msg.arg1);
			} else if (msg.what == 0) {
				viewPager.setCurrentItem(msg.arg1, false);
			}
		}
	};

	public VisionItemHolder(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(R.layout.item_news_vision, null);
		viewPager = (WrapFakeViewPager) rootView.findViewById(R.id.viewpager);
		indicator = (FakeCirclePagerIndicator) rootView.findViewById(R.id.circlePageIndicator);
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void bindData(int position, DynamicListItemRespEntity entity) {
		if (entity.getModule().getMomentList().size() == 0) return;
		this.position = position;

		autoScrollEnabled = true;
		// Rounds the midpoint down to a multiple of the list size so the first moment shows first.
		// For 4 moments: Integer.MAX_VALUE / 2 = 1073741823, / 4 = 268435455, * 4 = 1073741820,
		// and 1073741820 % 4 = 0.
		currentPage = (Integer.MAX_VALUE / 2) / entity.getModule().getMomentList().size() * entity.getModule().getMomentList().size();
		viewPager.setAdapter(new VisionPagerAdapter(entity.getModule().getMomentList()));
		indicator.setViewPager(viewPager);
		viewPager.setCurrentItem(currentPage);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Log.e("ViewPager", "VisionPageSelected:" + arg0);
				// Keeps the page the timer task advances from.
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Auto-scroll stops only while the user drags and resumes once the pager settles
				// or goes idle.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					autoScrollEnabled = false;
				} else {
					autoScrollEnabled = true;
				}
			}
		});
		// A holder can be bound again. Cancelling the old timer keeps a single timer advancing
		// this pager.
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}
		autoScrollTimer = new Timer();
		// Runs on the Timer's own thread, first after six seconds and then every six seconds. It
		// reads the flags that the pager listener sets on the main thread.
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (autoScrollEnabled) {
					Message msg = new Message();
					// At either end of the virtual range it jumps back to Integer.MAX_VALUE / 2
					// instead of stepping past the end.
					if (currentPage <= 0) {
						msg.what = 0;
						msg.arg1 = (Integer.MAX_VALUE / 2);
					} else if (currentPage >= Integer.MAX_VALUE - 1) {
						msg.what = 0;
						msg.arg1 = (Integer.MAX_VALUE / 2);
					} else {
						msg.what = 1;
						msg.arg1 = currentPage + 1;
					}
					handler.sendMessage(msg);
				}
			}
		}, 6 * 1000, 6 * 1000);
	}

	/**
	 * Inflates one page view per moment up front and reuses these few views for every virtual
	 * position through getRealPosition.
	 */
	class VisionPagerAdapter extends PagerAdapter implements ActionProviderHolder {

		private List<View> pageViews = new ArrayList<>();
		private List<DynamicListItemRespEntity> entities;
		private IndicatorAdapter indicatorAdapter;

		public VisionPagerAdapter(List<DynamicListItemRespEntity> entities) {
			this.entities = entities;
			indicatorAdapter = new IndicatorAdapter();
			for (int i = 0; i < this.entities.size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_news_vision_page, null);
				final DynamicListItemRespEntity entity = this.entities.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes this page's own moment, together with the position of the whole
						// list row.
						operate.onOperate(IDynamicOperate.Operate.detail, entity, position);
					}
				});
				PhotoImageView pivVision1 = (PhotoImageView) view.findViewById(R.id.pivVision1);
				PhotoImageView pivVision2 = (PhotoImageView) view.findViewById(R.id.pivVision2);
				PhotoImageView pivVision3 = (PhotoImageView) view.findViewById(R.id.pivVision3);
				PhotoImageView pivVision4 = (PhotoImageView) view.findViewById(R.id.pivVision4);
				TextView txvVisionContent = (TextView) view.findViewById(R.id.txvVisionContent);
				txvVisionContent.setText(this.entities.get(i).getTitleOrContent());
				// Only the first four media entries fill an image slot, and the switch ignores any
				// beyond that. Each slot keeps the plain image URL and loads the suffixed one,
				// with the first slot using a different suffix from the rest.
				for (int j = 0; j < this.entities.get(i).getMediaSerials().size(); j++) {
					switch (j) {
						case 0:
							pivVision1.setTag(position);
							pivVision1.setUrl(DynamicImageUtil.getImageUrl(this.entities.get(i), 0));
							DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffix(this.entities.get(i), 0, "!s4"), callback.getScrollState(), callback, context, pivVision1);
							break;
						case 1:
							pivVision2.setUrl(DynamicImageUtil.getImageUrl(this.entities.get(i), 1));
							pivVision2.setTag(position);
							DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffix(this.entities.get(i), 1, "!s2"), callback.getScrollState(), callback, context, pivVision2);
							break;
						case 2:
							pivVision3.setUrl(DynamicImageUtil.getImageUrl(this.entities.get(i), 2));
							pivVision3.setTag(position);
							DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffix(this.entities.get(i), 2, "!s2"), callback.getScrollState(), callback, context, pivVision3);
							break;
						case 3:
							pivVision4.setUrl(DynamicImageUtil.getImageUrl(this.entities.get(i), 3));
							pivVision4.setTag(position);
							DynamicImageUtil.showImage(DynamicImageUtil.getImageUrlWithSuffix(this.entities.get(i), 3, "!s2"), callback.getScrollState(), callback, context, pivVision4);
							break;
					}
				}
				pageViews.add(view);
			}
		}

		@Override
		public int getCount() {
			// This virtual count is what makes endless swiping possible. The real count is given
			// by IndicatorAdapter.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One view serves many virtual positions, so it is detached from any current parent
			// before it is added, which avoids adding a view that already has a parent.
			View v = pageViews.get(getRealPosition(position));
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With two pages or fewer, the view for the destroyed position may be the same view
			// still shown at another kept position. Removing it would blank that page, so views
			// are left attached.
			if (pageViews.size() > 2) {
				container.removeView(pageViews.get(getRealPosition(position)));
			}
		}

		@Override
		public PagerAdapter getActionProvider() {
			// Exposes an adapter that reports the real number of moments instead of the virtual
			// count.
			return indicatorAdapter;
		}

		class IndicatorAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return pageViews == null ? 0 : pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return false;
			}
		}

		public int getRealPosition(int position) {
			// Maps a virtual position onto a real page. With 4 pages, 1073741825 % 4 = 1, which is
			// the second moment.
			return position % pageViews.size();
		}
	}

	@Override
	public void fillMedia(FrameLayout container, DynamicListItemRespEntity entity, int position) {
	}

	@Override
	public void setCallback(DynamicItemCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setItemClickListener(View.OnClickListener clickListener) {

	}

	@Override
	public void setOperate(IDynamicOperate operate) {
		this.operate = operate;
	}
}
