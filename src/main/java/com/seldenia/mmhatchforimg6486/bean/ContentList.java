/*
 * Collects content items for one response together with a reported total. Items are inner Content
 * objects tied to their owning list, so they are created through an existing instance, as in
 * list.new Content(). The contents list and each item's image and intro lists are created on the
 * first add. Their getters return null until something is added or set.
 */
package com.seldenia.mmhatchforimg6486.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * total holds the count reported by the response and is kept apart from contents.
 */
public class ContentList extends Base{
	private static final long serialVersionUID = 8809214107846929313L;
	private int total;//总记数
	private ArrayList<Content> contents;
	
	/**
	 * A null item is skipped, but the list is still created, so after addContent(null) getContents
	 * returns an empty list rather than null.
	 */
	public void addContent(Content content){
		if(contents == null){
			contents = new ArrayList<Content>();
		}
		if(content != null){
			contents.add(content);
		}
	}
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * " 42 " is trimmed and parsed to 42. For null or text such as "abc", the exception is caught
	 * and ignored, so total keeps its previous value (0 if never set).
	 */
	public void setTotal(String total) {
		try{
			this.total = Integer.parseInt(total.trim());
		}catch (Exception e) {
		}
	}
	
	public ArrayList<Content> getContents() {
		return contents;
	}
	public void setContents(ArrayList<Content> contents) {
		this.contents = contents;
	}

	/**
	 * Non-static inner class, so each instance holds a reference to its enclosing ContentList, and
	 * Java serialization of a Content must also write that enclosing list.
	 */
	public class Content  implements Serializable{
		private static final long serialVersionUID = 7375831560321519169L;
		private String id;
		private String name;
		private String appid;
		private String colid;
		private String intro;
		private String top;
		private String down;
		private String mins;
		private String logo;
		private String uploadtime;
		private String coords;
		private String commentcount;
		private ArrayList<String> imgs;
		private ArrayList<String> introItems;//介绍列表
		

		public String getTop() {
			return top;
		}

		public void setTop(String top) {
			this.top = top;
		}

		public String getDown() {
			return down;
		}

		public void setDown(String down) {
			this.down = down;
		}

		public String getCommentcount() {
			return commentcount;
		}

		public void setCommentcount(String commentcount) {
			this.commentcount = commentcount;
		}
		public ArrayList<String> getIntroItems() {
			return introItems;
		}

		public void setIntroItems(ArrayList<String> introItems) {
			this.introItems = introItems;
		}
		
		/**
		 * Public, with no setter shown; it stays 0 unless assigned directly.
		 */
		public int charge;
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAppid() {
			return appid;
		}
		public void setAppid(String appid) {
			this.appid = appid;
		}
		public String getColid() {
			return colid;
		}
		public void setColid(String colid) {
			this.colid = colid;
		}
		public String getIntro() {
			return intro;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
		public String getMins() {
			return mins;
		}
		public void setMins(String mins) {
			this.mins = mins;
		}
		public String getLogo() {
			return logo;
		}
		public void setLogo(String logo) {
			this.logo = logo;
		}
		public String getUploadtime() {
			return uploadtime;
		}
		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
		public String getCoords() {
			return coords;
		}
		public void setCoords(String coords) {
			this.coords = coords;
		}
		
		public ArrayList<String> getImgs() {
			return imgs;
		}
		
		public void setImgs(ArrayList<String> imgs) {
			this.imgs = imgs;
		}

		/**
		 * Skips null and empty strings, so "" never reaches imgs, but the list is still created on
		 * the first call.
		 */
		public void addImg(String img){
			if(imgs == null){
				imgs = new ArrayList<String>();
			}
			if(img != null && !"".equals(img)){
				imgs.add(img);
			}
		}

		/**
		 * Unlike addImg, appends every item, including null and empty strings.
		 */
		public void addIntro(String item) {
			if (introItems == null) {
				introItems = new ArrayList<String>();
			}
			introItems.add(item);
		}
	}
	
	
}
