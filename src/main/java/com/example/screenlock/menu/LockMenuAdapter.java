/*
 * Supplies list rows for lock-menu entries, each showing the icon and name from a LockMenuInfo.
 * getView inflates a row only when no recycled view is passed, caching its child views in a
 * ViewHolder kept as the row's tag. One shared click listener goes on every row container, and
 * each container carries its row position as a tag.
 */
package com.example.screenlock.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zzb.screenlock.R;
import com.example.zzb.screenlock.entity.LockMenuInfo;

import java.util.List;

public class LockMenuAdapter extends BaseAdapter {

	private View.OnClickListener clickListener;
	private Context context;
	private List<LockMenuInfo> items;
	/**
	 * Only rows bound after this call get the new listener; rows already on screen keep the old
	 * one until they are rebound.
	 */
	public void setItemClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}
	public LockMenuAdapter(Context context, List<LockMenuInfo> items){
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
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lock_menu, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			// A recycled view already carries the holder set when it was first inflated, so no
			// lookup is repeated.
			holder = (ViewHolder)convertView.getTag();
		}
		LockMenuInfo info = items.get(position);
		holder.iconView.setImageResource(info.getIconId());
		holder.titleView.setText(info.getName());
		// the click listener reads the item position from the tag
		holder.container.setTag(position);
		holder.container.setOnClickListener(clickListener);
		return convertView;
	}
	class ViewHolder {
		public ImageView iconView;
		public TextView titleView;
		public LinearLayout container;
		/**
		 * Runs once per inflated row; if an id is missing from item_lock_menu, the matching field
		 * stays null.
		 */
		public ViewHolder(View convertView){
			iconView = (ImageView)convertView.findViewById(R.id.iv_item_lock_menu);
			titleView = (TextView)convertView.findViewById(R.id.tv_item_lock_menu);
			container = (LinearLayout)convertView.findViewById(R.id.ll_item_lock_menu);
		}
	}
}
