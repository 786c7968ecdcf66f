/*
 * Binds the comments on a dynamic post into RecyclerView rows, showing avatar, name, time, sex and
 * age, and content text for each comment. A comment that replies to another user also shows a
 * reply label and an @name prefix. Taps go out through operateListener: tapping the reply name
 * sends user_detail and tapping the row sends more. Tapping the avatar goes to clickListener when
 * one is set, and otherwise to AppDownloadHelper. The last row gets a different background from
 * the others.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.base.ui.RecyclerAdapter;
import com.nordenex.quwensdk.AppDownloadHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicCommentItemRespEntity;
import com.nordenex.quwensdk.ui.impl.IDynamicCommentOperate;
import com.nordenex.quwensdk.ui.widgets.SexAgeView;
import com.nordenex.quwensdk.utils.ImageLoader;

public class DynamicCommentAdapter extends RecyclerAdapter<DynamicCommentItemRespEntity> {

    /**
     * Receives the user_detail and more operations; it may be null, and each handler checks it
     * before calling.
     */
    private IDynamicCommentOperate operateListener;
    /**
     * When non-null, it takes over avatar taps and the share call is skipped.
     */
    private View.OnClickListener clickListener;

    /**
     * Creates the adapter for dynamic comments.
     *
     * @param context         the context
     * @param operateListener receives the comment operations
     */
    public DynamicCommentAdapter(Context context, IDynamicCommentOperate operateListener) {
        super(context);
        this.operateListener = operateListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row's XML layout params;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_comment_dynamic, parent, false);
        return new CommentViewHolder(view);
    }


    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        final DynamicCommentItemRespEntity entity = getDataList().get(position);
        if (Helper.isNull(entity))
            return;
        final CommentViewHolder viewHolder = (CommentViewHolder) holder;
        ImageLoader.loadImage(getContext(), entity.getAvatar() + "!s1", viewHolder.avatar);
        viewHolder.userName.setText(entity.getUserName());
        viewHolder.time.setText(entity.getTime());
        viewHolder.sexAge.setAge(entity.getAge() + "");
        viewHolder.sexAge.setSex(entity.getSex());

        // A reply user id of 0 marks a plain comment. Any other id shows the reply views and
        // prefixes the content with the reply marker and name, e.g. a reply to "Ann" saying "hi"
        // becomes "回复 @Ann : hi".
        if (entity.getReplyUserId() != 0) {
            viewHolder.replyLabel.setVisibility(View.VISIBLE);
            viewHolder.replyUserName.setVisibility(View.VISIBLE);
            viewHolder.content.setText("回复 @" + entity.getReplyUserName() + " : " + entity.getContent());
            viewHolder.replyUserName.setText("@" + entity.getReplyUserName() + " : ");
            // The position is read when the tap happens, so it follows moves made after this bind.
            viewHolder.replyUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Helper.isNull(operateListener)) {
                        operateListener.onCommentOperate(IDynamicCommentOperate.Operate.user_detail, entity, viewHolder.getAdapterPosition());
                    }
                }
            });
        } else {
            viewHolder.content.setText(entity.getContent());
            // Holders are recycled, so the reply views must be hidden here or a plain comment
            // would keep the label from an earlier reply row.
            viewHolder.replyLabel.setVisibility(View.GONE);
            viewHolder.replyUserName.setVisibility(View.GONE);
        }

        // Listeners are set on every bind so that each one captures this bind's entity; this one
        // reports the position passed to this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.isNull(operateListener)) {
                    operateListener.onCommentOperate(IDynamicCommentOperate.Operate.more, entity, position);
                }
            }
        });

        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onClick(v);
                	return;
                }
                // The cast requires the adapter's context to be an Activity. The user and comment
                // ids are sent as decimal strings along with the constant 3.
                AppDownloadHelper.getInstance().shareToApp((Activity) getContext(), 3, entity.getUserId() + "", entity.getCommentId() + "");
            }
        });


        // the last item gets the rounded bottom background
        if (position == getDataList().size() - 1) {
            viewHolder.itemView.setBackgroundResource(R.drawable.shape_white_bg_bottom);
        } else {
            // Resets recycled holders that were last bound as the final row; otherwise they would
            // keep the rounded background.
            viewHolder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.color_ffffff));
        }

    }

    /**
     * Looks up its child views once at creation, so each bind only sets values on them.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView userName;
        private TextView time;
        private TextView content;
        private TextView replyLabel;
        private SexAgeView sexAge;
        private TextView replyUserName;

        public CommentViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(final View view) {
            avatar = (ImageView) view.findViewById(R.id.imv_comment_dynamic_user_icon);
            userName = (TextView) view.findViewById(R.id.txv_comment_dynamic_user_name);
            sexAge = (SexAgeView) view.findViewById(R.id.sav_comment_dynamic_sex_age);
            time = (TextView) view.findViewById(R.id.txv_comment_dynamic_time);
            content = (TextView) view.findViewById(R.id.txv_comment_dynamic_connent);
            replyLabel = (TextView) view.findViewById(R.id.txv_comment_dynamic_reply);
            replyUserName = (TextView) view.findViewById(R.id.txv_comment_dynamic_reply_user_name);
        }
    }

}
