/*
 * Builds list rows for DIY theme resources, each showing an icon, a name, a download count and a
 * date, and sends taps on the share button or the icon to a listener the caller supplies. Each row
 * view is tagged with the id of the resource it last showed. createItemView compares that tag with
 * the new item to decide whether to keep the icon, cancel the old load, or start a BitmapLoader.
 * Started loaders are kept in the inherited pendingTasks map. handleLoadedBitmap caches the
 * result, drops the task, and finds the row again by its tag in the list view given to
 * setListView.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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

import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class DiyThemeAdapter extends BaseResourceAdapter{

	private Context context;
	private View.OnClickListener clickListener;
	public DiyThemeAdapter(Context context, List<Resource> resources,
			View.OnClickListener clickListener) {
		super(context, resources);
		this.context = context;
		this.clickListener = clickListener;
	}

	/**
	 * Must be called before any bitmap message arrives, because handleLoadedBitmap looks rows up
	 * through this view.
	 */
	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		// -1 means the row had no earlier resource, which is the case for a freshly inflated or
		// untagged view.
		int curRecordForItem = -1;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.other_user_diy_theme_item, null);
		} else {
			Object holder = convertView.getTag();
			if (holder != null) {
				curRecordForItem = (Integer) holder;
			}
		}
		DiyThemeResource result = (DiyThemeResource) getItem(position);
		View topLine = convertView.findViewById(R.id.top_line);
		ImageView themeIcon = (ImageView)convertView.findViewById(R.id.other_diy_theme_icon);
		TextView themeName = (TextView) convertView.findViewById(R.id.other_diy_theme_name);
		TextView theme_downs = (TextView)convertView.findViewById(R.id.other_diy_theme_downs);
		TextView theme_date = (TextView)convertView.findViewById(R.id.other_diy_theme_date);
		Button share = (Button) convertView.findViewById(R.id.other_share);
		// Both tappable views carry the resource as their tag, so one shared listener can read
		// which item was tapped.
		share.setTag(result);
		themeIcon.setTag(result);
		share.setOnClickListener(clickListener);
		themeIcon.setOnClickListener(clickListener);
		// Only the first row shows the top line, and recycled views need it set either way.
		if(position != 0) {
		topLine.setVisibility(View.GONE);
		} else {
		topLine.setVisibility(View.VISIBLE);
		}
		// When the row now shows a different resource, the loader for the previous id is cancelled
		// first. The cached icon is then shown, or a placeholder while a new load starts. A load
		// starts only when none is pending for this id, so scrolling back does not queue
		// duplicates.
		if (curRecordForItem != result.id) {
			if (curRecordForItem != -1) {
				cancelTask(curRecordForItem);
			}
			int bid = result.id;
			Bitmap bitmap = getCachedBitmap(bid);

			if (bitmap != null) {
				themeIcon.setImageBitmap(bitmap);
			} else {
				if (pendingTasks.get(bid) == null) {
					themeIcon.setImageResource(R.drawable.theme_loading);
					startLoad(context,bid, result.id,result.preview_0, handler);
				}
			} 
		} else {
			Bitmap bitmap = getCachedBitmap(result.id);
			themeIcon.setImageBitmap(bitmap);
		}
		themeName.setText(result.resourceName);
		theme_downs.setText("下载："+result.downNum);
		theme_date.setText("日期："+result.create_at);
		// The row is tagged with the id last, so the next reuse and handleLoadedBitmap can match
		// it.
		convertView.setTag(result.id);
		return convertView;
	}
	
	@Override
	public void handleLoadedBitmap(Message msg) {
		// Only messages whose what is 10086 are handled here, and arg1 is the id used both as the
		// loader key and as the row tag.
		if (msg.what == 10086) {
			int bid = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(bid, bitmap);
			// The task is removed even when the bitmap is null, and the row is updated only if a
			// view with that tag is still in the list.
			cancelTask(bid);
			View itemView = listView.findViewWithTag(bid);
			if (itemView != null && bitmap != null) {
				((ImageView) itemView.findViewById(R.id.other_diy_theme_icon)).setImageBitmap(bitmap);
			}

		}
	}
	

	private void startLoad(Context c, int bid, int resourceId, String urlPrefix,
			Handler handler) {
		// The loader is put in pendingTasks before it runs, so later createItemView calls for the
		// same id see it as pending and do not start another.
		BitmapLoader bl = new BitmapLoader(c, bid, resourceId, 1, urlPrefix, handler);
		pendingTasks.put(bid, bl);
		loadManager.execute(bl);
	}

	/**
	 * Each loader is cancelled and the map is then cleared, so createItemView can load every id
	 * again.
	 */
	public void cancelAllLoads() {
		Set<Entry<Integer, BitmapLoader>> set = pendingTasks.entrySet();
		Iterator<Entry<Integer, BitmapLoader>> it = set.iterator();
		while (it.hasNext()) {
			Entry<Integer, BitmapLoader> entry = it.next();
			entry.getKey();
			entry.getValue().cancel();
		}
		pendingTasks.clear();
	}
	

}
