/*
 * Checked exception for network failures; the request services catch it and turn it into a failed
 * command result.
 */
package com.seldenia.mmhatchforimg6486.net.exception;

public class NetWorkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetWorkException() {
		super();
	}

	public NetWorkException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NetWorkException(String msg) {
		super(msg);
	}

	public NetWorkException(Throwable cause) {
		super(cause);
	}
}
