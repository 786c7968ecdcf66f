/*
 * Shows a list of Resource entries as icon_select_item views, each with an icon loaded through
 * ImageDisplayHelper and a selection mark that follows the entry's is_select flag. Each view keeps
 * an IconHolder under the R.id.TAG_ID key and the bound resource as its plain tag, so click
 * handling elsewhere can read the resource straight from the view. setResources swaps the backing
 * list that getCount, getItem and getView read.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;

import java.util.List;

public class IconSelectAdapter extends BaseAdapter {
    private List<Resource> resources;
    private Context context;
    private LayoutInflater inflater;

    public IconSelectAdapter(Context context, List<Resource> resources) {
        super();
        this.context = context;
        this.resources = resources;

        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Only replaces the reference; views already on screen keep their old content until the list
     * view asks for them again.
     */
    public void setResources(List<Resource> resources){
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every entry must be a WallpaperResource at run time, or this cast throws
        // ClassCastException.
        final WallpaperResource resource = (WallpaperResource) getItem(position);
        IconHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.icon_select_item, null);
            holder = new IconHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.selectView = (ImageView) convertView.findViewById(R.id.icon_select);
            // The holder goes under a keyed tag because the plain tag is reused below for the
            // resource.
            convertView.setTag(R.id.TAG_ID, holder);
        } else {
            holder = (IconHolder) convertView.getTag(R.id.TAG_ID);
        }
        // Both branches set visibility, so a recycled view never keeps the mark from an earlier
        // entry.
        if (resource.is_select) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        convertView.setTag(resource);

        // The image loads again on every bind, with no check for whether the recycled view already
        // shows it.
        ImageDisplayHelper.loadImage(context, resource.ico_url, holder.iconView, 0);
        return convertView;
    }

    class IconHolder {
        ImageView iconView;
        ImageView selectView;
    }

}
