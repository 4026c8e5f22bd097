/*
 * SAX handler that builds a CommentList from a comments response. The response element creates the
 * list and makes it the bean for BaseHandler's header fields. Each comment element opens a new
 * Comment that collects id, txt, commenttime and commentor, and its end tag appends the Comment to
 * the list; total sets the list's count.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import com.seldenia.mmhatchforimg6486.bean.CommentList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentsAnalysis extends BaseHandler{
	private CommentList commentsContainer;
	private CommentList.Comment comment;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equalsIgnoreCase("response")){
			commentsContainer = new CommentList();
			bean = commentsContainer;
		}else if(localName.equalsIgnoreCase("comment")){
			// Created through the current list, so a comment element seen before any response
			// element throws NullPointerException.
			comment=commentsContainer.new Comment();
		}
	}

	@Override
	public void endElement(String uri, String localName,String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("comment")){
			if(comment!=null){
				commentsContainer.addComment(comment);
				comment=null;
			}
		}else if(localName.equalsIgnoreCase("total")){
			commentsContainer.setTotal(buf.toString());
		}else if(localName.equalsIgnoreCase("id")){
			comment.setId(buf.toString());
		}else if(localName.equalsIgnoreCase("txt")){
			comment.setContent(buf.toString());
		}else if(localName.equalsIgnoreCase("commenttime")){
			comment.setCommenttime(buf.toString());
		}else if(localName.equalsIgnoreCase("commentor")){
			comment.setCommentor(buf.toString());
		}
		// Called last, since the base endElement clears buf.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	public CommentList getComments() {
		return commentsContainer;
	}
	
	
	
}
