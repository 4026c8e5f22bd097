/*
 * Shared state for one download, passed to the UI-side DownLoad and to every DownloadThread.
 * loadState is volatile so a change made on one thread, such as a cancel or a pause, is seen by
 * the others; the other fields are plain. State codes as used: 1 makes DownloadThread sleep, 2
 * means finished, -1, 3 and 4 are errors, and 5 means cancelled.
 */
package com.seldenia.mmhatchforimg6486.net.down;

public class DownParam {
    private String fileName="";
    private String contentId="";
    private int loadSize=0;
    /**
     * Stays -1 until a positive size is stored by DownLoad.download().
     */
    private int fileSize=-1;
    private volatile int loadState=1;
    private String contentType;
    private String savePath;

    public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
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
	public int getLoadState() {
		return loadState;
	}
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public boolean isCancel(){
		return loadState==5;
	}
	public boolean isLoadFinish(){
		return loadState==2;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	/**
	 * 是否在下载时产生错误
	 */
	public boolean isLoadError(){
		// True exactly for the three error codes that DownLoad.updateLoadProgress turns into
		// messages.
		return getLoadState()==-1 || getLoadState()==3 || getLoadState()==4;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
