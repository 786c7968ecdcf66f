/*
 * Lists the comments on a resource, fetched 20 per page on background threads. Results reach the
 * UI thread through handler messages, with arg1 set to 4 for a page of data and 3 for a failure.
 * The handler appends each page to the shared comments list and creates the CommentAdapter on the
 * first successful page. Scrolling near the end requests the next page while no load is running
 * and fewer than totalCount comments are held. A confirmed reply clears the list and reloads from
 * page 1. Per-comment reply taps check the login state and the comment's author before opening
 * ReplyDialog.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.CommentAdapter;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.model.Comment;
import com.jalvaza.store.model.CommentList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.ReplyDialog;
import com.sdk.wvHandler;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 评论
 */
public class AllCommentsActivity extends Activity implements View.OnClickListener,
		ReplyDialog.OnReplyConfirmedListener {
	private ListView commentList;
	private ImageView backButton;
	private TextView countText;
	private Button replyButton;
	private View loadingLayout;
	private View replyLayout;

	private CommentAdapter commentAdapter;
	/**
	 * The total reported by the server. It is written on the worker thread and read for the count
	 * label and to stop paging.
	 */
	private int totalCount;
	private int resourceId;
	private int diyResourceId;
	private int authorId;
	/**
	 * The next page to request. The worker thread increments it after each request, whether or not
	 * that request succeeded.
	 */
	private int pageIndex = 1;
	/**
	 * Guards scroll-triggered fetches. The scroll listener sets it to true, and the handler resets
	 * it on any result.
	 */
	private boolean loading = false;
	ReplyDialog replyDialog;
	/**
	 * Owned by this activity and passed by reference to CommentAdapter, so appending to it and
	 * calling notifyDataSetChanged updates the list.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	private View.OnClickListener replyClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcomments_layout);
		Intent intent = getIntent();
		ImageView piv = (ImageView) this
				.findViewById(R.id.image_padding_allcomment);
		piv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getStatusBarHeightCompat(this)));
		// Each missing extra defaults to 0.
		resourceId = intent.getIntExtra("ResourceId", 0);
		diyResourceId = intent.getIntExtra("diy_recourse", 0);
		authorId = intent.getIntExtra("author_id", 0);

		countText = (TextView) findViewById(R.id.txt_num);
		backButton = (ImageView) findViewById(R.id.iv_back);
		replyButton = (Button) findViewById(R.id.btn_reply);
		commentList = (ListView) findViewById(R.id.commentslist);
		loadingLayout = findViewById(R.id.loading_layout);
		replyLayout = findViewById(R.id.reply_layout);

		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 第一个参数时当前的activity
				replyDialog = new ReplyDialog(AllCommentsActivity.this,
						AllCommentsActivity.this, resourceId, diyResourceId,
						R.style.MyDialog, authorId);
				replyDialog.show();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The check is an equality: a fetch starts when position comments.size() - 3 is
				// exactly the last visible one. For example, with 20 of 45 comments loaded,
				// position 17 coming into view triggers page 2.
				if (!loading
						&& view.getLastVisiblePosition() == comments.size() - 3) {
					if (comments.size() < totalCount) {
						loading = true;
						loadComments();
					}
				}
			}
		});

		replyClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The clicked view must carry its Comment under R.id.TAG_ID.
				final Comment comment = (Comment) view.getTag(R.id.TAG_ID);
				// The checks run in order. First, a missing login prompts and opens the user
				// center. Next, diy_usid 0 rejects the reply, and so does the user's own comment.
				// Otherwise the dialog opens, prefilled with the target's name and user id.
				if (LocalResourceCache.userInfo == null) {
					Toast.makeText(AllCommentsActivity.this,
							R.string.please_login, Toast.LENGTH_SHORT).show();
					ShowWallpaperFragmentActivty.getInstance().openUserCenter();
					return;

				} else if (comment.diy_usid == 0) {
					Toast.makeText(AllCommentsActivity.this,
							R.string.tourists_cannot_be_undone,
							Toast.LENGTH_LONG).show();
				} else if (comment.diy_usid == LocalResourceCache.userInfo.id) {
					Toast.makeText(AllCommentsActivity.this,
							R.string.Oneself_cannot_be_undone,
							Toast.LENGTH_LONG).show();
				} else {
					// 第一个参数时当前的activity
					replyDialog = new ReplyDialog(AllCommentsActivity.this,
							AllCommentsActivity.this, resourceId,
							diyResourceId, R.style.MyDialog, "回复："
									+ comment.userName, comment.diy_usid);
					replyDialog.show();
				}
			}

		};

		// Page 1 is fetched behind the loading view. showContent reveals the list after either
		// outcome.
		showLoading();
		loadComments();
	}

	/**
	 * Built during field initialisation on the main thread, so its messages run on the UI thread,
	 * where touching views and the shared list is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int type = msg.arg1;

			loading = false;

			// The adapter is created on the first success, and later pages only notify it. A null
			// obj skips the append but still refreshes the views.
			if (type == 4) {
				if (msg.obj != null) {
					comments.addAll((ArrayList<Comment>) msg.obj);
				}
				showContent();
				countText.setText(getString(R.string.comment_num) + "("
						+ totalCount + ")");

				if (commentList.getAdapter() == null) {
					commentAdapter = new CommentAdapter(AllCommentsActivity.this,
							comments, authorId, AllCommentsActivity.this,
							replyClickListener);
					commentList.setAdapter(commentAdapter);
				} else {
					commentAdapter.notifyDataSetChanged();
				}
			} else if (type == 3) {
				// A failure only swaps the loading view for the content, and any loaded comments
				// stay as they were.
				showContent();
			}
		}
	};

	private void loadComments() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();

				String retString = StoreApi.requestComments(
						AllCommentsActivity.this, resourceId, diyResourceId,
						pageIndex, 20);

				// Incrementing here means the next call asks for the following page, even when
				// this request failed.
				pageIndex++;

				if (retString == null) {
					msg.arg1 = 3;
					AllCommentsActivity.this.handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					// Parse errors, and a result whose list is null, are caught and reported as
					// failure (3).
					try {
						CommentList result = gson.fromJson(retString,
								CommentList.class);

						if (result != null) {

							totalCount = result.getTotal();

							ArrayList<Comment> page = new ArrayList<Comment>();
							for (int i = 0; i < result.list.size(); i++) {
								page.add(result.list.get(i));
							}
							msg.obj = page;

							msg.arg1 = 4;
							AllCommentsActivity.this.handler.sendMessage(msg);
						} else {
							msg.arg1 = 3;
							AllCommentsActivity.this.handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						msg.arg1 = 3;
						AllCommentsActivity.this.handler.sendMessage(msg);
					}
				}

			}
		}).start();
	}

	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.VISIBLE);
		commentList.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		replyLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Empties the list shared with the adapter before teardown.
		comments.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReplyConfirmed(String info) {

		// Clears the shared list and refreshes the adapter at once, then resets pageIndex and
		// repeats the page-1 fetch. The handler then appends the fresh page to the empty list.
		comments.clear();
		commentAdapter.notifyDataSetChanged();

		pageIndex = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();

				String retString = StoreApi.requestComments(
						AllCommentsActivity.this, resourceId, diyResourceId,
						pageIndex, 20);

				pageIndex++;

				if (retString == null) {
					msg.arg1 = 3;
					AllCommentsActivity.this.handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					try {
						CommentList result = gson.fromJson(retString,
								CommentList.class);

						if (result != null) {

							totalCount = result.getTotal();

							ArrayList<Comment> page = new ArrayList<Comment>(result.list);
							msg.obj = page;

							msg.arg1 = 4;
							AllCommentsActivity.this.handler.sendMessage(msg);
						} else {
							msg.arg1 = 3;
							AllCommentsActivity.this.handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						msg.arg1 = 3;
						AllCommentsActivity.this.handler.sendMessage(msg);
					}
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer user id.
		ShowWallpaperFragmentActivty.openUserProfile(this, ((Integer) v.getTag()).intValue());
	}

	@Override
	public void onBackPressed() {
		// The back key is handed to wvHandler.handleBack with argument 2, in place of the default
		// back behaviour.
		wvHandler.handleBack(this, 2);
	}
}
