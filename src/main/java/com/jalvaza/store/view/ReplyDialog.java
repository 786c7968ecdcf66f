/*
 * Collects comment or reply text with an optional star rating and posts it. The two constructors
 * choose the comment type and the user ids to send. onClick routes the send button to send(),
 * which validates the input, calls StoreApi.postComment on a new thread and handles the answer on
 * the main thread. Only a response whose error field is 0 closes the dialog and passes the text to
 * the listener.
 */
package com.jalvaza.store.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.LocalResourceCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论/回复框：把写下的内容经 StoreApi.postComment 发表，服务器答 error 为 0 才算成功，交给 OnReplyConfirmedListener；否则提示服务器的 msg
 */
public class ReplyDialog extends Dialog implements View.OnClickListener {

	public interface OnReplyConfirmedListener {
		void onReplyConfirmed(String message);
	}

	/** comment_type：评论资源 / 回复某人 */
	static final int TYPE_COMMENT = 0;
	static final int TYPE_REPLY = 1;

	private OnReplyConfirmedListener listener;
	private int resourceId;
	private int type;
	private int diyUserId;
	private int replyUserId;
	private int commentType;
	private String hint;
	/**
	 * May be changed before or after onCreate. setRatingVisible applies it to the bar only once
	 * the bar exists.
	 */
	private boolean ratingVisible = true;
	private EditText input;
	private RatingBar rating;
	/**
	 * True while a request is in flight, so repeated taps do not post the same text twice.
	 */
	private boolean sending;

	/** 评论资源，authorId 为资源作者 */
	public ReplyDialog(Context context, OnReplyConfirmedListener listener, int resourceId, int type, int style,
			int authorId) {
		super(context, style);
		this.listener = listener;
		this.resourceId = resourceId;
		this.type = type;
		this.diyUserId = authorId;
		this.commentType = TYPE_COMMENT;
	}

	/** 回复 replyUserId 的评论，hint 如“回复：某人” */
	public ReplyDialog(Context context, OnReplyConfirmedListener listener, int resourceId, int type, int style,
			String hint, int replyUserId) {
		super(context, style);
		this.listener = listener;
		this.resourceId = resourceId;
		this.type = type;
		this.hint = hint;
		this.diyUserId = replyUserId;
		this.replyUserId = replyUserId;
		this.commentType = TYPE_REPLY;
	}

	public void setRatingVisible(boolean visible) {
		ratingVisible = visible;
		if (rating != null) {
			rating.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_dialog);
		input = (EditText) findViewById(R.id.reply_input);
		rating = (RatingBar) findViewById(R.id.reply_rating);
		if (hint != null) {
			input.setHint(hint);
		}
		rating.setVisibility(ratingVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.reply_send).setOnClickListener(this);
		findViewById(R.id.reply_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reply_cancel) {
			dismiss();
		} else if (v.getId() == R.id.reply_send) {
			send();
		}
	}

	private void send() {
		final String content = input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sending) {
			return;
		}
		sending = true;
		// Sends "0" as the user id when no user is cached.
		final String uid = LocalResourceCache.userInfo == null ? "0" : "" + LocalResourceCache.userInfo.id;
		// A hidden rating bar sends 0 stars. The rating is truncated to whole stars, so 3.5
		// becomes 3.
		final int star = ratingVisible ? (int) rating.getRating() : 0;
		final Context context = getContext();
		// Bound to the main looper so the result handler can show toasts and dismiss the dialog on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. A null result is treated as a network failure.
				final String result = StoreApi.postComment(context, diyUserId, resourceId, type, uid, star, content,
						replyUserId, commentType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared first so the user can resend after any failure.
						sending = false;
						if (result == null) {
							Toast.makeText(context, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
							return;
						}
						String refused;
						try {
							JSONObject answer = new JSONObject(result);
							// A missing or non-numeric error field, a missing msg, or text that
							// cannot be parsed all throw JSONException and lead to a generic
							// failure message.
							refused = answer.getInt("error") == 0 ? null : answer.getString("msg");
						} catch (JSONException e) {
							refused = "评论失败";
						}
						if (refused != null) {
							Toast.makeText(context, refused, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
						// The dialog closes before the listener runs, and the listener receives
						// the trimmed text.
						dismiss();
						if (listener != null) {
							listener.onReplyConfirmed(content);
						}
					}
				});
			}
		}).start();
	}
}
