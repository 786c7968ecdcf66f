/*
 * Shows wallpapers one per row. getItemView tags each row with the id of the wallpaper it shows;
 * on reuse it compares the old tag with the new id, cancelling the old load and rebinding only
 * when they differ. Cached bitmaps are set directly; otherwise ImageDisplayHelper loads from
 * ico_url. handleImageMessage finds a row by an Integer tag equal to msg.arg1 and either shows the
 * bitmap or paints a light gray background. setListView must be called before messages arrive.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;

import java.util.List;

public class WallpaperAdapter extends ImageCacheAdapter {

	private Context wallpaperContext;
	
	public WallpaperAdapter(Context context , List<Resource> items){
		super(context,items);
		this.wallpaperContext = context;
	}
	
	public void setListView(AbsListView abslistView) {
		this.listView = abslistView;
	}

	@Override
	public void handleImageMessage(Message msg) {
		// Handles only messages whose what is 10086. The load is cancelled first, and the bitmap
		// is cached only when a row with that tag is still found.
		if (msg.what == 10086) {
			int position = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cancelLoad(position);
			View view = listView.findViewWithTag(position);
			if (view != null) {
				if (bitmap != null) {
					cacheBitmap(position, bitmap);
					((ImageView) view.findViewById(R.id.store_item_wallpaper_cover))
							.setImageBitmap(bitmap);
				}
				else {
					((ImageView) view.findViewById(R.id.store_item_wallpaper_cover))
							.setBackgroundColor(Color.parseColor("#ececec"));
				}
			}
		}
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// -1 means a freshly inflated row that shows no picture yet.
		int img_id = -1;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_item_wallpaper, null);
		}
		else {
			Object tag = convertView.getTag();
			if (tag != null) {
				img_id = (Integer) tag;
			}
		}
		WallpaperResource res = (WallpaperResource) getItem(position);
		ImageView header = (ImageView) convertView
				.findViewById(R.id.store_item_wallpaper_cover);
		TextView nameView = (TextView) convertView.findViewById(R.id.item_title);
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.downs);
		TextView downView = (TextView) convertView.findViewById(R.id.item_downs);
		// The title and download count are hidden even though the count text is still filled in.
		layout.setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);
		downView.setText(": " + res.downs);
		int pic_id = res.id;
		// the view is tagged with the id of the picture it currently shows
		if (img_id != pic_id) {
			if (img_id != -1) {
				// Example: a recycled row tagged 42 that is now bound to id 57 cancels the load
				// for 42; if it is bound to 42 again, the image is left as is.
				cancelLoad(img_id);
			}
			
			Bitmap bitmap = getCachedBitmap(pic_id);
			if (bitmap != null) {
				header.setImageBitmap(bitmap);
			}else {
				ImageDisplayHelper.loadImage(wallpaperContext, res.ico_url, header,
						1);
			}
		}
		// This tag drives both the comparison on the next reuse and the lookup in
		// handleImageMessage.
		convertView.setTag(pic_id);
		return convertView;
	}
}
