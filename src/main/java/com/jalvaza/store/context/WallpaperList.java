/*
 * Shows a category's wallpapers in a grid, fetching pages of 16 on background threads and passing
 * each result to the main thread through ResultHandler. The first page loads in onCreate. Later
 * pages load when scrolling nears the end. After a failure, a reload button starts again from page
 * 1. Each worker sends a Message whose arg1 is 2 for success or 1 for failure. Tapping a cell
 * hands the list to the preview screen through a static field.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperAdapter;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.thread.TaskExecutor;
import com.backhandler.wvHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸内容列表页面
 */
public class WallpaperList extends Activity{
	
	private GridView gridView;	
	private TextView categoryTitle;
	private WallpaperAdapter wallpaperAdapter;
	private List<Resource> wallpapers=new ArrayList<Resource>();
	private String sortType="new";
	private String listKey="wlist";
	private String totalKey="total";
	/**
	 * Category id from the launching intent; each request parses it with Integer.parseInt, so it
	 * must hold a decimal integer.
	 */
	private String categoryId="";
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private TextView emptyView;
	private ImageView reloadButton;
	private ProgressBar loadingBar;
	private Handler handler;
	/**
	 * Set before the initial and each scroll-triggered request, and cleared only in the success
	 * branch of ResultHandler.
	 */
	private boolean isLoading=false;
	/**
	 * Next page number to request; a worker increments it as soon as a non-null response arrives,
	 * before parsing, so after the first load it is 2.
	 */
	private int pageIndex=1;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.wallpaper_category_list);
		
		
		Intent intent=getIntent();
		categoryId=intent.getStringExtra("categoryId");
		
		handler=new ResultHandler();
		
		gridView=(GridView)findViewById(R.id.grid_category_wallpaper);
		categoryTitle=(TextView)findViewById(R.id.tv_category);
		categoryTitle.setText(intent.getStringExtra("categoryName"));
		
		loadingLayout=(LinearLayout)findViewById(R.id.wallpaper_loading);
		errorLayout=(LinearLayout)findViewById(R.id.wallpaper_false);
		emptyView=(TextView)findViewById(R.id.wallpaper_empty);
		reloadButton=(ImageView)findViewById(R.id.wallpaper_reflash);
		loadingBar=(ProgressBar)findViewById(R.id.pb_loading);
		
		backButton=(ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				WallpaperList.this.finish();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				Intent intent=new Intent();
				
				// The preview screen gets the list through this static field rather than an extra,
				// and gets the tapped position as an index into it.
				WallpaperPreviewActivity.resources=wallpapers;
				intent.setClass(WallpaperList.this, WallpaperPreviewActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
			
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isLoading){					
					// Fires only when the last visible index equals size minus 3; with 16 items
					// that is index 13. The -1 check skips a grid with nothing laid out, such as a
					// 2-item list, where size-3 is also -1.
					if (view.getLastVisiblePosition() == wallpapers.size()-3 && view.getLastVisiblePosition() != -1) {
			        	//新的数据加载
			        	isLoading=true;
			        	loadingBar.setVisibility(View.VISIBLE);
			        	
			        	new Thread(new Runnable() {
							
							public void run() {
							    Message msg=new Message();
								
								// Asks for page pageIndex, 16 items, for this category and device
								// model and brand; a null result is sent as failure (arg1 1).
								String result=StoreApi.requestWallpaperListByClass(WallpaperList.this,StorageConfig.deviceModel,StorageConfig.deviceBrand,pageIndex,16, Integer.parseInt(categoryId));
								if(result==null){
									msg.arg1=1;
									handler.sendMessage(msg);
								}else{								
									pageIndex++;
									Gson gson=new Gson();
									try {
										WallpaperResourceList wallpaperList=gson.fromJson(result, WallpaperResourceList.class);
										if(wallpaperList!=null){
											// Later pages travel in msg.obj and are appended on
											// the main thread; if parsing yields null, arg1 stays
											// 0 and the handler's switch matches nothing.
											msg.obj=wallpaperList.list;
											msg.arg1=2;
										}
										handler.sendMessage(msg);
									} catch (Exception ex) {
										ex.printStackTrace();
										msg.arg1=1;
										handler.sendMessage(msg);
									}
								}
							}
						}).start();
			        	
					}
				}
			}
		});
		
		if(!isLoading){
			isLoading=true;
			wallpapers.clear();
			
			new Thread(new Runnable() {
				
				public void run() {
					Message msg=new Message();
					
					String result=StoreApi.requestWallpaperListByClass(WallpaperList.this,StorageConfig.deviceModel,StorageConfig.deviceBrand,pageIndex,16, Integer.parseInt(categoryId));
					
					if(result==null){
						msg.arg1=1;
						handler.sendMessage(msg);
					}else{						
						pageIndex++;
						Gson gson=new Gson();
						try {
							WallpaperResourceList wallpaperList=gson.fromJson(result, WallpaperResourceList.class);
							if(wallpaperList!=null){
								// The first page is added to wallpapers directly on this worker
								// thread and msg.obj stays null, so the handler appends nothing
								// and only builds the adapter.
								for(int i=0;i<wallpaperList.list.size();i++){
									wallpapers.add(wallpaperList.list.get(i));
								}
								msg.arg1=2;
							}
							handler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							msg.arg1=1;
							handler.sendMessage(msg);
						}
						
					}
				}
			}).start();
		}
	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	private boolean finished;
	@Override
	protected void onDestroy() {
		// Empties the same list object that a grid tap hands to
		// WallpaperPreviewActivity.resources.
		wallpapers.clear();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; back handling goes to wvHandler.handleBack with this
		// activity and 2.
		wvHandler.handleBack(this, 2);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Checked by ResultHandler so that messages from workers finishing after the activity
		// closes are dropped.
		finished=true;
	}
	
	/**
	 * Runs on the main thread: arg1 2 shows loaded data, arg1 1 swaps the grid for the error
	 * layout, and other values are ignored.
	 */
	class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(finished) return;
			switch(msg.arg1){
			case 2:
				if(msg.obj!=null){
					wallpapers.addAll((List<Resource>)msg.obj);
				}
				// The adapter is built on the first successful message with the TaskExecutor
				// singleton, and later messages only notify it; an empty list sets emptyView as
				// the grid's empty view.
				if(gridView.getAdapter()==null){
					wallpaperAdapter=new WallpaperAdapter(WallpaperList.this, wallpapers);
					wallpaperAdapter.setListView(gridView);
					TaskExecutor taskExecutor=TaskExecutor.getInstance();
					wallpaperAdapter.setTaskExecutor(taskExecutor);
					gridView.setAdapter(wallpaperAdapter);
					if(wallpapers.size()==0){
						gridView.setEmptyView(emptyView);
					}
				}else{
					wallpaperAdapter.notifyDataSetChanged();
					if(wallpapers.size()==0){
						gridView.setEmptyView(emptyView);
					}
				}
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				isLoading=false;
				break;
			case 1:
				gridView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				// Each failure message replaces this listener; a tap restarts from page 1 with a
				// cleared list and returns the data through msg.obj.
				reloadButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						errorLayout.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						pageIndex=1;
						wallpapers.clear();
						new Thread(new Runnable() {
							
							public void run() {
								Message msg=new Message();
								
								String result=StoreApi.requestWallpaperListByClass(WallpaperList.this,StorageConfig.deviceModel,StorageConfig.deviceBrand,pageIndex,16, Integer.parseInt(categoryId));								
								if(result==null){
									msg.arg1=1;
									handler.sendMessage(msg);
								}else{									
									pageIndex++;
									Gson gson=new Gson();
									try {
										WallpaperResourceList wallpaperList=gson.fromJson(result, WallpaperResourceList.class);
										if(wallpaperList!=null){
											msg.obj=wallpaperList.list;
											msg.arg1=2;
										}
										handler.sendMessage(msg);
									} catch (Exception ex) {
										ex.printStackTrace();
										msg.arg1=1;
										handler.sendMessage(msg);
									}
								}
							}
						}).start();
					}
				});
				break;
			}
		}
	};
}
