/*
 * Shows wallpaper topic rows with a name, an info line and a cover image. The last row also
 * reveals a bottom view. Each row's root view is tagged with the resource id plus 10000.
 * getItemView compares this tag with the recycled row's old tag to decide whether the image must
 * change, and handleImageMessage uses it to find the row when a bitmap arrives. Images come from
 * the inherited cache when present, and otherwise from ImageDisplayHelper when no load task is
 * recorded for that index.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;

import java.util.List;

public class WallpaperTopicAdapter extends ImageCacheAdapter {

	private Context context;

	public WallpaperTopicAdapter(Context context, List<Resource> res) {
		super(context, res);
		this.context = context;
	}

	public void attachToListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public void handleImageMessage(Message msg) {
		if (msg.what == 10086) {
			int index = msg.arg1;

			Bitmap bm = (Bitmap) msg.obj;

			// 缓存图片
			cacheBitmap(index, bm);

			cancelLoad(index);

			View v = listView.findViewWithTag(index);
			// A row that has scrolled away, or a null bitmap, stops here. The bitmap has still
			// gone through the cache and cancel calls above.
			if (v == null || bm == null) {
				return;
			}
			ImageView iv = (ImageView) v.findViewById(R.id.item_icon);
			iv.setImageBitmap(bm);
		}
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup root) {

		View row = null;
		// -1 marks a freshly inflated row that has shown no image yet.
		int curTag = -1;

		if (convertView == null) {
			row = inflater.inflate(R.layout.wallpaper_topic_item, null);
		} else {
			row = convertView;
			Object tagValue = row.getTag();
			if (tagValue != null) {
				// 正在显示上一个 图片的View。
				curTag = (Integer) tagValue;
			}

		}

		WallpaperResource res = (WallpaperResource) getItem(position);

		ImageView icon = (ImageView) row.findViewById(R.id.item_icon);

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(res.name);

		TextView describe = (TextView) row.findViewById(R.id.describe);
		describe.setText(res.info);

		View bottom_view = row.findViewById(R.id.bottom_view);

		// 唯一标识
		int curId = res.id;
		int index = curId + 10000;
		// For example, a recycled row that last showed id 5 (tag 10005) and now binds id 7 (index
		// 10007): the tags differ, so the pending load for 10005 is cancelled and the new image is
		// fetched. If the tags match, only the cached bitmap is set again, and the bottom view
		// keeps its earlier visibility.
		if (curTag != index) {
			// 新一个View将要显示新一个图片。

			// 断开 上一个 View 和网络图片之间的联系
			if (curTag != -1) {
				this.cancelLoad(curTag);
			}

			// 加载大图
			Bitmap bm = getCachedBitmap(index);

			if (bm != null) {
				// 如果图片已经被缓存，立即显示缓存图片
				icon.setImageBitmap(bm);
			} else {

				// loadTasks is keyed by the same index. A new load starts only when no task is
				// recorded, which avoids duplicate requests for one image.
				if (this.loadTasks.get(index) == null) {// 如果没有该任务，则重新加载
					System.out.println("mWorkers：" + root.getChildCount()
							+ " ,  " + position);

					ImageDisplayHelper.loadImage(context, res.img_url, icon,
							0);
				}

			}

			// 是否是最后一个Item，若是最后一个则显示底部的View,用于显示listView 最后的效果。
			if (position >= getCount() - 1) {
				bottom_view.setVisibility(View.VISIBLE);
			} else {
				bottom_view.setVisibility(View.GONE);
			}

		} else {
			// 复用了Item的图片
			Bitmap bm = getCachedBitmap(index);
			if (bm != null) {
				icon.setImageBitmap(bm);
			}
		}

		// The tag is written after the comparison, so the next reuse of this row compares against
		// the current index.
		row.setTag(index);

		return row;
	}
}
