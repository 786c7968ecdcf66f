/*
 * Builds list rows for special topic resources, each showing a name, a description and an icon.
 * The icon comes from the inherited bitmap cache when it is there; otherwise ImageDisplayHelper
 * loads it from the topic's icon URL into the view. Each row is tagged with the resource id it
 * shows. The tag lets a recycled row cancel the load for its previous id, and lets
 * handleImageMessage find the row to apply a bitmap that arrives as a message.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.SpecialTopicResource;

import java.util.List;

public class SpecialTopicAdapter extends ImageCacheAdapter{

	private Context context;
	
	public SpecialTopicAdapter(Context context, List<Resource> resources) {
		super(context, resources);
		this.context = context;
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup viewGroup) {
		// -1 marks a fresh or untagged row.
		int curRecordForItem = -1;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallpaper_topic_item, null);
		} else {
			Object holder = convertView.getTag();
			if (holder != null) {
				curRecordForItem = (Integer) holder;
			}
		}
		SpecialTopicResource result = (SpecialTopicResource) getItem(position);
		ImageView itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
		TextView name = (TextView)convertView.findViewById(com.android.volley.R.id.title);
		name.setText(result.name);
		TextView describe = (TextView)convertView.findViewById(R.id.describe);
		describe.setText(result.description);
		View bottomView = convertView.findViewById(R.id.bottom_view);
		
		int bid = result.resourceId;
		// The icon and the bottom view are refreshed only when the row now shows a different
		// resource id, and a row bound again to the same id keeps what it has.
		if (curRecordForItem != result.resourceId) {
			if (curRecordForItem != -1) {
				cancelLoad(curRecordForItem);
			}

			Bitmap bitmap = getCachedBitmap(result.resourceId);
			if (bitmap != null) {
				itemIcon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
			} else {
				ImageDisplayHelper.loadImage(context, result.iconUrl, itemIcon, 0);
			}
			// Only the last row shows the bottom view: with 5 items, position 4 passes because 4
			// >= 4.
			if(position >= getCount()-1) {
				bottomView.setVisibility(View.VISIBLE);
			}else {
				bottomView.setVisibility(View.GONE);
			}
		} 
		
		convertView.setTag(result.resourceId);
		return convertView;
	}

	
	@Override
	public void handleImageMessage(Message msg) {
		// arg1 is the resource id. The load entry is dropped even if the bitmap is null, and the
		// row is updated only if a view with that tag is still in the list.
		if (msg.what == 10086) {
			int bid = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(bid, bitmap);
			cancelLoad(bid);
			View itemView = listView.findViewWithTag(bid);
			if (bitmap != null && itemView != null) {
				((ImageView) itemView.findViewById(R.id.item_icon)).setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}

		}
	}

}
