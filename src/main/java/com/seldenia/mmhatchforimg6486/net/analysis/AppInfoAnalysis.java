/*
 * SAX handler that builds an AppInfo from an application info response. A response element creates
 * the AppInfo and makes it the bean that BaseHandler fills with header fields. The client, app and
 * details elements set flags that decide where shared names such as intro and version are stored.
 * Text gathered in BaseHandler's buf is read in endElement before super.endElement clears it.
 * Details children whose names match no known field go into the extra map under their own element
 * name.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import com.seldenia.mmhatchforimg6486.MainApplication;
import com.seldenia.mmhatchforimg6486.bean.AppInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppInfoAnalysis extends BaseHandler{
	private String detailKey;
	private boolean isDetails;
	private boolean isClient;
	private boolean isApp;
	private AppInfo appinfo;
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
		// The base call runs first so head and body tracking sees every element.
		super.startElement(uri, localName, qName, attributes);
		if(localName.equalsIgnoreCase("response")){
			appinfo = new AppInfo();
			bean = appinfo;
		}else if(localName.equalsIgnoreCase("client")){
			isClient =true;
		}else if(localName.equalsIgnoreCase("details")){
			isDetails =true;
		}else if(localName.equalsIgnoreCase("app")){
			isApp =true;
		}else if(localName.equalsIgnoreCase("details")){
			appinfo.setOthers(new Hashtable<String, String>());
		}else if(localName.equalsIgnoreCase("coverlist")){
			appinfo.setCovers(new ArrayList<String>());
		}else if(isDetails){
			detailKey=localName;
		}
	}

	@Override
	public void endElement(String uri, String localName,  String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("client")){
			isClient =false;
		}else if(localName.equalsIgnoreCase("app")){
			isApp =false;
		}else if(localName.equalsIgnoreCase("details")){
			isDetails =false;
			detailKey=null;
		}else if(localName.equalsIgnoreCase("version")){
			if(isClient){
				appinfo.setClientVersion(buf.toString());
			}
		}else if(localName.equalsIgnoreCase("hatcherid")){
			appinfo.setHatcherId(buf.toString());
		}else if(localName.equalsIgnoreCase("isupdate")){
			appinfo.setClientIsUpdate(buf.toString());
		}else if(localName.equalsIgnoreCase("isforce")){
			appinfo.setClientIsForce(buf.toString());
		}else if(localName.equalsIgnoreCase("url")){
			appinfo.setClientDownLoadUrl(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("intro")){
			if(isApp){
				appinfo.setAppIntro(buf.toString());
			}else if(isClient){
				appinfo.setClientIntro(buf.toString());
			}
		}else if(localName.equalsIgnoreCase("id")){
			appinfo.setAppId(buf.toString());
		}else if(localName.equalsIgnoreCase("name")){
			appinfo.setAppName(buf.toString());
		}else if(localName.equalsIgnoreCase("logo")){
			appinfo.setAppLogo(buf.toString());
		}else if(localName.equalsIgnoreCase("cover")){
			appinfo.addCovers(buf.toString());
		}else if(localName.equalsIgnoreCase("recommend")){
			appinfo.setAppRecommend(buf.toString());
		}else if(localName.equalsIgnoreCase("author")){
			appinfo.setAuthor(buf.toString());
		}else if(localName.equalsIgnoreCase("marketurl")){
			appinfo.setMarketurl(buf.toString());
		}else if(isDetails && detailKey!=null){
			appinfo.putOther(detailKey, buf.toString());
			detailKey=null;
		}
		// Must come last, because BaseHandler.endElement clears buf; calling it first would leave
		// every field above empty.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	/**
	 * Also publishes the result as the app-wide AppInfo in MainApplication, replacing that shared
	 * value, with null if no response element was seen.
	 */
	public AppInfo getAppinfo() {
		MainApplication.appInfo = appinfo;
		return appinfo;
	}
	
	
}
