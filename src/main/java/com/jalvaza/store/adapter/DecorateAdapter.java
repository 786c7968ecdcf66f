/*
 * Supplies one decorate_item view per WallpaperResource and loads its image through
 * ImageDisplayHelper. The view's plain tag records the id of the resource it last showed, so a
 * recycled view that already shows the same resource skips the reload.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.WallpaperResource;

import java.util.List;

public class DecorateAdapter extends BaseAdapter {
	private Context context;
	private List<WallpaperResource> items;

	public DecorateAdapter(Context context, List<WallpaperResource> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallpaperResource item = (WallpaperResource) getItem(position);
		// -1 marks a freshly inflated view, which always loads its image, as long as no resource
		// has id -1.
		int boundResourceId = -1;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.decorate_item, null);
		} else {
			boundResourceId = (Integer) convertView.getTag();
		}

		// For example, a view last bound to id 7 and bound again to id 7 keeps its image, while id
		// 9 triggers a new load.
		if (boundResourceId != item.id) {
			ImageView iconView = (ImageView) convertView.findViewById(R.id.decorate_icon);
			ImageDisplayHelper.loadImage(context,item.img_url, iconView, 0);
		}
		convertView.setTag(item.id);

		return convertView;
	}

}
