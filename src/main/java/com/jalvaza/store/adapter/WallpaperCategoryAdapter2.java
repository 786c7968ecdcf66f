/*
 * Shows wallpaper category rows, each with a title, a cover image loaded through
 * ImageDisplayHelper, and a strip of up to four sub-category labels. Every label shares the click
 * listener given to the constructor, and its tag holds its index in the sub-category array.
 * Bitmaps that arrive as handler messages are cached and then set on the matching visible row,
 * which is found by tag. attachToListView must be called before any image message is handled,
 * because handleImageMessage searches the stored listView.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperSubClassCategory;
import com.jalvaza.store.model.WallpaperSubclassResource;

import java.util.List;

public class WallpaperCategoryAdapter2 extends ImageCacheAdapter {

	private Context context;
	public static int TYPE_ONE = 0;
	public static int TYPE_TWO = 1;
	public static int TYPE_THREE = 2;
	private int type;
	private View.OnClickListener clickListener;

	public WallpaperCategoryAdapter2(Context context, List<Resource> res,
			int type, View.OnClickListener clickListener) {
		super(context, res);
		this.context = context;
		this.type = type;
		this.clickListener = clickListener;

	}

	/**
	 * Stores the list that handleImageMessage searches. When it is a ListView, an empty ImageView
	 * 50dp tall (converted to pixels by DensityUtil) is added as a footer, leaving blank space
	 * below the last row.
	 */
	public void attachToListView(AbsListView listView) {
		this.listView = listView;

		if (this.listView instanceof ListView) {

			ImageView child = new ImageView(this.listView.getContext());
			child.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtil
							.dip2px(context, 50)));
			((ListView) this.listView).addFooterView(child);
		}
	}

	@Override
	public void handleImageMessage(Message msg) {
		// Only messages whose what is 10086 are handled. arg1 carries the cache index and obj the
		// bitmap.
		if (msg.what == 10086) {
			int index = msg.arg1;

			Bitmap bm = (Bitmap) msg.obj;

			// 缓存图片
			cacheBitmap(index, bm);

			cancelLoad(index);

			// findViewWithTag matches on the boxed index, so the icon is set only if a view with
			// that tag is still on screen. Otherwise the bitmap lives on only in the cache.
			View v = listView.findViewWithTag(index);
			if (v != null) {
				ImageView iv = (ImageView) v.findViewById(R.id.item_icon);
				iv.setImageBitmap(bm);
			}

		}
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup root) {

		View row = null;
		if (convertView == null) {
			row = inflater.inflate(R.layout.wallpaper_category_item, null);
		} else {
			row = convertView;
		}

		WallpaperSubclassResource res = (WallpaperSubclassResource) getItem(position);

		LinearLayout parentll = (LinearLayout) row
				.findViewById(R.id.ll_tv_item_wallpaper_category);
		LinearLayout sub_item = (LinearLayout) row
				.findViewById(R.id.describe_layout);

		ImageView icon = (ImageView) row.findViewById(R.id.item_icon);

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(res.className);

		View bottom_view = row.findViewById(R.id.bottom_view);

		View v = null;
		// The strip's tag is the row position, while each label inside it is tagged with its own
		// sub-category index.
		sub_item.setTag(position);
		if (res.subClass == null) {
			sub_item.setVisibility(View.GONE);
		} else {
			sub_item.setVisibility(View.VISIBLE);
			// The strip always holds four slots. A missing child is inflated and appended once,
			// and later binds reuse it. For example, with a subClass of length 2, slots 0 and 1
			// show names and get tags 0 and 1, and slots 2 and 3 are hidden.
			for (int i = 0; i < 4; i++) {
				if (sub_item.getChildAt(i) == null) {
					v = inflater.inflate(R.layout.describe_item, null);
					sub_item.addView(v);
				} else {
					v = sub_item.getChildAt(i);
				}
				if (i < res.subClass.length) {
					v.setVisibility(View.VISIBLE);
					TextView describe = (TextView) v
							.findViewById(R.id.describe);
					describe.setText(res.subClass[i].class_name);
					v.setTag(i);
					v.setOnClickListener(clickListener);
				} else {
					v.setVisibility(View.GONE);
				}

			}

		}

		// 加载大图
		int index = Integer.parseInt(res.classId) + 1000;

		Logger.log("wallpaper category url --- > " + res.picUrl);
		// The cover is handed straight to ImageDisplayHelper with a final argument of 1. The
		// tag-based message path is not used here.
		ImageDisplayHelper.loadImage(context, res.picUrl, icon, 1);

		return row;
	}
}
