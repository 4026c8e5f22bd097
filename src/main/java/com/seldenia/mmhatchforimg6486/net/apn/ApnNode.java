package com.seldenia.mmhatchforimg6486.net.apn;

/**
 * One row of the telephony carriers table, as ApnSet reads and writes it. user and password have
 * no setter here, so they stay null and are inserted as null.
 */
public class ApnNode {
	private String name;
	private String apn;
	private String proxy;
	private String port;
	private String user;
	private String password;
	private String mcc;//国家码
	private String mnc;//运营商码
	private String numeric;//mcc+mnc

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getProxy() {
		return proxy;
	}
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUser() {
		return user;
	}
	public String getPassword() {
		return password;
	}
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMnc() {
		return mnc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getNumeric() {
		return numeric;
	}
	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}
}
