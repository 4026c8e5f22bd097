package com.seldenia.mmhatchforimg6486.bean;

import java.io.Serializable;

/**
 * Head fields shared by every response bean, filled by BaseHandler. A result of "0" is success;
 * otherwise desc tells why.
 */
public class Base implements Serializable{
	private static final long serialVersionUID = 3152410968357402317L;
	private String version;
	private String appType;
	private String result;//结果码
	private String desc;//结果描述

	/**
	 * Surrounding whitespace in the result text is ignored. A missing result is not a success.
	 */
	public boolean isSuccess(){
		return result != null && "0".equals(result.trim());
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
