/*
 * Writes notification data from a SAX document into static fields of MainApplication. isNotify is
 * reset at each document start and set true only when an "id" element ends, with its trimmed text
 * stored as NewsId. A "txt" element sets NewsTxt.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import com.seldenia.mmhatchforimg6486.MainApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleAppInfoAnalysis extends BaseHandler{

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The reset keeps a document without an id element from leaving an earlier true value in
		// place.
		MainApplication.isNotify=false;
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
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(localName.equalsIgnoreCase("id")){
			MainApplication.NewsId = buf.toString().trim();
			MainApplication.isNotify = true;
		}else if(localName.equalsIgnoreCase("txt")){
			MainApplication.NewsTxt=buf.toString().trim();
		}
		super.endElement(uri, localName, name);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	
}
