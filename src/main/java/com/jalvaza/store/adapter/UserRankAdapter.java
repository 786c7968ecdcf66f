/*
 * Builds ranked user rows showing the position number, a crown and badge for the top three, the
 * name, the signature, a gender icon, and three counts shortened by formatCount. Avatars come from
 * the inherited cache by user id. Failing that, Universal Image Loader fetches them with options
 * built once in the constructor, and a default icon is used when the avatar URL is null or empty.
 * Rows are tagged with the user id they show, so a recycled row can cancel the task for its
 * previous user and handleLoadedBitmap can find the row for a delivered bitmap. Every row shares
 * one click listener.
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

import com.jalvaza.commonlib.view.CircleImageView;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class UserRankAdapter extends BaseResourceAdapter {
	
	private Context context;
	
	/**
	 * Scaled counts always get two decimals: 1.2345 prints as "1.23".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###.00");
	
	private View.OnClickListener clickListener;
	
	private DisplayImageOptions imageOptions;
	
	public UserRankAdapter(Context context, List<Resource> resources, View.OnClickListener clickListener) {
		super(context, resources);
		this.context = context;
		this.clickListener = clickListener;
		// One set of options: the default user icon while loading, for an empty URI and on
		// failure, with memory and disk caching. RGB_565 uses two bytes per pixel instead of the
		// four of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_user_icon_new)
				.showImageForEmptyUri(R.drawable.menu_user_icon_new).showImageOnFail(R.drawable.menu_user_icon_new)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}


	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// One row per resource, with no grouping.
		return resources.size();
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		int curRecordForItem = -1;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_rank_item, null);
		} else {
			Object holder = convertView.getTag();
			if (holder != null) {
				curRecordForItem = (Integer) holder;
			} 
		}
		
		int userId;
		Resource result = (Resource)getItem(position);
		TextView rankText = (TextView)convertView.findViewById(R.id.rank_code);
		CircleImageView userIcon = (CircleImageView)convertView.findViewById(R.id.user_icon);
		TextView userName = (TextView)convertView.findViewById(R.id.user_name);
		ImageView sex = (ImageView)convertView.findViewById(R.id.sex);
		ImageView crowniv = (ImageView) convertView.findViewById(R.id.crown);
		TextView user_signature = (TextView)convertView.findViewById(R.id.user_signature);
		TextView theme_count = (TextView)convertView.findViewById(R.id.theme_count);
		TextView theme_downs = (TextView)convertView.findViewById(R.id.theme_downs);
		TextView people_count = (TextView)convertView.findViewById(R.id.people_count);
		
		// Ranks start at 1, so position 0 shows "1".
		rankText.setText(position+1+"");
		// Positions 0 to 2 each get their own crown and badge. All other rows hide the crown while
		// keeping its space, and share the fourth badge. Every branch sets both views, because
		// recycled rows still carry the previous row's settings.
		if(position == 0) {
			crowniv.setVisibility(View.VISIBLE);
			crowniv.setBackgroundResource(R.drawable.user_crown1);
			rankText.setBackgroundResource(R.drawable.block1);
		}else if(position == 1) {
			crowniv.setVisibility(View.VISIBLE);
			crowniv.setBackgroundResource(R.drawable.user_crown2);
			rankText.setBackgroundResource(R.drawable.block2);
		}else if(position == 2) {
			crowniv.setVisibility(View.VISIBLE);
			crowniv.setBackgroundResource(R.drawable.user_crown3);
			rankText.setBackgroundResource(R.drawable.block3);
		}else {
			crowniv.setVisibility(View.INVISIBLE);
			rankText.setBackgroundResource(R.drawable.block4);
		}
		userName.setText(result.authorName);
		user_signature.setText(result.author_signature);
		theme_count.setText(formatCount(result.themeCount));
		theme_downs.setText(formatCount(result.themedowns));
		people_count.setText(formatCount(result.popularity));
		
		// 0 selects the male icon, and any other value selects the female one.
		if(result.author_sex == 0) {
			sex.setBackgroundResource(R.drawable.user_man);
		}else {
			sex.setBackgroundResource(R.drawable.user_female);
		}
		
		// Avatar work runs only when the row switches to another user, and a row bound to the same
		// user keeps its current image.
		if (curRecordForItem != result.user_id) {
			if (curRecordForItem != -1) {
				cancelTask(curRecordForItem);
			}
			userId = result.user_id;
			Bitmap bitmap = getCachedBitmap(userId);
			if (bitmap != null) {
				userIcon.setImageBitmap(bitmap);
			} else {
				// Skipped while a task is pending for this user, so no second request starts for
				// it.
				if (pendingTasks.get(userId) == null) {
					if(result.author_icon==null || result.author_icon.equals("")){
						userIcon.setImageResource(R.drawable.menu_user_icon_new);
					} else	{
						ImageLoader.getInstance().displayImage(result.author_icon, userIcon, imageOptions);
					}
				}
			}
		}
		convertView.setTag(result.user_id);
		// The listener is set on the whole row, whose tag holds the user id.
		convertView.setOnClickListener(clickListener);
		return convertView;
	}
	
	// Counts above 10000 are shown in units of ten thousand ("w")
	private String formatCount(int count) {
		// Only counts strictly above 10000 are scaled. 10000 prints as "10000", while 25000
		// becomes 2.5 and prints as "2.50w+".
		if(count > 10000) {
			float f = count/10000.0f;
			String s = decimalFormat.format(f)+"w+";
			return s;
		}else {
			return count+"";
		}
	}
	
	@Override
	public void handleLoadedBitmap(Message msg) {
		// arg1 is the user id, used as both the row tag and the task key. The task is cleared
		// whether or not a bitmap came back.
		if (msg.what == 10086) {
			int userId = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(userId, bitmap);
			cancelTask(userId);
			View itemView = listView.findViewWithTag(userId);
			if (itemView != null && bitmap != null) {
				((RoundAngleImageView) itemView.findViewById(R.id.user_icon)).setImageBitmap(bitmap);
			}

		}
	}
}
