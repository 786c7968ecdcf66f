/*
 * Supplies one page of a theme's resources to a list-style view. The constructor copies at most
 * four resources, starting at page index times four. Each getView call shows a loading
 * placeholder, then queues a BitmapLoader that fills the ImageView through its callback. Loaders
 * are kept in a map keyed by resource id.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.download.ImageViewBitmapCallback;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeDetailAdapter extends BaseAdapter{

	private Context context;
	private List<Resource> items;
	private HashMap<Integer,BitmapLoader> loadTasks = new HashMap<Integer,BitmapLoader>();
	private LayoutInflater inflater;
	
	public ThemeDetailAdapter(Context context,List<Resource> items,int index){
		this.context=context;
		this.items = new ArrayList<Resource>();
		this.inflater = LayoutInflater.from(this.context);
		// Example: index 2 gives start 8 and end 12, so items 8 to 11 are copied. A list of 10
		// yields only items 8 and 9, and a start past the list's size leaves the page empty.
		int start = index * 4;
		int end = (start + 4);
		for (int i = start; i < items.size(); i++) {
			if(i<end){
				this.items.add(items.get(i));
			}else{
				break;
			}
		}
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
		
		// This new holder is replaced by the stored tag when convertView is recycled.
		ThemeDetailViewHolder holder = new ThemeDetailViewHolder();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_detail_other_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.theme_detail_item);
			convertView.setTag(holder);
		}else{
			holder = (ThemeDetailViewHolder)convertView.getTag();
		}
		
		// Resets a recycled row to the placeholder, so it shows that placeholder until the
		// callback sets the new bitmap.
		holder.icon.setImageResource(R.drawable.plug_loading);
		loadIcon(position , new ImageViewBitmapCallback(holder.icon,context));
		Drawable drawable = holder.icon.getDrawable();
		if(drawable!=null){
			drawable.setDither(true);
		}
		return convertView;
	}

	class ThemeDetailViewHolder{
		ImageView icon;
	}
	
	private void loadIcon(int postion, ImageViewBitmapCallback callback) {
		BitmapLoader task;
		System.out.println("pictureid: "+items.get(postion).resourceId +"   iconUrl:"+items.get(postion).iconUrl);
		task=new BitmapLoader(context,items.get(postion).iconUrl ,callback,items.get(postion).resourceId,"_icon",2,false);
		// A later load for the same resource id replaces the earlier entry in the map.
		loadTasks.put(items.get(postion).resourceId, task);	
		TaskExecutor.getInstance().addTask(task);
	}
}
