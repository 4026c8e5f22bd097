/*
 * Plain data holder for one book's download entry: its title, author, cover bitmap, price, paths,
 * licence flag and progress counters. Each field has a matching getter and setter, with no checks
 * or derived values, so callers see exactly what they last stored. Strings start empty rather than
 * null, loadSize starts at 0, fileSize at -1 and loadstate at 1.
 */
package com.seldenia.mmhatchforimg6486.net.down;

import android.graphics.Bitmap;

public class BookDownData {
	private String bookname="";
    private String filename="";
    private Bitmap bookimg=null;
    private String contentId="";
    /**
     * Bytes loaded so far. It starts at 0 and pairs with fileSize.
     */
    private int loadSize=0;//已加载大小
    
    /**
     * Stays -1 until setFileSize is called, so -1 means no size has been stored yet.
     */
    private int fileSize=-1;//文件大小
    /**
     * Starts at 1, the same starting value that DownParam uses for its loadState.
     */
    private int loadstate=1;//下载状态
    private String authorname="";//作者
    private String imgpath=""; //精彩片段原图
    private String type="";//产品类型
    
    private String bookpath="";//zip地址
    private String price="";//价格
    private String downloadURL="";//特效下载地址
    private String pid="";
    /**
     * Only setisLicense changes this; it starts false.
     */
    private boolean isLicense=false;//是否License  
    
    
    public void setPid(String str){
    	pid=str;
    }
    
    
public boolean getIsLicense(){
	return isLicense;
}
public void setisLicense(boolean str){
	// Stores the passed flag unchanged; the branch gives the same result as a plain assignment.
	if(str){
		isLicense=true;
	}else{
		isLicense=false;
	}
}

    
    public String getPid(){
    	return pid;
    }
    
    
    public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	
  	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBookpath() {
		return bookpath;
	}
	public void setBookpath(String bookpath) {
		this.bookpath = bookpath;
	}
	
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
    public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public String getAuthorname() {
		return authorname;
	}
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
    public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public Bitmap getBookimg() {
		return bookimg;
	}
	public void setBookimg(Bitmap bookimg) {
		this.bookimg = bookimg;
	}
    public int getLoadSize() {
		return loadSize;
	}
	public void setLoadSize(int loadSize) {
		this.loadSize = loadSize;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getLoadstate() {
		return loadstate;
	}
	public void setLoadstate(int loadstate) {
		this.loadstate = loadstate;
	}
	
	 public String getContentId() {
			return contentId;
		}
	 
		public void setContentId(String contentId) {
			this.contentId = contentId;
		}
}
