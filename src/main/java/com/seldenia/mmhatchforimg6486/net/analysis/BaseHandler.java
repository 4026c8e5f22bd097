/*
 * Base SAX handler shared by the response parsers. It gathers element text in buf, tracks whether
 * parsing is inside head or body, and copies the common header values (version, apptype, result,
 * desc) into the bean that subclasses create. Subclasses read buf in their own endElement and then
 * call this one, which sets those fields and clears buf for the next element.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import com.seldenia.mmhatchforimg6486.bean.Base;
import com.seldenia.mmhatchforimg6486.bean.BaseConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler{
	protected boolean isHead,isBody;
	/**
	 * Appended across characters() calls because SAX may split one text node into several chunks;
	 * it also collects whitespace between tags until the next end tag.
	 */
	protected  StringBuffer buf = new StringBuffer();
	public BaseConnection baseInfo = new BaseConnection();
	protected Base bean;
	
	public BaseHandler(){
		
	}
	public BaseHandler(Base bean){
		this.bean = bean;
	}
	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("head")){
			isHead = true;
		}else if(localName.equalsIgnoreCase("body")){
			isBody = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("head")){
			isHead = false;
		}else if(localName.equalsIgnoreCase("body")){
			isBody = false;
		}else if(localName.equalsIgnoreCase("version")){
			if(isHead){
				// bean must already be set, by the constructor or by a subclass on its root
				// element, before these tags close; otherwise these calls throw
				// NullPointerException.
				bean.setVersion(buf.toString());
			}
		}else if(localName.equalsIgnoreCase("apptype")){
			bean.setAppType(buf.toString());
		}else if(localName.equalsIgnoreCase("result")){
			bean.setResult(buf.toString());
		}else if(localName.equalsIgnoreCase("desc")){
			bean.setDesc(buf.toString());
		}
		// Cleared after every end tag, so for a parent element buf holds only the text that
		// follows its last closed child.
		buf.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buf.append(ch,start,length);
	}
	
	/**
	 * Returns 0 for null or non-numeric input, so a real 0 and a failed parse look the same; there
	 * is no trim, so " 5" also yields 0.
	 */
	protected int parseInt(String number){
		int i=0;
		try{
			i = Integer.parseInt(number);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	public Base getBean(){
		return bean;
	}

}
