/*
 * Maps adapter positions to three kinds of row: a header at position 0, a footer at the last
 * position, and data items in between. Item positions are shifted back by one when a header
 * exists, before they reach getItemType and onBindItemHolder. The header and footer share one
 * holder class, an empty FrameLayout that receives the real view at bind time. Setting the data,
 * header or footer triggers a full notifyDataSetChanged.
 */
package com.nordenex.base.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with an optional header view (first row) and footer view (last row).
 * Subclasses either override onCreateViewHolder/onBindViewHolder themselves, or give the item rows through
 * getItemType/onCreateItemHolder/onBindItemHolder, item positions counted without the header.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sentinel view types at the bottom of the int range, kept apart from subclass types; a
     * subclass that returns these values gets header or footer rows.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final Context mContext;
    private final List<T> mDataList = new ArrayList<T>();
    private View mHeaderView;
    private View mFooterView;

    public RecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getDataList() {
        // The live backing list; the caller must call a notify method after editing it.
        return mDataList;
    }

    public void setData(List<T> data) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not show; null gives an empty list.
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return mHeaderView != null;
    }

    public boolean hasFooter() {
        return mFooterView != null;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    public <V extends View> V findView(View view, int id) {
        return (V) view.findViewById(id);
    }

    /** The view type of the item at position (header excluded). */
    public int getItemType(int position) {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("onCreateItemHolder not implemented");
    }

    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with a header and a footer give 7 rows; no data with both set gives 2
        // rows.
        return mDataList.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // Checked after the header, so an adapter with only a footer and no data maps position 0
        // to the footer.
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Example: with a header, position 3 asks getItemType for item 2.
        return getItemType(hasHeader() ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FixedViewHolder(container);
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            FrameLayout container = (FrameLayout) holder.itemView;
            View view = getItemViewType(position) == TYPE_HEADER ? mHeaderView : mFooterView;
            // A View can have only one parent, so the header or footer is detached from its
            // current parent before it goes into this container; if it is already here, nothing
            // changes.
            if (view != null && view.getParent() != container) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                container.addView(view);
            }
            return;
        }
        onBindItemHolder(holder, hasHeader() ? position - 1 : position);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
