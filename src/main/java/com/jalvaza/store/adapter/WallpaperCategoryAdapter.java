/*
 * Lays out wallpaper subcategories two to a row: row n maps to resource indexes 2n and 2n+1, and
 * the second box is hidden when no item is left for it. Names and cover images are filled in on
 * every call through ImageDisplayHelper. Both boxes share one click listener and are tagged with
 * their absolute resource index. handleImageMessage caches a delivered bitmap under its index,
 * drops its load, and sets it on the view tagged with that index, painting a light grey background
 * when the bitmap is null.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperSubclassResource;

import java.util.List;

public class WallpaperCategoryAdapter extends ImageCacheAdapter{

	private Context context;

	private View.OnClickListener clickListener;
	
	private boolean hasLoaded = false;
	
	private int categoryId;

	public WallpaperCategoryAdapter(Context context,
			List<Resource> resources, int categoryId, View.OnClickListener clickListener) {
		super(context, resources);
		this.context = context;
		this.clickListener = clickListener;
		this.categoryId = categoryId;
		Logger.log("new wallpaper category --- > "+ categoryId + " " + resources.size());
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public void handleImageMessage(Message msg) {
		if (msg.what == 10086) {
			// arg1 here is a resource index, matching the tags set on the boxes in getItemView.
			int position = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(position, bitmap);
			cancelLoad(position);
			ImageView cover = (ImageView) listView.findViewWithTag(position);
			if (cover != null) {
				if (bitmap != null) {
					cover.setImageBitmap(bitmap);
				} else {
					// A failed load leaves a flat grey fill instead of an image.
					cover.setBackgroundColor(Color.parseColor("#ececec"));
				}
			}
		}
	}
	

	// Two categories are shown per row
	@Override
	public int getCount() {
		// Rounds up: 5 resources give 3 rows with one item in the last, 4 give 2, and 0 give 0.
		int size = resources.size();
		if(size % 2 == 0) {
			return size/2;
		}else {
			return size/2+1;
		} 
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// The row is not tagged with an id, so every call binds both boxes again from scratch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_wallpaper_category, null);
		}
		
		WallpaperSubclassResource result_1 = (WallpaperSubclassResource) getItem(position*2);
		WallpaperSubclassResource result_2 = null;
		// The second slot is filled only when index 2n+1 is in range: for row 2 of 5 resources,
		// only index 4 exists.
		if((position*2+1)<resources.size()){
			result_2 = (WallpaperSubclassResource) getItem(position*2+1);
		}
		View v1 = convertView.findViewById(R.id.store_item_wallpaper_box_1);
		View v2 = convertView.findViewById(R.id.store_item_wallpaper_box_2);
		ImageView category_icon_1 = (ImageView)convertView.findViewById(R.id.store_item_wallpaper_cover_1);
		ImageView category_icon_2 = (ImageView)convertView.findViewById(R.id.store_item_wallpaper_cover_2);
		TextView category_name_1 = (TextView)convertView.findViewById(R.id.tv_name_wallpaper_category_1);
		TextView category_name_2 = (TextView)convertView.findViewById(R.id.tv_name_wallpaper_category_2);
		ImageView margin_bottom = (ImageView)convertView.findViewById(R.id.iv_margin_bottom);
		
		Logger.log("category position --- > "+ position + " " +resources.size());
		// The bottom margin shows only on the last row. With 5 resources, row 1 has 4 < 5 and
		// hides it, while row 2 has 6 >= 5 and shows it. With 4 resources, row 1 has 4 < 4 false,
		// so it shows.
		if(position*2+2 < resources.size()) {
			margin_bottom.setVisibility(View.GONE);
		}else {
			margin_bottom.setVisibility(View.VISIBLE);
		}
		
		v1.setOnClickListener(clickListener);
		v2.setOnClickListener(clickListener);

		Integer.parseInt(result_1.classId);
		
		category_name_1.setText(result_1.getClassName());
		ImageDisplayHelper.loadImage(context, result_1.getImageUrl(), category_icon_1, 1);
		Logger.log("wallpaper category url --- >"+result_1.picUrl+ " "+result_1.getImageUrl());
		// Tags hold the absolute resource index, not the row number, so a click maps straight back
		// to the resource list.
		v1.setTag(position*2);
		if(result_2 != null) {
			category_name_2.setText(result_2.getClassName());
			ImageDisplayHelper.loadImage(context, result_2.getImageUrl(), category_icon_2, 1);
			v2.setVisibility(View.VISIBLE);
			v2.setTag(position*2+1);
		}else {
			// INVISIBLE keeps the unused box's space in the row instead of removing it.
			v2.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
		}
}
