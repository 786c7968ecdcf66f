package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.commonlib.view.CircleImageView;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.SlidMenuResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SlidingMenuAdapter extends BaseAdapter{
	private Context context;
	private List<SlidMenuResource> menuItems;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	
	public SlidingMenuAdapter(Context context, List<SlidMenuResource> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
		inflater = LayoutInflater.from(context);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_user_icon_new)
				.showImageForEmptyUri(R.drawable.menu_user_icon_new).showImageOnFail(R.drawable.menu_user_icon_new)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.debug("左边菜单栏的getView+++++ ----"+position+"-----"+convertView);
			if(position == 0){
				convertView = inflater.inflate(R.layout.user_slid_menu_item,null);
			}else {
				convertView = inflater.inflate(R.layout.slid_menu_item,null);
			}
			
		SlidMenuResource result = menuItems.get(position);
		if(position == 0){
				if(LocalResourceCache.userInfo != null){
					File icon_file = new File(StorageConfig.userDir+LocalResourceCache.userInfo.id+"_icon.jpg");
					if(icon_file.exists()){
						try {
							CircleImageView icon = (CircleImageView)convertView.findViewById(R.id.icon);
							icon.setImageBitmap(BitmapFactory.decodeFile(StorageConfig.userDir+LocalResourceCache.userInfo.id+"_icon.jpg"));
						} catch (NullPointerException e) {
							
						}
					}else {
						if(LocalResourceCache.userInfo.icon_url != null) {
							CircleImageView icon = (CircleImageView)convertView.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(LocalResourceCache.userInfo.icon_url, icon, imageOptions);
						}else {
							convertView.findViewById(R.id.icon).setBackgroundResource(result.bitmap);
						}
						
					}
					
					TextView red_point = (TextView)convertView.findViewById(R.id.red_point);
					if(LocalResourceCache.userInfo.new_comment_count > 0) {
						red_point.setVisibility(View.GONE);
						red_point.setText(LocalResourceCache.userInfo.new_comment_count+"");
					}
					bindUserName(convertView);
				}
			
		} else {
			convertView.findViewById(R.id.icon).setBackgroundResource(result.bitmap);
			TextView title = (TextView)convertView.findViewById(com.android.volley.R.id.title);
			title.setText(result.title);
		}
		convertView.setTag(result);
		return convertView;
	}


	private void bindUserName(View convertView) {
		try {
			TextView title = (TextView)convertView.findViewById(com.android.volley.R.id.title);
			if(LocalResourceCache.userInfo.name != null && !LocalResourceCache.userInfo.name.equals("")){
				title.setText(LocalResourceCache.userInfo.name);
			} else if(LocalResourceCache.userInfo.id == 0){
				title.setText("登录");
			} else if(LocalResourceCache.userInfo.id != 0){
				title.setText(R.string.user_name);
			}
		} catch (NullPointerException e) {
			
		}
		
	}

}
