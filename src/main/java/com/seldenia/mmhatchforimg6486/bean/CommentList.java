package com.seldenia.mmhatchforimg6486.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filled by CommentsAnalysis. total is the count the server reports, kept apart from comments,
 * which holds only the page received.
 */
public class CommentList extends Base{
	private static final long serialVersionUID = 4405178913272634598L;
	private int total;//总记数
	private ArrayList<Comment> comments;

	/**
	 * A null comment is skipped, but the list is still created.
	 */
	public void addComment(Comment comment){
		if(comments == null){
			comments = new ArrayList<Comment>();
		}
		if(comment != null){
			comments.add(comment);
		}
	}
	public int getTotal() {
		return total;
	}
	/**
	 * Surrounding whitespace is allowed. Null or non-numeric text leaves the previous value.
	 */
	public void setTotal(String total) {
		try{
			this.total = Integer.parseInt(total.trim());
		}catch (Exception e) {
		}
	}
	/**
	 * Null until a comment is added.
	 */
	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * Inner class, made with list.new Comment(), like ContentList.Content.
	 */
	public class Comment implements Serializable{
		private static final long serialVersionUID = 2873601259041517763L;
		private String id;
		private String content;
		private String commenttime;
		private String commentor;

		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getCommenttime() {
			return commenttime;
		}
		public void setCommenttime(String commenttime) {
			this.commenttime = commenttime;
		}
		public String getCommentor() {
			return commentor;
		}
		public void setCommentor(String commentor) {
			this.commentor = commentor;
		}
	}
}
