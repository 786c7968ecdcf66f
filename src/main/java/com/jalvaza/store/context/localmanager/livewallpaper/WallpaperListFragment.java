/*
 * Shows the downloaded wallpapers in the wallpaper storage folder as a grid of thumbnails, with a
 * fixed first tile that opens the system wallpaper setter, and lets the user multi-select entries
 * for deletion. On the first view creation, a background scan lists the folder's .jpg files newest
 * first and posts them into the shared static name list on the handler's thread. A broadcast
 * receiver then adds or removes names as downloads and deletions are announced. BitmapLoader tasks
 * decode thumbnails off the UI path, post them back, and keep them in a soft-reference map for
 * reuse while scrolling. Selection mode depends on an editing flag on whichever host exists,
 * NewLocalManager or LocalManagerFragment, and NewLocalManager is checked first.
 */
package com.jalvaza.store.context.localmanager.livewallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.WallpaperDownPreview;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class WallpaperListFragment extends Fragment implements OnClickListener{

	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment.
	 */
	public static WallpaperListFragment instance;
	
	private View rootView;
	
	private GridView gridView;
	
	private View emptyView;
	
	private View gotoMarketView;
	
	/**
	 * Static list backing the adapter. After a scan, index 0 holds the fixed "local_wallpaper"
	 * tile, and real names follow it.
	 */
	public static List<String> wallpapers;
	
	private WallpaperAdapter adapter;
	
	/**
	 * Target thumbnail width in pixels, used to pick the decode sample size: a 1080-pixel-wide
	 * image gives 1080 / 240 = 4.
	 */
	private final int thumbWidth = 240;
	
	/**
	 * Keyed by wallpaper name. Soft references let the collector reclaim thumbnails under memory
	 * pressure, and getView then schedules a new load.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache;
	
	/**
	 * Consulted when a recycled row switches to another name, so the pending loader for the old
	 * name can be disabled and dropped from the executor.
	 */
	private HashMap<String, BitmapLoader> loaders;

	/**
	 * Background work posts every list, adapter and cache change through this handler, so those
	 * changes run on the thread that created the fragment.
	 */
	private Handler handler = new Handler();
	
	private DownloadReceiver receiver;
	
	/**
	 * Keeps the folder scan to a single run per fragment.
	 */
	private boolean scanStarted = false;
	
	private LocalScanner scanner;
	
	/**
	 * Names ticked in selection mode. CheckedChangeListener fills it, and the delete confirmation
	 * reads it.
	 */
	private List<String> selected = new ArrayList<String>();
	
	public static WallpaperListFragment getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new fragment replaces the static list with an empty one, and its own scan fills it.
		wallpapers = new ArrayList<String>();
		bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		loaders = new HashMap<String, WallpaperListFragment.BitmapLoader>();
		instance = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = createView(inflater, container, savedInstanceState);
	    
		return v;
	}
	
	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and cached. Later calls reuse it, so listeners, the receiver
		// and the scan are not set up twice.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.wallpaper_list, container, false);
			// Hooks the header buttons of whichever host exists, preferring NewLocalManager.
			if(NewLocalManager.getInstance() !=null){
				// 顶部导航栏设置监听
				NewLocalManager.getInstance().okButton.setOnClickListener(this);
				NewLocalManager.getInstance().cancelButton.setOnClickListener(this);
				NewLocalManager.getInstance().deleteIcon.setOnClickListener(this);
			}else if(LocalManagerFragment.getInstance() != null){
				// 顶部导航栏设置监听
				LocalManagerFragment.getInstance().okButton.setOnClickListener(this);
				LocalManagerFragment.getInstance().cancelButton.setOnClickListener(this);
				
			}
			emptyView = rootView.findViewById(R.id.wallpaper_empty);
			gotoMarketView = rootView.findViewById(R.id.goto_market);
			gotoMarketView.setOnClickListener(this);
			gridView = (GridView) rootView.findViewById(R.id.gv_wallpaper_list);
			// A transparent selector stops pressed grid items from showing the default highlight.
			gridView.setSelector(new ColorDrawable(0));
			if(NewLocalManager.getInstance() !=null){
				adapter = new WallpaperAdapter(NewLocalManager.getInstance(), wallpapers);
			}else{
				// This branch needs LocalManagerFragment to have a live instance, because neither
				// host can be reached otherwise.
				adapter = new WallpaperAdapter(LocalManagerFragment.getInstance().getActivity(), wallpapers);
			}
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The plain tag holds the item's name, set in getView. The fixed tile opens
					// the system wallpaper setter, and every other item opens the preview.
					if(((String)view.getTag()).equals("local_wallpaper")){
						openLocalManager();
					}else{
						if(NewLocalManager.getInstance() !=null){
							Intent intent = new Intent();
							// Subtracting one skips the fixed first tile, so the wallpaper at grid
							// position 1 reaches the preview as index 0.
							intent.putExtra("position", position - 1);
							intent.setClass(NewLocalManager.getInstance(), WallpaperDownPreview.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.putExtra("position", position - 1);
							intent.setClass(LocalManagerFragment.getInstance().getActivity(), WallpaperDownPreview.class);
							startActivity(intent);
						}
					}
					
				}
			});
			
			gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A long press on a real wallpaper enters selection mode and consumes the
					// event. The fixed tile returns false and leaves the press unhandled.
					if(!((String)view.getTag()).equals("local_wallpaper")){
						enterSelectMode();
						return true;
					} else {
						return false;
					}
				}
			});
			
			receiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER");
			filter.addAction("com.jalvaza.launcher.action.DELETE_SUCCESS_WALLPAPER");
			// Registered on the host activity once per fragment and unregistered in onDestroy.
			getActivity().registerReceiver(receiver, filter);
			if(NewLocalManager.getInstance() !=null){
				scanner = new LocalScanner(NewLocalManager.getInstance());
			}else{
				scanner = new LocalScanner(LocalManagerFragment.getInstance().getActivity());
			}
			if(!scanStarted){
				new Thread(scanner).start();
				scanStarted = true;
			}
		}else{
			// A View can have only one parent, so the cached root is detached before the container
			// attaches it again.
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			// Picks up list changes made while the view was detached.
			refreshAdapter();
		}
		return rootView;
	}
	
	private void openLocalManager(){
		// 系统壁纸设置入口
		SystemUtils.setSystemWallpaper(getActivity());
	}
	
	public void startSelectMode(){
		enterSelectMode();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Clearing the static list empties it for any other code holding the same reference.
		wallpapers.clear();
		bitmapCache.clear();
		loaders.clear();
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public void scrollToTop(){
		if(gridView != null){
			gridView.setSelection(0);
		}
	}
	
	/**
	 * Stored under the separate TAG_VIEWHOLDER key because the view's plain tag holds the
	 * wallpaper name.
	 */
	private static class ViewHolder{
		ImageView thumbnail;
		CheckBox checkBox;
		View bottomView;
	}
	
	private class WallpaperAdapter extends ArrayAdapter<String>{

		private LayoutInflater inflater;
		
		private Context context;
		
		public WallpaperAdapter(Context context, List<String> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_wallpaper, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_wallpaper_cover);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.bottomView = convertView.findViewById(R.id.bottom_view);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			}else{
				holder = (ViewHolder)convertView.getTag(R.id.TAG_VIEWHOLDER);
			}
			// The previous name comes from the recycled view's plain tag and is null for a freshly
			// inflated view.
			final String oldWallpaperName = (String) convertView.getTag();
			final String newWallpaperName = getItem(position);
			// Only a change of name cancels the old loader and requests a new thumbnail. When the
			// name is unchanged, the cached bitmap is simply reapplied.
			if(!newWallpaperName.equals(oldWallpaperName)){
				if (oldWallpaperName != null) {
					BitmapLoader loader = loaders.get(oldWallpaperName);
					if(loader != null){
						loader.setEnabled(false);
						TaskExecutor.getInstance().remove(loader);
						loaders.remove(oldWallpaperName);
					}
				}
				// The fixed tile shows a drawable instead of a file thumbnail only when it sits at
				// position 0.
				if (newWallpaperName.equals("local_wallpaper") && position == 0) {
					holder.thumbnail.setImageResource(R.drawable.pic_morewallpaper_new);
				} else {
					SoftReference<Bitmap> ref = bitmapCache.get(newWallpaperName);
					Bitmap bitmap = null;
					if (ref != null) {
						bitmap = ref.get();
					} 
					// On a cache miss, a loader is queued and the image is blanked over a loading
					// colour. The loader later finds this row by its name tag.
					if (bitmap == null) {
						BitmapLoader loader = new BitmapLoader();
						loader.wallpaperName = newWallpaperName;
						TaskExecutor.getInstance().execute(loader);
						holder.thumbnail.setImageBitmap(null);
						holder.thumbnail.setBackgroundColor(getResources().getColor(R.color.loading_pre));
					} else {
						holder.thumbnail.setImageBitmap(bitmap);
					}
				}
					
				// Marks the last row, treating items as pairs. With 7 items the threshold is 6, so
				// only position 6 shows the bottom view. With 8 items the threshold is also 6, so
				// positions 6 and 7 show it.
				if(position >= (getCount() % 2 == 0 ? getCount() - 2 : getCount() - 1)){
					holder.bottomView.setVisibility(View.VISIBLE);
				}else{
					holder.bottomView.setVisibility(View.GONE);
				}
			}else{
				// Same name as before: the thumbnail is reapplied from the cache. If the reference
				// was reclaimed, this sets a null image.
				SoftReference<Bitmap> ref = bitmapCache.get(newWallpaperName);
				if(ref != null){
					Bitmap bitmap = ref.get();
					holder.thumbnail.setImageBitmap(bitmap);
				}
			}
			// The listener reads the name from the checkbox tag, so the tag is set before
			// setChecked fires the callback below.
			holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());
			holder.checkBox.setTag(newWallpaperName);
			convertView.setTag(newWallpaperName);
			// Checkboxes follow the host's editing flag, so rows bound while off screen still
			// match the current mode. The fixed tile never shows one.
			if(NewLocalManager.getInstance() !=null){
				if (!newWallpaperName.equals("local_wallpaper") && NewLocalManager.getInstance().isEditing) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
			}else{
				if(!newWallpaperName.equals("local_wallpaper") && LocalManagerFragment.getInstance().batchMode){
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
			}
			
			// Restores the ticked state from selected. The callback this fires then reapplies the
			// matching background.
			if(selected.contains(newWallpaperName)){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			
			return convertView;
		}
	}
	
	private class CheckedChangeListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the wallpaper name assigned in getView.
			String wallpaperName = buttonView.getTag().toString();
			if(isChecked){
				// Rebinding fires this callback again, so the guard keeps selected free of
				// duplicates.
				if(!selected.contains(wallpaperName)){
					selected.add(wallpaperName);
				}
				// A checked box gets a translucent dark tint, and an unchecked one goes fully
				// transparent.
				buttonView.setBackgroundColor(Color.parseColor("#66000000"));
			}else{
				selected.remove(wallpaperName);
				buttonView.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
		
	}
	
	
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View arg0) {
		// When items are selected, a confirmation dialog is shown first. When nothing is selected,
		// the confirm button only leaves selection mode.
		if (arg0.getId() == R.id.ok) {
			if(selected.size() > 0){
				Context context = NewLocalManager.getInstance();
				if(context == null){
					context = LocalManagerFragment.getInstance().getActivity();
				}
				
				AlertDialog.Builder dialog;
				// The themed two-argument Builder constructor does not exist on older platform
				// versions, so a NoSuchMethodError falls back to the plain constructor.
				try {
					dialog = new Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				} catch (NoSuchMethodError e) {
					dialog = new Builder(context);
				}
				// Appends the count to the message, for example "(3张)" for three selected items.
				dialog.setMessage(context.getResources().getString(R.string.ensure_delete_wallpaper)
						+"("+selected.size()+"张)").setPositiveButton(
						R.string.affirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each selected name is removed from LocalResourceCache, its
								// cached image and its media-store entry for folder + name +
								// ".jpg" are deleted, and it is removed from the grid list. Then
								// the selection is cleared and selection mode ends.
								for(int i=0;i<selected.size();i++){
									if(LocalResourceCache.wallpaperNames.contains(selected.get(i))){
										LocalResourceCache.wallpaperNames.remove(selected.get(i));
									}
									SystemUtils.deleteCachedImage(selected.get(i));
									SystemUtils.deleteImageFromMediaStore(getActivity(), StorageConfig.brWallpaperDir
											+ selected.get(i) + ".jpg");
									removeWallpaper(selected.get(i));
								}
								selected.clear();
								hideCheckboxes();
							}
						}).setNegativeButton(com.android.volley.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								hideCheckboxes();
								return;
							}
						}).show();
			}else{
				hideCheckboxes();
			}
		}else if(arg0.getId() == R.id.cancle){
			cancelSelect();
		}else if(arg0.getId() == R.id.search){
			enterSelectMode();
		}else if(arg0.getId() == R.id.goto_market){
			// Switches the wallpaper activity to its first tab.
			ShowWallpaperFragmentActivty.getInstance().selectTab(0);
		}
	}
	
	public void cancelSelect(){
		hideCheckboxes();
		selected.clear();
		
	}
	private void enterSelectMode(){
		showCheckboxes();
	}
	
	private void showCheckboxes(){
		// Walks only the children currently attached to the grid. Rows bound later get their
		// checkbox visibility in getView from the host flag set below.
		for (int j = 0; j < gridView.getChildCount(); j++) {
			ViewHolder viewHolder =(ViewHolder) gridView
					.getChildAt(j).getTag(R.id.TAG_VIEWHOLDER);
			String name = (String) gridView.getChildAt(j).getTag();
			if (!name.equals("local_wallpaper")) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(false);
			} 
		}
		if(NewLocalManager.getInstance() !=null){
			NewLocalManager.getInstance().batchLayout.setVisibility(View.VISIBLE);
			NewLocalManager.getInstance().isEditing = true;
			animateIn(NewLocalManager.getInstance().batchLayout);
			NewLocalManager.getInstance().deleteIcon.setVisibility(View.GONE);
		}else{
			LocalManagerFragment.getInstance().batchLayout.setVisibility(View.VISIBLE);
			LocalManagerFragment.getInstance().batchMode = true;
			animateIn(LocalManagerFragment.getInstance().batchLayout);
			LocalManagerFragment.getInstance().deleteButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves selection mode: hides the attached rows' checkboxes, clears the selection, and
	 * restores the host's delete control.
	 */
	private void hideCheckboxes(){
		for (int j = 0; j < gridView.getChildCount(); j++) {
			ViewHolder viewHolder =(ViewHolder) gridView
					.getChildAt(j).getTag(R.id.TAG_VIEWHOLDER);
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		selected.clear();
		if(NewLocalManager.getInstance() !=null){
			NewLocalManager.getInstance().batchLayout.setVisibility(View.GONE);
			NewLocalManager.getInstance().isEditing = false;
			NewLocalManager.getInstance().deleteIcon.setVisibility(View.VISIBLE);
		}else{
			LocalManagerFragment.getInstance().batchLayout.setVisibility(View.GONE);
			LocalManagerFragment.getInstance().batchMode = false;
			LocalManagerFragment.getInstance().deleteButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fades the view in from transparent and grows it vertically from zero height about its
	 * centre, over 300 ms.
	 */
	private void animateIn(View v) {
		AnimationSet animation = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(300);
		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(300);
		animation.addAnimation(alphaAnim);
		animation.addAnimation(scaleAnim);
		animation.setDuration(300);
		v.setAnimation(animation);
		animation.startNow();
	}
	
	/**
	 * Runs on TaskExecutor. It waits 300 ms before decoding, so if getView disables it during the
	 * wait, fast scrolling past a row skips that row's decode.
	 */
	private class BitmapLoader implements Runnable{

		String wallpaperName;
		
		private boolean enabled = true;
		
		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(enabled){
				String path = StorageConfig.brWallpaperDir + wallpaperName +".jpg";
				// Starts at sample size 1, and decodeThumbnail raises it as the image width
				// requires.
				Bitmap bitmap = decodeThumbnail(path, 1);
				updateThumbnail(wallpaperName, bitmap);
			}
		}
		public void setEnabled(boolean enabled){
			this.enabled = enabled;
		}
	}
	
	/**
	 * Decodes in two passes: first only the bounds, then the pixels at the chosen sample size. A
	 * null or empty path returns null.
	 */
	private Bitmap decodeThumbnail(String imagePath, int sample) {
		Bitmap bitmap = null;
		if(imagePath != null && !"".equals(imagePath)){
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				// 重试时保留更大的采样率
				sample = Math.max(sample, options.outWidth / thumbWidth);
				if(sample == 0)	sample = 1;
				// 第一次只得到Options，不分配内存
				options.inSampleSize = sample;
				options.inJustDecodeBounds = false;
				// 第二次给sampleSize赋值后，目标图片会变成缩率图
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// On OutOfMemoryError, decoding retries with the sample size raised by one,
				// producing a smaller bitmap each time.
				return decodeThumbnail(imagePath, sample + 1);
			}
		}
		return bitmap;
	}
	
	/**
	 * The posted task looks the row up by its name tag. If that row has since been recycled for
	 * another name, nothing is shown or cached.
	 */
	private void updateThumbnail(final String wallpaperName, final Bitmap bitmap){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(gridView != null && wallpaperName != null){
					View itemView = gridView.findViewWithTag(wallpaperName);
					if(itemView != null){
						ImageView thumbView = (ImageView) itemView.findViewById(R.id.item_wallpaper_cover);
						thumbView.setImageBitmap(bitmap);
						bitmapCache.remove(wallpaperName);
						bitmapCache.put(wallpaperName, new SoftReference<Bitmap>(bitmap));
					}
				}
			}
		});
	}
	
	/**
	 * Posted so the adapter is notified on the handler's thread. The empty view is toggled from
	 * the adapter's count after the notify.
	 */
	private void refreshAdapter(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				if(adapter.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Lists the folder on a worker thread, then hands the names to the handler's thread to fill
	 * the adapter's list.
	 */
	private class LocalScanner implements Runnable {

		public LocalScanner(Context context) {
			
		}
		
		@Override
		public void run() {
			// The slow folder listing happens here on the worker. The list itself is changed only
			// inside the posted task.
			final List<String> list = listWallpaperNames(StorageConfig.brWallpaperDir, ".jpg");
			handler.post(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					// The fixed tile goes in first, so real names start at index 1.
					wallpapers.add("local_wallpaper");
					if(list != null){
						Iterator<String> iterator = list.iterator();
						while (iterator.hasNext()) {
							String name = iterator.next();
							// A file named "wallpaper" is inserted right after the fixed tile, and
							// every other name is appended in the scan order.
							if (name.equals("wallpaper")) {
								wallpapers.add(1, name);
							} else {
								wallpapers.add(name);
							}
							count++;
							// The counter resets every sixth name and queues a refresh each time.
							// The final refresh after the loop covers the remainder.
							if(count >= 6){
								count = 0;
								refreshAdapter();
							}
						}
					}
					refreshAdapter();
				}
			});
			scanner = null;
		}

		/**
		 * Sorts oldest first by modification time, then inserts each match at index 0, so the
		 * result is newest first. Names are cut at the first dot, so "a.b.jpg" becomes "a". It
		 * returns null when the folder cannot be listed or is empty, and an empty list when no
		 * file matches.
		 */
		private List<String> listWallpaperNames(String path, String suffix) {
			List<String> wallpaperNames = null;
			File file = new File(path);
	        File[] files = file.listFiles();
	        if(files != null){
	        	FileTimeComparator cmp = new FileTimeComparator();
	        	Arrays.sort(files,cmp);
	        	if (files.length != 0) {
					wallpaperNames = new ArrayList<String>();
					for (int i = 0; i < files.length; ++i) {
						if (files[i].isFile()
								&& files[i].getName().endsWith(suffix)) {
							int firstDot = files[i].getName().indexOf(".");
							wallpaperNames.add(0, files[i].getName().substring(
									0, firstDot));
						}
					}
				}
	        }
	        return wallpaperNames;
		}
		
		/**
		 * A raw Comparator whose arguments are cast to File.
		 */
		class FileTimeComparator implements Comparator{
			public int compare(Object arg0, Object arg1) {
				return compareModified((File)arg0,(File)arg1);
			}

			@Override
			public boolean equals(Object arg0) {
				return true;
			}
			
			/**
			 * Returns only the sign of the difference. This avoids casting the long difference to
			 * an int, which could overflow for gaps beyond about 24 days in milliseconds.
			 */
			public int compareModified(File f1,File f2){
				long diff = f1.lastModified() - f2.lastModified();
				if(diff > 0)
					return 1;
				else if(diff==0)
		            return 0;
		        else
		            return -1;
			}
		}
	}
	
	/**
	 * Duplicates are ignored. A new name goes to index 1, right behind the fixed tile, so it
	 * appears first. This needs the fixed tile already at index 0, because inserting at 1 into an
	 * empty list throws IndexOutOfBoundsException.
	 */
	private void addWallpaper(String name){
		if(!wallpapers.contains(name)){
			wallpapers.add(1, name);
			refreshAdapter();
		}
	}
	
	/**
	 * Removes the name if present and refreshes either way.
	 */
	private void removeWallpaper(String name){
		wallpapers.remove(name);
		refreshAdapter();
	}

	private class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A download is added only if its file exists on disk.
			if("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER".equals(intent.getAction())){
				String name = intent.getStringExtra("fileName");
				String path = StorageConfig.brWallpaperDir+name + ".jpg";
				File file = new File(path);
				if(file.exists()){
					addWallpaper(name);
				}
			}else if("com.jalvaza.launcher.action.DELETE_SUCCESS_WALLPAPER".equals(intent.getAction())){
				// A deletion removes the name from the grid without checking the file.
				String name = intent.getStringExtra("fileName");
				removeWallpaper(name);
			}else if("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_MOOD".equals(intent.getAction())){
				
			}
		}
		
	}
}
