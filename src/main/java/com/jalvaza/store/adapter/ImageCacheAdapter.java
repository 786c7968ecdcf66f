/*
 * An abstract list adapter that serves views over a list of Resource objects and keeps a small,
 * recency-ordered bitmap cache. getView hands each row to the subclass's getItemView, and messages
 * posted to the shared handler go to the subclass's handleImageMessage. recentKeys orders cache
 * keys newest-first, and cacheBitmap trims that order before each insert. cancelLoad needs
 * setTaskExecutor to have been called first.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ImageCacheAdapter extends BaseAdapter{

	protected List<Integer> recentKeys;
	protected TaskExecutor taskExecutor;
	protected HashMap<Integer, BitmapLoader> loadTasks;
	
	public HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleImageMessage(msg);
		}
	};

	protected Context context;
	protected List<Resource> resources;
	protected LayoutInflater inflater;
	protected AbsListView listView;

	public ImageCacheAdapter(Context context, List<Resource> resources) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.resources = resources;

		recentKeys = new ArrayList<Integer>();

		loadTasks = new HashMap<Integer, BitmapLoader>();
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	// Returns the cached bitmap and marks its key as most recently used
	protected Bitmap getCachedBitmap(int key){
		// Boxing makes recentKeys.remove drop the key object itself, not the element at index key.
		Integer keyObject = new Integer(key);
		Bitmap bm = bitmapCache.get(keyObject);
		if(bm != null){ 
			recentKeys.remove(keyObject);
			recentKeys.add(0, keyObject);
		}
		
		return bm;
	}
	

	// Keeps roughly the 12 most recent bitmaps, dropping the oldest keys
	protected void cacheBitmap(int key, Bitmap bm){
		Integer keyObject = new Integer(key);
		int recentKeysSize = recentKeys.size();
		// With 15 keys, tt is 3, so indices 14, 13 and 12 are removed, and the new key then brings
		// the count to 13.
		if(recentKeysSize > 12){
			int tt = recentKeysSize - 12;
			// Removing from the highest index down keeps each later index i + 12 valid.
			for (int i = tt - 1; i >= 0; i--) {
				Integer oldKey = recentKeys.remove(i + 12);
				bitmapCache.remove(oldKey);
			}
		}
		recentKeys.add(0, keyObject);
		bitmapCache.put(keyObject, bm);
	}
	
	public void clearBitmapCache() {
		for (int i = 0; i < recentKeys.size(); i++) {
			if(bitmapCache.get(recentKeys.get(i)) != null){
				// Each cached bitmap is recycled here, so no view may draw it afterwards.
				bitmapCache.remove(recentKeys.get(i)).recycle();
			}
		}
	}

	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);
	
	public abstract void handleImageMessage(Message msg);

	protected void cancelLoad(int index) {
		BitmapLoader loader = loadTasks.get(index);
		if (loader != null) {
			taskExecutor.remove(loader);
			// The loader is dropped from both the executor queue and loadTasks before it is
			// cancelled.
			loadTasks.remove(index).cancel();
		}
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int index) {
		return resources.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is just the position.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		return getItemView(index, convertView, viewGroup);
	}
}
