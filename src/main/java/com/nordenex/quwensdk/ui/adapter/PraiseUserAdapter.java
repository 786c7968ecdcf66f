/*
 * Shows the avatars of users who praised a post, capped at 20, with loading tied to a
 * DynamicItemCallback guard. When the guard reports scroll state 0, the avatar loads at once.
 * Otherwise the view shows a flat placeholder color and carries a tag, with its formatted URL in
 * its content description. It is then offered to the guard through addPendingImage and loads at
 * once only if the guard returns false. Without a guard, every avatar loads at once. Row taps go
 * to itemClickListener with just the tapped view.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.PraiseUserInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.utils.ImageLoader;

public class PraiseUserAdapter extends RecyclerAdapter<PraiseUserInfoRespEntity> {

    private View.OnClickListener itemClickListener;
    Context context;

    public PraiseUserAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                int viewType) {
        View view = View.inflate(getContext(),
                R.layout.item_dynamic_praise_user_avatar, null);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder,
                                 int position) {
        final AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        final PraiseUserInfoRespEntity entity = getDataList().get(position);
        try {
            if (imageLoadGuard != null && imageLoadGuard.getScrollState() == 0) {
                // Clearing the tag drops any marker left from an earlier bind of this recycled
                // view that took the pending path.
                viewHolder.avatar.setTag(null);
                ImageLoader.loadImage(viewHolder.avatar.getContext(), ImageLoader.formatUrl(entity.getAvatar()),
                        viewHolder.avatar);
            } else {
                // show a placeholder and let the guard decide whether to load now
                viewHolder.avatar
                        .setImageDrawable(new ColorDrawable(getContext().getResources().getColor(
                                R.color.color_f0f0f0)));
                // The tag is the adapter's position field, not this bind's position argument.
                viewHolder.avatar.setTag(this.position);
                viewHolder.avatar.setContentDescription(ImageLoader.formatUrl(entity.getAvatar()));
                if (imageLoadGuard != null) {
                    // A false result means the guard did not take the view, so the avatar is
                    // loaded directly.
                    if (!imageLoadGuard.addPendingImage(viewHolder.avatar)) {
                        ImageLoader.loadImage(viewHolder.avatar.getContext(),
                                ImageLoader.formatUrl(entity.getAvatar()), viewHolder.avatar);
                    }
                } else {
                    viewHolder.avatar.setTag(null);
                    ImageLoader.loadImage(viewHolder.avatar.getContext(),
                            ImageLoader.formatUrl(entity.getAvatar()), viewHolder.avatar);
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, so one bad entry leaves its
            // row partly bound instead of stopping the list.
            e.printStackTrace();
        }
    }

    // shows at most 20 avatars
    @Override
    public int getItemCount() {
        // With 35 entries this returns 20, so positions 20 to 34 are never bound; with 20 or fewer
        // it returns the base count.
        return getDataList().size() <= 20 ? super.getItemCount() : 20;
    }

    /**
     * The listener receives only the clicked view, not the entity or its position; with null, row
     * taps do nothing.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private DynamicItemCallback imageLoadGuard;
    private int position;

    public static class AvatarViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        private ImageView avatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }
}
