/*
 * Mutable holder for message exchange metadata with all fields public; rspcode starts at -1 and
 * the string fields start null until assigned.
 */
package com.seldenia.mmhatchforimg6486.bean;

public class BaseConnection {

	public String msgname=null;
	public String msgversion=null;
	public String transactionid=null;
	public  String msgsender;			
	public  String userid;
	public  int rspcode=-1;
	public  String rspdesc;
	public String timestamp;	
	public String result;
	public  String ip;
	public  String os;
	public  String clientversion;
	public String ua;

}
