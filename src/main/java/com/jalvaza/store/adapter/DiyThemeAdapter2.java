/*
 * Lists the user's own DIY themes: each row shows a preview through Universal Image Loader, the
 * name, the download count, the date and a status label, plus share, delete and publish-toggle
 * buttons. Every button and the icon carry the row's DiyThemeResource as their tag and share one
 * click listener, which is detached while a theme is packaging. The row view itself is tagged with
 * the theme id, and handleLoadedBitmap finds rows by an Integer tag equal to msg.arg1. setListView
 * must be called before any bitmap message arrives, because the handler looks up rows in listView.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.DiyThemeResource;
import com.jalvaza.store.model.Resource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class DiyThemeAdapter2 extends BaseResourceAdapter {
	private Context diyContext;
	private View.OnClickListener clickListener;
	private DisplayImageOptions displayOptions;

	private int pageType;

	public DiyThemeAdapter2(Context context, List<Resource> data,
			View.OnClickListener clickListener ,int pageType) {
		super(context, data);
		this.diyContext = context;
		this.clickListener = clickListener;
		this.pageType = pageType;
		// Loading, empty-URI and failure states all show the same placeholder; RGB_565 stores 2
		// bytes per pixel instead of 4 for ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.theme_loading)
				.showImageForEmptyUri(R.drawable.theme_loading)
				.showImageOnFail(R.drawable.theme_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setListView(AbsListView abslistView) {
		this.listView = abslistView;
	}

	/**
	 * Fills one theme row, reusing convertView when given; the caller's click listener receives
	 * the button or icon and reads the theme from its tag.
	 */
	public View createItemView(int position,final View convertView,ViewGroup parent) {


		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.user_diy_theme_item, null);
		}else{
			view = convertView;
			Object tag = view.getTag();
			if(tag!=null){
				Integer pic_id = (Integer) tag;
			}
		}
		
		DiyThemeResource item = (DiyThemeResource) getItem(position);
		View hiddenLine = view.findViewById(R.id.hidden_line);
		ImageView diy1 = (ImageView) view.findViewById(R.id.diy_theme_icon);
		TextView name1 = (TextView) view.findViewById(R.id.diy_theme_name);
		TextView down1 = (TextView) view.findViewById(R.id.diy_theme_downs);
		TextView time1 = (TextView) view.findViewById(R.id.diy_theme_date);
		TextView current_state = (TextView) view.findViewById(R.id.current_state);
		Button share = (Button) view.findViewById(R.id.share);
		Button delete = (Button) view.findViewById(R.id.delete);
		Button sold_out = (Button) view.findViewById(R.id.sold_out);
		// The shared listener tells rows apart only by these tags, so each must be reset on every
		// bind.
		share.setTag(item);
		delete.setTag(item);
		sold_out.setTag(item);
		diy1.setTag(item);
		// while the theme is being packaged (status 2) the item is not clickable
		if(item.status!=2) {
			share.setOnClickListener(clickListener);
			delete.setOnClickListener(clickListener);
			sold_out.setOnClickListener(clickListener);
			diy1.setOnClickListener(clickListener);
		}else{
			share.setOnClickListener(null);
			delete.setOnClickListener(null);
			sold_out.setOnClickListener(null);
			diy1.setOnClickListener(null);
		}

		// Nothing here makes the line visible again: pageType 100 hides it on every row, otherwise
		// only position 0 leaves its visibility as found.
		if(pageType == 100) {
			hiddenLine.setVisibility(View.GONE);
		}else if(position != 0) {
			hiddenLine.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(item.preview_0, diy1,displayOptions);
		name1.setText(item.resourceName);
		// The download count and creation date are prefixed with Chinese labels for downloads and
		// date.
		down1.setText("下载：" + item.downNum);
		time1.setText("日期：" + item.create_at);
			bindStatus(item, current_state, sold_out);


		// Integer tag of the theme id, matched by findViewWithTag in handleLoadedBitmap.
		view.setTag(item.id);
		return view;
	}

	/**
	 * Status 0 shows a gray private label and offers making it public; status 1 shows the review
	 * outcome from examine (0 pending, 1 public, 2 rejected) and offers making it private; status
	 * 2 shows packaging and leaves the button text as it was. Any other status or examine value
	 * leaves the previous texts, which on a recycled row belong to another theme.
	 */
	public void bindStatus(DiyThemeResource item, TextView current_state, Button sold_out) {

		if (item.status == 0) {
			current_state.setText("已保密");
			current_state.setTextColor(Color.rgb(153, 153, 153));
			sold_out.setText("公开");
		} else if (item.status == 1) {
			if (item.examine == 0) {
				current_state.setText("审核中");
				current_state.setTextColor(Color.rgb(254, 179, 121));
			} else if (item.examine == 1) {
				current_state.setText("已公开");
				current_state.setTextColor(Color.rgb(61, 184, 201));
			} else if (item.examine == 2) {
				current_state.setText("审核未通过");
				current_state.setTextColor(Color.rgb(254, 179, 121));
			}
			sold_out.setText("保密");
		} else if (item.status == 2) {
			current_state.setText("打包中");
			current_state.setTextColor(Color.rgb(254, 179, 121));
		}

	}

	@Override
	public void handleLoadedBitmap(Message msg) {
		// Only messages whose what is 10086 are handled. arg1 serves both as the cache key and as
		// the row tag, and it is cached even when the bitmap is null.
		if (msg.what == 10086) {
			int position = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(position, bitmap);
			cancelTask(position);
			// findViewWithTag compares with equals, so the autoboxed int matches the Integer set
			// by setTag.
			View view = listView.findViewWithTag(position);
			if (view != null && bitmap != null) {
				((ImageView) view.findViewById(R.id.diy_theme_icon)).setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Cancels each loader but, unlike cancelTask, does not remove it from loadManager; the map is
	 * emptied afterwards.
	 */
	public void cancelAllTasks(){
		for (Map.Entry<Integer, BitmapLoader> task : pendingTasks.entrySet()) {
			Integer key = task.getKey();
			BitmapLoader loader = task.getValue();
			loader.cancel();
		}
		pendingTasks.clear();
	}
}
