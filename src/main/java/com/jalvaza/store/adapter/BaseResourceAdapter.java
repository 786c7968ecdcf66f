/*
 * Serves list items from a shared Resource list and keeps a bitmap cache keyed by picture id, with
 * a per-instance recency list that caps how many keys the instance keeps. getView only forwards to
 * the subclass's createItemView. Messages posted to the handler go to the subclass's
 * handleLoadedBitmap, which is expected to store the bitmap with cacheBitmap and drop its loader
 * with cancelTask. cancelTask calls loadManager whenever a pending task exists for the position,
 * so setLoader has to run before that.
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

public abstract class BaseResourceAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares this one map, while eviction in cacheBitmap only
	 * removes keys listed in the calling instance's recentKeys.
	 */
	public static HashMap<Integer, Bitmap> bitmapCache;

	/**
	 * Most recently used key first: index 0 is the newest and the tail is evicted.
	 */
	protected List<Integer> recentKeys;
	protected HashMap<Integer, BitmapLoader> pendingTasks;

	protected LayoutInflater inflater;
	protected AbsListView listView;
	protected TaskExecutor loadManager;
	protected Context context;
	protected List<Resource> resources;

	static {
		bitmapCache = new HashMap<Integer, Bitmap>();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * handleLoadedBitmap runs on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleLoadedBitmap(msg);
		}

	};

	public BaseResourceAdapter(Context context, List<Resource> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = data;

		recentKeys = new ArrayList<Integer>();
		pendingTasks = new HashMap<Integer, BitmapLoader>();
	}

	public void setLoader(TaskExecutor loader) {
		this.loadManager = loader;
	}

	/**
	 * Returns null on a miss; on a hit the key moves to the front, and remove(Integer) removes by
	 * value, not by index.
	 */
	protected Bitmap getCachedBitmap(int pic_id) {
		Integer pos = new Integer(pic_id);
		Bitmap bitmap = bitmapCache.get(pos);
		if (bitmap != null) {
			recentKeys.remove(pos);
			recentKeys.add(0, pos);
			;
		}
		return bitmap;
	}

	protected void cacheBitmap(int pic_id, Bitmap bitmap) {
		Integer pos = new Integer(pic_id);
		// A key that is already listed is added again without removing the old entry, so it can
		// appear twice until trimmed.
		int size = recentKeys.size();
		// keep only the 12 most recent keys, dropping the oldest bitmaps
		if (size > 12) {
			// Example: 15 keys gives count 3, removing indices 14, 13 and 12 from the end so the
			// remaining indices stay valid; 12 remain, and the add below makes 13.
			int count = size - 12;
			for (int i = count - 1; i >= 0; i--) {
				Integer evicted = recentKeys.remove(i + 12);
				@SuppressWarnings("unused")
				Bitmap old = bitmapCache.remove(evicted);
			}
		}
		recentKeys.add(0, pos);
		bitmapCache.put(pos, bitmap);
	}

	public int getCount() {
		return resources.size();
	}

	public Object getItem(int position) {
		// Positions past the end yield null; a negative position still reaches List.get and
		// throws.
		if (position < resources.size()) {
			return resources.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent);
	}

	public abstract void handleLoadedBitmap(Message msg);

	public abstract View createItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Drops the loader from the executor first, then removes and cancels it; the int position is
	 * autoboxed to look up the map.
	 */
	protected void cancelTask(int position) {
		BitmapLoader loader = pendingTasks.get(position);
		if (loader != null) {
			loadManager.removeTask(loader);
			pendingTasks.remove(position).cancel();
		}
	}
}
