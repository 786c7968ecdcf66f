/*
 * Binds a list of Comment objects to rows of the list_item layout, inflating each row once and
 * keeping its child views in a ViewHolder stored as the row's plain tag. Each bind shows or hides
 * a reply-target line, colors and underlines user names by their sex field, shows author badges
 * when an id matches currentUserId, and loads the avatar through the ImageLoader singleton.
 * User-name views carry a user id as their tag for userClickListener, and each row carries its
 * Comment under R.id.TAG_ID for itemClickListener.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.model.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Comment> comments;
    private View.OnClickListener userClickListener;

    /**
     * Compared against the commenter's diy_usid and the reply target's id to decide whether each
     * author badge is shown.
     */
    private int currentUserId;

    /**
     * The same drawable appears while loading, for an empty URI and on failure, so a row never
     * shows a previous row's avatar; RGB_565 uses two bytes per pixel instead of four.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.menu_user_icon_new)
            .showImageForEmptyUri(R.drawable.menu_user_icon_new)
            .showImageOnFail(R.drawable.menu_user_icon_new)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    View.OnClickListener itemClickListener;

    /**
     * The list is held by reference, so changes made by the caller show up once the adapter is
     * notified.
     */
    public CommentAdapter(Context context, ArrayList<Comment> comments, int currentUserId,
            View.OnClickListener userClickListener, View.OnClickListener itemClickListener) {
        super();
        this.context = context;
        this.comments = comments;
        this.userClickListener = userClickListener;
        this.currentUserId = currentUserId;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Caches the findViewById results for one inflated row so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView userNameView;
        TextView timeView;
        TextView contentView;
        View authorView;

        View replyLayout;
        TextView replyUserNameView;
        View replyAuthorView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already holds its ViewHolder in the plain tag; the R.id.TAG_ID tag set
        // further down is a separate slot and does not overwrite it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.authorView = convertView.findViewById(R.id.author);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image_theme_icon);

            holder.replyLayout = convertView.findViewById(R.id.reply_layout);
            holder.replyUserNameView = (TextView) convertView.findViewById(R.id.reply_user_name);
            holder.replyAuthorView = convertView.findViewById(R.id.reply_author);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设配item数值
        Comment comment = comments.get(position);

        // The null check comes first so parseInt never sees null; the reply line appears only for
        // comment_type 1 with a nonzero numeric reply_user_id, and a non-numeric id makes parseInt
        // throw NumberFormatException.
        if (comment.reply_user_id == null || comment.comment_type != 1
                || Integer.parseInt(comment.reply_user_id) == 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyUserNameView.setText(comment.reply_user_name);

            applySexColor(comment.reply_user_sex, holder.replyUserNameView);

            // Every visible-branch view state is set explicitly, because a recycled row may still
            // show the badge from an earlier comment.
            if (Integer.parseInt(comment.reply_user_id) == currentUserId) {
                holder.replyAuthorView.setVisibility(View.VISIBLE);
            } else {
                holder.replyAuthorView.setVisibility(View.GONE);
            }

            underlineText(holder.replyUserNameView);

            // The tag is boxed as an Integer, the same type as the commenter tag, so
            // userClickListener can read either view's tag the same way.
            holder.replyUserNameView.setTag(Integer.parseInt(comment.reply_user_id));
            holder.replyUserNameView.setOnClickListener(userClickListener);
        }

        holder.userNameView.setText(comment.getUserName());

        applySexColor(comment.usersex, holder.userNameView);

        // A diy_usid of 0 never shows the badge, even if currentUserId is also 0.
        if ((comment.diy_usid != 0 && currentUserId == comment.diy_usid)) {
            holder.authorView.setVisibility(View.VISIBLE);
        } else {
            holder.authorView.setVisibility(View.GONE);
        }

        underlineText(holder.userNameView);

        // userClickListener receives this view and reads the commenter id from its tag.
        holder.userNameView.setTag(comment.diy_usid);
        holder.userNameView.setOnClickListener(userClickListener);

        holder.timeView.setText(comments.get(position).getCreateTime());

        holder.contentView.setText(comments.get(position).getMessage());
        
        ImageLoader.getInstance().displayImage(comment.icon_url, holder.iconView,displayOptions);
        
        // Stored under a keyed tag so itemClickListener can get the Comment from the clicked row.
        convertView.setTag(R.id.TAG_ID, comment);

        convertView.setOnClickListener(itemClickListener);

        return convertView;
    }

    /**
     * A value of "0" gives light blue (67, 186, 255), "1" gives pink (237, 114, 152), and null,
     * empty or any other number gives gray (137, 137, 137); a non-numeric string throws
     * NumberFormatException.
     */
    private void applySexColor(String usersex, TextView userNameView) {
        if (usersex != null && !usersex.equals("") && Integer.parseInt(usersex) == 0) {
            userNameView.setTextColor(Color.rgb(67, 186, 255));
        } else if (usersex != null && !usersex.equals("") && Integer.parseInt(usersex) == 1) { 
            userNameView.setTextColor(Color.rgb(237, 114, 152));
        } else {
            userNameView.setTextColor(Color.rgb(137, 137, 137));
        }
    }

    /**
     * Changes the TextView's own paint, so the underline stays on that view through later binds.
     */
    private void underlineText(TextView textView) {
        TextPaint textpaint = textView.getPaint();
        Paint paint = new Paint();
        // setFlags replaces every paint flag, which clears anti-aliasing; the next line turns it
        // back on.
        textpaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

}
