/*
 * Keeps its own growing list of comments, page by page, and shows each one as a row: the comment
 * text, and a second line with who wrote it and when. Rows the list view hands back are reused,
 * with their two text views cached in a ViewHolder kept as the row's tag.
 */
package com.seldenia.mmhatchforimg6486.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.bean.CommentList;

import java.util.ArrayList;

/**
 * Comment rows of CommentListActivity: the text, and who wrote it when.
 */
public class DescribeCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Pages are copied in here by addComments, so later changes to the caller's list do not reach
	 * the rows.
	 */
	private ArrayList<CommentList.Comment> mComments = new ArrayList<CommentList.Comment>();

	/**
	 * The list view is the host of the rows; they hold no images, so it is not kept.
	 */
	public DescribeCommentAdapter(Context context,
			ArrayList<CommentList.Comment> comments, ListView listView) {
		mContext = context;
		addComments(comments);
	}

	/**
	 * Appends the next page of comments; a null page (none received) adds nothing.
	 */
	public void addComments(ArrayList<CommentList.Comment> comments) {
		if (comments != null) {
			mComments.addAll(comments);
			// Tells the list view to ask getCount and getView again, so the appended rows appear.
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mComments.size();
	}

	public Object getItem(int position) {
		return mComments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.describe_comment_item, parent, false);
			holder = new ViewHolder();
			holder.mContent = (TextView) convertView.findViewById(R.id.comment_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentList.Comment comment = mComments.get(position);
		holder.mContent.setText(comment.getContent() == null ? "" : comment.getContent());
		String commentor = comment.getCommentor();
		// A null time shows as empty; a null or empty commentor leaves the time alone, else "li"
		// and "12:00" give "li  12:00", with two spaces.
		String time = comment.getCommenttime() == null ? "" : comment.getCommenttime();
		holder.mTime.setText(commentor == null || "".equals(commentor) ? time
				: commentor + "  " + time);
		return convertView;
	}

	/**
	 * Holds the row's two text views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView mContent;
		TextView mTime;
	}
}
