/*
 * Lists comments on the content passed in the "content" intent extra and lets the user post a new
 * one. Requests go to Controller as Commands with this activity as listener. onCommandResult
 * forwards each result to handler as a Message (what is the command key, arg1 the success flag,
 * obj the response or error text), so results are handled on the main thread that created handler.
 * The first page loads under a progress dialog as CMD_COMMENTS_INFO. Later pages load when
 * scrolling stops at the last row, through LOAD_MORE_COMMENT and CMD_COMMENTS_INFO2. startComment
 * holds the next offset and grows with each page received.
 */
package com.seldenia.mmhatchforimg6486;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.bean.Base;
import com.seldenia.mmhatchforimg6486.bean.CommentList;
import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.BaseParam;
import com.seldenia.mmhatchforimg6486.ui.view.ScrollRefreshListView;
import com.seldenia.mmhatchforimg6486.ui.view.adapter.DescribeCommentAdapter;

/**
 * 评论列表页
 * 
 */
public class CommentListActivity extends BaseActivity implements
		ServiceListener {
	/**
	 * Read from the intent in onCreate; its id is sent as contentid in every request.
	 */
	private ContentList.Content content;
	private DescribeCommentAdapter adapter;

	/**
	 * Total from the latest page; zero or less means that page adds nothing.
	 */
	private int total;

	private EditText commentInput;

	private ScrollRefreshListView commentView;

	private LayoutInflater mInflater;
	/**
	 * Footer row inflated once, then added and removed around each load-more request.
	 */
	private LinearLayout mLoadView;
	private ProgressBar mLoadViewProgress;
	private TextView mLoadViewText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		mLoadView = (LinearLayout) mInflater.inflate(
				R.layout.pull_to_load_footer, null);
		mLoadViewProgress = (ProgressBar) mLoadView
				.findViewById(R.id.pull_to_refresh_progress);
		mLoadViewText = (TextView) mLoadView
				.findViewById(R.id.pull_to_refresh_text);
		mLoadViewProgress.setVisibility(View.VISIBLE);
		mLoadViewProgress.setScrollBarStyle(R.drawable.progressbar_style2);
		mLoadViewText.setText(R.string.pull_to_refresh_refreshing_label);
		content = (ContentList.Content) getIntent().getSerializableExtra(
				"content");
		commentView = (ScrollRefreshListView) findViewById(R.id.comments);
		commentInput = (EditText) findViewById(R.id.comment_input);
		findViewById(R.id.title_act).setOnClickListener(onClick);
		findViewById(R.id.comment_submit).setOnClickListener(onClick);
		getComments();
	}

	/**
	 * Asks for 15 comments starting at startComment, which is 1-based. For example, after two full
	 * pages it is 1 + 15 + 15 = 31.
	 */
	private void getComments() {
		// Dismissed in handler's CMD_COMMENTS_INFO branch whatever the outcome.
		showProgress("评论", "正在获取评论...");
		Command command = new Command(Command.CMD_COMMENTS_INFO, this);
		BaseParam param = new BaseParam();
		command.param = param;
		param.command = "comment";
		param.addParam("count", "15");
		param.addParam("start", String.valueOf(startComment));
		param.addParam("apptype", Config.appInfo.getAppType());
		param.addParam("contentid", content.getId());
		Controller.getInstance().addCommand(command);
	}

	/**
	 * A null list or a total of zero or less changes nothing. The first page with comments creates
	 * the adapter and installs the scroll listener; later pages are appended through addComments.
	 */
	private void initComments(CommentList commentList) {
		if (commentList != null) {
			total = commentList.getTotal();
			if (total > 0) {
				if (adapter == null) {
					adapter = new DescribeCommentAdapter(this,
							commentList.getComments(),commentView);
					commentView.setAdapter(adapter);

					commentView
							.setOnScrollListener(new AbsListView.OnScrollListener() {

								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									
									Log.e("info", view.getLastVisiblePosition()+"--"+(view.getCount()-1)+"--"+!isRefresh);
									// Loads more when scrolling stops at the last row. isRefresh
									// blocks duplicate requests until the CMD_COMMENTS_INFO2 result clears it.
									// The request is sent 500 ms later through LOAD_MORE_COMMENT.
									if (view.getLastVisiblePosition() == (view
											.getCount() - 1) && !isRefresh) {
										commentView.addFooterView(mLoadView);
										isRefresh = true;
										Message msg = new Message();
										msg.what = LOAD_MORE_COMMENT;
										handler.sendMessageDelayed(msg, 500);
									}

								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalCount) {
									

								}
							});
				} else {
					adapter.addComments(commentList.getComments());
				}

				// Advances by the rows actually returned, not by 15; a page of 7 moves it from 16
				// to 23.
				if (commentList.getComments() != null) {
					startComment += commentList.getComments().size();
				}

			}
		}
	}

	@Override
	public void onCommandResult(Command command) {
		// arg1 is 1 on success; otherwise obj is expected to hold an error string, as handler
		// casts it.
		Message msg = new Message();
		msg.what = command.cmdKey;
		msg.arg1 = command.isSuccess;
		msg.obj = command.resData;
		handler.sendMessage(msg);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_act) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
				finish();
			} else if (v.getId() == R.id.comment_submit) {
				String comment = commentInput.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is sent.
				if ("".equals(comment)) {
					Toast.makeText(CommentListActivity.this, "请输入评论内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The result arrives as CMD_COMMIT_COMMENT; after a successful post the list
					// is not reloaded.
					showProgress("评论", "正在提交评论...");
					Command command = new Command(Command.CMD_COMMIT_COMMENT,
							CommentListActivity.this);
					BaseParam param = new BaseParam();
					command.param = param;
					param.command = "discuss";
					param.addParam("content", comment);
					param.addParam("contentid", content.getId());
					param.addParam("apptype", Config.appInfo.getAppType());
					Controller.getInstance().addCommand(command);
				}
			} else if (v.getId() == R.id.comment_more) {
				getComments();
			}
		}
	};

	/* 消息处理 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Command.CMD_COMMENTS_INFO:
				// arg1 == 1 means obj is a CommentList; its isSuccess then gives the server's own
				// status, and getDesc supplies the message shown on failure.
				if (msg.arg1 == 1) {
					CommentList commentList = (CommentList) msg.obj;
					if (commentList.isSuccess()) {
						initComments(commentList);
					} else {
						Toast.makeText(CommentListActivity.this,
								commentList.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommentListActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				// Runs in every outcome, closing the dialog opened by getComments.
				dismiss();
				break;
			case Command.CMD_COMMIT_COMMENT:
				if (msg.arg1 == 1) {
					Base base = (Base) msg.obj;
					if (base.isSuccess()) {
						commentInput.setText("");
						Toast.makeText(CommentListActivity.this, "评论成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(CommentListActivity.this,
								base.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommentListActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				// The keyboard is hidden after every submit result, success or not.
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
				dismiss();
				break;
			// Same request as getComments, but with CMD_COMMENTS_INFO2 and no progress dialog, for the
			// footer-driven load.
			case LOAD_MORE_COMMENT:{
				Command command = new Command(Command.CMD_COMMENTS_INFO2,
						CommentListActivity.this);
				BaseParam param = new BaseParam();
				command.param = param;
				param.command = "comment";
				param.addParam("count", "15");
				param.addParam("start", String.valueOf(startComment));
				param.addParam("apptype", Config.appInfo.getAppType());
				param.addParam("contentid", content.getId());
				Controller.getInstance().addCommand(command);
				break;
			}
			case Command.CMD_COMMENTS_INFO2:
				if (msg.arg1 == 1) {
					CommentList commentList = (CommentList) msg.obj;
					if (commentList.isSuccess()) {
						initComments(commentList);
					} else {
						Toast.makeText(CommentListActivity.this,
								commentList.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommentListActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				// Cleared, and the footer removed, in every outcome, so the next stop at the
				// bottom can request again. After an empty or failed page startComment is
				// unchanged, so that request asks for the same offset.
				isRefresh = false;
				commentView.removeFooterView(mLoadView);
				break;
			}

		}

	};

	/**
	 * 1-based offset of the next comment to request. Field initialisers run before onCreate, so it
	 * is 1 for the first request even though it is declared after handler.
	 */
	private int startComment = 1;

	private boolean isRefresh = false;
	/**
	 * Shares handler's what values with the Command keys, so it must differ from each of them.
	 */
	private final int LOAD_MORE_COMMENT = 100;

}
