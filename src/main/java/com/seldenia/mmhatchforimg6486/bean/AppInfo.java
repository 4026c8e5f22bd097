/*
 * Holds one application's descriptive record as filled in by the response handler: client update
 * fields (version, update and force flags, download link, intro), app fields (id, name, logo,
 * recommendation, intro, author, market link), a map of extra detail attributes and an ordered
 * list of cover strings. Both collections start null and are created on first use by addCovers and
 * putOther. Until then, getCovers and getOthers return null unless a setter supplied a collection.
 * Every value is kept as the string delivered, including the update and force flags.
 */
package com.seldenia.mmhatchforimg6486.bean;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppInfo extends Base{
	private static final long serialVersionUID = 6756241982196552922L;
	private String             clientVersion;
	private String             clientIsUpdate;
	private String             clientIsForce;
	private String             clientDownLoadUrl;
	private String             clientIntro;
	private String             appId;
	private String             appName;
	private String             appLogo;
	private String             appRecommend;
	private String             appIntro;
	private String             hatcherId;
	private String             author;//开发商
	private String             marketurl;//商务链接
	/**
	 * Keyed by the element name of each child under a details block. A repeated key replaces the
	 * earlier value, and Hashtable rejects a null key or value with a NullPointerException.
	 */
	private   Hashtable<String,String> others;//其他的属性
	private ArrayList<String> covers;

	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getClientIsUpdate() {
		return clientIsUpdate;
	}
	public void setClientIsUpdate(String clientIsUpdate) {
		this.clientIsUpdate = clientIsUpdate;
	}
	public String getClientIsForce() {
		return clientIsForce;
	}
	public void setClientIsForce(String clientIsForce) {
		this.clientIsForce = clientIsForce;
	}
	public String getClientDownLoadUrl() {
		return clientDownLoadUrl;
	}
	public void setClientDownLoadUrl(String clientDownLoadUrl) {
		this.clientDownLoadUrl = clientDownLoadUrl;
	}
	public String getClientIntro() {
		return clientIntro;
	}
	public void setClientIntro(String clientIntro) {
		this.clientIntro = clientIntro;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppLogo() {
		return appLogo;
	}
	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}
	public String getAppIntro() {
		return appIntro;
	}
	public void setAppIntro(String appIntro) {
		this.appIntro = appIntro;
	}
	public String getAppRecommend() {
		return appRecommend;
	}
	public void setAppRecommend(String appRecommend) {
		this.appRecommend = appRecommend;
	}
	public ArrayList<String> getCovers() {
		return covers;
	}
	public void setCovers(ArrayList<String> covers) {
		this.covers = covers;
	}
	/**
	 * Creates the list on the first call so callers need not set one beforehand; nulls and
	 * duplicates are appended as given, in call order.
	 */
	public void addCovers(String cover){
		if(covers == null){
			covers = new ArrayList<String>();
		}
		covers.add(cover);
	}
	public Hashtable<String, String> getOthers() {
		return others;
	}
	public void setOthers(Hashtable<String, String> others) {
		this.others = others;
	}
	
	/**
	 * Uses the same lazy creation as addCovers; a null key or value throws from Hashtable.put.
	 */
	public void putOther(String key,String value){
		if(others==null){
			others = new Hashtable<String, String>();
		}
		others.put(key, value);
	}
	public String getHatcherId() {
		return hatcherId;
	}
	public void setHatcherId(String hatcherId) {
		this.hatcherId = hatcherId;
	}
	
	/**
	 * Returns null both when no map exists yet and when the key is absent, so a caller cannot tell
	 * the two cases apart.
	 */
	public String getAttr(String key){
		if(others!=null){
			return others.get(key);
		}
		return null;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getMarketurl() {
		return marketurl;
	}
	public void setMarketurl(String marketurl) {
		this.marketurl = marketurl;
	}
}
