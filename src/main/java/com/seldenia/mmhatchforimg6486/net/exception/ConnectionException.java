/*
 * Checked exception for connection failures; the four constructors forward an optional message and
 * cause, and callers must catch or declare it.
 */
package com.seldenia.mmhatchforimg6486.net.exception;

public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ConnectionException(String msg) {
		super(msg);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
