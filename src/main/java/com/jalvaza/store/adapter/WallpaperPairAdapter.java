/*
 * Shows wallpapers two per row: getCount rounds the size divided by two up, and row p binds items
 * 2p and 2p+1, hiding the second box when it is missing. Both boxes and the "more" view share one
 * click listener, and each box is tagged with its list index. The "more" view is shown on the last
 * rows only when setMoreVisible(true) is set and a total count was given. handleImageMessage logs
 * through FileLogger, caches, cancels the load and finds an ImageView by an Integer tag equal to
 * msg.arg1.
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

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.crash.FileLogger;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;

import java.util.List;

public class WallpaperPairAdapter extends ImageCacheAdapter{
	
	private int totalCount;
	private Context wallpaperContext;
	private View.OnClickListener clickListener;
	private boolean moreVisible = false ;
	
	public WallpaperPairAdapter(Context context , List<Resource> items, int totalCount, View.OnClickListener clickListener){
		super(context,items);
		this.wallpaperContext = context;
		this.clickListener = clickListener;
		this.totalCount = totalCount;
	}
	
	/**
	 * This constructor leaves totalCount at 0, so the "more" view never shows.
	 */
	public WallpaperPairAdapter(Context context , List<Resource> items, View.OnClickListener clickListener){
		super(context,items);
		this.wallpaperContext = context;
		this.clickListener = clickListener;
	}
	
	public void setListView(AbsListView abslistView) {
		this.listView = abslistView;
	}

	@Override
	public void handleImageMessage(Message msg) {
		if (msg.what == 10086) {
			int position = msg.arg1;
			// Handles only messages whose what is 10086; the bitmap is cached before the null
			// check, so null values are passed to cacheBitmap too.
			Bitmap bitmap = (Bitmap) msg.obj;
			FileLogger.log("wallpaper preview --- > handler "+ bitmap + " " + msg.obj);
			cacheBitmap(position, bitmap);
			cancelLoad(position);
			ImageView view = (ImageView) listView.findViewWithTag(position);
			if (view != null) {
				if (bitmap != null) {
					FileLogger.log("wallpaper preview --- > handler 111 " + bitmap.isRecycled());
					view.setImageBitmap(bitmap);
				}
				else {
					// A failed load leaves a light gray background instead of an image.
					view.setBackgroundColor(Color.parseColor("#ececec"));
				}
			}
		}
	}
	
	public void setMoreVisible(boolean moreVisible) {
		this.moreVisible = moreVisible;
	}
	@Override
	public int getCount() {
		// Example: 5 items gives 2 + 1 = 3 rows, the last holding one wallpaper.
		if(resources.size()%2 == 0){
			return resources.size() / 2;
		}else{
			return resources.size() / 2 + 1;
		}
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallpaper_topic_wallpaper_two_item, null);
		}
		WallpaperResource item1 = (WallpaperResource) getItem(position * 2);
		WallpaperResource item2 = null;
		// Example: with 5 items, row 2 checks 5 < 5, which is false, so item2 stays null.
		if(position * 2 + 1 < resources.size()){
			item2 = (WallpaperResource) getItem(position * 2 + 1);
		}
		
		View item_box1 = convertView.findViewById(R.id.store_item_wallpaper_box_1);
		View item_box2 = convertView.findViewById(R.id.store_item_wallpaper_box_2);
		View moreicon = convertView.findViewById(R.id.wallpaper_more);
		ImageView icon1 = (ImageView) convertView.findViewById(R.id.store_item_wallpaper_cover_1);
		ImageView icon2 = (ImageView) convertView.findViewById(R.id.store_item_wallpaper_cover_2);
		
		// Example with totalCount 6: row 2 has 5 >= 5 and shows the view, row 1 has 3 < 5 and
		// hides it. Its listener is attached either way.
		if(!moreVisible || totalCount == 0 || position * 2 + 1 < totalCount - 1){
			moreicon.setVisibility(View.GONE);
		}else{
			moreicon.setVisibility(View.VISIBLE);
		}
		
		item_box1.setOnClickListener(clickListener);
		item_box2.setOnClickListener(clickListener);
		moreicon.setOnClickListener(clickListener);
		
		
		int pic_id1 = item1.id;
		ImageDisplayHelper.loadImage(wallpaperContext, item1.ico_url, icon1,
				1);
		
		// Tagged with the list index rather than the wallpaper id, so the click listener can map
		// the box back to its item.
		item_box1.setTag(position * 2);
		
		if(item2!=null){
			ImageDisplayHelper.loadImage(wallpaperContext, item2.ico_url, icon2,
					1);
			item_box2.setVisibility(View.VISIBLE);
			item_box2.setTag(position * 2 + 1);
		}else{
			// INVISIBLE keeps the empty half's space, so a lone first wallpaper stays at half
			// width.
			item_box2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
