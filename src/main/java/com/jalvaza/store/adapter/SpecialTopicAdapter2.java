/*
 * Shows topic resources three to a row: getCount rounds the size divided by three up, and row p
 * binds items 3p, 3p+1 and 3p+2. Missing items come back null from the base getItem, and
 * bindTopicItem hides that cell. Each cell carries its resource under TAG_ID for the shared click
 * and long-click listeners. A "more" view appears on the last rows once setMoreVisible(true) is
 * set and a total count was given. handleLoadedBitmap climbs from a tagged image to its cell and
 * stores the bitmap and a flag on it.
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

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SpecialTopicAdapter2 extends BaseResourceAdapter{

	private Context topicContext;
	private View.OnClickListener clickListener;
	private DisplayImageOptions displayOptions;
	private int totalCount;
	/**
	 * Only the modulo test in getCount reads this field; the divisions there and the item indices
	 * in createItemView use a literal 3.
	 */
	private int columnCount = 3;
	private boolean moreVisible = false;
    private View.OnLongClickListener longClickListener;

	/**
	 * With this constructor longClickListener stays null, so each cell's long-click listener is
	 * cleared.
	 */
	public SpecialTopicAdapter2(Context context , List<Resource> items , int totalCount, View.OnClickListener clickListener){
		super(context,items);
		this.topicContext = context;
		this.clickListener = clickListener;
		this.totalCount = totalCount;
	}
	
    /**
     * This constructor leaves totalCount at 0, which keeps the "more" view hidden on every row.
     */
    public SpecialTopicAdapter2(Context context , List<Resource> items, View.OnClickListener clickListener , View.OnLongClickListener longClickListener2){
        super(context,items);
        this.topicContext = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener2;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.theme_loading)
                .showImageForEmptyUri(R.drawable.theme_loading)
                .showImageOnFail(R.drawable.theme_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

	public void setListView(AbsListView abslistView) {
		this.listView = abslistView;
	}

	public void setMoreVisible(boolean moreVisible) {
		this.moreVisible = moreVisible;
	}

	public int getCount() {
		// Example: 7 items gives 7 % 3 = 1, so 2 + 1 = 3 rows; 6 items gives 2.
		if(resources.size()%columnCount!=0){
			return resources.size() / 3 + 1;
		}else{
			return resources.size() / 3;
		}
	}

	public View createItemView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.special_topic_item, null);
		}

		// Example: row 2 takes items 6, 7 and 8; any index at or past the list size gives null.
		Resource item1 = (Resource) getItem(position * 3);
		Resource item2 = (Resource) getItem(position * 3 + 1);
		Resource item3 = (Resource) getItem(position * 3 + 2);

		View item_box1 = convertView.findViewById(R.id.spcialtopic_item_1);
		ImageView icon1 = (ImageView) convertView
				.findViewById(R.id.theme_image_1);
		TextView name1 = (TextView) convertView.findViewById(R.id.theme_name_1);
		View item_box2 = convertView.findViewById(R.id.spcialtopic_item_2);
		ImageView icon2 = (ImageView) convertView
				.findViewById(R.id.theme_image_2);
		TextView name2 = (TextView) convertView.findViewById(R.id.theme_name_2);
		View item_box3 = convertView.findViewById(R.id.spcialtopic_item_3);
		ImageView icon3 = (ImageView) convertView
				.findViewById(R.id.theme_image_3);
		TextView name3 = (TextView) convertView.findViewById(R.id.theme_name_3);
		View moreicon = convertView.findViewById(R.id.theme_more_topic);

		// Example with totalCount 9: row 2 has 8 >= 8 and shows the view, row 1 has 5 < 8 and
		// hides it. The click listener is attached only when it is shown.
		if (!moreVisible || totalCount == 0 || position * 3 + 2 < totalCount - 1) {
			moreicon.setVisibility(View.GONE);
		} else {
			moreicon.setVisibility(View.VISIBLE);
			moreicon.setOnClickListener(clickListener);
		}
        // A NullPointerException from any bind is swallowed, so the row is still returned with the
        // cells bound before the failure.
        try {
            bindTopicItem(item1, item_box1, icon1, name1);
            bindTopicItem(item2, item_box2, icon2, name2);
            bindTopicItem(item3, item_box3, icon3, name3);
        } catch (NullPointerException e) {
        }
		return convertView;
	}

    /**
     * A null topic makes the name's parent invisible, which keeps its space in the row; a present
     * topic makes it visible again for recycled rows.
     */
    private void bindTopicItem(Resource topic,View item_box1,ImageView icon1,TextView name1){
        if(topic!=null){
            name1.setText(topic.resourceName);
            ImageDisplayHelper.loadImage(topicContext, topic.pic, icon1, 2);

            item_box1.setTag(R.id.TAG_ID, topic);
            // TAG_BITMAP first holds the image view's id and is replaced by the bitmap itself once
            // handleLoadedBitmap delivers one.
            item_box1.setTag(R.id.TAG_BITMAP, icon1.getId());
            item_box1.setOnClickListener(clickListener);
            item_box1.setOnLongClickListener(longClickListener);
        }
        if (topic == null) {
            ((View) name1.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View) name1.getParent()).setVisibility(View.VISIBLE);
        }
    }


	@Override
	public void handleLoadedBitmap(Message msg) {
		// Handles only messages whose what is 10086; arg1 is the cache key and the tag of the
		// image view searched for.
		if (msg.what == 10086) {
			int position = msg.arg1;
			Bitmap bitmap = (Bitmap) msg.obj;
			cacheBitmap(position, bitmap);
			cancelTask(position);
			View view = listView.findViewWithTag(position);
			if (view != null && bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
				((View) view.getParent().getParent().getParent())
				.setTag(R.id.TAG_BITMAP, bitmap);
				((View) view.getParent().getParent().getParent())
						.setTag(R.id.TAG_SET_BITMAP, true);
			}
		}
	}
	
	public void onPause(){
		
	}

	public void onResume() {
	}

	/**
	 * Clears the static map shared by every adapter, but leaves this instance's recentKeys as they
	 * are.
	 */
	public void clearCache(){
		bitmapCache.clear();
	}
}
