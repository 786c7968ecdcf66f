/*
 * Lists messages left to a user: each row shows the sender's avatar, name (or a guest label), the
 * time, the text and a preview of the theme the message is about. Three click listeners are built
 * once and shared by all rows, and each reads its data from tags set in getView. The avatar tag
 * holds user_id, the theme tag holds the message, and the row holds the message plus its content
 * TextView under TAG_ID. A row tap opens a ReplyDialog with this adapter as its callback, and
 * onReplyConfirmed writes the confirmed reply into the content view of the row that was last
 * tapped.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.model.UserMessageResource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.view.ReplyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserMessageAdapter extends BaseAdapter implements ReplyDialog.OnReplyConfirmedListener{
	
	private Context context;
	private List<UserMessageResource> messages;
	/**
	 * Overwritten on every row tap and read by onReplyConfirmed, so only the most recent tap is
	 * remembered.
	 */
	private UserMessageResource replyTarget;
	private TextView replyView;
	
	private DisplayImageOptions displayOptions;
	
	private View.OnClickListener avatarClickListener;
	private View.OnClickListener replyClickListener;
	private View.OnClickListener themeClickListener;
	
	public UserMessageAdapter( Context context,
			List<UserMessageResource> messages ) {
		super();
		this.context = context;
		this.messages = messages;
		
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.menu_user_icon_new)
		.showImageForEmptyUri(R.drawable.menu_user_icon_new)
		.showImageOnFail(R.drawable.menu_user_icon_new)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Opens the profile of the user whose id getView stored on the avatar.
		avatarClickListener = new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				int user_id = (Integer) v.getTag();
				ShowWallpaperFragmentActivty.openUserProfile(UserMessageAdapter.this.context, user_id);
			}
		};
		
		// Starts ResourceDetail with the message's resource id and its diy_recourse value.
		themeClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				UserMessageResource resource = (UserMessageResource) v.getTag(R.id.TAG_ID);
				Intent intent = new Intent(UserMessageAdapter.this.context, ResourceDetail.class);
				intent.putExtra("ResourceId", resource.resourceId);
				intent.putExtra("diy_recourse", resource.diy_recourse);
				UserMessageAdapter.this.context.startActivity(intent);
			}
		};
		
		replyClickListener = new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// The plain tag is the message and TAG_ID holds the row's content view, both set
				// in getView.
				replyTarget = (UserMessageResource) v.getTag();
				replyView = (TextView) v.getTag(R.id.TAG_ID);
				// guests and the current user cannot be replied to
				if(replyTarget.user_name == null) {
					Toast.makeText(UserMessageAdapter.this.context, R.string.tourists_cannot_be_undone, Toast.LENGTH_LONG).show();
				}else if (replyTarget.user_id == LocalResourceCache.userInfo.id) {
					Toast.makeText(UserMessageAdapter.this.context, R.string.Oneself_cannot_be_undone , Toast.LENGTH_LONG).show();
				}else {
					// The dialog is given the resource id and type, a dialog style, a title
					// prefixed with a Chinese reply label, and the target user id; the rating
					// widget is hidden.
					ReplyDialog dialog = new ReplyDialog(UserMessageAdapter.this.context,
									UserMessageAdapter.this, replyTarget.resourceId, replyTarget.type, R.style.MyDialog, 
									"回复："+replyTarget.user_name , replyTarget.user_id);
					dialog.setRatingVisible(false);
					dialog.show();
				}
			}
		};
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check, so List.get throws for an out-of-range position.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserMessageResource message;
		if ( convertView == null ) {
			convertView = LinearLayout.inflate(context, R.layout.user_message_item, null);
		}
		message = (UserMessageResource) getItem(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.user_icon);
		TextView name = (TextView) convertView.findViewById(R.id.user_name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		ImageView theme = (ImageView) convertView.findViewById(R.id.theme_icon);
		TextView content = (TextView) convertView.findViewById(R.id.context);

		// Set first, then replaced by the Chinese guest label when there is no user name.
		name.setText(message.user_name);
		if(message.user_name == null) {
			name.setText("游客");
		}
		time.setText(message.time);
		content.setText(message.message);
		
		avatar.setTag(message.user_id);
		avatar.setOnClickListener(avatarClickListener);
		
		theme.setTag(R.id.TAG_ID, message);
		theme.setOnClickListener(themeClickListener);
		
		// The reply listener needs both tags: the message to reply to and the view that will show
		// the reply.
		convertView.setTag(message);
		convertView.setTag(R.id.TAG_ID, content);
		convertView.setOnClickListener(replyClickListener);
		
		// The avatar is loaded through Universal Image Loader with the user-icon placeholder, and
		// the theme preview through ImageDisplayHelper in mode 0.
		ImageLoader.getInstance().displayImage(message.user_icon, avatar,displayOptions);
		ImageDisplayHelper.loadImage(context, message.resource_preview, theme, 0);
		return convertView;
	}
	@Override
	public void onReplyConfirmed( String message ) {
		// Replaces the remembered content view's text with a reply prefix, the target's name and
		// the new message.
		replyView.setText("回复 " + replyTarget.user_name + ": " + message);
	}
}
