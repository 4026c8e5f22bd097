/*
 * Builds a ContentList from a SAX response document. A "response" start tag creates the list and
 * publishes it as the base handler's bean, and each "content" start tag opens a new entry. End
 * tags copy the text gathered in the inherited buf into that open entry, or into the list for
 * "total". The entry is appended to the list when its content element closes.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import com.seldenia.mmhatchforimg6486.bean.ContentList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContentsAnalysis extends BaseHandler {
	
	private ContentList contents;
	private ContentList.Content content;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override 
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("response")){
			contents = new ContentList();
			this.bean = contents;
		}else if(localName.equalsIgnoreCase("content")){
			// Content is an inner class bound to this list, so a "response" element must already
			// have started, or contents is null here.
			content = contents.new Content();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(localName.equalsIgnoreCase("content")){
			// Clearing content after adding it means a repeated or unmatched content end tag adds
			// nothing twice.
			if(content != null){
				contents.addContent(content);
				content =null;
			}
		}else if(localName.equalsIgnoreCase("total")){
			contents.setTotal(buf.toString());
		}else if(localName.equalsIgnoreCase("id")){
			// The field tags from here on write to the open entry, so they are expected only
			// between a content start and its end, when content is not null.
			content.setId(buf.toString());
		}else if(localName.equalsIgnoreCase("appid")){
			content.setAppid(buf.toString());
		}else if(localName.equalsIgnoreCase("colid")){
			content.setColid(buf.toString());
		}else if(localName.equalsIgnoreCase("name")){
			content.setName(buf.toString());
		}else if(localName.equalsIgnoreCase("intro")){
			content.setIntro(buf.toString());
		}else if(localName.equalsIgnoreCase("mins")){
			content.setMins(buf.toString());
		}else if(localName.equalsIgnoreCase("logo")){
			// Only logo and the tags after it are trimmed. Values such as name or intro keep their
			// surrounding whitespace.
			content.setLogo(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("uploadtime")){
			content.setUploadtime(buf.toString());
		}else if(localName.equalsIgnoreCase("coords")){
			content.setCoords(buf.toString());
		}else if(localName.equalsIgnoreCase("image")){
			// image and introitem append to lists on the entry instead of replacing a single
			// value, so repeated tags accumulate.
			content.addImg(buf.toString().trim());
		}
		else if(localName.equalsIgnoreCase("ischarge")){
			content.charge = parseInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("commentcount")){
			content.setCommentcount(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("introitem")){
			content.addIntro(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("top")){
			content.setTop(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("down")){
			content.setDown(buf.toString().trim());
		}
		// buf is read above before the base handler's endElement runs.
		super.endElement(uri, localName, name);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	
	/**
	 * Returns null until a "response" element has started, and the last list built if the handler
	 * parsed more than one response.
	 */
	public ContentList getContents() {
		return contents;
	}
	 
	
	
}
