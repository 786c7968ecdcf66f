/*
 * Shows sub-category tags in cells sized from the screen width and highlights the tag whose
 * sub-class equals selectedId. Tapping a tag stores its sub-class and rebinds every row, which
 * clears the old highlight. It then reports sub_tag with the tapped position to operateListener.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicSubCategoryItemRespEntity;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;

public class InterestTagAdapter extends RecyclerAdapter<SquareTopicSubCategoryItemRespEntity> {

    private IDynamicOperate operateListener;
    /**
     * Starts as "-1", so no tag is highlighted unless one has that sub-class.
     */
    private String selectedId = "-1";

    public InterestTagAdapter(Context context, IDynamicOperate operateListener) {
        super(context);
        this.operateListener = operateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view inflated without a parent has no layout params, which is why they are set
        // explicitly below.
        View view = View.inflate(getContext(), R.layout.item_interest_boutique_sub_tag, null);
        // tags per screen width: the item count, but 4.5 when there are more than 4
        float showCount = getDataList().size();
        if (showCount == 0) {
            showCount = 4;
        }
        if (showCount > 4) {
            showCount = 4.5f;
        }
        // The width is fixed when the holder is created, using the list size at that moment. On a
        // 1080 px screen, 3 tags give 360 px each, 6 tags give 1080 / 4.5 = 240 px, and an empty
        // list gives 270 px.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels / showCount);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                width, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder viewHolder = (TagViewHolder) holder;
        final SquareTopicSubCategoryItemRespEntity item = getDataList().get(position);

        viewHolder.title.setText(item.getSubClassName());
        // TextUtils.equals does not throw on null and counts two nulls as equal.
        if (TextUtils.equals(selectedId, item.getSubClass())) {
            viewHolder.title.setBackgroundResource(R.drawable.bg_interest_boutique_sub_bag_select);
            viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.color_2e2e2e));
        } else {
            viewHolder.title.setBackgroundResource(R.drawable.bg_interest_boutique_sub_bag_normal);
            viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.color_858585));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = item.getSubClass();
                notifyDataSetChanged();
                if (Helper.isNotNull(operateListener)) {
                    // No entity is passed; the listener gets only the position captured at this
                    // bind.
                    operateListener.onOperate(IDynamicOperate.Operate.sub_tag, null, position);
                }
            }
        });
    }

    /**
     * Does not redraw; the new selection shows only once the rows are bound again.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TagViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            title = (TextView) findView(view, R.id.txv_interest_boutique_sub_tag);
        }
    }
}
