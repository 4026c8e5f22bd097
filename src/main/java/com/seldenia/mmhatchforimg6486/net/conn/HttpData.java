/*
 * Holds the result of one HTTP exchange: the response bytes, a status code kept as a string, a
 * byte-count string, and two lengths parsed from custom response headers. The defaults are
 * statusCode "-1", httplength "" and 0 for both lengths, so a field that was never set can be told
 * apart from one that was.
 */
package com.seldenia.mmhatchforimg6486.net.conn;

/**
 * http返回通用类
 *
 */
public class HttpData {
	private byte[] bytearray = null;
	private String statusCode = "-1";
	private String httptype = null;
	private String httplength = "";
	
	private int _dcmpContentLength=0;//DCMP-content-length
	private int _textContentLength=0;//Text-content-length
	
	public String getHttptype() {
		return httptype;
	}
	public void setHttptype(String httptype) {
		this.httptype = httptype;
	}
	
	public String getHttplength() {
		return httplength;
	}
	public void setHttplength(String httplength) {
		this.httplength = httplength;
	}
	
	public void setByteArray(byte[] bytearray){
		
		this.bytearray = bytearray;
		
	}
	
	public byte[] getByteArray(){
		if(this.bytearray != null){
			return this.bytearray;
		}
		return null;
	}
	
	public void setStatusCode(String code){
		statusCode = code;
	}
	
	public String getStateCode(){
		return statusCode;
	}
	
	public int get_dcmpContentLength() {
		return _dcmpContentLength;
	}
	/**
	 * Null or unparsable input is ignored and keeps the previous value, 0 unless set before. The
	 * text-length setter below behaves the same way.
	 */
	public void set_dcmpContentLength(String _dcmpContentLength) {
		try{
			this._dcmpContentLength = Integer.parseInt(_dcmpContentLength);
		}catch(Exception e)
		{
			
		}
	}
	public int get_textContentLength() {
		return _textContentLength;
	}
	public void set_textContentLength(String _textContentLength) {
		try{
			this._textContentLength = Integer.parseInt(_textContentLength);
		}catch(Exception e)
		{
					
		}
	}

}
