/*
 * Shows a flat list of Resource items as rows of three cells, each with an image, a name and an
 * optional rank badge. getCount turns the item count into a row count, and createItemView reuses
 * or inflates a row and styles its three badges from showOrder. It then hands each cell to
 * bindCell, which fills text, image, tags and listeners. bindCell keeps the last bound resource id
 * on each ImageView so an unchanged cell is not rebound. handleLoadedBitmap caches bitmaps that
 * arrive as messages and searches listView, so setListView must be called before such messages are
 * handled.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;

import java.util.List;

public class ThemeGridAdapter extends BaseResourceAdapter {
    /**
     * Set on every bound cell; the cell's TAG_ID tag holds its Resource, so the listener can tell
     * which item was tapped.
     */
    private View.OnClickListener clickListener;
    /**
     * Stays null with the three-argument constructor, and bindCell then passes null to
     * setOnLongClickListener.
     */
    private View.OnLongClickListener longClickListener;

    private Context context;

    /**
     * Cells per row, used only in getCount's remainder test.
     */
    private int columnCount = 3;

    /**
     * When true, every cell shows its 1-based rank badge; false swaps the badge background for the
     * cover drawable and hides the rank text.
     */
    private boolean showOrder = false;

    public ThemeGridAdapter(Context context, List<Resource> resources,
            View.OnClickListener clickListener) {
        super(context, resources);

        this.context = context;
        this.clickListener = clickListener;

        initialize();
    }

    public ThemeGridAdapter(Context context, List<Resource> resources,
            View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context, resources);

        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        initialize();
    }

    private void initialize() {

    }

    /**
     * 关联上 ListView
     * 
     * @param listView
     */
    public void setListView(AbsListView listView) {
        // Stored in the inherited field that handleLoadedBitmap searches for the view to update.
        this.listView = listView;
    }

    public void setShowOrder(boolean showOrder) {
        this.showOrder = showOrder;
    }

    @Override
    public int getCount() {
        // Partial last row counts as a row: 7 items give 7 / 3 + 1 = 3 rows, 6 give 2 and 0 give
        // 0.
        if (resources.size() % columnCount != 0) {// 有余数的情况
            return resources.size() / 3 + 1;
        } else {
            return resources.size() / 3;
        }

    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused row keeps the tags from its earlier binding, which bindCell compares
            // against to skip work.
            convertView = inflater.inflate(R.layout.diy_theme_item, null);
        }

        /**
         * 没有余数的情况下,position个item,则有resources[position * 3],
         * resources[position * 3+1],resources[position * 3+2]
         */
        Resource firstItem = (Resource) getItem(position * 3);
        // On the last row these indices can run past the list end; bindCell hides a cell whose
        // resource is null.
        Resource secondItem = (Resource) getItem(position * 3 + 1);
        Resource thirffItem = (Resource) getItem(position * 3 + 2);

        View firstView = convertView.findViewById(R.id.spcialtopic_item_1);
        final ImageView firstImage = (ImageView) convertView.findViewById(R.id.theme_image_1);
        final TextView firstName = (TextView) convertView.findViewById(R.id.theme_name_1);
        
        final View firstOrderBg = convertView.findViewById(R.id.order_background_1);
        final TextView firstOrderCode = (TextView)convertView.findViewById(R.id.order_code_1);
        
        
        // Only the first cell varies by row: row 0 gets the orange background and crown, and every
        // other row gets blue with a transparent rank background.
        if (showOrder){
            firstOrderBg.setVisibility(View.VISIBLE);
            
            firstOrderCode.setVisibility(View.VISIBLE);
            
            if (position == 0){
                firstOrderBg.setBackgroundResource(R.drawable.order_orange_background);
                firstOrderCode.setBackgroundResource(R.drawable.crown);
            }else{
                firstOrderBg.setBackgroundResource(R.drawable.order_blue_background);
                firstOrderCode.setBackgroundResource(R.color.transparence);
            }
            
        }else{
            // The background view stays in place with the cover drawable; only the rank text is
            // hidden.
            firstOrderBg.setBackgroundResource(R.drawable.cover);
            
            firstOrderCode.setVisibility(View.GONE);
        }
        

        View secView = convertView.findViewById(R.id.spcialtopic_item_2);
        final ImageView secImage = (ImageView) convertView.findViewById(R.id.theme_image_2);
        final TextView secName = (TextView) convertView.findViewById(R.id.theme_name_2);
        
        final View secOrderBg = convertView.findViewById(R.id.order_background_2);
        final TextView secOrderCode = (TextView)convertView.findViewById(R.id.order_code_2);
        
        // The second and third cells are never crowned, so they get the blue background whenever
        // ranks are shown.
        if (showOrder){
            secOrderBg.setBackgroundResource(R.drawable.order_blue_background);
            
            secOrderCode.setVisibility(View.VISIBLE);
            
        }else{
            secOrderBg.setBackgroundResource(R.drawable.cover);
            
            secOrderCode.setVisibility(View.GONE);
        }
        
        View thridView = convertView.findViewById(R.id.spcialtopic_item_3);
        final ImageView thridImage = (ImageView) convertView.findViewById(R.id.theme_image_3);
        final TextView thridName = (TextView) convertView.findViewById(R.id.theme_name_3);
        
        final View thridOrderBg = convertView.findViewById(R.id.order_background_3);
        final TextView thirdOrderCode = (TextView)convertView.findViewById(R.id.order_code_3);
        
        
        if (showOrder){
            thridOrderBg.setBackgroundResource(R.drawable.order_blue_background);
            
            thirdOrderCode.setVisibility(View.VISIBLE);
            
        }else{
            thridOrderBg.setBackgroundResource(R.drawable.cover);
            
            thirdOrderCode.setVisibility(View.GONE);
        }
        
        // Ranks run on across rows: row 2 holds ranks 7, 8 and 9.
        int startOrderCode = position * 3 + 1;
        
        // A NullPointerException in any cell ends binding for the rest of this row, and the row is
        // returned as it stands.
        try {
            bindCell(firstItem, startOrderCode, firstView, firstImage, firstName,firstOrderCode);
            bindCell(secondItem, startOrderCode + 1, secView, secImage, secName,secOrderCode);
            bindCell(thirffItem, startOrderCode + 2, thridView, thridImage, thridName,thirdOrderCode);
        } catch (NullPointerException ex) {
        }
        return convertView;
    }

    /**
     * Rebinds the cell only when its resource differs from the one recorded on the image tag.
     * Visibility is updated on every call.
     */
    private void bindCell(Resource resource, int order, View cellView, ImageView imageView, TextView nameTextView, TextView orderTextView) {

        int lastResourceId = 0;

        // The keyed tag holds the id of the resource bound last; 0 means the cell has not been
        // bound yet.
        if (imageView != null && imageView.getTag(R.id.TAG_ID) != null) {
            lastResourceId = (Integer) imageView.getTag(R.id.TAG_ID);
        }

        // Skipping an unchanged resource avoids resetting text and reloading the image when a row
        // is redrawn with the same items.
        if (resource != null && lastResourceId != resource.resourceId) {
            // 调整序号位置
            if (order > 99) {
                // Ranks of three digits or more switch to wrap-content width so they fit. The
                // original layout params are saved in the plain tag once, before the first change.
                if (orderTextView.getTag() == null) {
                	orderTextView.setTag(orderTextView.getLayoutParams());
                }

                if (orderTextView.getLayoutParams().width != LinearLayout.LayoutParams.WRAP_CONTENT) {
                	orderTextView.setLayoutParams(new LinearLayout.LayoutParams(
                			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

            } else {
                // Below 100, the saved params are restored, so a reused row goes back to its
                // layout width.
                if (orderTextView.getTag() != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) orderTextView.getTag();
                    if (!layoutParams.equals(orderTextView.getLayoutParams())) {
                    	orderTextView.setLayoutParams(layoutParams);
                    }
                }
            }

            // Rank 1 shows no digits; when ranks are shown, its cell carries the crown background
            // instead.
            if (order == 1) {
            	orderTextView.setText("");
            } else {
            	orderTextView.setText(order + "");
            }

            // The previous resource id is passed to cancelTask before the cell switches to another
            // resource.
            if (lastResourceId != 0) {
                cancelTask(lastResourceId);
            }

            nameTextView.setText(resource.resourceName);

            // The adapter's bitmap cache is checked first; a miss hands resource.pic to
            // ImageDisplayHelper to load into this view.
            Bitmap cachedBitmap = getCachedBitmap(resource.resourceId);

            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap);
            } else {
                ImageDisplayHelper.loadImage(context,resource.pic, imageView,0);
            }

            // The image tag feeds the next comparison, and the cell tag gives the click listeners
            // the Resource.
            imageView.setTag(R.id.TAG_ID, resource.resourceId);
            cellView.setTag(R.id.TAG_ID, resource);

            cellView.setOnClickListener(clickListener);
            cellView.setOnLongClickListener(longClickListener);
        }

        // INVISIBLE rather than GONE keeps the empty cell's space, so a short last row still lines
        // up in three columns.
        if (resource == null) {
            ((View) nameTextView.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View) nameTextView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleLoadedBitmap(Message msg) {
        // 10086: 资源图片加载完成
        if (msg.what == 10086) {

            // The loader sends the resource id in arg1 and the Bitmap in obj.
            int resourceId = msg.arg1;

            Bitmap bitmap = (Bitmap) msg.obj;

            // Cached before the null check, so a later bindCell for this id reads the cache.
            cacheBitmap(resourceId, bitmap);

            cancelTask(resourceId);

            // If no view in listView has this id as its tag, the bitmap lives only in the cache
            // until the cell is bound again.
            View view = listView.findViewWithTag(resourceId);

            if (view != null && bitmap != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }

    }
}
