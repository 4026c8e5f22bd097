/*
 * Holds a command string and a Hashtable created on first addParam; getParam returns an empty
 * string before any addParam, and null for an absent key after.
 */
package com.seldenia.mmhatchforimg6486.net.param;

import java.util.Hashtable;

public class BaseParam {
	public String command;
	public Hashtable<String, String> params;

	public void addParam(String k, String v) {
		if (params == null) {
			params = new Hashtable<String, String>();
		}
		params.put(k, v);
	}

	public String getParam(String k) {
		if (params == null) {
			return "";
		} else {
			return params.get(k);
		}
	}
}
