/*
 * Parameters for the "contents" command. Its fields are set through setters, and ContentsService
 * reads them with the getters, so getParam does not see them.
 */
package com.seldenia.mmhatchforimg6486.net.param;

/******************************************************************************
 *                                            目的： 目录列表请求参数实体类
 ******************************************************************************/
public class ContentsParam extends BaseParam {
	/**
	 * Each value is held as a string, with no checking or conversion here; a field that is never
	 * set stays null.
	 */
	private String colid;
	private String start;
	private String count;
	private String isDetails;
	private String appType;

	public ContentsParam() {
		super();
		this.command = "contents";

	}

	public String getColid() {
		return colid;
	}

	public void setColid(String colid) {
		this.colid = colid;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIsDetails() {
		return isDetails;
	}

	public void setIsDetails(String isDetails) {
		this.isDetails = isDetails;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

}
